/*
 * Prepares a video before playback by fetching its play info from the server, choosing the entry
 * for the selected definition and starting a Transfer preload whose play URL is stored back here.
 * Long-form content goes through requestMediaInfo, which moves to retryTryMediaRequest on retcode
 * 419 or 421, and then through onMediaInfoReceived. Short videos go through requestVideoInfo and
 * then onVideoInfoReceived. Failures on these paths are reported to the PlayListener kept by
 * requestMediaPath. The shared state is requestData (set by init), infoHash and currentDecrator
 * (set when a preload starts) and playUrl (filled by PreloadPlayCallback through fillData), which
 * hasCache and getPlayUrl read. fillData ignores URLs unless init has registered a request.
 */
package app.playback;

import android.text.TextUtils;

import app.analytics.AnalyticsManager;
import app.request.ApiRequests;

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
import com.obrilor.video.mobile.entity.FSBaseEntityPlayDetialDecortor;
import com.obrilor.video.mobile.entity.FSMediaEpisodeEntity;
import com.obrilor.video.mobile.entity.FSMediaPlayInfo;
import com.obrilor.video.mobile.entity.FSMediaPlayInfoResponse;
import com.obrilor.video.mobile.entity.FSVideoPlayInfo;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferCallBack;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频预加载处理类，用于播放前预加载视频数据
 */
public class PreLoadHandler {

    /**
     * Request this handler currently stands for. init sets it, isCurrentRequest and hasCache
     * compare against it, and reset clears it. fillData stores a URL only while it is non-null.
     */
    public FSVideoReqData requestData;
    /**
     * URL delivered by the preload callback. hasCache reports a hit only once this is non-null.
     */
    public String playUrl = null;
    /**
     * Info hash of the Transfer task started by the latest preload. A later preload of a different
     * hash deletes this task first.
     */
    public String infoHash = null;
    public static PreLoadHandler instance;
    /**
     * Listener from the latest requestMediaPath call. Every failure branch reads this field when
     * it fires, so a newer call also redirects failures from an older request that is still in
     * flight.
     */
    public PlayerManager.PlayListener callback;
    /**
     * Decorator of the item whose preload started last. The definition queries read from it, and
     * reset leaves it in place.
     */
    public FSVideoReqDataDecrator currentDecrator;

    public PreLoadHandler() {
    }

    /**
     * Creates the shared handler on first use. The second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static PreLoadHandler getInstance() {
        if (instance == null) {
            synchronized (PreLoadHandler.class) {
                if (instance == null) {
                    instance = new PreLoadHandler();
                }
            }
        }
        return instance;
    }

    //删除当前对应的预加载任务
    public void deleteCurrentTask() {
        // With no recorded hash there is no known preload task, so the method only logs.
        if (TextUtils.isEmpty(infoHash)) {
            FSLogcat.d("[PreLoadHandler][deleteSpecTask]deleteCurrentPlayingTask  do nothing because of no play task");
            return;
        }
        // The field keeps its value after the deletion, so a repeated call targets the same hash
        // again.
        deleteTask(infoHash);
    }

    //删除指定的预加载任务
    public void deleteTask(String infoHash) {

        // The task is stopped in the paused state before it is removed from Transfer. The hash
        // comes from the argument, so any task can be removed, not only the current one.
        Transfer.getInstance().stop(infoHash, false, TransferConstants.TaskState.PAUSE);
        Transfer.getInstance().delete(infoHash, false);
        FSLogcat.i("[PreLoadHandler][deleteSpecTask] infoHash= " + infoHash);

    }

    /**
     * Entry point. The listener is stored first because every later failure report reads it. Short
     * videos use the video-info endpoint and everything else uses the media-info endpoint. The
     * requests are asynchronous, so the method returns once the request is sent.
     */
    public void requestMediaPath(FSVideoReqData data, PlayerManager.PlayListener callback) {
        FSLogcat.d("[PreLoadHandler][requestMediaPath] UniqueID =  " + data.getUniqueID());
        this.callback = callback;
        final FSVideoReqDataDecrator decrator = new FSVideoReqDataDecrator(data);
        if (decrator.isShortVideo()) {
            requestVideoInfo(decrator);
        } else {
            requestMediaInfo(decrator);
        }
    }

