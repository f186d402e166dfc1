/*
 * Plays a vertically swiped list of short episode clips full screen, moving one AVideoView into
 * whichever ViewPager2 page is selected. initViews fills the shared items list from the Intent,
 * from App.pendingPlaySource, or from an instant album's current episode. Selecting a page calls
 * setupPlayerAt, which either plays a URL cached on the episode model or asks currentFetcher to
 * resolve one. Each URL currentFetcher delivers makes preFetcher resolve the following item, and
 * each URL preFetcher delivers is cached on its model and chains to the next unresolved item.
 * Swiping forward near the end of the list fetches further pages of the album's episodes and
 * appends them, while the paused flag holds playback back whenever the screen is hidden.
 */
package com.cydarex.qkmovie.ui.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.xm.Definition;
import com.obrilor.playsdk.constant.FSError;
import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.mediaplayer.player.component.AVideoFullController;
import com.cydarex.mediaplayer.player.component.AVideoFullView;
import com.cydarex.qkmovie.App;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.bean.AdItemType;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.PageResponseBean;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.bean.PlaySourceModel;
import com.cydarex.qkmovie.ui.album.AlbumActivity;
import com.cydarex.qkmovie.ui.instant.InstantAdapter;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;

import app.api.AppApi;
import app.common.movie.event.ShortVideoExitEvent;
import app.common.player.preload.PreloadManager;
import app.storage.LocalCache;
import app.util.MediaHelper;
import app.util.http.HttpObserver;
import app.util.stats.StatsReporter;
import app.video.fx.FSPlayerController;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.render.TextureRenderViewFactory;

/**
 * Keeps items, the page cursor and currentPosition as the state that paging, prefetching and
 * playback all read and change.
 */
public class VideoShortActivity extends BaseActivity {
    public static final String TAG = "VideoShortActivity";
    private RecyclerView recyclerView;

    /**
     * Intent key for the PlaySourceModel whose episodes fill the list route in initViews.
     */
    public static final String PLAY_LIST_KEY = "play_list";

    /**
     * Album passed under the TAG extra; its album id drives loadNextPage and its instant flag
     * picks the start-up branch in initViews.
     */
    private AlbumModel album;
    /**
     * Index in items of the clip the player is attached to; setupPlayerAt sets it, and the fetcher
     * and player callbacks read it to find the clip and its successor.
     */
    private int currentPosition;
    /**
     * Page number sent with the episode request; onPageSelected increments it before loadNextPage,
     * and initViews sets its start value for each launch route.
     */
    private int page = 1;
    private int pageSize = 5;
    /**
     * Set once a response's page equals the last page computed from its total; after that no
     * further page is requested on swipes or failures.
     */
    private boolean reachedEnd = false;
    private boolean loading = false; // 下一页请求中
    private AVideoView videoView;
    private ViewPager2 viewPager;
    /**
     * Resolves play URLs ahead of the current clip; preloadItemAt recreates it for each item it
     * prefetches.
     */
    private FSPlayerController preFetcher;
    /**
     * Resolves the URL of the clip on screen; setupPlayerAt recreates it for each clip that has no
     * cached URL.
     */
    private FSPlayerController currentFetcher;
    private AVideoFullController videoController;
    /**
     * Holder of the page showing the player; the seek tracking listener hides and shows its bottom
     * view.
     */
    private BaseViewHolder currentHolder;
    private List<AdItemType> items = new ArrayList<>();
    private InstantAdapter adapter;
    /**
     * True between onPause and onResume; the URL and play-state callbacks check it so that a clip
     * starting while hidden is paused again.
     */
    private boolean paused = false;
    private PreloadManager preloadManager;
    private boolean initialLoaded = false; //第一个视频是否加载出来。
    /**
     * Layout variant handed to InstantAdapter; value 2 also makes setupPlayerAt show the clip
     * name. It stays 1 unless the author-page or instant branch reads an Intent value.
     */
    private int adapterType = 1;
    private int fromSource;

    /**
     * Set when a drag starts and after each handled selection; onPageSelected compares the new
     * position with it to detect backward swipes.
     */
    private int lastPosition; // 上一次播放的位置
    /**
     * Favorite state of the clip on screen, reloaded from LocalCache by setupPlayerAt and flipped
     * by the favorite button.
     */
    private boolean favorite = false;

