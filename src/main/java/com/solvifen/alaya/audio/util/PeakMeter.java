/*
 * Turns raw stereo PCM into meter readings: processPcm finds each channel's loudest sample per
 * buffer, maps it onto a 0..1 scale between a -60 dB floor and full scale, and smooths it with
 * instant rise and eased fall. updateBars then scales the smoothed levels to integer bar lengths
 * out of barMax and maintains a peak-hold marker per channel that decays over time and snaps to
 * the current level after two seconds. The two calls share the smoothed fields, so processPcm
 * supplies data and updateBars publishes it, typically on a display timer. stop clears the
 * smoothed and held levels, while close zeroes the published bar values.
 */
package com.solvifen.alaya.audio.util;

public class PeakMeter {
    private double leftPeak = 0.0;
    private double rightPeak = 0.0;

    private int maxVolume = 32000;
    /**
     * The floor maps to 0 on the meter and 0 dB full scale maps to 1; anything quieter than the
     * floor clamps to 0.
     */
    private double dbFloor = -60.0;

    private double peakSmoothLeft = 0.0;
    private double peakSmoothRight = 0.0;

    /**
     * Number of bar steps. At zero, peak-hold updates are skipped and every bar length comes out
     * 0.
     */
    private int barMax = 0;

    private int leftBar = 0;
    private int rightBar = 0;

    private int leftPeakHold = 0;
    private int rightPeakHold = 0;

    private long lastUpdateMillis = 0;

    private long nowMillis = 0;
    private long elapsedSinceUpdate = 0;
    private long leftHoldStartMillis = 0;

    private long rightHoldStartMillis = 0;

    private long elapsedSinceLeftHold = 0;

    private long elapsedSinceRightHold = 0;

    /**
     * After 2000 ms a held peak stops decaying and is replaced by the current level.
     */
    private final int holdTimeMillis = 2000;
    private double leftPeakHoldValue = 0.0;
    private double rightPeakHoldValue = 0.0;

    /**
     * Amount the hold marker drops per update, in 0..1 units, scaled by the time since the
     * previous update.
     */
    private double decayStep = 0.0;

    public PeakMeter(int bar_max) {
        barMax = bar_max;
    }

    public int getLeftBar() {
        return leftBar;
    }

    public int getRightBar() {
        return rightBar;
    }

    public int getLeftPeakHold() {
        return leftPeakHold;
    }

    public int getRightPeakHold() {
        return rightPeakHold;
    }

    /**
     * len is a byte count. Any bytes beyond the last multiple of 4 are ignored.
     */
    public void processPcm(final byte[] pcm, int len) {
        computePeaks(pcm, len);
    }

    public void processPcm(final byte[] pcm) {
        computePeaks(pcm, pcm.length);
    }




    /**
     * This leaves the integer bars unchanged until the next updateBars call; close does the
     * opposite and leaves the smoothed levels intact.
     */
    public void stop() {
        this.setPeakSmoothLeft(0.0);
        this.setPeakSmoothRight(0.0);
        leftPeakHoldValue = 0.0;
        rightPeakHoldValue = 0.0;
    }

    public void close() {
        leftBar = 0;
        rightBar = 0;
        leftPeakHold = 0;
        rightPeakHold = 0;
    }

    // Input is 16-bit little-endian interleaved stereo PCM, 4 bytes per frame.
    private void computePeaks(final byte[] pcmBuffer, int len) {
            double frame_max_linear_L = 0.0;
            double frame_max_linear_R = 0.0;

            // Each pass reads one 4-byte stereo frame. A buffer shorter than 4 bytes leaves both
            // maxima at 0, which reads as silence.
            for (int i = 0; i < (len / 4); i++) {
                // Low byte first, then high byte; the short cast restores the sign, so 0xFF,0xFF
                // gives -1.
                short volumeL = (short) ((pcmBuffer[(i * 4)] & 0xff) | ((pcmBuffer[(i * 4) + 1] & 0xff) << 8));
                short volumeR = (short) ((pcmBuffer[(i * 4) + 2] & 0xff) | ((pcmBuffer[(i * 4) + 3] & 0xff) << 8));

                checkMaxVolume(volumeL, volumeR);

                // Dividing by 32768 puts -32768 at exactly 1.0 and 32767 just below it.
                double pcm_data_abs_L = Math.abs(volumeL) / 32768.0;
                double pcm_data_abs_R = Math.abs(volumeR) / 32768.0;

                if (frame_max_linear_L < pcm_data_abs_L) {
                    frame_max_linear_L = pcm_data_abs_L;
                }

                if (frame_max_linear_R < pcm_data_abs_R) {
                    frame_max_linear_R = pcm_data_abs_R;
                }
            }

            // For example, a half-scale peak of 0.5 gives 20·log10(0.5) ≈ -6.02 dB, and (-6.02 +
            // 60) / 60 ≈ 0.90. Silence gives log10(0) = -Infinity, which the clamps below turn
            // into 0.
            double peakValL = (20.0 * Math.log10(frame_max_linear_L) - dbFloor) / Math.abs(dbFloor);
            double peakValR = (20.0 * Math.log10(frame_max_linear_R) - dbFloor) / Math.abs(dbFloor);

            if (peakValL > 1.0) {
                peakValL = 1.0;
            }

            if (peakValL < 0.0) {
                peakValL = 0.0;
            }

            if (peakValR > 1.0) {
                peakValR = 1.0;
            }

            if (peakValR < 0.0) {
                peakValR = 0.0;
            }

            // This makes the level rise instantly and fall gradually. For example, a previous
            // value of 0.9 followed by a new 0.5 becomes 0.8·0.5 + 0.2·0.9 = 0.58.
            if (peakValL > peakSmoothLeft) {
                peakSmoothLeft = peakValL;
            } else {
                peakSmoothLeft = 0.8 * peakValL + peakSmoothLeft * 0.2;
            }

            if (peakValR > peakSmoothRight) {
                peakSmoothRight = peakValR;
            } else {
                peakSmoothRight = 0.8 * peakValR + peakSmoothRight * 0.2;
            }
             this.setPeakSmoothLeft(peakSmoothLeft);
             this.setPeakSmoothRight(peakSmoothRight);

    }


