/*
 * Applies a task-detail result on the UI thread: success refreshes the screen through setData, and
 * failure shows a toast whose fallback text depends on connectivity.
 */
package com.norbetro.online.activity.newactivity

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.util.Util
import com.norbetro.online.util.koToast

class GetDetailsUiAction(val task: GetDetailsTask ,val isSucceed:Boolean,val commonResp: CommonResp<TaskListModel>?) : (NewTaskDetailsActivity) ->Unit {
    override fun invoke(activity: NewTaskDetailsActivity) {
        if (isSucceed){
            task.activity.setData()
        }else{
            var toastMsg:String? =commonResp?.errorDescription
            if (Util.isNetworkAvailable(task.activity)){
                // Online, a missing, empty or literal "null" description becomes the task_delete
                // text; for example, a call that threw leaves commonResp null, so the toast shows
                // that text.
                if ("null" == toastMsg || TextUtils.isEmpty(toastMsg)){
                    toastMsg = task.activity.resources.getString(R.string.task_delete)
                }
            }else{
                // Offline, the same cases fall back to toast_get_data_faild.
                if ("null" == commonResp?.errorDescription || TextUtils.isEmpty(commonResp?.errorDescription)){
                    toastMsg = task.activity.resources.getString(R.string.toast_get_data_faild)
                }
            }
            task.activity.koToast(toastMsg.toString())
        }
    }
}
