/*
 * Shows a paged feed of short clips with draw ads mixed in, and moves one shared video view into
 * whichever page is selected. Clip pages are fetched into a shared items list, where type 2
 * entries hold episodes and type 1 entries hold ads; the adapter and every callback read and
 * change that same list. Selecting a page plays the clip's resolved URL through the preload
 * manager, or first asks a play URL loader to resolve it; each resolved URL is stored on its
 * episode, and the next episode is then resolved ahead. The paused flag, driven by user
 * visibility, makes every start pause at once while the fragment is hidden. Ads are requested as
 * the user nears the next ad slot and are inserted at slots spaced six apart.
 */
package com.cydarex.qkmovie.ui.instant;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ToastUtils;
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
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.bean.PageResponseBean;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.ui.album.AlbumActivity;
import com.cydarex.qkmovie.ui.video.VideoActivity;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.render.TextureRenderViewFactory;

/**
 * Built through newInstance, which puts only the title into the arguments; initViews reads it
 * back, and fetchEpisodes sends it as the clip category.
 */
public class InstantChildFragment extends BaseMainFragment {
    private ViewPager2 viewPager;
    private RecyclerView recyclerView;
    private InstantAdapter adapter;
    private AVideoView videoView;
    /**
     * Created in initViews; its ad type is written in onAdLoaded and read by the click and request
     * reports of the ad listener.
     */
    public AdModel adModel;
    /**
     * Index in items of the page being played or resolved; startPlay sets it, a refresh resets it
     * to 0, and the completion and failure callbacks use it to find the next page.
     */
    private int currentPosition = 0;

    // Moves the next ad slot forward in steps of 6 until it is no longer behind the current position.
    private int computeNextAdIndex() {
        // Example: with currentPosition 28 and nextAdIndex 15, the loop goes 15 to 21 to 27 to 33
        // and returns 33.
        while (currentPosition > nextAdIndex)
            nextAdIndex += 6;
        return nextAdIndex;
    }

    /**
     * Loader of the most recent ad request; requestAdLoad keeps the one before it in
     * previousAdLoader, and startPlay shows previousAdLoader on ad pages whenever it is non-null.
     */
    private DrawAdLoader adLoader;
    private BaseViewHolder currentViewHolder;
    private DrawAdLoader previousAdLoader;
    private List<AdItemType> items = new ArrayList<>();
    private HashMap<String, String> extraParams = new LinkedHashMap<>();
    /**
     * First list page is 1; onPageSelected increments it before each forward fetch, and a refresh
     * refetches whatever value it holds.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    private static final int PAGE_SIZE_LIMIT = 100;
    private AppConfigBean appConfig;
    /**
     * Resolves the URL of the page being played; startPlay destroys it and builds a new one for
     * each request, so its callback always reads the request data of the current instance.
     */
    private FSPlayerController playUrlLoader;
    /**
     * Resolves URLs of pages ahead of the current one, also replaced for each request in
     * preloadEpisode.
     */
    private FSPlayerController preloadUrlLoader;
    private boolean hasBeenVisible = false;
    /**
     * Set in onLazyInitView and cleared on each handled page change and each successful fetch.
     */
    private boolean loading = false;
    /**
     * True while a list request is in flight, so onPageSelected never starts a second one.
     */
    private boolean fetching = false;
    /**
     * True from requestAdLoad until the ad loads or fails, which keeps ad requests from
     * overlapping.
     */
    private boolean adLoading = false;
    /**
     * True until setUserVisibleHint reports the page visible; while it is true, starts are
     * followed by a pause and posted plays are skipped.
     */
    private boolean paused = true;
    /**
     * Makes the show report for the first clip and the first autoplay happen once per fragment.
     */
    private boolean firstLoaded = false;
    /**
     * The first ad slot is index 15, right after the first page of 15 clips; each inserted ad
     * moves it six further.
     */
    private int nextAdIndex = 15;
    private PreloadManager preloadManager;
    /**
     * Time of the last handled page selection, used by the 100 ms debounce in onPageSelected.
     */
    private long lastPageChangeTime = 0;
    private String title;

