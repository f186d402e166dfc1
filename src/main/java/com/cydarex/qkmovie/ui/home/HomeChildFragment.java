/*
 * Shows one home tab. It fetches a page of drawers for the tab's menu code, flattens them into
 * rows for HomeBoxViewAdapter, and tries to play the feed album whose cover is fully visible when
 * scrolling stops. A single AAVideoView moves between FEED rows. playItem places it in a row's
 * cover container and asks FSPlayerController for a URL, and onReceiveUrl starts playback only
 * while playingPosition still marks a row. playingPosition and previousPosition are shared by the
 * player callbacks, the scroll and detach listeners and the lifecycle methods. onPause records the
 * playing row, and onResume, through scheduleRestore, either replays that row or posts a
 * HomeChildRefresh.
 */
package com.cydarex.qkmovie.ui.home;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.xm.Definition;
import com.obrilor.playsdk.constant.FSError;
import com.cydarex.mediaplayer.player.AAVideoView;
import com.cydarex.mediaplayer.player.AVideoPrepareView;
import com.cydarex.mediaplayer.player.AVideoSimpleController;
import com.cydarex.qkmovie.App;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseViewPagerChildFragment;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.DrawerBean;
import com.cydarex.qkmovie.bean.EnumPlayerType;
import com.cydarex.qkmovie.bean.HomeItemType;
import com.cydarex.qkmovie.bean.MenuModel;
import com.cydarex.qkmovie.bean.PageResponseBean;
import com.cydarex.qkmovie.ui.video.VideoActivity;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.api.AppApi;
import app.home.HomeChildRefresh;
import app.video.fx.FSPlayerController;
import app.util.MediaHelper;
import app.util.http.HttpObserver;
import app.player.control.PlayerEventListener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.doikki.videoplayer.player.BaseVideoView;

public class HomeChildFragment extends BaseViewPagerChildFragment<MenuModel> {
    public SmartRefreshLayout  refreshLayout;
    public LinearLayoutManager layoutManager;
    /**
     * Assigned in initViews. initData, playVisibleAlbum and scheduleRestore all use it, so it must
     * be set before they run.
     */
    public RecyclerView        recyclerView;
    /**
     * One player instance shared by all FEED rows. It is moved into whichever row plays.
     */
    private AAVideoView               videoView;
    /**
     * Created lazily by playItem and created anew by restorePlayback. releaseAll destroys it.
     */
    private FSPlayerController        urlLoader;
    /**
     * Album of the row playItem last chose. The seek-on-play logic and the controller's background
     * click both read it.
     */
    private AlbumModel                currentAlbum;
    private AVideoSimpleController    videoController;
    /**
     * The same list instance is handed to the adapter, so clearing and filling it in lazyLoad
     * changes the adapter's rows directly.
     */
    private List<HomeItemType>        items       = new ArrayList<>();
    /**
     * Set false while the first row is visible and true otherwise, from onScrolled.
     */
    private boolean                   showTopButton = true;
    private HomeBoxViewAdapter        boxAdapter;
    /**
     * -1 means nothing is playing. previousPosition holds the row that was playing when playback
     * last went idle, or that was waiting for its URL at a pause, and scheduleRestore resumes from
     * it.
     */
    public        int                 playingPosition  = -1;
    public        int                 previousPosition = -1;
    /**
     * Set true by the album click listener just before VideoActivity starts.
     */
    public        boolean             albumOpened = false;

    /**
     * Creates a fresh loader and wires its URL callback to the shared player. restorePlayback
     * calls it again, which replaces the earlier loader.
     */
    private void initUrlLoader() {
        this.urlLoader = new FSPlayerController();
        this.urlLoader.setListener(new FSPlayerController.PlayerCallback() {
            @Override
            public void onDefinition(List<Definition> list, Definition definition) {

            }

            @Override
            public void onReceiveUrl(String tplUrl) {
                // Playback starts only after the loader has delivered a URL, not when play is
                // requested, and not when the row was released in the meantime.
                if (playingPosition == -1) {
                    return;
                }
                videoView.setUrl(tplUrl);
                videoView.start();
            }

            @Override
            public void onFailed(FSError fsError) {
                // Failures are only logged. playingPosition stays set, so playItem with the same
                // position returns early until the row is released.
                MediaHelper.logDebug("FSError",fsError);
            }
        });
    }

