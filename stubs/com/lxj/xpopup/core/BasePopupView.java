package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Stand-in for XPopup's BasePopupView (not served): the popup's own layout, shown in a Dialog
 * with the options the builder set.
 */
public abstract class BasePopupView extends FrameLayout {
    private boolean hasShadowBg = true;
    private boolean requestFocus = true;
    private boolean destroyOnDismiss;
    private boolean dismissOnTouchOutside = true;
    protected View atView;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    public void setOptions(boolean hasShadowBg, boolean requestFocus, boolean destroyOnDismiss,
                           boolean dismissOnTouchOutside, View atView) {
        this.hasShadowBg = hasShadowBg;
        this.requestFocus = requestFocus;
        this.destroyOnDismiss = destroyOnDismiss;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        this.atView = atView;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Where the dialog window sits. */
    protected int getPopupGravity() {
        return Gravity.CENTER;
    }

    /** Lets a popup place its window before it first shows. */
    protected void onWindowCreated(Window window) {
    }

    /** Called once the layout is inflated, before the popup first shows. */
    protected void onCreate() {
    }

    protected void onDismiss() {
    }

    public void onDestroy() {
    }

    public BasePopupView show() {
        if (dialog == null) {
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
            dialog.setOnDismissListener(d -> {
                onDismiss();
                if (destroyOnDismiss) {
                    onDestroy();
                    ((FrameLayout) getParent()).removeView(this);
                    removeAllViews();
                    dialog = null;
                }
            });
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(getPopupGravity());
            if (!hasShadowBg) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (!requestFocus) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            onWindowCreated(window);
            onCreate();
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }
}
