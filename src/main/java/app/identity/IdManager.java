/*
 * Starts and exposes the device ID. initialize runs a LoadTask on AsyncTask that registers the
 * broadcast receiver, makes sure an install UUID exists, collects a fresh record and loads both
 * stores. It then merges the fresh record with the stored ones, saves the result to both stores
 * and broadcasts it. getId joins the stored id with the UUID.
 */
package app.identity;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.broadcast.IdBroadcaster;
import app.logging.LogPrinter;

public class IdManager {

    public final Context context;
    public final IdBroadcaster broadcaster;
    public final UuidProvider uuid;
    public final IdStore store;

    public IdManager(@NonNull Context context) {
        this.context = context;
        broadcaster = IdBroadcaster.getInstance(context);
        uuid = new UuidProvider(context);
        store = IdStore.getInstance(context);
    }

    public String getId() {
        // Both parts fall back to built-in defaults when nothing is stored, so the result is never
        // empty.
        return store.getId() + uuid.getId();
    }

    public void initialize(String imei, String oaid, String mac) {

        LogPrinter.getInstance().log("initialize: imei:%s oaid:%s mac:%s", imei, oaid, mac);

        new LoadTask(context, broadcaster, uuid, store, new DeviceIds(imei, oaid, mac)).execute();
    }

    public static class LoadTask extends AsyncTask<String, Integer, String> {
        public final IdBroadcaster broadcaster;
        public final UuidProvider uuid;
        public final IdCollector collector;
        public final FileIdStore fileStore;
        public final IdStore store;
        public final DeviceIds ids;
        public IdInfo result;

        public LoadTask(Context context, IdBroadcaster broadcaster, UuidProvider uuid, IdStore store, DeviceIds ids) {

            this.broadcaster = broadcaster;
            this.uuid = uuid;

            this.store = store;
            this.ids = ids;

            collector = new IdCollector(context);


            fileStore = FileIdStore.getInstance(context);
        }


        public final void mergeResults() {

            // The collected record is merged last, against the combined stored one. When both are
            // usable and share an id, the collected id is kept with the earlier of the two
            // timestamps.
            IdInfo storedInfo = IdMerger.merge(store.getIdInfo(), fileStore.getInfo());
            result = IdMerger.merge(collector.getInfo(), storedInfo);
        }

        @Override
        public String doInBackground(String... strings) {

            try {
                prepare();

                mergeResults();

                saveAll();

            } catch (Exception e) {
                LogPrinter.getInstance().logError(e);
            }

            return "";
        }


        /**
         * Both stores must load before mergeResults reads their caches, and fileStore.load also
         * sets the file path that its save needs.
         */
        public final void prepare() {
            broadcaster.register();

            uuid.ensureId();

            collector.collect(ids.imei, ids.oaid, ids.mac);

            store.load();
            fileStore.load();
        }


        public final void saveAll() {
            persist();
            broadcast();
        }



        public final void broadcast() {
            broadcaster.broadcastId(result);
        }

        public final void persist() {
            store.save(result);
            fileStore.save(result);
        }


        @Override
        public void onPostExecute(String s) {

            super.onPostExecute(s);
        }
    }

    public static class DeviceIds {
        public String imei;
        public String oaid;
        public String mac;

        public DeviceIds(String imei, String oaid, String mac) {
            this.imei = imei;
            this.oaid = oaid;
            this.mac = mac;
        }
    }
}
