/*
 * On every connectivity broadcast, reads the connection state once and tells each tracked activity
 * that implements NetworkStateListener and isn't destroyed. onNetworkStateChanged comes first,
 * then the connected or disconnected callback, and the same state goes last to FSNetMonitor.
 */
package com.cydarex.qkmovie.utils.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.NetworkUtils;
import com.cydarex.qkmovie.base.BaseApplication;
import com.obrilor.video.net.FSNetMonitor;

/**
 * 网络变化广播：通知每个仍在运行的页面，以及播放 SDK 的网络观察者
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once before the loop so every listener and the monitor get the same answer.
        boolean connected = NetworkUtils.isConnected();
        for (Activity activity : BaseApplication.getActivities()) {
            if (activity instanceof NetworkStateListener && !activity.isDestroyed()) {
                NetworkStateListener listener = (NetworkStateListener) activity;
                listener.onNetworkStateChanged();
                if (connected) {
                    listener.onNetworkConnected();
                } else {
                    listener.onNetworkDisconnected();
                }
            }
        }
        FSNetMonitor.getInstance().onNetworkChanged(connected);
    }

    public interface NetworkStateListener {
        void onNetworkConnected();

        void onNetworkDisconnected();

        void onNetworkStateChanged();
    }
}
