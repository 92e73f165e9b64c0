/*
 * Drives a floating view from NestedScrollView scroll events: scrolling down fades and shrinks it
 * out, and scrolling up or landing exactly at the bottom brings it back, each through
 * AnimatorUtilV2's 600 ms animations. Every call passes a fresh inner AnimateListener whose
 * callbacks update the shared isAnimateIng and isShow fields, which gate the next scroll event.
 */
package com.norbetro.online.util.floatinganima;

import android.animation.Animator;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class MyBehaviorV2 implements NestedScrollView.OnScrollChangeListener {

    private View currentChildView;

    /**
     * 判断是否有动画
     */
    private boolean isAnimateIng = false;

    /**
     * 是否展示按钮
     */
    private boolean isShow = true;

    public MyBehaviorV2(View currentChildView) {
        this.currentChildView = currentChildView;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        // Scrolling down raises scrollY, so dy is negative: going from 100 to 140 gives -40 and
        // hides the view if it is shown and idle.
        float dy = oldScrollY - scrollY;

        //向下滑，需要隐藏
        if (dy < 0 && !isAnimateIng && isShow) {
            AnimatorUtilV2.hideFab(currentChildView,new AnimateListener());
        } else if (dy > 0 && !isAnimateIng && !isShow) {
            //向上滑，需要显示
            AnimatorUtilV2.showFab(currentChildView,new AnimateListener());
        }

        //滑到底部，需要显示
        //v.getChildAt(0).getHeight() 是ScrollView的内容高
        //v.getHeight()是ScrollView的高
        //scrollY是ScrollView滚动条Y轴滚动的距离（屏幕顶端距离）
        int sheight = v.getChildAt(0).getHeight();
        // Scrolling stops at content height minus viewport height, so this matches only the bottom
        // position.
        if (scrollY + v.getHeight() == sheight) {
            //取消动画，并显示按钮
            //如果在动画过程中到底，取消动画
            if (isAnimateIng) {
                // The cancel reports to this new listener, which clears isAnimateIng; isShow is
                // then forced to false so the show below runs.
                AnimatorUtilV2.cancleAnima(currentChildView,new AnimateListener());
                isShow = false;
            }
            if (!isShow) {
                AnimatorUtilV2.showFab(currentChildView,new AnimateListener());
            }
        }


    }

    //重写动画监听接口，给动画加上自定义属性
    public class AnimateListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            //设置正在执行动画
            isAnimateIng = true;
            //改变动画显示状态
            isShow = !isShow;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            //设置没有动画在执行
            isAnimateIng = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            //设置没有动画在执行，但是也不改变显示-隐藏的状态
            isAnimateIng = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

}
