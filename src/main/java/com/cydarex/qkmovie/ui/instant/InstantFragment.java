/*
 * A vertically paged short-video feed: one shared AVideoView is moved into whichever ViewPager2
 * page is selected, episodes are fetched from the API and draw ads are inserted between them. The
 * items list holds both kinds (type 2 wraps a PlayEpisodesModel, type 1 an ad), and the adapter,
 * the page callback and playVideoAt all index into it. Play links are resolved by two
 * PlayUrlResolver instances: urlLoader for the page being played and preUrlLoader for episodes
 * ahead of it. Each resolved URL is written back onto its model by updateRealUrl, so later visits
 * play it directly through PreloadManager. The callbacks dereference fields that initData creates,
 * so initData has to run first.
 */
package com.cydarex.qkmovie.ui.instant;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.xm.Definition;
import com.obrilor.playsdk.constant.FSError;
import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.mediaplayer.player.component.AVideoFullController;
import com.cydarex.mediaplayer.player.component.AVideoFullView;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseMainFragment;
import com.cydarex.qkmovie.bean.AdItemType;
import com.cydarex.qkmovie.bean.AdModel;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.bean.PageResponseBean;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;

import core.kit.app.ad.DrawAdLoader;
import core.kit.app.api.ApiService;
import core.kit.app.module.play.funshion.PlayUrlResolver;
import core.kit.app.util.CommonUtils;
import core.kit.app.util.Logger;
import core.kit.app.util.config.ConfigManager;
import core.kit.app.util.net.ResultSubscriber;
import core.kit.app.util.stats.StatsReporter;
import core.kit.player.cache.PreloadManager;
import core.kit.player.render.factory.RenderViewFactories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import xyz.doikki.videoplayer.player.BaseVideoView;

public class InstantFragment extends BaseMainFragment {

    private RecyclerView recyclerView;
    private AVideoView videoView;
    private AVideoFullController fullController;
    /**
     * Position in items of the page last handed to playVideoAt; the completion, failure and
     * prepared handlers read it.
     */
    private int currentIndex = 0;
    /**
     * Milliseconds; onPageSelected ignores a selection that comes sooner than this after the
     * previous accepted one.
     */
    private static final int SWITCH_INTERVAL = 100;
    /**
     * Order matches adapter positions; inserting an ad shifts every later episode down by one.
     */
    private List<AdItemType> items = new ArrayList<>();
    private InstantAdapter adapter;
    private ViewPager2 viewPager;
    private HashMap<String, String> urlMap = new LinkedHashMap<>();
    private BaseViewHolder currentHolder;

    private int pageNumber = 1;
    private int pageSize = 15;
    /**
     * Set once setUserVisibleHint has scheduled the first delayed play; cleared on hide so the
     * next show schedules again.
     */
    private boolean scheduledPlay = false;
    /**
     * Guards onLoadMore against overlapping requests; cleared in loadEpisodes' onSuccess.
     */
    private boolean loading = false;
    /**
     * When true, each playback path pauses right after starting, so the view is prepared but
     * silent.
     */
    private boolean pageHidden = false;
    private boolean initialLoaded = false;
    /**
     * True while a loadAd request is outstanding, so onPageSelected does not start a second one.
     */
    private boolean adLoading = false;
    private DrawAdLoader adLoader;
    /**
     * loadAd keeps the replaced loader here, and playVideoAt renders from it when present.
     */
    private DrawAdLoader previousAdLoader;
    private AppConfigBean appConfig;
    public AdModel adModel;
    /**
     * Item position where the next ad goes; starts at 15 and moves six further after each
     * insertion.
     */
    private int nextAdIndex = 15;
    private PlayUrlResolver urlLoader;
    private PlayUrlResolver preUrlLoader;

    /**
     * Raises nextAdIndex in steps of six until it is no longer below currentIndex. Example:
     * currentIndex 25, nextAdIndex 15 gives 21, then 27, and 27 is returned.
     */
    private int computeAdPosition() {
        if (currentIndex > nextAdIndex) {
            nextAdIndex = nextAdIndex + 6;
            return computeAdPosition();
        }
        return nextAdIndex;
    }

