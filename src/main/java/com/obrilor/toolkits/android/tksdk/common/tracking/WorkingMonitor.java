/*
 * Tracks how long the SDK runs each day and how often named tasks start, and stores both as small
 * JSON files. A single instance runs on its own handler thread. start sets the file paths once and
 * begins a cycle: each tracking message adds a minute to today's duration and schedules the next
 * message a minute later. incrementTaskCount runs separately on the caller's thread under the
 * instance lock, counting starts per task within an hourly window. File and JSON errors are
 * swallowed on both paths.
 */
package com.obrilor.toolkits.android.tksdk.common.tracking;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obrilor.toolkits.android.tksdk.common.file.FileUtils;
import com.obrilor.toolkits.android.tksdk.common.identity.AppIdentity;
import com.obrilor.toolkits.android.tksdk.common.identity.SdkContext;
import com.obrilor.toolkits.android.tksdk.common.util.JsonValues;

public class WorkingMonitor extends Handler {
    private static WorkingMonitor instance;

    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Holds the last written daily duration in whole seconds; for example, 125000 ms is stored as
     * 125.
     */
    private final AtomicLong lastReportSecond = new AtomicLong(0L);
    // 跟踪每次启动运行时间
    @Nullable
    private File trackingFile = null;
    // 跟踪任务运行次数
    @Nullable
    private File runningTasksFile = null;

    private static final int MSG_TRACK = 1001;

    private WorkingMonitor(Looper looper) {
        super(looper);
    }

    /**
     * Lazily creates the single instance and its handler thread under the class lock, so
     * concurrent first callers share one thread; getLooper blocks until the thread's looper is
     * ready.
     */
    public static WorkingMonitor getInstance() {
        synchronized (WorkingMonitor.class) {
            if (instance == null) {
                HandlerThread thread = new HandlerThread("tksdk.working.monitor");
                thread.start();
                instance = new WorkingMonitor(thread.getLooper());
            }
            return instance;
        }
    }

    // 记录当天累计运行时长，并每分钟再次触发
    private void reportTracking(boolean sync) {
        // Before start no file is set, so nothing is recorded and no next message is scheduled.
        if (this.trackingFile == null) {
            return;
        }

        TimeRecord tr = readRecord(this.trackingFile);

        TimeRecord updated;
        // A missing or unreadable record, or one from an earlier day, starts a fresh record
        // stamped now with zero duration. Otherwise the time field stays at the day's first
        // report, not the latest one.
        if (tr == null || !isSameDay(tr.time)) {
            updated = new TimeRecord(System.currentTimeMillis(), 0);
        } else {
            long delta = tr.duration;
            // Only the timed-message path adds a minute. The first call from start keeps the
            // stored total, so a restart on the same day resumes from, say, 30 minutes without
            // counting the gap.
            if (sync) {
                delta += DateUtils.MINUTE_IN_MILLIS;
            }

            updated = new TimeRecord(tr.time, delta);
        }

        lastReportSecond.set(updated.duration / 1000);
        writeRecord(this.trackingFile, updated);

        // Every call schedules the next one, so once started the cycle repeats each minute on the
        // monitor thread.
        sendEmptyMessageDelayed(MSG_TRACK, DateUtils.MINUTE_IN_MILLIS);
    }

    private static boolean isSameDay(final long time) {
        if (time <= 0L) {
            return false;
        }

        Calendar cal_now = Calendar.getInstance();
        Calendar cal_last = Calendar.getInstance();
        cal_last.setTime(new Date(time));
        // 大于一年一定不是同一天
        return ((cal_now.get(Calendar.DAY_OF_YEAR) == cal_last.get(Calendar.DAY_OF_YEAR)) &&
                (cal_now.get(Calendar.YEAR) == cal_last.get(Calendar.YEAR)));
    }

    @Nullable
    private static TimeRecord readRecord(File file) {
        // A missing file, bad JSON or a missing key yields null, which the caller treats as a new
        // day.
        try {
            if (!FileUtils.isRegularFile(file.getAbsolutePath())) {
                return null;
            }

            String content = FileUtils.readText(file.getAbsolutePath());
            JSONObject json = new JSONObject(content);
            return new TimeRecord(
                    json.getLong("time"),
                    json.getLong("duration")
            );
        } catch (Throwable ignored) {
        }

        return null;
    }

