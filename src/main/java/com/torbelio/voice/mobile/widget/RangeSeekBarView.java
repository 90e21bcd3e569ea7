/*
 * Draws a two-thumb range selector over a horizontal strip and lets the user drag either thumb by
 * touch. Each thumb keeps a pixel position and a value, and the conversions between them are
 * identity, so a value is the same number as its position. A drag in onTouchEvent clamps the moved
 * thumb against the other thumb, leftBound, maxX and rightBound, and may drag the other thumb
 * along through pushThumbs. It then goes through setThumbPosition, which copies the position into
 * the value, fires onThumbMoved and redraws. Listeners also get onThumbPressed on touch down,
 * onRangeEnd on release and from resetThumbs, and onRangeStart from setDurationAndRange.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvifen.alaya.core.DensityUtils;
import com.torbelio.voice.mobile.audio.ScreenUtil;
import com.torbelio.voice.mobile.audio.TimeFormatter;
import com.solvifen.solo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Range seek bar view
 * 范围部分的view
 */
public class RangeSeekBarView extends View {
    private static final String TAG = RangeSeekBarView.class.getSimpleName();
    //y方向上的偏移量
    private static final int paddingTop = DensityUtils.dpToPx(15);
    //时间轴y方向上的位置
    private static final int labelY = DensityUtils.dpToPx(10);
    //时间轴可移动的最大距离
    private static final int maxX = ScreenUtil.getScreenSize().x - DensityUtils.dpToPx(12);
    //游标的位置信息
    private List<RangeThumb> thumbs;
    //监听器列表
    private List<RangeListener> mListeners;
    //游标的宽度
    private float thumbWidth;
    //游标图片的高度
    private float thumbBitmapHeight;
    //测量宽度
    private int measuredWidth;
    //最小的游标之间的间距
    private float minThumbGap;
    //游标高度
    private int thumbHeight;
    //选择区域左边的值
    private float leftBound;
    //选择区域右边的值
    private long rightBound;
    //时长
    private int mDuration;
    //左侧游标显示的时间（秒）
    private long startTimeSeconds = 0;
    //右侧游标显示的时间（秒）
    private long endTimeSeconds = 0;
    //画笔
    private final Paint barPaint = new Paint();
    //阴影的画笔
    private final Paint shadowPaint = new Paint();
    //线条的画笔
    private final Paint linePaint = new Paint();
    //时间轴的画笔
    private final Paint leftLabelPaint = new Paint();
    //右侧时间轴的画笔
    private final Paint rightLabelPaint = new Paint();
    //游标的偏移
    private int thumbInset = DensityUtils.dpToPx(3);
    //阴影的偏移
    private int shadowOffset = DensityUtils.dpToPx(5);
    //游标距左边的距离
    private int thumbPadLeft = DensityUtils.dpToPx(6);
    //偏移量
    private int labelOffset = DensityUtils.dpToPx(6);
    /**
     * Holds -1 after a touch down that hit no thumb, which makes move events and
     * setDurationAndRange skip their work. It starts at 0, so before any touch it points at the
     * left thumb.
     */
    private int activeIndex = 0; // 标记是左侧游标还是右侧游标在移动

    public RangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both constructors end up here, so thumbs and paints are ready before the first measure
        // or draw.
        init();
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化
     */
    private void init() {
        //初始化游标
        thumbs = RangeThumb.createThumbs(getResources());
        //获取游标的宽度
        thumbWidth = RangeThumb.getThumbWidth(thumbs);
        //获取游标的高度
        thumbBitmapHeight = RangeThumb.getThumbHeight(thumbs);
        //游标的高度为视频帧的高度
        thumbHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);

        setFocusable(true);
        setFocusableInTouchMode(true);

        int topBottom = getContext().getResources().getColor(R.color.top_bottom);
        //竖线即条形的颜色
        barPaint.setAntiAlias(true);
        barPaint.setColor(topBottom);

