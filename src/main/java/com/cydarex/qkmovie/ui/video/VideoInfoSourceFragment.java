/*
 * Shows the episodes of one play source as a grid inside the video screen and lets the user pick
 * one to play. newInstance puts the source model into the arguments; initViews reads it back,
 * picks the column count from the album's video type, builds EpisodeAdapter and fills it. initData
 * then wires the item and close clicks, so initViews must run before initData. selectedIndex is
 * shared state: the click handler and updateEpisodes write it, and EpisodeAdapter.convert reads it
 * to color the chosen row. Clicks are passed to the hosting VideoActivity, which plays the episode
 * or swaps this panel for the info panel.
 */
package com.cydarex.qkmovie.ui.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseChildFragment;
import com.cydarex.qkmovie.base.BoxItemDecoration;
import com.cydarex.qkmovie.bean.EnumAlbumVideoType;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.bean.PlaySourceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>类描述</b>： 手机端集合fragment<br>
 */
public class VideoInfoSourceFragment extends BaseChildFragment {
    /**
     * Also serves as the Bundle key under which newInstance stores the PlaySourceModel and
     * initViews reads it back.
     */
    private static final String TAG = "PlayDetailSourceFragment";
    @BindView(R.id.list_album_btn_close)
    @SuppressLint("NonConstantResourceId") public ImageView listBtnClose;
    @BindView(R.id.play_list_select_recycler_view)
    @SuppressLint("NonConstantResourceId") public RecyclerView recyclerView;

    private VideoActivity videoActivity;
    /**
     * Position of the highlighted episode. EpisodeAdapter.convert compares it with each row's
     * layout position, so it must index the same list the adapter shows.
     */
    private int selectedIndex = 0;
    private EpisodeAdapter episodeAdapter;
    /**
     * Stays 1 for any video type that initViews does not match.
     */
    private int spanCount = 1;

    public static VideoInfoSourceFragment newInstance(PlaySourceModel model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG, model);
        VideoInfoSourceFragment playDetailSourceFragment = new VideoInfoSourceFragment();
        playDetailSourceFragment.setArguments(bundle);
        return playDetailSourceFragment;
    }

    /**
     * 切换当前线路中的集合数据
     */
    public void updateEpisodes(List<PlayEpisodesModel> episodesModels, int selectPosition) {
        // The index is stored even when the adapter does not exist yet, but the list is only
        // replaced once initViews has built the adapter. A null or empty list clears the grid
        // rather than keeping the old episodes.
        selectedIndex = selectPosition;
        if (episodeAdapter != null) {
            if (episodesModels != null && episodesModels.size() > 0) {
                episodeAdapter.setNewData(episodesModels);
            } else {
                episodeAdapter.setNewData(new ArrayList<>());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_info_detail_playlist;
    }

    /**
     * activity中切换集合数据，adpater.notifydatachange
     */
    @Override
    public void initData() {
        super.initData();
        // episodeAdapter is created in initViews, so this line throws if initData runs first.
        episodeAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Tapping the episode that is already selected does nothing, so it is not restarted.
            // Otherwise the whole list is redrawn so that both the old row and the new row change
            // color.
            if (selectedIndex != position) {
                selectedIndex = position;
                getHostActivity(VideoInfoSourceFragment.this).playEpisode(position);
                adapter.notifyDataSetChanged();
                SnackbarUtils.dismiss();
            }

        });

        // Closing hides this panel and shows the info panel on the host activity.
        listBtnClose.setOnClickListener(v -> {
            getHostActivity(VideoInfoSourceFragment.this).hideSourceFragment();
            getHostActivity(VideoInfoSourceFragment.this).showInfoFragment();
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        // The cast requires the host to be a VideoActivity. getHostActivity returns this cached
        // value, which is null until this line runs.
        videoActivity = (VideoActivity) activity;
        PlaySourceModel listData = (PlaySourceModel) getArguments().getSerializable(TAG);

        listBtnClose.setOnClickListener(v -> {
            getHostActivity(VideoInfoSourceFragment.this).hideSourceFragment();
            getHostActivity(VideoInfoSourceFragment.this).showInfoFragment();
        });

        // videoType must be empty (NONE) or a numeric string; otherwise parseInt throws a
        // NumberFormatException.
        EnumAlbumVideoType enumAlbumVideoType = EnumAlbumVideoType.getByValue(videoActivity.albumModel.getVideoType());

        // Example: TV gives 4 columns, and ANIME, VARIETY and CHILD give 2. Any other type keeps
        // the default of 1.
        switch (enumAlbumVideoType) {
            case ANIME:
            case VARIETY:
            case CHILD:
                spanCount = 2;
                break;
            case TV:
                spanCount = 4;
                break;
        }

        episodeAdapter = new EpisodeAdapter(R.layout.item_play_list_episode, this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(videoActivity, spanCount, RecyclerView.VERTICAL, false);
        // The decoration is given the same span count as the layout manager, so its spacing
        // follows the same number of columns.
        BoxItemDecoration decoration = new BoxItemDecoration(8, spanCount, getContext());
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(episodeAdapter);
        // Without a model or an episode list, the adapter stays empty until updateEpisodes is
        // called.
        if (listData != null && listData.getEpisodes() != null) {
            episodeAdapter.setNewData(listData.getEpisodes());
        }
    }

    /**
     * Keeps the fragment so that each row can read its selectedIndex and, through getHostActivity,
     * the album's video type.
     */
    public static class EpisodeAdapter extends BaseQuickAdapter<PlayEpisodesModel, BaseViewHolder> {
        private final VideoInfoSourceFragment fragment;

        public EpisodeAdapter(int layoutResId, VideoInfoSourceFragment contextFragment) {
            super(layoutResId);
            fragment = contextFragment;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(@NonNull BaseViewHolder helper, PlayEpisodesModel item) {

            TextView textView = helper.getView(R.id.play_btn_episode);
            // By default a row shows two lines ending in an ellipsis. The TV case below switches
            // it back to a single line.
            textView.setSingleLine(false);
            textView.setLines(2);
            /*末尾省略*/
            textView.setEllipsize(TextUtils.TruncateAt.END);

            EnumAlbumVideoType enumAlbumVideoType = EnumAlbumVideoType.getByValue(getHostActivity(fragment).albumModel.getVideoType());
            // Example: episode "3" named "Pilot" shows as 第3集 Pilot for ANIME, as 第3期 Pilot for
            // VARIETY, as a centered 3 for TV, and as just Pilot for types not listed.
            switch (enumAlbumVideoType) {
                case TV:
                    textView.setGravity(Gravity.CENTER);
                    textView.setSingleLine(true);
                    textView.setText(item.getEpisode());
                    break;
                case ANIME:
                case CHILD:
                case GAME:
                case DOCUMENTARY:
                    textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    textView.setText("第" + item.getEpisode() + "集 " + item.getName());
                    break;
                case VARIETY:
                    textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    textView.setText("第" + item.getEpisode() + "期 " + item.getName());
                    break;
                default:
                    textView.setText(item.getName());
                    break;
            }
            // Orange marks the selected row and gray marks all others. Rows are rebound on
            // notifyDataSetChanged, which is how the click handler moves the highlight.
            if (helper.getLayoutPosition() == fragment.selectedIndex) {
                helper.setTextColor(R.id.play_btn_episode, ColorUtils.getColor(R.color.default_font_orange));
            } else {
                helper.setTextColor(R.id.play_btn_episode, ColorUtils.getColor(R.color.default_font_gray_small));
            }
        }
    }

    public static VideoActivity getHostActivity(VideoInfoSourceFragment fragment) {
        return fragment.videoActivity;
    }

}