    /**
     * Created once and recreated after a release; on a URL it stores the URL, restarts the player
     * and resolves the next page, and on failure it skips ahead.
     */
    private void initUrlLoader() {
        if (urlLoader != null) return;
        urlLoader = new PlayUrlResolver();
        urlLoader.setListener(new PlayUrlResolver.Listener() {
            @Override
            public void onReceiveUrl(String url) {
                CommonUtils.log(logTag, urlLoader.getMedia());
                updateRealUrl(url, urlLoader.getMedia().getCeCode());
                // Stops the previous source before the new URL is set on the same view.
                videoView.release();

                videoView.setUrl(url);
                // Muting before start keeps a hidden page from playing sound in the moment before
                // the pause below.
                if(pageHidden){
                    videoView.setMute(true);
                }
                videoView.start();
                CommonUtils.log(logTag, "pageHidden:" + pageHidden);
                if (pageHidden) {
                    videoView.pause();
                }
                // Once the current page is playing, resolution moves on to the page after it.
                preloadVideo(viewPager.getCurrentItem() + 1);
            }

            @Override
            public void onFailed(FSError error) {
                // A failure on the last item asks for more data instead of paging past the end;
                // otherwise the pager moves on to the next page.
                if ((currentIndex + 1) == items.size()) {
                    onLoadMore();
                } else if (currentIndex < items.size()) {
                    viewPager.setCurrentItem(currentIndex + 1);
                }
            }

            @Override
            public void onDefinition(List<Definition> definitions, Definition curDefinition) {

            }

        });
    }

