/*
 * Hosts five tab fragments in one container and switches between them when a child of the bottom
 * bar is clicked. The fragments array, the tab bar's children and current all share the same
 * indexes. showTab keeps the visible fragment, the selected tab and current in step, and
 * onBackToFirst lets a BaseMainFragment jump back to the first tab.
 */
package com.cydarex.qkmovie;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.base.BaseMainFragment;
import com.cydarex.qkmovie.ui.home.HomeFragment;
import com.cydarex.qkmovie.ui.instant.InstantHomeFragment;
import com.cydarex.qkmovie.ui.rank.RankFragment;
import com.cydarex.qkmovie.ui.user.UserFragment;
import com.cydarex.qkmovie.ui.screening.ScreeningFragment;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 主界面：底部栏切换各个标签页
 */
public class MainActivity extends BaseActivity implements BaseMainFragment.OnBackToFirstListener {
    /**
     * The order must match the tab bar's child views: fragment i is shown when child i is clicked.
     */
    private SupportFragment[] fragments;
    private ViewGroup tabBar;
    /**
     * Starts at 0, matching the fragment shown first and the tab marked as selected in initViews.
     */
    private int current;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        fragments = new SupportFragment[]{HomeFragment.newInstance(), InstantHomeFragment.newInstance(), RankFragment.newInstance(),
                ScreeningFragment.newInstance(), UserFragment.newInstance()};
        // All five fragments are added at once and only index 0 is shown; the others stay hidden
        // until showTab.
        loadMultipleRootFragment(R.id.main_container, 0, fragments);
        tabBar = findViewById(R.id.main_tab_bar);
        for (int i = 0; i < fragments.length; i++) {
            final int position = i;
            tabBar.getChildAt(i).setOnClickListener(v -> showTab(position));
        }
        tabBar.getChildAt(0).setSelected(true);
    }

    private void showTab(int position) {
        // Clicking the current tab does nothing, so the short-video page is not told again that it
        // is visible.
        if (position == current) {
            return;
        }
        showHideFragment(fragments[position], fragments[current]);
        // 短视频页只凭此播放、暂停
        if (fragments[current] instanceof InstantHomeFragment) {
            fragments[current].setUserVisibleHint(false);
        }
        if (fragments[position] instanceof InstantHomeFragment) {
            fragments[position].setUserVisibleHint(true);
        }
        tabBar.getChildAt(current).setSelected(false);
        tabBar.getChildAt(position).setSelected(true);
        current = position;
    }

    @Override
    public void onBackToFirst() {
        showTab(0);
    }
}
