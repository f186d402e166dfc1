/*
 * Shows one author's episodes as a two-column grid under a collapsing header, opened with the
 * episode passed in the "model" extra. initViews fills the header and wires the grid, click,
 * load-more and app-bar listeners, and initData adds the jump and back buttons. onRetry starts the
 * first page request and fetches the saved play position. Pages go into the shared items list,
 * where index 0 is always a full-width header entry, and the adapter is given that list after each
 * change. currentPosition, set from the play-position reply, drives the highlighted cell, the jump
 * button and where scrollToCurrentEpisode lands.
 */
package com.cydarex.qkmovie.ui.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.AuthorItemType;
import com.cydarex.qkmovie.bean.PageResponseBean;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.bean.PlaySourceModel;
import com.cydarex.qkmovie.bean.ResponseBean;
import com.cydarex.qkmovie.ui.video.VideoShortActivity;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import app.api.AppApi;
import app.util.MediaHelper;
import app.util.http.HttpObserver;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The public view fields are assigned by AlbumActivity_ViewBinding and set back to null by its
 * unbind, so they are usable only while bound.
 */
public class AlbumActivity extends BaseActivity {
    @BindView(R.id.backdrop)
    public ImageView backdrop;
    @BindView(R.id.album_title)
    public TextView albumTitle;
    @BindView(R.id.album_desc)
    public TextView albumDesc;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.collapsing)
    public CollapsingToolbarLayout collapsing;
    @BindView(R.id.appbar)
    public AppBarLayout appbar;
    @BindView(R.id.recyclerView_album)
    public RecyclerView recyclerViewAlbum;
    @BindView(R.id.refresh_album)
    public SmartRefreshLayout refreshAlbum;
    //头像
    @BindView(R.id.image_head_icon)
    public ImageView imageHeadIcon;
    @BindView(R.id.ll_see_just_now)
    public LinearLayout llSeeJustNow;
    @BindView(R.id.image_back)
    public ImageView imageBack;
    @BindView(R.id.progress)
    public ProgressBar progress;

    //非Butterknife
    private GridLayoutManager gridLayoutManager;
    /**
     * Receives the items list itself through setItems, and setCount receives the server total from
     * each successful page reply.
     */
    private AlbumAdapter albumAdapter;
    /**
     * Read from the intent in initViews; its author id keys every episode and position request, so
     * those calls need initViews to have run first.
     */
    private PlayEpisodesModel playEpisodes;
    //运行过程中，预先计算所需参数
    private final int titleLeftDelta = ConvertUtils.dp2px(64);
    private final int avatarLeftDelta = ConvertUtils.dp2px(32);
    private final int avatarBottomDelta = ConvertUtils.dp2px(77);
    private final int toolbarOffset = ConvertUtils.dp2px(30);
    private final int titleBottomDelta = ConvertUtils.dp2px(42);
    private final int titleBottomMin = ConvertUtils.dp2px(10);
    private final int titleLeftMin = ConvertUtils.dp2px(16);
    /**
     * Each Min/Delta pair gives the collapsed value and the amount added when fully expanded; for
     * example, the avatar side runs from 24dp collapsed to 72dp expanded.
     */
    private final int avatarSizeMin = ConvertUtils.dp2px(24);
    private final int avatarSizeDelta = ConvertUtils.dp2px(48);
    private final int avatarBottomMin = ConvertUtils.dp2px(9);

    /**
     * True while the app bar is between its two ends. It stays true for one more callback at an
     * end, so the exact 0 or 1 layout is applied before it clears.
     */
    private boolean offsetChanged = false;

    /**
     * This is 1-based. Load-more advances it before requesting (a failed page takes it back), and
     * the jump in initData recomputes it from currentPosition.
     */
    private int page = 1;
    /**
     * Rows per normal request; the jump in initData multiplies it by page to fetch several pages
     * in one request.
     */
    private final int pageSize = 100;
    /**
     * Saved play position from getPlayPosition. It is compared directly with grid and items
     * indices, where index 0 is the header, and stays 0 until that reply succeeds.
     */
    private int currentPosition = 0;

    /**
     * Shared with the adapter: loadEpisodesPage appends to it, reloadFirstPage clears and rebuilds
     * it, and the click listener walks it to build the playlist. Type 1 marks the header and type
     * 2 an episode.
     */
    private final ArrayList<AuthorItemType> items = new ArrayList<>();


    /**
     * @param pageSize 一般都指定为100
     */
    private void loadEpisodesPage(int pageSize) {
        // Requests the page named by the page field, handing lifecycleSubject and the DESTROY
        // event to HttpUtils along with the observer.
        HttpUtils.INSTANCE.subscribe(HttpUtils.INSTANCE
                        .createService(AppApi.class)
                        .getAuthorEpisodes(page, pageSize, playEpisodes.getAuthorId()),
                ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
                new HttpObserver<PageResponseBean<PlayEpisodesModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Only one page request is held in the inherited disposable: a newer
                        // request disposes the previous one, so a reply that has not arrived yet
                        // is dropped.
                        if (AlbumActivity.this.disposable != null && !AlbumActivity.this.disposable.isDisposed()) {
                            AlbumActivity.this.disposable.dispose();
                        }
                        AlbumActivity.this.disposable = d;
                    }

                    @Override
                    public void onSuccess(PageResponseBean<PlayEpisodesModel> bean) {
                        if (bean.isSuccessful()) {
                            List<PlayEpisodesModel> list = bean.getData().getList();
                            // The total reaches the adapter on every successful reply, even when
                            // the list is null.
                            AlbumActivity.this.albumAdapter.setCount(bean.getData().getTotal());
                            if (list == null) {
                                // Only a null list ends paging; an empty list is handled as a
                                // normal page that adds nothing.
                                refreshAlbum.finishLoadMoreWithNoMoreData();
                            } else {
                                for (int i = 0; i < list.size(); i++) {
                                    // Episodes are appended after what is already loaded, and the
                                    // header added in initViews stays at index 0.
                                    items.add(new AuthorItemType(list.get(i), 2));
                                }
                                albumAdapter.setItems(items);
                                refreshAlbum.finishLoadMore();
                            }
                        } else if (page > 1) {
                            // A failed later page is asked for again by the next load.
                            page -= 1;
                            refreshAlbum.finishLoadMore(false);
                        }

                    }
                });
    }

    /**
     * Replaces the whole list with one page-1 request of pageSize entries. The jump passes
     * pageSize*page so all pages up to the current one come back together, and page keeps that
     * count so the next load-more continues after them.
     */
    private void reloadFirstPage(int pageSize) {
        HttpUtils.INSTANCE.subscribe(HttpUtils.INSTANCE
                        .createService(AppApi.class)
                        .getAuthorEpisodes(1, pageSize, playEpisodes.getAuthorId()),
                ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
                new HttpObserver<PageResponseBean<PlayEpisodesModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (AlbumActivity.this.disposable != null && !AlbumActivity.this.disposable.isDisposed()) {
                            AlbumActivity.this.disposable.dispose();
                        }
                        AlbumActivity.this.disposable = d;
                    }

                    @Override
                    public void onSuccess(PageResponseBean<PlayEpisodesModel> bean) {
                        if (bean.isSuccessful()) {
                            List<PlayEpisodesModel> list = bean.getData().getList();
                            AlbumActivity.this.albumAdapter.setCount(bean.getData().getTotal());
                            if (list == null) {
                                refreshAlbum.finishLoadMoreWithNoMoreData();
                            } else {
                                // The list is cleared only after a successful, non-null reply, so
                                // a failure keeps what is shown. The header goes back in first to
                                // keep it at index 0.
                                items.clear();
                                items.add(new AuthorItemType(1));
                                for (int i = 0; i < list.size(); i++) {
                                    items.add(new AuthorItemType(list.get(i), 2));
                                }
                                // Selection and items are set before scrolling so the grid already
                                // holds the target cell.
                                albumAdapter.setSelectedPosition(currentPosition);
                                albumAdapter.setItems(items);
                                scrollToCurrentEpisode();
                                refreshAlbum.finishLoadMore();
                            }
                        }

                    }
                });
    }

    /**
     * Collapses the app bar, then scrolls so the current cell has up to three cells of margin.
     * Past the first visible cell it targets three cells further on, capped at the last index.
     * Otherwise it targets three cells earlier, floored at 0.
     */
    private void scrollToCurrentEpisode() {
        appbar.setExpanded(false);
        int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
        //比当前看到的第一个item前，往前推3个
        int recyclerViewPosition;
        if (currentPosition > firstPosition) {
            // Example: with 101 items, currentPosition 20 and first visible 5, delta is 80 and the
            // target is 23; with currentPosition 2 and first visible 10 the target is clamped to
            // 0.
            int delta = items.size() - 1 - currentPosition;
            if (delta > 3) {
                recyclerViewPosition = currentPosition + 3;
            } else {
                recyclerViewPosition = currentPosition + delta;
            }
        } else {
            recyclerViewPosition = currentPosition - 3;
            if (recyclerViewPosition < 0) {
                recyclerViewPosition = 0;
            }
        }
        recyclerViewAlbum.scrollToPosition(recyclerViewPosition);
    }


    public static void startActivity(Context context, PlayEpisodesModel episodesModel) {
        Intent intent = new Intent(context, AlbumActivity.class);
        // Read back under the same "model" key by getSerializableExtra in initViews.
        intent.putExtra("model", episodesModel);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    public void initViews() {
        playEpisodes = (PlayEpisodesModel) getIntent().getSerializableExtra("model");
        MediaHelper.getInstance().loadRoundedCover(playEpisodes.getAuthorIcon(), imageHeadIcon, this, avatarBottomDelta, R.drawable.ic_default_head
                , R.drawable.ic_default_head);
        albumTitle.setText(playEpisodes.getVideoName());
        // The intro must be non-null here; an empty one shows the placeholder text instead.
        if (playEpisodes.getAuthorIntro().isEmpty()) {
            albumDesc.setText("暂无简介");
        } else {
            albumDesc.setText(playEpisodes.getAuthorIntro());
        }
        // The header entry goes in before any page arrives, which is why episode cells start at
        // index 1.
        items.add(new AuthorItemType(1));
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerViewAlbum.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    //头部item占满两列
                    return 2;
                }
                return 1;
            }
        });
        BarUtils.transparentStatusBar(this);
        albumAdapter = new AlbumAdapter();
        recyclerViewAlbum.setAdapter(albumAdapter);
        recyclerViewAlbum.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                // The bounds are strict, so the button also shows when the current cell is exactly
                // the first or last visible position.
                if (currentPosition > firstVisibleItem && currentPosition < lastVisibleItem) {
                    llSeeJustNow.setVisibility(View.GONE);
                } else {
                    llSeeJustNow.setVisibility(View.VISIBLE);
                }
            }
        });
        // Pull-to-refresh is off; only load-more at the bottom starts requests from this layout.
        refreshAlbum.setEnableRefresh(false);


        albumAdapter.setOnAlbumItemClickListener(new AlbumAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int positionInstant) {
                AlbumModel model = new AlbumModel<PlayEpisodesModel>();
                model.setmCurrPlayEpisodes(playEpisodes);
                model.setInstant(true);
                model.setAlbumId(playEpisodes.getTag());

                PlaySourceModel playSourceModel = new PlaySourceModel();
                ArrayList<PlayEpisodesModel> episodes = new ArrayList<>();
                //去除头部无用item
                for (AuthorItemType item : items) {
                    if (item.getItemType() == 2) {
                        episodes.add((PlayEpisodesModel) item.getT());
                    } else {
                        // Every non-episode entry lowers the index, so with the single header a
                        // click on cell 5 starts playlist entry 4.
                        positionInstant--;
                    }
                }
                // A click on the header itself would give -1; it is logged and clamped to the
                // first episode.
                if (positionInstant < 0) {
                    MediaHelper.logDebug(tag, "positionInstant的数值不对，positionInstant:" + positionInstant);
                    positionInstant = 0;
                }
                playSourceModel.setEpisodes(episodes);

                // The whole loaded playlist is passed along with the current page value.
                VideoShortActivity.startActivity(AlbumActivity.this, model, positionInstant, playSourceModel
                        , page, 1);
            }
        });
        refreshAlbum.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page += 1;
                loadEpisodesPage(pageSize);
            }
        });


        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // height is the scroll travel used as the 0-to-1 scale: the app bar height less
                // the toolbar and toolbarOffset. Example: a 300px bar, a 100px toolbar and a 90px
                // offset give 110, so a verticalOffset of -55 gives percent 0.5.
                int height = appbar.getHeight() - toolbar.getHeight() - toolbarOffset;
                MediaHelper.logDebug(tag, "height:" + height);
                MediaHelper.logDebug(tag, "verticalOffset:" + verticalOffset);
                float percent = Math.abs(verticalOffset) * 1.0f / (height);
                //当折叠和展开都不在最上
                if (verticalOffset != 0 && verticalOffset + height != 0) {
                    offsetChanged = true;
                }
                if (offsetChanged) {
                    //Title
                    ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) albumTitle.getLayoutParams();
                    // At percent 0.5 the title sits 16dp+32dp from the left and 10dp+21dp from the
                    // bottom at 17sp. Fully collapsed it is at 80dp left, 10dp bottom and 16sp.
                    titleParams.leftMargin = titleLeftMin + (int) (titleLeftDelta * percent);
                    titleParams.bottomMargin = titleBottomMin + (int) (titleBottomDelta * (1 - percent));
                    albumTitle.setLayoutParams(titleParams);
                    albumTitle.setTextSize(18 - 2 * percent);
                    // The description fades from opaque to transparent as percent goes from 0 to
                    // 1; at 0.5 the alpha is 255-127=128.
                    albumDesc.setTextColor(Color.argb(255 - (int) (255 * percent), 0x01, 0x0D, 0x1A));

                    //头像
                    ViewGroup.MarginLayoutParams avatarParams = (ViewGroup.MarginLayoutParams) imageHeadIcon.getLayoutParams();
                    // The avatar's left margin also starts from titleLeftMin and ends 32dp further
                    // right when collapsed, while its side shrinks from 72dp to 24dp.
                    avatarParams.leftMargin = titleLeftMin + (int) (avatarLeftDelta * percent);
                    avatarParams.bottomMargin = avatarBottomMin + (int) (avatarBottomDelta * (1 - percent));
                    avatarParams.width = avatarSizeMin + (int) (avatarSizeDelta * (1 - percent));
                    avatarParams.height = avatarSizeMin + (int) (avatarSizeDelta * (1 - percent));
                    imageHeadIcon.setLayoutParams(avatarParams);

                    //当其中之一处于折叠位置，或展开位置时，就不发生渐变
                    if (verticalOffset == 0 || verticalOffset + height == 0) {
                        offsetChanged = false;
                    }
                }

            }
        });

    }

    @Override
    public void initData() {
        llSeeJustNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前播放位置的item还没加载出来
                if (currentPosition > items.size() - 1) {
                    //直接重新加载归宿的那一页
                    page = currentPosition / pageSize + 1;
                    // Example: currentPosition 250 gives page 3 and one request for 300 entries
                    // from page 1. page stays 3, so the next load-more asks for page 4 of 100.
                    reloadFirstPage(pageSize * page);
                } else {
                    scrollToCurrentEpisode();
                }
            }
        });
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        super.initData();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        //加载第一页数据
        loadEpisodesPage(pageSize);
        //加载当前播放状态位置
        HttpUtils.INSTANCE.subscribe(HttpUtils.INSTANCE
                        .createService(AppApi.class)
                        .getPlayPosition(playEpisodes.getAuthorId(), playEpisodes.getPlayLink()),
                ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
                new HttpObserver<ResponseBean<Integer>>() {
                    @Override
                    public void onSuccess(ResponseBean<Integer> bean) {
                        if (bean.isSuccessful()) {
                            // The position comes independently of the pages, so it can point past
                            // what is loaded; the jump button handles that by reloading.
                            currentPosition = bean.getData();
                            albumAdapter.setSelectedPosition(currentPosition);
                            // Positions above 8 show the jump button at once; after that the
                            // scroll listener decides.
                            if (currentPosition > 8) {
                                llSeeJustNow.setVisibility(View.VISIBLE);
                            } else {
                                llSeeJustNow.setVisibility(View.GONE);
                            }
                        }
                        // The episodes show whether or not the position came.
                        progress.setVisibility(View.GONE);
                        refreshAlbum.setVisibility(View.VISIBLE);
                    }

                    // Left empty, so this request neither cancels nor replaces the episode request
                    // held in disposable.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }
}
