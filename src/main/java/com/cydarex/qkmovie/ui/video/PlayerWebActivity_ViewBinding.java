/*
 * Fills the four view fields of PlayerWebActivity from the views with matching ids and clears them
 * on unbind. Each lookup is required, so a missing id or a view of another type stops binding with
 * an error that names the field.
 */
package com.cydarex.qkmovie.ui.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkmovie.R;

import butterknife.internal.Utils;

public class PlayerWebActivity_ViewBinding implements Unbinder {
    private PlayerWebActivity target;

    @UiThread
    public PlayerWebActivity_ViewBinding(PlayerWebActivity target) {
        // Uses the window's decor view as the search root, so the ids are looked up across the
        // whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PlayerWebActivity_ViewBinding(PlayerWebActivity target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webview,"field 'webView'", VideoPlayerWebView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.search_top_btn_back,"field 'btnBack'" , ImageView.class);
        target.btnClose = Utils.findRequiredViewAsType(source, R.id.web_btn_close,"field 'btnClose'" , ImageView.class);
        target.webViewHeaderTitle = Utils.findRequiredViewAsType(source, R.id.web_view_header_title,"field 'webViewHeaderTitle'" , TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlayerWebActivity target = this.target;
        // A second unbind finds target already cleared and throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.btnBack = null;
        target.btnClose = null;
        target.webViewHeaderTitle = null;
    }
}
