/*
 * Builds the ranking screen: a tab strip above a ViewPager with one RankChildFragment per rank
 * label from the server. initViews stamps the current time, installs an empty pager adapter and
 * links the tabs to the pager. lazyLoad then fetches the labels and, on success, installs a fresh
 * adapter filled with them, and the tabs follow that change. initData adds a tab listener that
 * scales up the selected tab, restores the previous one and stores the selected index in the
 * static currentTabPosition.
 */
package com.cydarex.qkmovie.ui.rank;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseMainFragment;
import com.cydarex.qkmovie.bean.MenuModel;
import com.cydarex.qkmovie.bean.ResponseBean;
import com.cydarex.qkmovie.ui.search.SearchActivity;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;

import app.api.AppApi;
import app.util.MediaHelper;
import app.util.http.HttpObserver;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RankFragment extends BaseMainFragment {

    /**
     * Static and volatile, so every instance shares it and other threads see the latest value;
     * only tab selection writes it.
     */
    public static volatile int currentTabPosition = 0;
    /**
     * The tab child scaled up last, kept so it can be scaled back when another tab is selected.
     */
    private View selectedTabView;

    /**
     * Compared with the newly selected tab so reselecting the same tab does not rerun the
     * animation.
     */
    private TabLayout.Tab selectedTab;

    private RankFragmentPagerAdapter pagerAdapter;

    @BindView(R.id.rank_btn_search)
    @SuppressLint("NonConstantResourceId")
    public ImageView rankBtnSearch;
    @BindView(R.id.rank_top_hot_time)
    @SuppressLint("NonConstantResourceId")
    public TextView rankHotTime;
    @BindView(R.id.rank_top_tab_box)
    @SuppressLint("NonConstantResourceId")
    public TabLayout rankTabBoxLayout;
    @BindView(R.id.rank_content_view_pager)
    @SuppressLint("NonConstantResourceId")
    public ViewPager rankViewPager;

    /**
     * 是否已经加载到了数据
     */
    private boolean dataLoaded = false;

    /**
     * Replaced by the list from each successful label response.
     */
    private List<MenuModel> menuList = new ArrayList<>();

    public static RankFragment newInstance() {
        Bundle args = new Bundle();
        RankFragment fragment = new RankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Reset on every lazy load and set true only when a successful label response arrives.
        dataLoaded = false;
        HttpUtils.INSTANCE
                .subscribe(HttpUtils.INSTANCE.createService(AppApi.class).getRankLabels(),
                        ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new HttpObserver<ResponseBean<List<MenuModel>>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Any earlier label request still running is disposed before this
                                // one is kept.
                                if (disposable != null && !disposable.isDisposed()) {
                                    disposable.dispose();
                                }
                                disposable = d;
                            }

                            @Override
                            public void onNext(ResponseBean<List<MenuModel>> result) {
                                if (result.isSuccessful()) {
                                    dataLoaded = true;
                                    MediaHelper.logDebug("RANK", result.toString());
                                    menuList = result.getData();
                                    // A new adapter brings an empty fragment cache, so every page
                                    // gets a new RankChildFragment for the new labels.
                                    rankViewPager.setAdapter(pagerAdapter = new RankFragmentPagerAdapter(getChildFragmentManager()));
                                    if (pagerAdapter != null) {
                                        // updateMenus ignores a null or empty list, which leaves
                                        // the pager with no pages.
                                        pagerAdapter.updateMenus(menuList);
                                    }
                                }
                            }
                        });
    }

    @Override
    public void initData() {
        super.initData();
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab != null && tab.getText() != null) {
                    String title = tab.getText().toString().trim();
                    SpannableString spannableString = new SpannableString(title);
                    // The selected tab's title is rewrapped with a normal style span over its
                    // whole length.
                    spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tab.setText(spannableString);
                    if (tab != selectedTab) {
                        selectedTab = tab;
                        if (selectedTabView != null) {
                            selectedTabView.animate().scaleX(1.0f).scaleY(1.0f).start();  // 还原上一个
                        }
                        // Clipping is turned off so the child scaled to 1.1 can draw past the
                        // tab's bounds.
                        LinearLayout tabView = tab.view;
                        tabView.setClipChildren(false);
                        tabView.setClipToPadding(false);
                        View currentTabView = tabView.getChildAt(1);
                        currentTabView.animate().scaleX(1.1f).scaleY(1.1f).start();  // 设置当前选中项的缩放动画

                        currentTabPosition = tab.getPosition();
                        selectedTabView = currentTabView;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getText() != null) {
                    String title = tab.getText().toString().trim();
                    SpannableString spannableString = new SpannableString(title);
                    // An unselected tab gets the same sans-serif span that the pager adapter puts
                    // on page titles.
                    spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tab.setText(spannableString);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        rankTabBoxLayout.addOnTabSelectedListener(tabSelectedListener);

        // The listener is added after the tabs exist, so the tab already selected is handled by
        // calling it directly; with no tabs, getTabAt returns null and this is skipped.
        TabLayout.Tab rankFirstTab = rankTabBoxLayout.getTabAt(0);
        if (rankFirstTab != null) {
            tabSelectedListener.onTabSelected(rankFirstTab);
        }
        //跳转到搜索页面
        rankBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.startActivity(getActivity());
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initViews() {
        // The time is formatted as hours and minutes, for example 14:05, and is set only when the
        // views are created.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        rankHotTime.setText("基于实时热度排行 "+simpleDateFormat.format(new Date())+" 更新");
        // Keeps one page on each side of the current page alive.
        rankViewPager.setOffscreenPageLimit(1);
        rankViewPager.setAdapter(pagerAdapter = new RankFragmentPagerAdapter(getChildFragmentManager()));
        rankTabBoxLayout.setupWithViewPager(rankViewPager);
    }

    @Override
    public void onPause() {
        super.onPause();
        disposeRequest();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nav_rank;
    }
}
