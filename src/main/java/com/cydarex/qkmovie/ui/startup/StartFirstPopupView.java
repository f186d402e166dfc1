/*
 * Shows the first-launch agreement popup. A WebView renders the bundled protocol page, and script
 * on that page reaches a bridge registered as "action", whose two methods open the user agreement
 * and the privacy policy in UserWebViewActivity. Cancel needs two taps: the first arms exitPending
 * and shows a toast, and the second ends the process. Confirm stores the agreement flag in the
 * cached app config, tears down the WebView, dismisses the popup and reports true to the listener.
 * That listener must be set through setListener before confirm is tapped.
 */
package com.cydarex.qkmovie.ui.startup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.core.CenterPopupView;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.ui.user.UserWebViewActivity;

import app.storage.LocalCache;

public class StartFirstPopupView extends CenterPopupView {

    /**
     * Created in onCreate and set to null once destroyed, so the null checks in the confirm
     * handler and in onDestroy let whichever runs first destroy it while the other skips it.
     */
    private WebView webView;
    private ResultListener listener;
    //退出提示，杀进程 System.exit(0)
    private boolean exitPending = false;

    public StartFirstPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate() {
        super.onCreate();
        webView = findViewById(R.id.first_start_webview);
        WebSettings webSettings = webView.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);//允许加载本地url
        webSettings.setAllowContentAccess(true);//允许加载本地url
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片


        // 配置Webview
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl("file:///android_asset/protocol.html");
        // Page script calls action.jumpS() and action.jumpT(), and the bridge keeps the popup's
        // context so it can start the activity.
        webView.addJavascriptInterface(new JsBridge(getContext()), "action");

        findViewById(R.id.first_start_btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // exitPending is never reset, so after the first tap any later cancel tap ends the
                // process, however long afterwards it comes.
                if (!exitPending) {
                    exitPending = true;
                    ToastUtils.showShort("再按一次退出应用");
                } else {
                    //kill进程
                    System.exit(0);
                }
            }
        });

        findViewById(R.id.first_start_btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfigBean appConfigBean = LocalCache.getInstance().getAppConfig("");
                // Saved before the popup closes, so the next launch's check finds the agreement
                // confirmed and does not show this popup again.
                appConfigBean.setConfirmUserAgreement(true);
                LocalCache.getInstance().saveAppConfig(appConfigBean);

                if (null != webView) {
                    webView.stopLoading();
                    webView.destroy();
                    webView = null;
                }

                dismiss();
                listener.onResult(true);
            }
        });
    }

    /**
     * Returns this so the call can be chained onto the constructor before the popup is shown.
     */
    public StartFirstPopupView setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ResultListener {
        void onResult(boolean success);
    }

    @Override
    public void onDestroy() {
        if (null != webView) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public int getImplLayoutId() {
        // The layout must hold first_start_webview and both button ids looked up in onCreate.
        return R.layout.fragment_start_first;
    }

    public static class JsBridge {
        private final Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void jumpS() {
            UserWebViewActivity.startActivity(context, "http://img.movie-site.example/app/privacy.html?name=乐映电影", "用户许可协议");
        }

        @JavascriptInterface
        public void jumpT() {
            UserWebViewActivity.startActivity(context, "http://img.movie-site.example/app/all-privacy.html?name=乐映电影", "隐私政策");
        }
    }
}
