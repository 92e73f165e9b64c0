package com.norbetro.online.fragment.homefragment

import android.view.View
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel

/**
 * The check mark of a report row: taps it like the row itself (which checks or unchecks the report
 * in edit mode).
 */
internal class ItemCheckClickListener(
    private val adapter: OnceShopReportFragment.ReportListAdapter,
    private val item: PatrolReportUploadModel
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.onItemClickListener?.onItemClick(adapter, v, adapter.data.indexOf(item))
    }
}
