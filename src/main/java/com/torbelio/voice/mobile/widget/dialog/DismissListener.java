/*
 * Callback run with no arguments when a dialog goes away.
 */
package com.torbelio.voice.mobile.widget.dialog;

public interface DismissListener {

    void onDismiss();
}
