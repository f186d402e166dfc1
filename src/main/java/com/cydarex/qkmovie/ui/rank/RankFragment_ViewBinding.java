/*
 * Connects RankFragment's view fields to the inflated layout. The constructor needs a root view
 * that holds all four ids, and Butter Knife's findRequiredViewAsType throws if one is missing or
 * of the wrong type. unbind can run only once per binding.
 */
package com.cydarex.qkmovie.ui.rank;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.cydarex.qkmovie.R;

import butterknife.internal.Utils;

/**
 * Looks up the four views of RankFragment by id and assigns them to its fields. unbind() clears
 * those fields again.
 */
public class RankFragment_ViewBinding implements Unbinder {
    private RankFragment target;

    @UiThread
    public RankFragment_ViewBinding(RankFragment target, View source) {
        this.target = target;

        target.rankBtnSearch = Utils.findRequiredViewAsType(source, R.id.rank_btn_search, "field 'rankBtnSearch'", ImageView.class);
        target.rankHotTime = Utils.findRequiredViewAsType(source, R.id.rank_top_hot_time, "field 'rankHotTime'", TextView.class);
        target.rankTabBoxLayout = Utils.findRequiredViewAsType(source, R.id.rank_top_tab_box, "field 'rankTabBoxLayout'", TabLayout.class);
        target.rankViewPager = Utils.findRequiredViewAsType(source, R.id.rank_content_view_pager, "field 'rankViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RankFragment target = this.target;
        // A second unbind finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding forgets its target before the view fields are cleared.
        this.target = null;

        target.rankBtnSearch = null;
        target.rankHotTime = null;
        target.rankTabBoxLayout = null;
        target.rankViewPager = null;
    }
}
