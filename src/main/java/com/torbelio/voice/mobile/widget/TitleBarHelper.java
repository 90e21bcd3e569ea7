/*
 * Finds the back, title and right-hand parts of a title bar inside the given view once, at
 * construction, and offers setters that show and wire them. Each setter first checks that its
 * views were found, so a layout lacking a part is left unchanged. Resource ids of zero or below
 * and empty strings mean keep the current icon, background or text, which lets the shorter
 * overloads pass through to the full ones.
 */
package com.torbelio.voice.mobile.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvifen.alaya.core.ResourceUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.solvifen.solo.R;

public class TitleBarHelper {

    private BaseActivity activity;

    private View view;

    private View backContainer;

    private ImageView backIcon;

    private TextView titleView;

    private View rightContainer;

    private TextView rightText;

    public TitleBarHelper(BaseActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        init();
    }

    public void init() {
        backContainer = ApiUtil.findViewIn(view, R.id.pll_back);
        backIcon = ApiUtil.findViewIn(view, R.id.iv_left);
        titleView = ApiUtil.findViewIn(view, me.nereo.selector.R.id.tv_title);

        rightContainer = ApiUtil.findViewIn(view, R.id.pll_right);
        rightText = ApiUtil.findViewIn(view, R.id.tv_right);
    }

    public void showDefaultBack() {
        setBackButton(-1, null);
    }

    /**
     * With no listener given, a click falls back to the activity's onBackCode; showDefaultBack
     * relies on this by passing -1 and null.
     */
    public void setBackButton(int resouceId, View.OnClickListener onClickListener) {
        if (backContainer != null && backIcon != null) {
            backContainer.setVisibility(View.VISIBLE);
            if (onClickListener == null) {
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackCode();
                    }
                };
            }
            backContainer.setOnClickListener(onClickListener);
            if (resouceId > 0) {
                backIcon.setBackgroundResource(resouceId);
            }
        }
    }

    public void setRightButton(View.OnClickListener onClickListener) {
        // The empty string keeps whatever text the right view already shows.
        setRightButton(-1, "", onClickListener);
    }

    public void setRightText(String message, View.OnClickListener onClickListener) {
        setRightButton(-1, message, onClickListener);
    }

    public void setRightButton(int resouceId, String massage, View.OnClickListener onClickListener) {
        if (rightContainer != null && rightText != null) {
            // The container becomes visible and takes the listener, even a null one, whatever text
            // or background arguments come in.
            rightContainer.setVisibility(View.VISIBLE);
            if (rightContainer != null) {
                rightContainer.setOnClickListener(onClickListener);
            }
            if (rightText != null && resouceId > 0) {
                rightText.setBackgroundResource(resouceId);
            }
            if (!TextUtils.isEmpty(massage)) {
                rightText.setText(massage);
            }
        }
    }

    public void setRightVisible(boolean visiableFlag) {
        ApiUtil.setVisible(rightContainer, visiableFlag);
    }

    /**
     * Ids of zero or below are ignored entirely, so the title is not even made visible.
     */
    public void setTitle(int resId) {
        if (titleView != null && resId > 0) {
            setTitle(ResourceUtils.getString(resId));
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            // The title is made visible even for an empty string, in which case the previous text
            // stays.
            titleView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
    }

}
