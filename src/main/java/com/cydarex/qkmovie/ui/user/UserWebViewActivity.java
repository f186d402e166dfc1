/*
 * Shows a web page with a title in a VideoPlayerWebView, after checking the URL passed in the
 * intent. startActivity stores the URL and the title under the URL and NAME extras, and initViews
 * reads them back. An invalid URL shows a toast and closes the screen a second later, while a
 * missing URL loads nothing. Back and close each finish after a one-second delay, and onDestroy
 * tears the web view down before the base class runs.
 */
package com.cydarex.qkmovie.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkmovie.App;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.ui.video.VideoPlayerWebView;

public class UserWebViewActivity extends BaseActivity {
    private static final String TAG = UserWebViewActivity.class.getSimpleName();

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.webview)
    public VideoPlayerWebView webView;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.web_btn_close)
    public ImageView btnClose;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.search_top_btn_back)
    public ImageView btnBack;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.web_view_header_title)
    public TextView webViewHeaderTitle;


    /**
     * Activity 启动
     *
     * @param context
     * @param url
     * @param name
     */
    public static void startActivity(Context context, String url, String name) {
        // The intent is built with the application context, but the caller's context is what
        // starts it.
        Intent intent = new Intent(App.getAppContext(), UserWebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("NAME", name);

        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initViews() {

        // 取出参数
        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        String name = intent.getStringExtra("NAME");

        // With no URL extra, nothing loads and the title stays unset; the buttons still work.
        if (url != null) {
            // Validity is decided by RegexUtils.isURL, and the title is only set for a URL that
            // passes.
            if (!RegexUtils.isURL(url)) {
                ToastUtils.showShort("不是正确的URL");
                // 延迟一秒关闭activity
                webView.postDelayed(this::finish, 1000);
            } else {
                webViewHeaderTitle.setText(name);
                webView.loadPageUrl(url);
            }
        }


        // 返回按钮
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finish is posted on the web view one second later; each extra tap posts
                // another finish.
                webView.postDelayed(() -> finish(), 1000);
            }
        });
        // 关闭按钮
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.postDelayed(() -> finish(), 1000);
            }
        });

    }

    @Override
    public void onDestroy() {
        // Torn down before super.onDestroy(), whose unbind nulls the bound field. The field is
        // nulled after destroy, so later code that null-checks webView skips the destroyed view.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Finishes at once, unlike the back and close buttons, which wait a second.
     */
    public void exitActivity() {
        finish();
    }
}
