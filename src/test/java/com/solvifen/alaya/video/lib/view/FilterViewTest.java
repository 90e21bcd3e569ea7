/*
 * Drives a FilterView through its handleTouch entry with synthetic touch events, then checks what
 * it draws and which filter changes it reports. A Canvas subclass records the paint colour of
 * every drawRect call in colours. The view's invalidate is replaced by a counter in ticks, so a
 * test can read both the drawn colours and how many redraws were requested. Events are fed through
 * touch, and the swipe helper builds a whole gesture from them and lets the main looper run the
 * animation out.
 */
package com.solvifen.alaya.video.lib.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import com.torbelio.record.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterViewTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Integer> colours = new ArrayList<>();
    private final Canvas canvas = new Canvas() {
        @Override
        public void drawRect(RectF rect, Paint paint) {
            colours.add(paint.getColor());
        }
    };
    /**
     * A one-element array, so the anonymous view subclass can increment it. It counts invalidate
     * calls, which no longer trigger a redraw.
     */
    private final int[] ticks = {0};
    private final FilterView view = new FilterView(app, null) {
        @Override
        public void invalidate() {
            ticks[0]++;
        }
    };

    private void touch(int action, float x) {
        // Down time and event time are both 0 and y is fixed at 500, so only the action and x
        // change between events.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 500, 0);
        view.handleTouch(event);
        event.recycle();
    }

    /** A full swipe, then the wipe's last frame and its end drawn. */
    private void swipe(float from, float to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view.draw(canvas);
        view.draw(canvas);
    }

    /** A drag shows the coming filter's colour, and its moves run one redraw loop. */
    @Test
    public void dragWipesInTheNextColourWithOneRedrawLoop() {
        view.layout(0, 0, 320, 480);
        touch(MotionEvent.ACTION_DOWN, 20);
        for (int x = 100; x <= 300; x += 50) {
            touch(MotionEvent.ACTION_MOVE, x);
        }
        view.draw(canvas);
        // The first rect drawn carries the colour of the filter being wiped in.
        assertEquals(app.getResources().getColor(R.color.color_font_green), (int) colours.get(0));
        // The queued main-thread work runs before counting. The five moves (x = 100, 150, 200,
        // 250, 300), together with whatever they posted, must ask for exactly one invalidate.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ticks[0]);
    }

    /** Swiping back to no filter reports it once and leaves the view taking touches. */
    @Test
    public void swipeBackToNoFilterLeavesTheViewReady() {
        view.layout(0, 0, 320, 480);
        List<Integer> chosen = new ArrayList<>();
        view.setOnFilterChangeListener((index, direction) -> chosen.add(index));
        // Right to left selects index 0, left to right goes back to -1 for no filter, and the last
        // swipe must select 0 again, so each swipe reports exactly once.
        swipe(300, 20);
        swipe(20, 300);
        // One extra frame is drawn while no filter is set, and the next swipe must still be taken.
        view.draw(canvas);
        swipe(300, 20);
        assertEquals(Arrays.asList(0, -1, 0), chosen);
    }
}
