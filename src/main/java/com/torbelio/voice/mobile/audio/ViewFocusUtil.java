/*
 * Focus helpers for views: scale animations on focus change, focus requests, and wrap-around
 * searches for the next or previous visible view in a list. onFocusChanged picks the behaviour by
 * view type: it animates most views, mirrors focus to a SeekBar's tagged TextView, and toggles
 * EditText input and the soft keyboard.
 */
package com.torbelio.voice.mobile.audio;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.solvifen.solo.R;

import java.util.List;

public class ViewFocusUtil {

    /**
     * view的动画
     *使view放大或缩小
     */
    public static void animateFocus(View v, boolean hasFocus) {
        final int animationRes = hasFocus ? R.anim.enlarge : R.anim.decrease;
        Animation mAnimation = AnimationUtils.loadAnimation(ApiUtil.getContext(), animationRes);
        mAnimation.setBackgroundColor(0x000000);
        // Only the enlarged state is kept after the animation ends; after the shrink animation the
        // view draws at its normal size again.
        mAnimation.setFillAfter(hasFocus);
        v.startAnimation(mAnimation);
        mAnimation.start();
    }


    /**
     * View索要焦点
     */
    public static void requestViewFocus(View view) {
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();
        }
    }

    /**
     * 默认，向放大并有透明度变化的动画
     */
    public static AnimationSet createDefaultScaleAnimation(View view) {
        return createScaleAnimation(view, 1.03f, 1.03f);
    }

    /**
     * 默认时长放大
     */
    public static AnimationSet createScaleAnimation(View view, float fx, float fy) {
        return createScaleAnimation(view, fx, fy, 500, 200);
    }

    /**
     * 通过构造器创建放大动画
     */
    public static AnimationSet createScaleAnimation(View view, float fx, float fy, int duration, int repeatCount) {
        AnimationSet as = new AnimationSet(true);
        // This ScaleAnimation constructor scales about the view's top-left corner, and the set
        // shares one interpolator between its children.
        Animation scale = new ScaleAnimation(1.0f, fx, 1.0f, fy);
        scale.setDuration(duration);
        scale.setRepeatCount(repeatCount);
        AlphaAnimation alpha = new AlphaAnimation(0.95f, 1.0f);
        alpha.setDuration(duration);
        alpha.setRepeatCount(repeatCount);
        as.addAnimation(scale);
        as.addAnimation(alpha);
        if (view != null) view.startAnimation(as);
        return as;
    }


    /**
     * Scans forward from pos and wraps to index 0 after the end. A match must be VISIBLE and, when
     * allowedPositions is non-empty, must appear in it. If pos is past the last index, or a full
     * pass finds no match, pos is returned unchanged.
     */
    public static int findNextVisible(List<View> pagerViews, List<Integer> allowedPositions, int pos) {
        int start = 0;
        int end = pagerViews.size() - 1;
        int newPos = pos;
        if (pos <= end) {
            // n limits the scan to one pass over the list, and resetting i to start - 1 lets i++
            // land on 0. Example: four views, pos 2, only view 0 visible: indexes 2, 3 and 0 are
            // checked and 0 is returned.
            for (int i = pos, n = 0; i <= end && n <= end; i++, n++) {
                // An empty allowedPositions allows every index.
                if (pagerViews.get(i).getVisibility() == View.VISIBLE && (allowedPositions.isEmpty() || (!allowedPositions.isEmpty() && allowedPositions.contains(i)))) {
                    newPos = i;
                    break;
                }
                if (end == i) {
                    i = start - 1;
                }
            }
        }
        return newPos;
    }

    /**
     * Mirror of findNextVisible that scans backwards and wraps from index 0 to the last index,
     * with the same rules for visibility, allowedPositions and a pos past the end.
     */
    public static int findPreviousVisible(List<View> pagerViews, List<Integer> allowedPositions, int pos) {
        int start = 0;
        int end = pagerViews.size() - 1;
        int newPos = pos;
        if (pos <= end) {
            for (int i = pos, n = 0; i >= 0 && n <= end; i--, n++) {
                if (pagerViews.get(i).getVisibility() == View.VISIBLE && (allowedPositions.isEmpty() || (!allowedPositions.isEmpty() && allowedPositions.contains(i)))) {
                    newPos = i;
                    break;
                }
                if (i == 0) {
                    // end + 1 lets i-- land on the last index. Example: four views, pos 1, only
                    // view 3 visible: indexes 1, 0 and 3 are checked and 3 is returned.
                    i = end + 1;
                }
            }
        }
        return newPos;
    }

    /**
     * view获取到焦点
     */
    public static void onFocusChanged(final View v, boolean hasFocus) {
        // SeekBar and ListView are left out of the scale animation.
        if (!(v instanceof SeekBar) && !(v instanceof ListView)) {
            ViewFocusUtil.animateFocus(v, hasFocus);
        }
        if (v instanceof SeekBar) {
            Object tag = v.getTag();
            if (tag != null) {
                // A TextView stored as the SeekBar's tag shows as selected while the bar has
                // focus.
                if (tag instanceof TextView) ((TextView)tag).setSelected(hasFocus);
            }
        } else if (v instanceof EditText) {
            EditText editText = (EditText)v;
            if (hasFocus) {
                // Text input is enabled only while the view is focused, and the soft keyboard is
                // asked to show; when focus is lost the type drops back to TYPE_NULL.
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            } else {
                editText.setInputType(InputType.TYPE_NULL);
            }
        }
    }

}
