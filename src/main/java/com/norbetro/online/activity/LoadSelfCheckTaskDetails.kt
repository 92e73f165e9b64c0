/*
 * Fetches the task behind the current report's taskId and shows its name in the report task label.
 * A wait dialog is shown first, the request runs on the IO dispatcher, and the rest resumes on the
 * calling context. There it dismisses the dialog, then either fills the label or shows an error
 * toast.
 */
package com.norbetro.online.activity

import android.text.TextUtils
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReportPreviewActivity.selfCheckTaskDetailsTask() {
    showWaitDialog()

    // Declared outside withContext so the result can cross back to the calling context. It stays
    // null if the request throws, which sends control to the error branch.
    var commonResp: CommonResp<TaskModel>? = null

    // 异步线程
    withContext(Dispatchers.IO) {
        val retrofitService = RetrofitManager.getRetrofitService()
        val call = retrofitService.getSelfCheckTaskDetails(mShopReportModel?.taskId)
        try {
            commonResp = RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ui线程
    cancleDialog()
    if (commonResp != null && commonResp!!.isSucceed()) {
        val taskModel: TaskModel? = commonResp?.data
        // A successful response with no data, or a task with no name, shows "--".
        findViewById<TextView>(R.id.tv_report_task).text = taskModel?.name ?: "--"
    } else {
        // An error description that is empty, null or the literal text "null" is replaced by the
        // generic request-error string.
        val str = if ("null" == commonResp?.errorDescription || TextUtils.isEmpty(commonResp?.errorDescription)) resources.getString(R.string.str_request_error) else commonResp?.errorDescription
        koToast(str.toString())
    }
}
