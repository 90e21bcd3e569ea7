/*
 * Callbacks for a dialog's outcome: confirm, cancel, or rename with the entered file name.
 */
package com.torbelio.voice.mobile.audio;

public interface DialogListener {
    void onConfirm();
    void onRename(String fileName);
    void onCancel();
}
