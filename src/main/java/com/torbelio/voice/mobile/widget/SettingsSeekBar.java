/*
 * Extends a seek bar with a text label drawn above or below the track that follows the thumb. The
 * label is the plain progress number when the maximum is 100, and otherwise a string label for
 * progress 0 to 3. The constructor reads text styling from attributes and reserves padding for the
 * label. onDraw rebuilds the text through updateText each time and positions it. onTouchEvent
 * snaps presses near the right end to the maximum before the seek bar's own handling runs.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solvifen.solo.R;

public class SettingsSeekBar extends AppCompatSeekBar {
    private Paint mPaint;
    /**
     * The padding code treats any value other than TEXT_POSITION_TOP like bottom, while onDraw
     * adds its downward shift only for TEXT_POSITION_BOTTOM.
     */
    private int textPosition;
    private int mTextColor;
    private String mText;
    private float textWidth;
    private float textHeight;
    private float textSize;
    private float textBaseline;
    private boolean showText = true;

    private static final int TEXT_POSITION_TOP = 1;
    private static final int TEXT_POSITION_BOTTOM = 2;

    public SettingsSeekBar(Context context) {
        this(context, null);
    }

    public SettingsSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MSeekBar, defStyle, 0);
        // Each default applies only when its attribute is present; a field whose attribute is
        // absent keeps 0.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.MSeekBar_mtextAppearance:
                    mTextColor = a.getColor(attr, 0xffffffff);
                    break;
                case R.styleable.MSeekBar_m_textHeight:
                    textHeight = a.getDimension(attr, 20f);
                    break;
                case R.styleable.MSeekBar_m_textPosition:
                    textPosition = a.getInt(attr, TEXT_POSITION_TOP);
                    break;
                case R.styleable.MSeekBar_m_textSize:
                    textSize = a.getDimension(attr, 15f);
                    break;
                case R.styleable.MSeekBar_m_textWidth:
                    textWidth = a.getDimension(attr, 20f);
                    break;
            }
        }
        a.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(textSize);
        // Half the thumb width is padded on each side to match the thumb offset set below, and the
        // text height plus 5 px is reserved above or below.
        if (textPosition == TEXT_POSITION_TOP) {
            setPadding(getThumb().getBounds().width() / 2, (int) Math.ceil(textHeight) + 5, getThumb().getBounds().width() / 2, 0);
        } else {
            setPadding(getThumb().getBounds().width() / 2, 0, getThumb().getBounds().width() / 2, (int) Math.ceil(textHeight) + 5);
        }

        setThumbOffset(getThumb().getBounds().width() / 2);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateText();
        Rect bgRect = getProgressDrawable().getBounds();
        // The label slides from the track's left edge at progress 0 to ending at its right edge at
        // the maximum. With width 600, max 100, progress 50 and textWidth 20, this gives 300 - 10
        // = 290. The first product uses integer arithmetic, so it truncates.
        float offsetX = bgRect.width() * getProgress() / getMax() - ((textWidth) * getProgress() / getMax());
        float offsetY = 0;
        if (textPosition == TEXT_POSITION_BOTTOM) {
            offsetY = textHeight + 10f;
        }
        float diffX = offsetX;
        // textBaseline centres the text inside a box of textHeight, and 0.08 times textHeight plus
        // the fixed 10 px shift then move it.
        float diffY = (float) (offsetY + textBaseline + 0.16 * textHeight / 2f - 10f);

        // This keeps a label from running past the track's right edge.
        if (diffX + textWidth > bgRect.width()) {
            diffX = bgRect.width() - textWidth;
        }
        canvas.drawText(mText, diffX, diffY, mPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // With a maximum of 100, a press in the rightmost 1% of the width jumps to 100.
                // For other maximums, the rightmost sixth jumps to the maximum. For a width of 600
                // the thresholds are 594 and 500.
                if (getMax() == 100) {
                    if (x >= getWidth() * 99 / 100) {
                        setProgress(100);
                    }
                } else {
                    if (x >= getWidth() * 5 / 6) {
                        setProgress(getMax());
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                x = event.getX();
                // On release with a maximum of 100, progress 99 is rounded up to 100. Other
                // maximums check the release x against five sixths of the width again.
                if (getMax() == 100) {
                    if (getProgress() >= 99) {
                        setProgress(100);
                    }
                } else {
                    if (x >= getWidth() * 5 / 6) {
                        setProgress(getMax());
                    }
                }
                break;

        }
        // The seek bar's own handling still runs for every event after these adjustments.
        return super.onTouchEvent(event);
    }

    public void setTextVisible(boolean visible) {
        // This takes effect on the requested redraw, where updateText builds an empty label.
        showText = visible;
        invalidate();
    }

    private void updateText() {
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        if (showText) {
            if (getMax() == 100) {
                mText = "" + getProgress();
            } else {
                mText = getLabelForProgress(getProgress());
            }
        } else {
            mText = "";
        }
        // The measured width feeds the slide and the edge clamp in onDraw.
        textWidth = mPaint.measureText(mText);
        textBaseline = textHeight / 2.0f - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2.0f;
    }

    private String getLabelForProgress(int progress) {
        // Progress outside 0 to 3 keeps this empty label.
        String label = "";
        switch (progress) {
            case 0:
                label = getResources().getString(R.string.str_ans_close);
                break;
            case 1:
                label = getResources().getString(R.string.str_ans_low);
                break;
            case 2:
                label = getResources().getString(R.string.str_ans_middle);
                break;
            case 3:
                label = getResources().getString(R.string.str_ans_high);
                break;
        }
        return label;
    }
}
