/*
 * Background task that waits five seconds and then posts HideBtnUiCallback to the UI thread.
 */
package com.norbetro.online.fragment.patrol

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Function: 延时5秒后回到UI线程更新回到顶部/底部按钮
 */
internal class HideBtnTask(private val fragment: TemplatePatrolScoreFragment) :
    (AnkoAsyncContext<TemplatePatrolScoreFragment>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<TemplatePatrolScoreFragment>) {
        // The sleep blocks only the worker thread that runs this task, not the UI thread.
        Thread.sleep(5000)
        context.uiThread(HideBtnUiCallback(fragment))
    }
}
