/*
 * Runs a search screen that switches between a panel of past keywords and a paged list of album
 * results fetched from AppApi.search. The search button, the Enter and Search keys, and taps on
 * past keywords all hide the panel, store the keyword, reset paging to page 1 and send the first
 * request. Scrolling to the bottom of the list asks for the next page. The historyVisible flag
 * decides whether the button searches or goes back to the panel, and back press uses it too. The
 * page, reachedEnd and disposable fields pass paging state between the scroll listener and the
 * response callbacks.
 */
package com.cydarex.qkmovie.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.PageResponseBean;
import com.cydarex.qkmovie.ui.video.VideoActivity;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.api.AppApi;
import app.rank.simple.SimpleRankAdapter;
import app.util.MediaHelper;
import app.util.http.HttpObserver;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class SearchActivity extends BaseActivity {

    /**
     * Starts true, as the history view is what the screen shows first, so the first press of the
     * search button searches.
     */
    private boolean historyVisible = true; // 当前页面是否显示的历史搜索关键词
    private MultiTypeAdapter historyAdapter;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.search_top_btn_back_box)
    public ViewGroup searchBtnBack;        // 搜索页面后退按钮
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.search_top_edit_text)
    public EditText searchEditText;        // 搜索页面输入控件
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.search_top_btn_search)
    public LinearLayout searchBtnSearch; // 开始搜索按钮
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.search_top_btn_search_text)
    public TextView searchBtnSearchText;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.search_top_btn_close)
    public LinearLayout searchBtnClear;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.search_content_btn_clear)
    public ImageView searchBtnAllClear;    // 清除历史记录按钮
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.search_content_view)
    public NestedScrollView searchHistoryParentView;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.search_content_history_view)
    public SearchHistoryView searchHistoryView;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.search_content_result_view)
    public RecyclerView searchResultRecyclerView;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.search_refreshLayout)
    public SmartRefreshLayout refreshLayout;

    /**
     * Holds the adapter the result list shows. It is created in initResultView, so a search must
     * not start before initViews has run.
     */
    private MultiTypeAdapter resultAdapter;
    /**
     * Stays null until the first non-empty page or an empty first page arrives. After that it is
     * the very list the adapter shows, and it is changed in place.
     */
    private List<Object> resultItems;
    private List<Object> pendingItems;

    /**
     * Kept so the scroll listener can ask for further pages of the same search.
     */
    private String searchKeyword; // 搜索的关键词


    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * Holds the 1-based page of the latest request. It is raised before each next-page request and
     * lowered again when that request fails.
     */
    private int page = 1;
    /**
     * total and pageSize change only when the server returns an empty page, where they are used to
     * decide reachedEnd.
     */
    private int total = 1;
    private int pageSize  = 10;
    /**
     * Once true, scrolling to the bottom sends no more requests. Each new search sets it back to
     * false.
     */
    private boolean reachedEnd = false;

    @SuppressLint("NotifyDataSetChanged")
    private void addResults(List<?> moreItems) {
        if (moreItems == null) {
            return;
        }
        if (resultItems == null) {
            resultItems = new ArrayList<>();
            resultAdapter.setItems(resultItems);
        } else if (page == 1) {
            resultItems.clear();
        }

        resultItems.addAll(moreItems);
        resultAdapter.notifyDataSetChanged();
    }

    private void requestSearch(String keyword) {
        // Asks for 10 items of the current page. Callers must set page, and reset reachedEnd if
        // needed, before calling.
        HttpUtils.INSTANCE.subscribe(HttpUtils.INSTANCE.createService(AppApi.class).search(keyword, page, 10), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new HttpObserver<PageResponseBean<AlbumModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Disposes any earlier request that is still running, so only the newest one can
                // change the list. The scroll listener reads this same disposable.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed later page is asked for again at the next scroll to the end.
                if (page > 1) {
                    page -= 1;
                }
                // Stops the refresh layout's indicators so they don't stay on after a failure.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(PageResponseBean<AlbumModel> result) {
                // A response that is not successful is dropped with no change to the list; a later
                // page is asked for again.
                if (result.isSuccessful()) {
                    MediaHelper.logDebug("SEARCH", result.toString());
                    List<AlbumModel> list = result.getData().getList();

                    // 搜索结果为空，处理结果为空的情况
                    if (list == null || list.size() == 0) {
                        // On an empty page the paging fields are taken from the server's response,
                        // overwriting the page counted locally. An empty page at or past the last
                        // one ends the paging.
                        page = result.getData().getPage();
                        pageSize = result.getData().getPageSize();
                        total = result.getData().getTotal();
                        // Example: total 25 and pageSize 10 give ceil(2.5) = 3. An empty page 3
                        // sets reachedEnd, but an empty page 2 does not.
                        if (page >= Math.ceil((double)total/pageSize)) {
                            reachedEnd = true;
                        }

                        // An empty first page clears any old rows and tells the user nothing was
                        // found. An empty later page keeps the rows already shown.
                        if (page == 1) {
                            resultItems = new ArrayList<>();
                            resultAdapter.setItems(resultItems);
                            resultAdapter.notifyDataSetChanged();
                            ToastUtils.showLong("抱歉，平台未收录：" + keyword);
                        } else {
                            resultAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    // Only an empty page can set reachedEnd, so after the last full page one more
                    // request is sent, and it comes back empty.
                    addResults(list);
                } else if (page > 1) {
                    page -= 1;
                }
            }
        });
    }

    private void initResultView() {
        // Pull-to-refresh is turned off. New pages are asked for by the scroll listener below.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);

        resultAdapter = new MultiTypeAdapter();
        SimpleRankAdapter binder = new SimpleRankAdapter();
        binder.setItemClickListener(this::onResultItemClick);

        resultAdapter.register(AlbumModel.class, binder);
        // The layout manager is built with the application context, not the activity.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchResultRecyclerView.setLayoutManager(layoutManager); // 用来设置RecyclerView的布局
        searchResultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // True only when the list is scrolled away from the top and can't go further down.
                // A list shorter than the screen can't scroll up, so it never loads a second page
                // this way.
                if (searchResultRecyclerView.canScrollVertically(-1)
                        && !searchResultRecyclerView.canScrollVertically(1)) {
                    // 到达底部了
                    // A page still on its way is not asked for again.
                    if (reachedEnd || (disposable != null && !disposable.isDisposed())) {
                        return;
                    }
                    // The page is raised before the request. onError, or a response that is not
                    // successful, lowers it again.
                    page += 1;
                    requestSearch(searchKeyword);
                }
            }
        });
        searchResultRecyclerView.setAdapter(resultAdapter);
    }

    private void initHistoryAdapter() {
        historyAdapter = new MultiTypeAdapter();
    }

    private void onKeywordClicked(View view, String keyword) {
        searchFor(keyword);
    }

    /**
     * Only AlbumModel rows open the video screen. Other item types do nothing.
     */
    private void onResultItemClick(View view, Object item) {
        if (item instanceof AlbumModel) {
            VideoActivity.start(this, (AlbumModel) item); // 去播放
        }
    }

    /**
     * Runs the same steps as the first branch of onClickBtnSearch, but the keyword comes from a
     * past-keyword tap. It is written into the input with the cursor at the end. An empty keyword
     * is still searched but is not added to the history.
     */
    private void searchFor(String keyword) {
        searchBtnSearchText.setText(R.string.btn_cancel);
        refreshLayout.setVisibility(View.VISIBLE);
        searchResultRecyclerView.setVisibility(View.VISIBLE);
        searchHistoryParentView.setVisibility(View.GONE);
        historyVisible = false;
        searchKeyword = keyword;
        searchEditText.setText(keyword);
        searchEditText.setSelection(keyword.length());

        if (!StringUtils.isEmpty(keyword)) {
            searchHistoryView.addHistory(keyword);
        }

        KeyboardUtils.hideSoftInput(this);

        page = 1;
        reachedEnd = false;
        requestSearch(keyword); // 开始搜索
    }


    /**
     * 处理键盘的 搜索按钮 点击事件
     *
     * @param event 事件
     * @return boolean
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Either key runs the same toggle as the search button, once per press, when it is let go.
        if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            onClickBtnSearch(); // 点击搜索按钮开始搜索
        }
        // The key event still goes on to the normal handling, so it is not consumed here.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void initData() {
        super.initData();

        // A tap on a past keyword starts a full search for it.
        searchHistoryView.setOnItemClickListener((view, keyword) -> searchFor(keyword));

        // 输入框变动事件监听处理
        searchEditText.addTextChangedListener(new TextWatcher() {
                                                  @Override
                                                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                  }

                                                  @Override
                                                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                  }

                                                  @Override
                                                  public void afterTextChanged(Editable s) {
                                                  }
                                              }
        );

        // 输入法动作监听，不消费事件
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });
    }

    @Override
    public void initViews() {
        // initData runs before initResultView, so the history tap listener is in place before the
        // result adapter exists.
        initData();
        initResultView();
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.search_top_btn_back_box)
    public void onClickBtnBack() {
        this.finish();
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.search_content_btn_clear)
    public void onClickBtnClearHistory() {
        if (searchHistoryView != null) {
            searchHistoryView.clearHistory();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.search_top_btn_close)
    public void onClickBtnClearSearchText() {
        // Clears only the input. The results shown and the history are left unchanged.
        searchEditText.setText("");
    }

    @SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
    @OnClick(R.id.search_top_btn_search)
    public void onClickBtnSearch() {

        // When the panel is showing, this switches to results and searches. Otherwise it switches
        // back to the panel and clears the results.
        if (historyVisible) {
            searchBtnSearchText.setText(R.string.btn_cancel);
            refreshLayout.setVisibility(View.VISIBLE);
            searchResultRecyclerView.setVisibility(View.VISIBLE);
            searchHistoryParentView.setVisibility(View.GONE);
            // The keyword is read from the input as it stands. An empty string is still searched
            // but is not stored.
            String keyword = searchEditText.getText().toString();
            searchKeyword = keyword;
            // 开始搜索动作
            if (!StringUtils.isEmpty(keyword)) {
                searchHistoryView.addHistory(keyword);
            }

            page = 1;
            reachedEnd = false;
            KeyboardUtils.hideSoftInput(this);
            historyVisible = false;
            requestSearch(keyword); // 开始搜索
        } else {
            searchBtnSearchText.setText(R.string.btn_search);
            refreshLayout.setVisibility(View.GONE);
            searchResultRecyclerView.setVisibility(View.GONE);
            searchHistoryParentView.setVisibility(View.VISIBLE);

            // Results are cleared in place, so the adapter keeps the same list. The page is reset
            // by the next search, not here.
            if (resultItems != null) {
                resultItems.clear();
            }
            resultAdapter.notifyDataSetChanged();

            historyVisible = true;
        }
    }

    /**
     * 重写后退事件
     */
    @Override
    public void onBackPressedSupport() {
        // While results are showing, back returns to the panel instead of leaving the screen.
        if (!historyVisible) {
            onClickBtnSearch();
            return;
        }

        // The video view manager gets the back press first for the "list" tag, then for the
        // "seamless" tag. Only if neither consumes it does the activity close.
        if (MediaHelper.getVideoViewManager().onBackPress("list")) {
            return;
        }

        if (MediaHelper.getVideoViewManager().onBackPress("seamless")) {
            return;
        }

        super.onBackPressedSupport();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    // 辅助类方法

    public static void startActivity(@NonNull Context packageContext) {
        // Builds a plain intent with no extras. The screen always opens showing the history panel.
        Intent intent = new Intent(packageContext, SearchActivity.class);
        packageContext.startActivity(intent);
    }
}
