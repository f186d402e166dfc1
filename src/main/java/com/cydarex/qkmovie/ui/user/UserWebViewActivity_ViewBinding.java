/*
 * Fills UserWebViewActivity's web view, its two header buttons and its title through ButterKnife,
 * and nulls them on unbind. The one-argument constructor searches the activity's decor view.
 * unbind throws if it runs a second time.
 */
package com.cydarex.qkmovie.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.ui.video.VideoPlayerWebView;

import butterknife.internal.Utils;

public class UserWebViewActivity_ViewBinding implements Unbinder {

    private UserWebViewActivity target;

    @UiThread
    public UserWebViewActivity_ViewBinding(UserWebViewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserWebViewActivity_ViewBinding(UserWebViewActivity target, View view) {
        this.target = target;
        // The webview id must resolve to a VideoPlayerWebView, because the activity calls
        // loadPageUrl on it.
        target.webView = Utils.findRequiredViewAsType(view, R.id.webview, "field 'webView'", VideoPlayerWebView.class);
        target.btnClose = Utils.findRequiredViewAsType(view, R.id.web_btn_close, "field 'btnClose'", ImageView.class);
        target.btnBack = Utils.findRequiredViewAsType(view, R.id.search_top_btn_back, "field 'btnBack'", ImageView.class);
        target.webViewHeaderTitle = Utils.findRequiredViewAsType(view, R.id.web_view_header_title, "field 'webViewHeaderTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserWebViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, which makes any later unbind hit the check above.
        this.target = null;
        target.webView = null;
        target.btnClose = null;
        target.btnBack = null;
        target.webViewHeaderTitle = null;
    }

}
