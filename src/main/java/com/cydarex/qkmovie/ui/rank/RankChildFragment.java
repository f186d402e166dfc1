/*
 * Shows one ranking list of albums for the menu entry stored in this fragment's arguments.
 * initViews creates the adapters and the layout manager, and initData and onLazyInitView then use
 * them, so initViews must run first. onLazyInitView registers the refresh listener and starts a
 * refresh at once; each refresh asks the server for the rank list by menu id and replaces the list
 * with the result. A scroll listener allows pull-to-refresh only at the top or bottom of the list,
 * and tapping a row opens VideoActivity for that album. RankItemAdapter binds one album per row
 * and gives the first ten rows a numbered badge.
 */
package com.cydarex.qkmovie.ui.rank;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseViewPagerChildFragment;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.EnumVideoType;
import com.cydarex.qkmovie.bean.MenuModel;
import com.cydarex.qkmovie.bean.ResponseBean;
import com.cydarex.qkmovie.ui.video.VideoActivity;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.api.AppApi;
import app.ui.format.AlbumTextFormatter;
import app.rank.RankAdapter;
import app.util.MediaHelper;
import app.util.http.HttpObserver;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class RankChildFragment extends BaseViewPagerChildFragment<MenuModel> {

    /**
     * Holds an AlbumModel binder registered in initData; the RecyclerView itself is given
     * rankAdapter.
     */
    private MultiTypeAdapter multiTypeAdapter;
    /**
     * The adapter that is set on the RecyclerView; each successful request replaces its whole data
     * list.
     */
    private RankItemAdapter rankAdapter;
    /**
     * Kept as a field so the scroll listener and the back handler can ask for the first visible
     * position.
     */
    private LinearLayoutManager layoutManager;

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;

    /**
     * True while the first visible row is not position 0, false once row 0 is visible again.
     */
    private boolean scrolledAway = true;

    public RankChildFragment() {}

    /**
     * The menu is read back from KEY_DATA on every refresh, so these arguments must be set before
     * the fragment is shown.
     */
    public static RankChildFragment newInstance(int position, MenuModel dataModel) {

        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putSerializable(KEY_DATA, dataModel);

        RankChildFragment fragment = new RankChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    public void initData() {
        super.initData();
        multiTypeAdapter.register(AlbumModel.class, new RankAdapter().setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a view whose tag is an AlbumModel opens the player; any other tag, or none,
                // is ignored.
                Object tag = v.getTag();
                if (tag instanceof AlbumModel) {
                    AlbumModel album = (AlbumModel) tag;
                    VideoActivity.start(getContext(), album);
                }
            }
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, after scrolling so row 3 is at the top the flag is true; scrolling
                // back until row 0 shows clears it.
                if (layoutManager.findFirstVisibleItemPosition() != 0){
                    if (!scrolledAway) {
                        scrolledAway = true;
                    }
                }else{
                    scrolledAway = false;
                }

                // canScrollVertically(-1) is false at the top, and canScrollVertically(1) is false
                // at the bottom. Refresh is on at either end and off in between, so a pull in
                // mid-list scrolls rather than refreshes. A list shorter than the screen can
                // scroll neither way, so the first branch wins.
                if (!recyclerView.canScrollVertically(-1)) {
                    refreshLayout.setEnableRefresh(true);
                }
                else if (!recyclerView.canScrollVertically(1)) {
                    // The first time the bottom is reached, the adapter
                    // is refreshed and the flag is set. Every later bottom hit only shows the
                    // no-more-data toast.
                    refreshLayout.setEnableRefresh(true);
                    if (!bottomReached) {
                        multiTypeAdapter.notifyDataSetChanged();
                        bottomReached = true;
                    }else{
                        ToastUtils.showShort("已没有更多的数据");
                    }
                } else {
                    refreshLayout.setEnableRefresh(false);
                }
            }

        });

        rankAdapter.setOnItemClickListener((adapter, view, position) -> {
            // getItem gives null for a position outside the list, which the check below skips.
            AlbumModel clickItem = (AlbumModel) adapter.getItem(position);
            if (clickItem != null) {
                VideoActivity.start(getActivity(), clickItem);
            }
        });
        // Attached after initViews has set the layout manager, so the list can lay out as soon as
        // data arrives.
        recyclerView.setAdapter(rankAdapter);
    }

    @Override
    public void initViews() {
        recyclerView = findView(R.id.rank_child_recycler);
        refreshLayout = findView(R.id.rank_refreshLayout);
        multiTypeAdapter = new MultiTypeAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each row inflates box_rank_normal, whose view ids are the ones convert writes to.
        rankAdapter = new RankItemAdapter(R.layout.box_rank_normal);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public boolean onBackPressedSupport() {
        // The first back press on a scrolled list jumps to the top and is consumed; a press with
        // row 0 already visible goes to the parent.
        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            recyclerView.scrollToPosition(0);
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // Shows the preload view as the empty view while the request is in flight.
                rankAdapter.setEmptyView(getPreloadView(recyclerView));
                // Reads the menu stored by newInstance; its id selects which ranking is fetched.
                MenuModel dataModel = (MenuModel) getArguments().getSerializable(KEY_DATA);
                requestAlbums(dataModel);
            }
        });

        // autoRefresh triggers the listener registered just above, so the listener has to be set
        // first. Load-more stays off, so only pull-to-refresh loads data.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                getArguments();
            }
        });
    }

    /**
     * 网络数据请求
     */
    private void requestAlbums(MenuModel data) {
        // The request is tied to lifecycleSubject, so it ends on the DESTROY event.
        HttpUtils.INSTANCE.subscribe(HttpUtils.INSTANCE.createService(AppApi.class).getRank(data.getId()),
                ActivityLifeCycleEvent.DESTROY,
                lifecycleSubject,
                new HttpObserver<ResponseBean<List<AlbumModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // A new request disposes one still in flight, so two quick refreshes
                        // cannot both write the list.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResponseBean<List<AlbumModel>> result) {
                        // An unsuccessful response leaves the list unchanged and ends the refresh.
                        // setNewData replaces the whole list, and badges are then recomputed from
                        // the new positions.
                        if (result.isSuccessful()) {
                            rankAdapter.setNewData(result.getData());
                            rankAdapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh();
                        } else {
                            // Passing false ends the refresh animation as failed.
                            refreshLayout.finishRefresh(false);
                        }
                    }
                });
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rank_child;
    }

    /**
     * Binds one AlbumModel to a box_rank_normal row: title, info line, director, actors, score,
     * rank badge, episode label and cover.
     */
    public static class RankItemAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
        public RankItemAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, AlbumModel model) {
            // The layout position picks the badge, so it follows where the row sits now; for
            // example the third row has position 2 and gets icon_rank_top_3.
            final int position = holder.getLayoutPosition();
            holder.setText(R.id.rank_item_title, model.getName());
            // Year, video type and area are joined with "/"; an unknown type maps to the "" given
            // here.
            holder.setText(R.id.rank_item_info, AlbumTextFormatter.joinNonBlank(new String[]{model.getScreenYear(), EnumVideoType.getString(model.getVideoType(), ""), model.getAreaName()}, "/"));
            // When the name is empty the line is emptied, so a reused holder shows no other album's.
            holder.setText(R.id.rank_item_director, model.getDirectorName().isEmpty() ? "" : "导演：".concat(model.getDirectorName()));
            // Same rule as the director line: an empty actor name clears the text.
            holder.setText(R.id.rank_item_actor, model.getActorName().isEmpty() ? "" : "主演：".concat(model.getActorName()));
            holder.setText(R.id.rank_item_score, AlbumTextFormatter.formatScore(model.getScore(), "0.0"));

            ImageView rankIcon = holder.getView(R.id.rank_item_icon_hot);
            // Made visible first because a recycled holder may still be GONE from a row past the
            // tenth.
            rankIcon.setVisibility(View.VISIBLE);
            // Positions 0 to 9 each get their own badge drawable; position 10 and later hide the
            // badge.
            switch (position) {
                case 0:
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_top_1);
                    break;
                case 1:
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_top_2);
                    break;
                case 2:
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_top_3);
                    break;
                case 3:
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_top_4);
                    break;
                case 4:
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_top_5);
                    break;
                case 5:
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_top_6);
                    break;
                case 6:
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_top_7);
                    break;
                case 7:
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_top_8);
                    break;
                case 8:
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_top_9);
                    break;
                case 9:
                    rankIcon.setBackgroundResource(R.drawable.icon_rank_top_10);
                    break;
                default:
                    rankIcon.setVisibility(View.GONE); // 默认隐藏
                    break;
            }

            AlbumTextFormatter.bindEpisodeLabel(holder.getView(R.id.rank_item_update), model);
            // An album without a tall cover loads none.
            if (model.getPicH() != null) {
                // The cover is loaded with the row's own context rather than the fragment's.
                MediaHelper.getInstance().loadCover(model.getPicH(), holder.getView(R.id.rank_item_cover), holder.itemView.getContext());
            }
        }
    }

}
