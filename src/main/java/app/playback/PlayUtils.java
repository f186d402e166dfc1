/*
 * Helpers that pick playable streams and decide whether an episode can play from an offline
 * download. The stream pickers walk a response's per-codec lists in a fixed priority, gated by
 * ObrilorConstants.SUPPORT_H265_TS, which PlayerSdk.init2 may clear. Within the chosen list they
 * match a definition code, with fallbacks. checkOfflineDownload finds the download record for an
 * id and definition and reports each rejected case straight away on the caller's thread. Otherwise
 * it hands the record to an OfflineDownloadTask on FSExecutor, and the result arrives later on the
 * main thread.
 */
package app.playback;

import android.content.Context;
import android.text.TextUtils;

import app.download.DownloadUtils;
import app.config.AppConstants;

import com.fun.xm.Definition;
import com.fun.xm.FSVideoReqData;
import com.obrilor.playsdk.constant.ObrilorConstants;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.db.FSDbVideoDownloadEntity;
import com.obrilor.video.mobile.db.FSVideoDownloadDao;
import com.obrilor.video.mobile.entity.FSMediaEpisodeEntity;
import com.obrilor.video.mobile.entity.FSMediaPlayInfo;
import com.obrilor.video.mobile.entity.LeTvEpisodeInfo;
import com.obrilor.video.mobile.entity.PlayInfo;
import com.obrilor.video.mobile.entity.PlayInfoList;
import com.obrilor.video.task.FSExecutor;

import java.io.File;
import java.util.List;

public class PlayUtils {
    /**
     * Keeps only the segment after the first underscore: cm "a_b" becomes "b", and ce "src_42"
     * becomes "42" with source "src". Only index 1 is kept, so "x_y_z" yields "y". A code with no
     * underscore stays as it is, and the source is then empty. Both codes must be non-null because
     * split is called on them directly. The same object is changed and returned, with mUniqueID
     * rebuilt as cm_ce, for example "b_42".
     */
    public static FSVideoReqData normalizeReqCodes(final FSVideoReqData videoData) {
        String cm = videoData.getCmCode();
        String ce = videoData.getCeCode();
        String[] cms = cm.split("_");
        if (cms != null && cms.length > 1) {
            cm = cms[1];
        }
        String ceSource = "";
        String[] ces = ce.split("_");
        if (ces != null && ces.length > 1) {
            ce = ces[1];
            ceSource = ces[0];
        }
        videoData.setCmCode(cm);
        videoData.setCeCode(ce);
        videoData.setSource(ceSource);
        videoData.mUniqueID = cm + "_" + ce;
        return videoData;
    }

    /**
     * Returns the first entry whose codec is exactly "h.264" (case-sensitive). It returns null
     * when the entity, its list or a match is missing. Each entry needs a non-null codec, since
     * equals is called on it.
     */
    public static FSBaseEntity.PlayDetial findH264Detail(FSBaseEntity.PlayV6 entity) {
        if (entity == null || entity.getPlayinfo() == null) {
            return null;
        }
        List<FSBaseEntity.PlayDetial> playinfo = entity.getPlayinfo();
        for (FSBaseEntity.PlayDetial pd : playinfo
        ) {
            if (pd.getCodec().equals("h.264")) {
                return pd;
            }
        }
        return null;
    }

    /**
     * Returns from the first list that yields a detail. findPlayDetailByDefinition already falls
     * back to definitions 1 to 3 inside a list, so an earlier list holding any of those wins over
     * a later list that has the exact definition.
     */
    public static FSMediaPlayInfo.FSPlayDetail selectPlayDetail(FSMediaPlayInfo mi, int definition) {
        FSMediaPlayInfo.FSPlayDetail pd = null;
        // this channel prefers the mp4_h265_aac6 list
        if (TextUtils.equals(AppConstants.appChannel, "bmqiche")) {
            pd = findPlayDetailByType(mi, definition, 103);
            if (pd != null) {
                return pd;
            }
        }
        // With the flag set the order is 100, 101, 102. Without it the order is 101 then 102, and
        // the type 100 list is never used.
        if (ObrilorConstants.SUPPORT_H265_TS) {
            pd = findPlayDetailByType(mi, definition, 100);
            if (pd != null) {
                // The detail is relabelled in place, so the caller's FSMediaPlayInfo keeps codec
                // "hls" afterwards.
                pd.setCodec("hls");
                return pd;
            }
            pd = findPlayDetailByType(mi, definition, 101);
            if (pd != null) {
                return pd;
            }
            pd = findPlayDetailByType(mi, definition, 102);
            if (pd != null) {
                return pd;
            }
        } else {
            pd = findPlayDetailByType(mi, definition, 101);
            if (pd != null) {
                return pd;
            }
            pd = findPlayDetailByType(mi, definition, 102);
            if (pd != null) {
                return pd;
            }
        }
        return null;
    }

