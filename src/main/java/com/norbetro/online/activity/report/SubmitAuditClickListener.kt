/*
 * Handles report submission: it stops with a toast when no score item has an audit status,
 * otherwise builds one rectify record per score item and opens a confirmation dialog showing
 * passed and total counts before calling submitVerifyRecord.
 */
package com.norbetro.online.activity.report

import android.view.View
import com.norbetro.online.R
import com.norbetro.online.dialog.AuditMessageDialog
import com.norbetro.online.model.patrol.AuditStatus
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyFileModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.util.koToast

class SubmitAuditClickListener(private val activity: CruiseShopAuditActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        //至少有一项已审核才能提交报告
        val patrolScoreItemArray = ArrayList<PatrolScoreItemModel>()
        for (itemModel in activity.patrolScoreData) {
            // An empty status counts as unaudited, the same as null.
            if (itemModel.auditStatus != null && itemModel.auditStatus!!.isNotEmpty()) {
                patrolScoreItemArray.add(itemModel)
            }
        }
        if (patrolScoreItemArray.isEmpty()) {
            activity.koToast(activity.getString(R.string.cant_submit_patrol_report))
            return
        }
        // A report without an id aborts silently.
        val reportId = activity.reportDetail.id ?: return
        val records = ArrayList<RectifyRecordModel>()
        for (itemModel in activity.patrolScoreData) {
            val record = RectifyRecordModel()
            record.nodeId = itemModel.templateNodeId
            record.content = itemModel.auditRemark
            if (itemModel.auditPics.isNotEmpty()) {
                record.files = ArrayList()
                for (picItemModel in itemModel.auditPics) {
                    val fileModel = RectifyFileModel()
                    fileModel.key = picItemModel.imgUploadKey
                    fileModel.fileUrl = picItemModel.imgUrl
                    record.files?.add(fileModel)
                }
            }
            // Only upload keys are sent; each file URL is cleared after being copied.
            record.files?.map { it.fileUrl = null }
            record.reportId = reportId
            // Each record gets its own copy of the activity's notifier list.
            record.notifier = ArrayList()
            record.notifier?.addAll(activity.notifiers)
            // A null status becomes PASS, so unaudited items are submitted and counted as passed;
            // an empty status stays empty and is not counted.
            record.verifyStatus = itemModel.auditStatus ?: AuditStatus.PASS.name
            records.add(record)
        }
        // For example, 3 passing records out of 5 gives the dialog 3 and 5.
        val qualified = records.filter { it.verifyStatus == AuditStatus.PASS.name }
        AuditMessageDialog(activity)
                .setContentOptions(qualified.size, records.size)
                .setConfirmClickListener { activity.submitVerifyRecord(reportId, records) }
                .show()
    }

}
