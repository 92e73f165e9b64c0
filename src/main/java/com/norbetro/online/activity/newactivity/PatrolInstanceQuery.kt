/*
 * Reloads an existing process instance by id on the IO dispatcher while a wait dialog is shown. It
 * then stores whether the config is customized and, if it is, relabels the upload button.
 */
package com.norbetro.online.activity.newactivity

import android.widget.Button

import com.norbetro.online.manager.PatrolProcessManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PatrolInstanceQuery(private val instanceId: String, private val activity: NewSpotShopActivity) {
    suspend fun run() {
        activity.showWaitDialog(false)
        // Unlike starting a new instance, this path does not check for a null result, and no retry
        // dialog follows.
        activity.processInstance = withContext(Dispatchers.IO) {
            PatrolProcessManager.queryInstance(instanceId)
        }
        activity.patrolDetailsVm.customizedConfig.value = activity.isCustomizedConfig()
        if (activity.patrolDetailsVm.customizedConfig.value == true) {
            activity.findViewById<Button>(com.norbetro.online.R.id.upload_btn).text = activity.getString(com.norbetro.online.R.string.txt_btn_next)
        }
        activity.cancleDialog()
    }
}
