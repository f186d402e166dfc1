/*
 * Keeps an ID record in a PrefsStore, each field encoded by the codec, with an in-memory cache
 * guarded by a read-write lock. load fills the cache from the stored values. save skips records
 * equal to the cache, and otherwise updates the cache and writes all three fields. getIdInfo
 * returns the live cache, and getId falls back to a fixed default while the cache id is empty.
 */
package app.identity;

import android.content.Context;
import android.text.TextUtils;

import app.logging.LogPrinter;

import app.codec.Codec;
import app.util.PrefsStore;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class IdStore implements IdStorage {
    private static final String DEFAULT_ID = "5b5711b289344b47559f573636a47ff8141811db40efd640";
    public static IdStore instance;
    public final IdInfo cache;
    public final PrefsStore prefs;
    public final Codec codec;
    public final ReentrantReadWriteLock lock;

    public IdStore(Context context) {
        this.prefs = new PrefsStore(context, "com.obrilor.toolkits.android:fudid");
        this.cache = new IdInfo();
        this.codec = Codec.getInstance();
        this.lock = new ReentrantReadWriteLock();
    }

    public static IdStore getInstance(Context context) {
        synchronized (IdStore.class) {
            if (instance == null) {
                instance = new IdStore(context);
            }
            return instance;
        }
    }

    public IdInfo getIdInfo() {
        try {
            lock.readLock().lock();
            LogPrinter.getInstance().log("app get:  id:%s p:%d t:%d", cache.id, cache.priority, cache.timestamp);
            return cache;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void save(IdInfo info) {

        //check
        {
            boolean sameAsCache;
            try {
                lock.readLock().lock();
                // Merge may return this very cache object. The comparison is then true and nothing
                // is rewritten.
                sameAsCache = IdMerger.isIdentical(info, cache);
            } finally {
                lock.readLock().unlock();
            }
            if (sameAsCache) {
                return;
            }
        }


        //update cache
        {
            // The cache is updated first. A failed write below is only logged, and the cache still
            // holds the new record.
            updateCache(info);
            LogPrinter.getInstance().log("app save:  id:%s p:%d t:%d", cache.id, cache.priority, cache.timestamp);
        }
        //write to disk
        {
            try {

                prefs.put("id", codec.encode(info.id));
                prefs.put("priority", codec.encode(info.priority));
                prefs.put("timestamp", codec.encode(info.timestamp));
            } catch (Exception e) {
                LogPrinter.getInstance().logError(e);
            }
        }
    }

    public String getId() {
        try {
            lock.readLock().lock();
            // An empty cache id, as before load or after a failed read, yields DEFAULT_ID.
            if (!TextUtils.isEmpty(cache.id)) {
                return cache.id;
            }
        } finally {
            lock.readLock().unlock();
        }
        LogPrinter.getInstance().log("default: %s", DEFAULT_ID);
        return DEFAULT_ID;
    }

    public void updateCache(IdInfo info) {
        lock.writeLock().lock();
        cache.id = info.id;
        cache.timestamp = info.timestamp;
        cache.priority = info.priority;
        lock.writeLock().unlock();
    }

    public final String readId() {
        String id = "";
        try {
            String enc = prefs.get("id");
            // An empty stored value gives an empty id without calling the codec.
            id = TextUtils.isEmpty(enc) ? id : codec.decode(enc);
        } catch (Exception e) {
            LogPrinter.getInstance().logError(e);
        }
        return id;
    }

    public final int readPriority() {
        int priority = -1;
        try {
            String enc = prefs.get("priority");
            String val = codec.decode(enc);
            // An empty decoded value gives -1. A value that is not a number throws, is logged, and
            // also gives -1.
            priority = TextUtils.isEmpty(val) ? priority : Integer.valueOf(val);
        } catch (Exception e) {
            LogPrinter.getInstance().logError(e);
        }
        return priority;
    }

    public final long readTimestamp() {
        long timestamp = -1;
        try {
            String enc = prefs.get("timestamp");
            String val = codec.decode(enc);
            // This follows the same rule as readPriority, with -1 as the fallback timestamp.
            timestamp = TextUtils.isEmpty(val) ? timestamp : Long.valueOf(val);

        } catch (Exception e) {
            LogPrinter.getInstance().logError(e);
        }
        return timestamp;
    }

    public void load() {

        try {
            // The write lock is held for all three reads, so other threads never see a half-loaded
            // cache. Each read handles its own errors and returns a default.
            lock.writeLock().lock();
            //read id
            cache.id = readId();
            cache.priority = readPriority();
            cache.timestamp = readTimestamp();
            LogPrinter.getInstance().log("app load: id:%s p:%d t:%d", cache.id, cache.priority, cache.timestamp);
        } catch (Exception e) {
            LogPrinter.getInstance().logError(e);
        } finally {

            lock.writeLock().unlock();
        }
    }
}
