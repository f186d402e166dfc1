package com.lxj.xpopup.interfaces;

/**
 * Stand-in for XPopup's confirm callback (not served).
 */
public interface OnConfirmListener {
    void onConfirm();
}
