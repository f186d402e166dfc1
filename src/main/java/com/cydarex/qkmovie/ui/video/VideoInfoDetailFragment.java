/*
 * Shows the album's introduction, with year, title, director, actors, area, score and description
 * filled once from the album passed to newInstance. Its close button hands control back to the
 * hosting VideoActivity, which hides this pane and shows the info pane.
 */
package com.cydarex.qkmovie.ui.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseChildFragment;
import com.cydarex.qkmovie.bean.AlbumModel;

/**
 * Description:详情简介
 */

public class VideoInfoDetailFragment extends BaseChildFragment {


    private static final String TAG = "PlayDetailIntroFragment";

    @BindView(R.id.intro_title)
    @SuppressLint("NonConstantResourceId")
    public TextView introTitle;
    @BindView(R.id.intro_btn_close)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout introBtnClose;
    @BindView(R.id.intro_year)
    @SuppressLint("NonConstantResourceId")
    public TextView introYear;
    @BindView(R.id.intro_actor)
    @SuppressLint("NonConstantResourceId")
    public TextView introActor;
    @BindView(R.id.intro_media_type)
    @SuppressLint("NonConstantResourceId")
    public TextView introType;
    @BindView(R.id.intro_score)
    @SuppressLint("NonConstantResourceId")
    public TextView introScore;
    @BindView(R.id.intro_director)
    @SuppressLint("NonConstantResourceId")
    public TextView introDirector;
    @BindView(R.id.intro_desc)
    @SuppressLint("NonConstantResourceId")
    public TextView introDesc;

    private VideoActivity videoActivity;

    /**
     * Stores the album in the arguments under TAG, where initViews reads it back; arguments are
     * kept when the fragment is recreated.
     */
    public static VideoInfoDetailFragment newInstance(AlbumModel albumModel) {
        Bundle args = new Bundle();
        args.putSerializable(TAG, albumModel);
        VideoInfoDetailFragment fragment = new VideoInfoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initViews() {
        super.initViews();
        // Assumes the host is VideoActivity; any other host fails this cast.
        videoActivity=(VideoActivity) this.activity;
        // The texts are set once here, so this pane keeps showing the album it was created with.
        AlbumModel album = (AlbumModel) getArguments().getSerializable(TAG);
        introYear.setText(album.getScreenYear());
        introTitle.setText(album.getName());
        introDirector.setText(album.getDirectorName());
        introActor.setText(album.getActorName());
        introType.setText(album.getAreaName());
        introScore.setText(album.getScore());
        introDesc.setText(album.getDescription());

        introBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hideDetailFragment commits asynchronously while showInfoFragment commits at
                // once, so the info pane is shown before the hide takes effect.
                videoActivity.hideDetailFragment();
                videoActivity.showInfoFragment();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_info_detail_intro;
    }
}
