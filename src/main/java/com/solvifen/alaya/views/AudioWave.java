/*
 * Draws a background, then a three-icon countdown, then a mirrored level waveform for two
 * channels. prepare sets started and either runs a Timer that lowers index from 4 to 0 and calls
 * the TimerEndListener at 0, or sets index to 0 and calls the listener at once. onLeftLevel and
 * onRightLevel append levels that onDraw trims and draws outward from the centre while index is 0.
 * release stops the timer, clears both lists and resets index to 4.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torbelio.record.R;
import com.solvifen.alaya.core.BitmapScaler;
import com.solvifen.alaya.core.DensityUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频波形显示视图,主要展示一个音频流量的波形图
 */
public class AudioWave extends WaveFormData {
    /**
     * Static, so all instances share it; each constructor resets it, drawContent sets it true
     * while a countdown icon is drawn and false once waves are drawn.
     */
    public static boolean countdownShowing = false;
    /***********
     * 私有变量参数
     **************/
    private int width;

    private int height;

    private int barWidth = 1;

    private int barGap = 1;   //条间隔

    /**
     * Divides the trim limit: with step 1 and a half-width of 150 px, each list keeps at most 149
     * levels.
     */
    private int barStep = 1;

    private final ArrayList<Float> leftSamples = new ArrayList<>();

    private final ArrayList<Float> rightSamples = new ArrayList<>();

    private int top;

    private int bottom;

    private Paint centerLinePaint;

    private Paint centerDashPaint;

    private Paint waveLinePaint;   //波形绘制画笔

    private Paint backgroundPaint;  //背景画笔

    Paint progressPaint;   //进度线画笔

    private float unit = DensityUtils.dpToPx(2);   //绘制尺寸单位

    private Paint timerPaint;   //倒计时图表

    private Paint timerTextPaint;  //倒计时文字

    /**
     * The idle value of index; drawContent draws the centre line only when index equals this.
     */
    private int initialIndex = 4;//初始化index

    /**
     * Counts down 4, 3, 2, 1, 0; values 1 to 3 select a countdown icon and 0 shows the waves. The
     * Timer thread writes it and onDraw reads it.
     */
    private int index = initialIndex;  //倒计时计数

    private boolean started;    //是否已开始，可以进行波形的绘制了

    private Timer timer;

    private RectF boundsRect;    //绘制的边界区域的范围

    /**
     * Indexed by index - 1, so index 3 draws the third icon and index 1 the first.
     */
    private int[] timerIconIds = {R.drawable.icon_timer_index_1, R.drawable.icon_timer_index_2, R.drawable.icon_timer_index_3};

    private WaveDataCallback.TimerEndListener timerListener;

    private boolean showTimerProgress = true;

    Path progressPath;

    PathEffect dashEffect;

    public AudioWave(Context context) {
        super(context);
        countdownShowing = false;
        initialize(context);
    }