    /**
     * The switch maps 100 to ts_hls_h265, 101 to mp4_h265, 102 to mp4_h264 and 103 to
     * mp4_h265_aac6. Any other type, or a null list, gives null. The int definition is turned into
     * its string code before matching. getPlay_list() must be non-null.
     */
    public static FSMediaPlayInfo.FSPlayDetail findPlayDetailByType(FSMediaPlayInfo mi, int definition, int type) {
        FSMediaPlayInfo.FSPlayDetail pd = null;
        List<FSMediaPlayInfo.FSPlayDetail> arr = null;
        switch (type) {
            case 100:
                arr = mi.getPlay_list().getTs_hls_h265();
                break;
            case 101:
                arr = mi.getPlay_list().getMp4_h265();
                break;
            case 102:
                arr = mi.getPlay_list().getMp4_h264();
                break;
            case 103:
                arr = mi.getPlay_list().getMp4_h265_aac6();
                break;
        }
        if (arr != null) {
            pd = findPlayDetailByDefinition(Definition.converToStringDefinition(definition), arr);
        }
        return pd;
    }

    /**
     * Tries an exact definition match first, then the first entry with definition 1, then 2, then
     * 3, each over the whole list. Example: when asked for a code that is absent from a list
     * holding definitions 3 and 2, it returns the entry for 2. A null list, or a list with none of
     * these codes, gives null. An empty definition is replaced by DEFAULT_PLAY_DEFINITION.
     */
    public static FSMediaPlayInfo.FSPlayDetail findPlayDetailByDefinition(String definition, List<FSMediaPlayInfo.FSPlayDetail> arr) {
        if (arr == null) {
            return null;
        }

        if (TextUtils.isEmpty(definition)) {
            definition = ObrilorConstants.DEFAULT_PLAY_DEFINITION;
        }
        //find match definition
        for (FSMediaPlayInfo.FSPlayDetail pd : arr
        ) {
            if (TextUtils.equals(pd.getDefinition_code(), definition)) {
                return pd;
            }
        }
        //fall back to definition 1, then 2, then 3
        for (FSMediaPlayInfo.FSPlayDetail pd : arr
        ) {
            if (TextUtils.equals(pd.getDefinition_code(), Definition.converToStringDefinition(1))) {
                return pd;
            }
        }
        for (FSMediaPlayInfo.FSPlayDetail pd : arr
        ) {
            if (TextUtils.equals(pd.getDefinition_code(), Definition.converToStringDefinition(2))) {
                return pd;
            }
        }
        for (FSMediaPlayInfo.FSPlayDetail pd : arr
        ) {
            if (TextUtils.equals(pd.getDefinition_code(), Definition.converToStringDefinition(3))) {
                return pd;
            }
        }
        return null;
    }

