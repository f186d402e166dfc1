/*
 * Half-screen video player that adds an AAVideoView with its controller to the activity's
 * container and, when the cached config enables ads, adds an ad component that gates the screen's
 * pause and resume. For the OBRILOR player type, FSPlayerController resolves a URL from the
 * current source and episode play links, and its callback feeds that URL to the view and starts
 * it. Source, episode and next-episode changes all go through playEpisode, which resets the
 * progress gate and ad cycle, releases the view and restarts playback. Indexes and current models
 * are mirrored into VideoActivity and VideoInfoFragment on every change. playerType is read when
 * initViews starts playback, so it must be set before then.
 */
package com.cydarex.qkmovie.ui.video.player;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.fun.xm.Definition;
import com.obrilor.playsdk.constant.FSError;
import com.cydarex.mediaplayer.player.AAVideoView;
import com.cydarex.mediaplayer.player.component.AVideoNormalController;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseChildFragment;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.bean.EnumPlayerType;
import com.cydarex.qkmovie.bean.EnumVideoType;
import com.cydarex.qkmovie.bean.PlaySourceModel;
import com.cydarex.qkmovie.ui.video.VideoActivity;
import com.cydarex.qkmovie.ui.video.VideoPlayerAdFragment;

import app.player.control.PlayerEventListener;
import app.video.playlist.DefinitionDialog;
import app.video.playlist.EpisodeDialog;
import app.video.playlist.SpeedDialog;
import app.video.fx.FSPlayerController;
import app.util.MediaHelper;
import app.storage.LocalCache;
import app.util.stats.StatsReporter;

import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videoplayer.player.BaseVideoView;

/**
 * 视频播放：主体页面
 */
public class VideoPlayerFragment extends BaseChildFragment {

    /**
     * Belongs to the activity's layout, not this fragment's view; the video view is inserted at
     * index 0 so the container's other children draw above it.
     */
    private FrameLayout container;
    private VideoActivity videoActivity;
    private AVideoNormalController controller;
    private AAVideoView videoView;
    private AlbumModel album;

    // ==================== 风行播放器 ====================
    private FSPlayerController playerController;
    /**
     * Holds the Definition objects from the latest onDefinition callback; it is what
     * DefinitionDialog lists.
     */
    private final List<Object> definitions = new ArrayList<>();

    // ==================== 广告 ====================
    private VideoPlayerAdFragment adFragment;
    /**
     * Decides whether onResume and onPause act on the player (true) or on the ad (false).
     */
    private boolean adFinished = false;

    // ==================== 状态 ====================
    private int definitionIndex = -1;
    /**
     * Save gate for saveWatchProgress. It opens on the first progress report of a video at least
     * 300 s long and is reset for each episode.
     */
    private boolean progressSaveEnabled = false;

    /**
     * These three indexes are copied into VideoActivity's fields of the same names whenever they
     * change.
     */
    public int playerType = 0;
    public int sourceIndex = 0;
    public int episodeIndex = 0;

    /**
     * The album travels through the arguments Bundle, so the model must be Serializable; initViews
     * reads it back.
     */
    public static VideoPlayerFragment newInstance(AlbumModel album) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_ALBUM_MODEL", album);
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_player_native;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The host activity must be a VideoActivity, or this cast throws.
        videoActivity = (VideoActivity) this.activity;
        container = videoActivity.findViewById(R.id.video_player_container);

        // initViews reads the album back from the arguments and replaces any album given earlier
        // through setAlbum.
        album = (AlbumModel) getArguments().getSerializable("KEY_ALBUM_MODEL");

