/*
 * Fetches the first 512 KiB of upcoming short videos in the background with ranged OkHttp requests
 * and stores them under the app cache's "preload" folder, each file named by the MD5 of its URL. A
 * singleton keeps one Task per URL. The public methods add, cancel, pause and resume tasks while
 * holding the manager's lock. Each Task's OkHttp callback writes a ".download" file, then renames
 * it to the bare name if the whole video arrived, or to ".head" if it did not. getPlayUrl only
 * checks for the bare file, so a fully cached clip plays from disk and everything else streams
 * from its URL.
 */
package app.common.player.preload;

import android.content.Context;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.EncryptUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static app.util.MediaHelper.logDebug;

/**
 * 短视频预加载：在后台把即将播放的短视频的开头（PRELOAD_LENGTH 字节）取进应用的缓存目录；
 * 不长于此的短视频整段缓存下来，getPlayUrl 就给出缓存的文件，否则给出原地址
 */
public class PreloadManager {
    private static final String TAG = "PreloadManager";
    /**
     * 524288 bytes. The Range header asks for bytes 0 to 524287, and the copy loop stops once this
     * many bytes have been read.
     */
    private static final int PRELOAD_LENGTH = 512 * 1024;
    private static PreloadManager instance;

    private final OkHttpClient http = new OkHttpClient();
    private final File dir;
    /**
     * 按地址记下的任务，做完的也留着，不再重复预加载
     */
    private final Map<String, Task> tasks = new LinkedHashMap<>();

    private PreloadManager(Context context) {
        dir = new File(context.getCacheDir(), "preload");
    }

    /**
     * Keeps the application context, so the singleton never holds on to the Activity that first
     * asked for it.
     */
    public static synchronized PreloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * position 为加入时所在的页，暂停、恢复按它取舍
     */
    public synchronized void addPreloadTask(String url, int position) {
        // A duplicate add is ignored, and the existing task keeps the position it was first added
        // with.
        if (tasks.containsKey(url)) {
            return;
        }
        Task task = new Task(url, position);
        tasks.put(url, task);
        task.start();
    }

    public synchronized void removePreloadTask(String url) {
        // Cancels the request and forgets the URL, so a later addPreloadTask starts it again from
        // scratch.
        Task task = tasks.remove(url);
        if (task != null) {
            task.cancel();
        }
    }

    public synchronized void removeAllPreloadTask() {
        for (Task task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
    }

    /**
     * 翻页时停下所有进行中的预加载，把网络让给要播的那一条
     */
    public synchronized void pausePreload(int position, boolean reverse) {
        for (Task task : tasks.values()) {
            task.cancel();
        }
    }

    /**
     * 停稳后重新开始未完成的预加载：往后翻时是这一页及以后的，往回翻时是这一页及以前的
     */
    public synchronized void resumePreload(int position, boolean reverse) {
        for (Task task : tasks.values()) {
            // Example: with reverse false and position 5, tasks added at pages 5, 6 and later are
            // restarted. start() then skips any that are already done or still running.
            if (reverse ? task.position <= position : task.position >= position) {
                task.start();
            }
        }
    }

    /**
     * 整段已缓存时给出缓存文件，否则给出原地址
     */
    public String getPlayUrl(String url) {
        // Only the bare MD5 name counts. A ".head" or ".download" file for the URL never makes
        // this return a path.
        File whole = file(url, "");
        return whole.exists() ? whole.getAbsolutePath() : url;
    }

    private File file(String url, String suffix) {
        // The MD5 hex of the URL gives a stable name that is safe to use as a path. The suffix
        // marks the file's state.
        return new File(dir, EncryptUtils.encryptMD5ToString(url) + suffix);
    }

    private class Task implements Callback {
        final String url;
        final int position;
        private Call call;
        /**
         * Set to true only by finish with ok true, so failed or cancelled tasks stay eligible for
         * resumePreload.
         */
        private boolean done;

        Task(String url, int position) {
            this.url = url;
            this.position = position;
        }

        /** 未完成且未在进行时才开始 */
        void start() {
            if (done || call != null) {
                return;
            }
            // call doubles as the "running" marker checked above. It is set before enqueue, so a
            // second start cannot queue another request.
            call = http.newCall(new Request.Builder().url(url).header("Range", "bytes=0-" + (PRELOAD_LENGTH - 1)).build());
            call.enqueue(this);
        }

        void cancel() {
            if (call != null) {
                // Clearing call means the IOException that the cancelled request reports later no
                // longer matches in finish.
                call.cancel();
                call = null;
            }
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            logDebug(TAG, "preload stopped " + url + ": " + e.getMessage());
            finish(call, false);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            File part = file(url, ".download");
            boolean whole = false;
            // try-with-resources closes the response on every path, including the early return for
            // an unsuccessful code.
            try (Response answer = response) {
                if (!answer.isSuccessful()) {
                    logDebug(TAG, "preload failed " + url + ": " + answer.code());
                    finish(call, false);
                    return;
                }
                // Creates the preload folder on first use, since FileOutputStream cannot create
                // missing parent folders.
                dir.mkdirs();
                long read = 0;
                try (InputStream in = answer.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // A 200 reply carrying the full body is also cut off here once at least
                    // PRELOAD_LENGTH bytes are read. The last chunk can push read a little past
                    // that limit.
                    while (read < PRELOAD_LENGTH && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        read += n;
                    }
                    // 整段：读到了结尾，且服务器给的就是全部（200），或范围的总长正是读到的长度
                    whole = in.read() == -1 && (answer.code() == 200
                            || String.valueOf(answer.header("Content-Range")).endsWith("/" + read));
                }
                // Worked case: a 300000-byte video answered with 206 and Content-Range "bytes
                // 0-299999/300000" reads 300000 bytes, hits end of stream and matches "/300000",
                // so it is saved whole. A missing header becomes the string "null" and never
                // matches.
                part.renameTo(file(url, whole ? "" : ".head"));
                finish(call, true);
            } catch (IOException e) {
                logDebug(TAG, "preload stopped " + url + ": " + e.getMessage());
                // Removes the partly written ".download" file so a broken copy is never renamed
                // into place.
                part.delete();
                finish(call, false);
            }
        }

        private void finish(Call finished, boolean ok) {
            // Runs on OkHttp's callback thread, so it takes the same lock that guards start and
            // cancel.
            synchronized (PreloadManager.this) {
                // Only the request that is still current may finish the task. A callback from a
                // cancelled or replaced call changes neither call nor done.
                if (call == finished) {
                    call = null;
                    done = ok;
                }
            }
        }
    }
}