    /**
     * Creates currentFetcher only if none exists, so setupPlayerAt destroys and nulls the old one
     * first to get a fresh controller per clip.
     */
    private void initCurrentFetcher() {
        if (currentFetcher != null)
            return;

        currentFetcher = new FSPlayerController();
        currentFetcher.setListener(new FSPlayerController.PlayerCallback() {

            @Override
            public void onFailed(FSError fsError) {
                // When the clip on screen fails to resolve and it is the last item with more pages
                // left, the next page is requested with the current page value, which is not
                // incremented here; otherwise the pager moves to the following item.
                if (currentPosition + 1 == items.size() && !reachedEnd){
                    //已经是最后一个，继续加载
                    loadNextPage();
                }else if(currentPosition < items.size()) {
                    viewPager.setCurrentItem(currentPosition+1);
                }
            }


            @Override
            public void onReceiveUrl(String url) {
                MediaHelper.logDebug(TAG, currentFetcher.getRequestData());

                // When the activity is hidden the clip is still started, but muted first and
                // paused right after; the play-state listener also pauses it if it reaches the
                // playing state.
                videoView.setUrl(url);
                if (paused)
                    videoView.setMute(true);
                videoView.start();
                MediaHelper.logDebug(TAG, "pageHidden:" + paused);
                if (paused)
                    videoView.pause();

                // Resolves the item after the current page ahead of time; preloadItemAt returns at
                // once if that index equals items.size().
                VideoShortActivity.this.preloadItemAt(viewPager.getCurrentItem() + 1);
            }

            @Override
            public void onDefinition(List<Definition> definitions, Definition currentUrl) {
                MediaHelper.logDebug(TAG, "onDefinition");
            }
        });
    }

