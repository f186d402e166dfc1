/*
 * Contract for the SDK logger: a tag, an enable flag, optional file output set up from an app
 * identity, and plain, formatted, banner and throwable variants of info-level logging.
 */
package com.obrilor.toolkits.android.tksdk.common.log;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obrilor.toolkits.android.tksdk.common.identity.AppIdentity;

public interface Logger {

    void setTag(String tag);

    void logBanner(@NonNull String log);

    void initFileLogger(Context context, AppIdentity appIdentity);

    void logBannerFormatted(String format, Object... args);

    boolean isEnabled();

    String getTag();

    void logFormatted(String format, Object... args);

    void logThrowable(Throwable throwable);

    /**
     * Prints an informative log.
     *
     * @param message Message text
     */
    void info(String message);

    void setEnabled(boolean enabled);
}
