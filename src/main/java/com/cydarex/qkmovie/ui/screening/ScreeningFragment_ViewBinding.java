/*
 * Binds ScreeningFragment's eight view fields by resource ID from the given root view when
 * constructed, and unbind sets them all back to null. findRequiredViewAsType fails with a message
 * naming the field if a view is missing or is of another type. A second unbind throws
 * IllegalStateException, because the first one already cleared target.
 */
package com.cydarex.qkmovie.ui.screening;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cydarex.qkmovie.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import butterknife.internal.Utils;

public class ScreeningFragment_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind runs. A null value marks bindings that are already cleared.
     */
    private ScreeningFragment target;

    /**
     * Must run on the UI thread; each lookup casts the found view to the declared type of its
     * field.
     */
    @UiThread
    public ScreeningFragment_ViewBinding(ScreeningFragment target, View source) {
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.ivRefresh = Utils.findRequiredViewAsType(source, R.id.iv_refresh, "field 'ivRefresh'", SmartRefreshLayout.class);
        target.screeningSelectedItem = Utils.findRequiredViewAsType(source, R.id.screening_selected_item, "field 'screeningSelectedItem'", LinearLayout.class);
        target.topTitleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'topTitleView'", TextView.class);
        target.topBtnSearch = Utils.findRequiredViewAsType(source, R.id.top_btn_search, "field 'topBtnSearch'", ImageView.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", FrameLayout.class);
        target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
        target.screeningSelectedHead = Utils.findRequiredViewAsType(source, R.id.screening_selected_head, "field 'screeningSelectedHead'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads target into a local before clearing the field, so this call can still null the
        // views while any later call hits the check below.
        ScreeningFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recyclerView = null;
        target.ivRefresh = null;
        target.screeningSelectedItem = null;
        target.topTitleView = null;
        target.topBtnSearch = null;
        target.header = null;
        target.tvSelected = null;
        target.screeningSelectedHead = null;
    }
}
