/*
 * Loads task detail on an Anko background thread and stores its data in the activity's taskModel.
 * It then switches to the UI thread to dismiss the dialog and show the task name. No dialog is
 * opened here, and on failure nothing is shown.
 */
package com.norbetro.online.activity

import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.TaskListModel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

fun ReportPreviewActivity.getTaskDetailTask() {
    doAsync {
        val retrofitService = RetrofitManager.getRetrofitService()
        val call = retrofitService.getTaskDetail(mShopReportModel?.taskId)
        var commomResp: CommonResp<TaskListModel>? = null
        try {
            commomResp = RetrofitManager.transFormer(call.execute())
            // Assigned on the background thread before uiThread runs, so the UI block reads the
            // new value. If the call throws, the previous taskModel is kept.
            taskModel = commomResp.data
        } catch (e: Exception) {
            e.printStackTrace()
        }
        uiThread {
            cancleDialog()
            // Nothing happens beyond dismissing the dialog when the response is null or failed.
            if (commomResp != null && commomResp.isSucceed()) {
                val tvTask: TextView = findViewById(R.id.tv_report_task)
                tvTask.text = if (taskModel?.name != null) taskModel?.name else "--"
            }
        }
    }
}
