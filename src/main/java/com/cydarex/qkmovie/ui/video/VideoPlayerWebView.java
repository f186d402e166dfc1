package com.cydarex.qkmovie.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.MarketUtils;
import app.util.MediaHelper;

import com.cydarex.qkmovie.App;

import java.net.URISyntaxException;

public class VideoPlayerWebView extends WebView {
    private static final String LOG_TAG = "PlayWebView";

    public VideoPlayerWebView(@NonNull Context context) {
        super(context);
        initSettings(context);
    }

    /**
     * Delegates straight to loadUrl.
     */
    public void loadPageUrl(String url) {
        loadUrl(url);
    }

    public VideoPlayerWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSettings(context);
    }

    public VideoPlayerWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings(context);
    }

    public VideoPlayerWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSettings(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings(Context context) {
        WebSettings websetting = getSettings();
        websetting.setJavaScriptEnabled(true);
        websetting.setUseWideViewPort(true);
        websetting.setLoadWithOverviewMode(true);
        websetting.setLoadsImagesAutomatically(true); //加载图片
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("intent://")) {
                        Intent intent = null;
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            // With component and selector cleared, resolution relies only on the
                            // action, data and categories carried in the URL.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                context.startActivity(intent);
                            }
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    // The prefix check lets both http and https through to the default handling.
                    if (!url.startsWith("http")) {
                        MediaHelper.logDebug(LOG_TAG, "处理自定义scheme-->" + url);
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MarketUtils.getInstance().launchMarketForDevice(App.getInstance(), "com.m1905.mobilefree");
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

}
