package com.obrilor.video.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video SDK's network monitor (not served): keeps its observers and tells them of
 * each network change that the app's own network receiver (utils.network.NetworkChangeReceiver)
 * gets, so one notification serves both.
 */
public class FSNetMonitor {
    private static final FSNetMonitor INSTANCE = new FSNetMonitor();
    private final List<FSNetObserver> observers = new ArrayList<>();

    public static FSNetMonitor getInstance() {
        return INSTANCE;
    }

    public void addObserver(FSNetObserver observer) {
        observers.add(observer);
    }

    public void delObserver(FSNetObserver observer) {
        observers.remove(observer);
    }

    /** Called on the main thread with the network's state after a change. */
    public void onNetworkChanged(boolean available) {
        for (FSNetObserver observer : new ArrayList<>(observers)) {
            observer.notify(new FSNetObserver.NetAction(available));
        }
    }
}