        //阴影的颜色
        int shadowColor = getContext().getResources().getColor(R.color.shadow_color);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);

        //竖线即1dp条的颜色
        int lineColor = getContext().getResources().getColor(R.color.line_color);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        // Applied after setColor because setColor also replaces alpha; swapping the two calls
        // would leave the resource colour's own alpha.
        linePaint.setAlpha(200);

        //时间轴线条的粗细
        leftLabelPaint.setStrokeWidth(3);
        //时间轴颜色值
        leftLabelPaint.setARGB(255, 51, 51, 51);
        //时间轴文字大小
        leftLabelPaint.setTextSize(28);
        //抗锯齿
        leftLabelPaint.setAntiAlias(true);
        //时间轴的颜色
        leftLabelPaint.setColor(Color.parseColor("#444444"));
        // Text sizes for both labels are raw pixels, not density-scaled like the dp offsets. The
        // left label starts at its x, while the right label's RIGHT alignment makes its text end
        // at its x.
        leftLabelPaint.setTextAlign(Paint.Align.LEFT);
        //右侧线条的粗细
        rightLabelPaint.setStrokeWidth(3);
        //右侧时间轴颜色值
        rightLabelPaint.setARGB(255, 51, 51, 51);
        //右侧时间轴文字大小
        rightLabelPaint.setTextSize(28);
        //抗锯齿
        rightLabelPaint.setAntiAlias(true);
        //右侧时间轴的颜色
        rightLabelPaint.setColor(Color.parseColor("#444444"));
        rightLabelPaint.setTextAlign(Paint.Align.RIGHT);

    }

    /**
     * 设置时长以及右侧游标可移动到的最大像素位置
     *
     * @param durationMs    时长
     * @param pixelRangeMax 右侧游标可移动到的最大像素位置
     */
    public void setDurationAndRange(int durationMs, long pixelRangeMax) {

        mDuration = durationMs;
        // rightBound caps the right thumb during drags and marks where the right shading ends
        // while it is below maxX; setting it does not move a thumb that already lies past it.
        rightBound = pixelRangeMax;
        // Reports the value of the thumb last pressed, if the last press hit one.
        if (activeIndex != -1) {
            // Before any touch, activeIndex is 0, so this reports the left thumb's value.
            notifyStart(this, activeIndex, getThumbValue(activeIndex));
        }
    }

    /**
     * 初始化游标位置
     */
    public void resetThumbs() {
        //计算游标之间的间距
        minThumbGap = thumbs.get(1).getPosition() - thumbs.get(0).getPosition();
        //左侧游标映射的时间值
        notifyEnd(this, 0, thumbs.get(0).getValue());
        //右侧游标映射的时间值
        notifyEnd(this, 1, thumbs.get(1).getValue());
    }

    /**
     * set range start and end time
     * 设置起始和结束和时间
     * unit: millisecond
     * 单位是毫秒
     *
     * @param rangeA 起始时间
     * @param rangeB 结束时间
     */
    public void setStartEndTime(long rangeA, long rangeB) {
        // Integer division truncates, so 1999 ms becomes 1 s. Nothing is redrawn here, so the
        // labels change on the next draw.
        startTimeSeconds = rangeA / 1000;
        endTimeSeconds = rangeB / 1000;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //宽度是右侧游标的底下可以看作是一个大矩形
        int minW = getPaddingLeft() + getPaddingRight()
                + getSuggestedMinimumWidth() + (int) thumbWidth; // add thumb
        //根据测量模式获取测量宽度
        measuredWidth = resolveSizeAndState(minW, widthMeasureSpec, 1);
        //高度应该是矩形的高度+游标的高度+2倍的两个游标之间的线条的粗细的倍数值
        int minH = getPaddingBottom() + getPaddingTop() + thumbHeight + DensityUtils.dpToPx(2) * 2 + paddingTop;
        // The minimum height stacks the padding, the 15 dp top offset, the thumb strip and two 2
        // dp bars, one above and one below the strip.
        int viewHeight = resolveSizeAndState(minH, heightMeasureSpec, 1);
        setMeasuredDimension(measuredWidth, viewHeight);
        // leftBound is reset to 0 on every measure, so the left thumb can always be dragged down
        // to position 0.
        leftBound = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The call order is the paint order: shading first, thumb bitmaps over it, then the bars
        // and labels on top.
        super.onDraw(canvas);
        //阴影
        drawShadow(canvas);
        //绘制游标
        drawBitmaps(canvas);
        //绘制选中区域上方和下方的线条
        drawSelectedBars(canvas);
        //绘制时间轴
        drawTimeLabels(canvas);
    }

    /**
     * 阴影部分绘制
     *
     * @param canvas
     */
    private void drawShadow(Canvas canvas) {
        if (thumbs.isEmpty())
            return;
        // The branch depends on each thumb's own index, not on its place in the list.
        for (RangeThumb th : thumbs) {
            //左侧游标
            if (th.getIndex() == 0) {
                float x = th.getPosition();
                // Left shading runs from half a thumb width to the thumb's middle. With thumbWidth
                // 40 and x 100 it covers 20 to 120. Nothing is drawn while the thumb is at or left
                // of leftBound.
                if (x > leftBound) {
                    Rect mRect = new Rect((int) thumbWidth / 2, paddingTop,
                            (int) (x + thumbWidth / 2), thumbHeight
                            + paddingTop);
                    canvas.drawRect(mRect, shadowPaint);
                }
            } else {
                Rect mRect = null;
                // Right shading starts shadowOffset past the right thumb and ends at rightBound,
                // or at maxX plus shadowOffset once rightBound reaches maxX.
                float x = th.getPosition() + shadowOffset;
                if (rightBound < maxX) {
                    mRect = new Rect((int) x, paddingTop, (int) rightBound,
                            thumbHeight + paddingTop);
                } else if (rightBound >= maxX) {
                    mRect = new Rect((int) x, paddingTop, maxX
                            + shadowOffset, thumbHeight + paddingTop);
                }
                if (mRect != null) {
                    canvas.drawRect(mRect, shadowPaint);
                }
            }
        }
    }

    /**
     * 绘制游标
     *
     * @param canvas
     */
    private void drawBitmaps(Canvas canvas) {
        if (thumbs.isEmpty()) {
            return;
        }
        for (RangeThumb th : thumbs) {
            if (th.getIndex() == 0) {
                // The left bitmap is shifted right by the left padding, and the right bitmap is
                // shifted left by the right padding plus thumbInset. The drawn x therefore differs
                // from the stored position by these amounts.
                canvas.drawBitmap(th.getBitmap(), th.getPosition()
                        + getPaddingLeft(), paddingTop, null);
            } else {
                canvas.drawBitmap(th.getBitmap(), th.getPosition()
                        - getPaddingRight() - thumbInset, paddingTop, null);
            }
        }
    }

    /**
     * Draws lines above and below the selected thumbnail.
     * 绘制竖线即矩形上方和下方的2dp
     *
     * @param canvas
     */
    private void drawSelectedBars(Canvas canvas) {
        int leftThumbX=(int)getThumbs().get(0).getPosition();
        int barLeft=thumbPadLeft + leftThumbX;
        //右侧游标位置减去左内边距再加上游标偏移
        int topBarRight=(int)(getThumbs().get(1).getPosition() - getPaddingLeft() + thumbInset);
        int topBarBottom=DensityUtils.dpToPx(2) + RangeSeekBarView.paddingTop;
        // Both bars are 2 dp tall. The top bar sits at paddingTop and the bottom bar directly
        // under the thumb strip. Each runs from thumbPadLeft past the left thumb to thumbInset
        // past the right thumb, less the left padding.
        Rect topRect=new Rect(barLeft,paddingTop,topBarRight,topBarBottom);
        canvas.drawRect(topRect,barPaint);

        float x=getThumbs().get(0).getPosition() + thumbPadLeft;
        // The y where the bottom bar starts, just below the thumbs.
        int bottomBarTop =this.thumbHeight+ RangeSeekBarView.paddingTop;

        int bottomBarRight=(int)(getThumbs().get(1).getPosition() - getPaddingLeft() + thumbInset);
        int bottomBarBottom=this.thumbHeight+DensityUtils.dpToPx(2)+ RangeSeekBarView.paddingTop;
        Rect bottomRect=new Rect((int)x,bottomBarTop,bottomBarRight,bottomBarBottom);
        canvas.drawRect(bottomRect,barPaint);
    }

    /**
     * @param canvas The canvas on which to draw the labels.
     *               在canvas上面绘制时间轴
     */
    private void drawTimeLabels(Canvas canvas) {
        // The labels show the seconds from setStartEndTime, not the thumb values, so dragging
        // alone does not change their text.
        String leftThumbsTime = TimeFormatter.formatDuration(startTimeSeconds);
        String rightThumbsTime = TimeFormatter.formatDuration(endTimeSeconds);
        // The baseline labelY (10 dp) lies above paddingTop (15 dp), so the text sits over the
        // strip. Both labels are anchored labelOffset to the right of their thumb.
        canvas.drawText(leftThumbsTime, getThumbs().get(0).getPosition() + labelOffset,
                labelY, leftLabelPaint);
        canvas.drawText(rightThumbsTime, getThumbs().get(1).getPosition() + labelOffset,
                labelY, rightLabelPaint);
    }

    /**
     * 处理触摸事件
     *
     * @param ev
     * @return 是否处理了事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        float coordinateX = ev.getX();
        float coordinateY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 在点击位置找到最近的游标
                activeIndex = findTouchedThumb(coordinateX);
                // findTouchedThumb returns -1 unless x lies inside a thumb's span. That -1 stays
                // in activeIndex until the next down.
                if (activeIndex != -1) {
                    RangeThumb mThumb = thumbs.get(activeIndex);
                    // This touch point is the reference for the first move's dx.
                    mThumb.setLastTouchX(coordinateX);
                    mThumb.setLastTouchY(coordinateY);
                    handled = true;
                    // On press, listeners get onThumbPressed with the thumb's current value.
                    notifyPress(this, activeIndex, mThumb.getValue());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 没有按在游标上时不移动
                if (activeIndex == -1) {
                    break;
                }
                RangeThumb mThumb = thumbs.get(activeIndex);
                RangeThumb mThumb2 = thumbs.get(activeIndex == 0 ? 1 : 0);
                // lastTouchX is updated only in the free-move branches, so after a clamp dx keeps
                // growing from the last free point. With 100 stored and the finger at 130, dx is
                // 30; if that move is clamped, an event at 135 gives dx 35, not 5.
                float dx = coordinateX - mThumb.getLastTouchX();
                float newX = mThumb.getPosition() + dx;
                // The other thumb is checked first, then the outer limits. For the right thumb
                // with rightBound 500 and maxX 1000, a newX of 1200 lands at 500 through the maxX
                // test, and a newX of 700 lands at 500 through the rightBound test.
                if (activeIndex == 0) {
                    // 左侧游标移动
                    // 当左侧游标和右侧游标重合时不可以移动
                    if ((mThumb.getBitmapWidth() + newX) >= (mThumb2
                            .getPosition())) {
                        // A collision is when the left thumb's right edge (newX plus its bitmap
                        // width) reaches the right thumb. The left thumb is then placed touching
                        // it.
                        mThumb.setPosition(mThumb2.getPosition()
                                - mThumb.getBitmapWidth());
                    } else if (newX <= leftBound) {
                        // Since leftBound is 0 after measuring, the left thumb stops at position
                        // 0.
                        mThumb.setPosition(leftBound);
                    } else {
                        // 如果移动的新的位置在时间轴上，则更新view绘制
                        pushThumbs(mThumb, mThumb2, dx, true);
                        mThumb.setPosition(mThumb.getPosition() + dx);
                        mThumb.setLastTouchX(coordinateX);
                        mThumb.setLastTouchY(coordinateY);
                    }

                } else {
                    // 右侧游标移动
                    if ((newX) <= (mThumb2.getPosition() + mThumb2
                            .getBitmapWidth())) {
                        // The right thumb collides when newX reaches the left thumb's right edge.
                        // It is then placed its own bitmap width past the left thumb's position.
                        mThumb.setPosition(mThumb2.getPosition()
                                + mThumb.getBitmapWidth());
                    } else if (newX >= maxX) {
                        // A move past maxX lands on maxX, or on rightBound when that is lower.
                        mThumb.setPosition(Math.min(maxX, rightBound));
                    } else if (newX >= rightBound) {
                        // 右侧游标不能超过右边界
                        mThumb.setPosition(rightBound);
                    } else {
                        // On a free right move the left thumb is passed first, and pushThumbs may
                        // drag it rightward.
                        pushThumbs(mThumb2, mThumb, dx, false);
                        mThumb.setPosition(mThumb.getPosition() + dx);
                        mThumb.setLastTouchX(coordinateX);
                        mThumb.setLastTouchY(coordinateY);
                    }
                }
                // Converts the offset and notifies onThumbMoved on every move, clamped or not.
                setThumbPosition(activeIndex, mThumb.getPosition());
                invalidate();
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                if (activeIndex != -1) {
                    RangeThumb thumb = thumbs.get(activeIndex);
                    // Listeners get onRangeEnd with the final value, and activeIndex keeps
                    // pointing at this thumb afterwards.
                    notifyEnd(this, activeIndex, thumb.getValue());
                    handled = true;
                }
                break;
        }
        // Returning false for a down that hit no thumb means the view receives no further events
        // of that gesture.
        return handled;
    }

    /**
     * When we have two selectors
     * cannot overlap, so we need to record the position of their physical
     * 当我们有两个选择器的时候，不能叠加，所以我们需要记录他们的物理位置
     *
     * @param mThumbLeft  左游标
     * @param mThumbRight 右游标
     * @param dx          游标移动过的距离
     * @param isFromLeft  是否来自左边
     */
    private void pushThumbs(RangeThumb mThumbLeft, RangeThumb mThumbRight,
                            float dx, boolean isFromLeft) {
        // Only a leftward left-thumb move or a rightward right-thumb move drags the other thumb,
        // capping the gap at minThumbGap, which resetThumbs measures and which is 0 until then.
        // Example: gap 300, left at 100, right at 400, dx -10 gives 400 - 90 = 310 > 300, so the
        // right thumb goes to 390.
        if (isFromLeft && (dx < 0)) {
            // left thumb
            if (mThumbRight.getPosition() - (mThumbLeft.getPosition() + dx) > minThumbGap) {
                mThumbRight.setPosition(mThumbLeft.getPosition() + dx + minThumbGap);
                setThumbPosition(1, mThumbRight.getPosition());
            }
        } else if (!isFromLeft && (dx > 0)) {
            // right thumb
            if (mThumbRight.getPosition() + dx - mThumbLeft.getPosition() > minThumbGap) {
                // This is the mirror case: the left thumb goes minThumbGap behind the right
                // thumb's new position. It is set through setThumbPosition, so listeners get
                // onThumbMoved for index 0.
                mThumbLeft.setPosition(mThumbRight.getPosition() + dx - minThumbGap);
                setThumbPosition(0, mThumbLeft.getPosition());
            }
        }
    }

    /**
     * 根据偏移量来更新时间坐标
     *
     * @param index 索引
     */
    private void updateValueFromPixel(int index) {
        // An index past the list is ignored. Otherwise the value is taken straight from the
        // position and onThumbMoved fires.
        if (index >= thumbs.size()) {
            return;
        }
        if (thumbs.isEmpty()) {
            return;
        }

        RangeThumb th = thumbs.get(index);
        th.setValue(pixelToValue(index, th.getPosition()));
        notifyChange(this, index, th.getValue());
    }

    private float pixelToValue(int index, float value) {
        // This is an identity mapping: a position of 120 px yields a value of 120.
        return value;
    }

    /**
     * 根据时间坐标更新出偏移位置
     *
     * @param index 游标是位于左侧还是右侧
     */
    private void updatePixelFromValue(int index) {
        if (index >= thumbs.size()) {
            return;
        }
        if (thumbs.isEmpty()) {
            return;
        }

        RangeThumb th = thumbs.get(index);
        //获取映射的偏移量
        th.setPosition(applyThumbOffset(index, th.getValue()));
    }

    /**
     * 计算时间值和偏移量之间的差值
     *
     * @param index
     * @param currentOffset
     * @return 偏移量
     */
    private float applyThumbOffset(int index, float currentOffset) {
        // Both branches return the input unchanged, so a value of 120 puts the thumb at 120 px.
        return index == 0 ? (currentOffset - 0) : (currentOffset + 0);
    }

    private float getThumbValue(int index) {
        return thumbs.get(index).getValue();
    }

    /**
     * 设置游标的值
     *
     * @param index 游标位于左侧还是右侧
     * @param value 坐标值
     */
    public void setThumbValue(int index, float value) {
        // Unlike a drag, this path fires no listener. The index must lie inside the list, because
        // List.get throws otherwise.
        thumbs.get(index).setValue(value);
        updatePixelFromValue(index); // 根据坐标来更新位置
        invalidate();
    }

    /**
     * 根据坐标值更新游标的位置
     *
     * @param index 游标索引
     * @param pos   游标位置
     */
    private void setThumbPosition(int index, float pos) {
        // The position is set before updateValueFromPixel runs, so the value copied and reported
        // to listeners is the new position.
        thumbs.get(index).setPosition(pos);
        updateValueFromPixel(index);
        invalidate();
    }

    /**
     * 查找点击的游标
     *
     * @param coordinate
     * @return 游标索引
     */
    private int findTouchedThumb(float coordinate) {
        // 游标最大的位置
        int closest = -1;
        if (thumbs.isEmpty())
            return -1;
        // A thumb is hit when x is between its position and its position plus thumbWidth. When
        // spans overlap, the later thumb wins. Example: positions 0 and 30 with thumbWidth 40, so
        // x 35 hits both and returns the second. The result is the thumb's own index.
        for (int i = 0; i < thumbs.size(); i++) {
            float tcoordinate = thumbs.get(i).getPosition() + thumbWidth;
            if ((coordinate >= thumbs.get(i).getPosition())
                    && (coordinate <= tcoordinate)) {
                closest = thumbs.get(i).getIndex();
            }
        }
        return closest;
    }

    /**
     * The list is created on the first add, and a listener added twice is called twice.
     */
    public void addListener(RangeListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<RangeListener>();
        }
        mListeners.add(listener);
    }

    private void notifyStart(RangeSeekBarView rangeSeekBarView, int activeIndex,
                             float value) {
        // Each notifier does nothing until a listener has been added.
        if (mListeners != null) {
            for (RangeListener item : mListeners) {
                item.onRangeStart(rangeSeekBarView, activeIndex, value);
            }
        }
    }

    private void notifyChange(RangeSeekBarView rangeSeekBarView, int index,
                              float value) {
        if (mListeners != null) {
            for (RangeListener item : mListeners) {
                item.onThumbMoved(rangeSeekBarView, index, value);
            }
        }
    }

    private void notifyPress(RangeSeekBarView rangeSeekBarView, int index,
                               float value) {
        if (mListeners != null) {
            for (RangeListener item : mListeners) {
                item.onThumbPressed(rangeSeekBarView, index, value);
            }
        }
    }

    private void notifyEnd(RangeSeekBarView rangeSeekBarView, int index,
                           float value) {
        if (mListeners != null) {
            for (RangeListener item : mListeners) {
                item.onRangeEnd(rangeSeekBarView, index, value);
            }
        }

    }

    private List<RangeThumb> getThumbs() {
        return thumbs;
    }
}
