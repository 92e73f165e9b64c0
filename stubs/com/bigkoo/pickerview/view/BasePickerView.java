// Stand-in for Android-PickerView 3.2.x (com.bigkoo.pickerview.view.BasePickerView): a picker
// shown over the activity (a dimmed layer on the decor view, its content at the bottom) or in a
// dialog. Subclasses call initViews, init and initEvents, then put their views into
// contentContainer.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePickerView {

    private static final int DIM_COLOR = 0x60000000;

    private final Context ctx;
    protected ViewGroup contentContainer;
    /** The layer that holds contentContainer; a tap on it outside the content may dismiss. */
    private ViewGroup rootView;
    /** Where the layer is added when shown; the activity's content view unless set. */
    private ViewGroup decorView;
    private boolean dialogMode;
    private Dialog dialog;
    private boolean outSideCancelable;
    private boolean dialogOutSideCancelable = true;
    /** The view the picker was shown for; handed to the select listeners. */
    private View clickView;

    public BasePickerView(Context context) {
        this.ctx = context;
    }

    /** Builds the layer and the content container; gravity places the content (bottom if none). */
    protected void initViews(int gravity) {
        rootView = new FrameLayout(ctx);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer = new FrameLayout(ctx);
        contentContainer.setClickable(true);
        int contentGravity = gravity == Gravity.NO_GRAVITY ? (dialogMode ? Gravity.CENTER : Gravity.BOTTOM) : gravity;
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, contentGravity));
    }

    /** Picks where the layer goes: a dialog, the decor view given, or the activity's content. */
    protected void init() {
        if (dialogMode) {
            dialog = new Dialog(ctx);
            dialog.setCanceledOnTouchOutside(dialogOutSideCancelable);
            dialog.setCancelable(dialogOutSideCancelable);
        } else {
            rootView.setBackgroundColor(DIM_COLOR);
            if (decorView == null) {
                Activity activity = findActivity(ctx);
                if (activity == null) throw new IllegalStateException("A picker needs an Activity or a decor view");
                decorView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            }
        }
    }

    /** A tap on the dimmed layer outside the content dismisses when outSideCancelable is set. */
    protected void initEvents() {
        rootView.setOnClickListener(v -> {
            if (outSideCancelable) dismiss();
        });
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    protected void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    protected void setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
    }

    public void setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
    }

    /** In dialog form: whether a tap outside the dialog (or Back) cancels it. */
    public void setDialogOutSideCancelable(boolean cancelable) {
        this.dialogOutSideCancelable = cancelable;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);
        }
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    /** The view handed to the select listeners: the one shown for, else the picker's own. */
    protected View getClickView() {
        return clickView != null ? clickView : rootView;
    }

    public void show() {
        show(null, true);
    }

    public void show(View v, boolean withAnim) {
        clickView = v;
        if (isShowing()) return;
        if (dialog != null) {
            if (rootView.getParent() == null) dialog.setContentView(rootView);
            dialog.show();
        } else {
            decorView.addView(rootView);
            rootView.requestFocus();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : rootView.getParent() != null;
    }
}
