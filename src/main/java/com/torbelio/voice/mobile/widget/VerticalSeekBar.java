/*
 * Turns a standard SeekBar upright by measuring with swapped specs and drawing on a canvas rotated
 * a quarter turn, so the base class still works along a horizontal axis that appears bottom to top
 * on screen. Touches are handled here rather than by the base class: the vertical touch position
 * becomes the progress, and the stored listener is called directly. When the maximum equals
 * segmentCount, the bar paints dividers and a filled first segment, keeps progress at 1 or more
 * and reports every move.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.solvifen.alaya.core.DensityUtils;

public class VerticalSeekBar extends SeekBar {

    /**
     * Kept only here; setOnSeekBarChangeListener does not pass it to the base SeekBar, so it is
     * called only from this class's own touch and dispatch code.
     */
    private OnSeekBarChangeListener seekBarChangeListener;

    private int segmentCount = 4;

    private int barRadius = DensityUtils.dpToPx(5);

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.seekBarChangeListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swaps width and height so the base class sizes its track along the view's vertical side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as if laid out sideways, then swaps the result so the view takes the tall
        // shape.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After rotating by -90 degrees the x axis points up; shifting by -height puts x = 0 at
        // the bottom edge, so x runs along the height and y across the width.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
        drawTrack(canvas);
    }

    private void drawTrack(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int max = getMax();
        if (gridPaint == null) {
            gridPaint = new Paint();
            gridPaint.setStrokeWidth(1);
            gridPaint.setStyle(Paint.Style.FILL);
            gridPaint.setAntiAlias(true);
            gridPaint.setColor(Color.parseColor("#33FFFFFF"));
        }
        if (progressPaint == null) {
            progressPaint = new Paint();
            progressPaint.setStrokeWidth(4);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setAntiAlias(true);
            progressPaint.setColor(Color.parseColor("#298269"));
        }
        // Segments are drawn only when max equals segmentCount. For example, a height of 400 with
        // 4 segments gives segmentLength = 100 px per segment.
        if (max == segmentCount) {
            int segmentLength = height / segmentCount;
            int progress = getProgress();
            for (int i = 0; i < segmentCount; i++) {
                canvas.drawLine(segmentLength * i, 0, segmentLength * i, width, gridPaint);
            }
            // Fills the first segment but starts barRadius in; the strip and the two quarter arcs
            // below fill that gap with rounded corners.
            RectF rect = new RectF(barRadius, 0, segmentLength + 1, width);
            canvas.drawRect(rect, progressPaint);
            RectF rect_b = new RectF(0, barRadius, barRadius, width - barRadius);
            canvas.drawRect(rect_b, progressPaint);
            RectF rectf1 = new RectF(0, width - barRadius * 2, barRadius * 2, width);
            canvas.drawArc(rectf1, 90, 90, true, progressPaint);
            RectF rectf2 = new RectF(0, 0, barRadius * 2, barRadius * 2);
            canvas.drawArc(rectf2, 180, 90, true, progressPaint);
        }
    }

    private Drawable thumbDrawable;

    /**
     * Uses getHeight as the track length because the canvas is rotated, then repaints before
     * notifying the listener with the current progress.
     */
    void notifyProgress(float scale, boolean fromUser) {
        Drawable thumb = thumbDrawable;
        if (thumb != null) {
            layoutThumb(getHeight(), thumb, scale, Integer.MIN_VALUE);
            invalidate();
        }
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    /**
     * Places the thumb along the progress axis, rounded to the nearest pixel: with w = 200,
     * paddings of 10 and scale 0.5, available is 180 and the thumb's left edge goes to 90. A gap
     * of Integer.MIN_VALUE keeps the thumb's current top and bottom.
     */
    private void layoutThumb(int w, Drawable thumb, float scale, int gap) {
        int available = w - getPaddingLeft() - getPaddingRight();
        final int thumbW = thumb.getIntrinsicWidth();
        final int thumbH = thumb.getIntrinsicHeight();
        final int thumbPos = (int) (scale * available + 0.5f);
        final int top, bottom;
        if (gap == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            top = gap;
            bottom = gap + thumbH;
        }
        thumb.setBounds(thumbPos, top, thumbPos + thumbW, bottom);
    }

    @Override
    public void setThumb(Drawable thumb) {
        this.thumbDrawable = thumb;
        super.setThumb(thumb);
    }

    void dispatchStartTrackingTouch() {
        final OnSeekBarChangeListener l = seekBarChangeListener;
        if (l != null) {
            l.onStartTrackingTouch(this);
        }
    }

    void dispatchStopTrackingTouch() {
        final OnSeekBarChangeListener l = seekBarChangeListener;
        if (l != null) {
            l.onStopTrackingTouch(this);
        }
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private Paint gridPaint;

    private Paint progressPaint;

    /**
     * -1 means no move has been recorded yet in the current gesture; each ACTION_DOWN resets it.
     */
    int lastProgress = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                dispatchStartTrackingTouch();
                lastProgress = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                disallowParentIntercept();
                // the view is rotated, so the touch Y maps onto the progress axis
                int p = getMax() - (int) (getMax() * event.getY() / getHeight());
                // Example: max 100, height 400 and y 100 give 100 - 25 = 75; a y above the top or
                // below the bottom yields values outside 0..max, which these checks clamp.
                if (p > getMax()) {
                    p = getMax();
                }
                if (p < 0) {
                    p = 0;
                }
                // In segmented mode 0 is never set: with max 4, a touch at y = height computes 0
                // and is raised to 1.
                if (getMax() == segmentCount && p == 0) {
                    p = 1;
                }
                setProgress(p);
                // lastProgress is set only on the first move of a gesture, so p is compared with
                // that first value.
                if (seekBarChangeListener != null && Math.abs(p - lastProgress) > 5 && lastProgress >= 0) {
                    seekBarChangeListener.onProgressChanged(this, p, true);
                }
                // Segmented mode notifies on every move; the earlier jump check cannot fire there,
                // since p stays within 1..4 and so differs by at most 3.
                if (seekBarChangeListener != null && getMax() == segmentCount)
                    seekBarChangeListener.onProgressChanged(this, p, true);
                if (lastProgress < 0) {
                    lastProgress = p;
                }

                break;
            case MotionEvent.ACTION_UP:
                dispatchStopTrackingTouch();
                setPressed(false);
                break;
            // A cancel ends tracking just as a lift does, so a cancelled drag still sends the
            // listener its stop callback.
            case MotionEvent.ACTION_CANCEL:
                dispatchStopTrackingTouch();
                setPressed(false);
                break;
        }
        // Consumes every event while enabled, so the view keeps the whole gesture.
        return true;
    }
}
