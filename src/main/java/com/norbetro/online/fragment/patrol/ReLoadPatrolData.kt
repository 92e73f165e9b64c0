/*
 * Reloads a patrol report detail screen. It starts five fetches in parallel on the IO dispatcher,
 * then awaits them in order to fill the fragment's report model, rectify record list and user
 * info, plus the template list for customized reports. When process inspection is enabled and the
 * report has a process instance id, it queries that instance and checks whether its next step can
 * be rejected. The process instance and reject flag are kept in locals and copied to the fragment
 * only at the end, while its activity is alive. Both return paths set isCheckDraft to false and
 * enableLoadReport to true.
 */
package com.norbetro.online.fragment.patrol

import android.text.TextUtils
import android.util.Log
import com.norbetro.online.R
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.util.koToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.reLoadPatrolData(fragment: PatrolReportDetailFragmentV2) {
    var processInstance: PatrolProcessInstanceBean? = null
    var canRejectStep = false
    fragment.showWaitDialog()
    // All five requests start here before any await, so they run concurrently. The report detail
    // decides later which results are used.
    val rectifyRecordDefer = async(Dispatchers.IO) {
        fragment.rectifyRecordResult()
    }
    val reportDetailDefer = async(Dispatchers.IO) {
        fragment.reportDetailResult()
    }
    val verifyRecordV3Defer = async(Dispatchers.IO) {
        fragment.verifyRecordV3Result()
    }
    val verifyRecordV2Defer = async(Dispatchers.IO) {
        fragment.verifyRecordV2Result()
    }
    val userInfoDefer = async(Dispatchers.IO) {
        fragment.userInfoResult()
    }

    // Returning here skips every await and every view update; only the two load flags are reset.
    if (!fragment.isActivityAlive()) {
        fragment.isCheckDraft = false
        fragment.enableLoadReport = true
        return
    }

    val reportDetailResp = reportDetailDefer.await()
    reportDetailResp?.run {
        if (!isSucceed) {
            fragment.cancleDialog()
            var message =  errorDescription
            // An error description that is empty or the literal text "null" falls back to the
            // generic load-failure string.
            if ("null" == message || TextUtils.isEmpty(message)){
                message =  fragment.resources.getString(R.string.toast_get_data_faild)
            }
            fragment.koToast(message.toString())
            // On failure mShopReportModel stays unchanged, and only this block is left, so the
            // process-instance query below can still run.
            return@run
        }
        fragment.mShopReportModel = data
        fragment.mShopReportModel?.let {
            // Clearing before adding keeps repeated reloads from duplicating records.
            fragment.rectifyRecordList.clear()
            fragment.rectifyRecordList.addAll(rectifyRecordDefer.await())
            // Example: ver "V3" with a processInstanceId appends V3 verify records after the
            // rectify records; any other report keeps only rectify records.
            if ("V3" == it.ver && it.processInstanceId != null) {
                fragment.rectifyRecordList.addAll(verifyRecordV3Defer.await())
            } else {
                verifyRecordV2Defer.await()
            }
            fragment.userInfo = userInfoDefer.await()
        }

        fragment.reportStatusListener?.onReportLoaded(fragment.mShopReportModel)

        // Templates load only when customizedReport is exactly true; false or null skips them.
        if (fragment.mShopReportModel?.customizedReport != true) {
            return@run
        }
        val patrolDisplayDefer = async(Dispatchers.IO) {
            loadCategoryTemplates(fragment)
        }
        fragment.templateList.clear()
        fragment.templateList.addAll(patrolDisplayDefer.await())
    }

    if (PatrolProcessManager.processInspectionCommon && fragment.mShopReportModel?.processInstanceId != null) {
        val resp = withContext(Dispatchers.IO) {
            queryProcessInstance(fragment)
        }
        if (resp == null || !resp.isSucceed) {
            var message =  resp?.errorDescription
            if ("null" == message || TextUtils.isEmpty(message)){
                message =  fragment.resources.getString(R.string.toast_get_data_faild)
            }
            fragment.koToast(message.toString())
        } else {
            processInstance = resp.data
            processInstance?.let { pi ->
                pi.id?.let {
                    pi.nextStep?.id?.let {
                        canRejectStep = withContext(Dispatchers.IO) {
                            canRejectPatrolStep(pi)
                        }
                    }
                }
            }
            fragment.reportStatusListener?.onProcessInstanceLoaded(processInstance, fragment.mShopReportModel)
        }
    }

    Log.i("NorbeTro", "PatrolReportDetailFragmentV2-reLoadPatrolData: ${Thread.currentThread().id} ${fragment.canRejectStep}")


    // Results are applied and the view refreshed only while the activity is alive.
    if (fragment.isActivityAlive()) {
        fragment.processInstance = processInstance
        fragment.canRejectStep = canRejectStep
        fragment.cancleDialog()
        fragment.checkReportSupport()
        fragment.refreshView()
    }
    fragment.isCheckDraft = false
    fragment.enableLoadReport = true
}
