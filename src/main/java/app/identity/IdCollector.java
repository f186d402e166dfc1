/*
 * Builds a fresh ID record for this device from the given imei, oaid and mac values. Each value is
 * fed to its source, and the id joins the three source parts with the DeviceExtras part. The
 * timestamp is the current time.
 */
package app.identity;

import android.content.Context;

import app.logging.LogPrinter;

import app.device.DeviceExtras;
import app.device.ImeiSource;
import app.device.MacSource;
import app.device.OaidSource;
import app.util.StorageUtil;

public class IdCollector {
    public final Context context;
    public final ImeiSource imeiSource;
    public final OaidSource oaidSource;
    public final MacSource macSource;
    public final IdInfo info;

    public IdCollector(Context context) {
        this.context = context;
        imeiSource = new ImeiSource();
        oaidSource = new OaidSource();
        macSource = new MacSource();
        info = new IdInfo();
    }

    public IdInfo getInfo() {
        return info;
    }

    public void collect(String imei, String oaid, String mac) {

        feedSources(imei, oaid, mac);

        // Priority ranks the record, and IdMerger prefers lower values. It is 0 when some source
        // is available and storage is available, and 1 with a source but no storage. It is 2 with
        // no source but storage, and 3 with neither.
        if (hasAnyAvailable()) {
            info.priority = StorageUtil.isStorageAvailable(context) ? 0 : 1;
        } else {
            info.priority = StorageUtil.isStorageAvailable(context) ? 2 : 3;
        }

        info.id = imeiSource.getPart() + oaidSource.getPart() + macSource.getPart() + DeviceExtras.getPart();
        info.timestamp = System.currentTimeMillis();
        LogPrinter.getInstance().log("input new:id:%s priority:%d timestamp:%d", info.id, info.priority, info.timestamp);

    }

    public final void feedSources(String imei, String oaid, String mac) {

        imeiSource.setValue(imei);
        oaidSource.setValue(oaid);
        macSource.setValue(mac);
    }

    public final boolean hasAnyAvailable() {
        return imeiSource.isAvailable() || oaidSource.isAvailable() || macSource.isAvailable();
    }
}
