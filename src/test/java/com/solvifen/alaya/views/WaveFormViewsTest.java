package com.solvifen.alaya.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.solvifen.alaya.core.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WaveFormViewsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Lays the view out at w x h and draws it. */
    private static void show(View view, int w, int h) {
        // EXACTLY makes the measured size w x h no matter what the view asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        view.draw(new Canvas());
    }

    private static void tap(View.OnTouchListener view, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0);
        // Only the ACTION_UP is sent, straight to the listener, with no view.
        view.onTouch(null, event);
        event.recycle();
    }

    /** Title and start before the first layout: the title row and the fades sit on the drawn size; no countdown needs no listener. */
    @Test
    public void audioWaveFormLaysOutOnItsDrawnSizeAndStartsWithoutCountdown() {
        AudioWaveForm wave = new AudioWaveForm(app);
        int[] clicks = {0};
        wave.setItemOnClickListener(() -> clicks[0]++);
        wave.setTitle("SOLO K1");
        wave.setShowTimeProgress(false);
        // Prepared before the first layout, so the sizes drawn below must come from the later
        // layout.
        wave.prepare(2, 44100);
        assertEquals(0, wave.getIndex());
        show(wave, 1000, 300);
        // 15 dp from the top lies in the title row.
        tap(wave, 500, DensityUtils.dpToPx(15));
        assertEquals(1, clicks[0]);
        List<Float> fades = new ArrayList<>();
        wave.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                fades.add(rect.width());
            }
        });
        // Two fade rectangles of 498 px each, taken from the 1000 px drawn width.
        assertEquals(Arrays.asList(498f, 498f), fades);
    }

    /** Prepared before its first draw, the switch sits in the middle of the drawn view; a narrow view draws levels. */
    @Test
    public void videoWaveFormLaysOutOnItsDrawnSize() {
        VideoWaveForm wave = new VideoWaveForm(app);
        int[] clicks = {0};
        wave.setItemOnClickListener(() -> clicks[0]++);
        wave.prepare(2, 44100);
        show(wave, 1000, 200);
        // The middle of the 1000x200 view, where the switch sits.
        tap(wave, 500, 100);
        assertEquals(1, clicks[0]);
        // 30 ms * 2 channels * 44100 Hz * 2 bytes / 1000 = 5292 bytes.
        wave.writePcm(new byte[30 * 2 * 44100 * 2 / 1000]); // one 30 ms chunk: a level on each side
        // Only 10 px wide: the levels must still draw without error.
        show(wave, 10, 200);
    }
}
