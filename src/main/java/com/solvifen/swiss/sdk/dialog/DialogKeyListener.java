/*
 * Consumes back-key events whose repeat count is zero, so the back key does not close the
 * WaitDialog it is attached to; other keys fall through to default handling.
 */
package com.solvifen.swiss.sdk.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final WaitDialog owner;

    DialogKeyListener(WaitDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0;
    }
}