    /**
     * Builds the shared player and its controller once, from initViews. The state listener keeps
     * the positions consistent: when the player goes idle it is detached from its row, and that
     * row becomes previousPosition.
     */
    private void initVideoPlayer() {
        this.videoView = new AAVideoView(getActivity());
        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            /**
             * 播放状态改变
             */
            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == BaseVideoView.STATE_IDLE) {
                    MediaHelper.removeFromParent(videoView);
                    // Example: row 4 is playing and goes idle, so previousPosition becomes 4 and
                    // playingPosition becomes -1. A later scheduleRestore then replays row 4.
                    previousPosition = playingPosition;
                    playingPosition = -1;
                } else if (playState == BaseVideoView.STATE_PLAYING) {
                    //顺时快进
                    if(currentAlbum != null && !StringUtils.isSpace(currentAlbum.getWonderfulTime())) {
                        // Runs on each change into the playing state, so the parsed album time is
                        // handed to the controller every time playback starts.
                        videoController.setSeekTo(MediaHelper.parseDurationMillis(currentAlbum.getWonderfulTime()));
                    }
                }
            }
        });
        this.videoController = new AVideoSimpleController(getActivity());
        videoController.setEnableOrientation(false);
        // The player view takes no clicks itself. The controller's listener handles them.
        videoView.setOnClickListener(null);
        videoController.setClickListener(new PlayerEventListener() {
            @Override
            public void onClick(View view) {
                // Only the controller's background view opens the album, and it uses currentAlbum
                // from the last playItem call.
                if(view.getId() == R.id.av_bg_view) {
                    VideoActivity.start(getActivity(), currentAlbum);
                }
            }

            @Override
            public void onProgress(int duration, int position, int status) {

            }
        });
        videoView.setVideoController(videoController);
    }

    private void playFirstItem() {
        playItem(0);
    }

    /**
     * Reattaches the controller and builds a new URL loader before replaying previousPosition.
     * scheduleRestore calls it only when previousPosition is not -1.
     */
    private void restorePlayback() {
        videoView.setVideoController(videoController);
        initUrlLoader();
        playItem(previousPosition);
    }

    /**
     * Stores the tab position and its MenuModel as fragment arguments, so they survive re-creation
     * of the fragment.
     */
    public static HomeChildFragment newInstance(int position, MenuModel model) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, position);
        bundle.putSerializable(KEY_DATA, model);
        HomeChildFragment fragment = new HomeChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Releases the player but leaves it in its row. playingPosition is reset even when no player
     * exists, which also makes a pending onReceiveUrl drop its URL.
     */
    private void releaseVideo() {
        if (videoView != null) {
            videoView.release();
        }
        playingPosition = -1;
    }

    /**
     * Scans the attached children from top to bottom and plays the first FEED row whose cover
     * container is fully visible. Example: for a cover 600 high, a visible rect of top 0 and
     * bottom 600 plays that row. Top 120 (clipped above) or bottom 450 (clipped below) passes it
     * over. Rows are found through the holder tag set by bindAlbumItem, so banner and grid rows
     * never match.
     */
    public void playVisibleAlbum(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            if (child == null) continue;
            BaseViewHolder albumHolder = (BaseViewHolder) child.getTag();
            if (albumHolder != null && albumHolder.getItemViewType() == HomeItemType.FEED) {
                Rect localRect = new Rect();
                FrameLayout coverView = albumHolder.getView(R.id.item_album_cover_view);
                coverView.getLocalVisibleRect(localRect);
                int height = coverView.getHeight();
                if( localRect.top == 0 && localRect.bottom == height) {
                    playItem(albumHolder.getLayoutPosition());
                    // Stops at the first match, so at most one row is asked to play each time
                    // scrolling stops.
                    break;
                }
            }
        }
    }

    /**
     * Tears down both the loader and the player, and detaches the player from its row.
     */
    public void releaseAll() {
        if (urlLoader != null) {
            urlLoader.destroy();
        }
        if (videoView != null) {
            releaseVideo();
            MediaHelper.removeFromParent(videoView);
        }
    }

    public void restartFirst() {
        // Public entry point that plays row 0. Like any playItem call, it does nothing unless row
        // 0 is a laid-out FEED row of OBRILOR type.
        playItem(0);
    }

    public void pausePlayback() {
        // A row still waiting for its URL is the one to play again on resume.
        if (playingPosition != -1) {
            previousPosition = playingPosition;
        }
        releaseVideo();
    }

    /**
     * Moves the shared player into the row at position and requests its URL. Playback starts
     * later, in onReceiveUrl. It returns early when that row already plays, when the row is not an
     * AlbumModel, when its play type is not OBRILOR, or when the row has no view. Example: with
     * row 3 playing, playItem(5) on a valid row 5 releases row 3, inserts the player at index 0 of
     * row 5's cover container, requests the URL and then sets playingPosition to 5.
     */
    public void playItem(int position) {
        if (playingPosition == position) {
            return;
        }
        if (playingPosition != -1) {
            releaseVideo();
        }
        if (urlLoader != null && urlLoader.getPlayer() != null) {
            urlLoader.getPlayer().onActivityPause();
        }
        // Only AlbumModel rows, which are the FEED rows, can play. Drawer rows hold a
        // DrawerBean.
        if (items.size() == 0 || items.get(position).getT() == null || !(items.get(position).getT() instanceof AlbumModel)) return;
        AlbumModel albumModel = (AlbumModel) items.get(position).getT();
        currentAlbum = albumModel;
        // playType is parsed as an integer, so it must hold a numeric string. currentAlbum is
        // already set before this check, so a row of another type still becomes the album for the
        // background click.
        if(EnumPlayerType.OBRILOR.getValue() != Integer.parseInt(albumModel.getPlayType())) return;
        videoController.setIconView(R.drawable.icon_play_fx_watermark);
        View layout = layoutManager.findViewByPosition(position);
        // A position that is not laid out has no view, so nothing plays.
        if (layout == null) return;
        BaseViewHolder holder = ((BaseViewHolder) layout.getTag());
        FrameLayout group = holder.getView(R.id.item_album_cover_view);
        AVideoPrepareView prepareView = holder.getView(R.id.item_prepare_view);
        videoController.addControlComponent(prepareView, true);
        MediaHelper.removeFromParent(videoView);
        // Index 0 puts the player beneath the row's other children, and the detach listener looks
        // for it at index 0.
        group.addView(videoView,0);
        MediaHelper.getVideoViewManager().add(videoView,"list");
        //加载Url
        if (null == urlLoader) {
            initUrlLoader();
        }
        urlLoader.play(App.getInstance(), albumModel.getPlayCode(), albumModel.getPlayLink());
        // Recorded only after every check has passed. A row that returned early leaves
        // playingPosition at -1, provided the previous row was released.
        playingPosition = position;
    }

    /**
     * With no remembered row, it posts HomeChildRefresh after 100 ms. Otherwise it replays the
     * remembered row after 800 ms. Both use recyclerView.postDelayed, so the list must already be
     * set up.
     */
    public void scheduleRestore() {
        if (previousPosition == -1) {
            recyclerView.postDelayed(new HomeChildRefresh(this),100);
        } else {
            recyclerView.postDelayed(() -> restorePlayback(), 800);
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if(items != null) {
            items.clear();
        }
        boxAdapter.notifyDataSetChanged();
        HttpUtils.INSTANCE.subscribe(HttpUtils.INSTANCE.createService(AppApi.class)
                .getPage(data.getCode(),1,20),ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new HttpObserver<PageResponseBean<DrawerBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Keeps at most one page request alive: a repeated refresh disposes the earlier
                // request before this one is stored.
                if(disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                HomeChildFragment.this.disposable = d;
            }

            @Override
            public void onSuccess(PageResponseBean<DrawerBean> response) {
                if (response.isSuccessful()) {
                    List<DrawerBean> drawerBeans =  response.getData().getList();
                    // Example: drawers [focus with 5 albums, recommend with showType "2" and 6
                    // albums, feed with 3 albums] become 5 rows: BANNER, BOX_H, FEED, FEED, FEED.
                    // Row order follows drawer order, and playItem indexes into these rows.
                    for(int i = 0; i < drawerBeans.size(); i++) {
                        // Drawers with no albums are skipped, so no empty banner, grid or feed row
                        // is created.
                        if (drawerBeans.get(i).getList() == null || drawerBeans.get(i).getList().size() == 0) {
                            continue;
                        }
                        // focus becomes BANNER. recommend becomes BOX_W when showType is "1" and
                        // BOX_H when it is "2". Each feed album becomes its own FEED row. Non-focus
                        // drawers must have a non-null showType.
                        if(Objects.equals(drawerBeans.get(i).getModuleType(), "focus")) {
                            items.add(new HomeItemType( drawerBeans.get(i), HomeItemType.BANNER));
                        } else if(drawerBeans.get(i).getShowType().equals("1") && drawerBeans.get(i).getModuleType().equals("recommend")) {
                            items.add(new HomeItemType( drawerBeans.get(i), HomeItemType.BOX_W));
                        } else if(drawerBeans.get(i).getShowType().equals("2") && drawerBeans.get(i).getModuleType().equals("recommend")) {
                            items.add(new HomeItemType( drawerBeans.get(i), HomeItemType.BOX_H));
                        } else if(Objects.equals(drawerBeans.get(i).getModuleType(), "feed") && drawerBeans.get(i).getList() != null) {
                             for(Object albumModel : drawerBeans.get(i).getList()) {
                                  items.add(new HomeItemType( albumModel, HomeItemType.FEED));
                             }
                         }
                    }
                    if(boxAdapter != null){
                        boxAdapter.setNewData(items);
                        boxAdapter.notifyDataSetChanged();
                        // The pull-to-refresh finishes as successful only when the adapter exists.
                        refreshLayout.finishRefresh(true);
                    }

                } else {
                     // On failure the rows stay cleared, only the empty view shows and the refresh
                     // ends.
                     boxAdapter.setEmptyView(getEmptyView(recyclerView));
                     refreshLayout.finishRefresh(false);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_child;
    }


    @Override
    public void initData() {
        super.initData();
        // Pool for the home list. Its per-type caps are set below, after the adapter is created
        // and before it is attached.
        RecyclerView.RecycledViewPool homeRecyclerPool = new RecyclerView.RecycledViewPool() {
            @Nullable
            @Override
            public RecyclerView.ViewHolder getRecycledView(int viewType) {
                return super.getRecycledView(viewType);
            }
        };
        layoutManager =  new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // Image loads pause while the list moves and resume when it stops.
                        // Stopping is also when autoplay picks a row.
                        Glide.with(getActivity()).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(getActivity()).resumeRequests();
                        playVisibleAlbum(recyclerView);
                        break;
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = layoutManager.findFirstVisibleItemPosition();
                if (position != 0) {
                    if(!showTopButton) {
                        showTopButton = true;
                    }
                } else {
                    showTopButton = false;
                }
                // Pull-to-refresh is turned on only at the very top and off while the list sits
                // mid-scroll. At the bottom it is left as it was. The first scroll event at the
                // bottom only sets bottomReached, and later events there show the no-more-data
                // toast until onRefresh resets the flag.
                if (!recyclerView.canScrollVertically(-1)) {
                    refreshLayout.setEnableRefresh(true);
                } else {
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!bottomReached) {
                            bottomReached = true;
                        } else {
                            ToastUtils.showShort("已没有更多的数据");
                        }
                    } else {
                        refreshLayout.setEnableRefresh(false);
                    }
                }
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Only FEED layouts contain this container, so other rows return here.
                FrameLayout coverView = view.findViewById(R.id.item_album_cover_view);
                if (coverView == null) return;
                // playItem always inserts the player at index 0, so this child is where it would
                // be. Leaving full screen out keeps a full-screen video playing when its row
                // scrolls off.
                View player = coverView.getChildAt(0);
                //如果滑动未满屏时
                if (player != null && player == videoView && !videoView.isFullScreen()) {
                    releaseVideo();
                }
            }
        });
        // The adapter receives the same items list that lazyLoad fills.
        boxAdapter = new HomeBoxViewAdapter(items, homeRecyclerPool);
        boxAdapter.setAlbumClickListener(new HomeBoxViewAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(Context context, AlbumModel albumModel) {
                albumOpened = true;
                VideoActivity.start(context, albumModel);
            }
        });
        homeRecyclerPool.setMaxRecycledViews(HomeItemType.BANNER, 5);
        homeRecyclerPool.setMaxRecycledViews(HomeItemType.BOX_W, 10);
        homeRecyclerPool.setMaxRecycledViews(HomeItemType.BOX_H, 10);
        homeRecyclerPool.setMaxRecycledViews(HomeItemType.FEED, 20);
        // Discards any views already held. The caps set above stay in place.
        homeRecyclerPool.clear();
        recyclerView.setAdapter(boxAdapter);

        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // Resetting the flag makes the no-more-data toast wait for a fresh arrival at the
                // bottom. The preload view shows while lazyLoad runs.
                bottomReached = false;
                boxAdapter.setEmptyView(getPreloadView(recyclerView));
                lazyLoad();
            }
        });
        refreshLayout.setEnableRefresh(true);
        // Triggers onRefresh, and so the first lazyLoad, once setup is done.
        refreshLayout.autoRefresh();
    }


    @Override
    public void initViews() {
        // Views are looked up before the player is built. initData later uses both of these views.
        this.recyclerView = findView(R.id.item_drawer_fragment_recycler_view);
        this.refreshLayout = findView(R.id.item_drawer_fragment);
        initVideoPlayer();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back first scrolls the list to the top. Only when the first row is already visible does
        // the base class handle it.
        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            recyclerView.scrollToPosition(0);
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
     @Override
    public void onPause() {
        super.onPause();
        // Releases playback and remembers the playing row, so onResume can replay it.
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Either replays the row pausePlayback saved or posts a refresh job when none was saved.
        scheduleRestore();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


}
