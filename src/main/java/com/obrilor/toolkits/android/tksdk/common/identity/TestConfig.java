/*
 * Reads an optional JSON test config from the app's external cache dir, decoded through
 * Codec.decrypt and holding only a loggable flag; loadAsync does the read on a new thread and
 * hands the result, possibly null, to the callback.
 */
package com.obrilor.toolkits.android.tksdk.common.identity;

import android.content.Context;

import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.tksdk.common.crypto.Codec;
import com.obrilor.toolkits.android.tksdk.common.file.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TestConfig {

    public final boolean loggable;

    private TestConfig(JSONObject config) throws JSONException {
        loggable = config.getBoolean("loggable");
    }

    public interface LoadCallback {
        void onLoaded(@Nullable TestConfig config);
    }

    public static void loadAsync(final Context context, final LoadCallback callback) {
        // A null callback starts no thread; otherwise the callback runs on the background thread,
        // not the caller's.
        if (callback == null) { return; }

        new Thread(new Runnable() {
            @Override
            public void run() {
                TestConfig config = load(context);
                callback.onLoaded(config);
            }
        }).start();
    }

    @Nullable
    private static TestConfig readConfig(Context context) {
        try {
            // If getExternalCacheDir returns null, File treats the name as a path relative to the
            // working directory.
            File file = new File(context.getExternalCacheDir(), "tksdk_test_config.json.daw");
            if (!FileUtils.isRegularFile(file.getAbsolutePath())) {
                return null;
            }

            byte[] content = FileUtils.readBytes(file.getAbsolutePath());
            content = Codec.decrypt(content);
            return new TestConfig(new JSONObject(new String(content)));
        } catch (Throwable e) {
            return null;
        }
    }

    public static TestConfig load(Context context) {
        return readConfig(context);
    }

}
