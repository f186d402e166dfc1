/*
 * Byte-stream helpers. copy moves data through a 1 KB buffer until end of stream, toByteArray
 * collects a stream in memory with copy, and the two close helpers log IOExceptions through
 * LogUtils instead of throwing. copy and toByteArray leave their input open.
 */
package com.obrilor.toolkits.android.tksdk.common.file;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.tksdk.common.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public static void copy(@NonNull InputStream input, @NonNull OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int readCount;

        // read returns -1 only at end of stream; a zero count writes nothing and the loop reads
        // again.
        while ((readCount = input.read(buffer, 0, buffer.length)) != -1) {
            if (readCount == 0) {
                continue;
            }
            output.write(buffer, 0, readCount);
        }
    }

    @NonNull
    public static byte[] toByteArray(@NonNull InputStream in) throws IOException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            StreamUtils.copy(in, out);
            return out.toByteArray();
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    public static void closeQuietly(@Nullable Closeable target) {
        if (target == null) {
            return;
        }

        try {
            target.close();
        } catch (IOException e) {
            LogUtils.logException(e);
        }
    }

    public static void flushAndClose(@Nullable OutputStream target) {
        if (target == null) {
            return;
        }

        try {
            // Flushing comes first so that buffered bytes reach the target before it closes.
            target.flush();
            target.close();
        } catch (IOException e) {
            LogUtils.logException(e);
        }
    }
}
