/*
 * Binds each check-item statistic to one recycler row: BaseQuickAdapter inflates the constructor's
 * layout and calls convert once per bound item to show the item name and two counts.
 */
package com.norbetro.online.adapter.patrolstatistics

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsCheckItem

class PatrolStatisticsCheckItemAdapter(data: List<PatrolStatisticsCheckItem>) :
    BaseQuickAdapter<PatrolStatisticsCheckItem, BaseViewHolder>(
        R.layout.patrol_statistics_check_item_detail_rv_item, data
    ) {

        override fun convert(helper: BaseViewHolder, item: PatrolStatisticsCheckItem) {
            helper.setText(R.id.check_item_name, item.checkItem)
            // Each count becomes a string followed by the same localized suffix, so both count
            // views share one format.
            helper.setText(R.id.problem_count, item.problemItem.toString() + mContext.getString(R.string.to_store_next))
            helper.setText(R.id.total_count, item.checkItemTotal.toString() + mContext.getString(R.string.to_store_next))
        }
    }
