/*
 * Shows one episode's play link in a VideoPlayerWebView under a header that carries the episode
 * name. initViews takes the episode from the "playScreenKey" intent extra and loads its link only
 * when RegexUtils.isURL accepts it, otherwise showing a toast. The back and close buttons both
 * finish the activity, and onDestroy releases the web view.
 */
package com.cydarex.qkmovie.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

public class PlayerWebActivity extends BaseActivity {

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

    private PlayEpisodesModel playEpisodes;

    /**
     * Sends an intent with no extras, so initViews finds no episode and leaves the web view empty;
     * the header buttons still work.
     */
    public static void startActivity(@NonNull Context context) {
        Intent intent = new Intent(context, PlayerWebActivity.class);
        startActivity(context, intent);
    }

    /**
     * The caller builds the intent, so this overload is the one that can carry the "playScreenKey"
     * episode.
     */
    public static void startActivity(@NonNull Context context, @NonNull Intent intent) {
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public  void initViews(){
        // getSerializableExtra yields null when the extra is missing, which skips the loading
        // block below.
        this.playEpisodes= (PlayEpisodesModel) getIntent().getSerializableExtra("playScreenKey");
        String url ="";
        if (this.playEpisodes!=null){
            url=this.playEpisodes.getPlayLink();
            // A link that fails the check leaves the title unset and nothing loaded; the page
            // stays open with only the toast.
            if( RegexUtils.isURL(url)){
                webViewHeaderTitle.setText(this.playEpisodes.getName());
                webView.loadPageUrl(url);
            }else{
                ToastUtils.showShort("不是正确的URL");
            }
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
    @Override
    public void onDestroy() {
        // Torn down before super.onDestroy(), whose unbind nulls the bound field. Loading is
        // stopped before destroy. Nulling the field makes a repeated call skip the teardown.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
