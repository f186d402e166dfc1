/*
 * Connects VideoInfoFragment's two @BindView fields to views found by id in the given root view,
 * and clears them again on unbind. findRequiredViewAsType fails when an id is missing or its view
 * has the wrong type. unbind drops the target first, so a second call throws IllegalStateException
 * instead of clearing twice.
 */
package com.cydarex.qkmovie.ui.video;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cydarex.qkmovie.R;

import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class VideoInfoFragment_ViewBinding implements Unbinder {
    private VideoInfoFragment target;

    @UiThread
    public VideoInfoFragment_ViewBinding(VideoInfoFragment playInfoFragment, View view) {
        this.target = playInfoFragment;
        playInfoFragment.refreshDetailLayout = Utils.findRequiredViewAsType(view, R.id.play_detail_refreshLayout, "field 'refreshDetailLayout'", RefreshLayout.class);
        playInfoFragment.recyclerDetailView = Utils.findRequiredViewAsType(view, R.id.play_detail_content, "field 'recyclerDetailView'", RecyclerView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        VideoInfoFragment playInfoFragment = this.target;
        if (playInfoFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        playInfoFragment.refreshDetailLayout = null;
        playInfoFragment.recyclerDetailView = null;
    }
}
