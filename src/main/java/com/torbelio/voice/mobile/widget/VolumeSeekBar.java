/*
 * Draws an upright level meter on a SeekBar: sizing swaps width and height, and drawing rotates
 * the canvas so bars run bottom to top. Progress, clamped to 0..1000, becomes a column of
 * greenPaint bars ending in one orangePaint bar and two peakPaint bars, plus a thin marker for a
 * held level. Each progress update goes through clampProgress, which raises the marker to any
 * higher value and otherwise lets a Handler lower it every 10 ms, by a growing step, until it
 * meets the progress. reset posts a message that zeroes everything and hides the view.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.solvifen.alaya.core.DensityUtils;

public class VolumeSeekBar extends SeekBar {

    private Paint redPaint;

    private Paint orangePaint;

    private Paint greenPaint;

    private Paint peakPaint;

    public VolumeSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Runs after the field initializers, since those complete before any constructor body, so
     * barWidth already holds its dp size here.
     */
    private void initPaints() {
        if (redPaint == null) {
            redPaint = new Paint();
            redPaint.setStrokeWidth(barWidth);
            redPaint.setStyle(Paint.Style.FILL);
            redPaint.setAntiAlias(true);
            redPaint.setColor(Color.parseColor("#fff22727"));
        }
        if (orangePaint == null) {
            orangePaint = new Paint();
            orangePaint.setStrokeWidth(barWidth);
            orangePaint.setStyle(Paint.Style.FILL);
            orangePaint.setAntiAlias(true);
            orangePaint.setColor(Color.parseColor("#fff5a623"));
        }
        if (greenPaint == null) {
            greenPaint = new Paint();
            greenPaint.setStrokeWidth(barWidth);
            greenPaint.setStyle(Paint.Style.FILL);
            greenPaint.setAntiAlias(true);
            greenPaint.setColor(Color.parseColor("#ff27f2d7"));
        }
        if (peakPaint == null) {
            peakPaint = new Paint();
            peakPaint.setStrokeWidth(barWidth);
            peakPaint.setStyle(Paint.Style.FILL);
            peakPaint.setAntiAlias(true);
            peakPaint.setColor(Color.parseColor("#ffff6d6d"));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
        drawBars(canvas);
    }

    private void drawLevel(Canvas canvas) {
        int left = 0;
        int right = getWidth();
        // The marker position in pixels along the progress axis is scaled from displayLevel the
        // same way drawBars scales progress, and the marker is barGap thick.
        int bottom = (int) (displayLevel * getHeight() / getMax());
        int top = bottom + barGap;
        // Nothing is drawn when the marker or the progress is 0.
        if (displayLevel == 0 || getProgress() == 0) {
            left = 0;
            right = 0;
            bottom = 0;
            top = 0;
        }
        // The arguments are in rotated coordinates: the first and third set the span along the
        // progress axis, and the others span the view's width.
        Rect rect = new Rect(bottom, left, top, right);
        canvas.drawRect(rect, redPaint);
    }

    private double displayLevel = 0;

    /**
     * The amount the marker drops per tick; it grows by 5% per tick while below 10 and returns to
     * 1 whenever the marker is raised or reset.
     */
    private double levelStep = 1;

    private int barSpacing = DensityUtils.dpToPx(4);

    private int barWidth = DensityUtils.dpToPx(8);

    private int barGap = DensityUtils.dpToPx(2);

    /**
     * Example at a density where barWidth is 8 px and barGap 2 px, so each bar takes 10 px:
     * progress 500 of max 1000 on a height of 300 gives 150 px. Eleven green bars bring count to
     * 120, which is within three bars of 150, so an orange and two peak bars follow. count then
     * reaches 150 and the loop ends with 14 bars.
     */
    public void drawBars(Canvas canvas) {
        float count = barWidth + barGap;
        canvas.save();
        float[] pts = {0F, 0F, 0F, barWidth};
        canvas.translate(barSpacing / 2, 0);
        int progress = getProgress() * getHeight() / getMax();
        while (count < progress) {
            canvas.drawLines(pts, greenPaint);
            canvas.translate(barWidth + barGap, 0);
            count += barWidth + barGap;
            if (count >= progress - (barWidth + barGap) * 3) {
                canvas.drawLines(pts, orangePaint);
                canvas.translate(barWidth + barGap, 0);
                count += barWidth + barGap;

                canvas.drawLines(pts, peakPaint);
                canvas.translate(barWidth + barGap, 0);
                count += barWidth + barGap;

                canvas.drawLines(pts, peakPaint);

                count += barWidth + barGap;
            }
        }
        drawLevel(canvas);
        canvas.restore();
    }

    private ProgressHandler progressHandler;

    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE: {
                    // let the level marker fall back towards the current progress
                    if (levelStep < 10)
                        levelStep *= 1.05;
                    // Example: a marker at 500 above progress 200 drops to 498 after the first
                    // tick (step 1.05) and to 496 after the second (step about 1.10); the cast
                    // truncates each result.
                    displayLevel = (int) (displayLevel - levelStep);
                    if (displayLevel < getProgress()) {
                        displayLevel = getProgress();
                    }
                    // Ticks every 10 ms while the marker is above the progress; clampProgress
                    // starts the ticks again when the progress drops below it.
                    if (displayLevel > getProgress()) {
                        sendEmptyMessageDelayed(UPDATE, 10);
                    }
                    break;
                }
                case RESET: {
                    // This call runs through clampProgress and may post one more UPDATE; because
                    // the marker is 0 by the time that runs, the tick only pins the marker at 0
                    // and stops.
                    setProgress(0);
                    levelStep = 1;
                    displayLevel = 0;
                    // Zeroes the bar and the marker, and then removes the view from layout.
                    setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(clampProgress(progress));
    }

    @Override
    public void setProgress(int progress, boolean animate) {
        super.setProgress(clampProgress(progress), animate);
    }

    private int clampProgress(int progress) {
        // The range is fixed at 0..1000 regardless of getMax: 1200 becomes 1000 and -5 becomes 0.
        if (progress > 1000) {
            progress = 1000;
        }
        if (progress < 0) {
            progress = 0;
        }
        // A value at or above the marker moves the marker to it. The fall then restarts with a
        // step of 1, while lower values leave the marker falling, or set it falling again.
        if (displayLevel <= progress) {
            // The marker starts at 0 and clamped values are at least 0, so the first call always
            // takes this branch and creates the handler before the else branch can use it.
            if (progressHandler == null) {
                progressHandler = new ProgressHandler();
            }
            if (progressHandler.hasMessages(UPDATE)) {
                progressHandler.removeMessages(UPDATE);
            }
            displayLevel = progress;
            levelStep = 1;
            progressHandler.sendEmptyMessage(UPDATE);
        } else if (!progressHandler.hasMessages(UPDATE)) {
            progressHandler.sendEmptyMessage(UPDATE);
        }
        return progress;
    }

    private final int UPDATE = 0;

    private final int RESET = 1;

    /**
     * Does nothing until clampProgress has created the handler; the RESET runs later from the
     * message queue, not during this call.
     */
    public void reset() {
        if (progressHandler != null) {
            if (progressHandler.hasMessages(UPDATE)) {
                progressHandler.removeMessages(UPDATE);
            }
            progressHandler.sendEmptyMessage(RESET);
        }
    }

}
