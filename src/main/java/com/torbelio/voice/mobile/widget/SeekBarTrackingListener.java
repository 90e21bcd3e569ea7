/*
 * Reports the progress once, when a drag stops, and ignores per-step changes. The touch flag is
 * true only if a start came before that stop, and it is then cleared for the next one.
 */
package com.torbelio.voice.mobile.widget;

import android.widget.SeekBar;

public abstract class SeekBarTrackingListener implements SeekBar.OnSeekBarChangeListener {

    private boolean tracking = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // no-op
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onUserProgressCommitted(seekBar.getProgress(), tracking);
        tracking = false;
    }

    protected abstract void onUserProgressCommitted(int p, boolean touch);
}
