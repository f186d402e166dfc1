/*
 * Shares ID records between processes through one fixed broadcast action. register attaches a
 * FudidReceiver for that action, and broadcastId sends an IdInfo's id, priority and timestamp as
 * extras. getInstance keeps one instance per process.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.identity.IdInfo;

import com.obrilor.toolkits.android.fudid.gateway.FudidReceiver;

/**
 * For fudid SDK receiving new IDs.
 */
public class IdBroadcaster {
    private static final String ACTION_FUDID_NOTIFY = "com.obrilor.toolkits.android.ad.fudid.notify";
    public static IdBroadcaster instance;
    public final FudidReceiver receiver;
    public final Context context;

    public IdBroadcaster(Context context) {
        this.context = context;
        this.receiver = new FudidReceiver();
    }

    /**
     * The first caller's Context is kept for good, and contexts passed on later calls are ignored.
     */
    public static IdBroadcaster getInstance(Context context) {
        synchronized (IdBroadcaster.class) {
            if (instance == null) {
                instance = new IdBroadcaster(context);
            }
            return instance;
        }
    }


    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FUDID_NOTIFY);
        context.registerReceiver(receiver, filter);
    }

    public void broadcastId(IdInfo info) {
        Intent intent = new Intent();
        intent.setAction(ACTION_FUDID_NOTIFY);
        // These extra keys must match the ones ReceivedIdHandler.readIntent reads.
        intent.putExtra("id", info.id);
        intent.putExtra("priority", info.priority);
        intent.putExtra("timestamp", info.timestamp);

        // With ordered delivery, matching receivers get the intent one at a time.
        context.sendOrderedBroadcast(intent, null);

    }

}
