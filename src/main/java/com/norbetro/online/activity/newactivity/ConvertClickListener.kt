/*
 * Forwards a click on a list row to the adapter's activity, passing the TaskInputItem captured
 * when the listener was created.
 */
package com.norbetro.online.activity.newactivity

import android.view.View

// 列表项点击时交给所在的 TaskCreateActivity 处理
internal class ConvertClickListener(private val adapter: TaskCreateActivity.RecAdapter,
                                    private val item: TaskCreateActivity.TaskInputItem) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.activity.doAction(item)
    }
}