    /**
     * Does nothing if a loader exists, so callers that want a fresh loader first destroy it and
     * null the field, as startPlay does.
     */
    private void initPlayUrlLoader() {
        if (playUrlLoader != null) {
            return;
        }
        playUrlLoader = new FSPlayerController();
        playUrlLoader.setListener(new FSPlayerController.PlayerCallback() {
            @Override
            public void onDefinition(List<Definition> list, Definition definition) {
                MediaHelper.logDebug(className, "onDefinition");
            }

            @Override
            public void onFailed(FSError fsError) {
                // If the failing clip is the last item, requests another list page; otherwise it
                // moves the pager on, which runs onPageSelected and plays the next page.
                if (currentPosition + 1 == items.size()) {
                    fetchEpisodes(false);
                } else if (currentPosition < items.size())
                    viewPager.setCurrentItem(currentPosition + 1);
            }

            @Override
            public void onReceiveUrl(String url) {
                MediaHelper.logDebug(className, playUrlLoader.getRequestData());
                // The request's code is matched against each episode's play link, so the URL is
                // cached on that episode and a later visit skips resolution.
                setRealUrlForEpisode(url, playUrlLoader.getRequestData().getCeCode());
                // Releases the previous source before setting the new URL; when hidden, the clip
                // is muted, started and paused at once, so it is prepared without sound.
                videoView.release();
                videoView.setUrl(url);
                if (paused)
                    videoView.setMute(true);
                videoView.start();
                MediaHelper.logDebug(className, "pageHidden:" + paused);
                if (paused)
                    videoView.pause();
                // Resolves the next page's URL ahead of time; preloadEpisode returns when that
                // index equals the list size.
                preloadEpisode(viewPager.getCurrentItem() + 1);
            }
        });
    }

