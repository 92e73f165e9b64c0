/*
 * Fetches the customized configuration on the IO dispatcher while a wait dialog is shown, stores
 * its enable flag in AppConfig, then opens the new-spot-shop flow; on failure it toasts the
 * server's error text or a generic request error.
 */
package com.norbetro.online.activity.task

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.config.AppConfig
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 检查客户化配置并进入摸店界面，对应 [TaskDetailsActivity.PatrolRouter.checkCustomizedConfigAndGo]。 */
suspend fun TaskDetailsActivity.PatrolRouter.checkCustomizedConfigAndGo(taskDetails: TaskListModel) {
    activity.apply { showWaitDialog() }
    val resp = withContext(Dispatchers.IO) { getCustomizedConfig() }
    activity.apply { cancleDialog() }
    when {
        resp?.isSucceed() == true -> {
            // A missing data or enable value is stored as false before navigating.
            AppConfig.customizedConfig = resp.data?.enable ?: false
            gotoNewSpotShop(taskDetails)
        }
        TextUtils.isEmpty(resp?.errorDescription) ->
            activity.koToast(activity.getString(R.string.str_request_error))
        else -> activity.koToast(resp?.errorDescription ?: "")
    }
}
