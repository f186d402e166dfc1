/*
 * Shows a full-screen vertical ViewPager2 feed of short episodes, with draw ads placed between
 * pages, and plays the selected page in one shared AVideoView. The items list is shared with
 * InstantAdapter: onRetry appends an ad when one loads (only with the ad switch on and five or
 * more items) and then the next page of episodes, guarded by loadingInProgress. Selecting a page
 * near the end asks for more. A posted playPosition then moves the video view into the selected
 * holder, playing a stored real URL through the preload proxy or fetching it with a fresh
 * FSPlayerController. The paused flag from onPause/onResume makes each start path pause again
 * while the activity is in the background.
 */
package com.cydarex.qkmovie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.xm.Definition;
import com.obrilor.playsdk.constant.FSError;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.mediaplayer.player.component.AVideoFullController;
import com.cydarex.mediaplayer.player.component.AVideoFullView;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.bean.AdItemType;
import com.cydarex.qkmovie.bean.AdModel;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.bean.PageResponseBean;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.ui.instant.InstantAdapter;
import com.cydarex.qkmovie.ui.search.SearchActivity;
import com.cydarex.qkmovie.ui.user.UserActivity;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;

import app.api.AppApi;
import app.common.player.preload.PreloadManager;
import app.storage.LocalCache;
import app.util.MediaHelper;
import app.util.http.HttpObserver;
import app.util.stats.StatsReporter;
import app.video.fx.FSPlayerController;
import lib.modules.app.ad.DrawAdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.render.TextureRenderViewFactory;

public class MainShortActivity extends BaseActivity {

