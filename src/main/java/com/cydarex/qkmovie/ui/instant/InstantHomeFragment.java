/*
 * Shows a strip of tabs tied to a ViewPager, whose pages come from InstantFragmentPagerAdapter
 * built from tabTitles, plus a search button that opens SearchActivity. initViews creates the
 * tabs, attaches the adapter and registers two listeners. The tab listener restyles titles and
 * scales the selected tab's label to 1.2x while shrinking the previous label back to 1x. The page
 * listener records currentPage and tells the adapter which page is selected. The visibility
 * callbacks reuse currentPage, and pass -1 to the adapter when the fragment is hidden.
 */
package com.cydarex.qkmovie.ui.instant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseMainFragment;
import com.cydarex.qkmovie.ui.search.SearchActivity;

import me.yokeyword.fragmentation.SupportFragment;

public class InstantHomeFragment extends BaseMainFragment {



    /**
     * These three fields are assigned by InstantHomeFragment_ViewBinding, so they are null before
     * binding and again after unbind.
     */
    @BindView(R.id.view_pager)
    @SuppressLint("NonConstantResourceId")
    public ViewPager viewPager;
    @BindView(R.id.home_top_tab_layout)
    @SuppressLint("NonConstantResourceId")
    public TabLayout homeTopTabLayout;
    @BindView(R.id.main_btn_search)
    public ImageView mainBtnSearch;

    /**
     * Created in initViews, and onSupportVisible, setUserVisibleHint and reloadCurrentPage all
     * call it, so initViews must run before any of them.
     */
    private InstantFragmentPagerAdapter pagerAdapter;
    /**
     * The first title must stay "精选" to match the check in initViews that enlarges that tab up
     * front.
     */
    public String[] tabTitles = new String[]{"精选", "高分", "剧情", "喜剧", "动作", "惊悚", };
    /**
     * Static, so one value is shared by every instance and can be read without a fragment
     * reference; this class writes it only in onTabSelected when a different tab becomes selected.
     */
    public static volatile int selectedPosition = 0;
    /**
     * The tab last handled by onTabSelected; it starts null, so the first selection always takes
     * the scaling branch.
     */
    private TabLayout.Tab selectedTab;
    /**
     * The label view currently scaled to 1.2x, which is scaled back to 1x when another tab is
     * selected.
     */
    private View selectedTabView;

    public static SupportFragment newInstance() {
        Bundle args = new Bundle();
        InstantHomeFragment fragment = new InstantHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_instant_home;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Selects the page the user left, as setUserVisibleHint does.
        pagerAdapter.selectFragment(currentPage);
    }

    @Override
    public void initViews() {

        mainBtnSearch.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            // The "ref" extra tells SearchActivity that the search was opened from this home
            // screen.
            intent.putExtra("ref", "首页");
            startActivity(intent);
        });

        //禁止所有Tab长按tips
        for (String s : tabTitles) {
            TabLayout.Tab tab = homeTopTabLayout.newTab();
            tab.view.setLongClickable(false);
            // Runs only on SDK levels above Build.VERSION_CODES.O, that is, API 27 and up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                //禁用tooltip
                tab.view.setTooltipText("");
            }
            tab.setText(s);
            homeTopTabLayout.addTab(tab);
            // Only the first title matches, so that tab starts enlarged before any selection
            // event. selectedTabView is seeded with its label so that onTabSelected can shrink it
            // later.
            if (s.equals("精选")) {
                LinearLayout linearLayout = tab.view;
                //放大缩小时，不会被裁剪
                linearLayout.setClipChildren(false);
                linearLayout.setClipToPadding(false);
                // The second child of the tab's layout is the view that gets scaled, both here and
                // in onTabSelected.
                View view = linearLayout.getChildAt(1);
                view.animate().scaleX(1.2f).scaleY(1.2f).start();
                selectedTabView = view;
            }
        }
        pagerAdapter = new InstantFragmentPagerAdapter(getChildFragmentManager(), tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // Linking the strip to the pager makes a swipe select the matching tab and a tap on a tab
        // change the page, so both listeners below fire for either gesture.
        homeTopTabLayout.setupWithViewPager(viewPager);

        homeTopTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Rewraps the trimmed title in a SpannableString with a NORMAL style span;
                // onTabUnselected does the same with a sans-serif typeface span.
                if (tab != null && tab.getText() != null) {
                    String s = tab.getText().toString().trim();
                    SpannableString spannableString = new SpannableString(s);
                    StyleSpan tabSelectSpan = new StyleSpan(Typeface.NORMAL);
                    spannableString.setSpan(tabSelectSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tab.setText(spannableString);
                    // Skips the animation when the same tab object is reported again. For example,
                    // moving from tab 0 to tab 3 shrinks tab 0's label to 1x, grows tab 3's label
                    // to 1.2x and sets selectedPosition to 3.
                    if (tab != selectedTab) {
                        selectedTab = tab;
                        //tab文字放大1.2倍
                        if (selectedTabView != null) {
                            selectedTabView.animate().scaleX(1f).scaleY(1f).start();
                        }
                        LinearLayout linearLayout = tab.view;
                        //放大缩小时，不会被裁剪
                        linearLayout.setClipChildren(false);
                        linearLayout.setClipToPadding(false);
                        View view = linearLayout.getChildAt(1);
                        view.animate().scaleX(1.2f).scaleY(1.2f).start();
                        selectedPosition = tab.getPosition();
                        selectedTabView = view;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getText() != null) {
                    String s = tab.getText().toString().trim();
                    SpannableString spannableString = new SpannableString(s);
                    TypefaceSpan typefaceSpan = new TypefaceSpan("sans-serif");
                    spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tab.setText(spannableString);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {


            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Storing the page lets onSupportVisible, setUserVisibleHint and reloadCurrentPage
                // address it later.
                currentPage = position;
                pagerAdapter.selectFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void reloadCurrentPage() {
        // Reloads the clips of the fragment at currentPage.
        pagerAdapter.reloadFragment(currentPage);
    }

    //当前选中的page
    private int currentPage = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes currentPage when the fragment becomes visible and -1 instead of a page index when
        // it is hidden.
        if (isVisibleToUser) {
            pagerAdapter.selectFragment(currentPage);
        } else {
            pagerAdapter.selectFragment(-1);
        }
    }

}
