package com.torbelio.library.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout the dialogs' layouts group their rows in; children are laid out by their
 * ordinary LinearLayout parameters.
 */
public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context) {
        super(context);
    }

    /**
     * Lets layout XML inflate it; only the standard LinearLayout attributes are read.
     */
    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
