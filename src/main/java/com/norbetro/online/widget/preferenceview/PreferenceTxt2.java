package com.norbetro.online.widget.preferenceview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The PreferenceTxt row as used on the patrol scoring screens (template and duty person rows).
 */
public class PreferenceTxt2 extends PreferenceTxt {
    public PreferenceTxt2(Context context) {
        super(context);
    }

    public PreferenceTxt2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceTxt2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