    public final void requestMediaInfo(final FSVideoReqDataDecrator decrator) {
        FSLogcat.r_v("SDK start request media info from server");
        // The query carries ce_code and uid, a ctime of the current milliseconds as a string, and
        // the shared analytics parameters.
        FSHttpParams params = FSHttpParams.newParams().put("ce_code", decrator.getCeCode()).put("uid", decrator.getUid());
        params.put("ctime", System.currentTimeMillis() + "");
        params.put(AnalyticsManager.getInstance().getCommonParams());
        try {
            FSDas.getInstance().get(ApiRequests.playList, params,
                    new FsTemplateHttpHandler<FSMediaPlayInfoResponse>(new OnComCallback<FSMediaPlayInfoResponse>() {
                        @Override
                        public void onSuccess(FSMediaPlayInfoResponse data) {

                            // Success needs retcode "200" and non-null data. Retcode "419" or
                            // "421" switches to the clip request. Any other result, including a
                            // null response, is reported as ERROR_REQUEST_MEDIA_INFO_NULL.
                            if (data != null && TextUtils.equals(data.getRetcode(), "200") && data.getData() != null) {

                                onMediaInfoReceived(decrator, data.getData());
                                FSLogcat.r_v("SDK request media info success");
                            } else if ((data != null &&
                                    TextUtils.equals(data.getRetcode(), "419")) ||
                                    (data != null &&
                                            TextUtils.equals(data.getRetcode(), "421"))) {
                                // retryTryMediaRequest reports its own send errors to the
                                // listener. Anything else thrown here is only printed and is not
                                // reported.
                                try {
                                    retryTryMediaRequest(decrator);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                callback.onFailPlayURL(decrator.getCeCode(),
                                        new FSError(FSError.ERROR_REQUEST_MEDIA_INFO_NULL, "request media information error "));
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // Transport failures pass the HTTP-layer code through with
                            // ERROR_REQUEST_MEDIA_INFO_FAIL.
                            callback.onFailPlayURL(decrator.getCeCode(),
                                    new FSError(code, FSError.ERROR_REQUEST_MEDIA_INFO_FAIL, "request media information failed"));
                        }
                    }, FSMediaPlayInfoResponse.class));
            FSLogcat.d("PreLoadHandler", "requestMediaPath() requestion of network has be sent");
        } catch (Exception e) {
            FSLogcat.e("PreLoadHandler", "requestMediaPath() call PM_MEDIA_PLAY error:", e);
            // A failure to send is reported synchronously, before requestMediaPath returns.
            callback.onFailPlayURL(decrator.getCeCode(),
                    new FSError(FSError.ERROR_REQUEST_MEDIA_INFO_EXCEPTION, "request media information error with errorMessage =" +
                            e.toString()));
        }
    }

    /**
     * Same request shape as requestMediaInfo with appid and sdk_token added, but sent to
     * playClips. This path does not retry, so any failure ends the chain.
     */
    public final void retryTryMediaRequest(final FSVideoReqDataDecrator decrator) {
        FSLogcat.r_v("SDK start request cpc media info from server");
        FSHttpParams params = FSHttpParams.newParams().put("ce_code", decrator.getCeCode()).
                put("appid", ObrilorConstants.APP_ID).
                put("sdk_token", ObrilorConstants.SDK_TOKEN)
                .put("uid", decrator.getUid());
        params.put("ctime", System.currentTimeMillis() + "");
        params.put(AnalyticsManager.getInstance().getCommonParams());
        try {
            FSDas.getInstance().get(ApiRequests.playClips, params, new FsTemplateHttpHandler<FSMediaPlayInfoResponse>(new OnComCallback<FSMediaPlayInfoResponse>() {
                @Override
                public void onSuccess(FSMediaPlayInfoResponse data) {

                    if (data != null && TextUtils.equals(data.getRetcode(), "200") && data.getData() != null) {
                        // A 200 response without a play list is reported as a missing trial
                        // resource here. On the main path the same case reaches
                        // onMediaInfoReceived and gets ERROR_MEDIA_RESPONSE_PLAYLIST_NULL.
                        if (data.getData().getPlay_list() == null) {
                            callback.onFailPlayURL(decrator.getCeCode(),
                                    new FSError(FSError.ERROR_NO_TRY_RESOURCE_EXIT, "try source no exist"));
                        } else {

                            onMediaInfoReceived(decrator, data.getData());
                            FSLogcat.r_v("SDK request cpc media info success");
                        }
                    } else {
                        callback.onFailPlayURL(decrator.getCeCode(),
                                new FSError(FSError.ERROR_REQUEST_TRY_MEDIA_INFO_NULL,
                                        "request media information error "));
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    callback.onFailPlayURL(decrator.getCeCode(),
                            new FSError(code, FSError.ERROR_REQUEST_TRY_MEDIA_INFO_FAIL, "request media information failed"));
                }
            }, FSMediaPlayInfoResponse.class));
            FSLogcat.i("PreLoadHandler", "requestMediaPath() requestion of network has be sent");
        } catch (Exception e) {
            FSLogcat.w("PreLoadHandler", "requestMediaPath() call PM_MEDIA_PLAY error:", e);
            callback.onFailPlayURL(decrator.getCeCode(), new FSError(FSError.ERROR_REQUEST_TRY_MEDIA_INFO_EXCEPTION, "request media information error with errorMessage =" + e.toString()));
        }
    }

    /**
     * Stores the play info and episode on the decorator, picks the detail for the selected
     * definition and starts preloadMedia. Any exception, including one from a missing field, is
     * reported as a parse exception.
     */
    public final void onMediaInfoReceived(FSVideoReqDataDecrator decrator, FSMediaPlayInfo data) {
        try {
            if (data.getPlay_list() == null) {
                callback.onFailPlayURL(decrator.getCeCode(), new FSError(FSError.ERROR_MEDIA_RESPONSE_PLAYLIST_NULL, "try source no exist"));
                return;
            }
            decrator.setFSMediaPlayInfo(data);
            if (data.getEpisode() != null) {
                decrator.setEpisodeInfo(data.getEpisode());
            }
            // The match uses the numeric definition in mDefinition. A null result means the
            // response has no entry for that definition.
            FSMediaPlayInfo.FSPlayDetail detail = PlayInfoUtils.selectPlayDetail(data, decrator.getSelectedDefinition().mDefinition);
            if (detail == null) {
                callback.onFailPlayURL(decrator.getCeCode(), new FSError(FSError.ERROR_MEDIA_RESOURCE_NOT_EXIST_FOR_THE_SOLUTION,
                        "can not find media for current definition "));
            } else {
                decrator.setPlayDetail(detail);
                //删除原来的预请求任务
                if (!TextUtils.isEmpty(infoHash) && !TextUtils.equals(decrator.getPlayDetail().getInfohash(), infoHash)) {
                    // Only a different, already recorded hash is deleted. For example, recorded
                    // "A" with new "A" keeps the task, while recorded "A" with new "B" removes
                    // task "A".
                    deleteTask(infoHash);
                }
                // Recorded before the preload starts, so deleteCurrentTask and the next preload
                // both see this task.
                infoHash = decrator.getPlayDetail().getInfohash();
                currentDecrator = decrator;
                FSLogcat.d("PreLoadHandler", "ready to play current media play");
                // The sixth argument joins the ce code and the definition number, so ce code "c1"
                // with definition 2 gives "c12". The callback stores the play URL when Transfer
                // delivers it.
                Transfer.getInstance().preloadMedia(decrator.getUniqueID(), detail.getCodec(),
                        decrator.getInfoHash(),
                        decrator.getCmCode(),
                        decrator.getCeCode(),
                        decrator.getCeCode() + decrator.getSelectedDefinition().mDefinition,
                        decrator.getPlayDetail().getFilesize(), -1L, decrator.getPlayDetail().getFilename(),
                        new PreloadPlayCallback(decrator.getCeCode(), callback));
            }
        } catch (Exception e) {
            callback.onFailPlayURL(decrator.getCeCode(), new FSError(FSError.ERROR_MEDIA_RESPONSE_PARSE_JSON_EXCEPTION,
                    "there's exception during parsing media information:" + e.toString()));
        }
    }

    public final void requestVideoInfo(final FSVideoReqDataDecrator decrator) {
        FSLogcat.r_v("SDK start request video info from server");
        // Short videos send the ce code under the name video_id.
        FSHttpParams params = FSHttpParams.newParams().put("video_id", decrator.getCeCode()).put("uid", decrator.getUid());
        params.put("ctime", System.currentTimeMillis() + "");
        params.put(AnalyticsManager.getInstance().getCommonParams());
        try {
            FSDas.getInstance().get(ApiRequests.vplayList, params, new FsTemplateHttpHandler<>(new OnComCallback<FSVideoPlayInfo>() {
                @Override
                public void onSuccess(FSVideoPlayInfo data) {

                    // Success needs retcode "200" and a non-null play list, so onVideoInfoReceived
                    // always receives a list from this path.
                    if (data != null && TextUtils.equals(data.getRetcode(), "200") && data.getPlayList() != null) {
                        onVideoInfoReceived(decrator, data);
                    } else {

                        FSLogcat.r_v("SDK request video info error");
                        callback.onFailPlayURL(decrator.getCeCode(),
                                new FSError(FSError.ERROR_REQUEST_VIDEO_INFO_NULL, "request video information error "));
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    callback.onFailPlayURL(decrator.getCeCode(),
                            new FSError(code, FSError.ERROR_REQUEST_VIDEO_INFO_FAIL, "request video information failed"));
                }
            }, FSVideoPlayInfo.class));
        } catch (Exception e) {
            callback.onFailPlayURL(decrator.getCeCode(), new FSError(FSError.ERROR_REQUEST_VIDEO_INFO_EXCEPTION, "request video information error with errorMessage =" + e.toString()));
        }
    }

    /**
     * Filters the play list in place down to h.264 details, wrapping each kept one in
     * FSBaseEntityPlayDetialDecortor, and drops definitions left empty. It then picks the entry
     * for the selected definition's string form and starts preloadVideo. Failures here report the
     * unique ID instead of the ce code.
     */
    public final void onVideoInfoReceived(FSVideoReqDataDecrator decrator, FSVideoPlayInfo data) {
        FSLogcat.r_v("PlayTimeTAG:handlerVideoInfo" + System.currentTimeMillis());
        try {
            if (data == null) {
                // Only reachable by direct callers, because requestVideoInfo never passes null.
                callback.onFailPlayURL(decrator.getUniqueID(), new FSError(FSError.ERROR_SERVER_RESPONSE, "server response null infomation of play video"));
            } else {
                for (int i = 0; i < data.getPlayList().size(); i++) {
                    FSBaseEntity.PlayV6 playV6 = (FSBaseEntity.PlayV6) data.getPlayList().get(i);
                    for (int j = 0; j < playV6.getPlayinfo().size(); j++) {
                        FSBaseEntity.PlayDetial detial = (FSBaseEntity.PlayDetial) playV6.getPlayinfo()
                                .get(j);
                        // 去掉mp4的格式
                        if (!detial.getCodec().endsWith("h.264")) {
                            // The codec is kept only if it ends with "h.264". Every other detail
                            // is removed.
                            FSLogcat.w("PreLoadHandler", "remove play" + detial);
                            playV6.getPlayinfo().remove(j);
                            // Removing at j shifts the next detail into j, so stepping back makes
                            // the loop revisit that index. For example, with codecs [mp4, h.264],
                            // j goes from 0 to -1 and back to 0, and the h.264 entry is checked.
                            j--;
                            FSLogcat.w("PreLoadHandler", "after remove play" + playV6);
                        } else {
                            playV6.getPlayinfo().remove(j);
                            // Replacing at the same index keeps the order. The wrapper supplies
                            // getfInfoHash, and the casts in preloadVideo below rely on it.
                            playV6.getPlayinfo().add(j, new FSBaseEntityPlayDetialDecortor(detial));
                            FSLogcat.w("PreLoadHandler", "after change infohash play" + playV6);
                        }
                    }
                    // A definition with no h.264 detail left is removed. Stepping i back revisits
                    // the entry that shifted into its place.
                    if (playV6.getPlayinfo().size() == 0) {
                        data.getPlayList().remove(i);
                        i--;
                    }
                }
                FSLogcat.w("PreLoadHandler", "play video after remove mp4 " + data.getPlayList());
                FSBaseEntity.PlayV6 playV6 = PlayInfoUtils.findPlayV6ByCode(decrator.getSelectedDefinition().getStringDefinition(), data.getPlayList());
                if (playV6 == null) {
                    callback.onFailPlayURL(decrator.getUniqueID(), new FSError(FSError.ERROR_VIDEO_RESOURCE_NOT_EXIST_FOR_THE_SOLUTION, "server response null infomation of play"));
                } else {
                    decrator.setVideoPlayInfo(playV6);
                    decrator.setVideoPlayInfoList(data.getPlayList());
                    // Same old-task deletion rule as the media path, compared against the hash of
                    // the chosen h.264 detail.
                    if (!TextUtils.isEmpty(infoHash) && !TextUtils.equals(PlayInfoUtils.findH264Detail(decrator.getVideoPlayInfo()).getInfohash(), infoHash)) {
                        deleteTask(infoHash);
                    }
                    infoHash = PlayInfoUtils.findH264Detail(decrator.getVideoPlayInfo()).getInfohash();
                    currentDecrator = decrator;
                    // The casts depend on the wrapping done in the filter loop. The task name
                    // joins the unique ID and the definition code.
                    Transfer.getInstance().preloadVideo(decrator.getUniqueID(),
                            ((FSBaseEntityPlayDetialDecortor) PlayInfoUtils.findH264Detail(decrator.getVideoPlayInfo())).getInfohash(),
                            ((FSBaseEntityPlayDetialDecortor) PlayInfoUtils.findH264Detail(decrator.getVideoPlayInfo())).getfInfoHash(),
                            decrator.getUniqueID(),
                            decrator.getUniqueID() + decrator.getVideoPlayInfo().getCode(),
                            PlayInfoUtils.findH264Detail(playV6).getFilesize(), -1L,
                            playV6.getName(), PlayInfoUtils.findH264Detail(playV6).getFilename(), new PreloadPlayCallback(decrator.getUniqueID(), callback));
                }
            }
        } catch (Exception e) {
            callback.onFailPlayURL(decrator.getUniqueID(), new FSError(FSError.ERROR_VIDEO_RESPONSE_PARSE_JSON_EXCEPTION,
                    "there's exception during parsing video information:" + e.toString()));
        }
    }

    /**
     * Stores the URL and hash only while init has registered a request. After reset a late URL is
     * dropped, so hasCache cannot turn true for a request that was cleared.
     */
    public void fillData(String infoHash, String url) {
        FSLogcat.d("[PreLoadHandler][fillData] infoHash =" + infoHash + "  playUrl=" + url);
        if (requestData != null) {
            playUrl = url;
            this.infoHash = infoHash;
        }
    }

    /**
     * Returns false and changes nothing when an equal request is already registered. Otherwise it
     * replaces requestData and leaves playUrl and infoHash as they are.
     */
    public boolean init(FSVideoReqData requestData) {
        FSLogcat.d("[PreLoadHandler][init]");
        if (this.requestData != null && this.requestData.equals(requestData)) {
            return false;
        }
        this.requestData = requestData;
        return true;
    }

    /**
     * Compares with equals and returns false when no request is registered.
     */
    public boolean isCurrentRequest(FSVideoReqData requestData) {
        return this.requestData != null && this.requestData.equals(requestData);
    }

    public boolean hasCache(FSVideoReqData requestData) {

        FSLogcat.d("[PreLoadHandler][hasCache] requestData = " + requestData.getUniqueID()
                + "，Definition = " + requestData.getSelectedDefinition().mDefinition);

        // A hit needs the same ce code and numeric definition as the registered request plus a
        // delivered URL. Other fields may differ. For example, registered c1 at definition 2 with
        // a URL gives true for c1 at 2 and false for c1 at 3.
        return this.requestData != null &&
                TextUtils.equals(this.requestData.getCeCode(), requestData.getCeCode()) &&
                this.requestData.getSelectedDefinition().mDefinition == requestData.getSelectedDefinition().mDefinition
                && playUrl != null;
    }

    public String getPlayUrl() {
        // Null until the preload callback has delivered a URL, and again after reset.
        return playUrl;
    }

    public void reset() {
        // Only the request and cache fields are cleared. No Transfer task is deleted, and
        // currentDecrator stays for the definition queries.
        requestData = null;
        playUrl = null;
        infoHash = null;
    }

    public FSMediaEpisodeEntity.DefinitionInfo getDefinitionInfo() {
        if (currentDecrator == null) {
            // Null when no preload has started since the handler was created.
            return null;
        }
        FSMediaEpisodeEntity.DefinitionInfo definitionInfo = new FSMediaEpisodeEntity.DefinitionInfo();
        // A short video has no play detail; its definition is that of its chosen play info.
        if (currentDecrator.getPlayDetail() == null) {
            definitionInfo.setCode(currentDecrator.getVideoPlayInfo().getCode());
            definitionInfo.setName(currentDecrator.getVideoPlayInfo().getName());
            return definitionInfo;
        }
        // For long-form content the code and name come from the play detail chosen for the
        // preload.
        definitionInfo.setCode(currentDecrator.getPlayDetail().getDefinition_code());
        definitionInfo.setName(currentDecrator.getPlayDetail().getDefinition());
        return definitionInfo;
    }

    public List<FSMediaEpisodeEntity.DefinitionInfo> getDefinitionList() {
        // Returns one entry per mp4_h264 detail of the long-form play info, including file size.
        // The list is empty when nothing was preloaded or that list is absent.
        List<FSMediaEpisodeEntity.DefinitionInfo> ret = new ArrayList<>();
        if (currentDecrator == null) {
            return ret;
        }


        FSMediaPlayInfo fsMediaPlayInfo = currentDecrator.getFSMediaPlayInfo();
        if (fsMediaPlayInfo != null && fsMediaPlayInfo.getPlay_list() != null &&
                fsMediaPlayInfo.getPlay_list().getMp4_h264() != null) {
            for (FSMediaPlayInfo.FSPlayDetail detail : fsMediaPlayInfo.getPlay_list().getMp4_h264()) {
                FSMediaEpisodeEntity.DefinitionInfo definitionInfo = new FSMediaEpisodeEntity.DefinitionInfo();
                definitionInfo.setCode(detail.getDefinition_code());
                definitionInfo.setName(detail.getDefinition());
                definitionInfo.setFileSize(detail.getFilesize());
                ret.add(definitionInfo);
            }
        }
        return ret;
    }


    /**
     * Receives the play URL from Transfer. The URL is stored against the handler's infoHash at the
     * time it arrives, which belongs to the most recently started preload.
     */
    public class PreloadPlayCallback implements TransferCallBack.PlayCallback {

        public PreloadPlayCallback(String ceCode, PlayerManager.PlayListener callback) {
        }

        @Override
        public void onRecievePlayURL(String uniqueID, String url) {
            // Goes through fillData, so the URL is kept only while a request is registered.
            PreLoadHandler.this.fillData(PreLoadHandler.this.infoHash, url);
        }
    }


}
