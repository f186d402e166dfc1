package com.obrilor.video.net;

/**
 * Stand-in for the video SDK's network observer (not served): told by FSNetMonitor when the
 * network changes.
 */
public abstract class FSNetObserver {

    public abstract void notify(NetAction netAction);

    /** The network's state after a change. */
    public static class NetAction {
        private final boolean available;

        public NetAction(boolean available) {
            this.available = available;
        }

        public boolean isAvailable() {
            return available;
        }
    }
}
