/*
 * Records uncaught exceptions whose printed stack trace mentions the SDK package as JSON files in
 * a private app directory, and later uploads each stored file as an error report. install makes
 * the shared instance the default uncaught handler and keeps the earlier one. uncaughtException
 * turns the throwable into text, filters it by package, writes the file, and then either stops or
 * chains to the earlier handler. uploadCrashesAsync or uploadPendingCrashes read the files back
 * and send them through HttpUtil. They delete each file that was sent or could not be read.
 */
package com.obrilor.toolkits.android.tksdk.common.report;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.tksdk.common.HttpUtil;
import com.obrilor.toolkits.android.tksdk.common.file.FileUtils;
import com.obrilor.toolkits.android.tksdk.common.identity.AppIdentity;
import com.obrilor.toolkits.android.tksdk.common.identity.SdkContext;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * crash
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
  /**
   * Created lazily by getInstance under the class lock; every caller shares this one handler.
   */
  private static CrashHandler sInstance;

  /**
   * One worker thread, so queued upload passes run one after another, never in parallel.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();

  /**
   * Default handler seen at install time; it receives every crash this class does not stop, and is
   * null when none was set.
   */
  @Nullable
  private Thread.UncaughtExceptionHandler previousHandler = null;

  /**
   * Set by install; until then uncaughtException and uploadCrashesAsync do nothing.
   */
  @Nullable
  private SdkContext sdkHost = null;

  /**
   * 判断错误堆栈是否属于SDK
   */
  private static boolean isSdkStack(String stack) {
    // 仅检查包名
    if (TextUtils.isEmpty(stack)) {
      return false;
    }

    // A plain substring test over the whole printed trace, so a cause frame or message text
    // holding the prefix also counts as a match.
    if (!stack.contains("com.obrilor.toolkits")) {
      return false;
    }

    return true;
  }

  /**
   * Returns true once the trace matches, even if writing the file then fails, so a matched crash
   * off the main thread is never passed on.
   */
  private static boolean handleCrash(@NonNull Thread thread, @NonNull Throwable ex, SdkContext sdkHost) {
    try {
      StringWriter dst = new StringWriter();
      PrintWriter out = new PrintWriter(dst);
      // printStackTrace also writes causes and suppressed exceptions, so the filter sees the whole
      // chain.
      ex.printStackTrace(out);
      String errorMsg = dst.toString();
      if (!isSdkStack(errorMsg)) {
        return false;
      }
      writeCrashFile(thread, errorMsg, sdkHost);
    } catch (Throwable ignored) {
    }
    return true;
  }

  /**
   * Holding the class lock for both the null check and the assignment keeps two threads from
   * creating separate instances.
   */
  public static CrashHandler getInstance() {
    synchronized (CrashHandler.class) {
      if (sInstance == null) {
        sInstance = new CrashHandler();
      }

      return sInstance;
    }
  }

  /**
   * Pairs are joined with *_* rather than &, in HashMap iteration order, so key order is not
   * fixed. With keys a=1 and b=2, the tail reads a=1*_*b=2 or b=2*_*a=1. Only the error message is
   * URL-encoded; other values are appended as given.
   */
  private static String buildErrorUrl(String errorMessage, String guid, String cid, AppIdentity moduleDescription) throws UnsupportedEncodingException {
    Map<String, String> params = new HashMap<>();
    params.put("rprotocol", "2");
    params.put("errortype", "301");
    params.put("errorcode", URLEncoder.encode(errorMessage, "UTF-8"));
    params.put("mac", "");
    params.put("guid", guid);
    params.put("name", moduleDescription.name);
    params.put("version", moduleDescription.version);
    params.put("os", "android");
    params.put("cid", cid);
    params.put("aptid", "");
    StringBuilder builder = new StringBuilder();
    builder.append("https://stat.vendor.example/tools/FsPlatformError?");
    boolean isHead = true;
    for (String key : params.keySet()) {
      if (!isHead) {
        builder.append("*_*");
      }
      isHead = false;
      builder.append(key);
      builder.append("=");
      builder.append(params.get(key));
    }
    return builder.toString();
  }

  /**
   * Failing to read or parse the file, or a missing key, deletes it. A send that returns false
   * keeps it for the next pass, and a successful send deletes it.
   */
  private static void resendStoredCrash(final File file) {
    try {
      // The keys read here must match the ones writeCrashFile puts.
      JSONObject crashFile = new JSONObject(FileUtils.readText(file.getAbsolutePath()));
      String errorMsg = crashFile.getString("error-message");
      AppIdentity moduleDescriptor = new AppIdentity(crashFile.getJSONObject("module"));

      boolean ok = uploadError(errorMsg,
          crashFile.getString("guid"),
          crashFile.getString("channel"),
          moduleDescriptor);
      if (ok) {
        file.delete();
      }
    } catch (Throwable ignored) {
      file.delete();
    }
  }

  /**
   * Errors while listing the directory are swallowed, so a failed pass just leaves the files for
   * the next one.
   */
  private static void uploadStoredCrashes(Context context) {
    try {
      File target = getCrashDir(context);

      List<File> crashFiles = new LinkedList<>();
      FileUtils.collectFiles(target, crashFiles, null);

      for (File file : crashFiles) {
        resendStoredCrash(file);
      }
    } catch (Throwable ignored) {
    }
  }

  /**
   * Context.getDir creates the directory if it is absent; the writer and readers use this same
   * name, so they meet on one folder.
   */
  private static File getCrashDir(Context context) {
    return context.getDir("com.obrilor.toolkits.tksdk.crash", Context.MODE_PRIVATE);
  }

  /**
   * Runs on the caller's thread and blocks it for every network request; uploadCrashesAsync is the
   * queued form.
   */
  public static void uploadPendingCrashes(Context context) {
    uploadStoredCrashes(context);
  }

  /**
   * The application context is fetched on the caller's thread, before queuing, so the task only
   * holds that context.
   */
  public void uploadCrashesAsync() {
    SdkContext sdkHost = this.sdkHost;
    if (sdkHost == null) {
      return;
    }

    final Context appContext = sdkHost.getEnvironment().getApplicationContext();
    this.executor.execute(new Runnable() {
      @Override
      public void run() {
        CrashHandler.uploadPendingCrashes(appContext);
      }
    });
  }

  /**
   * Calling install again only swaps the host. The identity check keeps previousHandler from
   * pointing back at this handler, which would loop forever.
   */
  public void install(SdkContext sdkHost) {
    this.sdkHost = sdkHost;

    Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
    if (currentHandler != this) {
      previousHandler = currentHandler;
      Thread.setDefaultUncaughtExceptionHandler(this);
    }
  }


  /**
   * With no host, the crash is neither recorded nor passed on.
   */
  @Override
  public void uncaughtException(@NonNull Thread thread, @NonNull Throwable ex) {
    SdkContext sdkHost = this.sdkHost;
    if (sdkHost == null) {
      return;
    }

    // 如果是SDK的异常
    if (handleCrash(thread, ex, sdkHost) && thread != Looper.getMainLooper().getThread()) {
      // SDK crashes stop here, save on the main thread, whose death would leave the app hung;
      // those and crashes from other code go on to the previous handler.
      return;
    }

    // With no earlier handler, the call just returns and the thread ends.
    Thread.UncaughtExceptionHandler previousHandler = this.previousHandler;
    if (previousHandler != null) {
      previousHandler.uncaughtException(thread, ex);
    }
  }

  /**
   * Files are named millis_threadId.json, so now=1000 on thread 7 gives 1000_7.json. Returns null
   * on any failure; the only caller ignores the result.
   */
  @Nullable
  private static File writeCrashFile(@NonNull Thread thread,
                                     @NonNull String errorMsg,
                                     SdkContext sdkHost) {
    try {
      long now = System.currentTimeMillis();
      JSONObject json = new JSONObject();
      json.put("time", now);
      // Neither is-on-main nor time is read back by resendStoredCrash; both stay in the file only.
      json.put("is-on-main", thread.getId() == Looper.getMainLooper().getThread().getId());
      json.put("error-message", errorMsg);

      json.put("module", sdkHost.getEnvironment().appIdentity.toJson());
      json.put("guid", sdkHost.getEnvironment().channelInfo.getFudid());

      json.put("channel", sdkHost.getEnvironment().channelInfo.getChannelId());
      File target = getCrashDir(sdkHost.getEnvironment().getApplicationContext());
      File crashFile = new File(target, String.format(Locale.getDefault(), "%d_%d.json", now, Thread.currentThread().getId()));
      // getBytes uses the platform default charset, which is UTF-8 on Android.
      byte[] content = json.toString().getBytes();

      FileUtils.writeBytesToFile(content, crashFile.getAbsolutePath());
      return crashFile;
    } catch (Throwable ignored) {
      return null;
    }
  }

  /**
   * Any exception, including one from the network call, becomes false, so the stored file is kept.
   */
  private static boolean uploadError(String errorMessage, String guid, String cid, AppIdentity moduleDescription) {
    try {
      String request = buildErrorUrl(errorMessage, guid, cid, moduleDescription);
      return HttpUtil.sendRequest(request);
    } catch (Throwable ignored) {
    }
    return false;
  }
}
