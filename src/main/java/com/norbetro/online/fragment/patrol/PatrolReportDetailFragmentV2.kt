package com.norbetro.online.fragment.patrol

import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.patrolprocess.PatrolProcessFormBean
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PatrolReportDetailFragmentV2 : BaseFragment() {

    private var processInstance: PatrolProcessInstanceBean? = null
    var rectifyRecordList = arrayListOf<RectifyRecordModel>()
    private var reportModel: PatrolReportUploadModel? = null

    //流转类型与流转原因
    private var circulateType: String? = null
    private var circulateReason: String? = null
    private fun retractProcessStep() {
        // All guards return before the wait dialog opens, so these exits need no cancel.
        lifecycleScope.launch {
            //获取流程详情的流程bean
            val instance = processInstance ?: return@launch
            //获取流程详情的instanceid
            val instanceId = instance.id ?: return@launch
            //获取下一步的formId
            val nextForm = instance.nextStep ?: return@launch
            val nextFormId = nextForm.id ?: return@launch
            showWaitDialog()      // 1、先流转途径
            //从1中找到对应的form(*)
            val commentsListResp = withContext(Dispatchers.IO) {
                retractCommonResp(instance)
            }
            //没找到下一步的form提示报告状态已流转并刷新页面
            if (commentsListResp == null || !commentsListResp.isSucceed()
                || commentsListResp.data?.id == null
            ) {
                // Shows the server's error text when present, otherwise a fixed
                // already-transferred message, then reloads instead of navigating.
                koToast(commentsListResp?.errorDescription ?: "报告状态已流转")
                reLoadPatrolData()
                return@launch
            }
            // The four loads run concurrently on IO and are awaited only after all have started.
            val formDeffered = async(Dispatchers.IO) {
                retractStep1(commentsListResp, nextForm)
            }


            val instanceDeffered = async(Dispatchers.IO) {
                PatrolProcessManager.queryInstance(processInstance?.id!!)
            }

            val recordDeffered = async(Dispatchers.IO) {
                getRectifyRecords()
            }

            val verifyDeffered = async(Dispatchers.IO) {
                verifyRecordData
            }

            val newForm = formDeffered.await()
            // The refreshed instance replaces the field, so the next-step form type checked below
            // comes from it, not from the instance captured above.
            processInstance = instanceDeffered.await()
            // The list is rebuilt rather than appended to: rectify records first, then verify
            // records.
            rectifyRecordList.clear()
            rectifyRecordList.addAll(recordDeffered.await())
            rectifyRecordList.addAll(verifyDeffered.await())

            cancleDialog()

            // Navigation happens only when the new form loaded and the refreshed instance still
            // has a next-step form type.
            if (newForm != null)
                processInstance?.nextStep?.form?.type?.let {
                    retractToNextStep(it, newForm)
                }
        }
    }

    private fun retractToNextStep(
        formType: String,
        patrolFormBean: PatrolProcessFormBean
    ) {
        // Each branch publishes the current instance, records and report before navigating so the
        // destination can read them; COPY and EXPLORATION_FOLLOW_UP open their own editors, the
        // other three share the report editor, and unlisted types do nothing.
        when (formType) {
            ProcessFormTypeConstant.COMMON -> {
                emitEvent(ProcessReportDetailEvent(processInstance, rectifyRecordList, reportModel))
                circulateType = TransferReasonConstant.TRANSFER
                circulateReason = getString(R.string.circulation_way)
                navByActionId(R.id.action_processReportDetailFragment_to_processReportEditFragment)
            }
            ProcessFormTypeConstant.COPY -> {
                emitEvent(ProcessReportDetailEvent(processInstance, rectifyRecordList, reportModel))
                circulateType = TransferReasonConstant.TRANSFER
                circulateReason = getString(R.string.circulation_way)
                navByActionId(R.id.action_processReportDetailFragment_to_processShareToMeComEditFragment)
            }
            ProcessFormTypeConstant.ACTUAL_USE_TIME -> {
                emitEvent(ProcessReportDetailEvent(processInstance, rectifyRecordList, reportModel))
                circulateType = TransferReasonConstant.TRANSFER
                circulateReason = getString(R.string.circulation_way)
                navByActionId(R.id.action_processReportDetailFragment_to_processReportEditFragment)
            }
            ProcessFormTypeConstant.COUNTERSIGN -> {
                emitEvent(ProcessReportDetailEvent(processInstance, rectifyRecordList, reportModel))
                circulateType = TransferReasonConstant.TRANSFER
                circulateReason = getString(R.string.circulation_way)
                navByActionId(R.id.action_processReportDetailFragment_to_processReportEditFragment)
            }
            ProcessFormTypeConstant.EXPLORATION_FOLLOW_UP -> {
                emitEvent(ProcessReportDetailEvent(processInstance, rectifyRecordList, reportModel))
                circulateType = TransferReasonConstant.TRANSFER
                circulateReason = getString(R.string.circulation_way)
                navByActionId(R.id.action_processReportDetailFragment_to_processSquareReportEditFragment)
            }
        }
    }

}
