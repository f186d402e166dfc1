package app.api;

import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.bean.AppVersionModel;
import com.cydarex.qkmovie.bean.DrawerBean;
import com.cydarex.qkmovie.bean.MenuModel;
import com.cydarex.qkmovie.bean.PageResponseBean;
import com.cydarex.qkmovie.bean.ResponseBean;

import i.b.z;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Every path starts with "/", so Retrofit resolves it from the host root and drops any path
 * segment in the base URL.
 */
public interface AppApi {

    @GET("/app/v1/checkVersion")
    z<ResponseBean<AppVersionModel>> checkVersion(@Query("version") String version);

    /**
     * AuthCodeFetcher reads the obrilor auth code from this response.
     */
    @GET("/app/v1/boot")
    z<ResponseBean<AppConfigBean>> getBootConfig();

    /**
     * Paged by the page and size query parameters, as search is.
     */
    @GET("/app/v1/page")
    z<PageResponseBean<DrawerBean>> getPage(@Query("code") String code, @Query("page") int page, @Query("size") int size);

    @GET("/app/v1/pageLabel")
    z<ResponseBean<List<MenuModel>>> getPageLabels();

    @GET("/app/v1/rankLabel")
    z<ResponseBean<List<MenuModel>>> getRankLabels();

    @GET("/app/v1/rank")
    z<ResponseBean<List<AlbumModel>>> getRank(@Query("id") String id);

    @GET("/app/v1/recommend")
    z<ResponseBean<List<AlbumModel>>> getRecommend(@Query("albumId") String albumId);

    @GET("/app/v1/detail")
    z<ResponseBean<AlbumModel>> getDetail(@Query("albumId") String albumId);

    @GET("/app/v1/search")
    z<PageResponseBean<AlbumModel>> search(@Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);
}
