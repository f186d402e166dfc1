package com.obrilor.toolkits.android.tksdk.common.file;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Map;

/**
 * Named key-value store for string values.
 */
public interface PreferenceStore {

    @Nullable
    Map<String, ?> getAll();

    @NonNull
    String getName();

    /**
     * Retrieves a {@link String} value if exists
     *
     * @param key          Key of value
     * @param defaultValue default value if value doesn't exists
     * @return Value of {@code key}, {@code defaultValue} if it doesn't exists
     */
    String getString(@NonNull String key, String defaultValue);

    /**
     * Stores value under key. Throws IOException if the write could not be persisted.
     */
    void putString(@NonNull String key, String value) throws IOException;
}