    /**
     * A null or empty list moves the search to the next source. The hls lists are considered only
     * when SUPPORT_H265_TS is set. When the user's definition is not found, the first entry is
     * returned.
     */
    public static PlayInfo findPlayInfo(final FSVideoReqData videoData, LeTvEpisodeInfo episodeInfo) {

        // The source order is ts_hls_h265, ts_hls_h264, ts_h265, ts_h264, mp4_h265, mp4_h264. Only
        // the first non-empty list is searched, even when a later list has the selected
        // definition.
        List<PlayInfo> playInfos = null;
        if (ObrilorConstants.SUPPORT_H265_TS) {
            playInfos = episodeInfo.getPlays().getTs_hls_h265();
            if (playInfos == null || playInfos.isEmpty()) {
                playInfos = episodeInfo.getPlays().getTs_hls_h264();
            }
        }

        if (playInfos == null || playInfos.isEmpty()) {
            playInfos = episodeInfo.getPlays().getTs_h265();
        }
        if (playInfos == null || playInfos.isEmpty()) {
            playInfos = episodeInfo.getPlays().getTs_h264();
        }
        if (playInfos == null || playInfos.isEmpty()) {
            playInfos = episodeInfo.getPlays().getMp4_h265();
        }
        if (playInfos == null || playInfos.isEmpty()) {
            playInfos = episodeInfo.getPlays().getMp4_h264();
        }
        if (playInfos == null || playInfos.isEmpty()) {
            return null;
        }
        /***
         * to find the definition by user set
         */
        for (PlayInfo pi:playInfos
             ) {
            // getSelectedDefinition() must be non-null, and the match is an exact string
            // comparison.
            if(TextUtils.equals(pi.getDefinition_code(), videoData.getSelectedDefinition().getStringDefinition())){
                return pi;
            }
        }
        /***
         * return the first of list if failed to match
         */
        return playInfos.get(0);
    }


    /**
     * Uses the same list order and first-entry fallback as findPlayInfo but matches a code given
     * by the caller. A null code matches only entries whose code is also null, because
     * TextUtils.equals treats two nulls as equal.
     */
    public static PlayInfo findPlayInfoByDefinition(String definitionCode, LeTvEpisodeInfo episodeInfo) {

        List<PlayInfo> playInfos = null;
        if (ObrilorConstants.SUPPORT_H265_TS) {
            playInfos = episodeInfo.getPlays().getTs_hls_h265();
            if (playInfos == null || playInfos.isEmpty()) {
                playInfos = episodeInfo.getPlays().getTs_hls_h264();
            }
        }

        if (playInfos == null || playInfos.isEmpty()) {
            playInfos = episodeInfo.getPlays().getTs_h265();
        }
        if (playInfos == null || playInfos.isEmpty()) {
            playInfos = episodeInfo.getPlays().getTs_h264();
        }
        if (playInfos == null || playInfos.isEmpty()) {
            playInfos = episodeInfo.getPlays().getMp4_h265();
        }
        if (playInfos == null || playInfos.isEmpty()) {
            playInfos = episodeInfo.getPlays().getMp4_h264();
        }
        if (playInfos == null || playInfos.isEmpty()) {
            return null;
        }
        /***
         * to find the definition matching the given code
         */
        for (PlayInfo pi:playInfos
        ) {
            if(TextUtils.equals(pi.getDefinition_code(), definitionCode)){
                return pi;
            }
        }
        /***
         * return the first of list if failed to match
         */
        return playInfos.get(0);
    }


    /**
     * Maps tv to 1, dvd to 2, hd to 3, sdvd to 4 and shd to 5. Matching is case-sensitive, so "HD"
     * gives "0", as do null, empty and unknown names.
     */
    public static String definitionToCode(String def) {
        if (TextUtils.isEmpty(def)) {
            return "0";
        }
        if (def.equals("tv")) {
            return "1";
        } else if (def.equals("dvd")) {
            return "2";
        } else if (def.equals("hd")) {
            return "3";
        } else if (def.equals("sdvd")) {
            return "4";
        } else if (def.equals("shd")) {
            return "5";
        } else {
            return "0";
        }
    }

    /**
     * Adds one DefinitionInfo for each entry of the list chosen by type and returns the same
     * appendTo list. Types 100, 101 and 102 select the same lists as in findPlayDetailByType, and
     * 103 is not handled here. Unknown types and null lists leave appendTo unchanged. Duplicates
     * are not filtered, so two types sharing a definition add it twice. appendTo must be non-null
     * whenever the list has entries.
     */
    public static List<FSMediaEpisodeEntity.DefinitionInfo> appendDefinitionInfos(List<FSMediaEpisodeEntity.DefinitionInfo> appendTo, PlayInfoList source, int type) {
        List<PlayInfo> infos = null;
        switch (type) {
            case 100:
                infos = source.getTs_hls_h265();
                break;
            case 101:
                infos = source.getMp4_h265();
                break;
            case 102:
                infos = source.getMp4_h264();
                break;
        }
        if (infos == null) {
            return appendTo;
        }
        for (PlayInfo pi : infos) {
            FSMediaEpisodeEntity.DefinitionInfo def = new FSMediaEpisodeEntity.DefinitionInfo();
            def.setCode(pi.getDefinition_code());
            def.setName(pi.getDefinition());
            appendTo.add(def);
        }
        return appendTo;
    }

