/*
 * Shows a colored wipe while the user swipes horizontally, and steps through a fixed list of
 * filter slots, where index -1 means no filter. Touches arrive through handleTouch, which records
 * direction and offset; once a drag passes 50 px, a self-repeating MSG_TICK message invalidates
 * the view every 50 ms. On release, a Scroller animates the offset either on to the screen width,
 * which commits the change, or back to 0. onDraw follows the scroller. When a committed scroll
 * ends, it moves currentIndex, notifies FilterChangeListener and schedules MSG_STOP, which ends
 * the tick loop.
 */
package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.torbelio.record.R;
import com.torbelio.record.RecordApp;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.alaya.core.ResourceUtils;

public class FilterView extends View {

    private static final int MIN_SCROLL_OFFSET = 50;
    private static final int MSG_TICK = 10004;
    private static final int MSG_STOP = 10005;

    /**
     * These are the color resources per filter slot; the array length sets where the index wraps.
     */
    private int[] filterColors = new int[]{
        R.color.color_font_green, R.color.color_font_blue,
        R.color.color_font_blue_green,
        R.color.white,
        R.color.white,
        R.color.white,
    };

    private Paint paint;
    /**
     * A value of -1 means no filter; the valid range is -1 to filterColors.length - 1.
     */
    private int currentIndex = -1;
    /**
     * 1 for a rightward drag, -1 for a leftward drag, 0 when no wipe is drawn.
     */
    private int direction;
    private int downX;
    private Scroller scroller;
    private int width;
    private int height;
    private int offset;
    private int screenWidth;
    private boolean isScrolling;
    private FilterChangeListener changeListener;
    private boolean scrollToNext;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        screenWidth = ResourceUtils.getScreenSize().x;
        scroller = new Scroller(RecordApp.getContext());

