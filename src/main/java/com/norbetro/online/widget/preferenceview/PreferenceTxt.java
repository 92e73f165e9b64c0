package com.norbetro.online.widget.preferenceview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbetro.online.R;

/**
 * 设置项: one row of a filter or form, a label on the left and the current value (or an edit field)
 * on the right, ending in an arrow that marks the row as tappable. The texts, colours and sizes
 * come from the PreferenceTxt attributes (1 left text, 2 its colour, 3 its size; 5, 6, 7 the same
 * for the right) and can be changed in code.
 */
public class PreferenceTxt extends LinearLayout {
    private final TextView leftTxt;
    private final TextView rightTxt;
    private final EditText rightEdit;

    public PreferenceTxt(Context context) {
        this(context, null);
    }

    public PreferenceTxt(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceTxt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(15);
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(padding, 0, padding, 0);
        }
        setMinimumHeight(dp(48));

        leftTxt = new TextView(context);
        leftTxt.setTextColor(Color.parseColor("#333333"));
        leftTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(leftTxt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightTxt = new TextView(context);
        rightTxt.setTextColor(Color.parseColor("#999999"));
        rightTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightTxt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        rightTxt.setSingleLine(true);
        rightTxt.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams rightLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        rightLp.leftMargin = dp(10);
        addView(rightTxt, rightLp);

        rightEdit = new EditText(context);
        rightEdit.setBackground(null);
        rightEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        rightEdit.setSingleLine(true);
        rightEdit.setVisibility(GONE);
        addView(rightEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        TextView arrow = new TextView(context);
        arrow.setText("\u203A");
        arrow.setTextColor(Color.parseColor("#999999"));
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        LayoutParams arrowLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowLp.leftMargin = dp(6);
        addView(arrow, arrowLp);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PreferenceTxt);
            applyText(leftTxt, ta.getString(1), ta.getColor(2, -1), ta.getDimension(3, -1f));
            applyText(rightTxt, ta.getString(5), ta.getColor(6, -1), ta.getDimension(7, -1f));
            if (ta.hasValue(2)) {
                leftTxt.setTextColor(ta.getColor(2, 0));
            }
            if (ta.hasValue(6)) {
                rightTxt.setTextColor(ta.getColor(6, 0));
            }
            ta.recycle();
        }
    }

    private static void applyText(TextView view, String text, int color, float size) {
        if (text != null) {
            view.setText(text);
        }
        if (color != -1) {
            view.setTextColor(color);
        }
        if (size != -1f) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public String getLeftText() {
        return leftTxt.getText().toString();
    }

    public void setLeftText(String text) {
        leftTxt.setText(text);
    }

    public void setLeftTextColor(int color) {
        leftTxt.setTextColor(color);
    }

    public String getRightText() {
        return rightTxt.getText().toString();
    }

    public void setRightText(String text) {
        rightTxt.setText(text);
    }

    /** Turns the right side into an edit field holding text. */
    public void setRightEditContent(String text) {
        rightTxt.setVisibility(GONE);
        rightEdit.setVisibility(VISIBLE);
        rightEdit.setText(text);
    }

    /** What was typed into the right edit field ("" when it is not in use). */
    public String getRightEditContent() {
        return rightEdit.getVisibility() == VISIBLE ? rightEdit.getText().toString().trim() : "";
    }

    /** Shows the row when visible is true, else removes it from the layout (GONE). */
    public void setGone(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /** Left and right padding of dp density-independent pixels (top and bottom kept). */
    public void setPadding(float dp) {
        setPadding(dp(dp), getPaddingTop(), dp(dp), getPaddingBottom());
    }
}
