/*
 * Applies a care-off result on the UI thread: the dialog is closed in every case, success finishes
 * the activity and shows a success toast, and failure toasts the server's error description.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.Util
import com.norbetro.online.util.koToast

class TaskCareOffUiAction(val task:TaskCareOffTask,val isSucceed:Boolean,val commonResp:CommonResp<*>?):(NewTaskDetailsActivity)->Unit{
    override fun invoke(activity: NewTaskDetailsActivity) {
        task.activity.cancelDialog()
        if (isSucceed){
            task.activity.finish()
            task.activity.koToast(task.activity.resources.getString(R.string.task_care_of_suceess))
        }else{
            var toastMsg = commonResp?.errorDescription
            // The fallback applies whenever there is no description, online or offline.
            if (commonResp?.errorDescription == null){
                toastMsg = task.activity.resources.getString(R.string.toast_get_data_faild)
            }
            task.activity.koToast(toastMsg.toString())
        }
    }
}