    private void initPreUrlLoader() {
        if (preUrlLoader != null) return;
        preUrlLoader = new PlayUrlResolver();
        preUrlLoader.setListener(new PlayUrlResolver.Listener() {
            @Override
            public void onReceiveUrl(String url) {
                CommonUtils.log(logTag, "preVideoUrl123:" + preUrlLoader.getMedia());
                updateRealUrl(url, preUrlLoader.getMedia().getCeCode());

                // Queues the resolved URL with PreloadManager, tagged with the current pager
                // position.
                PreloadManager.getInstance(getContext()).addPreloadTask(url, viewPager.getCurrentItem());

                // Continues with the first episode in the list that still lacks a real URL.
                // Episodes are therefore resolved one at a time until none is left, or until a
                // resolve fails, since onFailed does not continue.
                for (int i = 0; i < items.size(); i++) {
                    AdItemType adItemType = items.get(i);
                    if (adItemType.getItemType() == 2) {
                        PlayEpisodesModel playEpisodesModel = (PlayEpisodesModel) adItemType.getT();
                        if (playEpisodesModel.getRealUrl() == null) {
                            preloadVideo(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onDefinition(List<Definition> definitions, Definition curDefinition) {

            }

            @Override
            public void onFailed(FSError error) {

            }

        });
    }

    /**
     * One player and controller are created here and reused for every page. Completion advances
     * the pager, playing pauses when hidden, and prepared reports a play event.
     */
    private void initVideoView() {
        videoView = new AVideoView(_mActivity);
        videoView.setRenderViewFactory(RenderViewFactories.create());
        fullController = new AVideoFullController(_mActivity);
        videoView.setVideoController(fullController);
        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // On completion the pager scrolls to the next page, which in turn triggers
                // playVideoAt for it.
                if (playState == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                    if (items.size() >= currentIndex + 1) {
                        viewPager.setCurrentItem(currentIndex + 1, true);
                    }
                } else if (playState == BaseVideoView.STATE_PLAYING) {
                    if (pageHidden) {
                        videoView.pause();
                    }
                } else if (playState == BaseVideoView.STATE_PREPARED) {
                    Logger.debug(logTag, currentIndex + "curPosition");
                    // Reports play statistics only for episode items, using the position set in
                    // playVideoAt.
                    AdItemType adItemType = items.get(currentIndex);
                    if (adItemType != null && adItemType.getItemType() == 2) {
                        PlayEpisodesModel playEpisodesModel = (PlayEpisodesModel) adItemType.getT();
                        StatsReporter.reportVideoPlay(getContext(), playEpisodesModel.getVideoId(), playEpisodesModel.getName(), "", "", "", "", playEpisodesModel.getChannel());
                    }
                }
            }
        });
    }

    /**
     * The index and pageName arguments are not stored; the fragment receives an empty Bundle.
     */
    public static InstantFragment newInstance(int index, String pageName) {
        Bundle args = new Bundle();
        InstantFragment fragment = new InstantFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_instant;
    }

    /**
     * Does nothing for an out-of-range index, an ad, or an episode that already has a real URL.
     * The old resolver is released first, so at most one pre-resolve is active.
     */
    private void preloadVideo(int i) {
        CommonUtils.log(logTag, "preVideoUrl:" + i);
        if (i >= items.size()) return;
        AdItemType adItemType = items.get(i);
        if (adItemType.getItemType() == 2) {
            PlayEpisodesModel playEpisodesModel = (PlayEpisodesModel) adItemType.getT();
            if (playEpisodesModel.getRealUrl() == null) {
                if (preUrlLoader != null) {
                    preUrlLoader.release();
                }
                preUrlLoader = null;
                initPreUrlLoader();
                preUrlLoader.init(_mActivity);
                preUrlLoader.resolve(playEpisodesModel.getPlayLink(), playEpisodesModel.getVideoId());
            }
        }
    }

    private void initViewPager() {

        viewPager = _mActivity.findViewById(R.id.instant_video_vp);
        // Keeps four pages on each side laid out, so neighbouring holders stay attached to the
        // RecyclerView that playVideoAt searches.
        viewPager.setOffscreenPageLimit(4);
        adapter = new InstantAdapter(items, 2);
        viewPager.setAdapter(adapter);
        viewPager.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Per-callback state: the page at drag start, the scroll direction and the time of the
            // last accepted selection.
            private int lastPosition;
            private boolean reverse;
            private long lastPageChangeTime;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                // The position at drag start lets onPageSelected detect a return to the same page
                // and the scroll direction.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    lastPosition = viewPager.getCurrentItem();
                }
                // Preloading pauses while the pager is moving and resumes when it settles, using
                // the current index and direction.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    preloadManager.resumePreload(currentIndex, reverse);
                } else {
                    preloadManager.pausePreload(currentIndex, reverse);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // A drag that settles back on its starting page does nothing.
                if (position == lastPosition) {
                    return;
                }

                // A selection within SWITCH_INTERVAL is dropped entirely, including the
                // lastPosition update.
                if (System.currentTimeMillis() - lastPageChangeTime < SWITCH_INTERVAL) {
                    return;
                }

                lastPageChangeTime = System.currentTimeMillis();

                reverse = position < lastPosition;
                // Scrolling forward to within four items of the end loads more. Example: with 15
                // items, reaching position 11 triggers it because 11 + 4 >= 15.
                if (!reverse && position + 4 >= items.size()) {
                    pageNumber++;
                    onLoadMore();
                }
                // Ad requests start five items before the insertion point, so position 10 for the
                // initial nextAdIndex of 15. They need the config ad switch at 1 and no request
                // already pending.
                if (!reverse && position >= nextAdIndex - 5 && appConfig.getAdSwitch() == 1 && !adLoading) {
                    loadAd();
                }

                AdItemType adItemType = items.get(position);
                if (adItemType != null && adItemType.getItemType() == 2) {
                    PlayEpisodesModel playEpisodesModel = (PlayEpisodesModel) adItemType.getT();
                    StatsReporter.reportVideoShow(getContext(), playEpisodesModel.getVideoId(), playEpisodesModel.getName(), "", "", "", "", playEpisodesModel.getChannel());
                }
                lastPosition = position;
                // Posted so the RecyclerView has laid out the newly selected page before
                // playVideoAt looks for its holder.
                viewPager.post(() -> playPageAt(position));
            }

            private void playPage(int position) {
                playVideoAt(position);
            }

            public void playPageAt(int position) {
                playVideoAt(position);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        // The first child of ViewPager2 is its internal RecyclerView; playVideoAt walks that
        // view's children.
        recyclerView = (RecyclerView) viewPager.getChildAt(0);

    }

    /**
     * Starts a new draw-ad request and keeps the old loader in previousAdLoader. On success the ad
     * is inserted into items at computeAdPosition.
     */
    private void loadAd() {
        adLoading = true;
        previousAdLoader = adLoader;
        adLoader = new DrawAdLoader(_mActivity);
        adLoader.loadAd("", null, false, new
                DrawAdLoader.Listener() {

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onLoadFailed(String s) {
                        adLoading = false;
                    }

                    @Override
                    public void onRenderSuccess() {
                        // adModel is created in initData, so it must exist before any ad callback
                        // fires.
                        CommonUtils.log(logTag, "curAdModel.getAdType()" + adModel.getAdType());
                        StatsReporter.reportAdShow(getContext(), "", adModel.getAdType(), "draw-jx");
                    }

                    @Override
                    public void onRenderFailed(String msg) {

                    }

                    @Override
                    public void onAdLoaded(List<?> ads) {
                        adLoading = false;
                        for (TTNativeExpressAd ad : (List<TTNativeExpressAd>) ads) {
                            if (ad.getImageMode() == 5 || ad.getImageMode() == 15) {
                                adModel.setAdType("");
                            } else {
                                adModel.setAdType("");
                            }
                        }
                        // If the computed position lies past the end, the ad is appended;
                        // otherwise it is inserted there. Example: with 30 items and position 21,
                        // it lands at 21 and the episodes from 21 onward shift down.
                        int position = computeAdPosition();
                        if (position > items.size() - 1) {
                            items.add(new AdItemType(adLoader.getAd(), 1));
                            adapter.notifyItemInserted(items.size() - 1);
                        } else {
                            items.add(position, new AdItemType(adLoader.getAd(), 1));
                            adapter.notifyItemInserted(position);
                        }
                        // The next ad goes six items after this one.
                        nextAdIndex += 6;
                    }

                    @Override
                    public void onAdSkipped() {

                    }

                    @Override
                    public void onAdClicked() {
                        CommonUtils.log(logTag, "curAdModel.getAdType()" + adModel.getAdType());
                        StatsReporter.reportAdClick(getContext(),"", adModel.getAdType()
                                , "draw-jx");
                    }

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onVideoAdComplete() {

                    }

                });
    }

    private void resumeVideo() {
        videoView.resume();
    }

    private void playCurrent() {
        playVideoAt(currentIndex);
    }

    private void loadEpisodes() {
        // Always requests offset 0 with pageSize items. The subscription is bound to the DESTROY
        // event of lifecycleSubject.
        HttpUtils.INSTANCE.subscribe(HttpUtils.INSTANCE.createApi(ApiService.class).getInstantVideos(0, pageSize, "-1"), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new ResultSubscriber<PageResponseBean<PlayEpisodesModel>>() {
            @Override
            public void onSuccess(PageResponseBean<PlayEpisodesModel> responseBean) {
                // Cleared before the success check, so an unsuccessful response still permits
                // another onLoadMore.
                loading = false;
                if (responseBean.isSuccessful()) {
                    List<PlayEpisodesModel> list = responseBean.getData().getList();
                    // Size taken before appending gives notifyItemRangeInserted its start index.
                    int size = items.size();
                    for (PlayEpisodesModel playEpisodesModel : list) {
                        items.add(new AdItemType(playEpisodesModel, 2));
                    }
                    // The next page's URL is resolved as soon as data arrives, before the adapter
                    // is told about the new rows.
                    preloadVideo(viewPager.getCurrentItem() + 1);
                    adapter.notifyItemRangeInserted(size, list.size());
                    // onPageSelected skips position 0 while lastPosition still holds its initial
                    // 0, so the first item's show event is reported here, once.
                    if (!initialLoaded && items.size() > 0) {
                        AdItemType adItemType = items.get(0);
                        if (adItemType != null && adItemType.getItemType() == 2) {
                            PlayEpisodesModel playEpisodesModel = (PlayEpisodesModel) adItemType.getT();
                            StatsReporter.reportVideoShow(getContext(), playEpisodesModel.getVideoId(), playEpisodesModel.getName(), "", "", "", "", playEpisodesModel.getChannel());
                        }
                        initialLoaded = true;
                    }
                }
            }
        });
    }

    /**
     * Releases the player, both resolvers and every preload task held by PreloadManager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        if (urlLoader != null) {
            urlLoader.release();
            urlLoader = null;
        }
        if (preUrlLoader != null) {
            preUrlLoader.release();
            preUrlLoader = null;
        }
        preloadManager.removeAllPreloadTask();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses playback, releases views registered under "list" and drops both resolvers;
        // playVideoAt recreates urlLoader when needed.
        if (hidden) {
            videoView.pause();
            CommonUtils.getVideoViewManager().releaseByTag("list");
            scheduledPlay = false;
            if (urlLoader != null) {
                urlLoader.release();
            }
            urlLoader = null;
            if (preUrlLoader != null) {
                preUrlLoader.release();
            }
            preUrlLoader = null;
        } else {
            // On showing again, the resume is delayed 500 ms and posted through the pager.
            viewPager.postDelayed(()->videoView.resume(), 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    public void refreshAdapter(View view) {
        int startIndex = items.size();
        adapter.notifyItemRangeChanged(startIndex, items.size());
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Only one episode request at a time; later calls are ignored until onSuccess clears the
        // flag.
        if (loading) return;
        loading = true;
        loadEpisodes();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        CommonUtils.log(logTag, "setUserVisibleHint");
        // Records visibility first, so playback paths started after this call see the new state.
        pageHidden = !isVisibleToUser;
        if (isVisibleToUser) {
            // With no data yet, or a play already scheduled, it only resumes the existing player.
            if (items.size() == 0 || scheduledPlay) {
                videoView.resume();
                return;
            }
            scheduledPlay = true;
            // The first show with data plays the current page after 500 ms, giving the pager time
            // to lay out its children.
            viewPager.postDelayed(() ->playVideoAt(currentIndex), 500);
        } else {
            videoView.pause();
        }
    }

    /**
     * Acts only if a laid-out child's holder has the requested layout position; otherwise nothing
     * happens. The player is detached, the ad container cleared, and then either an episode plays
     * or an ad renders into that page.
     */
    private synchronized void playVideoAt(int position) {
        int childCount = recyclerView.getChildCount();
        videoView.setMute(false);
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.getChildAt(i);

            // Children without a holder tag are skipped.
            BaseViewHolder viewHolder = (BaseViewHolder) view.getTag();
            if (viewHolder == null) {
                continue;
            }
            if (viewHolder.getLayoutPosition() == position) {
                currentHolder = viewHolder;
                AdItemType adItemType = items.get(position);
                // Releases and unparents the shared player before attaching it to the new page, so
                // it is never in two containers.
                videoView.release();
                FrameLayout adViewContainer = viewHolder.getView(R.id.av_ad_view);
                adViewContainer.removeAllViews();
                CommonUtils.removeFromParent(videoView);

                if (adItemType != null && adItemType.getItemType() == 2) {
                    PlayEpisodesModel episodesModel = (PlayEpisodesModel) adItemType.getT();

                    AVideoFullView videoFullView = viewHolder.getView(R.id.ac_full_videoview);
                    // While the user drags the seek bar the page's bottom view is hidden, and it
                    // is shown again when tracking stops.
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
                    fullController.addControlComponent(videoFullView, true);
                    // Inserted as the container's second child, so it sits above the view at index
                    // 0.
                    container.addView(videoView, 1);
                    // Registered under "list" so onHiddenChanged can release it by that tag.
                    CommonUtils.getVideoViewManager().add(videoView, "list");
                    if (episodesModel.getRealUrl() != null) {
                        // The stored real URL is passed through PreloadManager.getPlayUrl, the
                        // same manager that received the preload task.
                        String path = PreloadManager.getInstance(_mActivity).getPlayUrl(episodesModel.getRealUrl());
                        videoView.setUrl(path);
                        videoView.start();
                        CommonUtils.log(logTag, "pageHidden:" + pageHidden);
                        if (pageHidden) {
                            videoView.pause();
                        }
                        currentIndex = position;
                    } else {
                        // Set before resolving so the resolver's onReceiveUrl and onFailed act on
                        // this position.
                        currentIndex = position;
                        if (urlLoader != null) {
                            urlLoader.release();
                        }
                        urlLoader = null;
                        initUrlLoader();
                        urlLoader.init(_mActivity);
                        urlLoader.resolve(episodesModel.getPlayLink(), episodesModel.getVideoId());

                    }
                } else if (adItemType != null && adItemType.getItemType() == 1) {
                    // Renders from the loader replaced by the last loadAd when there is one,
                    // otherwise from the current loader.
                    if (previousAdLoader != null) {
                        previousAdLoader.attachTo(adViewContainer);
                        previousAdLoader.render();
                    } else {
                        adLoader.attachTo(adViewContainer);
                        adLoader.render();
                    }
                }
                break;
            }
        }
    }

    /**
     * Sets realUrl on the first episode whose play link equals the second argument; callers pass
     * the resolver's getCeCode(). Returns early on an empty list.
     */
    private void updateRealUrl(String realUrl, String playLink) {
        if (items.size() < 1) return;
        for (AdItemType item : items) {
            if (item.getItemType() == 2) {
                PlayEpisodesModel episodesModel = (PlayEpisodesModel) item.getT();
                if (episodesModel.getPlayLink().equals(playLink)) {
                    episodesModel.setRealUrl(realUrl);
                    break;
                }
            }
        }
    }

    /**
     * Assigned in initData and read by the page-scroll callback and onDestroy.
     */
    private PreloadManager preloadManager;

    @Override
    public void initData() {
        // Config and ad model come first because the page callback and ad callbacks read them.
        appConfig = ConfigManager.getInstance().getAppConfig("");
        adModel = new AdModel();
        initViewPager();
        initVideoView();
        initUrlLoader();
        initPreUrlLoader();
        preloadManager = PreloadManager.getInstance(_mActivity);
        refreshAdapter(null);
    }
}