    public AudioWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        countdownShowing = false;
        initialize(context);
    }

    public AudioWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        countdownShowing = false;
        initialize(context);
    }

    @Override
    public void setTimerListener(WaveDataCallback.TimerEndListener timerListener) {
        this.timerListener = timerListener;
    }

    @Override
    public void setShowTimeProgress(boolean showTimerProgress) {
        this.showTimerProgress = showTimerProgress;
    }

    private void initialize(Context context) {
        createPaints();
    }

    private void createPaints() {
        centerLinePaint = createPaint(Color.parseColor("#25E4DD"), 3f);
        waveLinePaint = createPaint(0xFFFFFFFE, 3f);
        backgroundPaint = createPaint(getResources().getColor(R.color.record_audio_waveform_bg), 4f);
        timerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timerPaint.setColor(getResources().getColor(R.color.color_wave_timer));
        timerTextPaint = createPaint(getResources().getColor(R.color.white), 4f);
        timerTextPaint.setTextSize(DensityUtils.dpToPx(80));
        timerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerDashPaint = createPaint(Color.parseColor("#8827F2D7"), 3f);
        centerDashPaint.setPathEffect(new DashPathEffect(new float[]{10, 4}, 0));
    }

    //初始化
    @Override
    public void prepare(int numChannels, int sampleRate) {
        super.prepare(numChannels, sampleRate);
        // drawContent draws neither icons nor waves while started is false, so this must be set
        // before the first frame.
        started = true;
        ensureBounds();
        // With the countdown off, index goes straight to 0 and the listener fires on the calling
        // thread, so waves draw on the next frame.
        if (showTimerProgress) {
            startTimer();
        } else {
            index = 0;
            if (timerListener != null) {
                timerListener.onEnd();
            }
        }
        postInvalidate();
    }

    private void startTimer() {
        timer = new Timer();
        // Runs on the Timer's own thread with no initial delay: index is 3 at 0 ms, 2 at 800, 1 at
        // 1600 and 0 at 2400.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                index--;
                postInvalidate();
                // At 0 the listener is called on the Timer thread and the timer cancels itself, so
                // index is not decremented again.
                if (index <= 0) {
                    if (timerListener != null) {
                        timerListener.onEnd();
                    }
                    timer.cancel();
                    timer = null;
                }
            }
        }, 0, 800);
    }

    /**
     * Builds the background rectangle only on the first call, from the measured size at that
     * moment; later size changes do not rebuild it.
     */
    private void ensureBounds() {
        if (boundsRect == null) {
            float left = 0;
            float top = 0;
            float right = getMeasuredWidth();
            float bottom = getMeasuredHeight();
            boundsRect = new RectF(left, top, right, bottom);
        }
    }

    private Paint createPaint(int color, float strolkeWidth) {

        // A paint requested with 0xFFFFFFFE gets the record_audio_waveform_line resource colour
        // instead of that value.
        if (0xFFFFFFFE == color) {
            color = getResources().getColor(R.color.record_audio_waveform_line);
        }
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);

        paint.setColor(color);

        paint.setAntiAlias(true);

        paint.setStrokeWidth(strolkeWidth);

        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    /*********   绘制   **********/
    private void drawContent(Canvas canvas) {
        top = this.getPaddingTop();
        bottom = this.getMeasuredHeight() - this.getPaddingBottom();
        width = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
        height = this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
        ensureBounds();//初始化view背景
        canvas.drawRect(boundsRect, backgroundPaint);
        // index selects the phase: 4 shows the idle centre line, 1 to 3 show a countdown icon once
        // started, and 0 shows the progress line plus waves.
        if (getIndex() == initialIndex) {
            drawCenterLine(canvas);
        }
        if (getIndex() == 0) {
            drawProgressLine(canvas);
        }
        if (started && getIndex() == 0) {
            countdownShowing = false;
            drawWaves(canvas);
            // Schedules PostInvalidateRunnable for this view 30 ms later, but only while index is
            // 0 and started is true.
            postDelayed(PostInvalidateRunnable.create(this), 30);
        }
        if (started && getIndex() > 0 && getIndex() < initialIndex) {
            countdownShowing = true;
            drawTimerIcon(canvas);
        }
    }

    private void drawTimerIcon(Canvas canvas) {
        if (index > 0) {
            // The icon is decoded and scaled to a fifth of the view width on every frame it is
            // drawn, then centred.
            Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), timerIconIds[index - 1]);
            bitmapIcon = BitmapScaler.scale(bitmapIcon, (getWidth() / 5));
            int left = getWidth() / 2 - bitmapIcon.getWidth() / 2;
            int top = getHeight() / 2 - bitmapIcon.getHeight() / 2;
            canvas.drawBitmap(bitmapIcon, left, top, timerTextPaint);
        }
    }

    private void drawWaves(Canvas canvas) {
        drawLeftWave(canvas);
        drawRightWave(canvas);
    }

    /*****  左声道绘制*********/
    private void drawLeftWave(Canvas canvas) {
        if (leftSamples != null && leftSamples.size() != 0) {
            // The left bars fill the left half. A width of 300 gives 150, which is kept; a width
            // of 301 gives 150.5, which the odd check lowers to 149.5.
            float totalWidth = width / 2f;
            float centerY = top + height / 2f;
            // A full-scale level reaches this length; a level of 0.5 with height 200 and unit 4 px
            // gives 46 px above and below centre.
            float maxDrawLength = height / 2f - unit * 2;
            if (totalWidth % 2 != 0) {
                totalWidth = totalWidth - 1;
            }
            // 重置列表中存储的热量系数个数
            trimLeftSamples(totalWidth);
            int i = leftSamples.size();
            // Walks from the newest level backwards, so the newest bar sits at the centre; indices
            // 0 to 3 are never drawn, and fewer than five levels draw nothing.
            while (i >= 5 && started) {
                if (--i < 0) {
                    break;
                }
                //根据幅度系数绘制波形线的起始结束位置
                float rate = leftSamples.get(i);
                rate *= maxDrawLength;
                // Levels from 0 up to under 1 px are raised to 1, so silence still shows a bar 2
                // px tall; negative levels are left unchanged.
                if (rate >= 0 && rate < 1) {
                    rate = 1;
                }
                float lineTop = centerY - rate;
                float lineBottom = centerY + rate;
                float lineRight = totalWidth - barGap;
                float lineLeft = lineRight - barWidth;
                // 开始画热量数据
                drawBar(canvas, waveLinePaint, lineLeft, lineTop, lineRight, lineBottom);
                // Each bar shifts the next one left by barWidth + barGap, which is 2 px with the
                // defaults.
                totalWidth = lineLeft;
            }
        }
    }

    /**
     * Shares the view's monitor with onLeftLevel, so appends and trims do not interleave; the
     * oldest levels are dropped first.
     */
    private synchronized void trimLeftSamples(float totalWidth) {
        while (leftSamples.size() >= totalWidth / barStep) {
            leftSamples.remove(0);
        }
    }

    // 实实在在绘制声音波形的代码, 画声音块
    private synchronized void drawBar(Canvas canvas, Paint paint,
                                      float left, float top, float right, float bottom) {
        if (paint != null && canvas != null) {
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }
    /* 正式录音时，波形头固定在中间位置,view中间位置画一条线，波形是画线的左右各占view的1/2 */

    /******   右声道绘制   ********/
    private void drawRightWave(Canvas canvas) {
        if (rightSamples != null && rightSamples.size() != 0) {
            float totalWidth = width / 2f;
            // The right bars start at the centre, taken before the odd-width adjustment; with
            // width 300 the first bar spans 151 to 152.
            float startDrawRightAt = width - totalWidth;
            float centerY = top + height / 2f;
            float maxDrawLength = height / 2f - unit * 2;
            if (totalWidth % 2 != 0) {
                totalWidth = totalWidth - 1;
            }
            // 重置列表中存储的热量系数个数
            trimRightSamples(totalWidth);
            int i = rightSamples.size();
            // Mirrors the left walk: the newest level is drawn next to the centre and older ones
            // move right.
            while (i >= 5 && started) {
                if (--i < 0) {
                    break;
                }
                //根据幅度系数绘制波形线的起始结束位置
                float rate = rightSamples.get(i);
                rate *= maxDrawLength;
                if (rate >= 0 && rate < 1) {
                    rate = 1;
                }
                float lineTop = centerY - rate;
                float lineBottom = centerY + rate;
                // 正式录音时，波形头固定在中间位置
                float lineLeft = startDrawRightAt + barGap;
                float lineRight = lineLeft + barWidth;
                // 开始画热量数据
                drawBar(canvas, waveLinePaint, lineLeft, lineTop, lineRight, lineBottom);
                startDrawRightAt = lineRight;
            }
        }
    }

    private synchronized void trimRightSamples(float totalWidth) {
        while (rightSamples.size() >= totalWidth / barStep) {
            rightSamples.remove(0);
        }
    }

    /*****  中线绘制   ******/
    private void drawCenterLine(Canvas canvas) {
        if (centerLinePaint != null) {
            int lineLoca = width / 2;
            canvas.drawLine(lineLoca, top + unit * 3, lineLoca, bottom - unit * 3, centerLinePaint);
            canvas.drawCircle(lineLoca, top + unit * 2, unit, centerLinePaint);
            canvas.drawCircle(lineLoca, bottom - unit * 2, unit, centerLinePaint);
            canvas.drawLine(0, getMeasuredHeight() / 2, width, getMeasuredHeight() / 2, centerDashPaint);
            // Switches the view to a software layer each time the idle line is drawn; the dashes
            // are 10 px long with 4 px gaps.
            setLayerType(View.LAYER_TYPE_SOFTWARE, centerDashPaint);
        }
    }

    private void drawProgressLine(Canvas canvas) {

        if (waveLinePaint != null) {
            int lineLoca = width / 2;
            int hline = height / 2;
            canvas.drawRect(lineLoca - unit * 2, 0, lineLoca + unit * 2, height, backgroundPaint);
            canvas.drawLine(lineLoca, top + unit * 3, lineLoca, bottom - unit * 3, waveLinePaint);
            //画上下两个点
            canvas.drawCircle(lineLoca, top + unit * 2, unit, waveLinePaint);
            canvas.drawCircle(lineLoca, bottom - unit * 2, unit, waveLinePaint);
            if (getIndex() == initialIndex) {
                //定义线段画笔
                if (progressPaint == null) {
                    progressPaint = createPaint(0xFFFFFFFE, 4f);
                    progressPath = new Path();
                    progressPath.moveTo(0, hline);
                    progressPath.lineTo(width, hline);
                    progressPaint.setStyle(Paint.Style.STROKE);
                    dashEffect = new DashPathEffect(new
                            float[]{8, 5, 8, 5}, 1);
                    progressPaint.setPathEffect(dashEffect);
                }
                canvas.drawPath(progressPath, progressPaint);
            }

        }
    }

    /*********************
     * 数据更新
     *********/
    @Override
    public synchronized void onLeftLevel(float leftMaxValue) {
        // Runs on the caller's thread; each list only grows until the next trim or release.
        super.onLeftLevel(leftMaxValue);
        if (leftSamples != null) {
            leftSamples.add(leftMaxValue);
        }
    }

    @Override
    public synchronized void onRightLevel(float rightMaxValue) {
        super.onRightLevel(rightMaxValue);
        if (rightSamples != null) {
            rightSamples.add(rightMaxValue);
        }
    }

    /***************************
     * 释放资源
     *****************/
    @Override
    public void release() {
        super.release();
        started = false;

        if (leftSamples != null) {
            leftSamples.clear();
        }

        if (rightSamples != null) {
            rightSamples.clear();
        }
        // 注销计时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Resetting to 4 brings back the idle centre line, and lets prepare start a new countdown
        // from 3.
        setIndex(initialIndex);
        postInvalidate();
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
