package com.norbetro.online.util.floatinganima;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 动画效果工具类 for MyBehavior: the same show/hide/cancel animations as AnimatorUtilV2, reporting
 * to MyBehavior's listener.
 */
public class AnimatorUtil {

    private static final AccelerateDecelerateInterpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    /** 取消动画: the listener is attached first, so it hears the cancel. */
    public static void cancleAnima(View view, MyBehavior.AnimateListener listener) {
        view.animate().setListener(listener).cancel();
    }

    /** 显示: scale and alpha back to 1 over 600 ms. */
    public static void showFab(View view, MyBehavior.AnimateListener listener) {
        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(600)
                .setInterpolator(INTERPOLATOR).setListener(listener).start();
    }

    /** 隐藏: scale and alpha to 0 over 600 ms. */
    public static void hideFab(View view, MyBehavior.AnimateListener listener) {
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(600)
                .setInterpolator(INTERPOLATOR).setListener(listener).start();
    }
}
