/*
 * Runs on the main thread 1900 ms after the test tone starts and turns that playback into one
 * latency sample in milliseconds. The first phase collects up to four samples and averages them.
 * Later runs compare each new sample with that average, and NextSampleTask, CheckMeasureTask and
 * RecheckMeasureTask schedule the following step.
 */
package com.solvifen.swiss.device;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

class DeviceSession implements Runnable {
    final CalibrationListener calibrator;

    DeviceSession(CalibrationListener calibrator) {
        this.calibrator = calibrator;
    }

    @Override
    public void run() {
        calibrator.tester.player.stop();
        calibrator.tester.device.stopStream();
        long timeDiff = 0;
        // Stays 0 when no positive sample followed index 0; the attempt then adds no sample but
        // still counts toward retryCount.
        if (calibrator.tester.peakSampleIndex > 0) {
            calibrator.tester.startDelay = calibrator.tester.player.getStartDelay();
            int headPosition = calibrator.tester.player.getHeadPosition();
            // Example: a head position of 1000 gives 3410. With a peak at 22050, (22050 - 3410) *
            // 1000 / 44100 = 422 ms, and a 120 ms start delay leaves 302.
            headPosition = 4410 - headPosition;
            float surfaceFlingerMs = (calibrator.tester.peakSampleIndex - headPosition) * 1000.0f;
            timeDiff = (long) (surfaceFlingerMs / 44100f);
            timeDiff -= (calibrator.tester.startDelay);
            // Negative results are stored as 0.
            calibrator.tester.latencySamples.add(timeDiff > 0 ? timeDiff : 0);
        }
        // Retries after 500 ms while fewer than ten attempts have run and four samples are not yet
        // in.
        if (calibrator.tester.retryCount < 10 && calibrator.tester.latencySamples.size() < 4) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    new NextSampleTask(this), 500);
        } else if (calibrator.tester.latencySamples.size() == 4) {
            // Sums the three smallest samples after sorting, starting from -1, and divides by
            // three. Samples 100, 110, 120 and 300 give (-1 + 330) / 3 = 109, and the 300 is
            // dropped.
            calibrator.tester.latencyMs = -1;
            Collections.sort(calibrator.tester.latencySamples);
            for (int i = 0; i < calibrator.tester.latencySamples.size() - 1; i++) {
                calibrator.tester.latencyMs += (calibrator.tester.latencySamples.get(i));
            }
            calibrator.tester.latencyMs /= (calibrator.tester.latencySamples.size() - 1);
            // The smallest sample replaces the mean only if it is above half the mean and more
            // than 30 below it. With 100 and 109 it is not 30 below, so 109 stays.
            if (calibrator.tester.latencySamples.get(0) > calibrator.tester.latencyMs / 2
                    && calibrator.tester.latencySamples.get(0) < calibrator.tester.latencyMs - 30) {
                calibrator.tester.latencyMs = calibrator.tester.latencySamples.get(0);
            }
            // A fixed 50 ms is added for one device brand, both here and to later samples.
            if (Build.BRAND.equalsIgnoreCase("Xiaomi")) calibrator.tester.latencyMs += 50;
            new Handler(Looper.getMainLooper()).postDelayed(
                    new CheckMeasureTask(this), 3000);
        } else {
            // Also reached when ten attempts gave fewer than four samples, latencyMs then still -1.
            // A new sample within 50 ms of latencyMs, above or below, reports latencyMs. Past six
            // samples, the mean of adjustedSamples is reported instead.
            if (Build.BRAND.equalsIgnoreCase("Xiaomi")) timeDiff += 50;
            // timeDiff is unclamped here, and it is 0 when this attempt found no peak.
            calibrator.tester.adjustedSamples.add(timeDiff);
            if (Math.abs(calibrator.tester.latencyMs - timeDiff) < 50) {
                if (calibrator.tester.callback != null)
                    calibrator.tester.callback.onLatencyMeasured(calibrator.tester.latencyMs);
                calibrator.tester.finish();
                calibrator.tester.retryCount = 0;
            } else if (calibrator.tester.latencySamples.size() > 6) {
                long finalValue = 0;
                for (int i = 0; i < calibrator.tester.adjustedSamples.size(); i++) {
                    finalValue += (calibrator.tester.adjustedSamples.get(i));
                }
                finalValue /= calibrator.tester.adjustedSamples.size();
                if (calibrator.tester.callback != null)
                    calibrator.tester.callback.onLatencyMeasured(finalValue);
                calibrator.tester.finish();
                calibrator.tester.retryCount = 0;
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(
                        new RecheckMeasureTask(this), 500);
            }
        }
    }
}
