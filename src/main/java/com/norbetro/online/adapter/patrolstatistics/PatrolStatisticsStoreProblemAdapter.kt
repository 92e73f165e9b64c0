/*
 * Binds per-store problem counts to rows, showing the store name from the item's nameMap plus the
 * problem count and the total check-item count.
 */
package com.norbetro.online.adapter.patrolstatistics

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsStoreProblem

class PatrolStatisticsStoreProblemAdapter(data: List<PatrolStatisticsStoreProblem>) :
        BaseQuickAdapter<PatrolStatisticsStoreProblem, BaseViewHolder>(
                R.layout.patrol_statistics_store_problem_detail_rv_item, data
        ) {
    override fun convert(helper: BaseViewHolder, item: PatrolStatisticsStoreProblem) {
        // The name is always keyed by storeId, since this adapter has no dimension switch; a
        // storeId missing from nameMap gives null.
        helper.setText(com.kunteng.eye.R.id.store_name, item.nameMap[item.storeId])
        // Both counts get the same string-resource suffix as in the check-item adapter.
        helper.setText(R.id.problem_count, item.problemItem.toString() + mContext.getString(R.string.to_store_next))
        helper.setText(R.id.total_count, item.checkItemTotal.toString() + mContext.getString(R.string.to_store_next))
    }
}
