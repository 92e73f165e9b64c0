/*
 * Shows the wait dialog first, then fetches the customized config with a blocking call off the UI
 * thread. It passes the parsed response and its enable flag to CheckCustomizedConfigResultUi.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.model.CustomizedConfig
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class CheckCustomizedConfigAsync(val activity: NewTaskDetailsActivity) : Function1<AnkoAsyncContext<NewTaskDetailsActivity>, Unit> {
    override fun invoke(it: AnkoAsyncContext<NewTaskDetailsActivity>) {

        it.uiThread(CheckCustomizedConfigDialogUi())

        val customizedConfig = RetrofitManager.getRetrofitService().getCustomizedConfig()
        // This stays null if execute or transFormer throws, and the result step treats that as a
        // failure.
        var resp: CommonResp<CustomizedConfig>? = null
        /*** 失败默认false ***/
        var enableCustomizedConfig: Boolean = false
        try {
            val response = customizedConfig.execute()
            resp = RetrofitManager.transFormer(response)

            // A missing data object or a missing enable flag gives false.
            enableCustomizedConfig = resp.data?.enable ?: false
        } catch (e: Exception) {
        }
        it.uiThread(CheckCustomizedConfigResultUi(this, resp, enableCustomizedConfig))
    }
}
