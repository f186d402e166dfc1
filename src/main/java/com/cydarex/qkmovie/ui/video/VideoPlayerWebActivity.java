/*
 * Shows a play episode's link in an in-app web view. initViews reads a serialized
 * PlayEpisodesModel from the intent extra under PLAY_SCREEN_KEY. Only when its link passes
 * RegexUtils.isURL does it set the header title to the episode name and load the link into the
 * bound VideoPlayerWebView. The back and close buttons both just finish the activity. initViews
 * relies on the @BindView fields already being set, as the binding class does, and onDestroy stops
 * and destroys the web view.
 */
package com.cydarex.qkmovie.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;

public class VideoPlayerWebActivity extends BaseActivity {
    /**
     * Key under which callers put a Serializable PlayEpisodesModel; initViews reads it back with
     * the same key.
     */
    public static final String PLAY_SCREEN_KEY = "playScreenKey";

    @BindView(R.id.webview)
    @SuppressLint("NonConstantResourceId")
    public VideoPlayerWebView webView;

    @BindView(R.id.search_top_btn_back)
    @SuppressLint("NonConstantResourceId")
    public ImageView btnBack;

    @BindView(R.id.web_btn_close)
    @SuppressLint("NonConstantResourceId")
    public ImageView btnClose;

    @BindView(R.id.web_view_header_title)
    @SuppressLint("NonConstantResourceId")
    public TextView webViewHeaderTitle;

    private PlayEpisodesModel playEpisode;

    /**
     * Starts with no PLAY_SCREEN_KEY extra, so initViews loads nothing and leaves the header
     * title as the layout sets it.
     */
    public static void startActivity(@NonNull Context context) {
        Intent intent = new Intent(context, VideoPlayerWebActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts the given intent as is, without checking its target or extras; a page loads only if
     * it targets this class and carries a PLAY_SCREEN_KEY extra.
     */
    public static void startActivity(@NonNull Context context, @NonNull Intent intent) {
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initViews() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep the
        // default status bar and layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Null when the extra is absent; a Serializable of another type under this key would make
        // the cast throw ClassCastException.
        playEpisode = (PlayEpisodesModel) getIntent().getSerializableExtra(PLAY_SCREEN_KEY);
        if (playEpisode != null) {
            // A link that fails the URL check gets a short toast and nothing loads, so the page
            // stays blank under the layout's default title.
            if (RegexUtils.isURL(playEpisode.getPlayLink())) {
                webViewHeaderTitle.setText(playEpisode.getName());
                webView.loadPageUrl(playEpisode.getPlayLink());
            } else {
                ToastUtils.showShort("不是正确的URL");
            }
        }

        // Back closes the screen outright rather than stepping back through the web view's
        // history.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Torn down before super.onDestroy(), whose unbind nulls the bound field. Nulling it
        // afterwards keeps later code off a destroyed view.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
