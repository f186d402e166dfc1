/*
 * Writes log lines to the Android log under one tag, each prefixed with the process id, thread id
 * and local time. Output is off until the enabled flag is set, and getInstance returns one shared
 * instance.
 */
package app.logging;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogPrinter implements Logger {
    public static LogPrinter instance;
    public final AtomicBoolean enabled = new AtomicBoolean(false);
    public String tag = "TK-FUDID-COMMON";

    public static Logger getInstance() {
        synchronized (LogPrinter.class) {
            if (instance == null) {
                instance = new LogPrinter();
            }
            return instance;
        }
    }

    @Override
    public void log(String template, Object... arguments) {
        // String.format runs before the enabled check. Arguments are therefore formatted even
        // while output is off, and a template that does not match its arguments throws.
        print(String.format(template, arguments));
    }

    public void print(String message) {

        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (!enabled.get()) {
            return;
        }

        int pid = android.os.Process.myPid();
        long tid = Thread.currentThread().getId();

        Log.i(this.tag, String.format(":<p%d|t%d> :<%s> :%s", pid, tid, formatTimestamp(), message));
    }

    public final String formatTimestamp() {
        // Each call creates its own formatter, so no SimpleDateFormat is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d = new Date(System.currentTimeMillis());
        return sdf.format(d);
    }

    @Override
    public void logError(Throwable e) {
        if (e == null) {
            return;
        }
        e.printStackTrace();
        String msg = e.getLocalizedMessage();
        // The message falls back from the localized text to getMessage and then to toString.
        if (TextUtils.isEmpty(msg)) {
            msg = e.getMessage();
        }
        print(TextUtils.isEmpty(msg) ? e.toString() : msg);
    }


}
