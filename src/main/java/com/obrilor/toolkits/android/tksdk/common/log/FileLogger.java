package com.obrilor.toolkits.android.tksdk.common.log;

import android.text.TextUtils;

import com.obrilor.toolkits.android.tksdk.common.file.FileUtils;
import com.obrilor.toolkits.android.tksdk.common.file.StreamUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Appends log lines to a file from one background thread. Callers add lines to the active buffer,
 * and the writer thread swaps it with the spare buffer and writes the swapped-out one.
 */
public class FileLogger implements Runnable {

    @Nonnull
    public final File file;
    private BufferedWriter writer = null;
    private Thread writerThread = null;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition dataAvailable = lock.newCondition();
    private final List<String> primaryBuffer = new LinkedList<>();
    private final List<String> secondaryBuffer = new LinkedList<>();
    /**
     * Swaps and adds happen under "this", so log() keeps filling one buffer while the other is
     * written.
     */
    private List<String> activeBuffer = primaryBuffer;

    public FileLogger(@Nonnull File fileToWrite) {
        this.file = fileToWrite;
    }

    private List<String> spareBuffer() {
        return activeBuffer == primaryBuffer ? secondaryBuffer : primaryBuffer;
    }

    /**
     * If tryLock fails, this returns at once and run() calls it again. When the swapped-out buffer
     * is empty, it waits on dataAvailable, which releases the lock until log() signals.
     */
    private void flushBuffer() throws IOException {
        if (!lock.tryLock()) {
            return;
        }

        try {
            List<String> bufferToFlush;
            synchronized (this) {
                bufferToFlush = activeBuffer;
                activeBuffer = spareBuffer();
            }

            if (bufferToFlush.isEmpty()) {
                dataAvailable.awaitUninterruptibly();
            } else {
                try {
                    // The file is opened lazily in append mode, with parent directories created
                    // first.
                    if (writer == null) {
                        FileUtils.createParentDirectories(file);
                        writer = new BufferedWriter(new FileWriter(file, true));
                    }

                    for (String line : bufferToFlush) {
                        writer.write(line);
                        writer.newLine();
                    }

                    writer.flush();
                } catch (IOException e) {
                    // A batch that cannot be written is dropped and the file is opened again for
                    // the next one, so the thread goes on draining the buffers.
                    StreamUtils.closeQuietly(writer);
                    writer = null;
                }
                // Cleared after writing so the buffer can be reused as the active buffer on the
                // next swap.
                bufferToFlush.clear();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns null for an empty message, and an empty tag becomes "". Example: "<timestamp>
     * <p1234|t5> I/Tag: hello".
     */
    @Nullable
    private String formatLine(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        if (TextUtils.isEmpty(tag)) {
            tag = "";
        }

        int pid = android.os.Process.myPid();
        long tid = Thread.currentThread().getId();
        return String.format(Locale.getDefault(),
                "%s <p%d|t%d> I/%s: %s",
                // A format of its own per call: SimpleDateFormat is not safe across threads.
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
                        .format(new Date()),
                pid,
                tid,
                tag,
                message);
    }

    /**
     * Starts the writer thread only on the first call. The check and start run under "this".
     */
    private void prepare() {
        synchronized (this) {
            if (writerThread == null) {
                writerThread = new Thread(this, "tk.file.logger");
                writerThread.start();
            }
        }
    }

    public void log(String tag, @Nonnull String message) {
        prepare();
        String line = formatLine(tag, message);
        if (TextUtils.isEmpty(line)) {
            return;
        }

        synchronized (this) {
            activeBuffer.add(line);
        }

        // Signalling needs the lock, so this waits until the writer has written or is waiting;
        // a signal skipped while it held the lock would leave the line unwritten.
        lock.lock();
        try {
            dataAvailable.signal();
        } catch (Throwable ignored) {
        }
        lock.unlock();
    }

    /**
     * Loops until something other than a write error throws. Then the writer is closed and the
     * thread ends. writerThread stays set, so prepare() does not start a new one.
     */
    @Override
    public void run() {
        try {
            while (true) {
                flushBuffer();
            }
        } catch (Throwable e) {
            StreamUtils.closeQuietly(writer);
            writer = null;
        }
    }
}
