/*
 * Listener handed to requestAudioFocus and abandonAudioFocus; focus changes are ignored.
 */
package com.solvifen.swiss.device;

import android.media.AudioManager;

class FocusListener implements AudioManager.OnAudioFocusChangeListener {
    final LatencyTester tester;

    FocusListener(LatencyTester tester) {
        this.tester = tester;

    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }
}
