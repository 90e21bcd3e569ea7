/*
 * Draws a recording screen whose state is held in index. When idle (idleIndex) it shows a centre
 * mark. During a countdown from 3 to 1 it shows the number inside a filling ring. At 0 it shows
 * live left and right levels as bars growing outward from the centre. prepare starts the countdown
 * on a Timer thread, or skips straight to 0 when showTimeProgress is off; release stops everything
 * and returns to idle. onLeftLevel and onRightLevel append samples to lists that each live frame
 * trims to fit. A header row of icon, title and icon is laid out by updateTitleLayout and acts as
 * a tap target.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torbelio.record.R;
import com.solvifen.alaya.core.DensityUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AudioWaveForm extends WaveFormData implements View.OnTouchListener {

    private Paint titlePaint;
    private Paint iconPaint;
    private float lightLeft;
    private float lightTop;
    private float titleX;
    private float titleBaseline;
    private float moreLeft;
    private float moreTop;
    private float clickLeft;
    private float clickRight;
    private float clickTop;
    /**
     * Height of the title row: 0 until updateTitleLayout first runs, then 30 dp. The waveform
     * baseline, the centre mark, the ring and the tap area are all placed relative to it.
     */
    private float headerHeight;
    private Bitmap lightBitmap;
    private Bitmap moreBitmap;
    /**
     * Content size inside padding. drawTitleBar refreshes both at the start of every frame, so
     * every later draw step reads the current size.
     */
    private int height;
    private int width;
    private Paint centerMarkPaint;
    private Paint barPaint;
    private Paint leftShadowPaint;
    private RectF leftShadowRect;
    private Paint rightShadowPaint;
    private RectF rightShadowRect;
    private boolean active;
    /**
     * Also sets the vertical margin of the waveform: bar half-heights are reduced by four times
     * this radius.
     */
    private float markRadius = 14;
    /**
     * Each bar is barWidth wide with a barOffset gap, so bars advance barStep px; the trim bound
     * relies on barStep being that sum.
     */
    private int barWidth = 1;
    private int barOffset = 1;
    private int barStep = 2;
    /**
     * Samples for each side, oldest first, appended by onLeftLevel and onRightLevel under this
     * object's lock. They are trimmed from the front only while the live waveform is drawn, so
     * samples arriving during the countdown pile up until then.
     */
    private final ArrayList<Float> leftLevels = new ArrayList<>();
    private final ArrayList<Float> rightLevels = new ArrayList<>();
    private String text = "";
    private int titleTextSize = 15;
    private Paint backgroundPaint;
    private RectF progressRect;
    private Timer timer;
    private boolean stopped;
    /**
     * Ticks of the current countdown number, from 0 to 100, scheduled 9 ms apart. One number
     * therefore lasts about 0.9 s, and the ring sweeps 3.6 degrees per tick.
     */
    private float progress = 0;
    private Paint progressArcPaint;
    private Paint countPaint;
    /**
     * index is idleIndex (4) when idle, 3 to 1 during the countdown, and 0 while the live waveform
     * shows.
     */
    private int idleIndex = 4;
    private int index = idleIndex;
    private boolean showTimeProgress = true;
    private ItemClickListener itemClickListener;
    /**
     * True only while handling ACTION_UP or ACTION_CANCEL; a click can fire only then.
     */
    private boolean touchReleased;
    private WaveDataCallback.TimerEndListener timerListener;

    public AudioWaveForm(Context context) {
        super(context);
        init(context);
    }

    public AudioWaveForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioWaveForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * A null title makes updateTitleLayout skip all positions, and drawTitleBar then skips the
     * text.
     */
    public void setTitle(String src) {
        text = src;
        updateTitleLayout();
        postInvalidate();
    }

    @Override
    public void setTimerListener(WaveDataCallback.TimerEndListener listener) {
        this.timerListener = listener;
    }

    public void setItemOnClickListener(ItemClickListener itemOnClickListener) {
        this.itemClickListener = itemOnClickListener;
    }

    private void init(Context context) {
        initPaints();
    }

    private void initPaints() {
        this.titlePaint = new Paint();
        setupTextPaint(titlePaint);
        iconPaint = new Paint();
        setupPaint(iconPaint);
        centerMarkPaint = new Paint();
        setupPaint(centerMarkPaint);
        centerMarkPaint.setStrokeWidth(6);
        barPaint = new Paint();
        setupPaint(barPaint);
        backgroundPaint = new Paint();
        setupPaint(backgroundPaint);
        backgroundPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));
        progressArcPaint = new Paint();
        setupPaint(progressArcPaint);
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setStrokeWidth(DensityUtils.dpToPx(2));
        progressArcPaint.setStrokeCap(Paint.Cap.ROUND);
        countPaint = new Paint();
        setupPaint(countPaint);
        countPaint.setStyle(Paint.Style.FILL);
        countPaint.setAntiAlias(true);
        countPaint.setTextSize(DensityUtils.dpToPx(80));
        countPaint.setTextAlign(Paint.Align.CENTER);
        // The view handles its own touches; onTouch returns true, so every touch is consumed here.
        setOnTouchListener(this);
    }

    private void setupTextPaint(Paint paint) {
        setupPaint(paint);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.record_audio_connect_state_color));
        paint.setTextSize(DensityUtils.spToPx(titleTextSize));
    }

    /**
     * Marks the view active and lays out the title and both fades. With showTimeProgress it starts
     * the countdown. Without it, index jumps to 0 and the end listener is called at once on the
     * caller's thread.
     */
    @Override
    public void prepare(int channelCount, int sampleRate) {
        super.prepare(channelCount, sampleRate);
        active = true;
        stopped = false;
        updateTitleLayout();
        initLeftShadow();
        initRightShadow();
        if (showTimeProgress) {
            startTimer();
        } else {
            index = 0;
            if (timerListener != null) {
                timerListener.onEnd();
            }
        }
        postInvalidate();
    }

    /**
     * Decrements index before the first tick, so from idle (4) the first number shown is 3. Ticks
     * run on the Timer's own thread every 9 ms with no initial delay. Every 100 ticks progress
     * wraps to 0 and index drops by one. When index reaches 0, the listener is called on the timer
     * thread and the timer cancels itself, leaving the view in waveform state.
     */
    private void startTimer() {
        index--;
        if (progressRect == null) {
            progressRect = new RectF();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                progress++;
                postInvalidate();
                if (progress >= 100) {
                    progress = 0;
                    index--;
                    if (index <= 0) {
                        if (timerListener != null) {
                            timerListener.onEnd();
                        }
                        timer.cancel();
                        timer = null;
                    }
                    setIndex(index);
                }
            }
        }, 0, 9);
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setShowTimeProgress(boolean showTimerProgress) {
        this.showTimeProgress = showTimerProgress;
    }

    /**
     * Centres the row on width as set by the last drawTitleBar, which lays the row out again when
     * the width changes. The 20 dp total is the two 10 dp gaps between icon, text and icon.
     */
    private void updateTitleLayout() {
        if (text != null) {
            Rect rect = new Rect();
            titlePaint.getTextBounds(text, 0, text.length(), rect);
            int textWidth = rect.width();
            lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_audio_light_bt);
            moreBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_audio_more_bt);
            int lightWidth = lightBitmap.getWidth();
            int lightHeight = lightBitmap.getHeight();
            int moreWidth = moreBitmap.getWidth();
            int moreHeight = moreBitmap.getHeight();
            // Example: density 3, icons 48 px wide, a 100 px title and width 1080. Total is 48 +
            // 100 + 48 + 60 = 256, so lightLeft is 412, titleX 490, moreLeft 620 and clickRight
            // 668.
            float totalSpacePixel = DensityUtils.dpToPx(20);
            float spacePixel = DensityUtils.dpToPx(10);
            float totalWidth = lightWidth + textWidth + moreWidth + totalSpacePixel;
            lightLeft = width / 2f - totalWidth / 2;
            titleX = lightLeft + lightWidth + spacePixel;
            moreLeft = titleX + textWidth + spacePixel;
            clickLeft = lightLeft;
            clickRight = lightLeft + totalWidth;
            clickTop = getPaddingTop();
            headerHeight = DensityUtils.dpToPx(30);
            float centralTitlePoint = headerHeight / 2;
            Paint.FontMetricsInt fontMetrics = titlePaint.getFontMetricsInt();
            lightTop = centralTitlePoint - lightHeight / 2f;
            // Centres the text's top-to-bottom box on (clickTop + headerHeight) / 2. Font top is
            // negative, so subtracting top and bottom and then halving puts the box midpoint
            // there.
            titleBaseline = (clickTop + headerHeight - fontMetrics.bottom - fontMetrics.top) / 2;
            moreTop = centralTitlePoint - moreHeight / 2f;
        }
    }

    /**
     * Built from the measured size at the first call after each size change. The gradient runs
     * from the background colour at the left to transparent 2 * barOffset short of the centre,
     * fading out the oldest bars.
     */
    private void initLeftShadow() {
        if (leftShadowPaint == null || leftShadowRect == null) {
            leftShadowPaint = new Paint();
            setupPaint(leftShadowPaint);
            leftShadowPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));
            float x0 = getPaddingTop();
            float y0 = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            float x1 = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2f - barOffset * 2;
            float y1 = y0;
            int startColor = getResources().getColor(R.color.record_audio_waveform_bg);
            int endColor = getResources().getColor(R.color.transparent);
            Shader mShader = new LinearGradient(x0, y0, x1, y1, startColor, endColor, Shader.TileMode.MIRROR);
            leftShadowPaint.setShader(mShader);
            float left = getPaddingLeft();
            float top = getPaddingTop();
            float right = x1;
            float bottom = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            leftShadowRect = new RectF(left, top, right, bottom);
        }
    }

    /**
     * Mirrors initLeftShadow on the right side. The gradient runs from the background colour at
     * the right edge to transparent 2 * barOffset right of the centre. It covers a rectangle from
     * that point to the right edge, fading the oldest right-hand bars.
     */
    private void initRightShadow() {
        if (rightShadowPaint == null || rightShadowRect == null) {
            rightShadowPaint = new Paint();
            setupPaint(rightShadowPaint);
            rightShadowPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));
            float x0 = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            float y0 = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            float x1 = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2f + barOffset * 2;
            float y1 = y0;
            int startColor = getResources().getColor(R.color.record_audio_waveform_bg);
            int endColor = getResources().getColor(R.color.transparent);
            Shader shader = new LinearGradient(x0, y0, x1, y1, startColor, endColor, Shader.TileMode.MIRROR);
            rightShadowPaint.setShader(shader);
            float left = x1;
            float top = getPaddingTop();
            float right = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            float bottom = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            rightShadowRect = new RectF(left, top, right, bottom);
        }
    }

    /**
     * Common base for every paint: filled, antialiased, waveform line colour and a 4 px stroke.
     * Callers set their own differences after it, so it must run first.
     */
    private void setupPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.record_audio_waveform_line));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    /**
     * Order matters here. drawTitleBar refreshes width and height before anything reads them, and
     * the fades are painted over the bars but under the ring. While the waveform is live,
     * postInvalidateDelayed(20) queues the next frame, a loop of about 50 frames per second that
     * ends once release clears active.
     */
    private void drawContent(Canvas canvas) {
        drawTitleBar(canvas);
        if (getIndex() == idleIndex || getIndex() == 0) {
            drawCenterMark(canvas);
        }
        if (active && getIndex() == 0) {
            drawLevels(canvas);
            postInvalidateDelayed(20);
        }
        drawShadow(canvas);
        if (active && getIndex() > 0) {
            drawProgressRing(canvas);
        }
    }

    /**
     * The ring is a square inset 25 dp below the header and 25 dp above the bottom, centred
     * horizontally. Its sweep is progress as a share of a full turn, starting at 0 degrees and
     * going clockwise; progress 25 draws a 90 degree arc. The number drawn is the current index,
     * centred vertically by shifting the midpoint by half of ascent plus descent.
     */
    private void drawProgressRing(Canvas canvas) {
        float top = headerHeight + DensityUtils.dpToPx(25);
        float bottom = height - DensityUtils.dpToPx(25);
        float left = width / 2f - (bottom - top) / 2;
        float right = width / 2f + (bottom - top) / 2;
        float startAngle = 0;
        float endAngle = 360 * progress / 100;

        progressRect.set(left, top, right, bottom);
        canvas.drawArc(progressRect, startAngle, endAngle, false, progressArcPaint);

        float textY = (bottom + top) / 2 - (countPaint.descent() + countPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(getIndex()), width / 2f, textY, countPaint);
    }

    /**
     * Comparing the new width with the previous one is what lets the title row follow size
     * changes.
     */
    private void drawTitleBar(Canvas canvas) {
        int lastWidth = width;
        width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (lightBitmap == null || text == null || moreBitmap == null || width != lastWidth) {
            updateTitleLayout();
        }
        if (lightBitmap != null && iconPaint != null) {
            canvas.drawBitmap(lightBitmap, lightLeft, lightTop, iconPaint);
        }
        if (text != null && titlePaint != null) {
            canvas.drawText(text, titleX, titleBaseline, titlePaint);
        }
        if (moreBitmap != null && iconPaint != null) {
            canvas.drawBitmap(moreBitmap, moreLeft, moreTop, iconPaint);
        }
    }

    /**
     * onSizeChanged clears both rectangles, so the fades are rebuilt here to match the current
     * size.
     */
    private void drawShadow(Canvas canvas) {
        if (leftShadowPaint == null || leftShadowRect == null) {
            initLeftShadow();
        }
        if (rightShadowPaint == null || rightShadowRect == null) {
            initRightShadow();
        }
        if (leftShadowPaint != null && leftShadowRect != null) {
            canvas.drawRect(leftShadowRect, leftShadowPaint);
        }
        if (rightShadowPaint != null && rightShadowRect != null) {
            canvas.drawRect(rightShadowRect, rightShadowPaint);
        }
    }

    private void drawLevels(Canvas canvas) {
        drawLeftLevels(canvas);
        drawRightLevels(canvas);
    }

    /**
     * Draws the left side outward from the centre. The newest sample (last in the list) sits just
     * left of centre, and each older one 2 px further left. Half-height is level times
     * maxHalfHeight, so levels act as fractions of the space below the header minus four mark
     * radii. The loop stops before list index 4, so the four oldest samples are never drawn, and a
     * list of fewer than five draws nothing.
     */
    private void drawLeftLevels(Canvas canvas) {
        if (leftLevels == null || leftLevels.size() == 0) {
            return;
        }
        float rightX = width / 2f;
        // Midpoint between the bottom of the header and the bottom of the content.
        float baseline = (height + headerHeight) / 2f;
        float maxHalfHeight = (height - headerHeight) / 2f - (markRadius * 4);
        // Moves an odd centre down to an even x; for example, width 1082 gives 541, then 540.
        if (rightX % 2 != 0) {
            rightX -= 1;
        }
        trimLeftLevels(rightX);
        for (int i = leftLevels.size(); i >= 5 && active; ) {
            i--;
            if (i < 0) break;
            float maxValue = leftLevels.get(i) * maxHalfHeight;
            // Keeps silent but non-negative samples visible as a bar 2 px tall centred on the
            // baseline.
            if (maxValue >= 0 && maxValue < 1) {
                maxValue = 1;
            }
            float top = baseline - maxValue;
            float bottom = baseline + maxValue;
            float right = rightX - barOffset;
            float left = right - barWidth;
            drawBar(canvas, barPaint, left, top, right, bottom);
            rightX = left;
        }
    }

    /**
     * Keeps fewer than room / barStep samples; for example, 540 px allows at most 269.
     * Synchronized with onLeftLevel, which appends to the same list.
     */
    private synchronized void trimLeftLevels(float room) {
        while (leftLevels.size() >= room / barStep) {
            leftLevels.remove(0);
        }
    }

    private synchronized void drawBar(Canvas canvas, Paint paint, float left, float top, float right, float bottom) {
        if (paint == null || canvas == null) return;
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * Mirrors drawLeftLevels to the right of centre, with newest samples next to the centre and
     * older ones stepping 2 px outward. Here the free space (width - width / 2) is made even, not
     * the centre, and that space bounds the list through trimRightLevels.
     */
    private void drawRightLevels(Canvas canvas) {
        if (rightLevels == null || rightLevels.size() == 0) {
            return;
        }
        float leftX = width / 2f;
        float room = width - leftX;
        float baseline = (height + headerHeight) / 2f;
        float maxHalfHeight = (height - headerHeight) / 2f - (markRadius * 4);
        if (room % 2 != 0) {
            room -= 1;
        }
        trimRightLevels(room);
        for (int i = rightLevels.size(); i >= 5 && active; ) {
            i--;
            if (i < 0) break;
            float maxValue = rightLevels.get(i) * maxHalfHeight;
            if (maxValue >= 0 && maxValue < 1) {
                maxValue = 1;
            }
            float top = baseline - maxValue;
            float bottom = baseline + maxValue;
            float left = leftX + barOffset;
            float right = left + barWidth;
            drawBar(canvas, barPaint, left, top, right, bottom);
            leftX = right;
        }
    }

    /**
     * Same bound as trimLeftLevels, applied to the right list under the same lock as onRightLevel.
     */
    private synchronized void trimRightLevels(float room) {
        while (rightLevels.size() >= room / barStep) {
            rightLevels.remove(0);
        }
    }

    /**
     * Draws a vertical line from one radius below the header to one radius above the bottom. A
     * circle near each end is centred two radii in from that edge.
     */
    private void drawCenterMark(Canvas canvas) {
        if (centerMarkPaint == null) return;
        int centerLine = width / 2;
        canvas.drawLine(centerLine, headerHeight + markRadius, centerLine, height - markRadius, centerMarkPaint);
        canvas.drawCircle(centerLine, headerHeight + markRadius * 2, markRadius, centerMarkPaint);
        canvas.drawCircle(centerLine, height - markRadius * 2, markRadius, centerMarkPaint);
    }

    @Override
    public synchronized void onLeftLevel(float lastLeftMax) {
        super.onLeftLevel(lastLeftMax);
        if (leftLevels != null) {
            leftLevels.add(lastLeftMax);
        }
    }

    @Override
    public synchronized void onRightLevel(float lastRightMax) {
        super.onRightLevel(lastRightMax);
        if (rightLevels != null) {
            rightLevels.add(lastRightMax);
        }
    }

    /**
     * Returns to idle: stops bar drawing, drops stored samples and stops any running countdown.
     * Resetting index to idleIndex brings back the centre mark and lets the next prepare count
     * from 3 again.
     */
    @Override
    public void release() {
        super.release();
        active = false;
        stopped = true;
        if (leftLevels != null) {
            leftLevels.clear();
        }
        if (rightLevels != null) {
            rightLevels.clear();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setIndex(idleIndex);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The next drawShadow builds both fades again on the new size.
        leftShadowRect = null;
        rightShadowRect = null;
    }

    /**
     * A click needs a release (ACTION_UP or ACTION_CANCEL) whose point lies in the title row: x
     * from clickLeft to clickRight and y from clickTop to headerHeight. DOWN and MOVE only clear
     * touchReleased, so where the press began does not matter.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchReleased = false;
                notifyClickIfReleasedInside(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchReleased = true;
                notifyClickIfReleasedInside(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchReleased = false;
                notifyClickIfReleasedInside(event);
                break;
            default:
                break;
        }
        return true;
    }

    private void notifyClickIfReleasedInside(MotionEvent event) {
        if (touchReleased && itemClickListener != null) {
            if (event.getX() >= clickLeft
                    && event.getY() >= clickTop
                    && event.getX() <= clickRight
                    && event.getY() <= headerHeight) {
                itemClickListener.onClick();
            }
        }
    }

    /**
     * Receives a tap released on the title row.
     */
    public interface ItemClickListener {

        void onClick();

    }

}