    public static final String TAG = "MainShortActivity";
    public AdModel adModel;
    /**
     * Index in items of the episode page playPosition last set up; playback completion, URL fetch
     * failure and preload pause/resume all work relative to it.
     */
    private int currentPosition = 0;
    private ViewPager2 viewPager;
    private InstantAdapter instantAdapter;
    private RecyclerView recyclerView;
    /**
     * Same list instance the adapter shows, so every add must be followed by a notify call; item
     * type 1 holds an ad, type 2 a PlayEpisodesModel.
     */
    private List<AdItemType> items = new ArrayList<>();
    /**
     * Replaced on each URL fetch in playPosition, after the previous instance is destroyed.
     */
    private FSPlayerController urlFetcher;
    private HashMap<String, String> extraParams = new LinkedHashMap<>();
    private AVideoFullController videoController;
    private boolean pendingLoad = false;
    private boolean exitPending = false;
    /**
     * Keeps onRetry (load more) calls from overlapping. It is cleared when the episode page request
     * is answered or fails.
     */
    private boolean loadingInProgress = false;
    private PreloadManager preloadManager;
    /**
     * Episodes asked for per request. page is raised before each request and lowered again on
     * failure, so it counts the pages that arrived.
     */
    private int pageSize = 5;
    /**
     * 已加载到的页，从 1 起
     */
    private int page = 0;
    /**
     * Holder of the episode page last set up; the tracking listener toggles its bottom bar.
     */
    private BaseViewHolder currentHolder;
    /**
     * Mirrors onPause/onResume; each start path checks it and pauses right after starting, so a
     * URL arriving in the background does not keep playing.
     */
    private boolean paused = false;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.main_btn_search)
    public ImageView btnSearch;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.main_btn_mine)
    public ImageView btnMine;

    private DrawAdLoader adManager;

    private FSNetObserver netObserver;

    public static void startActivity(@NonNull Context context) {
        Intent intent = new Intent(context, MainShortActivity.class);
        context.startActivity(intent);
    }

    /**
     * The view argument is unused; initViews passes null.
     */
    public void addData(View v) {
        int lastSize = items.size();
        instantAdapter.notifyItemRangeChanged(lastSize, items.size());
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Both ad outcomes handled in loadAd continue with loadEpisodes, whose response clears the
        // flag.
        if (loadingInProgress) {
            return;
        }
        loadingInProgress = true;
        // Example: ad switch 1 with 5 items loads an ad first, then the page; with 4 items or the
        // switch off, only the page is loaded.
        if (appConfig.getAdSwitch() == 1 && items.size() >= 5) {
            loadAd();
        } else {
            loadEpisodes();
        }
    }

    private AppConfigBean appConfig;

    @Override
    public void initViews() {
        adModel = new AdModel();
        // Draws content behind the system bars and sets the navigation bar to black, on API 23 and
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        }

        //请求配置
        appConfig = LocalCache.getInstance().getAppConfig("");
        initNetObserver();
        // Builds viewPager, the adapter and recyclerView, which the video and fetcher callbacks
        // and playPosition read later.
        initView();
        initVideoView();
        initUrlFetcher();

        preloadManager = PreloadManager.getInstance(currentActivity);
        addData(null);
    }

    /**
     * The callback works on activity state: a received URL is stored on the matching episode and
     * played in videoView, and a failure moves on.
     */
    private void initUrlFetcher() {
        urlFetcher = new FSPlayerController();
        urlFetcher.setListener(new FSPlayerController.PlayerCallback() {
            @Override
            public void onDefinition(List<Definition> data, Definition def) {
            }

            @Override
            public void onReceiveUrl(String playUrl) {
                MediaHelper.logDebug(TAG, urlFetcher.getRequestData());
                // The request's ceCode is matched against playLink, so the episode keeps its real
                // URL and a later visit plays it without fetching.
                setEpisodeRealUrl(playUrl, urlFetcher.getRequestData().getCeCode());
                videoView.setUrl(playUrl);
                //暂停状态下静音
                if (paused) {
                    videoView.setMute(true);
                }
                // Starting and then pausing prepares the source without playing it in the
                // background; playPosition unmutes when the next page is set up.
                videoView.start();
                if (paused) {
                    videoView.pause();
                }
            }

            @Override
            public void onFailed(FSError error) {
                // On the last item the next page is loaded instead; otherwise the pager moves on
                // and onPageSelected plays the next item. Example: with 10 items, position 9 calls
                // onRetry and position 4 selects 5.
                if (currentPosition + 1 == items.size()) {
                    onRetry();
                } else if (currentPosition < items.size()) {
                    viewPager.setCurrentItem(currentPosition + 1);
                }
            }
        });
    }

    /**
     * 监听网络状态，网络可用时初始化尚未初始化的 SDK
     */
    private void initNetObserver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        netObserver = new FSNetObserver() {
            @Override
            public void notify(NetAction netAction) {
                // The observer is registered on the shared monitor and removed in onDestroy; SDK
                // init runs only while sdkInitialized is false, on a callback reporting the
                // network available.
                if(netAction.isAvailable()) {
                    //网络可用
                    if (!App.getInstance().sdkInitialized) {
                        App.getInstance().initSdk();
                    }
                }
            }
        };

        FSNetMonitor.getInstance().addObserver(netObserver);
    }

    private void initVideoView() {
        // One player built on the application context serves every page; playPosition moves it
        // into whichever holder is selected.
        videoView = new AVideoView(App.getInstance());
        videoView.setRenderViewFactory(TextureRenderViewFactory.create());
        videoController = new AVideoFullController(currentActivity);
        videoView.setVideoController(videoController);
        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Completion advances with a smooth scroll, which fires onPageSelected and so
                // playPosition for the next page.
                if (playState == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                    //当前播放完毕，自动播放下一个
                    if (items.size() >= currentPosition + 1) {
                        viewPager.setCurrentItem(currentPosition + 1, true);
                    }
                } else if (playState == BaseVideoView.STATE_PLAYING) {
                    //开始播放时如处于暂停状态则立即暂停
                    if (paused) {
                        videoView.pause();
                    }
                }
            }
        });
    }


    private void initView() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainShortActivity.this, SearchActivity.class);
                intent.putExtra("ref", "首页");
                startActivity(intent);
            }
        });
        btnMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActivity.startActivity(MainShortActivity.this);
            }
        });
        viewPager = findViewById(R.id.instant_video_vp);
        // Keeps up to four pages on each side attached, so playPosition can find nearby holders
        // among the RecyclerView's children.
        viewPager.setOffscreenPageLimit(4);
        instantAdapter = new InstantAdapter(items, 2);
        viewPager.setAdapter(instantAdapter);
        viewPager.setOverScrollMode(ViewPager2.OVER_SCROLL_NEVER);

        //滑动切换监听
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Page last selected, or current when a drag began; onPageSelected compares against it.
            private int lastPage;
            // Direction of the last page change, handed to the preload manager.
            private boolean scrollingBackward;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Preloading pauses while the pager is dragged or settling and resumes once it is
                // idle, around currentPosition.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    lastPage = viewPager.getCurrentItem();
                }
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    preloadManager.resumePreload(currentPosition, scrollingBackward);
                } else {
                    preloadManager.pausePreload(currentPosition, scrollingBackward);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                //页面未变化时不处理
                if (position == lastPage) {
                    return;
                }
                // scroll backward
                scrollingBackward = position < lastPage;
                // More is requested when a forward move lands within two pages of the end.
                // Example: with 10 items, position 8 triggers onRetry (8 + 2 >= 10) and position 7
                // does not; onRetry drops repeat calls while a load runs.
                int canScrollByExtra = 2;
                if (!scrollingBackward && (position + canScrollByExtra >= items.size())) {
                    onRetry();
                }
                lastPage = position;
                // 通过 post 延后处理选中的页面
                viewPager.post(() -> selectPage(position));
            }

            private void selectPage(int position) {
                playPosition(position);
            }

        });


        instantAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        // ViewPager2 holds its pages in an internal RecyclerView as its first child; playPosition
        // walks its children and the back press posts its timer on it.
        recyclerView = (RecyclerView) viewPager.getChildAt(0);
    }

    // a second back press within this time exits the app
    private final static int EXIT_PRESS_INTERVAL = 1000;

    private void resetExitPending() {
        exitPending = false;
    }

    @Override
    public void onBackPressedSupport() {
        // The first press arms the flag and clears it after EXIT_PRESS_INTERVAL. A second press
        // inside that window ends the process.
        if (!exitPending) {
            exitPending = true;
            ToastUtils.showShort("再按一次退出应用");
            recyclerView.postDelayed(this::resetExitPending, EXIT_PRESS_INTERVAL);
        } else {
            System.exit(0);
        }
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        // A new loader replaces adManager on each call; playPosition shows ad pages through
        // whichever loader is current.
        adManager = new DrawAdLoader(this);
        adManager.loadAd("YOUR_DRAW_AD_SLOT_ID",
                null,
                false,
                new DrawAdLoader.AdListener() {

                    @Override
                    public void onAdRequested() {

                    }

                    @Override
                    public void onAdShow() {
                        // Exposure and click reports carry the ad type set in onAdLoaded.
                        StatsReporter.reportExposure(MainShortActivity.this, "csj", adModel.getAdType(), "draw-jx");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        MediaHelper.logDebug(TAG, "onAdFailed:" + errorMsg);
                        // Without an ad the episode page still loads, and its response clears
                        // loadingInProgress.
                        loadEpisodes(); // 不展示广告
                    }

                    @Override
                    public void onAdLoaded(List<?> ads) {
                        MediaHelper.logDebug(TAG, "onAdLoaded");
                        List<TTNativeExpressAd> list = (List<TTNativeExpressAd>) ads;
                        for (TTNativeExpressAd ad : list) {
                            // Image modes 5 and 15 are reported as video ads, any other as
                            // picture; with several ads, the last one decides the type.
                            if (ad.getImageMode() == 5 || ad.getImageMode() == 15) {
                                adModel.setAdType("vid");
                            } else {
                                adModel.setAdType("pic");
                            }
                        }
                        // The ad item is appended before the episode page is requested, so it sits
                        // between the previous page and the next.
                        items.add(new AdItemType(adManager.getAd(), 1));
                        instantAdapter.notifyItemInserted(items.size() - 1);
                        loadEpisodes();
                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onRenderFail(String message) {

                    }

                    @Override
                    public void onRenderSuccess() {

                    }

                    @Override
                    public void onVideoAdComplete() {

                    }

                    @Override
                    public void onAdClicked() {
                        StatsReporter.reportClick(MainShortActivity.this, "csj", adModel.getAdType(), "draw-jx");
                    }
                });
    }

    /**
     * 加载电影列表
     */
    private void loadEpisodes() {
        // ++page asks for the page after the last one received; the subscription is tied to the
        // activity's DESTROY event.
        HttpUtils.INSTANCE.subscribe(
                HttpUtils.INSTANCE.createService(AppApi.class).getShortVideoList(++page, pageSize, "-1"),
                ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new HttpObserver<PageResponseBean<PlayEpisodesModel>>() {
                    @Override
                    public void onSuccess(PageResponseBean<PlayEpisodesModel> pageResponseBean) {
                        // An unsuccessful response also ends the load; the page is asked for
                        // again by the next one.
                        loadingInProgress = false;
                        if (!pageResponseBean.isSuccessful()) {
                            page--;
                            return;
                        }
                        List<PlayEpisodesModel> list = pageResponseBean.getData().getList();
                        if (list != null && list.size() > 0) {
                            // Example: with 5 items and a page of 5, positions 5 to 9 are
                            // inserted.
                            int currentSize = items.size();
                            for (PlayEpisodesModel playEpisodesModel : list) {
                                items.add(new AdItemType(playEpisodesModel, 2));
                            }
                            // 当列表是从空开始加载数据时，手动执行播放第一个视频
                            instantAdapter.notifyItemRangeInserted(currentSize, list.size());
                            // Only the first page needs this, since onPageSelected skips page 0;
                            // the delay gives the pager time to lay out the new holders that
                            // playPosition searches.
                            if (currentSize == 0) {
                                viewPager.postDelayed(() -> playFirst(), 500);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loadingInProgress = false;
                        // Undoes the increment made when the request was built.
                        page--;
                    }

                    private void playFirst() {
                        playPosition(0);
                    }
                });
    }

    /**
     * 设置分集的真实播放链接
     */
    private void setEpisodeRealUrl(final String realUrl, final String playLink) {
        // Only episode items (type 2) are checked; the first whose playLink equals the given link
        // gets the URL, and no match leaves the list unchanged.
        if (items.size() >= 1) {
            Iterator<AdItemType> iterator = items.iterator();
            while (iterator.hasNext()) {
                AdItemType next = iterator.next();
                if (next.getItemType() != 2) {
                    continue;
                }
                PlayEpisodesModel model = (PlayEpisodesModel) next.getT();
                if (model.getPlayLink().equals(playLink)) {
                    model.setRealUrl(realUrl);
                    break;
                }
            }
        }
    }

    private AVideoView videoView;

    /**
     * 播放定位的视频
     * 此方法采用recyclerView的方式直接获取viewholder节点处理
     */
    private synchronized void playPosition(int position) {
        int childCount = recyclerView.getChildCount();
        //设置调音量默认为播放
        videoView.setMute(false);
        for (int i = 0; i < childCount; i++) {
            View itemView = recyclerView.getChildAt(i);
            // Views without a holder in their tag are skipped.
            BaseViewHolder viewHolder = (BaseViewHolder) itemView.getTag();
            if (viewHolder == null) {
                continue;
            }
            int vhPosition = viewHolder.getLayoutPosition();
            if (vhPosition == position) {
                currentHolder = viewHolder;
                // Stops the previous playback before the view is moved to the new page.
                videoView.release();
                // 判断当前选中的type 是 否是广告
                AdItemType item = items.get(position);
                if (item != null && item.getItemType() == 2) {
                    PlayEpisodesModel playEpisodesModel = (PlayEpisodesModel) item.getT();
                    // Detaches the shared view from the holder it sat in before it is added here.
                    MediaHelper.removeFromParent(videoView);
                    AVideoFullView videoFullView = viewHolder.getView(R.id.ac_full_videoview);
                    videoFullView.getBottomShadowView().setVisibility(View.VISIBLE);
                    // Hides the bottom bar while tracking is in progress and shows it again when
                    // tracking stops.
                    videoFullView.setListener(new AVideoFullView.TrackingListener() {
                        @Override
                        public void onTrackingStart() {
                            currentHolder.getView(R.id.av_full_bottom_view).setVisibility(View.GONE);
                        }

                        @Override
                        public void onTrackingStop() {
                            currentHolder.getView(R.id.av_full_bottom_view).setVisibility(View.VISIBLE);
                        }
                    });
                    FrameLayout container = viewHolder.getView(R.id.instant_video_container);
                    videoController.addControlComponent(videoFullView, true);
                    // Index 1 puts the player above the container's first child.
                    container.addView(videoView, 1);
                    MediaHelper.getVideoViewManager().add(videoView, "list");
                    // A stored real URL is played through the preload proxy; otherwise a new
                    // fetcher resolves it and onReceiveUrl starts playback.
                    if (playEpisodesModel.getRealUrl() != null) {
                        String proxyUrl = PreloadManager.getInstance(currentActivity).getPlayUrl(playEpisodesModel.getRealUrl());
                        videoView.setUrl(proxyUrl);
                        videoView.start();
                        if (paused) {
                            videoView.pause();
                        }
                        currentPosition = position;
                    } else {
                        currentPosition = position;
                        // A fresh fetcher is built for each fetch so its listener reports for this
                        // episode; the previous one is destroyed so a late answer of it is dropped.
                        if (urlFetcher != null) {
                            urlFetcher.destroy();
                        }
                        urlFetcher = null;
                        initUrlFetcher();
                        urlFetcher.play(currentActivity, playEpisodesModel.getVideoId(), playEpisodesModel.getPlayLink());
                    }
                } else {
                    // currentPosition is not changed for ad pages, so completion and failure
                    // handling stay relative to the last episode page.
                    if (item != null && item.getItemType() == 1) {
                        //广告
                        FrameLayout adContainer = viewHolder.getView(R.id.av_ad_view);
                        adContainer.removeAllViews();
                        adManager.attachTo(adContainer);
                        adManager.show();
                    }
                }
                break;
            }
        }

    }

    @Override
    public void onDestroy() {
        // Releases the player, the fetcher, the network observer and the preload tasks held by
        // this screen.
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        if (urlFetcher != null) {
            urlFetcher.destroy();
        }
        urlFetcher = null;
        if (netObserver != null) {
            FSNetMonitor.getInstance().delObserver(netObserver);
        }
        //清除所有预加载任务
        preloadManager.removeAllPreloadTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        // paused is set before pausing so callbacks arriving later see it.
        paused = true;
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // resume continues the playback paused in onPause.
        paused = false;
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_short;
    }
}
