package com.fun.xm;

/**
 * Stand-in for the video SDK's player interface (not served).
 */
public interface FSIVideoPlayer {
    void setDebug(boolean debug);

    void requestAndPrepare(FSVideoReqData data);

    void changeDefinition(String uniqueId, Definition definition);

    void onActivityPause();

    void onActivityResume();

    void onActivityDestroy();
}
