/*
 * Hosts the native half-screen player for one album inside VideoActivity. initData casts the
 * activity, reads the serialized album, builds an AAVideoView with its controller inside the bound
 * container, and reports a page view. For OBRILOR sources, FSPlayerController turns the current
 * source and episode play links into a stream URL. That URL passes through the cache proxy before
 * the view starts. Finishing an episode, the next button, or switchEpisode releases the view and
 * plays again with the same helper. Progress goes to LocalCache only after 300 s of an episode
 * have played, and the fragment mirrors its source, episode and type choices into the activity's
 * fields.
 */
package com.cydarex.qkmovie.ui.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.fun.xm.Definition;
import com.obrilor.playsdk.constant.FSError;
import com.cydarex.mediaplayer.player.AAVideoView;
import com.cydarex.mediaplayer.player.AVideoController;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseChildFragment;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.bean.EnumPlayerType;
import com.cydarex.qkmovie.bean.EnumVideoChineseType;

import app.video.playlist.DefinitionDialog;
import app.video.playlist.EpisodeDialog;
import app.video.playlist.SpeedDialog;
import app.video.fx.FSPlayerController;
import app.util.MediaHelper;
import app.modules.movie.util.stats.StatsReporter;
import app.storage.LocalCache;
import app.player.AppContext;
import app.player.cache.CacheManager;
import app.player.control.PlayerEventListener;

import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videoplayer.player.BaseVideoView;

/**
 * Half-screen native player for one album. Ads run first as a controller component. Playback
 * starts only when playerType maps to OBRILOR.
 */
public class VideoPlayerNativeFragment extends BaseChildFragment {

    private static final String LOG_TAG = "VideoPlayerNativeFragment";

