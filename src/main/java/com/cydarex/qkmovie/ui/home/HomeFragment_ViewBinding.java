/*
 * Binds HomeFragment's six public view fields to views in an inflated layout and clears them
 * again. The constructor looks up each id in source through Butter Knife's Utils, which requires
 * the view to exist and to have the declared type. unbind sets the stored target to null and then
 * each field, so a second call throws IllegalStateException.
 */
package com.cydarex.qkmovie.ui.home;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.cydarex.qkmovie.R;
import com.sunfusheng.marqueeview.MarqueeView;

import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which also marks the bindings as cleared.
     */
    private HomeFragment target;

    @UiThread
    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        // Throws if the id is missing or has another type; the quoted string names the field in
        // that error.
        target.homeTopSearchBox = Utils.findRequiredViewAsType(source, R.id.home_top_search_box, "field 'homeTopSearchBox'", LinearLayout.class);
        target.homeSearchMarqueeView = Utils.findRequiredViewAsType(source, R.id.home_top_search_marquee_view, "field 'homeSearchMarqueeView'", MarqueeView.class);
        target.homeTopBtnHistory = Utils.findRequiredViewAsType(source, R.id.home_top_btn_history, "field 'homeTopBtnHistory'", LinearLayout.class);
        target.homeTopBarBox = Utils.findRequiredViewAsType(source, R.id.home_top_bar_box, "field 'homeTopBarBox'", LinearLayout.class);
        target.homeTopTabLayout = Utils.findRequiredViewAsType(source, R.id.home_top_tab_layout, "field 'homeTopTabLayout'", TabLayout.class);
        target.homeContentViewPager = Utils.findRequiredViewAsType(source, R.id.home_content_view_pager, "field 'homeContentViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a repeated unbind fails at the null check above.
        this.target = null;

        target.homeTopSearchBox = null;
        target.homeSearchMarqueeView = null;
        target.homeTopBtnHistory = null;
        target.homeTopBarBox = null;
        target.homeTopTabLayout = null;
        target.homeContentViewPager = null;
    }
}
