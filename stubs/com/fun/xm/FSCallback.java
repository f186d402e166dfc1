package com.fun.xm;

import com.obrilor.playsdk.constant.FSError;

import java.util.List;

/**
 * Stand-in for the video SDK's callback (not served), called on the main thread.
 */
public interface FSCallback {
    void onDefinition(List<Definition> definitions, Definition current);

    void onFailed(FSError error);

    void onReceiveUrl(String url);
}
