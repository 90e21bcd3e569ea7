/*
 * Draws a two-channel level meter: two labels with a switch icon centered between them,
 * left-channel bars running leftward from the left label and right-channel bars running rightward
 * from the right label. Levels arrive through onLeftLevel and onRightLevel from WaveFormData's PCM
 * processing and wait in two lists, which drawing trims from the oldest end. prepare lays out the
 * labels and starts drawing, after which each onDraw asks for the next frame. release stops that
 * loop, empties the lists and paints over the content on the next frame. A touch that ends or is
 * cancelled inside the span from the left label to the right label calls the ItemClickListener.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.torbelio.record.R;
import com.solvifen.alaya.core.DensityUtils;

import java.util.ArrayList;

public class VideoWaveForm extends WaveFormData implements View.OnTouchListener {


    //波形、背景及标记画笔
    private Paint wavePaint, backgroundPaint, strokePaint;
    //绘制阴影的画笔
    private Paint leftShadowPaint, rightShadowPaint;
    //阴影绘制块矩形（左、右）
    private RectF leftShadowRect, rightShadowRect;
    //文字信息绘制画笔
    private Paint leftTextPaint, rightTextPaint;
    //切换按钮图片绘制画笔
    private Paint bitmapPaint;

    /**
     * width and height are the content size without padding, refreshed on every drawBackground;
     * computeLayout and both bar methods read them.
     */
    private int width; // 控件宽度
    private int height; // 控件高度
    // 自适应屏幕分辨率的缩放比例
    private float scale = 1.0f;
    /**
     * Set by setDisplayRotation; at ROTATION_90 or ROTATION_270 the bars stand on the bottom edge
     * instead of being centered.
     */
    private int rotation;
    // 绘制波形块信息
    private int barWidth = 1; // 宽
    /**
     * Each bar is barWidth wide after a barSpacing gap, so one level takes 2 px; sampleStep, also
     * 2, turns a pixel span into the number of levels kept.
     */
    private int barSpacing = 1; // 间隔
    // 实现将采样率
    private int sampleStep = 2;
    // 左右声道的刻度尺长度值
    private final ArrayList<Float> leftLevels = new ArrayList<Float>();
    /**
     * Pending levels per channel: onLeftLevel and onRightLevel append at the end, the trim methods
     * drop from the front, and drawing reads newest first.
     */
    private final ArrayList<Float> rightLevels = new ArrayList<Float>();
    // 控制刷新界面的标识
    private boolean isDrawing;
    //标记是否需要清除画面
    private boolean needClear;

    private int textSizeSp = 16;

    private Bitmap switchBitmap; //左右声道切换按钮，居中绘制
    private String leftText = getResources().getString(R.string.record_video_l_mic); //左声道提示字符串
    private String rightText = getResources().getString(R.string.record_video_r_mic); //右声道提示字符串
    private float switchLeft;  //声道切换按钮左边距
    private float leftTextLeft; //左声道名称字符串绘制左边距
    private float rightTextLeft; //右声道名称字符串绘制左边距
    private float rightTextRight; //右声道名称绘制右边距
    private float switchTop; //按钮绘制高度
    private float leftTextBaseline; //左右声道名称字符串绘制高度
    private float rightTextBaseline; //左右声道名称字符串绘制高度

    //左右声道点击区域
    private float clickLeft;//左
    /**
     * Filled by computeLayout; notifyClickIfReleasedInside compares the event's view-relative
     * coordinates against these bounds.
     */
    private float clickTop;//上
    private float clickRight;//右
    private float clickBottom;//下

    //是否为触屏点击
    private boolean isTouchUp;

    //左右声道切换监听
    private ItemClickListener itemClickListener;

    //左右声道切换监听
    public interface ItemClickListener {
        void onClick();
    }

    public void setItemOnClickListener(ItemClickListener mItemClickListener) {
        itemClickListener = mItemClickListener;
    }

    public VideoWaveForm(Context context) {
        super(context);
        initView(context);
    }

    public VideoWaveForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoWaveForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setText(String left, String right) {
        // Only stores the strings and asks for a redraw; label positions and the click region keep
        // the old text widths until computeLayout runs again on prepare or a size change.
        this.leftText = left;
        this.rightText = right;
        postInvalidate();
    }

    public void setDisplayRotation(int rotation) {
        this.rotation = rotation;
    }

    private void initView(Context context) {
        // 初始化画笔
        initPaints();
    }

    private void initPaints() {
        leftTextPaint = new Paint();
        setupTextPaint(leftTextPaint);
        rightTextPaint = new Paint();
        setupTextPaint(rightTextPaint);
        bitmapPaint = new Paint();
        setupPaint(bitmapPaint);
        strokePaint = new Paint();
        setupPaint(strokePaint);
        strokePaint.setStrokeWidth(6);
        wavePaint = new Paint();
        setupPaint(wavePaint);
        backgroundPaint = new Paint();
        setupPaint(backgroundPaint);
        backgroundPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));


        // The view is its own touch listener, so onTouch sees every event on it.
        setFocusable(true);
        setOnTouchListener(this);
    }

    /*配置字符串画笔*/
    private void setupTextPaint(Paint paint) {
        setupPaint(paint);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.record_audio_connect_state_color));
        paint.setTextSize(DensityUtils.spToPx(textSizeSp));
        paint.setStrokeWidth(4);
    }

    // 线程准备以及调度检测
    @Override
    public void prepare(int channels, int sampleRateInHz) {
        // 调用父类准备实现
        super.prepare(channels, sampleRateInHz);
        // Set after the superclass has sized its PCM buffers; isDrawing turns on the label, bar
        // and self-invalidation path in drawFrame, and laying out now gives the first frame label
        // positions.
        isDrawing = true;
        needClear = false;
        computeLayout();
        invalidate();
    }

    private void computeLayout() {

        // Decodes the bitmap again on every call; prepare, drawBackground and drawLabels reach this
        // method.
        switchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_video_switch_channel);

        int switchWidth = switchBitmap.getWidth();
        int switchHeight = switchBitmap.getHeight();

        Rect leftRect = new Rect();
        leftTextPaint.getTextBounds(leftText, 0, leftText.length(), leftRect);
        int leftWidth = leftRect.width();

        Rect rightRect = new Rect();
        rightTextPaint.getTextBounds(rightText, 0, rightText.length(), rightRect);
        int rightWidth = rightRect.width();

        float leftSpacePixel = DensityUtils.dpToPx(10);
        float rightSpacePixel = DensityUtils.dpToPx(8);

        // Uses width and height from the last drawBackground call, which lays out again when the
        // size changes.
        switchLeft = (width / 2f) - (switchWidth / 2f);
        // With width 1000 and a 60 px icon, switchLeft is 470; an 80 px left label with a 20 px
        // gap starts at 370, while the right label starts at the icon's right edge 530 plus its
        // gap, and rightTextRight adds the label width.
        leftTextLeft = switchLeft - leftWidth - leftSpacePixel;
        rightTextLeft = (width / 2f) + (switchWidth / 2f) + rightSpacePixel;
        rightTextRight = rightTextLeft + rightWidth;

        Paint.FontMetricsInt leftFontMetrics = leftTextPaint.getFontMetricsInt();
        Paint.FontMetricsInt rightFontMetrics = rightTextPaint.getFontMetricsInt();

        switchTop = (height / 2f) - (switchHeight / 2f);
        // Centers text vertically, since the font top is negative: with content height 100, top
        // -30 and bottom 8 the baseline is (100 - 8 + 30) / 2 = 61, so the glyphs span 31 to 69
        // around 50.
        leftTextBaseline = ((getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) - leftFontMetrics.bottom - leftFontMetrics.top) / 2f;
        rightTextBaseline = ((getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) - rightFontMetrics.bottom - rightFontMetrics.top) / 2f;

        //左右声道点击区域
        clickLeft = leftTextLeft;//左
        // The touch region spans horizontally from the left label's start to the right label's
        // end, icon included.
        clickTop = getPaddingTop();//上
        clickBottom = height - getPaddingBottom();//下
        clickRight = rightTextRight;//右

    }

    // 左边阴影
    private void ensureLeftShadow() {
        // 如果paint和rect为空才初始化
        if (leftShadowPaint == null || leftShadowRect == null) {
            leftShadowPaint = new Paint();
            setupPaint(leftShadowPaint);
            leftShadowPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));

            // Covers from the left padding to 2 * barSpacing short of the content's middle, over
            // the full content height; the rect is built once and not resized afterwards.
            float right = ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2f) - barSpacing * 2f;
            float left = getPaddingLeft();
            float bottom = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

            leftShadowRect = new RectF(left, getPaddingTop(), right, bottom);
        }
    }

    // 右边阴影
    private void ensureRightShadow() {
        // 如果paint和rect为空才初始化
        if (rightShadowPaint == null || rightShadowRect == null) {
            rightShadowPaint = new Paint();
            setupPaint(rightShadowPaint);
            rightShadowPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));

            float left = ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2f) + barSpacing * 2f;
            float right = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            float bottom = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

            rightShadowRect = new RectF(left, getPaddingTop(), right, bottom);
        }
    }

    //配置通用画笔
    private void setupPaint(Paint paint) {
        // Shared defaults for every paint; callers set their own color or stroke width after this
        // call, so that order matters.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.record_audio_waveform_line));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制画面
        drawFrame(canvas);
    }

    /**
     * 绘制背景、文字信息和波形
     *
     * @param canvas
     */
    private void drawFrame(Canvas canvas) {
        // 绘制背景
        drawBackground(canvas);
        //绘制文字信息
        if (isDrawing) {

            // The invalidate at the end of this block requests another frame at once, so between
            // prepare and release the view redraws continuously and shows new levels without any
            // signal from the PCM side.
            drawLabels(canvas);
            // 绘制波形
            drawWaves(canvas);
            // 刷新画面
            invalidate();
        }
    }

    // 绘制左右声道阴影
    private void drawShadow(Canvas canvas) {
        if (leftShadowPaint == null || leftShadowRect == null) {
            ensureLeftShadow();
        }
        if (rightShadowPaint == null || rightShadowRect == null) {
            ensureRightShadow();
        }

        if (leftShadowPaint != null && leftShadowRect != null) {
            canvas.drawRect(leftShadowRect, leftShadowPaint);
        }

        if (rightShadowPaint != null && rightShadowRect != null) {
            canvas.drawRect(rightShadowRect, rightShadowPaint);
        }

    }

    //绘制波形
    private void drawWaves(Canvas canvas) {
        drawLeftBars(canvas);
        drawRightBars(canvas);
    }

    /*绘制背景 会对width  height  赋值  needClear：判断是否清除画面
    * */
    private void drawBackground(Canvas canvas) {
        // Runs on every frame, release included; comparing with the previous size makes
        // computeLayout run on the first frame and then only after a size change.
        int lastWidth = width, lastHeight = height;
        width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (width != lastWidth || height != lastHeight) {
            computeLayout();
        }
        // Set by release: the next frame paints one background-colored vertical line per column
        // across the content width, then clears the flag so this happens once.
        if (needClear) {
            for (int i = 0; i < width; i++) {
                canvas.drawLine(i, getPaddingTop(), i, height, backgroundPaint);
            }
            needClear = false;
        }
    }

    /*左声道增量绘制  叠加，从右向左看，考虑到横着放置且手机左右放置的情况
    * */
    private void drawLeftBars(Canvas canvas) {
        if (leftLevels == null || leftLevels.size() == 0) return;

        // Bars end 5 dp left of the left label, centered on the content's middle; scale is never
        // changed here, so maxHeight keeps a 4 px margin: with height 100 a level of 1.0 spans 4
        // to 96.
        float right = leftTextLeft - DensityUtils.dpToPx(5);
        float middleY = height / 2f;
        float maxHeight = middleY - (4 * scale);

        // In a 90 or 270 degree rotation the base moves to the bottom edge and levels scale to the
        // full content height.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            middleY = height;
            maxHeight = middleY;
        }
        // 不能被2整除时减1
        if (right % 2 != 0f) {
            // An odd whole edge such as 365 becomes 364; a fractional one only drops by 1.
            right = (right - 1f);
        }

        // Keeps fewer than right / sampleStep levels: with right 364 that is at most 181, and even
        // all of them as 2 px bars would end at x = 2.
        trimLeftLevels(right);

        int start = leftLevels.size();
        // start is tested before the decrement, so indices size - 1 down to 4 are drawn newest
        // first: with 7 levels, indices 6, 5 and 4. Fewer than 5 levels draw nothing, and release
        // clearing isDrawing stops the loop between bars.
        while (start >= 5 && isDrawing && --start >= 0) {
            // 处理值域
            float level = leftLevels.get(start) * maxHeight;
            // A scaled level under 1 px is raised to 1, so a quiet column still shows a 2 px
            // centered bar.
            if (level >= 0 && level < 1.0f) {
                level = 1.0f;
            }
            float top = middleY - level;
            float bottom = middleY + level;

            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                // Rotated bars rise two levels above the bottom edge, so a level value of 0.5
                // already reaches the top.
                top = middleY - level - level;
            }

            // 画线
            float left = right - barSpacing;
            // Each step leaves a barSpacing gap and then puts a barWidth bar to its left: from 364
            // the first bar spans 362 to 363 and the next edge is 362.
            right = left - barWidth;
            drawBar(canvas, wavePaint, right, top, left, bottom);
        }
    }

    //防止堆积,x除以采样率，得来的值作为左右边界值
    private synchronized void trimLeftLevels(float right) {
        // Removes index 0, the oldest level; it shares the view's monitor with onLeftLevel, so an
        // append never interleaves with a removal. An edge at or below 0 empties the list.
        while (!leftLevels.isEmpty() && leftLevels.size() >= (right / sampleStep)) {
            leftLevels.remove(0);
        }
    }

    //画柱状图
    private synchronized void drawBar(Canvas canvas, Paint paint, float left, float top, float right, float bottom) {
        if (paint == null || canvas == null) {
            return;
        }
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /*右声道增量绘制  叠加，从左向右看，考虑到横着放置且手机左右放置的情况
        * */
    private void drawRightBars(Canvas canvas) {
        if (rightLevels == null || rightLevels.size() == 0) return;

        // Right bars start 8 dp past the right label; right is not an edge but the free span from
        // there to the content width, used only to cap the list: with width 1000 and start 607 it
        // is 393, then 392, so fewer than 196 levels are kept.
        float left = rightTextRight + DensityUtils.dpToPx(8);
        float right = width - left;
        float middleY = height / 2f;
        float maxHeight = (height / 2f) - (4 * scale);

        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            middleY = height;
            maxHeight = middleY;
        }
        // 不能被2整除时减1
        if (right % 2 != 0f) {
            right = (right - 1);
        }

        trimRightLevels(right);

        // Same newest-first order as the left side, but bars advance rightward, so on both sides
        // the newest level sits next to the labels and older ones move toward the edge.
        int start = rightLevels.size();
        while (start >= 5 && isDrawing && --start >= 0) {
            // 处理值域
            float level = rightLevels.get(start) * maxHeight;
            if (level >= 0 && level < 1.0f) {
                level = 1.0f;
            }
            float top = middleY - level;
            float bottom = middleY + level;

            // 画线
            float r = left + barSpacing;
            // From a start of 607 the first bar spans 608 to 609 and the next start is 609.
            left = r + barWidth;

            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                top = middleY - level - level;
            }

            drawBar(canvas, wavePaint, r, top, left, bottom);
        }

    }

    //防止堆积,x除以采样率，得来的值作为左右边界值
    private synchronized void trimRightLevels(float right) {
        while (!rightLevels.isEmpty() && rightLevels.size() >= (right / sampleStep)) {
            rightLevels.remove(0);
        }
    }

    private void drawLabels(Canvas canvas) {

        if (strokePaint == null) {
            return;
        }

        if (leftText == null || switchBitmap == null || rightText == null) {
            computeLayout();
        }

        if (leftText != null && leftTextPaint != null) {
            canvas.drawText(leftText, leftTextLeft, leftTextBaseline, leftTextPaint);
        }

        if (switchBitmap != null && bitmapPaint != null) {
            canvas.drawBitmap(switchBitmap, switchLeft, switchTop, bitmapPaint);
        }

        if (rightText != null && rightTextPaint != null) {
            canvas.drawText(rightText, rightTextLeft, rightTextBaseline, rightTextPaint);
        }

    }

    //左声道绘制，存放到数组中，通过父布局传值
    @Override
    public synchronized void onLeftLevel(float level) {
        // Receives each smoothed left level, between 0 and 1, on whichever thread calls writePcm;
        // the list grows until the next frame's trim caps it.
        super.onLeftLevel(level);
        if (leftLevels != null) {
            leftLevels.add(level);
        }
    }

    //右声道绘制，存放到数组中，通过父布局传值
    @Override
    public synchronized void onRightLevel(float level) {
        super.onRightLevel(level);
        if (rightLevels != null) {
            rightLevels.add(level);
        }
    }

    //通知子线程停止绘制
    @Override
    public void release() {
        // super.release drops the PCM buffers, so later writePcm calls return early; clearing
        // isDrawing ends the redraw loop, needClear makes the next frame paint over the content,
        // and invalidate requests that frame.
        super.release();
        isDrawing = false;
        needClear = true;
        // 清除左右刻度尺值
        if (leftLevels != null) {
            leftLevels.clear();
        }
        if (rightLevels != null) {
            rightLevels.clear();
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    //接收触控事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // 获取事件类型  
        switch (event.getAction()) {
            // Only UP and CANCEL set isTouchUp, so the listener fires when a touch ends or is
            // cancelled inside the region; DOWN and MOVE only reset the flag, and any other action
            // leaves it as it is.
            case MotionEvent.ACTION_DOWN: // 按下事件
                this.isTouchUp = false;
                notifyClickIfReleasedInside(event);
                break;
            case MotionEvent.ACTION_UP:
                this.isTouchUp = true;
                notifyClickIfReleasedInside(event);
                break;
            case MotionEvent.ACTION_MOVE: // 移动事件  
                this.isTouchUp = false;
                notifyClickIfReleasedInside(event);
                break;
            case MotionEvent.ACTION_CANCEL: // 取消事件  
                this.isTouchUp = true;
                notifyClickIfReleasedInside(event);
                break;
        }
        // Consuming every event keeps the rest of a gesture, including its UP, coming to this
        // view.
        return true;
    }

    //调用实现类的方法，告诉切换左右声道了
    private void notifyClickIfReleasedInside(MotionEvent event) {

        // The bounds test is inclusive on all four edges, and without a listener nothing happens.
        if (isTouchUp) {
            // 判断当前点击位置是否在点击区域内部

            if (itemClickListener != null
                    && event.getX() >= clickLeft
                    && event.getY() >= clickTop
                    && event.getX() <= clickRight
                    && event.getY() <= clickBottom) {
                itemClickListener.onClick();
            }
        }
    }


    /**
     * The timer and progress features of WaveDataCallback do nothing here, and getIndex always
     * reports 0.
     */
    @Override
    public void setTimerListener(WaveDataCallback.TimerEndListener listener) {

    }

    @Override
    public void setShowTimeProgress(boolean isShow) {

    }

    @Override
    public int getIndex() {
        return 0;
    }

}
