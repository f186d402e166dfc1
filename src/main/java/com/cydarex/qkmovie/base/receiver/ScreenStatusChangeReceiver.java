/*
 * Broadcast receiver that logs screen-on, screen-off and user-present events. On screen-off only,
 * it also releases the video views kept under the tags "list" and "seamless" through the shared
 * video view manager. Any other action is logged only as onReceive.
 */
package com.cydarex.qkmovie.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.MediaHelper;

public class ScreenStatusChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenStatusChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent){
        MediaHelper.logDebug(TAG, "onReceive");
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)){
            MediaHelper.logDebug(TAG, "OnScreenOn");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)){
            MediaHelper.logDebug(TAG, "OnScreenOff");
            //当屏幕关闭的时候就释放VideoView
            MediaHelper.getVideoViewManager().releaseByTag("list");
            MediaHelper.getVideoViewManager().releaseByTag("seamless");
        } else if (Intent.ACTION_USER_PRESENT.equals(action)){
            MediaHelper.logDebug(TAG, "OnUserPresent");
        }
    }
}