    /**
     * Creates preFetcher only if none exists; preloadItemAt destroys and nulls the old one before
     * calling this, so each prefetched item gets its own controller.
     */
    private void initPreFetcher() {
        if (preFetcher != null)
            return;

        preFetcher = new FSPlayerController();
        preFetcher.setListener(new FSPlayerController.PlayerCallback() {

            @Override
            public void onReceiveUrl(String url) {
                MediaHelper.logDebug(TAG, "preVideoUrl123:" + preFetcher.getRequestData());
                //预加载完成，缓存真实地址
                cacheRealUrl(url, preFetcher.getRequestData().getCeCode());
                // The URL was just stored on the model whose play link equals the request's
                // ceCode; here it is queued as a PreloadManager task, then the scan restarts from
                // the first type-2 item still lacking a URL. One success therefore starts the next
                // request, while a failure does nothing and the chain stops.
                PreloadManager.getInstance(VideoShortActivity.this).addPreloadTask(url, viewPager.getCurrentItem());
                //寻找下一个需要预加载的url
                for (int i = 0; i < items.size(); i++) {
                    AdItemType type = items.get(i);
                    if (type.getItemType() == 2) {
                        PlayEpisodesModel model = (PlayEpisodesModel) type.getT();
                        if (model.getRealUrl() == null) {
                            VideoShortActivity.this.preloadItemAt(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailed(FSError fsError) {

            }

            @Override
            public void onDefinition(List<Definition> definitions, Definition currentUrl) {

            }
        });
    }

    /**
     * Builds the single player that setupPlayerAt moves between pages, with a TextureView renderer
     * and the full-screen controller to which each page's view is added as a component.
     */
    private void initVideoView() {
        videoView = new AVideoView(currentActivity);
        videoView.setRenderViewFactory(TextureRenderViewFactory.create());
        videoController = new AVideoFullController(currentActivity);
        videoView.setVideoController(videoController);
        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // On completion the pager advances to the next item; ViewPager2 clamps the index
                // to its item count, so at the last item the pager stays where it is.
                if (playState == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                    if (items.size() >= currentPosition + 1) {
                        viewPager.setCurrentItem(currentPosition + 1, true);
                    }
                } else if (playState == BaseVideoView.STATE_PLAYING) {
                    if (paused)
                        videoView.pause();
                }else if(playState == BaseVideoView.STATE_PREPARED){
                    MediaHelper.logDebug("VideoShortActivity",currentPosition + "curPosition");
                    AdItemType type = items.get(currentPosition);
                    if (type != null) {
                        if (type.getItemType() == 2) {
                            PlayEpisodesModel model = (PlayEpisodesModel) type.getT();
                            StatsReporter.reportVideoPlay(VideoShortActivity.this,model.getVideoId(),model.getName(),"","","","",model.getChannel() == null ? "" : model.getChannel());
                        }
                    }
                }
            }
        });
    }

    /**
     * Wires the pager to the shared items list and registers the callback that drives paging,
     * stats and the hand-over of the player.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.instant_video_vp);
        // Keeps four pages on each side laid out besides the current one.
        viewPager.setOffscreenPageLimit(4);
        adapter = new InstantAdapter(items,adapterType);
        viewPager.setAdapter(adapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // A drag records the page it started from, and onPageSelected later uses it to
                // tell the swipe direction.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    lastPosition = viewPager.getCurrentItem();
                }
                // Preloading around currentPosition, in the last swipe direction, runs only while
                // the pager is idle and is paused while dragging or settling.
                if (state == ViewPager2.SCROLL_STATE_IDLE)
                    preloadManager.resumePreload(currentPosition, backward);
                else
                    preloadManager.pausePreload(currentPosition, backward);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Direction of the last handled selection; true when the new position is lower than
            // lastPosition.
            private boolean backward;

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // A selection equal to lastPosition, which starts at 0, does nothing; the first
                // page is started by the delayed call in initViews instead.
                if (position == lastPosition) {
                    return;
                }
                backward = position < lastPosition;
                // Forward swipes fetch the next page once the selection is within four of the end.
                // With 10 items, selecting position 6 gives 6 + 4 >= 10 and requests page + 1, and
                // the loading flag stops a second request while one is in flight.
                if (!backward && position + 4 >= items.size() && !loading && !reachedEnd) {
                    page++;
                    loadNextPage();
                }
                lastPosition = position;
                AdItemType type = items.get(position);
                if (type != null) {
                    if (type.getItemType() == 2) {
                        PlayEpisodesModel model = (PlayEpisodesModel) type.getT();
                        StatsReporter.reportVideoShow(VideoShortActivity.this,model.getVideoId(),model.getName(),"","","","",model.getChannel() == null ? "" : model.getChannel());

                    }
                }
                // setupPlayerAt only acts on a page already attached as a RecyclerView child, and
                // post runs it after the work of the current frame.
                viewPager.post(() -> setupPlayer(position));
            }

            private void setupPlayer(int position) {
                setupPlayerAt(position);
            }
        });
        // ViewPager2 hosts its pages in an internal RecyclerView, its first child; setupPlayerAt
        // walks that view's children.
        recyclerView = (RecyclerView) viewPager.getChildAt(0);
    }

    private void playFirst() {
        setupPlayerAt(0);
    }

    /**
     * Starts resolving the URL of the item at position when it is a type-2 clip without a cached
     * URL; items of other types and clips already resolved are ignored.
     */
    private void preloadItemAt(int position) {
        MediaHelper.logDebug(TAG, "preVideoUrl:" + position);
        // Only the one-past-end index is tolerated here; callers pass currentItem + 1 or an index
        // found in the list.
        if (position == items.size())
            return;
        AdItemType type = items.get(position);
        if (type.getItemType() == 2) {
            PlayEpisodesModel model = (PlayEpisodesModel) type.getT();
            if (model.getRealUrl() == null) {
                if (preFetcher != null)
                    preFetcher.destroy();
                preFetcher = null;
                initPreFetcher();
                preFetcher.play(VideoShortActivity.this, model.getVideoId(), model.getPlayLink());
            }
        }
    }

    /**
     * Requests page `page` of the album's episodes, pageSize at a time, tied to the DESTROY
     * lifecycle event, and appends the results as type-2 items.
     */
    private void loadNextPage() {
        // Cleared again in both onSuccess and onError; while it is set, onPageSelected does not
        // request another page.
        loading = true;
        HttpUtils.INSTANCE.subscribe(
                HttpUtils.INSTANCE.createService(AppApi.class).getAlbumEpisodes(album.getAlbumId(),page,pageSize)
                , ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new HttpObserver<PageResponseBean<PlayEpisodesModel>>() {
                    @Override
                    public void onSuccess(PageResponseBean<PlayEpisodesModel> responseBean) {
                        loading = false;
                        if (responseBean.isSuccessful()) {
                            List<PlayEpisodesModel> models = responseBean.getData().getList();
                            if (models != null && models.size() > 0) {
                                int total = responseBean.getData().getTotal();
                                // Marks the last page: with a total of 23 and pageSize 5, ceil(23
                                // / 5.0) is 5, so the response for page 5 sets reachedEnd and
                                // shows the end toast.
                                if (page == Math.ceil((double)total / pageSize)) {
                                    reachedEnd = true;
                                    ToastUtils.showShort("已到底部，无内容");
                                }
                                // Only the inserted range is notified, starting at the old size;
                                // for example, 5 existing items plus 5 new models notifies
                                // positions 5 to 9.
                                int oldSize = items.size();
                                for (PlayEpisodesModel m : models)
                                    items.add(new AdItemType(m, 2));
                                adapter.notifyItemRangeInserted(oldSize, models.size());
                                // The first non-empty successful page sends a show report for item
                                // 0, once, guarded by initialLoaded.
                                if (!initialLoaded) {
                                    AdItemType type = items.get(0);
                                    if (type != null) {
                                        if (type.getItemType() == 2) {
                                            PlayEpisodesModel model = (PlayEpisodesModel) type.getT();
                                            StatsReporter.reportVideoShow(VideoShortActivity.this,model.getVideoId(),model.getName(),"","","","",model.getChannel() == null ? "" : model.getChannel());

                                        }
                                    }

                                    initialLoaded = true;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Clearing loading here lets a later forward swipe request a page again.
                        loading = false;
                    }
                });
    }

    /**
     * Writes url onto the first type-2 item whose play link equals ceCode and stops there; an
     * empty list or no match leaves every item unchanged.
     */
    private void cacheRealUrl(String url, String ceCode) {
        if (items.size() < 1)
            return;
        for (AdItemType item : items) {
            if (item.getItemType() == 2) {
                PlayEpisodesModel model = (PlayEpisodesModel) item.getT();
                // Calls equals on the model's play link, so every type-2 model reached before a
                // match must carry a non-null play link.
                if (model.getPlayLink().equals(ceCode)) {
                    model.setRealUrl(url);
                    return;
                }
            }
        }
    }

    /**
     * Moves the single player into the page at position. It finds the attached holder for that
     * position, prepares its overlay, then plays either the cached URL through PreloadManager or a
     * URL fetched by a new currentFetcher. If no attached child holds that position, nothing
     * happens and currentPosition keeps its old value.
     */
    private void setupPlayerAt(int position) {
        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            if (child != null) {
                // Relies on each page view's tag holding its BaseViewHolder; children without one
                // are skipped.
                BaseViewHolder holder = (BaseViewHolder) child.getTag();
                if (holder != null && holder.getLayoutPosition() == position) {
                    currentHolder = holder;
                    holder.getView(R.id.av_btn_back).setVisibility(View.VISIBLE);
                    // Leaves 50 dp of padding at the bottom of the page that plays.
                    holder.itemView.setPadding(0,0,0, ConvertUtils.dp2px(50));
                    holder.getView(R.id.av_btn_back).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    // The player is released and detached from its previous page before being
                    // added here, since an Android view can have only one parent.
                    videoView.release();
                    MediaHelper.removeFromParent(videoView);
                    AdItemType type = items.get(position);
                    if (type != null) {
                        if (type.getItemType() == 2) {
                            PlayEpisodesModel model = (PlayEpisodesModel) type.getT();
                            // Favorite status comes from LocalCache keyed by the clip's tag, the
                            // same key the favorite button stores under.
                            favorite =  LocalCache.getInstance().findFavoriteByAlbumId( model.getTag()) != null;
                            holder.getView(R.id.av_full_btn_favorite).setSelected(favorite);
                            // Album info is hidden on every hand-over, so the check below always
                            // schedules the reveal. After five seconds it fades the info in over
                            // 500 ms when the clip has a video with a non-empty album id, and
                            // keeps it hidden otherwise.
                            holder.getView(R.id.av_full_album_info).setVisibility(View.GONE);

                            if (holder.getView(R.id.av_full_album_info).getVisibility() != View.VISIBLE) {
                                holder.getView(R.id.av_full_album_info).postDelayed(() -> {
                                    if (model.getVideo() == null ||  model.getVideo().getAlbumId().isEmpty()) {
                                        holder.getView(R.id.av_full_album_info).setVisibility(View.GONE);
                                    } else {
                                        holder.getView(R.id.av_full_album_info).setVisibility(View.VISIBLE);
                                        ObjectAnimator.ofFloat(holder.getView(R.id.av_full_album_info),"alpha",0f,1f).setDuration(500).start();
                                    }
                                },5000);
                            }
                            AVideoFullView avideoFullView = holder.getView(R.id.ac_full_videoview);
                            if(adapterType == 2){
                                holder.getView(R.id.av_full_name).setVisibility(View.VISIBLE);
                            }
                            // Seeking hides the bottom bar of currentHolder, and the bar returns
                            // when tracking stops.
                            avideoFullView.setListener(new AVideoFullView.TrackingListener() {
                                @Override
                                public void onTrackingStop() {
                                    currentHolder.getView(R.id.av_full_bottom_view).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onTrackingStart() {
                                    currentHolder.getView(R.id.av_full_bottom_view).setVisibility(View.GONE);
                                }
                            });

                            final FrameLayout container = holder.getView(R.id.instant_video_container);
                            // This page's full view joins the controller's components. The player
                            // goes in at index 1 of the container, which requires the container to
                            // already hold a child and places the player above it.
                            videoController.addControlComponent(avideoFullView,true);
                            container.addView(videoView,1);
                            // A clip resolved earlier by preFetcher plays at once through
                            // PreloadManager's URL for it; otherwise currentFetcher is rebuilt,
                            // and its onReceiveUrl starts playback later.
                            if (model.getRealUrl() != null) {
                                String realPlayLink = PreloadManager.getInstance(currentActivity).getPlayUrl(model.getRealUrl());
                                videoView.setUrl(realPlayLink);
                               videoView.start();
                                currentPosition = position;

                            } else {
                                currentPosition = position;
                                if (currentFetcher != null)
                                    currentFetcher.destroy();
                                currentFetcher = null;
                                initCurrentFetcher();
                                currentFetcher.play(currentActivity, model.getVideoId(), model.getPlayLink());
                            }
                        }

                    }
                    // Stops at the first matching holder.
                    break;
                }
            }
        }
    }


    /**
     * Passes the episode list in the Intent and sets no from or adapterType extra, so initViews
     * takes the list route unless the album is instant.
     */
    public static void startActivity(@NonNull Context context, AlbumModel albumModel, int position,PlaySourceModel playSourceModel, int page) {
        Intent intent = new Intent(context, VideoShortActivity.class);
        intent.putExtra(TAG, albumModel);
        intent.putExtra("position", position);
        intent.putExtra(PLAY_LIST_KEY, playSourceModel);
        intent.putExtra("page",page);
        context.startActivity(intent);
    }

    /**
     * Opens an instant album, whose current episode is the only item until more pages load;
     * adapterType picks the page layout.
     */
    public static void startActivity(@NonNull Context context, AlbumModel albumModel,int adapterType) {
        Intent intent = new Intent(context, VideoShortActivity.class);
        intent.putExtra(TAG, albumModel);
        intent.putExtra("adapterType",adapterType);
        context.startActivity(intent);
    }

    /**
     * A from value of 1 marks the author page: the play source goes through App.pendingPlaySource
     * instead of the Intent, and initViews reads that field and sets it back to null. Any other
     * value sends the source in the Intent under PLAY_LIST_KEY.
     */
    public static void startActivity(@NonNull Context context, AlbumModel albumModel, int position,PlaySourceModel playSourceModel, int page,int from) {
        Intent intent = new Intent(context, VideoShortActivity.class);
        intent.putExtra(TAG, albumModel);
        intent.putExtra("position", position);
        intent.putExtra("page",page);
        intent.putExtra("from",from);
        if(from == 1){
            App.getInstance().pendingPlaySource = playSourceModel;
        }else {
            intent.putExtra(PLAY_LIST_KEY, playSourceModel);
        }
        context.startActivity(intent);

    }

    public void addData(View view) {
        adapter.notifyItemRangeChanged(items.size(), items.size());
    }

    /**
     * Fills items and page according to the launch route, builds the views and fetchers, sets up
     * click handling, then starts the first clip.
     */
    @Override
    public void initViews() {
        album = (AlbumModel) getIntent().getSerializableExtra(TAG);

        // A from value of 1 is the author-page route; any other value leads to the instant or list
        // branch.
        fromSource = getIntent().getIntExtra("from",0);
        if(fromSource == 1){
            currentPosition = getIntent().getIntExtra("position", 0);
            // The episodes arrive through the App field set by startActivity, and the field is
            // cleared after copying. For example, 12 clips with pageSize 5 give page (12 + 4) / 5
            // = 3.
            PlaySourceModel playSourceModel = App.getInstance().pendingPlaySource;
            if(playSourceModel != null && playSourceModel.getEpisodes() != null){
                for(PlayEpisodesModel p : playSourceModel.getEpisodes()){
                    items.add(new AdItemType(p,2));
                }
            }
            App.getInstance().pendingPlaySource = null;
            // The author page's "page" counts its pages of 100 clips; this screen pages by
            // pageSize, so it goes on after the clips it was given.
            page = (items.size() + pageSize - 1) / pageSize;
            currentPosition = Math.max(currentPosition,0);
            // This route defaults to layout 2, which also shows each clip's name.
            adapterType = getIntent().getIntExtra("adapterType",2);
        }else if(album.isInstant()){
            // An instant album starts with only its current episode and page 0.
            page = 0;
            items.add(new AdItemType(album.getmCurrPlayEpisodes(),2));
            adapterType = getIntent().getIntExtra("adapterType",1);
        }else {
            currentPosition = getIntent().getIntExtra("position", 0);
            // The list route expects the Intent to carry a play source with non-null episodes, and
            // takes its page number from the Intent, default 1.
            PlaySourceModel playSourceModel = (PlaySourceModel) getIntent().getSerializableExtra(PLAY_LIST_KEY);
            for(PlayEpisodesModel p : playSourceModel.getEpisodes()){
                items.add(new AdItemType(p,2));
            }
            page = getIntent().getIntExtra("page",1);
            currentPosition = Math.max(currentPosition,0);
        }
        // initViewPager creates the adapter that the click listener below needs, and initVideoView
        // builds the player that the page and fetcher callbacks use.
        initViewPager();
        initVideoView();
        initCurrentFetcher();
        initPreFetcher();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                AdItemType itemType = (AdItemType) adapter.getItem(position);
                if(itemType != null){
                    if(itemType.getItemType() == 2){
                        PlayEpisodesModel playEpisodesModel =(PlayEpisodesModel) itemType.getT();
                        // A clip of no album comes without its video.
                        if (playEpisodesModel.getVideo() != null) {
                            playEpisodesModel.getVideo().setmRefer("");
                        }
                        // The album info opens VideoActivity; the avatar closes this screen when
                        // it was opened from the author page and opens AlbumActivity otherwise.
                        if(view.getId() == R.id.av_full_album_info){
                            VideoActivity.start(VideoShortActivity.this,playEpisodesModel);
                        }else if(view.getId() == R.id.av_full_image_head){
                            if(fromSource == 1){
                                finish();
                            }else {
                                AlbumActivity.startActivity(VideoShortActivity.this, playEpisodesModel);
                            }
                        }else if(view.getId() == R.id.av_full_btn_favorite){
                            // Toggles the favorite for the clip's tag, either removing it or
                            // saving an instant AlbumModel whose current episode is this clip and
                            // whose album id is the tag; favorite is then flipped to match the
                            // button.
                            if (favorite) {
                                ToastUtils.showLong("");
                                view.setSelected(false);
                                LocalCache.getInstance().removeFavorite(playEpisodesModel.getTag());
                            }else {
                                ToastUtils.showLong("收藏成功，可在[我的] 页面查看");
                                view.setSelected(true);
                                AlbumModel albumModel = new AlbumModel<>();
                                albumModel.setmCurrPlayEpisodes(playEpisodesModel);
                                albumModel.setInstant(true);
                                albumModel.setAlbumId(playEpisodesModel.getTag());
                                LocalCache.getInstance().addFavorite(albumModel);
                            }
                            favorite = !favorite;
                        }

                    }
                }
            }
        });

        // Assigned before the setCurrentItem below, since the page scroll-state callback calls
        // into it.
        preloadManager = PreloadManager.getInstance(currentActivity);
        addData(null);
        // Position 0 is already the pager's current item, so setupPlayerAt(0) is called directly
        // after 300 ms. Any other start jumps there without animation and leaves the setup to
        // onPageSelected.
        if (currentPosition == 0) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupPlayerAt(0);
                }
            }, 300);
        } else {
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    public boolean needTitleBar() {
        return false;
    }

    /**
     * Releases the player and currentFetcher, posts a sticky ShortVideoExitEvent that subscribers
     * registering later still receive, and removes every preload task.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null)
            videoView.release();
        if (currentFetcher != null)
            currentFetcher.destroy();
        currentFetcher = null;
        EventBus.getDefault().postSticky(new ShortVideoExitEvent());
        preloadManager.removeAllPreloadTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        // paused is set before the player pauses, so callbacks arriving later still see the screen
        // as hidden.
        paused = true;
        if (videoView != null)
            videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing paused lets later URL and play-state callbacks play normally, and the player
        // resumes whatever it was holding.
        paused = false;
        if (videoView != null)
            videoView.resume();
    }

    @Override
    public int getLayoutId() {
        return  R.layout.activity_instant;
    }
}
