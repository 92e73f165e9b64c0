/*
 * Retracts the given instance's next step on a worker thread, then fetches the form data saved for
 * the instance that comes back. On the UI thread, the dialog is cancelled. Only when form data
 * arrived does the activity take the retracted instance and switch to its next step.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.patrolprocess.PatrolProcessFormBean
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * 回退流程
 */
internal class NewShopReportDetailsActivityRetractProcessStep(private val bean: PatrolProcessInstanceBean, private val activity: NewShopReportDetailsActivity) : Function1<AnkoAsyncContext<PatrolProcessInstanceBean>, Unit> {
    override fun invoke(v: AnkoAsyncContext<PatrolProcessInstanceBean>) {

        v.uiThread {
            activity.showWaitDialog()
        }

        // bean.id and bean.nextStep.id must be non-null, or !! throws here.
        val retractedProcessInstance = PatrolProcessManager.retractStep(bean.id!!, bean.nextStep!!.id!!)

        var processInstanceFormBean: PatrolProcessFormBean? = null

        //请求该实例已存数据
        if (retractedProcessInstance?.id != null) {
            // If the retract returns null or no id, the form bean stays null and the UI is left as
            // it was.
            processInstanceFormBean = PatrolProcessManager.queryFormData(retractedProcessInstance.id!!)
        }

        v.uiThread {
            activity.cancleDialog()

            //切换UI
            if (processInstanceFormBean != null) {

                activity.processInstance = retractedProcessInstance

                // retractToNextStep runs only when the new next step has a form type.
                activity.processInstance?.nextStep?.form?.type?.let { activity.retractToNextStep(it, processInstanceFormBean) }
            }
        }
    }
}
