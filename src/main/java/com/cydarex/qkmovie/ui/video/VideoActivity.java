/*
 * Builds the video page for one album, with a player pane in play_screen_fragment and info panes
 * stacked in play_detail_fragment. The album arrives through the intent; loadAlbumDetail fetches
 * its full record, refreshAfterLoad picks the source and episode from the play history, then
 * showPlayerFragment and showInfoFragment add the panes. The picked album, source, episode, both
 * indices and playerType live in shared fields that the public show, hide, selectSource and
 * playEpisode methods read and update. A source's play type chooses between the native
 * VideoPlayerFragment and the web VideoPlayerWebFragment, and the back key is routed through
 * finishByPlayerType.
 */
package com.cydarex.qkmovie.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.EnumPlayerType;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.bean.PlaySourceModel;
import com.cydarex.qkmovie.bean.ResponseBean;
import com.cydarex.qkmovie.ui.video.player.VideoPlayerFragment;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;

import app.api.AppApi;
import app.util.MediaHelper;
import app.util.http.HttpObserver;
import app.storage.LocalCache;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class VideoActivity extends BaseActivity {

    /**
     * Also the intent extra key for the album: start stores it under this name and initViews reads
     * it back, so both sides must keep the same key.
     */
    private static final String TAG = "PlayActivity";

    public static final String ALBUM_KEY = "KEY_ALBUM_MODEL";

    /**
     * Container for the player pane; either the native or the web player is added here, and
     * hideScreenFragment hides the one that does not match playerType.
     */
    @BindView(R.id.play_screen_fragment)
    @SuppressLint("NonConstantResourceId")
    public FrameLayout playScreenViewFragment;
    /**
     * Holds the info, detail and source panes, which are added here and switched by show and hide;
     * onRetry also puts the preload view here until a successful response clears it.
     */
    @BindView(R.id.play_detail_fragment)
    @SuppressLint("NonConstantResourceId")
    public FrameLayout playDetailViewFragment;

    /***切换详情**/
    private VideoInfoDetailFragment videoInfoDetailFragment;
    /***选择播放源及剧集***/
    private VideoInfoSourceFragment videoInfoSourceFragment;
    /**
     * Native player pane, created lazily by showPlayerFragment for an OBRILOR source; it stays
     * null until then, which selectSource, playEpisode and finishByPlayerType test for.
     */
    private VideoPlayerFragment videoPlayerFragment;
    public VideoInfoFragment videoInfoFragment;
    /**
     * Web player pane, created lazily by showPlayerFragment for an M1905 source and later reused
     * with a new episode.
     */
    private VideoPlayerWebFragment videoPlayerWebFragment;
    public AlbumModel albumModel;
    /**
     * Index of the picked source in albumModel's source list; refreshAfterLoad resets it to 0
     * before matching the play history.
     */
    public int sourceIndex=0;
    /**
     * Index of the picked episode within playSourceModel's episodes, passed to the info and source
     * panes each time they are shown.
     */
    public int episodeIndex=0;
    /**
     * Numeric type for EnumPlayerType.getByValue; refreshAfterLoad sets it from the album and then
     * from the picked source, and finishByPlayerType and hideScreenFragment read it.
     */
    public int playerType=0;
    /**
     * The picked source and episode are null until refreshAfterLoad finds a source, and a null
     * source keeps the player pane from being added.
     */
    public PlaySourceModel playSourceModel;
    public PlayEpisodesModel playEpisodesModel;

    /**
     * The album is stored under TAG and read back by initViews; loadAlbumDetail later uses only
     * its album id and replaces it with the fetched record.
     */
    public static void start(Context context, AlbumModel album) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(TAG, album);
        context.startActivity(intent);
    }

    /**
     * 短视频的专辑卡片：打开这条短视频所属的影片
     */
    public static void start(Context context, PlayEpisodesModel episode) {
        start(context, episode.getVideo());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // The preload view stays in the detail container until a successful response calls
        // removeAllViews on it.
        playDetailViewFragment.addView(getPreloadView(playDetailViewFragment));
        loadAlbumDetail();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        Intent intent = this.getIntent();
        // The album read here supplies the id that loadAlbumDetail sends to getDetail.
        this.albumModel = (AlbumModel) intent.getSerializableExtra(TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 加载视频详情
     */
    private void loadAlbumDetail() {

        // Calls getDetail with the album id; the subscription is tied to lifecycleSubject and ends
        // at the DESTROY event.
        HttpUtils.INSTANCE.subscribe(HttpUtils.INSTANCE.createService(AppApi.class).getDetail(albumModel.getAlbumId()),
                ActivityLifeCycleEvent.DESTROY,
                lifecycleSubject,
                new HttpObserver<ResponseBean<AlbumModel>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Disposes any earlier request before keeping the new one, so a retry
                        // while a request is pending leaves only the newest running.
                        if (VideoActivity.this.disposable != null && !VideoActivity.this.disposable.isDisposed()) {
                            VideoActivity.this.disposable.dispose();
                        }
                        VideoActivity.this.disposable = disposable;
                        addDisposable(VideoActivity.this.disposable);
                    }

                    @Override
                    public void onSuccess(ResponseBean<AlbumModel> ret) {
                        MediaHelper.logDebug(TAG, "onResponse:" + ret.getMsg());
                        // An unsuccessful response changes nothing, so the preload view stays
                        // visible.
                        if (ret.isSuccessful()) {
                            playDetailViewFragment.removeAllViews();
                            // With no data the preload view is already removed and no pane is
                            // added, so the detail area is left empty apart from the toast.
                            if (ret.getData() == null) {
                                ToastUtils.showShort("内容为空，请联系管理员");
                                return;
                            }

                            // The fetched record replaces the intent's album, so every pane
                            // created after this sees the full detail.
                            albumModel = ret.getData();
                            // refreshAfterLoad must run before the show calls, because they read
                            // playSourceModel, playEpisodesModel, sourceIndex and episodeIndex,
                            // which it sets. An album without sources gets no player pane.
                            refreshAfterLoad();
                            if (playSourceModel != null) {
                                showPlayerFragment();
                            }
                            showInfoFragment();
                        }
                    }
                });
    }

    /**
     * Picks the source and episode to play. By default that is the first source and its first
     * episode. A source whose name matches the play history replaces it, together with its episode
     * that has the history's episode name, or else its first episode. Example: sources A, B, C with
     * history on B, episode "3". si=0 picks A and its episode 0. si=1 matches and picks B with
     * sourceIndex 1 and episode "3". si=2 is skipped because sourceIndex is now 1.
     */
    private void refreshAfterLoad(){
        // 先获取需要播放的播放源
        if (albumModel!=null){
            // Both indices restart at 0 so a reload starts from the first source before the
            // history is matched.
            episodeIndex =0;
            sourceIndex=0;
            // The history entry for this album, or null; its current source and episode are
            // matched by name, not by index.
            AlbumModel cachePlayAlbum =LocalCache.getInstance().findPlayHistoryByAlbumId(albumModel.getAlbumId());
            // A non-empty playType overrides a non-empty videoType, and a selected source's play
            // type then overrides both. Both strings go through Integer.parseInt, which throws
            // NumberFormatException if they are not numeric.
            if (albumModel.getVideoType()!=null&&!albumModel.getVideoType().equals("")){
                playerType= Integer.parseInt(albumModel.getVideoType());
            }
            if (albumModel.getPlayType()!=null&&!albumModel.getPlayType().equals("")){
                playerType = Integer.parseInt(albumModel.getPlayType());
            }
            if (albumModel.getSourceList()!=null&&albumModel.getSourceList().size()>0){
                List<PlaySourceModel> playSourceList = albumModel.getSourceList();
                for( int si=0;si<albumModel.getSourceList().size();si++) {
                    if (cachePlayAlbum!=null&&cachePlayAlbum.getmCurrPlaySource()!=null&&cachePlayAlbum.getmCurrPlaySource().getName().equals(playSourceList.get(si).getName())){
                        playSourceModel =playSourceList.get(si);
                        sourceIndex =si;
                        playerType =playSourceModel.getPlayType();
                        // A matched source with no episodes keeps the episode picked for an
                        // earlier source, or null when none was picked.
                        if (playSourceModel.getEpisodes()!=null&&playSourceModel.getEpisodes().size()>0){
                            // Falls back to the first episode before searching, so an episode name
                            // missing from this source still gives episode 0.
                            playEpisodesModel =playSourceModel.getEpisodes().get(0);
                            for( int i=0;i<playSourceModel.getEpisodes().size();i++){
                                if (cachePlayAlbum.getmCurrPlayEpisodes()!=null&&cachePlayAlbum.getmCurrPlayEpisodes().getName().equals(playSourceModel.getEpisodes().get(i).getName())){
                                    playEpisodesModel =playSourceModel.getEpisodes().get(i);
                                    episodeIndex =i;
                                    break;
                                }
                            }
                        }
                    }else{
                        // Only true for the source at sourceIndex; while no history match has
                        // happened that is source 0, so this branch picks the default source.
                        if (sourceIndex==si){
                            playSourceModel = playSourceList.get(si);
                            playerType= playSourceModel.getPlayType();
                            if (playSourceModel.getEpisodes()!=null&&playSourceModel.getEpisodes().size()>0){
                                for( int i=0;i<playSourceModel.getEpisodes().size();i++){
                                    // episodeIndex is still 0 whenever this branch runs, so this
                                    // picks the first episode.
                                    if (episodeIndex==i){
                                        playEpisodesModel =playSourceModel.getEpisodes().get(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }else{
                // playSourceModel keeps its previous value, null on the first load, so the caller
                // skips the player pane.
                ToastUtils.showShort("播放源为空，请联系管理员");
            }
        }
    }

    /**
     * 向播放器页面发送倍数
     * @param speed
     */
    public void sendSpeedToPlayer(String speed){
        // videoPlayerFragment is only created by showPlayerFragment for a OBRILOR source. The speed
        // and definition forwarders, which only its controls call, need it to exist.
        videoPlayerFragment.setSpeed(speed);
    }

    /**
     * 向播放器页面发送清晰度
     * @param data
     */
    public void sendDefinitionToPlayer(Object data){
        videoPlayerFragment.onDefinitionSelected(data);
    }

    /**
     * 向播放器页面发送选中的播放源
     * @param data
     */
    public void selectSource(int data){
        // The int is a source index handed to selectSource. Without the native pane (the album
        // opened on a web source) the source is taken here, and its pane is shown in place of the
        // other through hideScreenFragment and showPlayerFragment.
        if (videoPlayerFragment != null) {
            videoPlayerFragment.selectSource(data);
            return;
        }
        sourceIndex = data;
        // data must be a valid index into the album's source list.
        playSourceModel = (PlaySourceModel) albumModel.getSourceList().get(data);
        playerType = playSourceModel.getPlayType();
        albumModel.setmCurrPlaySource(playSourceModel);
        // playerType now holds the new source's type, so switching to OBRILOR hides the web pane
        // before the native one is added; for M1905 there is no native pane to hide on this path.
        hideScreenFragment();
        // Math.min clamps the current episode into the new source's range: episodeIndex 5 with a
        // 3-episode source plays episode 2.
        playEpisode(Math.min(episodeIndex, playSourceModel.getEpisodes().size() - 1));
    }
    /**
     * 向播放器页面发送选中的剧集
     * @param data
     */
    public void playEpisode(int data){
        // The int is an episode index handed to playEpisode, or taken here without the native
        // pane. showPlayerFragment then hands it to the web pane, which plays a web source.
        if (videoPlayerFragment != null) {
            videoPlayerFragment.playEpisode(data);
        } else {
            episodeIndex = data;
            // data must be a valid index into the current source's episodes.
            playEpisodesModel = playSourceModel.getEpisodes().get(data);
            albumModel.setmCurrPlayEpisodes(playEpisodesModel);
            // Needs the info pane, which showInfoFragment adds after a successful load.
            videoInfoFragment.selectEpisode(data);
        }
        // Runs on both paths: a web source with an existing web pane gets the new episode and is
        // shown, and an OBRILOR source adds the native pane on first use.
        showPlayerFragment();
    }
    /**
     * 按播放器类型处理返回键
     */
    public void finishByPlayerType(){
        // For OBRILOR, a back press may only hide the player controls. The activity finishes only
        // when hideControllerOnBack returns true, or when there is no player (an album without
        // sources). Every other type finishes at once.
        if (EnumPlayerType.getByValue(this.playerType)==EnumPlayerType.OBRILOR){
            boolean currStatus=videoPlayerFragment==null||videoPlayerFragment.hideControllerOnBack();
            if (currStatus){
                this.finish();
            }
        }else if(EnumPlayerType.getByValue(this.playerType)==EnumPlayerType.M1905){
            this.finish();
        }else{
            this.finish();
        }
    }
    /**
     * 隐藏详情简介
     */
    public void hideDetailFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Needs the pane created by showDetailFragment. This hide is committed asynchronously,
        // unlike the show methods, which commit at once.
        transaction.hide(videoInfoDetailFragment);
        transaction.commitAllowingStateLoss();
    }
    /**
     * 隐藏选择视频源集列表
     */
    public void hideSourceFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Needs the pane created by showSourceFragment; committed asynchronously like
        // hideDetailFragment.
        transaction.hide(videoInfoSourceFragment);
        transaction.commitAllowingStateLoss();
    }
    /**
     * 隐藏播放器窗口
     */
    public void hideScreenFragment() {
        // Reads this.playerType, which refreshAfterLoad sets from the album or the chosen source,
        // and hides the other type's pane when it exists. Types other than these two hide nothing.
        if (EnumPlayerType.getByValue(this.playerType)==EnumPlayerType.OBRILOR&&videoPlayerWebFragment!=null){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.hide(videoPlayerWebFragment);
            transaction.commitAllowingStateLoss();
        }else if (EnumPlayerType.getByValue(this.playerType)==EnumPlayerType.M1905&&videoPlayerFragment!=null){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.hide(videoPlayerFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 选择视频详情，剧情等
     */
    public void showDetailFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Must be set before add or show, since setCustomAnimations only applies to operations
        // added after it.
        transaction.setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_bottom_out);

        // Created once with the album at that moment; later calls only show it again, so it keeps
        // that album.
        if (videoInfoDetailFragment == null) {
            videoInfoDetailFragment = VideoInfoDetailFragment.newInstance(this.albumModel);
            transaction.add(R.id.play_detail_fragment, videoInfoDetailFragment);
        } else {
            transaction.show(videoInfoDetailFragment);
        }
        // commitNowAllowingStateLoss runs the transaction synchronously, so the pane exists when
        // this returns, and it does not throw after state is saved.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * 显示选择视频源集列表
     */
    public void showSourceFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_bottom_out);

        if (videoInfoSourceFragment == null) {
            videoInfoSourceFragment = VideoInfoSourceFragment.newInstance(this.playSourceModel);
            if (this.playSourceModel!=null){
                // Both branches refresh the episode list from the current source and episodeIndex,
                // so the pane follows source changes made after it was created; with no source the
                // list is left as it was.
                videoInfoSourceFragment.updateEpisodes(this.playSourceModel.getEpisodes(),this.episodeIndex);
            }
            transaction.add(R.id.play_detail_fragment, videoInfoSourceFragment);
        } else {
            if (this.playSourceModel!=null){
                videoInfoSourceFragment.updateEpisodes(this.playSourceModel.getEpisodes(),this.episodeIndex);
            }
            transaction.show(videoInfoSourceFragment);
        }
        transaction.commitNowAllowingStateLoss();
    }
    /**
     * 显示播放器窗口内容
     */
    public void showPlayerFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Switches on the source's own play type, not playerType; playSourceModel must be set,
        // which the load path checks before calling. Types other than these two add nothing.
        switch (EnumPlayerType.getByValue(this.playSourceModel.getPlayType())){
            case OBRILOR:
                if (videoPlayerFragment == null) {
                    // The native pane is built from the album, so the current source and episode
                    // are stored on it first, and both values are copied before the pane is added.
                    this.albumModel.setmCurrPlaySource(this.playSourceModel);
                    this.albumModel.setmCurrPlayEpisodes(this.playEpisodesModel);
                    videoPlayerFragment = VideoPlayerFragment.newInstance(this.albumModel);
                    videoPlayerFragment.playerType = this.playerType;
                    videoPlayerFragment.episodeIndex = this.episodeIndex;
                    transaction.add(R.id.play_screen_fragment, videoPlayerFragment);
                } else {
                    // A reused native pane gets the album again and is shown; the source and
                    // episode stored on the album are not reset here.
                    videoPlayerFragment.setAlbum(this.albumModel);
                    transaction.show(videoPlayerFragment);
                }
                transaction.commitNowAllowingStateLoss();
                break;
            case M1905:
                if (videoPlayerWebFragment == null) {
                    // The web pane is given only the episode; a reused one takes the new episode
                    // through setPlayEpisode.
                    videoPlayerWebFragment = VideoPlayerWebFragment.newInstance(this.playEpisodesModel);
                    transaction.add(R.id.play_screen_fragment, videoPlayerWebFragment);
                } else {
                    videoPlayerWebFragment.setPlayEpisode(this.playEpisodesModel);
                    transaction.show(videoPlayerWebFragment);
                }
                transaction.commitNowAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * 显示详细剧情窗口内容
     */
    public void showInfoFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (videoInfoFragment == null) {
            // Created with the album and both indices; later calls only move its selected episode
            // to episodeIndex and show it.
            videoInfoFragment = VideoInfoFragment.newInstance(albumModel,this.episodeIndex,this.sourceIndex);
            transaction.add(R.id.play_detail_fragment, videoInfoFragment);
        } else {
            videoInfoFragment.selectEpisode(this.episodeIndex);
            transaction.show(videoInfoFragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public void onBackPressedSupport() {
        if (videoPlayerFragment != null) {
            // Runs before super.onBackPressedSupport, which follows on every press.
            videoPlayerFragment.isBackAllowed();
        }
        super.onBackPressedSupport();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to finishByPlayerType instead of super.onKeyDown; other keys keep
        // their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishByPlayerType();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
