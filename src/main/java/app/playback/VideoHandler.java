/*
 * Resolves a playable URL for a video request and keeps track of the one request currently
 * playing. requestPlayUrl wraps the request in a decorator and picks one of three asynchronous
 * server lookups by source tag and short-video flag. Each success path stores the server data on
 * the decorator, makes it currentDecrator, and either starts a Transfer task whose URL comes back
 * through PlayCallback or fetches CDN URLs directly; the URL or a step-specific FSError then
 * reaches the PlayListener. Lookups by id, definition switches and task deletion act only on
 * currentDecrator, so a newer request replaces an older one, and the older task is deleted when
 * the info hash changes.
 */
package app.playback;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.analytics.AnalyticsManager;
import app.config.AppConstants;
import app.log.Logger;
import app.request.ApiRequests;

import com.fun.xm.Definition;
import com.fun.xm.FSVideoReqData;
import com.fun.xm.FSVideoReqDataDecrator;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FsTemplateHttpHandler;
import com.obrilor.http.OnComCallback;
import com.obrilor.playsdk.constant.FSError;
import com.obrilor.playsdk.constant.ObrilorConstants;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.entity.CDNInfo;
import com.obrilor.video.mobile.entity.FSBaseEntityPlayDetialDecortor;
import com.obrilor.video.mobile.entity.FSMediaEpisodeEntity;
import com.obrilor.video.mobile.entity.FSMediaPlayInfo;
import com.obrilor.video.mobile.entity.FSMediaPlayInfoResponse;
import com.obrilor.video.mobile.entity.FSVideoPlayInfo;
import com.obrilor.video.mobile.entity.LeTvCDNInfoResponse;
import com.obrilor.video.mobile.entity.LeTvEpisodeInfo;
import com.obrilor.video.mobile.entity.LeTvMediaInfoResponse;
import com.obrilor.video.mobile.entity.PlayInfo;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferCallBack;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 加载视频Url并播放
 */

public class VideoHandler {
    /**
     * Log tag passed to the FSLogcat calls in this class.
     */
    private static final String TAG = "FUN_SDK_DEBUG[FSVideoHandler]";

    /**
     * The only request this handler tracks: findDecrator matches ids against it alone, and each
     * successful lookup replaces it, so earlier requests can no longer be found by id.
     */
    public FSVideoReqDataDecrator currentDecrator;
    /**
     * Shared by every async callback and reassigned by requestPlayUrl or cleared by clearListener,
     * so a late callback uses whichever listener is current when it fires; each use is
     * null-checked.
     */
    public PlayListener playListener;
    /**
     * Reset to false by requestPlayUrl and by a normal media success; set true only when
     * requestCpcMediaInfo's response succeeds.
     */
    public boolean cpcPlay = false;
    /**
     * 是否为会员电影
     */
    public int vip;
    /**
     * 是否激励播放
     */
    public int inspireAd;

    /**
     * 是否为项目剧集（1：是）
     */
    public int isProject = 0;


    /**
     * Each requestPlayUrl call gets a new decorator from here, so values set on an earlier
     * request's decorator are not reused.
     */
    public final FSVideoReqDataDecrator createDecrator(FSVideoReqData videoReqData) {
        return new FSVideoReqDataDecrator(videoReqData);
    }

    /**
     * Clears cpcPlay, stores the listener and dispatches by source and short-video flag; the
     * chosen lookup runs asynchronously, so the result or failure arrives later through
     * playListener.
     */
    public void requestPlayUrl(FSVideoReqData videoReqData, PlayListener playListener) {
        cpcPlay = false;
        FSVideoReqDataDecrator decrator = createDecrator(videoReqData);
        this.playListener = playListener;
        // The source tag checked here selects requestLetvMediaInfo; a null source compares unequal
        // (TextUtils.equals is null-safe) and falls through to the else branch.
        if (TextUtils.equals(videoReqData.getSource(), "letv")) {
            requestLetvMediaInfo(decrator);
        } else {
            // Short videos use the video-id lookup; every other request uses the ce_code media
            // lookup.
            if (videoReqData.isShortVideo()) {
                requestVideoInfo(decrator);
            } else {
                requestMediaInfo(decrator);
            }
        }

    }

