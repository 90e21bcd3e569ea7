/*
 * Handles audio chunks from the stream pump during one latency attempt. It drops the first five,
 * starts the test tone on the sixth and schedules the analysis, then scans every later chunk for
 * the tester's peak.
 */
package com.solvifen.swiss.device;

import android.os.Handler;
import android.os.Looper;

import com.solvifen.swiss.R;

class CalibrationListener implements com.solvifen.swiss.api.listener.PresetSettings {

    final LatencyTester tester;

    CalibrationListener(LatencyTester tester) {
        this.tester = tester;
    }

    @Override
    public void onStreamEnd() {
    }

    @Override
    public void onAudioData(byte[] chunkdata, long pts, long duration) {
        if (tester.skipCount < 5) {
            tester.skipCount++;
        } else {
            switch (tester.state) {
                case 0:
                    tester.state = 1;
                    tester.player = new WavePlayer();
                    tester.player.play(tester.context, R.raw.a);
                    // DeviceSession runs on the main thread 1900 ms later and ends this attempt.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new DeviceSession(this), 1900);
                    break;
                case 1:
                    tester.findPeak(chunkdata);
                    break;
            }
        }
    }
}
