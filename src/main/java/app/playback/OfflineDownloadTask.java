/*
 * Runs on an executor and turns a finished offline download record into a play URL by passing the
 * record's file name, download URL and size to Transfer.playMedia. Transfer answers through a
 * PlayUrlCallback that holds this task and calls postResult. postResult posts to the main handler,
 * so the ResultCallback runs on the main thread whether the outcome is a URL, an empty result or a
 * thrown exception.
 */
package app.playback;

import com.obrilor.http.FsHttpApi;
import com.obrilor.video.mobile.db.FSDbVideoDownloadEntity;
import com.obrilor.video.mobile.manage.DownloadUrl;
import com.obrilor.video.mobile.manage.Transfer;

/**
 * Asks Transfer for a play URL of a downloaded entry. Every outcome reaches the callback through
 * postResult. ceCode is the one checkOfflineDownload was given.
 */
public final class OfflineDownloadTask implements Runnable {
    private final ResultCallback callback;
    private final FSDbVideoDownloadEntity entity;
    private final String vid;
    private final String ceCode;

    public OfflineDownloadTask(ResultCallback callback, FSDbVideoDownloadEntity entity, String vid, String ceCode) {
        this.callback = callback;
        this.entity = entity;
        this.vid = vid;
        this.ceCode = ceCode;
    }

    public final void postResult(final boolean success, final String url) {
        FsHttpApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(success, url);
            }
        });
    }

    @Override
    public void run() {
        try {
            String filePath = entity.getFileName();
            entity.getPath();
            String ce = entity.getDownloadUrl();
            long fileSize = entity.getSize();

            new DownloadUrl().mediaUrl(ce, vid, fileSize, fileSize, -1L, "null.fsp", filePath).encode();
            //调用Transfer获取地址
            Transfer.getInstance().playMedia(vid, "mp4", ce, ceCode, vid, filePath, fileSize,
                    -1L, filePath, new PlayUrlCallback(this));
        } catch (Exception e) {
            // Failures use an empty string, not null, as the URL, the same as PlayUrlCallback's
            // failure path.
            this.postResult(false, "");
            e.printStackTrace();
            return;
        }

    }
}
