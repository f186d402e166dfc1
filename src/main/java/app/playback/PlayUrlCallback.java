/*
 * Adapts Transfer's play-URL callback to OfflineDownloadTask.postResult: a non-empty URL is a
 * success, and a null or empty URL becomes a failure with an empty string.
 */
package app.playback;

import android.text.TextUtils;

import com.obrilor.video.mobile.manage.TransferCallBack;

public class PlayUrlCallback implements TransferCallBack.PlayCallback {

    private final OfflineDownloadTask task;

    public PlayUrlCallback(OfflineDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onRecievePlayURL(String fileId, String url) {
        if (!TextUtils.isEmpty(url)) {
            task.postResult(true, url);
        } else {
            task.postResult(false, "");
        }
    }

}