        paint = new Paint();
        paint.setStrokeWidth(10);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawByDirection(canvas);
    }


    public void drawByDirection(Canvas canvas){
        if(direction ==  1){
            drawNextFilter(canvas);
        }else if(direction == -1){
            drawPreviousFilter(canvas);
        }
    }


    /**
     * 下一个滤镜的动画
     */
    private void drawNextFilter(Canvas canvas) {

        // computeScrollOffset returns true while the animation runs. Once it returns false, the
        // last frame is drawn and the gesture is settled.
        if(isScrolling && scroller.computeScrollOffset()) {

            offset = scroller.getCurrX();
            drawNextBackground(canvas);

        } else {
            drawNextBackground(canvas);
            if (isScrolling) {
                // Only a committed scroll changes the filter; a rightward wipe steps currentIndex
                // down through selectPreviousFilter.
                if (scrollToNext) {
                    //滚动结束
                    selectPreviousFilter();
                    // Reaching -1 always schedules MSG_STOP. For any other index, MSG_STOP is
                    // scheduled only when a listener is set.
                    if(-1 == currentIndex){

                        //回到初始索引,展示未处理时的画面(不应用滤镜)
                        handler.sendEmptyMessageDelayed(MSG_STOP,300);

                        //播放到初始的画面
                        if(changeListener != null){
                            changeListener.onFilterChanged(currentIndex,direction);
                        }
                    } else if (changeListener != null) {
                        changeListener.onFilterChanged(currentIndex,direction);
                        handler.sendEmptyMessageDelayed(MSG_STOP,300);
                    }
                }
                // Resetting direction to 0 makes later draws paint nothing until the next drag.
                offset = 0;
                direction = 0;
                isScrolling = false;
            }
        }
    }


    /**
     * 上一个滤镜动画
     * @param canvas
     */
    private void drawPreviousFilter(Canvas canvas){


        if(isScrolling && scroller.computeScrollOffset()) {

            offset = scroller.getCurrX();
            drawPreviousBackground(canvas);

        } else {
            drawPreviousBackground(canvas);
            if (isScrolling) {
                // A leftward wipe commits by stepping currentIndex up through selectNextFilter.
                if (scrollToNext) {
                    //滚动结束
                    selectNextFilter();

                    if(-1 == currentIndex){

                        //回到初始索引,展示未处理时的画面(不应用滤镜)
                        handler.sendEmptyMessageDelayed(MSG_STOP,300);

                        if(changeListener != null){
                            changeListener.onFilterChanged(currentIndex,direction);
                        }
                    } else if (changeListener != null) {
                        changeListener.onFilterChanged(currentIndex,direction);
                        handler.sendEmptyMessageDelayed(MSG_STOP,300);
                    }
                }
                offset = 0;
                direction = 0;
                isScrolling = false;
            }
        }
    }

    /**
     * 绘制下一个滤镜背景
     * @param canvas
     */
    private void drawNextBackground(Canvas canvas){

        // The wipe grows from the left edge to offset. It takes the color of the slot after
        // currentIndex, or transparent past the end of the list.
        RectF rf = new RectF(0,0,offset,height);

        if(currentIndex + 1 < filterColors.length){
            paint.setColor(getResources().getColor(filterColors[currentIndex + 1]));
        }else{
            paint.setColor(getResources().getColor(R.color.transparent));
        }

        canvas.drawRect(rf, paint);
    }

    /**
     * 绘制上一个滤镜背景
     * @param canvas
     */
    private void drawPreviousBackground(Canvas canvas){
        // Here the painted width is width minus offset, so it shrinks as the drag grows. The color
        // is the slot before currentIndex, or transparent below 0.
        RectF rf = new RectF(0,0,width - offset,height);
        if(currentIndex - 1 >= 0){
            paint.setColor(getResources().getColor(filterColors[currentIndex - 1]));
        }else{
            paint.setColor(getResources().getColor(R.color.transparent));
        }
        canvas.drawRect(rf, paint);
    }

    /**
     * 切换下一个滤镜
     */
    private void selectNextFilter(){

        ++currentIndex;
        // The index wraps from the last slot to -1; with six colors, 5 goes to -1.
        if(currentIndex >= filterColors.length){
            currentIndex = -1;
        }
    }

    /**
     * 切换上一个滤镜
     */
    private void selectPreviousFilter(){

        --currentIndex;
        // The index wraps from below -1 to the last slot; with six colors, -1 goes to 5.
        if(currentIndex < -1){
            currentIndex = filterColors.length - 1;
        }
    }


    public void handleTouch(MotionEvent event){

        // Input is ignored while the release animation runs.
        if(isScrolling){
            return;
        }

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                // Only one MSG_TICK loop may start per drag.
                hasStartedDrag = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // -1 marks a gesture already released; ACTION_UP sets it.
                if(downX == -1){
                    return;
                }

                //方向
                int curX = (int)event.getX();
                if(curX > downX){
                    direction = 1;
                } else {
                    direction = -1;
                }

                //偏移量
                offset = Math.abs(curX - downX);
                // The redraw loop starts once per drag, after the drag passes MIN_SCROLL_OFFSET.
                if(offset > MIN_SCROLL_OFFSET && !hasStartedDrag) {
                    LogUtils.e("FilterView", "ACTION_MOVE:offset = " + offset);

                    //回调将要切换的滤镜
                    handler.sendEmptyMessage(MSG_TICK);
                    hasStartedDrag = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release without any movement does nothing.
                if (downX == -1 || offset == 0) {
                    return;
                }
                isScrolling = true;
                downX = -1;
                //决定是否切换
                if(offset > screenWidth / 3){
                    scroller.startScroll(offset,0,screenWidth - offset,0,(1 - offset/screenWidth) * 100);
                    scrollToNext = true;
                }else{
                    scroller.startScroll(offset,0,- offset,0,(offset / screenWidth) * 100);
                    scrollToNext = false;
                }
                break;
        }
    }
    boolean hasStartedDrag = false;


    /**
     * The handler is bound to the main looper, so invalidate runs on the UI thread. MSG_TICK
     * reposts itself every 50 ms until MSG_STOP removes it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_TICK:
                    handler.sendEmptyMessageDelayed(MSG_TICK,50);
                    //请求绘制
                    invalidate();
                    break;

                case MSG_STOP:
                    handler.removeMessages(MSG_TICK);
                    break;
            }
        }
    };

    public void setOnFilterChangeListener(FilterChangeListener listener) {
        changeListener = listener;
    }

    public interface FilterChangeListener {
        void onFilterChanged(int index, int direction);
    }

}
