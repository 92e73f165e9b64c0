/*
 * Loads one patrol report's details on a worker thread, with a wait dialog shown before the call
 * and cancelled after it. When the process-inspection flag is on and the report carries a process
 * instance id, it also queries that instance and whether its next step can be rejected, still off
 * the main thread. On success, the UI thread stores the report, the instance and the reject flag
 * on the activity, runs checkProcess and then setData. On failure, it hides the main layouts and
 * shows a toast.
 */
package com.norbetro.online.activity.newactivity

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.norbetro.online.R
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.koToast
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * 获取巡店详情信息
 */
internal class NewShopReportDetailsActivityGetRePortDetails(private val activity: NewShopReportDetailsActivity) : Function1<AnkoAsyncContext<NewShopReportDetailsActivity>, Unit> {
    override fun invoke(v: AnkoAsyncContext<NewShopReportDetailsActivity>) {

        v.uiThread {
            activity.showWaitDialog()
        }

        val followerList = RetrofitManager.getRetrofitService().getOnceReportDetails(activity.reportId)

        var isSucceed = false
        var commonResp: CommonResp<PatrolReportUploadModel>? = null
        try {
            val response = followerList.execute()

            commonResp = RetrofitManager.transFormer(response)

            isSucceed = commonResp.isSucceed()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 查询流程实例及是否可驳回当前步骤
        var netBeanInstance: PatrolProcessInstanceBean? = null
        var canRejectStep = false

        // This lookup only needs commonResp.data to hold an instance id; it does not check
        // isSucceed. Its results are kept only when isSucceed is true.
        if (PatrolProcessManager.processInspectionCommon) {

            if (commonResp?.data?.processInstanceId != null) {
                netBeanInstance = PatrolProcessManager.queryInstance(commonResp.data!!.processInstanceId!!)

                // canRejectStep stays false unless both the instance id and its next step id are
                // known.
                if (netBeanInstance?.id != null && netBeanInstance.nextStep?.id != null) {
                    canRejectStep = PatrolProcessManager.canRejectStep(netBeanInstance.id!!, netBeanInstance.nextStep!!.id!!)
                }
            }
        }

        // A val copy of the outcome is passed to the UI-thread block.
        val isSucceed1 = isSucceed

        v.uiThread {
            activity.cancleDialog()
            if (isSucceed1) {
                // The report, instance and reject flag are all set before checkProcess and setData
                // run.
                activity.mShopReportModel = commonResp?.data

                activity.processInstance = netBeanInstance
                activity.canRejectStep = canRejectStep
                // checkProcess is called only when an instance was found. The form type it
                // receives may still be null.
                activity.processInstance?.let { instance -> activity.checkProcess(instance.nextStep?.form?.type) }

                //相应模板
                activity.setData()

            } else {
                //隐藏主布局
                activity.findViewById<RelativeLayout>(R.id.re_dynamic_layout).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.ll_classify).visibility = View.GONE

                // A literal "null" string counts as empty. For example, an errorDescription of
                // "null" makes the toast show the toast_get_data_faild text instead.
                var errormsg = commonResp?.errorDescription
                if ("null" == errormsg || TextUtils.isEmpty(errormsg)) {
                    errormsg = activity.resources.getString(R.string.toast_get_data_faild)
                }

                activity.koToast("$errormsg")
            }
        }
    }
}
