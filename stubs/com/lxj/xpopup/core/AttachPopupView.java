package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for XPopup's AttachPopupView (not served): shown right below the view the builder
 * attached it to (atView).
 */
public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    /** Whether the popup opens above its target; this stand-in always opens below. */
    protected boolean isShowUpToTarget() {
        return false;
    }

    @Override
    protected int getPopupGravity() {
        return Gravity.TOP | Gravity.START;
    }

    @Override
    protected void onWindowCreated(Window window) {
        if (atView == null) {
            return;
        }
        int[] location = new int[2];
        atView.getLocationOnScreen(location);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = location[0];
        params.y = location[1] + atView.getHeight();
        window.setAttributes(params);
    }
}
