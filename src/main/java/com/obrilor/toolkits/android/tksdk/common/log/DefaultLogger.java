/*
 * Logger that writes to logcat under a settable tag and, once initFileLogger has run, mirrors each
 * message to a FileLogger. Every output path ends in info, which drops empty messages and does
 * nothing while disabled. Logging starts disabled, so nothing appears until setEnabled(true). Only
 * the enabled flag is atomic; tag and fileLogger are plain fields.
 */
package com.obrilor.toolkits.android.tksdk.common.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.tksdk.common.file.FileUtils;
import com.obrilor.toolkits.android.tksdk.common.identity.AppIdentity;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultLogger implements Logger {
    private final AtomicBoolean enabled;
    private String tag;
    @Nullable
    private FileLogger fileLogger;

    public DefaultLogger() {
        enabled = new AtomicBoolean(false);
        tag = "TK-ENGINE-COMMON"; // default tag
        fileLogger = null;
    }

    @Override
    public void setTag(String tag) {
        // A null or empty tag keeps the previous one.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        this.tag = tag;
    }

    @Override
    public void logBanner(@NonNull String log) {
        this.info(String.format("---------------->%s", log));
    }

    @Override
    public void initFileLogger(Context context, AppIdentity appIdentity) {
        // Only the first call takes effect.
        if (fileLogger != null) {
            return;
        }

        File logDir = new File(context.getExternalCacheDir(), appIdentity.packageName);
        File logFile = new File(logDir, appIdentity.name + ".log");
        // A file over 10 * 1024 * 1024 = 10,485,760 bytes is deleted here, so FileLogger starts a
        // new one; size is checked only at this point, not while logging.
        if (FileUtils.isRegularFile(logFile.getAbsolutePath())
                && logFile.length() > 10 * 1024 * 1024) {
            FileUtils.deleteQuietly(logFile);
        }
        fileLogger = new FileLogger(logFile);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled.get();
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void logFormatted(String format, Object... args) {
        info(String.format(format, args));
    }

    /**
     * Prints an informative log.
     *
     * @param message Message text
     */
    @Override
    public void info(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (!enabled.get()) {
            return;
        }

        int pid = android.os.Process.myPid();
        long tid = Thread.currentThread().getId();
        // The logcat line carries a "<p<pid>|t<thread id>>" prefix; the file copy gets the bare
        // message, and FileLogger adds its own stamp.
        Log.i(tag, String.format("<p%d|t%d>: %s", pid, tid, message));
        if (fileLogger != null) {
            fileLogger.log(getTag(), message);
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        enabled.set(isEnabled);
    }

    @Override
    public void logThrowable(Throwable throwable) {
        if (throwable == null) {
            return;
        }

        // Falls back from the localized message to getMessage and then to toString, so a throwable
        // with no message still logs its class name.
        String message = throwable.getLocalizedMessage();
        if (TextUtils.isEmpty(message)) {
            message = throwable.getMessage();
        }
        if (TextUtils.isEmpty(message)) {
            message = throwable.toString();
        }
        this.info(message);
    }

    @Override
    public void logBannerFormatted(String format, Object... args) {
        this.logBanner(String.format(format, args));
    }
}
