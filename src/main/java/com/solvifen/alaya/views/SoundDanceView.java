/*
 * Draws a vertical level meter. Up to NODE_COUNT stacked segments fill from the bottom in
 * proportion to level / maxLevel and are coloured by height. A marker strip holds the recent peak
 * and falls one segment per frame. onMeasure sizes the segments, setLevelData stores a clamped
 * level and asks for a redraw, and onDraw paints through drawBars.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solvifen.swiss.util.Logger;

public class SoundDanceView extends View {
    /**
     * Ten colour bands, one per tenth of NODE_COUNT; the first seven entries are equal, so only
     * the top three tenths change colour.
     */
    private String[] colors = {"#ff27f2d7", "#ff27f2d7", "#ff27f2d7", "#ff27f2d7", "#ff27f2d7",
            "#ff27f2d7", "#ff27f2d7", "#fff5a623", "#ffff6d6d", "#ffff6d6d"};

    private static int NODE_COUNT = 35;
    private Canvas drawCanvas;
    private int mHeight;
    private int mWidth;
    private Paint mPaint;
    private int maxLevel = NODE_COUNT;
    private float levelScale = 1;
    private int level = 0;
    private float scale;
    private int gapHeight;
    private int barHeight;
    private int peakLevel;


    public SoundDanceView(Context context) {
        super(context);
    }


    public SoundDanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each segment step is a bar plus a gap of a third of the step. When the height is under 3 px
     * per segment, scale lowers the segment count instead. Height 350 gives scale 1, step 10, gap
     * 3 and bar 7. Height 70 gives scale 0.667, 23 segments, step 3, gap 1 and bar 2.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        scale = 1;
        if (NODE_COUNT * 3 > mHeight) {     //格子高度和空隙高度合起来要是小于等于mHeight对scale进行缩放
            scale = mHeight / (NODE_COUNT * 3.0f);
        }
        int node_height = mHeight / Math.max(1, (int) (NODE_COUNT * scale));//结点高度只是 mHeight / NODE_COUNT的一部分，compareTo scail 这部分比例
        gapHeight = node_height / 3;                            //空隙占结点高的1/3
        barHeight = node_height - gapHeight;                            //中间的长格子占结点高的2/3
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint = new Paint();
        drawCanvas = canvas;
        mPaint.setColor(Color.BLUE);
        drawBars();         //根据level绘制格子
    }


    /**
     * levelScale maps levels onto NODE_COUNT segments; maxLevel 100 gives 0.35.
     */
    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
        levelScale = 1.0f * NODE_COUNT / maxLevel;
    }


    /**
     * Only the upper end is clamped.
     */
    public void setLevelData(int level) {
        this.level = level;
        if (this.level > maxLevel) {
            this.level = maxLevel;
        }
        postInvalidateDelayed(0L);
    }

    /**
     * Clears the peak marker too; otherwise level 0 would let it fall one segment per frame.
     */
    public void reset() {
        peakLevel = 0;
        setLevelData(0);
    }

    /**
     * 绘制格子
     */
    public void drawBars() {
        Logger.e("SoundDanceView "+"drawItem " + level +" "+ maxLevel);
        // Relies on drawCanvas and mPaint, which onDraw sets just before. Example: level 50,
        // maxLevel 100 and scale 1 give 50 * 0.35 = 17.5, truncated to 17 segments.
        int drawLevel = (int) (level * scale * levelScale);

        for (int i = 0; i < drawLevel; i++) {
            int left = 0;
            int top = mHeight - (barHeight + gapHeight) * i - barHeight;
            int right = mWidth;
            int bottom = mHeight - (barHeight + gapHeight) * i;

            // Bands come from the fraction of the full NODE_COUNT, not of drawLevel, so a segment
            // keeps its colour at any level.
            float p = (float) i / NODE_COUNT;
            if (p < 0.1) {
                mPaint.setColor(Color.parseColor(colors[0]));
            } else if (p < 0.2) {
                mPaint.setColor(Color.parseColor(colors[1]));
            } else if (p < 0.3) {
                mPaint.setColor(Color.parseColor(colors[2]));
            } else if (p < 0.4) {
                mPaint.setColor(Color.parseColor(colors[3]));
            } else if (p < 0.5) {
                mPaint.setColor(Color.parseColor(colors[4]));
            } else if (p < 0.6) {
                mPaint.setColor(Color.parseColor(colors[5]));
            } else if (p < 0.7) {
                mPaint.setColor(Color.parseColor(colors[6]));
            } else if (p < 0.8) {
                mPaint.setColor(Color.parseColor(colors[7]));
            } else if (p < 0.9) {
                mPaint.setColor(Color.parseColor(colors[8]));
            } else {
                mPaint.setColor(Color.parseColor(colors[9]));
            }
            drawCanvas.drawRect(left, top, left + right, bottom, mPaint);
        }

        // The peak follows a rise at once but drops only one segment per draw, and it moves only
        // when the view redraws.
        if (drawLevel < peakLevel) {
            peakLevel--;
        } else {
            peakLevel = drawLevel;
        }
        if (peakLevel != 0) {
            int left = 0;
            // A strip gapHeight tall whose bottom is the bottom of segment slot peakLevel; with
            // height 350, step 10 and peak 17 it spans y 177 to 180.
            int top = mHeight - (barHeight + gapHeight) * peakLevel - gapHeight;
            int right = mWidth;
            int bottom = mHeight - (barHeight + gapHeight) * peakLevel;
            mPaint.setColor(Color.parseColor("#fff22727"));
            drawCanvas.drawRect(left, top, left + right, bottom, mPaint);
        }
    }

}
