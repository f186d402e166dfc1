/*
 * Lifecycle events a screen publishes; HttpUtils.subscribe ends a request when its chosen event
 * arrives.
 */
package com.cydarex.qkmovie.utils.network;

/**
 * 页面生命周期事件，请求在指定事件到来时取消
 */
public enum ActivityLifeCycleEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