    /**
     * Fetches long-form media play info keyed by ce_code and uid and hands it to handleMediaInfo;
     * retcode 419 or 421 diverts to the clip lookup instead.
     */
    public final void requestMediaInfo(final FSVideoReqDataDecrator decrator) {
        Logger.log("SDK start request media info from server");
        FSHttpParams params = FSHttpParams.newParams().put("ce_code", decrator.getCeCode()).put("uid",
            decrator.getUid());
        // Request time in milliseconds, sent as its decimal string.
        params.put("ctime", System.currentTimeMillis() + "");
        params.put(
            AnalyticsManager.getInstance().getCommonParams());

        // Exceptions thrown while building or sending the request are reported as
        // ERROR_REQUEST_MEDIA_INFO_EXCEPTION; failures after sending come back through onFail
        // instead.
        try {
            FSDas.getInstance().get(
                ApiRequests.playList,
                params,
                new FsTemplateHttpHandler(new OnComCallback<FSMediaPlayInfoResponse>() {

                    @Override
                    public void onSuccess(FSMediaPlayInfoResponse response) {
                        // if success
                        if (response != null && TextUtils.equals(response.getRetcode(), "200")
                            && response.getData() != null) {
                            // Cleared so a normal success after an earlier clip play is not
                            // flagged as clip playback.
                            cpcPlay = false;
                            handleMediaInfo(decrator, response.getData());
                            Logger.log("SDK request media info success");
                        } else if ((response != null && TextUtils.equals(response.getRetcode(), "419"))
                            || (response != null && TextUtils.equals(response.getRetcode(), "421"))) {
                            // Exceptions thrown by requestCpcMediaInfo are only printed here, so
                            // the listener gets no callback for them.
                            try {
                                requestCpcMediaInfo(decrator); //再次请求试看
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }

                        } else { // callback fail
                            // Any other retcode, a null response or null data is reported as
                            // ERROR_REQUEST_MEDIA_INFO_NULL.
                            if (playListener != null) {
                                FSError error = new FSError(FSError.ERROR_REQUEST_MEDIA_INFO_NULL,
                                    "request media information error ");
                                playListener.onFailPlayURL(decrator.getCeCode(), error);
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorcode, String msg) {
                        // Transport-level failure; the HTTP layer's error code and message are
                        // passed through inside the FSError.
                        if (playListener != null) {
                            FSError error = new FSError(FSError.ERROR_REQUEST_MEDIA_INFO_FAIL,
                                errorcode, msg);
                            playListener.onFailPlayURL(decrator.getCeCode(), error);
                        }
                    }
                }, FSMediaPlayInfoResponse.class));
            // Logged once the request has been handed off, before any response arrives.
            FSLogcat.d(TAG, "requestMediaPath() requestion of network has be sent");
        } catch (Exception e) {
            FSLogcat.e(TAG, "requestMediaPath() call PM_MEDIA_PLAY error:", e);
            if (this.playListener != null) {
                FSError error = new FSError(FSError.ERROR_REQUEST_MEDIA_INFO_EXCEPTION,
                    "request media information error with errorMessage =" + e.toString());
                playListener.onFailPlayURL(decrator.getCeCode(), error);
            }
        }
    }

    /**
     * Short-video lookup keyed by video_id, filled from the decorator's ce code; only retcode 200
     * with a non-null play list reaches handleVideoInfo, anything else fails with
     * ERROR_REQUEST_VIDEO_INFO_NULL.
     */
    public final void requestVideoInfo(final FSVideoReqDataDecrator decrator) {
        Logger.log("SDK start request video info from server");
        FSHttpParams params = FSHttpParams.newParams().put("video_id", decrator.getCeCode()).put("uid",
            decrator.getUid());
        params.put("ctime", System.currentTimeMillis() + "");
        params.put(
            AnalyticsManager.getInstance().getCommonParams());
        try {
            FSDas.getInstance().get(
                ApiRequests.vplayList,
                params,
                new FsTemplateHttpHandler(new OnComCallback<FSVideoPlayInfo>() {

                    @Override
                    public void onSuccess(FSVideoPlayInfo response) {
                        // if success
                        if (response == null || !TextUtils.equals(response.getRetcode(), "200")
                            || response.getPlayList() == null) { // callback fail
                            Logger.log("SDK request video info error");
                            if (playListener != null) {
                                FSError error = new FSError(FSError.ERROR_REQUEST_VIDEO_INFO_NULL,
                                    "request video information error ");
                                playListener.onFailPlayURL(decrator.getCeCode(), error);
                            }
                            // Returning here keeps handleVideoInfo from running on a rejected
                            // response.
                            return;
                        }
                        handleVideoInfo(decrator, response);

                    }

                    @Override
                    public void onFail(int errorcode, String msg) {
                        if (playListener != null) {
                            FSError error = new FSError(FSError.ERROR_REQUEST_VIDEO_INFO_FAIL,
                                errorcode, msg);
                            playListener.onFailPlayURL(decrator.getCeCode(), error);
                        }
                    }
                }, FSVideoPlayInfo.class));
        } catch (Exception e) {
            // Unlike requestMediaInfo, this catch does not log; it only notifies the listener.
            if (this.playListener != null) {
                FSError error = new FSError(FSError.ERROR_REQUEST_VIDEO_INFO_EXCEPTION,
                    "request video information error with errorMessage =" + e.toString());
                playListener.onFailPlayURL(decrator.getCeCode(), error);
            }
        }
    }

    /**
     * Filters the play list down to h.264 entries, wraps each in FSBaseEntityPlayDetialDecortor,
     * picks the entry for the selected definition and starts a P2P video task; exceptions in
     * parsing or selection are reported as ERROR_VIDEO_RESPONSE_PARSE_JSON_EXCEPTION, keyed by
     * unique id rather than ce code.
     */
    public final void handleVideoInfo(FSVideoReqDataDecrator decrator, FSVideoPlayInfo response) {
        Logger.log("PlayTimeTAG:handlerVideoInfo" + System.currentTimeMillis());
        try {
            // remove mp4 and other source and change infohash for decortor
            for (int i = 0; i < response.getPlayList().size(); i++) {
                // Both lists are edited in place while being indexed, so each removal is paired
                // with a decrement of the index so that the element that shifted into the freed
                // slot is visited.
                FSBaseEntity.PlayV6 playV6 = response.getPlayList().get(i);
                for (int j = 0; j < playV6.getPlayinfo().size(); j++) {
                    FSBaseEntity.PlayDetial playDetial = playV6.getPlayinfo().get(j);
                    // Codecs not ending with h.264 are dropped. Example: playinfo [x(h.265),
                    // y(h.264)]: at j=0 x is removed and j becomes -1, the loop raises it to 0,
                    // and y, now at index 0, is wrapped.
                    if (!playDetial.getCodec().endsWith("h.264")) {
                        FSLogcat.w(TAG, "remove play" + playDetial);
                        // remove mp4
                        playV6.getPlayinfo().remove(j);
                        // must change the index of j
                        j--;
                        FSLogcat.w(TAG, "after remove play" + playV6);
                    } else {
                        // change infohash
                        playV6.getPlayinfo().remove(j);
                        // Re-inserting at the same index keeps the order and the size, so j
                        // advances normally; the later casts of findH264Detail results to the
                        // decorator type depend on this wrap.
                        playV6.getPlayinfo().add(j,
                            new FSBaseEntityPlayDetialDecortor(playDetial));
                        FSLogcat.w(TAG, "after change infohash play" + playV6);
                    }
                }
                // A PlayV6 left with no h.264 entries is removed from the play list, so
                // findPlayV6ByCode only sees playable definitions.
                if (playV6.getPlayinfo().size() == 0) {
                    response.getPlayList().remove(i);
                    // must change the index of i
                    i--;
                }
            }
            FSLogcat.w(TAG, "play video after remove mp4 " + response.getPlayList());
            // Looked up by the selected definition's string form among the filtered entries; null
            // means that definition has no h.264 source.
            FSBaseEntity.PlayV6 itm = PlayUtils.findPlayV6ByCode(decrator.getSelectedDefinition().getStringDefinition(), response.getPlayList());
            if (itm == null) {
                if (playListener != null) {
                    FSError error = new FSError(FSError.ERROR_VIDEO_RESOURCE_NOT_EXIST_FOR_THE_SOLUTION,
                        "server response null infomation of play");
                    // Reported with the unique id, while the request methods report failures with
                    // the ce code.
                    this.playListener.onFailPlayURL(decrator.getUniqueID(), error);
                }
                return;
            }
            // start task
            decrator.setVideoPlayInfo(itm);
            // The whole filtered list is stored on the decorator alongside the chosen entry.
            decrator.setVideoPlayInfoList(response.getPlayList());
            // The previous request's hash is read before currentDecrator is replaced, so its task
            // can be deleted after the new one starts; with no previous request it is the empty
            // string.
            String infohash = currentDecrator != null ? currentDecrator.getInfoHash() : "";
            currentDecrator = decrator;
            FSLogcat.d(TAG, "ready to play video file");
            try {
                // The decorated info hash is passed as both the first and the third hash argument,
                // and the task key is the unique id followed by the entry's code, e.g. id "v1" and
                // code "hd" give "v1hd".
                Transfer.getInstance()
                    .playVideo(decrator.getUniqueID(),
                        ((FSBaseEntityPlayDetialDecortor) PlayUtils.findH264Detail(decrator.getVideoPlayInfo())).getInfohash(),
                        ((FSBaseEntityPlayDetialDecortor) PlayUtils.findH264Detail(decrator.getVideoPlayInfo())).getfInfoHash(),
                        ((FSBaseEntityPlayDetialDecortor) PlayUtils.findH264Detail(decrator.getVideoPlayInfo())).getInfohash(),
                        decrator.getUniqueID() + decrator.getVideoPlayInfo().getCode(),
                        PlayUtils.findH264Detail(itm).getFilesize(), -1, itm.getName(),
                        PlayUtils.findH264Detail(itm).getFilename(), new PlayCallback(decrator.getUniqueID(), playListener));
                // The old task is deleted only after the new one has started and only when the
                // hashes differ, so replaying the same file keeps its task.
                if (!TextUtils.equals(infohash,
                    ((FSBaseEntityPlayDetialDecortor) PlayUtils.findH264Detail(decrator.getVideoPlayInfo())).getInfohash())) {
                    deleteTask(infohash);
                }
            } catch (Exception e) {
                // Transfer failures are reported as ERROR_P2P_PLAY_VIDEO_EXCEPTION and do not
                // reach the outer catch, so the log line below still runs.
                FSLogcat.e(TAG, "reStartCurrTask()", e);
                if (playListener != null) {
                    FSError error = new FSError(FSError.ERROR_P2P_PLAY_VIDEO_EXCEPTION,
                        "there's exception when start p2p task:" + e.toString());
                    playListener.onFailPlayURL(decrator.getUniqueID(), error);
                }
            }
            FSLogcat.i(TAG,
                "handlerVideoInfo onSuccess()  --->Infohash="
                    + ((FSBaseEntityPlayDetialDecortor) PlayUtils.findH264Detail(itm)).getfInfoHash());
        } catch (Exception e) {
            if (playListener != null) {
                FSError error = new FSError(FSError.ERROR_VIDEO_RESPONSE_PARSE_JSON_EXCEPTION,
                    "there's exception during parsing video information:" + e.toString());
                playListener.onFailPlayURL(decrator.getUniqueID(), error);
            }
        }

    }

    /**
     * Shared by requestMediaInfo and requestCpcMediaInfo: stores the media info and episode flags,
     * selects the play detail for the selected definition and starts a local or remote Transfer
     * task.
     */
    public final void handleMediaInfo(FSVideoReqDataDecrator decrator, FSMediaPlayInfo fsMediaPlayInfo) {

        try {
            // A null play list fails early with ERROR_MEDIA_RESPONSE_PLAYLIST_NULL, before the
            // decorator or the handler changes.
            if (fsMediaPlayInfo.getPlay_list() == null) {
                FSError error = new FSError(FSError.ERROR_MEDIA_RESPONSE_PLAYLIST_NULL,
                    "try source no exist");
                if (playListener != null) {
                    playListener.onFailPlayURL(decrator.getCeCode(), error);
                }
                return;
            }
            decrator.setFSMediaPlayInfo(fsMediaPlayInfo);
            // vip and isProject change only when the response carries an episode; otherwise they
            // keep values from an earlier request.
            if (fsMediaPlayInfo.getEpisode() != null) {
                decrator.setEpisodeInfo(fsMediaPlayInfo.getEpisode());
                vip = fsMediaPlayInfo.getEpisode().getIsvip();
                isProject = fsMediaPlayInfo.getEpisode().getIs_project();
            }
            // parse response
            FSMediaPlayInfo.FSPlayDetail playDetail =
                    PlayUtils.selectPlayDetail(fsMediaPlayInfo, decrator.getSelectedDefinition().mDefinition);
            // With no detail for the definition nothing starts and currentDecrator is left as it
            // was, although this decorator already holds the media info.
            if (playDetail == null) {
                FSError error = new FSError(FSError.ERROR_MEDIA_RESOURCE_NOT_EXIST_FOR_THE_SOLUTION,
                    "can not find media for current definition ");
                if (playListener != null) {
                    playListener.onFailPlayURL(decrator.getCeCode(), error);
                }
                return;
            }
            decrator.setPlayDetail(playDetail);
            // As in handleVideoInfo, the old hash is captured before currentDecrator is replaced.
            String infohash = this.currentDecrator != null ? this.currentDecrator.getInfoHash() : "";
            this.currentDecrator = decrator;
            FSLogcat.d(TAG, "ready to play current media play");
            // start task
            try {
                // isRemotePlay picks remotePlayMedia over playMedia; both get the same arguments,
                // with the task key built from the ce code followed by the selected definition.
                if(decrator.isRemotePlay()){
                    Transfer.getInstance().remotePlayMedia(decrator.getUniqueID(), playDetail.getCodec(),
                        decrator.getInfoHash(), decrator.getCmCode(), decrator.getCeCode(),
                        decrator.getCeCode() + decrator.getSelectedDefinition().mDefinition, decrator.getPlayDetail().getFilesize(),
                        -1, decrator.getPlayDetail().getFilename(),
                        new PlayCallback(decrator.getUniqueID(), playListener));
                }else {
                    Transfer.getInstance().playMedia(decrator.getUniqueID(), playDetail.getCodec(),
                        decrator.getInfoHash(), decrator.getCmCode(), decrator.getCeCode(),
                        decrator.getCeCode() + decrator.getSelectedDefinition().mDefinition, decrator.getPlayDetail().getFilesize(),
                        -1, decrator.getPlayDetail().getFilename(),
                        new PlayCallback(decrator.getUniqueID(), playListener));
                }
                // Deletes the previous task only when its hash differs from the one this decorator
                // now reports.
                if (!TextUtils.equals(infohash, decrator.getInfoHash())) {
                    deleteTask(infohash);
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, "reStartCurrTask()", e);
                if (playListener != null) {
                    FSError error = new FSError(FSError.ERROR_P2P_PLAY_MEDIA_EXCEPTION,
                        "there's exception when start p2p task:" + e.toString());
                    playListener.onFailPlayURL(decrator.getCeCode(), error);
                }
            }
            FSLogcat.i(TAG, "onSuccess() MediaReqHandler --->Infohash=" + decrator.getPlayDetail().getInfohash());

        } catch (Exception e) {
            // Any other exception in this method, such as a null dereference on the response, is
            // reported as ERROR_MEDIA_RESPONSE_PARSE_JSON_EXCEPTION.
            if (playListener != null) {
                FSError error = new FSError(FSError.ERROR_MEDIA_RESPONSE_PARSE_JSON_EXCEPTION,
                    "there's exception during parsing media information:" + e.toString());
                playListener.onFailPlayURL(decrator.getCeCode(), error);
            }
        }

    }

    /**
     * Returns the current decorator's episode info, or null when no request is current.
     */
    public FSMediaPlayInfo.EpisodeInfo getEpisodeInfo() {
        return this.currentDecrator == null ? null : this.currentDecrator.getEpisodeInfo();
    }

    public int getVip() {
        return this.vip;
    }

    /**
     * Resolves only the current request; any other id yields null.
     */
    public String getDefinitionCode(String videoId) {
        FSVideoReqDataDecrator decrator = this.findDecrator(videoId);
        if (decrator == null) {
            return null;
        }
        return decrator.getDefinitionCode();
    }

    /**
     * Returns the long-form play detail when one was chosen; otherwise it builds a new detail from
     * the chosen PlayV6 and its h.264 entry on every call.
     */
    public FSMediaPlayInfo.FSPlayDetail getPlayDetail() {
        if (this.currentDecrator == null) {
            return null;
        }
        if (this.currentDecrator.getPlayDetail() != null) {
            return this.currentDecrator.getPlayDetail();
        }
        // build a play detail from the short video play info
        if (this.currentDecrator.getVideoPlayInfo() != null) {
            // Only definition, code, filename, size and info hash are copied; other fields keep
            // their defaults.
            FSMediaPlayInfo.FSPlayDetail detail = new FSMediaPlayInfo.FSPlayDetail();
            detail.setDefinition(this.currentDecrator.getVideoPlayInfo().getName());
            detail.setDefinition_code(this.currentDecrator.getVideoPlayInfo().getCode());
            FSBaseEntity.PlayDetial playDetial = PlayUtils.findH264Detail(this.currentDecrator.getVideoPlayInfo());
            detail.setFilename(playDetial.getFilename());
            detail.setFilesize(playDetial.getFilesize());
            detail.setInfohash(playDetial.getInfohash());
            return detail;
        }
        return null;
    }



    /**
     * Like getInfoHash, but only when uniqueId matches the current request.
     */
    public String getInfoHashById(String uniqueId) {
        FSVideoReqDataDecrator decrator = this.findDecrator(uniqueId);
        if (decrator == null || decrator.getInfoHash() == null) {
            return null;
        }
        return decrator.getInfoHash();
    }

    public String getInfoHash() {
        return this.currentDecrator == null ? null : this.currentDecrator.getInfoHash();
    }

    /**
     * True only for a long-form detail whose codec equals "hls"; requests from the short-video and
     * episode paths have no play detail stored here.
     */
    public boolean isHlsPlay() {
        return this.currentDecrator != null && this.currentDecrator.getPlayDetail() != null
                && TextUtils.equals(this.currentDecrator.getPlayDetail().getCodec(),
                "hls");
    }

    /**
     * Stops the Transfer task with this hash and then deletes it; callers pass the previous
     * request's hash after starting the new task.
     */
    public void deleteTask(String infohash) {
        Transfer.getInstance().stop(infohash, true, TransferConstants.TaskState.PAUSE);
        Transfer.getInstance().delete(infohash, true);
        FSLogcat.i(TAG, "deleteCurrTask() delete p2p task");
    }

    /**
     * True only when the last media episode that carried one set is_project to 1.
     */
    public boolean isProjectEpisode() {
        return isProject == 1;
    }

    /**
     * Value carried in a Message from PlayCallback to its Handler; uniqueId is taken from the
     * videId argument.
     */
    public class PlayMessage {
        public String url;
        public String uniqueId;
        public PlayListener listener;

        public PlayMessage(String url, String taskid, String videId, PlayListener listener) {
            this.url = url;
            this.uniqueId = videId;
            this.listener = listener;
        }

        public String getUrl() {
            return url;
        }

    }

    /**
     * Receives the URL from a Transfer task, forwards it to the listener through messageHandler
     * and records it on the decorator if taskId still matches the current request.
     */
    public class PlayCallback implements TransferCallBack.PlayCallback {
        public PlayListener listener;
        public String taskId;

        /**
         * Created without a Looper argument, so it is bound to the Looper of the thread that
         * constructs this PlayCallback and delivers messages on that thread; that thread must have
         * a Looper.
         */
        public Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Only what == 0 is handled; the listener gets this callback's taskId, the id
                // Transfer reported and the URL.
                if (msg.what == 0) {
                    PlayMessage message = (PlayMessage) msg.obj;
                    if (message.listener != null) {
                        message.listener.onRecievePlayURL(taskId, message.uniqueId,
                            message.getUrl());
                    }
                }
            };
        };

        public PlayCallback(String taskId, PlayListener listener) {
            this.listener = listener;
            this.taskId = taskId;
        }

        @Override
        public void onRecievePlayURL(String uniqueId, String url) {
            // The listener is notified later through the handler, while the decorator's play URL
            // is set right away on the calling thread.
            android.os.Message msg = messageHandler.obtainMessage();
            msg.what = 0;
            msg.obj = new PlayMessage(url, taskId, uniqueId, listener);
            messageHandler.sendMessage(msg);
            // If a newer request has replaced currentDecrator, findDecrator returns null and the
            // URL is not recorded, although the listener still receives it.
            FSVideoReqDataDecrator decrator = findDecrator(taskId);
            if (decrator != null) {
                decrator.setPlayUrl(url);
            }
        }
    }

