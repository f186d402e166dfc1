/*
 * Keeps a random per-install ID in a PrefsStore. It creates the ID on demand and returns a fixed
 * default whenever none can be read.
 */
package app.identity;

import android.content.Context;
import android.text.TextUtils;

import app.logging.LogPrinter;

import app.util.Digest;
import app.util.PrefsStore;

import java.util.UUID;

public class UuidProvider {
    static final String DEFAULT_UUID = "05587c90611316cb";
    public final PrefsStore store;

    public UuidProvider(Context context) {
        store = new PrefsStore(context, "com.obrilor.toolkits.android:iid");
    }

    /**
     * A stored value equal to the default is replaced as if it were missing, so a fallback left by
     * a failed generation is retried on the next call.
     */
    public void ensureId() {
        try {
            synchronized (this) {
                String _id = store.get("id");
                if (TextUtils.isEmpty(_id) || _id.equals(DEFAULT_UUID)) {
                    store.put("id", generateId());
                }
            }
        } catch (Exception e) {
            LogPrinter.getInstance().logError(e);
        }
    }

    public final String generateId() {
        String id;
        try {
            id = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");
            // The dash-free UUID is hashed and characters 8 to 23 are kept, giving 16 characters,
            // the same length as the default. Any failure yields the default.
            id = Digest.hash(id).substring(8, 0x18);

        } catch (Exception e) {
            id = DEFAULT_UUID;
        }
        return id;
    }

    public String getId() {
        try {
            String id;
            synchronized (this) {
                id = store.get("id");
            }
            return TextUtils.isEmpty(id) ? DEFAULT_UUID : id;
        } catch (Exception e) {
            return DEFAULT_UUID;
        }
    }


}
