/*
 * Draws camera-control overlays on top of what the superclass draws, and turns touches into zoom
 * and exposure changes. initZoomAndExposure reads the zoom and exposure-compensation ranges from
 * CameraUtils and lays out the zoom bar for the current screenStatus. onDraw then draws the zoom
 * bar, the focus circle with its exposure slider, and the mode tips box, each gated by shared
 * flags. Hit rectangles and slider bounds are written while drawing and read by the touch
 * handlers, so a drag only works on a control that has been drawn at least once. A delayed handler
 * message sets shouldClearOverlay, which makes the next onDraw wipe the canvas.
 */
package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torbelio.record.R;
import com.solvifen.alaya.core.DensityUtils;
import com.solvifen.alaya.video.image.VideoUtils;
import com.solvifen.alaya.video.lib.camera.CameraUtils;
import com.solvifen.alaya.video.lib.util.TextWrapper;
import com.solvifen.alaya.video.lib.util.ThemeColors;

import java.util.List;

/***
 * 创建一个带缩放以及曝光的GlSurfaceView
 *
 */
public class CameraViewGLSurfaceView extends CameraGLSurfaceView {
    /**
     * Values for the mode field. onTouchDownZoom sets MODE_PREVIEW and a second finger sets
     * MODE_ZOOM; only MODE_ZOOM lets onPinchZoom act.
     */
    private final static int MODE_PREVIEW = 1;
    private final static int MODE_EXPOSURE = 1;
    private final static int MODE_ZOOM = 2;
    /***
     * 滑动监听回调
     */
    private ActionMoveListener actionMoveListener;

    private GestureDetector gestureDetector;

