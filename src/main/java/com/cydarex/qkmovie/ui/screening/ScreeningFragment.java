/*
 * Shows a filterable, paged grid of titles. Four option rows (sort, category, genre, region) fill
 * selectedValues, and those values are sent with each list request. The rows exist twice: as
 * full-width items at the top of the grid adapter, and as horizontal lists in the collapsible
 * panel screeningSelectedItem. A tap in either copy writes selectedValues and calls
 * updateSelectedText, which updates the summary, goes back to page 1 and calls lazyLoad. On page 1
 * the response rebuilds items (filter rows, then results or the empty item); later pages, driven
 * by load-more, append. Scrolling collapses the panel, and tapping the compact head animates it
 * open or shut; initData relies on the adapter that initViews creates.
 */
package com.cydarex.qkmovie.ui.screening;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseMainFragment;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.FilterBean;
import com.cydarex.qkmovie.bean.PageResponseBean;
import com.cydarex.qkmovie.bean.ScreeningItemType;
import com.cydarex.qkmovie.ui.search.SearchActivity;
import com.cydarex.qkmovie.ui.video.VideoActivity;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.api.AppApi;
import app.util.MediaHelper;
import app.util.http.HttpObserver;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ScreeningFragment extends BaseMainFragment {
    /**
     * The eight public view fields are set by ScreeningFragment_ViewBinding from the fragment's
     * root view, and its unbind sets them back to null.
     */
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    @BindView(R.id.iv_refresh)
    public SmartRefreshLayout ivRefresh;

    @BindView(R.id.screening_selected_item)
    public LinearLayout screeningSelectedItem;

    @BindView(R.id.top_title_view)
    public TextView topTitleView;

    @BindView(R.id.top_btn_search)
    public ImageView topBtnSearch;

    @BindView(R.id.header)
    public FrameLayout header;

    @BindView(R.id.tv_selected)
    public TextView tvSelected;

    @BindView(R.id.screening_selected_head)
    public RelativeLayout screeningSelectedHead;

    /**
     * Backing rows of the main grid. Indices 0 to 3 hold the filter rows (item types 1 to 4),
     * followed by result rows of type 5 or the empty item of type 6. The list is passed to the
     * ScreeningAdapter constructor and to setNewData, and onSuccess rebuilds it.
     */
    private final List<ScreeningItemType> items = new ArrayList<>();
    private ScreeningAdapter adapter;
    /**
     * Kept as a field so the scroll listener can ask it for the first visible position.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Panel row adapters in filter order, so index i serves slot i of selectedValues, because
     * initViews calls addFilterRow for 0 to 3 in that order.
     */
    private List<ScreeningChildAdapter> childAdapters = new ArrayList<>();

    /**
     * One slot per filter: 0 sort, 1 type, 2 genre, 3 region. An empty string means the first
     * ("all" or default) option is chosen. Never null, since updateSelectedText and lazyLoad call
     * isEmpty on each slot.
     */
    private String[] selectedValues = new String[]{"", "", "", ""};

    /**
     * One-based page sent with each request. A filter change or pull-to-refresh resets it to 1,
     * load-more increments it, and a failed later page takes it back.
     */
    private int pageIndex = 1;

    /**
     * One instance is reused for every empty result, so the object added in onSuccess is the same
     * one later looked up and removed.
     */
    private final ScreeningItemType emptyItem = new ScreeningItemType(6);

    /**
     * Option labels for each filter. Position 0 of each list is the all or default choice, which
     * is stored as an empty slot; each run of initFilterLists replaces these lists with new ones.
     */
    private List<String> sortList;
    private List<String> typeList;
    private List<String> genreList;
    private List<String> regionList;

    /**
     * Tells the update listener which way to move the panel. The animation start sets it from the
     * current top margin: true means the panel is open and will collapse.
     */
    public boolean expanded = true;
    /**
     * Last animation started from the head; the scroll listener cancels it if it is still running.
     */
    private ValueAnimator animator;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ScreeningFragment newInstance() {
        Bundle args = new Bundle();
        ScreeningFragment fragment = new ScreeningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 将类型名称转换成类型代码
     *
     * @param type 类型名称
     * @return 类型代码
     */
    private String toTypeCode(String type) {
        // An unset slot ("") falls to the default and gives "-1", the same value lazyLoad sends
        // for the other unset filters. "电影" gives "2".
        switch (type) {
            case "电影":
                return "2";
            case "电视剧":
                return "1";
            case "儿童":
                return "5";
            case "动漫":
                return "3";
            case "其他":
                return "0";
            default:
                return "-1";
        }
    }

    /**
     * 初始化筛选行数据
     */
    private void initFilterLists() {
        // Appends one filter row per list to items, in slot order with item types 1 to 4, so when
        // rebuilding it must follow items.clear() for the rows to land at indices 0 to 3.
        sortList = new ArrayList<>();
        sortList.add("最新上映");
        sortList.add("好评");
        // Each row's item type is its slot plus one, which is the adapterType that onChildSelected
        // later receives.
        items.add(new ScreeningItemType(sortList, 1));

        typeList = new ArrayList<>();
        typeList.add("全部分类");
        typeList.add("电影");
        typeList.add("电视剧");
        typeList.add("儿童");
        typeList.add("动漫");
        typeList.add("其他");
        items.add(new ScreeningItemType(typeList, 2));

        genreList = new ArrayList<>();
        genreList.add("全部类型");
        genreList.add("剧情");
        genreList.add("爱情");
        genreList.add("喜剧");
        genreList.add("动作");
        genreList.add("战争");
        genreList.add("家庭");
        genreList.add("犯罪");
        genreList.add("悬疑");
        genreList.add("儿童");
        genreList.add("古装");
        genreList.add("历史");
        genreList.add("冒险");
        genreList.add("传记");
        genreList.add("早教");
        genreList.add("惊悚");
        genreList.add("其他");
        items.add(new ScreeningItemType(genreList, 3));

        regionList = new ArrayList<>();
        regionList.add("全部地区");
        regionList.add("内地");
        regionList.add("美国");
        regionList.add("欧洲");
        regionList.add("日韩");
        regionList.add("中国台湾");
        regionList.add("中国香港");
        regionList.add("其他");
        items.add(new ScreeningItemType(regionList, 4));
    }

    /**
     * 添加一行筛选
     *
     * @param filterType 筛选类型
     */
    private void addFilterRow(int filterType) {
        // Each call appends a horizontal list to the panel and an adapter to childAdapters, so the
        // call order decides which child view and adapter index belong to each slot.
        RecyclerView recyclerView = new RecyclerView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Adds 5 dp of top and bottom padding, converted to pixels for the device density.
        recyclerView.setPadding(0, ConvertUtils.dp2px(5), 0, ConvertUtils.dp2px(5));
        recyclerView.setLayoutParams(layoutParams);
        screeningSelectedItem.addView(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Stays an empty list if filterType is outside 0 to 3.
        List<String> options = new ArrayList<>();
        switch (filterType) {
            case 0:
                options = sortList;
                break;
            case 1:
                options = typeList;
                break;
            case 2:
                options = genreList;
                break;
            case 3:
                options = regionList;
        }
        ScreeningChildAdapter adapter = new ScreeningChildAdapter(options);
        childAdapters.add(adapter);
        // An effectively final copy, which the anonymous listener below needs in order to capture
        // it.
        List<String> finalOptions = options;
        adapter.setListener(new ScreeningChildAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is the all entry. It is stored as an empty slot so that lazyLoad
                // sends the default value for that filter.
                if (position == 0) {
                    selectedValues[filterType] = "";
                } else {
                    selectedValues[filterType] = finalOptions.get(position);
                }
                updateSelectedText();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 同步筛选行选项变化
     */
    private void updateSelectedText() {
        // Joins the non-empty slots in slot order with " · ". For example {"", "电影", "", "美国"}
        // gives "电影 · 美国"; if every slot is empty the label shows 综合.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedValues.length; i++) {
            if (!selectedValues[i].isEmpty()) {
                if (sb.length() == 0) {
                    sb.append(selectedValues[i]);
                } else {
                    sb.append(" · ").append(selectedValues[i]);
                }
            }
        }
        String result = sb.toString();
        if (result.isEmpty()) {
            tvSelected.setText("综合");
        } else {
            tvSelected.setText(result);
        }

        // A changed filter starts again from the first page, so the reload replaces the results
        // instead of appending to them.
        pageIndex = 1;
        // Hands the current selection array to the grid adapter before the reload.
        adapter.setSelectedValues(selectedValues);
        lazyLoad();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_screening;
    }

    @Override
    public void initViews() {
        // Three columns. Result rows (type 5) take one span each, so three fit on a line; every
        // other item type spans the full width.
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapter is assigned later in this method. The lookup only runs during layout,
                // once setAdapter has been called.
                if (adapter.getItem(position).getItemType() == 5) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });

        // Must run before addFilterRow, which reads sortList and the other lists, and before the
        // adapter is built from items.
        initFilterLists();
        // 按类型生成筛选内容
        for (int i = 0; i < 4; i++) {
            addFilterRow(i);
        }

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new ScreeningDecoration());
        //初始化适配器
        adapter = new ScreeningAdapter(items);
        adapter.setListener(new ScreeningAdapter.OnChildSelectedListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onChildSelected(int position, int adapterType) {
                switch (adapterType) {
                    case 1:
                        MediaHelper.logDebug(className, sortList.get(position));
                        if (position == 0) {
                            selectedValues[0] = "";
                        } else {
                            selectedValues[0] = sortList.get(position);
                        }
                        childAdapters.get(0).setSelectedPosition(position);
                        childAdapters.get(0).notifyDataSetChanged();
                        break;
                    case 2:
                        MediaHelper.logDebug(className, typeList.get(position));
                        if (position == 0) {
                            selectedValues[1] = "";
                        } else {
                            selectedValues[1] = typeList.get(position);
                        }
                        childAdapters.get(1).setSelectedPosition(position);
                        childAdapters.get(1).notifyDataSetChanged();
                        break;
                    case 3:
                        MediaHelper.logDebug(className, genreList.get(position));
                        if (position == 0) {
                            selectedValues[2] = "";
                        } else {
                            selectedValues[2] = genreList.get(position);
                        }
                        childAdapters.get(2).setSelectedPosition(position);
                        childAdapters.get(2).notifyDataSetChanged();
                        break;
                    case 4:
                        MediaHelper.logDebug(className, regionList.get(position));
                        if (position == 0) {
                            selectedValues[3] = "";
                        } else {
                            selectedValues[3] = regionList.get(position);
                        }
                        childAdapters.get(3).setSelectedPosition(position);
                        childAdapters.get(3).notifyDataSetChanged();
                        break;
                }

                // Runs for any adapterType, including one outside 1 to 4, which reloads with the
                // filters unchanged.
                updateSelectedText();
            }
        });

        // Gives the grid adapter the same panel adapters, in slot order.
        adapter.setChildAdapters(childAdapters);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void lazyLoad() {
        // With nothing selected the request is page 1, 30 per page, sort screen_year, and -1 for
        // type, genre and region. Any sort choice other than position 0 sends score, genre and
        // region are sent as their labels, and the type goes through toTypeCode.
        super.lazyLoad();
        HttpUtils.INSTANCE.subscribe(HttpUtils.INSTANCE.createService(AppApi.class)
                .getScreeningList(
                        pageIndex,
                        30,
                        selectedValues[0].isEmpty() ? "screen_year" : "score",
                        toTypeCode(selectedValues[1]),
                        selectedValues[2].isEmpty() ? "-1" : selectedValues[2],
                        selectedValues[3].isEmpty() ? "-1" : selectedValues[3]),
                ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new HttpObserver<PageResponseBean<FilterBean.ListBean>>(){
            @Override
            public void onSubscribe(Disposable d) {
                // Disposes the previous request's subscription, so an older request still in
                // flight stops delivering once a newer one starts.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = d;
            }

            @Override
            public void onSuccess(PageResponseBean<FilterBean.ListBean> data) {
                // A null list means no results. On a later page it only stops load-more; on page 1
                // the grid is rebuilt as the filter rows plus the empty item.
                if (data.isSuccessful()) {
                    List<FilterBean.ListBean> list = data.getData().getList();
                    if (list == null) {
                        if (pageIndex > 1) {
                            ivRefresh.finishLoadMoreWithNoMoreData();
                        } else {
                            items.clear();        // 先清空
                            initFilterLists();    // 重新加载筛选条件
                            adapter.notifyDataSetChanged();
                            items.add(emptyItem); // 添加空项
                            ivRefresh.finishRefresh();
                        }
                    } else {
                        // Page 1 replaces the previous results; later pages append after the rows
                        // already in items.
                        if (pageIndex == 1) {
                            items.clear();        // 先清空
                            initFilterLists();    // 重新加载筛选条件
                        }
                        for (int i = 0; i < list.size(); i++) {
                            items.add(new ScreeningItemType(list.get(i), 5));
                        }
                        // 设置适配器
                        if (adapter != null) {
                            if (pageIndex == 1) {
                                if (items.indexOf(emptyItem) != -1) {
                                    items.remove(emptyItem);  // 移除空项
                                }
                                adapter.setNewData(items);
                                ivRefresh.finishRefresh();
                                // Turns load-more back on after an earlier page reported there was
                                // no more data.
                                ivRefresh.resetNoMoreData();
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.setNewData(items);
                                // An empty, non-null list on a later page also ends paging.
                                if (list.size() == 0) {
                                    ivRefresh.finishLoadMoreWithNoMoreData();
                                } else {
                                    ivRefresh.finishLoadMore();
                                }
                                adapter.notifyLoadMoreToLoading();
                            }
                        }
                    }
                } else if (pageIndex > 1) {
                    // A failed later page is asked for again by the next load.
                    pageIndex--;
                    ivRefresh.finishLoadMore(false);
                } else {
                    ivRefresh.finishRefresh(false);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Positions 0 to 3 are the filter rows, so the compact head appears once the first
                // visible item is at index 3 or later, which means three rows have scrolled out of
                // view.
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                if (firstVisibleItemPosition >= 3) {
                    screeningSelectedHead.setVisibility(View.VISIBLE);
                } else {
                    screeningSelectedHead.setVisibility(View.GONE);
                }

                // Stops an animation started from the head partway through; its cancel handler
                // moves the panel to the collapsed margin.
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
                // Any scroll collapses an open panel (top margin 0) by shifting it up by its own
                // height. A panel 300 px tall gets a margin of -300.
                if (layoutParams.topMargin == 0) {
                    layoutParams.topMargin = -screeningSelectedItem.getHeight();
                    screeningSelectedItem.setLayoutParams(layoutParams);
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // 下拉刷新或上拉加载
        ivRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads from the first page with the current filters.
                pageIndex = 1;
                lazyLoad();
            }
        });

        ivRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advances before loading. The response appends that page, or a failed one takes
                // it back.
                pageIndex++;
                lazyLoad();
            }
        });

        // 跳转搜索页面
        topBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends any running refresh or load-more indicator before opening search.
                ivRefresh.finishRefresh();
                ivRefresh.finishLoadMore();
                SearchActivity.startActivity(getContext());
            }
        });

        // item 点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object clicked = adapter.getItem(position);
                // getItem comes through the raw BaseQuickAdapter type and returns Object, hence
                // the type check before the cast.
                if (clicked instanceof ScreeningItemType) {
                    ScreeningItemType item = (ScreeningItemType) clicked;
                    // Only result rows open the video. Their payload is the FilterBean.ListBean
                    // they were built from in onSuccess.
                    if (item.getItemType() == 5) {
                        AlbumModel model = AlbumModel.from((FilterBean.ListBean) item.getT());
                        VideoActivity.start(getContext(), model);
                    }
                }
            }
        });

        // 点击展开筛选数据
        screeningSelectedHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The height is read at tap time. It fixes the animated range 0 to h and the
                // offset used when expanding.
                int h = screeningSelectedItem.getHeight();
                animator = ValueAnimator.ofInt(0, h);
                animator.setDuration(400);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Chooses the direction once per run. A margin of 0 means open, so the
                        // panel will collapse; otherwise it will expand, and the head is hidden
                        // while the panel opens.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
                        if (layoutParams.topMargin == 0) {
                            expanded = true;
                        } else {
                            screeningSelectedHead.setVisibility(View.GONE);
                            expanded = false;
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After a collapse the margin is nonzero, so the head is shown again and
                        // the panel can be reopened.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
                        if (layoutParams.topMargin != 0) {
                            screeningSelectedHead.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled run, such as one cut short by scrolling, leaves the panel
                        // fully collapsed at minus its height.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
                        layoutParams.topMargin = -screeningSelectedItem.getHeight();
                        screeningSelectedItem.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Collapsing moves the margin from 0 to -h, and expanding moves it from -h
                        // to 0. With h = 300 and val = 100, the margin is -100 when collapsing and
                        // -200 when expanding.
                        int val = (int) animation.getAnimatedValue();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
                        layoutParams.topMargin = expanded? -val : val-h;
                        screeningSelectedItem.setLayoutParams(layoutParams);
                    }
                });
                animator.start();
            }
        });
    }
}
