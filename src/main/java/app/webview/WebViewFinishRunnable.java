/*
 * Runnable that, when run, finishes the activity held by its CloseListener, which is given once at
 * construction.
 */
package app.webview;

import com.cydarex.qkmovie.ui.user.UserWebViewActivity;

public final class WebViewFinishRunnable implements Runnable{

    public final UserWebViewActivity.CloseListener target;

    public WebViewFinishRunnable(UserWebViewActivity.CloseListener target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.activity.finish();
    }
}