    /**
     * 是否离线播放,获取离线下载文件详细信息
     */
    public static synchronized void checkOfflineDownload(final Context context, final String ceCode, final String id, final int definition, final ResultCallback listener) {
        // A null listener ends the call with only a log line. The method is synchronized on the
        // PlayUtils class, so lookups and the deletion of a stale record run one at a time.
        if (listener == null) {
            FSLogcat.d("FSPlayUtils", "isOfflineDownload listener is null");
            return;
        }
        if (!TextUtils.isEmpty(id) && context != null) {
            final String downloadId = DownloadUtils.computeDownloadId(id,
                    definition, DownloadUtils.getDownloadDir(context));
            FSLogcat.d("FSPlayUtils", "isOfflineDownload Method downloadId ="
                    + downloadId);
            FSDbVideoDownloadEntity downloadEntity = FSVideoDownloadDao.getInstance().queryEntityByDownloadId(downloadId);
            FSLogcat.d("FSPlayUtils",
                    "isOfflineDownload Method FSDbVDownloadEntity ="
                            + downloadEntity);
            if (downloadEntity != null) {
                FSLogcat.d("FSPlayUtils",
                        "isOfflineDownload Method FSDbVDownloadEntity ="
                                + downloadEntity.getSqlValues());
            }

            if (downloadEntity != null) {
                // Only status 0 goes on to playback, and any other status reports failure at once.
                if (downloadEntity.getStatus() == 0) {
                    String downloadPath = downloadEntity.getSaveDirPath();
                    FSLogcat.d("FSPlayUtils",
                            "isOfflineDownload Method saveDirPath ="
                                    + downloadPath);

                    // An empty save directory skips the existence check and still submits the
                    // task.
                    if (!TextUtils.isEmpty(downloadPath)) {
                        File fp2pPath = new File(downloadPath);
                        FSLogcat.d(
                                "FSPlayUtils",
                                "isOfflineDownload Method filePath =  ="
                                        + fp2pPath.getPath());
                        if (!fp2pPath.exists()) {
                            FSLogcat.d("FSPlayUtils",
                                    "isOfflineDownload Method saveDirPath is not exist");
                            // The record is deleted before failure is reported, so later calls for
                            // this id find no record.
                            FSVideoDownloadDao.getInstance().delete(downloadId);
                            listener.onResult(false, "");
                            FSLogcat.d("FSPlayUtils",
                                    "isOfflineDownload Method isOfflineDownload false");
                            return;
                        }
                    }
                    // The result comes later through OfflineDownloadTask.postResult on the main
                    // thread, whereas each failure above calls the listener directly on the
                    // current thread.
                    FSExecutor.getInstance().submit(new OfflineDownloadTask(listener, downloadEntity, id, ceCode));
                } else {
                    listener.onResult(false, "");
                }
                return;
            } else {
                listener.onResult(false, "");
                return;
            }
        } else {
            // Reached when id is empty or context is null.
            FSLogcat.d("FSPlayUtils",
                    "isOfflineDownload vid, num or context is null");
            listener.onResult(false, "");
            return;
        }
    }

    /**
     * Returns the entry whose code equals capCode ignoring case, so "HD" matches "hd". An empty
     * capCode, or no match, gives the first entry. Only a null or empty list gives null.
     */
    public static FSBaseEntity.PlayV6 findPlayV6ByCode(String capCode, List<FSBaseEntity.PlayV6> playList) {
        if (playList == null || playList.size() == 0) {
            FSLogcat.w("FSPlayUtils",
                    "getSpecDataRatePath()  mp4 list is null or size < 1");
            return null;
        }
        if (TextUtils.isEmpty(capCode)) {
            return playList.get(0);
        }
        for (FSBaseEntity.PlayV6 pv6 : playList
                ) {
            if (capCode.equalsIgnoreCase(pv6.getCode())) {
                return pv6;
            }
        }
        return playList.get(0);
    }
}