    /**
     * Later callbacks then skip notification because each checks playListener for null; the
     * listener passed to switchDefinition is not affected.
     */
    public void clearListener() {
        this.playListener = null;
    }

    /**
     * Matches only the current decorator; a null id matches only when its unique id is also null.
     */
    public FSVideoReqDataDecrator findDecrator(String id) {
        return this.currentDecrator != null && TextUtils.equals(id, this.currentDecrator.getUniqueID()) ? this.currentDecrator
                : null;
    }

    public boolean isCpcPlay() {
        return cpcPlay;
    }


    /**
     * Clip lookup used after retcode 419 or 421: it has the same shape as requestMediaInfo, adds
     * appid and sdk_token, uses the clip endpoint, and sets cpcPlay before handing the data to
     * handleMediaInfo.
     */
    public final void requestCpcMediaInfo(final FSVideoReqDataDecrator decrator) {
        Logger.log("SDK start request cpc media info from server");
        FSHttpParams params = FSHttpParams.newParams().put("ce_code", decrator.getCeCode()).put("appid", ObrilorConstants.APP_ID)
            .put("sdk_token", ObrilorConstants.SDK_TOKEN).put("uid", decrator.getUid());

        params.put("ctime", System.currentTimeMillis() + "");
        params.put(
            AnalyticsManager.getInstance().getCommonParams());

        try {
            FSDas.getInstance().get(
                ApiRequests.playClips,
                params,
                new FsTemplateHttpHandler(new OnComCallback<FSMediaPlayInfoResponse>() {

                    @Override
                    public void onSuccess(FSMediaPlayInfoResponse response) {
                        // if success
                        if (response != null && TextUtils.equals(response.getRetcode(), "200")
                            && response.getData() != null) {
                            // Set before the play-list check, so cpcPlay stays true even when no
                            // clip exists.
                            cpcPlay = true;
                            // Checked here so the listener gets ERROR_NO_TRY_RESOURCE_EXIT rather
                            // than handleMediaInfo's own play-list error.
                            if (response.getData().getPlay_list() == null) {
                                if (playListener != null) {
                                    FSError error = new FSError(FSError.ERROR_NO_TRY_RESOURCE_EXIT, "try source no exist");
                                    playListener.onFailPlayURL(decrator.getCeCode(), error);
                                }
                                return;
                            }
                            handleMediaInfo(decrator, response.getData());
                            Logger.log("SDK request cpc media info success");

                        } else { // callback fail
                            if (playListener != null) {
                                FSError error = new FSError(FSError.ERROR_REQUEST_TRY_MEDIA_INFO_NULL,
                                    "request media information error ");
                                playListener.onFailPlayURL(decrator.getCeCode(), error);
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (playListener != null) {
                            FSError error = new FSError(FSError.ERROR_REQUEST_TRY_MEDIA_INFO_FAIL,
                                code, msg);
                            playListener.onFailPlayURL(decrator.getCeCode(), error);
                        }
                    }
                }, FSMediaPlayInfoResponse.class));
            FSLogcat.i(TAG, "requestMediaPath() requestion of network has be sent");
        } catch (Exception e) {
            // Logged at warn level; the listener still gets
            // ERROR_REQUEST_TRY_MEDIA_INFO_EXCEPTION.
            FSLogcat.w(TAG, "requestMediaPath() call PM_MEDIA_PLAY error:", e);
            if (this.playListener != null) {
                FSError error = new FSError(FSError.ERROR_REQUEST_TRY_MEDIA_INFO_EXCEPTION,
                    "request media information error with errorMessage =" + e.toString());
                playListener.onFailPlayURL(decrator.getCeCode(), error);
            }
        }

    }

    /**
     * Does nothing when no request is current or its hash is empty; currentDecrator itself is kept
     * either way.
     */
    public void deleteCurrentTask() {
        if (this.currentDecrator == null || TextUtils.isEmpty(this.currentDecrator.getInfoHash())) {
            FSLogcat.d(TAG, "deleteCurrentPlayingTask  do nothing because of no play task");
            return;
        }
        deleteTask(this.currentDecrator.getInfoHash());
        FSLogcat.i(TAG, "deleteCurrentPlayingTask() delete p2p task");
    }

    /**
     * Switches the current request to another definition, dispatching by source; an unknown id, or
     * any exception from the switch, is reported to the listener passed in, which must be
     * non-null.
     */
    public boolean switchDefinition(String uniqueId, String newDefinitionCode,
                                      PlayListener playListener) {
        FSVideoReqDataDecrator decrator = this.findDecrator(uniqueId);
        if (decrator == null) {
            FSError error = new FSError(FSError.ERROR_CHANGE_DEFINITION_GET_NULL_FOR_THE_ID,
                "uniqueId is invalid");
            playListener.onFailPlayURL(uniqueId, error);
            return false;
        }

        try {
            // The source tag chooses between the episode-based switch and the media-info-based
            // switch.
            if (TextUtils.equals(decrator.getSource(), "letv")) {
                switchLetvDefinition(decrator, newDefinitionCode, playListener);
            } else {
                switchNormalDefinition(decrator, newDefinitionCode, playListener);
            }
        } catch (Exception e) {
            FSError error = new FSError(
                FSError.ERROR_CHANGE_DEFINITION_METHOD_EXCEPTION,
                "Method switchDefinition() throw exception: " + e.toString());
            playListener.onFailPlayURL(uniqueId, error);

        }
        return false;
    }

    /**
     * Picks the detail for the new code from the stored media info and restarts the Transfer task
     * for long-form requests; validation failures go to the listener passed in, with a null id.
     */
    public final boolean switchNormalDefinition(FSVideoReqDataDecrator decrator, String newDefinitionCode,
                                          PlayListener playListener) {
        if (TextUtils.isEmpty(newDefinitionCode)) {
            playListener.onFailPlayURL(null, new FSError(
                FSError.ERROR_CHANGE_DEFINITION_CODE_NULL,
                "Definition code must not be empty"));
            return false;
        }

        // Requires media info stored by handleMediaInfo; requests from the short-video and episode
        // paths get none from this class.
        if (decrator.getFSMediaPlayInfo() == null) {
            playListener.onFailPlayURL(
                null, new FSError(FSError.ERROR_CHANGE_DEFINITION_PLAYINFO_NULL,
                    "PlayInfo must not be null"));
            return false;
        }
        // A play detail must already be set; a null here throws and is reported by
        // switchDefinition.
        String oldInfoHash = decrator.getPlayDetail().getInfohash();
        FSMediaPlayInfo playInfo = decrator.getFSMediaPlayInfo();

        if (playInfo.getPlay_list() == null) {
            playListener.onFailPlayURL(null, new FSError(FSError.ERROR_CHANGE_DEFINITION_PLAYLIST_NULL,
                "PlayInfo must not be null"));
            return false;
        }

        // converToIntDefinition turns the code into the form selectPlayDetail takes; if nothing
        // matches, the first mp4_h264 detail is used, so an empty or null h264 list throws here.
        FSMediaPlayInfo.FSPlayDetail playItem = PlayUtils.selectPlayDetail(playInfo, Definition.converToIntDefinition(newDefinitionCode));
        if (playItem == null) {
            playItem = playInfo.getPlay_list().getMp4_h264().get(0);
        }
        // Set even when no task is started below.
        decrator.setPlayDetail(playItem);
        if(!decrator.isShortVideo()){ //非短视频
            // The task key still uses getSelectedDefinition rather than the new code, and the
            // callback gets the handler's playListener, not the parameter.
            Transfer.getInstance().playMedia(decrator.getUniqueID(), playItem.getCodec(), playItem.getInfohash(), decrator.getCmCode(), decrator.getCeCode(), decrator.getCeCode() + decrator.getSelectedDefinition().mDefinition, playItem.getFilesize(), -1,
                decrator.getPlayDetail().getFilename(),new PlayCallback(decrator.getUniqueID(), this.playListener));
            // As in handleMediaInfo, the old task is removed only after the new one starts and
            // only if the hash changed.
            if (!TextUtils.equals(oldInfoHash, playItem.getInfohash())) {
                deleteTask(oldInfoHash);
            }
        }

        return true;
    }

    /**
     * Validates the stored episode info, finds the PlayInfo for the new code and requests a new
     * CDN URL, which arrives through the handler's playListener; returns true once the request has
     * been issued.
     */
    public final boolean switchLetvDefinition(final FSVideoReqDataDecrator decrator, String newDefinitionCode,
                                        PlayListener playListener) {
        if (TextUtils.isEmpty(newDefinitionCode)) {
            playListener.onFailPlayURL(null, new FSError(
                FSError.ERROR_CHANGE_DEFINITION_CODE_NULL,
                "Definition code must not be empty"));
            return false;
        }

        if (decrator.getLeTvEpisodeInfo() == null) {
            playListener.onFailPlayURL(
                null, new FSError(FSError.ERROR_CHANGE_DEFINITION_PLAYINFO_NULL,
                    "PlayInfo must not be null"));
            return false;
        }

        LeTvEpisodeInfo episodeInfo = decrator.getLeTvEpisodeInfo();
        // The plays list must exist before a definition can be looked up in it.
        if (episodeInfo.getPlays() == null) {
            playListener.onFailPlayURL(null, new FSError(FSError.ERROR_CHANGE_DEFINITION_PLAYLIST_NULL,
                "PlayInfo must not be null"));
            return false;
        }
        // A null result makes requestLetvCdnByPlayInfo throw before sending, and when called
        // through switchDefinition that exception is reported there.
        PlayInfo playInfo = PlayUtils.findPlayInfoByDefinition(newDefinitionCode, decrator.getLeTvEpisodeInfo());
        requestLetvCdnByPlayInfo(decrator, playInfo);

        return true;
    }

    /**
     * Picks the PlayInfo for the request from the episode and asks the auth endpoint for CDN URLs;
     * it needs currentDecrator to be set, which requestLetvMediaInfo does just before calling it.
     */
    public void requestLetvCdn(final FSVideoReqData decrator, final LeTvEpisodeInfo episodeInfo) {
        PlayInfo playInfo = PlayUtils.findPlayInfo(decrator, episodeInfo);
        // Stored on currentDecrator so that getDefinitionInfo can report the chosen definition.
        currentDecrator.setLetvPlayInfo(playInfo);
        FSHttpParams params = FSHttpParams.newParams();
        params.put("customer", "letv");
        params.put("episode_id", decrator.getCeCode());
        params.put("cl", "kuaishou_miniapp_letv");
        params.put("definition_id", playInfo.getDefinition_id());
        params.put("stream_id", playInfo.getStream_id());
        params.put(
            AnalyticsManager.getInstance().getCommonParams());
        try {
            FSDas.getInstance().get(
                ApiRequests.playAuth,
                params,
                new FsTemplateHttpHandler(
                    new OnComCallback<LeTvCDNInfoResponse>() {

                        @Override
                        public void onSuccess(LeTvCDNInfoResponse response) {
                            // Success needs an OK response with at least one URL; every URL is
                            // collected, but only the first is delivered, with the source tag as
                            // type and the current decorator's unique id.
                            if (response.isOK() && response.getData() != null
                                && response.getData().getBiz_data() != null
                                && response.getData().getBiz_data().getUrls() != null
                                && response.getData().getBiz_data().getUrls().size() > 0) {
                                Logger.log("SDK request cdn info success");
                                List<String> playUrls = new ArrayList<>();
                                for (CDNInfo info : response.getData().getBiz_data().getUrls()) {
                                    playUrls.add(info.getUrl());
                                }
                                if (playListener != null) {
                                    playListener.onRecievePlayURL(currentDecrator.getUniqueID(), "letv", playUrls.get(0));
                                }
                            }else{
                                if (playListener != null) {
                                    FSError error = new FSError(FSError.ERROR_REQUEST_LETV_CDN_INFO_NULL,
                                        "request cdn info return null");
                                    // Failures use the passed request's id and success uses
                                    // currentDecrator's; when called from requestLetvMediaInfo
                                    // both refer to the same object.
                                    playListener.onFailPlayURL(decrator.getUniqueID(), error);
                                }
                            }
                        }

                        @Override
                        public void onFail(int errorcode, String msg) {
                            if (playListener != null) {
                                FSError error = new FSError(FSError.ERROR_REQUEST_LETV_CDN_INFO_FAIL,
                                    errorcode, msg);
                                playListener.onFailPlayURL(decrator.getUniqueID(), error);
                            }
                        }
                    }, LeTvCDNInfoResponse.class));
        } catch (Exception e) {
            // Send failures are only printed; the listener gets no callback.
            e.printStackTrace();
        }
    }
    /**
     * Same CDN request as requestLetvCdn, but for a PlayInfo the caller has already chosen, as
     * switchLetvDefinition does; currentDecrator must be non-null.
     */
    public void requestLetvCdnByPlayInfo(final FSVideoReqData decrator, final PlayInfo playInfo) {
        // Recorded before the request, so getDefinitionInfo reports the new definition even if the
        // CDN call later fails.
        currentDecrator.setLetvPlayInfo(playInfo);
        FSHttpParams params = FSHttpParams.newParams();
        params.put("customer", "letv");
        params.put("episode_id", decrator.getCeCode());
        params.put("cl", "kuaishou_miniapp_letv");
        params.put("definition_id", playInfo.getDefinition_id());
        params.put("stream_id", playInfo.getStream_id());
        params.put(
            AnalyticsManager.getInstance().getCommonParams());
        try {
            FSDas.getInstance().get(
                ApiRequests.playAuth,
                params,
                new FsTemplateHttpHandler(
                    new OnComCallback<LeTvCDNInfoResponse>() {

                        @Override
                        public void onSuccess(LeTvCDNInfoResponse response) {
                            // Same acceptance rule as requestLetvCdn: an OK response whose URL
                            // list is non-empty.
                            if (response.isOK() && response.getData() != null
                                && response.getData().getBiz_data() != null
                                && response.getData().getBiz_data().getUrls() != null
                                && response.getData().getBiz_data().getUrls().size() > 0) {
                                Logger.log("SDK request cdn info success");
                                List<String> playUrls = new ArrayList<>();
                                for (CDNInfo info : response.getData().getBiz_data().getUrls()) {
                                    playUrls.add(info.getUrl());
                                }
                                if (playListener != null) {
                                    playListener.onRecievePlayURL(currentDecrator.getUniqueID(), "letv", playUrls.get(0));
                                }
                            } else{
                                if (playListener != null) {
                                    FSError error = new FSError(FSError.ERROR_REQUEST_LETV_CDN_INFO_NULL,
                                        "request cdn info return null");
                                    playListener.onFailPlayURL(decrator.getUniqueID(), error);
                                }
                            }
                        }

                        @Override
                        public void onFail(int errorcode, String msg) {
                            if (playListener != null) {
                                FSError error = new FSError(FSError.ERROR_REQUEST_LETV_CDN_INFO_FAIL,
                                    errorcode, msg);
                                playListener.onFailPlayURL(decrator.getUniqueID(), error);
                            }
                        }
                    }, LeTvCDNInfoResponse.class));
        } catch (Exception e) {
            // Only printed, as in requestLetvCdn.
            e.printStackTrace();
        }
    }
    /**
     * Fetches the episode list by media id, finds the entry whose episode id equals the request's
     * ce code, makes that request current and then chains to requestLetvCdn.
     */
    public final void requestLetvMediaInfo(final FSVideoReqDataDecrator decrator) {
        FSHttpParams params = FSHttpParams.newParams();
        params.put("customer", "letv");
        params.put("media_id", decrator.getCmCode());
        params.put("cl", "kuaishou_miniapp_letv");
        params.put(
            AnalyticsManager.getInstance().getCommonParams());
        try {
            FSDas.getInstance().get(ApiRequests.episodeOp,
                params,
                new FsTemplateHttpHandler(
                    new OnComCallback<LeTvMediaInfoResponse>() {

                        @Override
                        public void onSuccess(LeTvMediaInfoResponse response) {
                            // Equivalent to a non-null, OK response, plus a non-empty episode
                            // list.
                            if (!(response == null || !response.isOK())
                                && response.getData() != null
                                && response.getData().getEpisodes() != null
                                && response.getData().getEpisodes().size() > 0) {
                                boolean isFind = false;
                                for (LeTvEpisodeInfo info : response
                                    .getData().getEpisodes()) {
                                    if (TextUtils.equals(info.getEpisode_id(),
                                        decrator.getCeCode())) {
                                        isFind = true;
                                        // currentDecrator is replaced only on a match, so an
                                        // unmatched episode leaves the previous request current;
                                        // vip takes the fee mode and inspireAd the inspire flag.
                                        currentDecrator = decrator;
                                        currentDecrator.setLeTvEpisodeInfo(info);
                                        vip = info.getFee_mode();
                                        inspireAd = info.getInspiread();
                                        // The first matching episode wins.
                                        break;
                                    }
                                }
                                // Chains to the CDN request, which reads the currentDecrator set
                                // just above.
                                if (isFind) {
                                    // request play info
                                    requestLetvCdn(decrator, currentDecrator.getLeTvEpisodeInfo());
                                } else {
                                    if (playListener != null) {
                                        FSError error = new FSError(FSError.ERROR_REQUEST_LETV_MEDIA_INFO_EPISODE,
                                            "can not get MediaInfo by episodeId");
                                        playListener.onFailPlayURL(decrator.getUniqueID(), error);
                                    }
                                }
                                // Logged on both the found and the not-found branch.
                                Logger.log("SDK request media info success");
                            } else {
                                if (playListener != null) {
                                    FSError error = new FSError(FSError.ERROR_REQUEST_LETV_MEDIA_INFO_NULL,
                                        "request media info return null");
                                    playListener.onFailPlayURL(decrator.getUniqueID(), error);
                                }
                            }
                        }

                        @Override
                        public void onFail(int errorcode, String msg) {
                            if (playListener != null) {
                                FSError error = new FSError(FSError.ERROR_REQUEST_LETV_MEDIA_INFO_FAIL,
                                    errorcode, msg);
                                playListener.onFailPlayURL(decrator.getUniqueID(), error);
                            }
                        }
                    }, LeTvMediaInfoResponse.class));
        } catch (Exception e) {
            // Send failures are only printed; the listener gets no callback.
            e.printStackTrace();
        }
    }

    /**
     * Builds a new DefinitionInfo for the current request's active definition, from the stored
     * PlayInfo for the episode-path source or from the play detail otherwise; null if that data is
     * missing or the id does not match.
     */
    public FSMediaEpisodeEntity.DefinitionInfo getDefinitionInfo(String uniqueId) {
        FSVideoReqDataDecrator decrator = this.findDecrator(uniqueId);
        if (decrator == null) {
            return null;
        }
        FSMediaEpisodeEntity.DefinitionInfo info = new FSMediaEpisodeEntity.DefinitionInfo();

        if (TextUtils.equals(decrator.getSource(), "letv")) {
            if (decrator.getLetvPlayInfo() == null) {
                return null;
            }
            info.setCode(decrator.getLetvPlayInfo().getDefinition_code());
            info.setName(decrator.getLetvPlayInfo().getDefinition());
        } else {
            if (decrator.getPlayDetail() == null) {
                return null;
            }
            info.setCode(decrator.getPlayDetail().getDefinition_code());
            info.setName(decrator.getPlayDetail().getDefinition());
        }
        return info;
    }

    /**
     * Never returns null; an unmatched id gives an empty list.
     */
    public List<FSMediaEpisodeEntity.DefinitionInfo> getDefinitionList(String uniqueId) {
        FSVideoReqDataDecrator decrator = this.findDecrator(uniqueId);
        if (decrator == null) {
            return new ArrayList<>();
        }
        if (TextUtils.equals(decrator.getSource(), "letv")) {
            return getLetvDefinitionList(decrator);
        } else {
            return buildDefinitionList(decrator);
        }
    }

    /**
     * 获取清晰度列表
     */
    public final List<FSMediaEpisodeEntity.DefinitionInfo> buildDefinitionList(FSVideoReqDataDecrator decrator) {
        // Collects definitions from the stored play list, removes duplicates and sorts them; empty
        // when no media info or play list is stored.
        List<FSMediaEpisodeEntity.DefinitionInfo> listInfo = new ArrayList<>();
        FSMediaPlayInfo mediaPlayInfo = decrator.getFSMediaPlayInfo();
        if (mediaPlayInfo == null || mediaPlayInfo.getPlay_list() == null) {
            return listInfo;
        }

        // 依次加入h265_ts(100)、h265_aac6(103)、h265(101)、h264(102)的清晰度
        if (ObrilorConstants.SUPPORT_H265_TS) {
            // h265 TS entries are included only when SUPPORT_H265_TS is on.
            listInfo = appendDefinitions(listInfo, mediaPlayInfo.getPlay_list(), 100);
        }

        // 该渠道额外加入mp4_h265_aac6
        if (TextUtils.equals(AppConstants.appChannel, "bmqiche")) {
            listInfo = appendDefinitions(listInfo, mediaPlayInfo.getPlay_list(), 103);
        }
        // The h265 and h264 mp4 entries are always added; appendDefinitions adds to the list it is
        // given and returns that same list.
        listInfo = appendDefinitions(listInfo, mediaPlayInfo.getPlay_list(), 101);
        listInfo = appendDefinitions(listInfo, mediaPlayInfo.getPlay_list(), 102);
        // 去重
        listInfo = removeDuplicates(listInfo);

        // The final order comes from DefinitionInfo's natural ordering, since removeDuplicates
        // does not keep insertion order.
        Collections.sort(listInfo);
        return listInfo;
    }

    /**
     * Removes duplicates through a HashSet, so equality is whatever DefinitionInfo's equals and
     * hashCode define, and the result follows the set's iteration order rather than the input
     * order; callers sort afterwards.
     */
    public final List<FSMediaEpisodeEntity.DefinitionInfo> removeDuplicates(List<FSMediaEpisodeEntity.DefinitionInfo> list) {
        List<FSMediaEpisodeEntity.DefinitionInfo> result = new ArrayList<>();
        Set<FSMediaEpisodeEntity.DefinitionInfo> set = new HashSet<>();
        set.addAll(list);
        result.addAll(set);
        return result;
    }

    /**
     * 将播放列表中指定编码的清晰度加入列表
     */
    public final List<FSMediaEpisodeEntity.DefinitionInfo> appendDefinitions(List<FSMediaEpisodeEntity.DefinitionInfo> list,
                                                                          FSMediaPlayInfo.PlayList playList, int code) {
        // Maps the numeric code to one play-list category; an unknown code adds nothing. Example:
        // code 102 reads getMp4_h264 and appends one DefinitionInfo per detail, carrying its code,
        // name and file size.
        List<FSMediaPlayInfo.FSPlayDetail> details;
        switch (code) {
            case 100:
                details = playList.getTs_hls_h265();
                break;
            case 101:
                details = playList.getMp4_h265();
                break;
            case 102:
                details = playList.getMp4_h264();
                break;
            case 103:
                details = playList.getMp4_h265_aac6();
                break;
            default:
                details = null;
                break;
        }
        // A null category list is skipped, so a missing category adds nothing.
        if (details != null) {
            for (FSMediaPlayInfo.FSPlayDetail detail : details) {
                FSMediaEpisodeEntity.DefinitionInfo info = new FSMediaEpisodeEntity.DefinitionInfo();
                info.setCode(detail.getDefinition_code());
                info.setName(detail.getDefinition());
                info.setFileSize(detail.getFilesize());
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 乐视清晰度列表
     */
    public final List<FSMediaEpisodeEntity.DefinitionInfo> getLetvDefinitionList(FSVideoReqDataDecrator decrator) {
        // Same collect, dedupe and sort scheme as buildDefinitionList, but over the episode's
        // plays through PlayUtils.appendDefinitionInfos and without code 103.
        List<FSMediaEpisodeEntity.DefinitionInfo> definitionInfos = new ArrayList<>();
        LeTvEpisodeInfo episodeInfo = decrator.getLeTvEpisodeInfo();
        if (episodeInfo == null || episodeInfo.getPlays() == null) {
            return definitionInfos;
        }
        if (ObrilorConstants.SUPPORT_H265_TS) {
            definitionInfos = PlayUtils.appendDefinitionInfos(definitionInfos, episodeInfo.getPlays(), 100);
        }
        definitionInfos = PlayUtils.appendDefinitionInfos(definitionInfos, episodeInfo.getPlays(), 101);
        definitionInfos = PlayUtils.appendDefinitionInfos(definitionInfos, episodeInfo.getPlays(), 102);
        definitionInfos = removeDuplicates(definitionInfos);
        Collections.sort(definitionInfos);
        return definitionInfos;
    }

    /**
     * From PlayCallback, onRecievePlayURL receives the task id and then the id Transfer reported;
     * from the CDN requests it receives the unique id and the fixed source tag as type.
     */
    public interface PlayListener {
        void onFailPlayURL(String uniqueId, FSError error);

        void onRecievePlayURL(String uniqueId, String type, String url);
    }
}
