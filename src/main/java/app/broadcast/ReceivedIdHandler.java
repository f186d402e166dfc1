/*
 * Handles one received ID intent. run reads the extras into a fresh IdInfo, merges it with the
 * cached records of IdStore and FileIdStore, and saves the winner back to both. An exception at
 * any step is only logged, and result stays at whatever it had reached, which is null if merging
 * never ran.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.identity.FileIdStore;
import app.identity.IdInfo;
import app.identity.IdMerger;
import app.identity.IdStore;
import app.logging.LogPrinter;

public class ReceivedIdHandler {
    public final Intent intent;
    public final IdInfo info;
    public final IdStore store;
    public final FileIdStore fileStore;
    public IdInfo result;


    public ReceivedIdHandler(Context context, Intent intent) {
        this.intent = intent;
        info = new IdInfo();
        store = IdStore.getInstance(context);
        fileStore = FileIdStore.getInstance(context);
    }

    public final void mergeAll() {

        // The stored records are combined first and the received one is then merged against them,
        // so a received record with missing fields falls back to stored data.
        IdInfo storedInfo = IdMerger.merge(store.getIdInfo(), fileStore.getInfo());
        result = IdMerger.merge(info, storedInfo);
    }

    public final void readIntent() {
        info.id = intent.getStringExtra("id");
        // A missing id becomes empty so later equals calls on it work. Missing priority and
        // timestamp take the same -1 defaults as a new IdInfo, which makes the record incomplete
        // so merge prefers the stored one.
        info.id = TextUtils.isEmpty(info.id) ? "" : info.id;
        info.priority = intent.getIntExtra("priority", -1);
        info.timestamp = intent.getLongExtra("timestamp", -1);
        LogPrinter.getInstance().log("rec msg:  id:%s p:%d t:%d", info.id, info.priority, info.timestamp);
    }

    public void run() {
        try {
            readIntent();
            mergeAll();
            save();
        } catch (Exception e) {
            LogPrinter.getInstance().logError(e);
        }
    }

    public IdInfo getResult() {
        return result;
    }

    /**
     * True when merging changed the received record. Call it only after run has set result.
     */
    public boolean isDifferent() {
        return !IdMerger.isIdentical(info, result);
    }

    public final void save() {
        store.save(result);

        fileStore.save(result);
    }
}
