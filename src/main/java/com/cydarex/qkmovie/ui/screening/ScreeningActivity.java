/*
 * Shows a filter screen for titles. It is a three-column grid whose first four entries are option
 * rows for sort, category, genre and region, followed by result cards, plus a collapsible panel
 * above the grid holding the same four rows. Choosing an option in either place writes into
 * selectedValues, and refreshSelectionText then builds the summary label, resets to page one and
 * calls onRetry. onRetry turns the four selections into request parameters and, on success,
 * rebuilds or extends filterItems, the one list the grid adapter shows. initViews must run before
 * initData, and pull-to-refresh and load-more move the page counter.
 */
package com.cydarex.qkmovie.ui.screening;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.BaseItemType;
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
import app.util.http.HttpObserver;
import app.util.stats.StatsReporter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选页面
 * 提供排序、分类、类型、地区的组合筛选，支持分页加载
 */
public class ScreeningActivity extends BaseActivity {

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.header)
    public FrameLayout header;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_btn_back)
    public ImageView topBtnBack;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_title_view)
    public TextView topTitleView;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_btn_search)
    public ImageView topBtnSearch;


    @BindView(R.id.recyclerView)
    @SuppressLint("NonConstantResourceId")
    public RecyclerView recyclerView;

    /**
     * Opens the screen with a bare intent carrying no filter, so every row starts on its first
     * option because selectedValues starts all empty.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ScreeningActivity.class);
        context.startActivity(intent);
    }

    /**
     * Owns pull-to-refresh and load-more; each branch of onSuccess ends by calling one of its
     * finish methods so its indicator stops.
     */
    @BindView(R.id.iv_refresh)
    public SmartRefreshLayout ivRefresh;
    /**
     * Backing list of the grid adapter. Item types 1 to 4 are filter rows, 5 is a result and 6 is
     * the loading placeholder. This same instance is handed to the adapter's constructor and to
     * setNewData.
     */
    private final List<ScreeningItemType> filterItems = new ArrayList<>();
    /**
     * Adapters of the panel's four horizontal rows, in the order sort, category, genre, region;
     * onChildSelected uses indexes 0 to 3 to mirror choices made in the grid.
     */
    private List<ScreeningChildAdapter> childAdapters = new ArrayList<>();
    /**
     * One slot per filter row in the same order. "" means the first ("all") option is chosen;
     * otherwise the slot holds the option's displayed text, which onRetry sends.
     */
    private String[] selectedValues = {"", "", "", ""};
    /**
     * Each option list is replaced by a new list on every buildFilterOptions call; index 0 is
     * always the "no filter" entry.
     */
    private List<String> sortOptions;
    private List<String> categoryOptions;
    private List<String> genreOptions;
    private List<String> regionOptions;

    @Override
    public int getLayoutId() {
        return R.layout.activity_screening;
    }

    @BindView(R.id.screening_selected_head)
    public RelativeLayout screeningSelectedHead;

    @BindView(R.id.screening_selected_item)
    public LinearLayout screeningSelectedItem;

    @BindView(R.id.tv_selected)
    public TextView tvSelected;

    private ScreeningAdapter adapter;
    /**
     * Kept in a field because onScrolled reads the first visible position from it.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Created anew on each header click; onScrolled cancels it if it is still running.
     */
    private ValueAnimator expandAnimator;
    /**
     * One-based page sent to the server. Refresh and every filter change set it to 1, and
     * load-more increments it.
     */
    private int page = 1;

    /**
     * Maps a category text to the server's code, e.g. "电影" gives "2". Anything unlisted, including
     * the "" stored for the first category option, gives "-1", the same "no filter" value onRetry
     * uses for genre and region.
     */
    private String toScreenValue(String input) {
        switch (input) {
            case "电视剧":
                return "1";
            case "电影":
                return "2";
            case "动漫":
                return "3";
            case "儿童":
                return "5";
            case "其他":
                return "0";
            default:
                return "-1";
        }
    }

    /**
     * 构建筛选选项数据
     */
    private void buildFilterOptions() {
        // 排序选项
        sortOptions = new ArrayList<>();
        // Appends the four filter rows but does not clear filterItems, so callers clear it first
        // unless it is still empty.
        sortOptions.add("最新上映");
        sortOptions.add("好评");
        // Item type 1 is the rowIndex onChildSelected receives for this row, and the row maps to
        // selectedValues[0].
        this.filterItems.add(new ScreeningItemType<>(sortOptions, 1));

        // 分类选项
        categoryOptions = new ArrayList<>();
        categoryOptions.add("全部分类");
        categoryOptions.add("电影");
        categoryOptions.add("电视剧");
        categoryOptions.add("儿童");
        categoryOptions.add("动漫");
        categoryOptions.add("其他");
        this.filterItems.add(new ScreeningItemType<>(categoryOptions, 2));

        // 类型选项
        genreOptions = new ArrayList<>();
        genreOptions.add("全部类型");
        genreOptions.add("剧情");
        genreOptions.add("爱情");
        genreOptions.add("喜剧");
        genreOptions.add("动作");
        genreOptions.add("战争");
        genreOptions.add("家庭");
        genreOptions.add("犯罪");
        genreOptions.add("悬疑");
        genreOptions.add("儿童");
        genreOptions.add("古装");
        genreOptions.add("历史");
        genreOptions.add("冒险");
        genreOptions.add("传记");
        genreOptions.add("早教");
        genreOptions.add("惊悚");
        genreOptions.add("其他");
        this.filterItems.add(new ScreeningItemType<>(genreOptions, 3));

        // 地区选项
        regionOptions = new ArrayList<>();
        regionOptions.add("全部地区");
        regionOptions.add("内地");
        regionOptions.add("美国");
        regionOptions.add("欧洲");
        regionOptions.add("日韩");
        regionOptions.add("中国台湾");
        regionOptions.add("中国香港");
        regionOptions.add("其他");
        this.filterItems.add(new ScreeningItemType<>(regionOptions, 4));
    }

    /**
     * 添加筛选行到UI
     * @param index 筛选类型索引
     */
    private void addFilterRow(final int index) {
        // Builds one horizontal row in the collapsible panel. Rows are added to
        // screeningSelectedItem and childAdapters in call order, so index 0 to 3 matches both the
        // option list and the selectedValues slot.
        RecyclerView child = new RecyclerView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        child.setPadding(0, ConvertUtils.dp2px(5.0F),0,ConvertUtils.dp2px(5.0F));
        child.setLayoutParams(layoutParams);
        screeningSelectedItem.addView(child);
        LinearLayoutManager layoutManager = new LinearLayoutManager(child.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        child.setLayoutManager(layoutManager);
        List<String> options = new ArrayList<>();
        // An index outside 0 to 3 would leave the row with an empty option list.
        switch (index) {
            case 0:
                options = sortOptions;
                break;
            case 1:
                options = categoryOptions;
                break;
            case 2:
                options = genreOptions;
                break;
            case 3:
                options = regionOptions;
                break;
        }
        ScreeningChildAdapter childAdapter = new ScreeningChildAdapter(options);
        this.childAdapters.add(childAdapter);
        // Captured for the listener. Later buildFilterOptions calls assign new lists to the
        // fields, but this row keeps reading the list it was built with, whose texts are the same.
        List<String> finalOptions = options;
        childAdapter.setListener(new ScreeningChildAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is the "all" option, stored as "" so the request treats the row as
                // unfiltered. Unlike the grid rows, no stats event is reported here.
                if (position == 0) {
                    selectedValues[index] = "";
                } else {
                    selectedValues[index] = finalOptions.get(position);
                }
                refreshSelectionText();
            }
        });
        child.setAdapter(childAdapter);
    }

    /**
     * 刷新选中的筛选条件文本显示
     */
    private void refreshSelectionText() {
        // Joins the non-empty selections with " · " in row order. For example, {"好评", "", "喜剧",
        // ""} gives "好评 · 喜剧", and all empty gives "综合".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < selectedValues.length; i++) {
            if (!selectedValues[i].isEmpty()) {
                if (stringBuilder.length() == 0) {
                    stringBuilder.append(selectedValues[i]);
                } else {
                    stringBuilder.append(" · ");
                    stringBuilder.append(selectedValues[i]);
                }
            }
        }
        String selection = stringBuilder.toString();
        if (selection.isEmpty()) {
            tvSelected.setText("综合");
        } else {
            tvSelected.setText(selection);
        }
        // Any filter change restarts from the first page and reloads; the adapter receives the
        // selectedValues array itself.
        this.page = 1;
        adapter.setSelectedValues(selectedValues);
        onRetry();
    }


    @Override
    public void onRetry() {
        super.onRetry();
        // Asks for 30 items of the current page. Sort is "screen_year" when the first sort option
        // is chosen and "score" for "好评". For example, 好评, 电影, all genres, 美国 sends "score", "2",
        // "-1", "美国".
        HttpUtils.INSTANCE.subscribe(HttpUtils.INSTANCE
                .createService(AppApi.class).getScreeningList(
                                page, 30,
                                selectedValues[0].isEmpty() ? "screen_year" : "score",
                                toScreenValue(selectedValues[1]),
                                selectedValues[2].isEmpty() ? "-1" : selectedValues[2],
                                selectedValues[3].isEmpty() ? "-1" : selectedValues[3]),
                        ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
                        new HttpObserver<PageResponseBean<FilterBean.ListBean>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Disposes the earlier subscription held in the inherited
                                // disposable field, if it is still active, before storing this
                                // one, so only the latest request stays subscribed.
                                if (disposable != null && !disposable.isDisposed()) {
                                    disposable.dispose();
                                }
                                disposable = d;
                            }

                            @Override
                            public void onSuccess(PageResponseBean<FilterBean.ListBean> pageResponseBean) {
                                // A response that is not successful changes no list; it ends
                                // the refresh or the load.
                                if (pageResponseBean.isSuccessful()) {
                                    List<FilterBean.ListBean> list = pageResponseBean.getData().getList();
                                    // A null list on a later page marks the end of data. On the
                                    // first page it resets the grid to the filter rows alone.
                                    if (list == null) {
                                        //列表为空
                                        if (page > 1) {
                                            //没有更多数据了
                                            ivRefresh.finishLoadMoreWithNoMoreData();
                                        } else {
                                            // After notifying, the placeholder is appended so the
                                            // grid shows a loading entry beneath the filter rows.
                                            filterItems.clear();
                                            // 构建筛选选项数据
                                            buildFilterOptions();
                                            adapter.notifyDataSetChanged();
                                            //第一次加载
                                            filterItems.add(loadingItem);
                                            ivRefresh.finishRefresh();
                                        }
                                    } else {
                                        //列表不为空
                                        if (page == 1) {
                                            // Page 1 replaces old results with fresh filter rows;
                                            // later pages append after the existing items.
                                            filterItems.clear();
                                            // 构建筛选选项数据
                                            buildFilterOptions();
                                        }
                                        for (int i = 0; i < list.size(); i++) {
                                            filterItems.add(new ScreeningItemType<>(list.get(i), 5));
                                        }
                                        if (adapter != null) {
                                            if (page == 1) {
                                                // Drops a placeholder left by an earlier empty first
                                                // page before showing results.
                                                if (filterItems.indexOf(loadingItem) != -1) {
                                                    filterItems.remove(loadingItem);
                                                }
                                                adapter.setNewData(filterItems);
                                                //刷新完成
                                                ivRefresh.finishRefresh();
                                                ivRefresh.resetNoMoreData();
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                adapter.setNewData(filterItems);
                                                // An empty later page stops further load-more;
                                                // otherwise loading finishes normally.
                                                if (list.size() == 0) {
                                                    ivRefresh.finishLoadMoreWithNoMoreData();
                                                } else {
                                                    ivRefresh.finishLoadMore();
                                                }
                                                adapter.notifyLoadMoreToLoading();
                                            }
                                        }
                                    }
                                } else if (page > 1) {
                                    // A failed later page is asked for again by the next load.
                                    page--;
                                    ivRefresh.finishLoadMore(false);
                                } else {
                                    ivRefresh.finishRefresh(false);
                                }
                            }
                        });
    }

    @Override
    public void initData() {
        // Uses adapter, so this must run after initViews has created it.
        super.initData();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {  //当列表滑动时，控制筛选栏的显示/隐藏
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Positions 0 to 3 are the filter rows. Once the first visible position reaches 3,
                // they are mostly scrolled off and the summary header appears.
                if (gridLayoutManager.findFirstVisibleItemPosition() >= 3) {
                    screeningSelectedHead.setVisibility(View.VISIBLE);
                } else {
                    screeningSelectedHead.setVisibility(View.GONE);
                }
                // Any scroll collapses the panel at once. A running animation is cancelled, and
                // its cancel handler also collapses the panel. An expanded panel (topMargin 0) is
                // pushed up by its own height.
                if (expandAnimator != null && expandAnimator.isRunning()) {
                    expandAnimator.cancel();
                }
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
                if (layoutParams.topMargin == 0) {
                    layoutParams.topMargin = -screeningSelectedItem.getHeight();
                    screeningSelectedItem.setLayoutParams(layoutParams);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        this.ivRefresh.setOnRefreshListener(new OnRefreshListener() {  //设置下拉刷新和上拉加载的回调
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down always reloads from the first page with the current filters.
                page = 1;
                onRetry();
            }
        });
        this.ivRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request, because onRetry reads it when building
                // the call.
                page++;
                onRetry();
            }
        });
        topBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any running refresh or load indicator before leaving for search.
                ivRefresh.finishRefresh();
                ivRefresh.finishLoadMore();
                SearchActivity.startActivity(ScreeningActivity.this);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object clicked = adapter.getItem(position);
                // Only result items (type 5) open playback; filter rows and the placeholder are
                // ignored. The item's payload is converted from a list bean to an album model.
                if (clicked instanceof ScreeningItemType) {
                    BaseItemType item = (ScreeningItemType) clicked;
                    if (item.getItemType() == 5) {
                        AlbumModel albumModel = AlbumModel.from((FilterBean.ListBean) item.getT());
                        VideoActivity.start(ScreeningActivity.this, albumModel);

                    }
                }


            }
        });
        this.screeningSelectedHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Height is read once per click. The animation runs from 0 to this height over 400
                // ms, and the update listener turns each value into a topMargin.
                final int height = screeningSelectedItem.getHeight();
                expandAnimator = ValueAnimator.ofInt(0, height);
                expandAnimator.setDuration(400);
                expandAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
                        // Direction is chosen when the run starts from the current margin: 0 means
                        // expanded, so this run collapses the panel.
                        if (layoutParams.topMargin == 0) {  //筛选栏已展开，开始收起动画
                            panelOpen = true;
                        } else {  //筛选栏已收起，开始展开动画
                            //隐藏筛选头部
                            screeningSelectedHead.setVisibility(View.GONE);
                            panelOpen = false;
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
                        // A run that ends collapsed shows the header again; an expanded panel
                        // keeps it hidden.
                        if (layoutParams.topMargin != 0) {  //如果未展开（topMargin不为0），显示头部
                            screeningSelectedHead.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
                        // A cancelled run, as from onScrolled, leaves the panel fully collapsed
                        // whichever way it was moving.
                        layoutParams.topMargin = -screeningSelectedItem.getHeight();
                        screeningSelectedItem.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
                        int animatedValue = (int) animation.getAnimatedValue();
                        // With height 200 and value 50, collapsing gives -50 and expanding gives
                        // -150; the runs end at -200 and 0.
                        layoutParams.topMargin = panelOpen ? -animatedValue : animatedValue - height;
                        screeningSelectedItem.setLayoutParams(layoutParams);
                    }
                });
                expandAnimator.start();
            }
        });
    }

    @Override
    public void initViews() {
        // Three columns: result cards take one column each, while filter rows and the placeholder
        // span the full width.
        this.gridLayoutManager = new GridLayoutManager(this, 3);
        this.gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        this.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {  //动态调整跨度
            @Override
            public int getSpanSize(int position) {
                // adapter is assigned later in this method; the lookup is only called once layout
                // runs after setAdapter.
                int itemType = adapter.getItem(position).getItemType();
                if (itemType == 5) {  //如果是列表项，跨度为1
                    return 1;
                }
                return 3;
            }
        });

        // 构建筛选选项数据
        buildFilterOptions();
        // 添加筛选行
        for (int i = 0; i < 4; i++) {
            // Option lists must exist before the rows are built; four rows are made, one per
            // selectedValues slot.
            addFilterRow(i);
        }

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new ScreeningDecoration());
        // The adapter shares filterItems, which buildFilterOptions has already filled with the
        // four filter rows.
        adapter = new ScreeningAdapter(filterItems);
        adapter.setListener(new ScreeningAdapter.OnChildSelectedListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onChildSelected(int position, int rowIndex) {
                // rowIndex is the grid row's item type, 1 to 4, one more than its selectedValues
                // and childAdapters index. Each case reports the chosen text, stores it (or "" for
                // position 0) and moves the matching panel row's highlight so both places agree.
                switch (rowIndex) {
                    case 1:
                        StatsReporter.reportEvent(ScreeningActivity.this, tag, sortOptions.get(position));
                        if (position == 0) {
                            selectedValues[0] = "";
                        } else {
                            selectedValues[0] = sortOptions.get(position);
                        }
                        childAdapters.get(0).setSelectedPosition(position);
                        childAdapters.get(0).notifyDataSetChanged();
                        break;
                    case 2:
                        StatsReporter.reportEvent(ScreeningActivity.this, tag, categoryOptions.get(position));
                        if (position == 0) {
                            selectedValues[1] = "";
                        } else {
                            selectedValues[1] = categoryOptions.get(position);
                        }
                        childAdapters.get(1).setSelectedPosition(position);
                        childAdapters.get(1).notifyDataSetChanged();
                        break;
                    case 3:
                        StatsReporter.reportEvent(ScreeningActivity.this, tag, genreOptions.get(position));
                        if (position == 0) {
                            selectedValues[2] = "";
                        } else {
                            selectedValues[2] = genreOptions.get(position);
                        }
                        childAdapters.get(2).setSelectedPosition(position);
                        childAdapters.get(2).notifyDataSetChanged();
                        break;
                    case 4:
                        StatsReporter.reportEvent(ScreeningActivity.this, tag, regionOptions.get(position));
                        if (position == 0) {
                            selectedValues[3] = "";
                        } else {
                            selectedValues[3] = regionOptions.get(position);
                        }
                        childAdapters.get(3).setSelectedPosition(position);
                        childAdapters.get(3).notifyDataSetChanged();
                        break;
                }
                refreshSelectionText();
            }
        });
        // Gives the grid adapter the panel rows' adapters; both lists keep the same row order.
        adapter.setChildAdapters(childAdapters);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Direction flag for the panel animation: true means the current run collapses it.
     * onAnimationStart sets it before any update reads it.
     */
    public boolean panelOpen = true;//筛选栏是否展开
    /**
     * Full-width placeholder of type 6 shown after an empty first page. The same instance is
     * searched for and removed when a first page with results arrives.
     */
    private final ScreeningItemType loadingItem = new ScreeningItemType<>(6);

}
