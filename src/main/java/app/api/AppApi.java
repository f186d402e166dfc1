/*
 * Retrofit declaration of the app's backend GET endpoints under /app/v1. Each method returns an
 * RxJava Observable that carries either a ResponseBean or a paged PageResponseBean, and arguments
 * are sent as query parameters. Instances come from HttpUtils.createApi, and with Retrofit's
 * RxJava adapter the request is sent only on subscription.
 */
package app.api;

import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.bean.AppVersionModel;
import com.cydarex.qkmovie.bean.DrawerBean;
import com.cydarex.qkmovie.bean.FilterBean;
import com.cydarex.qkmovie.bean.MenuModel;
import com.cydarex.qkmovie.bean.PageResponseBean;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.bean.ResponseBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppApi {

    /**
     * The leading slash makes Retrofit resolve each path from the base URL's host, replacing any
     * path the base URL itself carries.
     */
    @GET("/app/v1/checkVersion")
    Observable<ResponseBean<AppVersionModel>> checkVersion(@Query("version") String version);

    /**
     * AuthCodeFetcher reads the obrilor auth code from this response.
     */
    @GET("/app/v1/boot")
    Observable<ResponseBean<AppConfigBean>> getBootConfig();

    /**
     * Paged by the page and size arguments; code picks which page's content is returned.
     */
    @GET("/app/v1/page")
    Observable<PageResponseBean<DrawerBean>> getPage(@Query("code") String code, @Query("page") int page, @Query("size") int size);

    @GET("/app/v1/pageLabel")
    Observable<ResponseBean<List<MenuModel>>> getPageLabels();

    @GET("/app/v1/rankLabel")
    Observable<ResponseBean<List<MenuModel>>> getRankLabels();

    @GET("/app/v1/rank")
    Observable<ResponseBean<List<AlbumModel>>> getRank(@Query("id") String id);

    @GET("/app/v1/recommend")
    Observable<ResponseBean<List<AlbumModel>>> getRecommend(@Query("albumId") String albumId);

    @GET("/app/v1/detail")
    Observable<ResponseBean<AlbumModel>> getDetail(@Query("albumId") String albumId);

    @GET("/app/v1/search")
    Observable<PageResponseBean<AlbumModel>> search(@Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    /**
     * The film library: sort is "screen_year" or "score"; type, genre and region are "-1" for any.
     */
    @GET("/app/v1/screening")
    Observable<PageResponseBean<FilterBean.ListBean>> getScreeningList(@Query("page") int page, @Query("size") int size,
                                                                       @Query("sort") String sort, @Query("type") String type,
                                                                       @Query("genre") String genre, @Query("region") String region);

    /**
     * 短视频：type 为分类名，"-1" 为全部；page 从 1 起
     */
    @GET("/app/v1/shortVideo")
    Observable<PageResponseBean<PlayEpisodesModel>> getShortVideoList(@Query("page") int page, @Query("size") int size, @Query("type") String type);

    /**
     * Paged list of one author's short videos, selected by authorId.
     */
    @GET("/app/v1/authorEpisodes")
    Observable<PageResponseBean<PlayEpisodesModel>> getAuthorEpisodes(@Query("page") int page, @Query("size") int size, @Query("authorId") String authorId);

    /**
     * 这条短视频在作者列表中的位置，从 1 起
     */
    @GET("/app/v1/playPosition")
    Observable<ResponseBean<Integer>> getPlayPosition(@Query("authorId") String authorId, @Query("playLink") String playLink);

    /**
     * 短视频合集（专辑号即短视频的 tag）中的短视频
     */
    @GET("/app/v1/albumEpisodes")
    Observable<PageResponseBean<PlayEpisodesModel>> getAlbumEpisodes(@Query("albumId") String albumId, @Query("page") int page, @Query("size") int size);
}