    public double getPeakSmoothLeft() {
        return peakSmoothLeft;
    }

    public void setPeakSmoothLeft(double peak_value_smooth_Left) {
        this.peakSmoothLeft = peak_value_smooth_Left;
    }

    public double getPeakSmoothRight() {
        return peakSmoothRight;
    }

    public void setPeakSmoothRight(double peak_value_smooth_Right) {
        this.peakSmoothRight = peak_value_smooth_Right;
    }

    /**
     * Peak hold runs first, so it works with leftPeak and rightPeak from the previous call before
     * they are refreshed below.
     */
    public void updateBars() {

        updatePeakHold();

        this.leftPeak = this.getPeakSmoothLeft();
        this.rightPeak = this.getPeakSmoothRight();

        // The cast truncates; with barMax 20, a level of 0.58 gives 11.6, which becomes 11.
        this.leftBar = (int) (leftPeak * barMax);
        this.rightBar = (int) (rightPeak * barMax);

        this.leftPeakHold = (int) (leftPeakHoldValue * barMax);
        this.rightPeakHold = (int) (rightPeakHoldValue * barMax);
    }


    /**
     * On the first call every timestamp is seeded with the current time, so all elapsed values
     * start at 0.
     */
    private void updatePeakHold() {
        if (barMax != 0) {
            nowMillis = System.currentTimeMillis();
            lastUpdateMillis = lastUpdateMillis == 0 ? nowMillis : lastUpdateMillis;
            leftHoldStartMillis = leftHoldStartMillis == 0 ? nowMillis : leftHoldStartMillis;
            rightHoldStartMillis = rightHoldStartMillis == 0 ? nowMillis : rightHoldStartMillis;
            elapsedSinceUpdate = nowMillis - lastUpdateMillis;
            elapsedSinceLeftHold = nowMillis - leftHoldStartMillis;
            elapsedSinceRightHold = nowMillis - rightHoldStartMillis;

            // The decay is one bar step per 500 ms. For example, 100 ms elapsed with barMax 20
            // gives (100/500)/20 = 0.01.
            decayStep = ((elapsedSinceUpdate) / 500.0) * 1.0 / barMax;

            // If the gap since the last update exceeds the hold time, for instance after the meter
            // was idle, both holds restart from the current levels.
            if (elapsedSinceUpdate > holdTimeMillis) {
                leftPeakHoldValue = leftPeak;
                rightPeakHoldValue = rightPeak;
                leftHoldStartMillis = nowMillis;
                rightHoldStartMillis = nowMillis;
                lastUpdateMillis = nowMillis;
            } else {
                if (elapsedSinceLeftHold > holdTimeMillis) {
                    leftPeakHoldValue = leftPeak;
                    leftHoldStartMillis = nowMillis;
                } else {
                    leftPeakHoldValue = (leftPeakHoldValue - decayStep);

                    // Once the decaying marker would drop below zero or below the live level, it
                    // rides on the level and restarts its two-second timer.
                    if ((leftPeakHoldValue < 0) || (leftPeakHoldValue < leftPeak)) {
                        leftPeakHoldValue = leftPeak;
                        leftHoldStartMillis = nowMillis;
                    }
                }

                if (elapsedSinceRightHold > holdTimeMillis) {
                    rightPeakHoldValue = rightPeak;
                    rightHoldStartMillis = nowMillis;
                } else {
                    rightPeakHoldValue = (rightPeakHoldValue - decayStep);

                    if ((rightPeakHoldValue < 0) || (rightPeakHoldValue < rightPeak)) {
                        rightPeakHoldValue = rightPeak;
                        rightHoldStartMillis = nowMillis;
                    }
                }

                lastUpdateMillis = nowMillis;
            }
        }
    }

    private void checkMaxVolume(int volumeL, int volumeR) {
        try {
            if (Math.abs(volumeR) < maxVolume) {
            }
            if (Math.abs(volumeL) < maxVolume) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
