/*
 * Writes diagnostic lines to the Android info log, using a default tag when none is given and
 * skipping empty text.
 */
package com.obrilor.toolkits.android.tksdk.common.util;

import android.text.TextUtils;
import android.util.Log;

/** 诊断检测日志输出 */
public class DiagnosisLog {
    public static void logMessage(String tag, String message) {
        if (TextUtils.isEmpty(tag)) {
            tag = "TK_DIAGNOSIS";
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }

        Log.i(tag, message);
    }

    public static void logFormatted(String tag, String format, Object... args) {
        // Formatting happens before the empty check, so a format that does not match args throws
        // IllegalFormatException here instead of being skipped.
        logMessage(tag, String.format(format, args));
    }

}