        setupPlayer();
        StatsReporter.reportView(videoActivity, album.getAlbumId(),
                album.getName(), EnumVideoType.getString(album.getVideoType(), ""), "半屏");
    }

    private void setupPlayer() {
        AppConfigBean appConfigBean = LocalCache.getInstance().getAppConfig("");

        videoView = new AAVideoView(videoActivity);
        container.addView(videoView, 0);

        controller = new AVideoNormalController(videoView, videoActivity);
        controller.initComponents();

        // Ads are built only when the cached config's ad switch is 1; otherwise adFragment stays
        // null.
        if (appConfigBean.getAdSwitch() == 1) {
            adFragment = new VideoPlayerAdFragment(videoActivity);
            adFragment.loadAd();
            // Error, close and finish all mark the ad done and destroy it, which hands pause and
            // resume control back to the player in onPause and onResume.
            adFragment.setAdViewListener(new VideoPlayerAdFragment.AdViewListener() {
                @Override
                public void onAdError() {
                    adFinished = true;
                    adFragment.destroyAd();
                }

                @Override
                public void onAdClose() {
                    adFinished = true;
                    adFragment.destroyAd();
                }

                @Override
                public void onFinish() {
                    adFinished = true;
                    adFragment.destroyAd();
                    // The ad's own back button, out of full screen, leaves the screen through
                    // finishByPlayerType; an ad that plays to its end comes to onAdClose.
                    VideoPlayerFragment.this.videoActivity.finishByPlayerType();
                }

                @Override
                public void onAdClick() {

                }
            });
            controller.addControlComponent(adFragment);
        }
        // With no ad to wait for, the player follows the screen's pause and resume at once.
        adFinished = adFragment == null;

        videoView.setVideoController(controller);
        // Registers the view under the "seamless" tag in MediaHelper's shared view manager.
        MediaHelper.getVideoViewManager().add(videoView, "seamless");

        controller.setTitleText(album.getName());
        //  加水印
        controller.setIconSource(R.drawable.icon_play_fx_watermark);

        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Playing to the end marks the album finished and advances. playNextEpisode saves
                // progress first and shows a toast when there is no next episode.
                if (playState == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                    album.setmPlayFinished(true);
                    playNextEpisode();
                }
            }
        });

        startPlayback();
    }

    private synchronized void startPlayback() {
        // Only the OBRILOR player type starts playback. For any other type the view stays idle.
        if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.OBRILOR) {
            setupPlayerController();
        }
    }

    /**
     * Creates the controller and attaches both listeners only once. Later calls, from playEpisode,
     * reuse it and only request the current source's and episode's play links.
     */
    private void setupPlayerController() {
        if (playerController == null) {
            playerController = new FSPlayerController();
            playerController.setListener(new FSPlayerController.PlayerCallback() {
                @Override
                public void onReceiveUrl(String strUrl) {
                    videoView.setUrl(strUrl);
                    videoView.start();

                    // Reported for each URL received, so a definition switch that yields a new URL
                    // counts as another play.
                    StatsReporter.reportPlay(videoActivity, album.getAlbumId(),
                            album.getName(), EnumVideoType.getString(album.getVideoType(), ""), "半屏");
                }

                @Override
                public void onDefinition(List<Definition> definitionList, Definition curDefinition) {
                    // A null list keeps the previous definitions.
                    if (definitionList != null) {
                        definitions.clear();
                        definitions.addAll(definitionList);
                    }
                }

                @Override
                public void onFailed(FSError error) {
                    ToastUtils.showShort("风行解析错误");
                }
            });

            setupControllerListener();
        }
        playerController.play(videoActivity, album.getmCurrPlaySource().getPlayLink(), album.getmCurrPlayEpisodes().getPlayLink());
    }

    private void setupControllerListener() {
        if (controller == null) return;
        controller.setClickListener(new PlayerEventListener() {
            @Override
            public void onProgress(int position, int duration, int percent) {
                album.setmCurPercent(percent);
                // Duration arrives in milliseconds: 300000 ms gives 300 and opens the gate, while
                // 299000 ms gives 299 and never saves progress for that video.
                if (!progressSaveEnabled && duration / 1000 >= 300) {
                    progressSaveEnabled = true;
                    saveWatchProgress();
                }
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.av_top_btn_back) {
                    videoActivity.finishByPlayerType();
                } else if (view.getId() == R.id.av_btn_select_episodes) {
                    showEpisodeDialog();
                } else if (view.getId() == R.id.av_btn_speed) {
                    // The speed button's tag must hold an Integer speed index, or the unboxing
                    // cast fails.
                    showSpeedDialog((Integer) view.getTag());
                } else if (view.getId() == R.id.av_btn_selectHD) {
                    TextView definitionSelect = (TextView) view;
                    // This listener is attached only from setupPlayerController, after
                    // playerController is assigned, so it is non-null here.
                    if (playerController.getCurrentDefinition() != null) {
                        definitionSelect.setText(playerController.getCurrentDefinition().getDefinitionText());
                    }
                    showDefinitionDialog();
                } else if (view.getId() == R.id.av_btn_next_play) {
                    playNextEpisode();
                }
            }
        });
    }

    // ==================== Dialog 弹出方法 ====================

    private void showEpisodeDialog() {
        // With no episode list, the button does nothing.
        if (album.getmCurrPlaySource().getEpisodes() != null) {
            new EpisodeDialog(
                    videoActivity,
                    episodeIndex,
                    album.getmCurrPlaySource().getEpisodes()
            ).show();
        }
    }

    private void showDefinitionDialog() {
        // definitions is final and never null, so only the size check decides whether the dialog
        // opens.
        if (definitions != null && definitions.size() > 0) {
            new DefinitionDialog(videoActivity, definitionIndex, definitions).show();
        }
    }

    private void showSpeedDialog(int speedIndex) {
        new SpeedDialog(videoActivity, speedIndex).show();
    }

    // ==================== 清晰度切换 ====================

    public void onDefinitionSelected(Object definitionObj) {
        // Ignores anything that is not a Definition, and any call before the FS controller exists.
        if (!(definitionObj instanceof Definition) || playerController == null) {
            return;
        }
        if (videoView != null) {
            videoView.release();
        }
        controller.setBtnSelectText(((Definition) definitionObj).getDefinitionText());
        // Asks the FS player to switch, keyed by the current request's unique ID; the view was
        // released just before.
        playerController.getPlayer().changeDefinition(playerController.getRequestData().getUniqueID(), (Definition) definitionObj);
    }

    // ==================== 集数选择 ====================

    /**
     * 选择集数
     */
    public void selectEpisode(int index) {
        // Only moves the selection: it updates the info fragment and the current episode models
        // but neither changes episodeIndex nor starts playback.
        videoActivity.videoInfoFragment.selectEpisode(index);
        if (album.getmCurrPlayEpisodes().getEpisode() != null) {
            // Guards the list lookup: with 5 episodes, index 5 leaves the models unchanged.
            if (album.getmCurrPlaySource().getEpisodes().size() > index) {
                album.setmCurrPlayEpisodes(album.getmCurrPlaySource().getEpisodes().get(index));
                videoActivity.albumModel.setmCurrPlayEpisodes(album.getmCurrPlayEpisodes());
            }
        }
    }

    // ==================== 集数播放 ====================

    private void saveWatchProgress() {
        // Copies the view's position and duration into the album, then stores it in both play
        // history and the last-play record.
        if (!progressSaveEnabled || album == null) return;
        album.setmCurrentProcess(videoView.getCurrentPosition());
        album.setmTotalTime(videoView.getDuration());
        LocalCache.getInstance().addPlayHistory(album);
        LocalCache.getInstance().saveLastPlayRecord(album);
    }

    private void playNextEpisode() {
        if (EnumPlayerType.getByValue(playerType) != EnumPlayerType.OBRILOR) return;
        saveWatchProgress();
        if (album.getmCurrPlaySource().getEpisodes() != null
                && album.getmCurrPlaySource().getEpisodes().size() > episodeIndex + 1) {
            videoActivity.videoInfoFragment.selectEpisode(episodeIndex + 1);
            playEpisode(episodeIndex + 1);
        } else {
            ToastUtils.showShort("已经是最后一集了。");
        }
    }

    // ==================== 切换源 ====================

    public void selectSource(int index) {
        // List.get throws for an index outside the source list, so callers must pass a valid
        // index; only a null entry gets the toast.
        if (album.getSourceList().get(index) == null) {
            Toast.makeText(getContext(), "当前源不存在,请更换其他源。", Toast.LENGTH_SHORT).show();
            return;
        }
        sourceIndex = index;
        album.setmCurrPlaySource((PlaySourceModel) album.getSourceList().get(index));
        playerType = album.getmCurrPlaySource().getPlayType();
        videoActivity.playSourceModel = album.getmCurrPlaySource();
        videoActivity.sourceIndex = sourceIndex;
        videoActivity.playerType = playerType;

        // Clamps the episode to the new source's range: episodeIndex 12 on a source with 8
        // episodes becomes 7.
        if (episodeIndex > album.getmCurrPlaySource().getEpisodes().size() - 1) {
            episodeIndex = album.getmCurrPlaySource().getEpisodes().size() - 1;
            videoActivity.episodeIndex = episodeIndex;
        }
        playEpisode(episodeIndex);
        // Swaps the activity back from its screen fragment to this player, then syncs the info
        // fragment's source selection.
        videoActivity.hideScreenFragment();
        videoActivity.showPlayerFragment();
        videoActivity.videoInfoFragment.selectSource(sourceIndex);
    }

    /**
     * 指定集数播放
     */
    public void playEpisode(int index) {
        episodeIndex = index;
        videoActivity.episodeIndex = episodeIndex;
        // Each episode gets a fresh progress gate and ad cycle. The ad flag is cleared when there
        // are ads, and they are reloaded.
        progressSaveEnabled = false;
        // Same rule as in setupPlayer: with no ad component, the player is unblocked at once.
        adFinished = adFragment == null;

        if (playerController != null && playerController.getPlayer() != null) {
            // Pauses the FS player before switching so the previous episode stops while the new
            // URL is requested.
            playerController.getPlayer().onActivityPause();
        }
        // Each episode gets a new ad cycle: all loaded ads are destroyed and then reloaded.
        if (adFragment != null && adFragment.getAdHelperNativePro() != null) {
            adFragment.getAdHelperNativePro().destroyAllAd();
            adFragment.loadAd();
        }

        if (album.getmCurrPlaySource().getEpisodes() != null) {
            // index must be within the episode list, or get throws.
            album.setmCurrPlayEpisodes(album.getmCurrPlaySource().getEpisodes().get(index));
            videoActivity.playEpisodesModel = album.getmCurrPlayEpisodes();
        }
        videoActivity.videoInfoFragment.selectEpisode(episodeIndex);

        if (videoView != null) {
            // Releasing clears the old stream so that startPlayback's new URL plays from a fresh
            // state.
            videoView.release();
        }
        startPlayback();
    }

    // ==================== 辅助方法 ====================

    public void setSpeed(String speedText) {
        // Only updates the controller's speed label.
        if (controller != null) {
            controller.setSpeedSelect(speedText);
        }
    }

    /**
     * Returns false when back only left full screen, and true when the caller may go on. Other
     * player types return true without saving progress.
     */
    public boolean hideControllerOnBack() {
        if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.OBRILOR) {
            saveWatchProgress();
            if (controller != null) {
                if (controller.isFullScreenMode()) {
                    controller.toggleFullScreen();
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    public void setAlbum(AlbumModel album) {
        // initViews overwrites this field from the arguments, so a value set earlier does not
        // survive; only calls after initViews take effect.
        this.album = album;
    }

    public boolean isBackAllowed() {
        // True only when the view exists and did not handle back itself.
        return videoView != null && !videoView.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        if (adFragment != null) {
            adFragment.destroyAd();
        }
        if (playerController != null) {
            playerController.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until the ad finishes, only the ads are resumed. The player resumes only after
        // onAdError, onAdClose or onFinish.
        if (adFinished) {
            if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.OBRILOR) {
                videoView.resume();
                if (playerController != null) {
                    playerController.resume();
                }
            }
        } else {
            if (adFragment != null) {
                adFragment.resumeAd();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adFinished) {
            if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.OBRILOR) {
                // A view still preparing is released instead of paused. The FS controller is
                // paused whenever ads are done, whatever the player type.
                if (videoView.getCurrentPlayState() == BaseVideoView.STATE_PREPARING) {
                    videoView.release();
                } else {
                    videoView.pause();
                }
            }
            if (playerController != null) {
                playerController.pause();
            }
        } else {
            if (adFragment != null) {
                adFragment.pauseAd();
            }
        }
    }
}