    private void initPreloadUrlLoader() {
        if (preloadUrlLoader != null) {
            return;
        }
        preloadUrlLoader = new FSPlayerController();
        preloadUrlLoader.setListener(new FSPlayerController.PlayerCallback() {
            @Override
            public void onDefinition(List<Definition> list, Definition definition) {

            }

            @Override
            public void onFailed(FSError fsError) {

            }

            @Override
            public void onReceiveUrl(String url) {

                MediaHelper.logDebug(className, "preVideoUrl123:" + preloadUrlLoader.getRequestData() + "");
                setRealUrlForEpisode(url, preloadUrlLoader.getRequestData().getCeCode());
                // Hands the resolved URL to the preload manager, tagged with the pager's current
                // index.
                PreloadManager.getInstance(getContext()).addPreloadTask(url, viewPager.getCurrentItem());
                // Scans from the start for the first episode still lacking a URL and resolves it,
                // so each success chains into the next until every loaded episode has one; the
                // empty onFailed ends the chain.
                for (int i = 0; i < items.size(); i++) {
                    AdItemType baseItemType = items.get(i);
                    if (baseItemType.getItemType() == 2) {
                        PlayEpisodesModel episodesModel = (PlayEpisodesModel) (baseItemType.getT());
                        if (episodesModel.getRealUrl() == null) {
                            preloadEpisode(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * A single AVideoView and controller are built once and reused; startPlay detaches the view
     * from its old page and adds it to the selected one.
     */
    private void initVideoView() {
        videoView = new AVideoView(_mActivity);
        videoView.setRenderViewFactory(TextureRenderViewFactory.create());
        fullController = new AVideoFullController(_mActivity);
        videoView.setVideoController(fullController);
        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {

            @Override
            public void onPlayStateChanged(int playState) {
                // On completion, scrolls smoothly to the next page, whose selection starts its
                // playback.
                if (playState == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                    if (items.size() >= currentPosition + 1)
                        viewPager.setCurrentItem(currentPosition + 1, true);
                } else if (playState == BaseVideoView.STATE_PLAYING) {
                    // A start that lands while the fragment is hidden is paused as soon as
                    // playback begins.
                    if (paused)
                        videoView.pause();
                } else if (playState == BaseVideoView.STATE_PREPARED) {
                    // The play report is sent when a clip is prepared, while the show report is
                    // sent on page selection, so a shown but unresolved clip gets no play report.
                    MediaHelper.logDebug(className, currentPosition + "curPosition");
                    if (items.size() == 0)
                        return;
                    AdItemType itemType = items.get(currentPosition);
                    if (itemType != null && itemType.getItemType() == 2) {
                        PlayEpisodesModel episodesModel = (PlayEpisodesModel) (itemType.getT());
                        StatsReporter.reportVideoPlay(getContext(), episodesModel.getVideoId(), episodesModel.getName(), "",
                                "", "", "",episodesModel.getChannel());
                    }

                }
            }
        });
    }

    private AVideoFullController fullController;

    /**
     * Builds the pager over the shared items list and wires the page callbacks that drive loading,
     * ads and playback.
     */
    private void initViewPager() {
        viewPager = getView().findViewById(R.id.instant_video_vp);
        // Keeps up to four pages on each side laid out, so holders near the current page stay
        // among the recycler's children that startPlay searches.
        viewPager.setOffscreenPageLimit(4);
        adapter = new InstantAdapter(items,2);
        viewPager.setAdapter(adapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Set when a drag starts and after each handled selection; reverse is true when the
            // new page has a lower index than this one.
            private int previousPosition;
            private boolean reverse;

            private void startPlayAt(int pos) {
                startPlay(pos);
            }


            public void playAtPosition(int position) {
                startPlay(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    previousPosition = viewPager.getCurrentItem();
                }
                // Preloading is paused during any drag or settle and resumed once the pager is
                // idle.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    preloadManager.resumePreload(currentPosition, reverse);
                } else {
                    preloadManager.pausePreload(currentPosition, reverse);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                MediaHelper.logDebug(className, "onPageSelected:" + position);
                MediaHelper.logDebug(className, "pageHidden:" + paused);
                super.onPageSelected(position);
                // A drag that settles back on the page it started from does nothing.
                if (position == previousPosition)
                    return;
                if (items.size() == 0)
                    return;
                // Ignore page changes that follow the previous one within 100 ms.
                if (System.currentTimeMillis() - lastPageChangeTime < 100) {
                    return;
                } else {
                    loading = false;
                    lastPageChangeTime = System.currentTimeMillis();
                }
                reverse = position < previousPosition;
                // Example: with 15 items, reaching position 11 gives 11 + 4 = 15, which is at
                // least 15, so the next list page is requested.
                if (!reverse && position + 4 >= items.size() && !fetching) {
                    pageIndex++;
                    fetchEpisodes(false);
                }
                // Example: with nextAdIndex 15, an ad is requested from position 10 onward, but
                // only when the config's ad switch is 1.
                if (!reverse && position >= nextAdIndex - 5 && !adLoading) {
                    if (appConfig.getAdSwitch() == 1)
                        requestAdLoad();
                }
                AdItemType itemType = items.get(position);
                if (itemType != null && itemType.getItemType() == 2) {
                    PlayEpisodesModel episodesModel = (PlayEpisodesModel) (itemType.getT());
                    StatsReporter.reportVideoShow(getContext(), episodesModel.getVideoId(), episodesModel.getName(), "",
                            "", "", "",episodesModel.getChannel());
                }
                previousPosition = position;
                // The play is posted so it runs after the pager lays out the selected page,
                // because startPlay finds the page among the recycler's attached children.
                if (!paused)
                    viewPager.post(() -> playAtPosition(position));
            }
        });

        // Handles taps on the album info, the author head and the favorite button of clip pages;
        // ad pages are ignored.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                AdItemType itemType = (AdItemType) adapter.getItem(position);
                if (itemType != null && itemType.getItemType() == 2) {
                    PlayEpisodesModel episodesModel = (PlayEpisodesModel) itemType.getT();
                    // A clip of no album comes without its video.
                    if (episodesModel.getVideo() != null) {
                        episodesModel.getVideo().setmRefer("");
                    }
                    if (view.getId() == R.id.av_full_album_info) {
                        VideoActivity.start(_mActivity,episodesModel);
                    } else if (view.getId() == R.id.av_full_image_head) {
                        AlbumActivity.startActivity(_mActivity, episodesModel);
                    } else if (view.getId() == R.id.av_full_btn_favorite) {
                        // favorited reflects the clip last set up by startPlay and is flipped
                        // after each tap; favorites are keyed by the episode tag and saved as an
                        // AlbumModel flagged as instant.
                        if (favorited) {
                            ToastUtils.showLong("");
                            view.setSelected(false);
                            LocalCache.getInstance().removeFavorite(episodesModel.getTag());
                        }else{
                            ToastUtils.showLong("收藏成功，可在[我的] 页面查看");
                            view.setSelected(true);
                            AlbumModel albumModel = new AlbumModel();
                            albumModel.setmCurrPlayEpisodes(episodesModel);
                            albumModel.setInstant(true);
                            albumModel.setAlbumId(episodesModel.getTag());
                            LocalCache.getInstance().addFavorite(albumModel);
                        }
                        favorited = !favorited;
                    }

                }
            }
        });
        // The first child of ViewPager2 is its internal RecyclerView, which startPlay walks to
        // find the view holder of a position.
        recyclerView = (RecyclerView) viewPager.getChildAt(0);
    }

    private boolean favorited = false;

    private void resumeVideo() {
        videoView.resume();
    }

    private void startCurrentPlay() {
        startPlay(currentPosition);
    }

    /**
     * indexAmongCount is not stored; only the title goes into the arguments.
     */
    public static InstantChildFragment newInstance(int indexAmongCount, String title) {

        Bundle args = new Bundle();
        InstantChildFragment fragment = new InstantChildFragment();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only episodes with no resolved URL are sent; the previous preload loader is destroyed and
     * replaced, so one preload request is outstanding at a time.
     */
    private void preloadEpisode(int i) {
        MediaHelper.logDebug(className, "preVideoUrl:" + i);
        if(i == items.size())
            return;
        AdItemType itemType = items.get(i);
        if (itemType.getItemType() == 2) {
            PlayEpisodesModel episodesModel = (PlayEpisodesModel) (itemType.getT());
            if(episodesModel.getRealUrl() == null) {
                if (preloadUrlLoader != null) {
                    preloadUrlLoader.destroy();
                }
                preloadUrlLoader = null;
                initPreloadUrlLoader();
                preloadUrlLoader.play(_mActivity, episodesModel.getVideoId(), episodesModel.getPlayLink());
            }
        }
    }

    private void requestAdLoad() {
        adLoading = true;
        // Keeps the loader of the prior request, which startPlay still shows on ad pages.
        previousAdLoader = adLoader;
        adLoader = new DrawAdLoader(_mActivity);
        adLoader.loadAd("", null, false, new DrawAdLoader.AdListener() {
            @Override
            public void onAdClicked() {
                MediaHelper.logDebug(className, "curAdModel.getAdType()" + adModel.getAdType());
                StatsReporter.reportClick(getContext(), "", adModel.getAdType(), "draw-jx");
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onVideoAdComplete() {

            }



            @Override
            public void onAdRequested() {

                MediaHelper.logDebug(className, "curAdModel.getAdType()" + adModel.getAdType());
                StatsReporter.reportAdRequest(getContext(), "", adModel.getAdType(), "draw-jx");
            }


            @Override
            public void onRenderFail(String s) {

            }

            @Override
            public void onError(String s) {
                adLoading = false;
            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onAdLoaded(List<?> list) {
                adLoading = false;
                for (Object o : list) {
                    TTNativeExpressAd ttNativeExpressAd = (TTNativeExpressAd) o;
                    if (ttNativeExpressAd.getImageMode() == 5 || ttNativeExpressAd.getImageMode() == 15) {
                        adModel.setAdType("");
                    } else {
                        adModel.setAdType("");
                    }
                }
                // Example: with 30 items and nextAdIndex 33, the slot is past the end, so the ad
                // is appended at index 30 and the slot moves to 39.
                int position = computeNextAdIndex();
                if (position > items.size() - 1) {
                    // An ad is appended only if the last item is not already an ad, so two ads
                    // never end up side by side at the tail.
                    if (items.get(items.size() - 1).getItemType() != 1) {
                        items.add(new AdItemType(adLoader.getAd(), 1));
                        adapter.notifyItemInserted(items.size() - 1);
                        nextAdIndex += 6;
                        MediaHelper.logDebug(className, "请求了广告并加入了");
                    } else {
                        MediaHelper.logDebug(className, "请求了广告但是没有加入了");
                    }

                } else {
                    MediaHelper.logDebug(className, "请求了广告并加入了");
                    // Example: with nextAdIndex 15 and 30 items, the ad becomes index 15 and the
                    // clips from 15 on shift up by one.
                    items.add(position, new AdItemType(adLoader.getAd(), 1));
                    adapter.notifyItemInserted(position);
                    nextAdIndex += 6;
                }
            }
        });
    }

    private void fetchEpisodes(boolean refresh) {
        // An empty title becomes the category "-1"; any other title is sent as it stands.
        String type = title;
        if (Objects.equals(type, "")) {
            type = "-1";
        } else {
            if (Objects.equals(title, "")) {
                type = "";
            }
        }
        fetching = true;
        // The request is bound to the DESTROY event of lifecycleSubject, and its results are added
        // to the shared items list.
        HttpUtils.INSTANCE.subscribe(HttpUtils.INSTANCE.createService(AppApi.class).getShortVideoList(pageIndex, pageSize, type),
                ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new HttpObserver<PageResponseBean<PlayEpisodesModel>>() {
                    @Override
                    public void onSuccess(PageResponseBean<PlayEpisodesModel> data) {
                        fetching = false;
                        if (data.isSuccessful()) {
                            List<PlayEpisodesModel> list = data.getData().getList();
                            // Size is taken before any clear, so an append notifies the range that
                            // starts at the old end.
                            int oldSize = items.size();
                            loading = false;
                            if (refresh) {
                                items.clear();
                            }
                            for (PlayEpisodesModel playEpisodesModel : list) {
                                items.add(new AdItemType(playEpisodesModel, 2));

                            }
                            // A refresh jumps back to page 0 without animation, rebinds every
                            // page, and plays 100 ms later if visible so the pager can lay out
                            // first.
                            if (refresh) {
                                viewPager.setCurrentItem(0, false);
                                currentPosition = 0;
                                adapter.notifyDataSetChanged();
                                if (!paused) {
                                    viewPager.postDelayed(() -> startCurrentPlay(), 100);
                                }
                            } else
                                adapter.notifyItemRangeInserted(oldSize, list.size());
                            // A first page of no clips has none to report or play.
                            if (!firstLoaded && items.size() > 0) {
                                AdItemType itemType = items.get(0);
                                if (itemType != null && itemType.getItemType() == 2) {
                                    PlayEpisodesModel episodesModel = (PlayEpisodesModel) (itemType.getT());
                                    StatsReporter.reportVideoShow(getContext(), episodesModel.getVideoId(), episodesModel.getName(), "",
                                            "", "", "",episodesModel.getChannel());
                                }

                                firstLoaded = true;
                                if (!paused)
                                    viewPager.postDelayed(() -> {
                                        startCurrentPlay();
                                    }, 100);
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Clearing the flag lets the next qualifying page selection try the
                        // request again.
                        fetching = false;
                    }
                });
    }

    /**
     * Stores the URL on the first episode whose play link equals the given code and leaves the
     * others untouched.
     */
    private void setRealUrlForEpisode(String url, String playLink) {
        if(items.size() < 1)
            return;
        for (AdItemType item : items) {
            if (item.getItemType() != 2) {
                continue;
            }
            PlayEpisodesModel episodesModel = (PlayEpisodesModel) item.getT();
            if (episodesModel.getPlayLink().equals(playLink)) {
                episodesModel.setRealUrl(url);
                break;
            }
        }
    }

    /**
     * Finds the attached child whose holder's layout position equals position; if that page is not
     * attached, nothing happens and currentPosition keeps its old value.
     */
    private synchronized void startPlay(int position) {
        MediaHelper.logDebug(className,"startPlay" + "" + position);
        if (items.size() == 0)
            return;
        int childCount = recyclerView.getChildCount();
        videoView.setMute(false);
        for (int i = 0; i < childCount; i++) {
            View itemView = recyclerView.getChildAt(i);
            BaseViewHolder viewHolder = (BaseViewHolder) itemView.getTag();
            if (viewHolder != null) {
                int layoutPosition = viewHolder.getLayoutPosition();
                if (layoutPosition != position) {
                    continue;
                }
                currentViewHolder = viewHolder;
                // The player is released and the view removed from its old parent before it is
                // added here, because Android throws when a view that already has a parent is
                // added again.
                videoView.release();
                FrameLayout adContainer = viewHolder.getView(R.id.av_ad_view);
                adContainer.removeAllViews();
                MediaHelper.removeFromParent(videoView);
                AdItemType itemType = items.get(position);
                if (itemType != null && itemType.getItemType() == 2) {
                    PlayEpisodesModel episodesModel = (PlayEpisodesModel) itemType.getT();
                    AVideoFullView controlComponent = viewHolder.getView(R.id.ac_full_videoview);
                    // Hides the bottom bar while the user drags the seek bar and shows it again on
                    // release, through whichever holder is current at that time.
                    controlComponent.setListener(new AVideoFullView.TrackingListener() {
                        @Override
                        public void onTrackingStop() {
                            currentViewHolder.getView(R.id.av_full_bottom_view).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onTrackingStart() {
                            currentViewHolder.getView(R.id.av_full_bottom_view).setVisibility(View.GONE);
                        }
                    });
                    // Reads the favorite state fresh for each played clip, so the button and the
                    // flag match the local cache.
                    favorited = LocalCache.getInstance().findFavoriteByAlbumId(episodesModel.getTag()) != null;
                    View nameView = viewHolder.getView(R.id.av_full_name);
                    nameView.setVisibility(View.VISIBLE);

                    FrameLayout container = viewHolder.getView(R.id.instant_video_container);
                    viewHolder.getView(R.id.av_full_btn_favorite).setSelected(favorited);
                    // Fade in the album info after 5 seconds if the episode belongs to an album.
                    if (viewHolder.getView(R.id.av_full_album_info).getVisibility() != View.VISIBLE) {
                        viewHolder.getView(R.id.av_full_album_info).postDelayed(() -> {
                            if (episodesModel.getVideo() != null && !episodesModel.getVideo().getAlbumId().isEmpty()) {
                                viewHolder.getView(R.id.av_full_album_info).setVisibility(View.VISIBLE);
                                ObjectAnimator.ofFloat(viewHolder.getView(R.id.av_full_album_info),"alpha",0,1).setDuration(500).start();
                            }else{
                                viewHolder.getView(R.id.av_full_album_info).setVisibility(View.GONE);
                            }

                        },5000);
                    }
                    // The video view goes in at child index 1 of the container and is registered
                    // under the "list" tag that onHiddenChanged releases.
                    fullController.addControlComponent(controlComponent, true);
                    container.addView(videoView, 1);
                    MediaHelper.getVideoViewManager().add(videoView, "list");
                    if (episodesModel.getRealUrl() == null) {
                        // currentPosition is set before the async request, so the failure and
                        // completion callbacks see the page being resolved.
                        currentPosition = position;
                        if (playUrlLoader != null) {
                            playUrlLoader.destroy();
                        }
                        playUrlLoader = null;
                        initPlayUrlLoader();
                        playUrlLoader.play(_mActivity, episodesModel.getVideoId(), episodesModel.getPlayLink());
                    } else {
                        // A clip with a stored URL plays through the preload manager's play URL
                        // for it, with no further resolution.
                        String videoUrl = PreloadManager.getInstance(_mActivity).getPlayUrl(episodesModel.getRealUrl());
                        videoView.setUrl(videoUrl);
                        videoView.start();
                        MediaHelper.logDebug(className, "pageHidden:" + paused);
                        if (paused)
                            videoView.pause();
                        currentPosition = position;
                    }
                } else if (itemType != null && itemType.getItemType() == 1) {
                    // Ad pages show the earlier loader when there is one, otherwise the latest.
                    currentPosition = position;
                    if (previousAdLoader != null) {
                        previousAdLoader.attachTo(adContainer);
                        previousAdLoader.show();
                    } else {
                        adLoader.attachTo(adContainer);
                        adLoader.show();
                    }
                }
                break;
            }
        }
    }

    public void onRetryClick(View view) {
        int size = items.size();
        // With no items loaded, this starts the first list request; initViews calls it with a null
        // view.
        if (size == 0) {
            fetchEpisodes(false);
        } else
            adapter.notifyItemRangeChanged(size, items.size());
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Sets the loading guard once; page changes and fetch results clear it again.
        if (loading) {
            return;
        }
        loading = true;
    }

    @Override
    public void initViews() {

        // Title and config are read first because the fetch and the ad check depend on them; the
        // pager is set up before the video view, and the last call starts the first fetch.
        title = getArguments().getString("title");
        appConfig = LocalCache.getInstance().getAppConfig("");
        adModel = new AdModel();
        initViewPager();
        initVideoView();
        initPlayUrlLoader();
        initPreloadUrlLoader();
        preloadManager = PreloadManager.getInstance(_mActivity);
        onRetryClick(null);
    }

    /**
     * Refreshes only once something has loaded, replacing the list with the page at the current
     * pageIndex.
     */
    public void reloadEpisodes() {
        MediaHelper.logDebug(className, "videoList.size()" + items.size());
        if (items.size() == 0)
            return;
        fetchEpisodes(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null)
            videoView.release();
        if (playUrlLoader != null) {
            playUrlLoader.destroy();
            playUrlLoader = null;
        }

        if (preloadUrlLoader != null) {
            preloadUrlLoader.destroy();
            preloadUrlLoader = null;
        }
        preloadManager.removeAllPreloadTask();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            videoView.pause();
            MediaHelper.getVideoViewManager().releaseByTag("list");
            hasBeenVisible = false;
            if (playUrlLoader != null) {
                playUrlLoader.destroy();
            }
            playUrlLoader = null;

            if (preloadUrlLoader != null) {
                preloadUrlLoader.destroy();
            }
            preloadUrlLoader = null;
        } else {
            viewPager.postDelayed(() -> {
                videoView.resume();
            }, 500);

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoView != null)
            videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only if the page is also visible to the user.
        if (videoView != null && !paused)
            videoView.resume();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        MediaHelper.logDebug(className, "setUserVisibleHint");
        this.paused = !visible;
        if (visible) {
            if (items.size() > currentPosition)
                viewPager.postDelayed(() -> startPlay(currentPosition), 150);
            if (!hasBeenVisible) {
                hasBeenVisible = true;
            }
        } else if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_instant;
    }
}
