/*
 * Keeps an ID record as codec-encoded JSON in a file under external storage, with an in-memory
 * copy guarded by a read-write lock. load must run first, because it sets the file path and fills
 * the copy from disk, and save does nothing while the path is unset. save skips records equal to
 * the copy. Otherwise it updates the copy and rewrites the file when storage is available. getInfo
 * hands out the copy itself, so callers see later updates.
 */
package app.identity;

import android.content.Context;

import app.logging.LogPrinter;

import app.codec.Codec;
import app.util.FileIo;
import app.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

//from SD card
public class FileIdStore implements IdStorage {
    public static FileIdStore instance;
    public final Context context;
    public final IdInfo info;
    public final Codec codec;
    public final ReentrantReadWriteLock lock;
    /**
     * This stays null until load runs, and save checks it before doing any work.
     */
    public File file;


    public FileIdStore(Context context) {
        this.context = context;
        info = new IdInfo();
        codec = Codec.getInstance();
        lock = new ReentrantReadWriteLock();

    }

    public static FileIdStore getInstance(Context context) {
        synchronized (FileIdStore.class) {
            if (instance == null) {
                instance = new FileIdStore(context);
            }
            return instance;
        }
    }

    /**
     * mkdir creates only the last directory level, so nothing is created when the storage
     * directory itself is missing.
     */
    public final void ensureFile() throws IOException {

            File rootDir = file.getParentFile();
            if (!rootDir.exists()) {
                rootDir.mkdir();
            }
            if (rootDir.exists()) {

                if (!file.exists()) {
                    file.createNewFile();
                }
            }

    }

    public void save(IdInfo info) {
        if (file == null) {
            return;
        }

        //check
        {
            boolean sameAsCache;
            try {
                lock.readLock().lock();
                sameAsCache = IdMerger.isIdentical(info, this.info);
            } finally {
                lock.readLock().unlock();
            }
            if (sameAsCache) {
                return;
            }
        }

        //update cache
        {
            // The copy is updated before the write, whether or not storage is available. A later
            // save of the same record is therefore skipped even if the file was never written.
            updateInfo(info);
            LogPrinter.getInstance().log("sdc save: id:%s p:%d t:%d", this.info.id, this.info.priority, this.info.timestamp);
        }

        //write
        {
            try {
                if (StorageUtil.isStorageAvailable(context)) {
                    ensureFile();
                    writeJson(info);
                }
            } catch (Exception e) {
                LogPrinter.getInstance().logError(e);
            }
        }
    }

    /**
     * Returns the live copy, not a snapshot. The lock covers only the log line.
     */
    public IdInfo getInfo() {
        try {
            lock.readLock().lock();
            LogPrinter.getInstance().log("sdc get:  id:%s p:%d t:%d", info.id, info.priority, info.timestamp);
            return info;
        } finally {
            lock.readLock().unlock();
        }

    }

    public void updateInfo(IdInfo info) {
        lock.writeLock().lock();
        this.info.id = info.id;
        this.info.priority = info.priority;
        this.info.timestamp = info.timestamp;
        lock.writeLock().unlock();
    }

    public final String buildPath() {
        return StorageUtil.getStorageDir(context).getAbsolutePath() + File.separator + ".com.obrilor.toolkits.ad" + File.separator + "fudid.json";
    }

    public final void writeJson(IdInfo info) throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", info.id);
        json.put("priority", info.priority);
        json.put("timestamp", info.timestamp);
        // The JSON text goes through the codec before it is stored, so load must decode it with
        // the same codec.
        byte[] bytes = codec.encode(json.toString()).getBytes();
        FileIo.write(bytes, file.getAbsolutePath());
    }

    public void load() {

        try {
            file = new File(buildPath());
            if (!file.exists()) {
                return;
            }

            // A missing or empty file leaves the copy at its defaults: an empty id, and -1 for
            // priority and timestamp.
            if (file.length() <= 0) {
                return;
            }

            String content = FileIo.read(file.getAbsolutePath());

            JSONObject json = new JSONObject(codec.decode(content));


            lock.writeLock().lock();
            //update info
            info.id = json.optString("id", "");
            info.priority = json.optInt("priority", -1);
            info.timestamp = json.optLong("timestamp", -1);
            lock.writeLock().unlock();
            LogPrinter.getInstance().log("sdc load: id:%s p:%d t:%d", info.id, info.priority, info.timestamp);

        } catch (Exception e) {
            LogPrinter.getInstance().logError(e);
        }

    }
}
