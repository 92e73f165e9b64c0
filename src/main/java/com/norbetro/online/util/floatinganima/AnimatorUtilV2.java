/*
 * Runs the show, hide and cancel animations for a floating view through the view's
 * ViewPropertyAnimator, so a scroll listener can drive them and learn through its AnimateListener
 * when each animation starts, ends or is cancelled.
 */
package com.norbetro.online.util.floatinganima;

import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 动画效果工具类
 */
public class AnimatorUtilV2 {

    /**
     * Shared by all animations here; it eases in and out rather than moving at constant speed.
     */
    private static final AccelerateDecelerateInterpolator LINEAR_INTERRPLATOR = new AccelerateDecelerateInterpolator();

    /**
     * 取消动画的效果
     *
     * @param listener 动画监听
     */
    public static void cancleAnima(View view, MyBehaviorV2.AnimateListener listener ){
        Log.e("cancle","********cancle******Show");
        // The listener is attached before cancel so that its onAnimationCancel is the one the
        // running animation reports to.
        view.animate().setListener(listener).cancel();
    }

    /**
     * 设置浮动按钮显示的动画效果
     *
     * @param listeners 动画监听
     */
    public static void showFab(View view, MyBehaviorV2.AnimateListener... listeners) {
        Log.e("SHowFab","********SHowFab******Show");
        // With no listener given, none is set here; when several are passed only the first is
        // used.
        if (listeners.length == 0){
            view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(600)
                    .setInterpolator(LINEAR_INTERRPLATOR)
                    .start();
        } else {
            view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(600)
                    .setInterpolator(LINEAR_INTERRPLATOR)
                    .setListener(listeners[0])
                    .start();
        }

    }

    /**
     * 隐藏浮动按钮的动画效果
     *
     * @param listener 动画监听
     */
    public static void hideFab(View view, MyBehaviorV2.AnimateListener listener) {
        Log.e("HIDEFab","**********HIDEFab****Show");
        // Shrinks to zero scale and full transparency over 600 ms, the reverse of showFab.
        view.animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setDuration(600)
                .setInterpolator(LINEAR_INTERRPLATOR)
                .setListener(listener)
                .start();
    }

}