    public int incrementTaskCount(final String taskName) {
        try {
            // The read, update and write happen under the instance lock, so concurrent calls in
            // this process do not overwrite each other's counts.
            synchronized (this) {
                if (this.runningTasksFile == null) {
                    // Before start, or on any failure below, every task reports a count of 1.
                    return 1;
                }
                TrackingState state;
                if (FileUtils.isRegularFile(this.runningTasksFile.getAbsolutePath())) {
                    String content = FileUtils.readText(this.runningTasksFile.getAbsolutePath());
                    state = new TrackingState(new JSONObject(content));
                } else {
                    state = new TrackingState();
                }

                long now = System.currentTimeMillis();
                long timeSpan = now - state.startTime;
                // Counts reset after one hour from the window start, or once the day changes.
                if (timeSpan > DateUtils.HOUR_IN_MILLIS || !isSameDay(state.startTime)) {
                    state = new TrackingState();
                }

                // The first start of a task in a window records 1 and each later start adds 1, so
                // the third call for the same task within the hour returns 3.
                TaskCount count = state.tasks.get(taskName);
                if (count == null) {
                    count = new TaskCount(taskName);
                    state.tasks.put(taskName, count);
                } else {
                    count.count++;
                }

                byte[] utf8Content = state.toJson().toString().getBytes();
                FileUtils.writeBytesToFile(utf8Content, this.runningTasksFile.getAbsolutePath());

                return count.count;
            }
        } catch (Throwable ignored) {
        }

        return 1;
    }

    public void start(final SdkContext ctx) {
        // compareAndSet lets only the first call set the files and start the cycle; later calls
        // are ignored, even with another context.
        if (this.started.compareAndSet(false, true)) {
            AppIdentity info = ctx.getEnvironment().appIdentity;

            File baseDir = ctx.getEnvironment().getDirectory("WorkingMonitor");
            // The duration file is named after the app identity, while the task-count file has a
            // fixed name in the same directory.
            this.trackingFile = new File(baseDir, String.format("%s_tracking.dat", info.name));
            this.runningTasksFile = new File(baseDir, "running_tasks_tracking.dat");

            reportTracking(false);
        }
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        if (msg.what == MSG_TRACK) {
            reportTracking(true);
        } else {
            super.handleMessage(msg);
        }
    }

    private static void writeRecord(File file, TimeRecord tr) {
        try {
            JSONObject json = new JSONObject();
            json.put("time", tr.time);
            json.put("duration", tr.duration);
            byte[] buf = json.toString().getBytes();
            FileUtils.writeBytesToFile(buf, file.getAbsolutePath());
        } catch (Throwable ignored) {
        }
    }

    /**
     * time is the epoch millisecond of the day's first report, and duration is the accumulated
     * milliseconds.
     */
    public static class TimeRecord {
        public final long time;
        public final long duration;

        public TimeRecord(final long time, final long duration) {
            this.time = time;
            this.duration = duration;
        }
    }

    public static class TaskCount {
        public final String name;
        public int count;

        public TaskCount(String name) {
            this.name = name;
            this.count = 1;
        }

        public TaskCount(JSONObject json) throws JSONException {
            this.name = JsonValues.getObjectString(json, "name");
            // A stored count below 1 is raised to 1. A missing count key throws, and TrackingState
            // then skips that entry.
            this.count = Math.max(1, json.getInt("count"));
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("name", this.name);
            json.put("count", this.count);
            return json;
        }
    }

    public static class TrackingState {
        public final long startTime;
        public final Map<String, TaskCount> tasks;

        public TrackingState() {
            this.startTime = System.currentTimeMillis();
            this.tasks = new HashMap<>();
        }

        public TrackingState(JSONObject json) throws JSONException {
            // A missing start-time throws; in incrementTaskCount that lands in the catch, which
            // returns 1 without writing.
            this.startTime = json.getLong("start-time");
            JSONArray tasksJson = json.optJSONArray("tasks");
            if (tasksJson == null || tasksJson.length() == 0) {
                this.tasks = new HashMap<>();
            } else {
                this.tasks = new HashMap<>(tasksJson.length());
                for (int i = 0; i < tasksJson.length(); i++) {
                    try {
                        TaskCount count = new TaskCount(tasksJson.getJSONObject(i));
                        // If two entries share a name, the later one wins.
                        this.tasks.put(count.name, count);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("start-time", this.startTime);
            JSONArray tasksJson = new JSONArray();
            for (TaskCount count : this.tasks.values()) {
                tasksJson.put(count.toJson());
            }
            json.put("tasks", tasksJson);
            return json;
        }
    }
}
