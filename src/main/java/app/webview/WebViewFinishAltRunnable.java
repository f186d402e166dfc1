/*
 * Runnable that, when run, finishes the activity held by its BackListener, which is given once at
 * construction.
 */
package app.webview;

import com.cydarex.qkmovie.ui.user.UserWebViewActivity;

public final class WebViewFinishAltRunnable implements Runnable{

    public final UserWebViewActivity.BackListener target;

    public WebViewFinishAltRunnable(UserWebViewActivity.BackListener target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.activity.finish();
    }
}
