/*
 * Holds the state of one of the two drag handles of a range bar: its decoded bitmap with cached
 * size, a value, a pixel position and the last touch point. Only createThumbs builds instances, so
 * every thumb has an index and a bitmap. Value, position and touch fields are plain storage with
 * no clamping or link between them, so callers must keep them consistent.
 */
package com.torbelio.voice.mobile.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solvifen.solo.R;

import java.util.List;
import java.util.Vector;

/**
 * One drag handle of a range bar: its bitmap, last touch point, value and pixel position.
 * Instances exist only through createThumbs.
 */
public class RangeThumb {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    private int mIndex;
    private Bitmap mBitmap;
    private float lastTouchX, lastTouchY;
    private float value = 0;
    private float position = 0;
    private int width,height;

    private RangeThumb() {
    }

    public int getIndex() {
        return mIndex;
    }

    private void setIndex(int index) {
        mIndex = index;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Caches the bitmap's size once, so the width and height getters never go back to the bitmap.
     */
    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        width = bitmap .getWidth();
        height = bitmap .getHeight();
    }

    /**
     * Builds exactly two thumbs, index 0 (LEFT) and 1 (RIGHT); each decodes the same drawable on
     * its own, so the two bitmaps are separate objects of equal size.
     */
    public static List<RangeThumb> createThumbs(Resources res) {
        List<RangeThumb> thumbs = new Vector<>();
        for (int i = 0; i < 2; i++) {
            RangeThumb th = new RangeThumb();
            th.setIndex(i);
            if (i == 0) {
                Bitmap bmp1 = BitmapFactory.decodeResource(res, R.drawable.video_trim_handle);
                th.setBitmap(bmp1);
            } else {
                Bitmap bmp2 = BitmapFactory.decodeResource(res, R.drawable.video_trim_handle);
                th.setBitmap(bmp2);
            }
            thumbs.add(th);
        }
        return thumbs;
    }

    /**
     * Reads only the first thumb, which stands for both since they share one drawable; an empty
     * list makes get(0) throw.
     */
    public static int getThumbWidth(List<RangeThumb> rangeThumbs) {
        return rangeThumbs.get(0).getBitmapWidth();
    }

    public static int getThumbHeight(List<RangeThumb> rangeThumbs) {
        return rangeThumbs.get(0).getBitmapHeight();
    }

    public float getLastTouchX() {
        return lastTouchX;
    }

    public void setLastTouchX(float lastTouchX) {
        this.lastTouchX = lastTouchX;
    }

    public float getLastTouchY() {
        return lastTouchY;
    }

    public void setLastTouchY(float lastTouchY) {
        this.lastTouchY = lastTouchY;
    }

    public int getBitmapWidth() {
        return width;
    }

    private int getBitmapHeight() {
        return height;
    }
}
