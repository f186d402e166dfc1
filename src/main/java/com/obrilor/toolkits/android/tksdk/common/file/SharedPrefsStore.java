/*
 * PreferenceStore backed by one Android SharedPreferences file selected by name in private mode.
 * Reads go straight to the preferences, and each write commits synchronously through a new editor.
 */
package com.obrilor.toolkits.android.tksdk.common.file;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.tksdk.common.util.StringUtils;

import java.io.IOException;
import java.util.Map;

public class SharedPrefsStore implements PreferenceStore {
    private final String name;
    private final SharedPreferences preferences;

    public SharedPrefsStore(Context context, @NonNull String name) {
        this.name = name;
        // MODE_PRIVATE limits access to apps running under this app's user ID.
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor editor() {
        // A new Editor per call, so writes are never batched.
        return preferences.edit();
    }

    @Nullable
    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    @NonNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getString(@NonNull String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void putString(@NonNull String key, String value) throws IOException {
        // commit() writes synchronously and returns false on failure, which becomes an
        // IOException; the value passes through StringUtils.toLogString before it reaches the
        // message.
        if (!editor().putString(key, value).commit()) {
            throw new IOException(
                    String.format("failed when putString for name: %s, value: %s",
                            key, StringUtils.toLogString(value)));
        }
    }
}
