/*
 * Callbacks for a dialog's left button, its right button and its closing.
 */
package com.xy.vpnsdk.l;

public interface OnDialogClickListener {
    void onClickLeftButton();

    void onClickRightButton();

    void onClose();
}
