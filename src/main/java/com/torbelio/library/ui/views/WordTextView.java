package com.torbelio.library.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvifen.alaya.video.lib.util.TextWrapper;

/**
 * A TextView that draws the text given to setMyText itself, filling each line to the view's
 * width: lines break after a space where there is one, else between characters, so mixed Chinese
 * and English text wraps evenly. Size and colour are the TextView's own.
 */
public class WordTextView extends TextView {

    private String myText = "";

    public WordTextView(Context context) {
        super(context);
    }

    public WordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null counts as empty. A new layout pass is needed because the line count sets the height.
     */
    public void setMyText(String text) {
        myText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    private String[] lines(int width) {
        float maxWidth = width - getPaddingLeft() - getPaddingRight();
        // No text, or no room between the paddings, gives no lines, so the height is the paddings
        // alone.
        if (myText.isEmpty() || maxWidth <= 0) {
            return new String[0];
        }
        return TextWrapper.wrapText(myText, getPaint(), maxWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is the whole text on one line: 300.4 px rounds up to 301, plus
        // paddings. Lines are then wrapped to the width actually granted.
        int textWidth = (int) Math.ceil(getPaint().measureText(myText)) + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(textWidth, widthMeasureSpec);
        int textHeight = lines(width).length * getLineHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(textHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // Read at each draw so colour state changes show.
        paint.setColor(getCurrentTextColor());
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this puts the top of the first line at the top padding.
        float y = getPaddingTop() - metrics.ascent;
        for (String line : lines(getWidth())) {
            canvas.drawText(line, getPaddingLeft(), y, paint);
            y += getLineHeight();
        }
    }
}
