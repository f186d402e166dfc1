/*
 * Shows the screen for sources that play in a web page: a back button that leaves through the
 * activity's finishByPlayerType, and a button that opens PlayerWebActivity for the current
 * episode. The episode arrives as a serialized argument read in initData and can be replaced later
 * through setPlayEpisode.
 */
package com.cydarex.qkmovie.ui.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.cydarex.qkmovie.App;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseChildFragment;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;

public class VideoPlayerWebFragment extends BaseChildFragment {

    public static final String LOG_TAG = "PlayScreenFragment";
    /**
     * Used both as the fragment argument key and as the intent extra key for PlayerWebActivity.
     */
    public static final String PLAY_SCREEN_KEY = "playScreenKey";

    @BindView(R.id.player_btn_back)
    @SuppressLint("NonConstantResourceId")
    public ImageView btnBack;
    @BindView(R.id.player_btn_webview)
    @SuppressLint("NonConstantResourceId")
    public ImageView btnWebView;

    private PlayEpisodesModel playEpisode;
    private VideoActivity videoActivity;

    /**
     * Stores the episode under PLAY_SCREEN_KEY, the key initData reads back.
     */
    public static VideoPlayerWebFragment newInstance(PlayEpisodesModel playEpisodeModel) {
        Bundle args = new Bundle();
        args.putSerializable(PLAY_SCREEN_KEY, playEpisodeModel);
        VideoPlayerWebFragment fragment = new VideoPlayerWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_player_webview;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The listener reads videoActivity only when clicked, so it needs initData to have run by
        // then.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoActivity.finishByPlayerType();
            }
        });
        btnWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from the application context, but
                // PlayerWebActivity.startActivity receives the fragment's context. It carries
                // whatever playEpisode holds at click time, so setPlayEpisode affects later
                // clicks.
                Intent intent = new Intent(App.getAppContext(), PlayerWebActivity.class);
                intent.putExtra(PLAY_SCREEN_KEY, playEpisode);
                PlayerWebActivity.startActivity(getContext(), intent);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        videoActivity=(VideoActivity)activity;
        playEpisode = (PlayEpisodesModel) getArguments().getSerializable(PLAY_SCREEN_KEY);
    }

    public void setPlayEpisode(PlayEpisodesModel playEpisode) {
        this.playEpisode = playEpisode;
    }

    public PlayEpisodesModel getPlayEpisode() {
        return playEpisode;
    }
}