    /**
     * Filled by VideoPlayerNativeFragment_ViewBinding from R.id.video_player_container;
     * initPlayerViews inserts the video view at index 0, beneath any other children.
     */
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.video_player_container)
    public FrameLayout playerFrameLayout;

    /**
     * Built once in initPlayerViews; it carries the ad component (when ads are on) ahead of the
     * gesture view and relays progress and button clicks back through setupControllerListener.
     */
    private AVideoController videoController;
    private AAVideoView videoView;
    private VideoPlayerAdFragment adFragment;
    private VideoActivity videoActivity;

    /**
     * Created lazily by the first initPlayer call and reused for every later episode; onDestroy
     * destroys it and sets it to null, so later callers check for null.
     */
    private FSPlayerController playHelper;
    /**
     * Replaced only when onDefinition delivers a non-null list; an empty list clears it. The same
     * list object is handed to DefinitionDialog.
     */
    private final List<Object> definitions = new ArrayList<>();
    /**
     * Decides whether pause and resume go to the ads or to the player. The ad callbacks set it;
     * with no ad fragment it is set at once, and switchEpisode resets it for each episode.
     */
    private boolean adCompleted = false;
    /**
     * Raw value mapped through EnumPlayerType.getByValue at each check; selectSource overwrites it
     * from the chosen source's play type.
     */
    public int playerType = 0;
    public int sourceIndex = 0;
    public int episodeIndex = 0;
    /**
     * Passed to DefinitionDialog as the selected index; nothing in this class changes it from -1.
     */
    private int definitionIndex = -1;
    /**
     * Gate for saveProgress: set once an episode passes 300 s of play, cleared again by
     * switchEpisode.
     */
    private boolean progressRecorded = false;
    /**
     * Mutated in place as the user changes source or episode and as progress arrives.
     */
    private AlbumModel album;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_player_native;
    }

    @Override
    public void initData() {
        super.initData();
        // The cast and the album lookup must come before initPlayerViews, whose callbacks use
        // videoActivity and whose title uses album.getName().
        videoActivity = (VideoActivity) activity;
        album = (AlbumModel) getArguments().getSerializable("KEY_ALBUM_MODEL");
        initPlayerViews();
        // An empty video type counts as 0; Integer.parseInt throws if it is other non-numeric text.
        StatsReporter.reportPageView(videoActivity, album.getAlbumId(), album.getName(), EnumVideoChineseType.getByValue(album.getVideoType().isEmpty() ? 0 : Integer.parseInt(album.getVideoType())),"半屏");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        if (adFragment != null) {
            adFragment.destroyAds();
        }
        if (playHelper != null) {
            playHelper.destroy();
        }
        playHelper = null;
    }

    /**
     * Before ads finish only the ads are paused. Afterwards an OBRILOR view still in
     * STATE_PREPARING is released instead of paused, and the helper is paused for any player type.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!adCompleted) {
            if (adFragment != null) {
                adFragment.pauseAds();
            }
        } else {
            if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.OBRILOR) {
                if (videoView.getCurrentPlayState() == BaseVideoView.STATE_PREPARING) {
                    videoView.release();
                } else {
                    videoView.pause();
                }
            }
            if (playHelper != null) {
                playHelper.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!adCompleted) {
            if (adFragment != null) {
                adFragment.resumeAds();
            }
        } else {
            // Only a OBRILOR playback is resumed, and the helper is resumed only alongside the
            // view.
            if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.OBRILOR) {
                videoView.resume();
                if (playHelper != null) {
                    playHelper.resume();
                }
            }
        }
    }

    /**
     * Builds the view hierarchy in a fixed order: view into the container, controller, optional ad
     * component, gesture view, then controller attached to the view. Ads are enabled only when the
     * config's ad switch equals 1.
     */
    private void initPlayerViews() {
        AppConfigBean appConfigBean = LocalCache.getInstance().getAppConfig("");
        videoView = new AAVideoView(videoActivity);
        playerFrameLayout.addView(videoView, 0);

        videoController = new AVideoController(videoView, videoActivity);
        if (appConfigBean.getAdSwitch() == 1) {
            adFragment = new VideoPlayerAdFragment(videoActivity);
            // All three terminal callbacks set adCompleted before destroying the ads, so onPause
            // and onResume switch to driving the player from then on.
            adFragment.setCallback(new VideoPlayerAdFragment.AdCallback() {
                @Override
                public void onFinish() {
                    // The ad's own back button leaves the screen through finishByPlayerType.
                    adCompleted = true;
                    adFragment.destroyAds();
                    videoActivity.finishByPlayerType();
                }

                @Override
                public void onRootClick() {

                }

                @Override
                public void onAdFailed() {
                    adCompleted = true;
                    adFragment.destroyAds();
                }

                @Override
                public void onAdClosed() {
                    adCompleted = true;
                    adFragment.destroyAds();
                }
            });
            videoController.addControlComponent(adFragment);
        }
        // With no ad to wait for, the player follows the screen's pause and resume at once.
        adCompleted = adFragment == null;
        videoController.addControlComponent(new GestureView(videoActivity));
        videoView.setVideoController(videoController);
        MediaHelper.getVideoViewManager().add(videoView, "seamless");

        videoController.setTitleText(album.getName());
        videoController.setIconSourceView(R.drawable.icon_play_fx_watermark);
        // Only STATE_PLAYBACK_COMPLETED acts: it marks the album finished and advances to the next
        // episode; every other state is ignored.
        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case BaseVideoView.STATE_IDLE:
                        break;
                    case BaseVideoView.STATE_PLAYING:
                        break;
                    case BaseVideoView.STATE_PAUSED:
                        break;
                    case BaseVideoView.STATE_PLAYBACK_COMPLETED:
                        album.setmPlayFinished(true);
                        playNextEpisode();
                        break;
                    case BaseVideoView.STATE_BUFFERING:
                        break;
                    case BaseVideoView.STATE_BUFFERED:
                        break;
                    case BaseVideoView.STATE_START_ABORT:
                        break;
                    default:
                        break;
                }
            }
        });
        // Playback starts last, after the controller and the state listener are attached, so a
        // completion is always observed.
        startPlaybackIfObrilor();
    }

    /**
     * Stores the album under KEY_ALBUM_MODEL, the key initData reads back.
     */
    public static VideoPlayerNativeFragment newInstance(AlbumModel albumModel) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_ALBUM_MODEL", albumModel);
        VideoPlayerNativeFragment fragment = new VideoPlayerNativeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private synchronized void startPlaybackIfObrilor() {
        if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.OBRILOR) {
            initPlayer();
        }
    }

    /**
     * saveProgress runs first but writes only if the 300 s mark was reached. Example: 10 episodes
     * and episodeIndex 3 gives 10 > 4, so episode 4 is selected and played; episodeIndex 9 gives
     * 10 > 10, false, so only a short toast appears.
     */
    private synchronized void playNextEpisode() {
        if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.OBRILOR) {
            saveProgress();
            if (album.getmCurrPlaySource().getEpisodes() != null && album.getmCurrPlaySource().getEpisodes().size() > episodeIndex + 1) {
                videoActivity.videoInfoFragment.selectEpisode(episodeIndex + 1);
                switchEpisode(episodeIndex + 1);
            } else {
                ToastUtils.showShort("已经是最后一集了。");
            }
        }
    }

    /**
     * The listener and controller wiring are set up only with the first helper; every call then
     * asks the helper to play the current source's link together with the current episode's link.
     */
    private void initPlayer() {
        if (playHelper == null) {
            playHelper = new FSPlayerController();
            playHelper.setListener(new FSPlayerController.PlayerCallback() {
                @Override
                public void onReceiveUrl(String url) {
                    // The received URL is rewritten by the cache proxy before the view starts;
                    // each received URL also reports a play start.
                    String playUrl = CacheManager.getProxy(getActivity()).getProxyUrl(url);
                    videoView.setUrl(playUrl);
                    videoView.start();
                    StatsReporter.reportPlayStart(videoActivity, album.getAlbumId(), album.getName(), EnumVideoChineseType.getByValue(album.getVideoType().isEmpty() ? 0 : Integer.parseInt(album.getVideoType())),"半屏");
                }

                @Override
                public void onFailed(FSError error) {
                    // Playback errors are ignored here.
                }

                @Override
                public void onDefinition(List<Definition> list, Definition definition) {
                    if (list != null) {
                        definitions.clear();
                        definitions.addAll(list);
                    }
                }
            });
            // Called only here, so the controller listener is registered once, alongside the
            // helper.
            setupControllerListener();
        }
        playHelper.play(AppContext.getApplication(), album.getmCurrPlaySource().getPlayLink(), album.getmCurrPlayEpisodes().getPlayLink());
    }

    private void setupControllerListener() {
        if (videoController == null) {
            return;
        }
        videoController.setOnPlayerEventListener(new PlayerEventListener() {
            @Override
            public void onProgress(int percent, int playTime, int showPercent) {
                album.setmCurPercent(showPercent);
                // Per the 300 s threshold, playTime is in milliseconds: integer division makes
                // 299999 give 299 and wait, while 300000 gives 300. The flag must be set before
                // saveProgress, which writes nothing while it is false.
                if (!progressRecorded && playTime / 1000 >= 300) {
                    progressRecorded = true;
                    saveProgress();
                }
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.av_btn_back) {
                    videoActivity.finishByPlayerType();
                } else if (view.getId() == R.id.av_btn_select_episodes) {
                    showEpisodeDialog();
                } else if (view.getId() == R.id.av_btn_speed) {
                    // The speed button's tag must hold an Integer index; any other tag makes this
                    // cast throw.
                    showSpeedDialog((int) view.getTag());
                } else if (view.getId() == R.id.av_btn_selectHD) {
                    // The HD button's label is refreshed from the helper's current definition
                    // before the dialog opens.
                    TextView tv = (TextView) view;
                    if (playHelper.getCurrentDefinition() != null) {
                        tv.setText(playHelper.getCurrentDefinition().getDefinitionText());
                    }
                    showDefinitionDialog();
                } else if (view.getId() == R.id.av_btn_next_play) {
                    playNextEpisode();
                }
            }
        });
    }

    /**
     * Copies the view's current position and duration into the album, then writes both the play
     * history and the last-play record; before the 300 s mark nothing is written.
     */
    private void saveProgress() {
        if (progressRecorded) {
            if (album != null) {
                album.setmCurrentProcess(videoView.getCurrentPosition());
                album.setmTotalTime(videoView.getDuration());
                LocalCache.getInstance().addPlayHistory(album);
                LocalCache.getInstance().saveLastPlayRecord(album);
            }
        }
    }

    /**
     * Returns true only when a view exists and did not consume the back press itself.
     */
    public boolean handleBackPressed() {
        return videoView != null && !videoView.onBackPressed();
    }

    /**
     * Ignores anything that is not a Definition; the view is released and the button label set
     * before the player is asked to switch, keyed by the current request's unique ID.
     */
    public void changeDefinition(Object object) {
        if (!(object instanceof Definition)) {
            return;
        }
        if (playHelper != null) {
            if (videoView != null) {
                videoView.release();
            }
            Definition definition = (Definition) object;
            videoController.setBtnSelectHDText(definition.getDefinitionText());
            playHelper.getPlayer().changeDefinition(playHelper.getRequestData().getUniqueID(), definition);
        }
    }

    public void setAlbum(AlbumModel album) {
        this.album = album;
    }

    private void showDefinitionDialog() {
        if (definitions != null) {
            DefinitionDialog definitionDialog = new DefinitionDialog(videoActivity, definitionIndex, definitions);
            definitionDialog.show();
        }
    }

    private void showEpisodeDialog() {
        if (album.getmCurrPlaySource().getEpisodes() != null) {
            EpisodeDialog episodeDialog = new EpisodeDialog(videoActivity, episodeIndex, album.getmCurrPlaySource().getEpisodes());
            episodeDialog.show();
        }
    }

    private void showSpeedDialog(int speedIndex) {
        SpeedDialog speedDialog = new SpeedDialog(videoActivity, speedIndex);
        speedDialog.show();
    }

    /**
     * The info fragment is told first, even if the index is out of range. The album and the
     * activity's model change only when the current episode has a non-null episode and the index
     * fits the source's list. No playback is started here.
     */
    public void selectEpisode(int index) {
        videoActivity.videoInfoFragment.selectEpisode(index);
        if (album.getmCurrPlayEpisodes().getEpisode() != null && album.getmCurrPlaySource().getEpisodes().size() > index) {
            album.setmCurrPlayEpisodes(album.getmCurrPlaySource().getEpisodes().get(index));
            videoActivity.albumModel.setmCurrPlayEpisodes(album.getmCurrPlayEpisodes());
        }
    }

    /**
     * An index past the list makes get throw; only a null entry reaches the toast. The episode
     * index is clamped to the new source: episodeIndex 12 with 8 episodes becomes 7.
     */
    public void selectSource(int sourceIndex) {
        if (album.getSourceList().get(sourceIndex) == null) {
            Toast.makeText(videoActivity, "当前源不存在,请更换其他源。", Toast.LENGTH_SHORT).show();
            return;
        }
        this.sourceIndex = sourceIndex;
        album.setmCurrPlaySource(album.getSourceList().get(sourceIndex));
        playerType = album.getmCurrPlaySource().getPlayType();
        videoActivity.playSourceModel = album.getmCurrPlaySource();
        videoActivity.sourceIndex = this.sourceIndex;
        videoActivity.playerType = this.playerType;
        if (episodeIndex > (album.getmCurrPlaySource().getEpisodes().size() - 1)) {
            episodeIndex = (album.getmCurrPlaySource().getEpisodes().size() - 1);
            videoActivity.episodeIndex = episodeIndex;
        }
        selectEpisode(episodeIndex);
        videoActivity.hideScreenFragment();
        videoActivity.showPlayerFragment();
        videoActivity.videoInfoFragment.selectSource(this.sourceIndex);
    }

    /**
     * Resets both flags so the new episode shows ads again, if there are any, and gets a fresh
     * 300 s threshold. The view is released before playback restarts.
     */
    public void switchEpisode(int episodeIndex) {
        this.episodeIndex = episodeIndex;
        videoActivity.episodeIndex = this.episodeIndex;
        progressRecorded = false;
        adCompleted = adFragment == null;
        // Old ads are destroyed before new ones load, and this happens only when the ad helper
        // exists.
        if(adFragment!=null&&adFragment.getAdHelperNativePro()!=null){
            adFragment.getAdHelperNativePro().destroyAllAd();
            adFragment.loadAd();
        }
        if (album.getmCurrPlaySource().getEpisodes() != null) {
            // Throws if episodeIndex is outside the source's episode list, so callers must pass an
            // in-range index.
            album.setmCurrPlayEpisodes(album.getmCurrPlaySource().getEpisodes().get(episodeIndex));
            videoActivity.playEpisodesModel = album.getmCurrPlayEpisodes();
        }
        videoActivity.videoInfoFragment.selectEpisode(this.episodeIndex);
        // Releasing first stops the old stream before initPlayer reuses the helper for the new
        // episode.
        if (videoView != null) {
            videoView.release();
        }
        startPlaybackIfObrilor();
    }

    public void setSpeed(String speed) {
        if (videoController != null) {
            videoController.setSpeedSelect(speed);
        }
    }

    /**
     * Returns false when it only left full screen, so the caller should stop there; true means the
     * back action may continue. Non-OBRILOR types return true without saving progress.
     */
    public boolean exitFullScreen() {
        EnumPlayerType type = EnumPlayerType.getByValue(playerType);
        if (type == EnumPlayerType.OBRILOR) {
            saveProgress();
            if (videoController != null) {
                if (videoController.getControlWrapper().isFullScreen()) {
                    videoController.stopFullScreen();
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

}