    public CameraViewGLSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Every paint, focusRect and both icon bitmaps are created once here, and each onDraw
        // reuses them.
        initPaints();
    }

    /***
     * 设置平移了回调
     * @param actionMove
     */
    public void setActionMove(ActionMoveListener actionMove) {
        actionMoveListener = actionMove;
    }

    /***
     * 设置显示的mode模式
     * @param setModel
     */
    public void setModel(String setModel){
        modelName = setModel;
        hasModel = true;
        shouldClearOverlay = false;
        // Setting both touch flags hides the zoom bar and the focus circle in onDraw, so only the
        // mode tips box shows.
        isExposureTouched = true;
        isZoomTouched = true;
        // Any pending message 1 is dropped so it cannot cut the new tips short. The tips then stay
        // for 2 seconds before the handler sets shouldClearOverlay and erases them.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1,2000);
        postInvalidate();
    }

    /***
     * init绘制的所有的画笔
     */
    private void initPaints() {
        zoomLinePaint = new Paint();
        setupPaint(zoomLinePaint);
        zoomIconPaint = new Paint();
        setupPaint(zoomIconPaint);
        zoomIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_icon_zoom);

        focusPaint = new Paint();
        setupPaint(focusPaint);
        // Stroke style makes drawArc draw the focus circle as a ring, not a filled disc.
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeCap(Paint.Cap.ROUND);
        focusRect = new RectF();

        exposureLinePaint = new Paint();
        setupPaint(exposureLinePaint);
        exposureIconPaint = new Paint();
        setupPaint(exposureIconPaint);
        exposureIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_btn_exposure);

        tipsBackgroundPaint =  new Paint();
        setupPaint(tipsBackgroundPaint);
        tipsBackgroundPaint.setColor(ThemeColors.TIPS_BACKGROUND_COLOR);

        modelPaint = new Paint();
        setupPaint(modelPaint);
        modelPaint.setTextSize(DensityUtils.sp2px(12));

        tipsTextPaint = new Paint();
        setupPaint(tipsTextPaint);
        tipsTextPaint.setColor(getResources().getColor(R.color.record_video_tips_bg));
        tipsTextPaint.setTextSize(DensityUtils.sp2px(12));
    }

    /***
     * init画笔的颜色，风格，抗锯齿，宽度等
     * @param paint
     */
    private void setupPaint(Paint paint) {
        // These are shared defaults: white, anti-aliased, 4 px stroke. Callers override style,
        // color or text size afterwards where they need to.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4f);
    }


    /**
     * 初始化缩放和曝光的参数
     */
    @Override
    public void initZoomAndExposure() {
        zoomIconGap = DensityUtils.dp2px(3);
        // The zoom range runs from 0 to the camera's max zoom. The current zoom is kept in
        // defaultZoom so clearView can restore it.
        minZoom = 0;
        maxZoom = CameraUtils.getMaxZoom();
        zoomValue = CameraUtils.getZoom();
        defaultZoom = zoomValue;
        zoomRange = maxZoom - minZoom;


        // screenStatus 1 or 3 uses wider side insets than 0 or 2; any other value leaves the zoom
        // bar fields as they were. zoomBarEnd mirrors zoomBarStart, so getWidth() must already be
        // measured.
        if (screenStatus == 1 || screenStatus == 3) {
            zoomBarStart = DensityUtils.dp2px(162);
            zoomBarEnd = getWidth() - zoomBarStart;
            zoomBarMargin = DensityUtils.dp2px(80);
        } else if (screenStatus == 0 || screenStatus == 2) {
            zoomBarStart = DensityUtils.dp2px(28);
            zoomBarEnd = getWidth() - zoomBarStart;
            zoomBarMargin = DensityUtils.dp2px(15);
        }
        exposureHalfLength = DensityUtils.dp2px(48);

        edgeMargin = DensityUtils.dp2px(3);
        List<Integer> values = CameraUtils.getExposureCompensations();
        // Exposure positions are indices into the compensation list, not the compensation values
        // themselves. With a null or empty list the index fields keep their earlier values.
        if (values != null && values.size() > 0) {
            minExposureIndex = 0;
            maxExposureIndex = values.size() - 1;
            // 亮度
            for (int i = 0; i < values.size(); i++) {
                // This finds the index whose value equals the current compensation cast to int. If
                // several match, the last one wins; if none matches, exposureIndex and
                // defaultExposureIndex stay unchanged.
                if (values.get(i).equals((int)CameraUtils.getExposureCompensation())) {
                    exposureIndex = i;
                    defaultExposureIndex = exposureIndex;
                }
            }

            exposureIndexRange = maxExposureIndex - minExposureIndex;
        }
    }

    /***
     * 绘制对焦圆圈的Rect
     */
    private RectF focusRect;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The zoom bar is hidden while the exposure slider is held, and the focus circle is hidden
        // while the zoom bar is dragged or pinched.
        if (!isExposureTouched && isZoomSupported()) {
            drawZoomBar(canvas);
        }

        if (!isZoomTouched) {
            if (showFocus) {
                drawFocusCircle(canvas);
            }
        }
        /***
         * 绘制模式在左下角
         */
        if (hasModel) {
            drawModelTips(canvas);
        }

        // This clear runs after super.onDraw and after all overlays, so everything drawn on this
        // canvas in this pass is erased. shouldClearOverlay is set by message 1 and by clearView,
        // and reset by touch down and setModel.
        if (shouldClearOverlay) {
            // 设置Mode为CLEAR，作用是清除交集部分（因为后来居上，只留下上层绘制的内容）
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // 清除之前得canvas画布内容
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
    }

    /***
     * 绘制左下角的模式
     * @param canvas
     */
    private void drawModelTips(Canvas canvas) {
        if (modelName != null) {
            float rectStartX = 0;
            float rectEndX = 0;
            // The box spans the width minus equal side insets, which are wider in screenStatus 1
            // or 3. It is 52 dp tall and sits 16 dp above the bottom.
            if (screenStatus == 1 || screenStatus == 3) {
                rectStartX = DensityUtils.dp2px(68);
                rectEndX = getWidth() - rectStartX;
            } else if (screenStatus == 0 || screenStatus == 2) {
                rectStartX = DensityUtils.dp2px(20);
                rectEndX = getWidth() - rectStartX;
            }
            int top = getHeight() - DensityUtils.dp2px(16) - DensityUtils.dp2px(52);
            int rectEndY = getHeight() - DensityUtils.dp2px(16);
            RectF rectF = new RectF(rectStartX, top, rectEndX, rectEndY);
            canvas.drawRoundRect(rectF, 20.0f, 15, tipsBackgroundPaint);

            // 计算出第一行的最大宽度，以及第二行的绘制位置
            String mode;
            String detail;
            String currentLabel;
            // The mode name maps to a short title and a hint. An unrecognised name returns after
            // the background box has already been drawn.
            if (modelName.equals(getResources().getString(R.string.record_video_observe))) {
                mode = getResources().getString(R.string.record_video_tips_observe);
                detail = getResources().getString(R.string.record_video_mode_standard_hint);
            } else if (modelName.equals(getResources().getString(R.string.record_video_selfie))) {
                mode = getResources().getString(R.string.record_video_tips_selfie);
                detail = getResources().getString(R.string.record_video_mode_selfie_hint);
            } else if (modelName.equals(getResources().getString(R.string.record_video_interview))) {
                mode = getResources().getString(R.string.record_video_tips_interview);
                detail = getResources().getString(R.string.record_video_mode_interview_hint);
            } else if (modelName.equals(getResources().getString(R.string.record_video_interview_mike))) {
                mode = getResources().getString(R.string.record_video_tips_interview);
                detail = getResources().getString(R.string.record_video_mode_interview_mike);
            } else if (modelName.equals(getResources().getString(R.string.dialog_sence_mike_audio_normal_))) {
                mode = getResources().getString(R.string.dialog_sence_mike_audio_normal_);
                detail = getResources().getString(R.string.record_video_mode_normal_mike);
            } else if (modelName.equals(getResources().getString(R.string.dialog_sence_mike_audio_please_))) {
                mode = getResources().getString(R.string.dialog_sence_mike_audio_please_);
                detail = getResources().getString(R.string.record_video_mode_please_mike);
            } else {
                return;
            }

            float x = rectStartX + DensityUtils.dp2px(15);
            float y = 0;
            // In screenStatus 1 or 3 the baseline centers the text vertically. With top 100,
            // bottom 200, font top -40 and font bottom 10, y = (200 + 100 - 10 + 40) / 2 = 165, so
            // the text spans 125 to 175 around the center 150. Otherwise the baseline sits 22 dp
            // below the top.
            if (screenStatus == 1 || screenStatus == 3) {
                Paint.FontMetricsInt fmi = tipsTextPaint.getFontMetricsInt();
                y = (rectEndY + top - fmi.bottom - fmi.top) / 2.0f;
            } else if (screenStatus == 0 || screenStatus == 2) {
                y = top + DensityUtils.dp2px(22);
            }

            currentLabel = getResources().getString(R.string.record_video_mode_current);
            canvas.drawText(currentLabel, x, y, tipsTextPaint);
            Rect bounds = new Rect();
            tipsTextPaint.getTextBounds(currentLabel, 0, currentLabel.length(), bounds);
            int currentLabelWidth = bounds.width();
            // The title starts 2 dp after the measured width of currentLabel and is drawn with
            // modelPaint.
            x = x + currentLabelWidth + DensityUtils.dp2px(2);
            // 绘制
            canvas.drawText(mode, x, y, modelPaint);
            Rect bounds1 = new Rect();
            modelPaint.getTextBounds(mode, 0, mode.length(), bounds1);
            int modeWidth = bounds1.width();

            Paint.FontMetrics fm = tipsTextPaint.getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            int dpX = 0;
            // Locales whose language code ends in en get a 4 dp gap between title and hint; all
            // others get 2 dp.
            if (getResources().getConfiguration().locale.getLanguage().endsWith("en")) {
                dpX = DensityUtils.dp2px(4);
            } else {
                dpX = DensityUtils.dp2px(2);
            }
            x = x + modeWidth + dpX;
            // The hint wraps to the space right of the title, minus an 18 dp right padding. Only
            // the first wrapped line uses that x. Later lines restart at the box's left padding
            // and step down by text height plus leading plus 5 dp.
            float  maxWidth = rectEndX - x - DensityUtils.dp2px(18);
            String[] titles = TextWrapper.wrapText(detail, tipsTextPaint, maxWidth);
            for (int i = 0; i < titles.length; i++) {
                // 把第二行绘制到左侧起始位置
                if (i != 0) {
                    x = rectStartX + DensityUtils.dp2px(15);
                }
                canvas.drawText(titles[i], x, y, tipsTextPaint);
                y = y + textHeight + fm.leading + DensityUtils.dp2px(5);
            }
        }
    }

    /***
     * 绘制手触摸对焦的图案
     * @param canvas
     */
    private void drawFocusCircle(Canvas canvas){

        float padding = DensityUtils.dp2px(32);

        // While the exposure slider is not held, the circle follows the last touch-down point.
        // During a slider drag it stays put, so the track does not move under the finger.
        if (!isExposureTouched) {
            focusX = downX;
            focusY = downY;
        }

        float cropLeft = focusX - padding;
        float cropRight = focusX + padding;
        float cropTop = focusY - padding;
        float cropBottom = focusY + padding;

        // Each overflowing edge moves the center back inside. For a left overflow the center
        // shifts right by the overflow plus edgeMargin: with padding 64 and focusX 10, the center
        // becomes 64 + edgeMargin and the left edge lands at edgeMargin. For a right or bottom
        // overflow the center moves back by the padding plus edgeMargin.
        if (cropLeft < 0) {
            focusX = focusX - cropLeft + edgeMargin;

            cropLeft = focusX - padding;
            cropRight = focusX + padding;
        }

        if (cropRight > getWidth()) {
            focusX = focusX - (cropRight - focusX) - edgeMargin;

            cropLeft = focusX - padding;
            cropRight = focusX + padding;
        }

        if (cropTop < 0) {
            focusY = focusY - cropTop + edgeMargin;

            cropTop = focusY - padding;
            cropBottom = focusY + padding;
        }

        if (cropBottom > getHeight()) {
            focusY = focusY - (cropBottom - focusY) - edgeMargin;
            cropTop = focusY - padding;
            cropBottom = focusY + padding;
        }
        focusRect.left = cropLeft;
        focusRect.top = cropTop;
        focusRect.right = cropRight;
        focusRect.bottom = cropBottom;
        canvas.drawArc(focusRect, 0, 360, false, focusPaint);

        exposureTrackLength = 2f * exposureHalfLength;
        // The exposure icon goes 5 dp right of the circle, or 5 dp left of it when it would pass
        // the right edge.
        exposureIconX = cropRight + DensityUtils.dp2px(5);

        if (exposureIconX + exposureIconBitmap.getWidth() > getWidth()) {
            exposureIconX = cropLeft - DensityUtils.dp2px(5) - exposureIconBitmap.getWidth();
        }

        // The icon's y maps exposureIndex linearly onto a track of 2 × exposureHalfLength centered
        // on focusY. For example, with 13 compensation values (indices 0..12) and index 6, the
        // icon sits exactly at focusY.
        exposureIconY = (focusY - exposureHalfLength) + 2f * exposureHalfLength * (exposureIndex / (maxExposureIndex - minExposureIndex));

        float exposureLeft = exposureIconX;
        float iconTop = exposureIconY - exposureIconBitmap.getHeight() / 2;

        // The hit box is the icon grown by 6 dp on each side; onTouchDownExposure tests touch-down
        // points against it.
        exposureHitLeft = exposureLeft - DensityUtils.dp2px(6);
        exposureHitTop = iconTop - DensityUtils.dp2px(6);
        exposureHitRight = exposureLeft + exposureIconBitmap.getWidth() + DensityUtils.dp2px(6);
        exposureHitBottom = iconTop + exposureIconBitmap.getHeight() + DensityUtils.dp2px(6);

        float lineX = exposureIconX + exposureIconBitmap.getWidth() / 2f - DensityUtils.dp2px(1);
        float lsy = iconTop - edgeMargin;
        // exposureTop and exposureBottom are stored here for onMoveExposure to clamp the drag, so
        // the slider can only move after this method has run.
        float ley = exposureTop = focusY - exposureHalfLength;

        float rsx = lineX;
        float rsy = iconTop + exposureIconBitmap.getHeight() + DensityUtils.dp2px(2);
        float rex = lineX;
        float rey = exposureBottom = focusY + exposureHalfLength;

        // When the icon is within edgeMargin of an end, the line on that side collapses to zero
        // length.
        if (iconTop <= ley + edgeMargin) {
            lsy = ley;
        }

        if (iconTop + exposureIconBitmap.getHeight() + edgeMargin >= rey) {
            rsy = rey;
        }

        canvas.drawLine(lineX, lsy, lineX, ley, exposureLinePaint);
        canvas.drawLine(rsx, rsy, rex, rey, exposureLinePaint);
        canvas.drawBitmap(exposureIconBitmap, exposureLeft, iconTop, exposureIconPaint);
    }

    private void drawZoomBar(Canvas canvas) {
        // This maps zoomValue to the icon center along the bar; it subtracts nothing for minZoom,
        // which initZoomAndExposure sets to 0. With width 1080, zoomBarStart 84, maxZoom 30 and
        // zoomValue 15, the result is 15/30 × 912 + 84 = 540.
        zoomIconX = (zoomValue / (maxZoom - minZoom) * (getWidth() - 2 * zoomBarStart)) + zoomBarStart;
        // zoomBarLength is set only here, and onMoveZoom divides by it, so dragging the bar relies
        // on a prior draw.
        zoomBarLength = getWidth() - (2 * zoomBarStart);
        // 过度线的开始和结束的位置
        float lsx = zoomBarStart;
        float lsy = getHeight() - zoomBarMargin;
        float lex = zoomIconX - zoomIconBitmap.getWidth() / 2f - zoomIconGap;
        float ley = lsy;

        float zoomIconLeft = zoomIconX - zoomIconBitmap.getWidth() / 2f;
        float zoomIconTop = ley - zoomIconBitmap.getHeight() / 2f;
        // The hit box is the icon grown by 6 dp on each side; onTouchDownZoom tests touch-down
        // points against it.
        zoomHitTop = zoomIconTop - DensityUtils.dp2px(6);
        zoomHitLeft = zoomIconLeft - DensityUtils.dp2px(6);
        zoomHitRight = zoomIconLeft + zoomIconBitmap.getWidth() + DensityUtils.dp2px(6);
        zoomHitBottom = zoomIconTop + zoomIconBitmap.getHeight() + DensityUtils.dp2px(6);

        float rsx = zoomIconX + zoomIconBitmap.getWidth() / 2f + DensityUtils.dp2px(2);
        float rsy = ley;
        float rex = getWidth() - zoomBarStart;
        float rey = getHeight() - zoomBarMargin;

        // When the icon is within zoomIconGap of a bar end, the line on that side collapses to
        // zero length.
        if (zoomIconLeft <= lsx + zoomIconGap) {
            lex = lsx;
        }

        if (zoomIconLeft + zoomIconBitmap.getWidth() + zoomIconGap >= rex) {
            rsx = rex;
        }

        canvas.drawLine(lsx, lsy, lex, ley, zoomLinePaint);
        canvas.drawLine(rsx, rsy, rex, rey, zoomLinePaint);

        canvas.drawBitmap(zoomIconBitmap, zoomIconLeft, zoomIconTop, zoomIconPaint);
    }

    // MotionEvent.ACTION_DOWN 触摸事件
    private float downX;
    /**
     * downX and downY hold the touch-down point. It becomes the focus circle center and is the
     * start x passed to ActionMoveListener on release.
     */
    private float downY;
    private float zoomIconX = 0f;
    private float zoomBarLength;
    private float zoomValue = 0f;
    /**
     * This is the icon center minus the touch x at touch down. Adding it back during a drag keeps
     * the icon from jumping to the finger.
     */
    private float zoomTouchOffset;
    private float zoomBarStart;
    private float zoomBarEnd;
    private float maxZoom = 0f;
    private float zoomRange = 0f;
    private int mode = 0;
    private static final int MODE_NONE = 0;
    private PointF touchPoint = new PointF();
    /**
     * These hold the finger spacing and the zoom at the moment a second finger lands; onPinchZoom
     * scales against them.
     */
    private float pinchStartDistance;
    private float pinchStartZoom;
    private float minZoom = 0f;
    private Bitmap zoomIconBitmap;
    private Paint zoomLinePaint;
    private Paint zoomIconPaint;
    private float zoomBarMargin;
    private float zoomHitLeft;
    private float zoomHitRight;
    private float zoomHitTop;
    private float zoomHitBottom;
    private float exposureIconX;
    private float exposureIconY;
    private float exposureHalfLength;
    private boolean showFocus;
    private float focusX;
    private float focusY;

    private float exposureTop;
    private float exposureBottom;
    private float exposureHitLeft;
    private float exposureHitRight;
    private float exposureHitTop;
    private float exposureHitBottom;
    private float exposureTrackLength;
    private float exposureIndex = 0f;
    private Paint focusPaint;
    private float maxExposureIndex = 0f;
    private float minExposureIndex = 0f;
    private float exposureIndexRange = 0f;
    private Paint exposureLinePaint;
    private Paint exposureIconPaint;
    private Bitmap exposureIconBitmap;
    /**
     * isExposureTouched is true when a touch started on the exposure hit box. setModel also sets
     * it to hide the zoom bar.
     */
    private boolean isExposureTouched;
    /**
     * isZoomTouched is true when a touch started on the zoom hit box or a pinch changed the zoom.
     * It hides the focus circle and is cleared on release.
     */
    private boolean isZoomTouched;
    private float exposureTouchOffset;
    private Paint modelPaint;
    private Paint tipsTextPaint;
    private Paint tipsBackgroundPaint;
    private String modelName;
    private boolean hasModel;

    /***
     * 为true时消除之前得canvas画布内容
     */
    private boolean shouldClearOverlay = true;

    private int zoomIconGap;
    private float defaultZoom = 0;
    private float defaultExposureIndex = 0f;
    /**
     * Only message 1 is used: it marks the overlay for clearing and redraws. It fires 2 s after
     * setModel and 3 s after a touch ends; touch down and a second finger cancel it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 消除左下角的tips
                case 1:
                    shouldClearOverlay = true;
                    postInvalidate();
                    break;
            }

        }
    };


    private int edgeMargin;
    /**
     * This is set once a second finger lands in a gesture, which stops the swipe callback from
     * firing on release.
     */
    private boolean isPinching;

    public interface ActionMoveListener {
        void onActionMove(float startX, float endX);
    }

    private View.OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return false;
        }
    };

    @Override
    protected void clearView() {
        super.clearView();
        shouldClearOverlay = true;
        // 重置滑块得位置和亮度得值
        zoomValue = defaultZoom;
        exposureIndex = defaultExposureIndex;
        postInvalidate();
    }

    // 分发处理触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The zoom hit test runs before the exposure one. Both read the hit rectangles
                // written by the last drawZoomBar and drawFocusCircle.
                onTouchDownZoom(event);
                handleTouchDown(event);
                onTouchDownExposure(event);
                isPinching = false;
                shouldClearOverlay = false;
                // A new touch hides the mode tips and cancels any pending clear.
                hasModel = false;
                handler.removeMessages(1);
                postInvalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = MODE_ZOOM;
                isPinching = true;
                pinchStartDistance = VideoUtils.getTwoFingerSpacing(event);
                pinchStartZoom = zoomValue;
                handler.removeMessages(1);
                break;
            case MotionEvent.ACTION_MOVE:
                // All three move handlers run on every move event; each acts only if its own flag
                // or mode is set.
                onMoveZoom(event);
                onPinchZoom(event);
                onMoveExposure(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Any finger lifting ends the gesture. The swipe callback fires only if neither the
            // zoom bar nor a pinch took the gesture. Three seconds later, message 1 clears the
            // overlays.
            case MotionEvent.ACTION_POINTER_UP:
                if(isZoomTouched){
                    showFocus = false;
                }
                if (actionMoveListener != null && !isZoomTouched && !isPinching) {
                    actionMoveListener.onActionMove(downX, event.getX());
                }
                isZoomTouched = false;
                mode = MODE_NONE;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1,3000);
                break;
        }
        return true;
    }

    /***
     * 点击曝光
     * @param event
     */
    private void onTouchDownExposure(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        // On every touch down, even one on the slider, exposureIndex is reset to the default and 0
        // is passed to setExposureCompensation.
        isExposureTouched = isPointInRect(event, exposureHitLeft, exposureHitRight, exposureHitTop, exposureHitBottom);
        exposureTouchOffset =exposureIconY-event.getY();
        showFocus = true;
        exposureIndex = defaultExposureIndex;
        setExposureCompensation(0);
    }

    /***
     * 点击缩放
     * @param event
     */
    private void onTouchDownZoom(MotionEvent event) {
        isZoomTouched = isPointInRect(event, zoomHitLeft, zoomHitRight, zoomHitTop, zoomHitBottom);
        mode = MODE_PREVIEW;
        touchPoint.set(event.getX(), event.getY());
        zoomTouchOffset = zoomIconX - event.getX();
    }

    /***
     * 查看触摸事件是否在rect里面
     * @param event
     * @param rectLeft
     * @param rectRight
     * @param rectTop
     * @param rectBottom
     * @return
     */
    private synchronized  boolean isPointInRect(MotionEvent event, float rectLeft, float rectRight, float rectTop, float rectBottom) {
        float touchX = event.getX();
        float touchY = event.getY();
        // Points on the edges count as inside.
        return touchX >= rectLeft && touchX <= rectRight && touchY >= rectTop && touchY <= rectBottom;
    }

    /***
     * 调节曝光的手势移动
     * @param event
     */
    private void onMoveExposure(MotionEvent event) {
        if (isExposureTouched) {
            // The position is clamped to exposureTop and exposureBottom from the last
            // drawFocusCircle.
            exposureIconY = event.getY() + exposureTouchOffset;
            if(exposureIconY  < exposureTop){
                exposureIconY = exposureTop;
            }
            if(exposureIconY  > exposureBottom){
                exposureIconY = exposureBottom;
            }

            // This converts the icon position back to a list index. With a 192 px track, 12 steps
            // and the icon 96 px below exposureTop, the index is 6. The int cast truncates.
            exposureIndex = (exposureIconY - exposureTop) * exposureIndexRange / exposureTrackLength + minExposureIndex;
            List<Integer> exposureData = CameraUtils.getExposureCompensations();
            if (exposureData != null && exposureData.size() > exposureIndex) {
                int exposureValue = exposureData.get((int) exposureIndex);
                setExposureCompensation(exposureValue);
            }
            postInvalidate();
        }
    }

    /**
     * 两个手指手势调节缩放
     * @param event
     */
    private void onPinchZoom(MotionEvent event) {

        if (mode == MODE_ZOOM) {
            if (!isZoomSupported()) {
                return;
            }
            float pinchEndDistance = VideoUtils.getTwoFingerSpacing(event);
            // A finger spacing of 10 px or less is ignored.
            if (pinchEndDistance > 10f) {
                // The ratio is against the spacing at POINTER_DOWN and moves the zoom held then by
                // that share of the range. For example, 200 → 300 px gives 1.5, so zoom 4 of
                // 0..30 becomes 4 + 0.5 * 30 = 19, clamped to [minZoom, maxZoom].
                float tempPinchScale = pinchEndDistance / pinchStartDistance;
                zoomValue = pinchStartZoom + (tempPinchScale - 1) * zoomRange;
                if (zoomValue >= maxZoom) {
                    zoomValue = maxZoom;
                } else if (zoomValue <= minZoom) {
                    zoomValue = minZoom;
                }

                setZoom((int) zoomValue);
                // Marking the zoom as touched hides the focus circle and stops the release from
                // reporting a swipe.
                isZoomTouched = true;
                postInvalidate();
            }
        }
    }

    /**
     * 一个手指手势调节缩放
     * @param event
     */
    private void onMoveZoom(MotionEvent event) {
        if (isZoomTouched) {
            if (!isZoomSupported()) {
                return;
            }
            // The icon center is clamped between zoomBarStart and zoomBarEnd.
            zoomIconX = event.getX() + zoomTouchOffset;
            if (zoomIconX < zoomBarStart) {
                zoomIconX = zoomBarStart;
            }

            if (zoomIconX > zoomBarEnd) {
                zoomIconX = zoomBarEnd;
            }

            // This inverts drawZoomBar's mapping. With zoomBarStart 84, length 912 and range 30,
            // an icon at 540 gives 456 × 30 / 912 = 15; the camera receives the truncated int.
            zoomValue = minZoom + (zoomIconX - zoomBarStart) * zoomRange / zoomBarLength;
            setZoom((int) zoomValue);
            postInvalidate();
        }

    }

}
