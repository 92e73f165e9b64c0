/*
 * Fills rows of a per-store or per-group comparison list with a name and two problem rates. The
 * caller sets dimension before the list binds, and convert reads it each time a row is bound.
 * Changing dimension later only affects rows that are bound again.
 */
package com.norbetro.online.adapter.patrolstatistics

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.patrolstatistics.PatrolResultStatisticsOther

class PatrolStatisticsOtherAdapter(data: List<PatrolResultStatisticsOther>) :
    BaseQuickAdapter<PatrolResultStatisticsOther, BaseViewHolder>(
        R.layout.patrol_statistics_other_detail_rv_item, data
) {

        companion object{
            @JvmStatic
            val DIMENSION_STORE=1
            @JvmStatic
            val DIMENSION_GROUP=2
        }

    /**
     * Any value other than DIMENSION_STORE, including the default 0, falls through to the group
     * branch in convert.
     */
    var dimension: Int = 0

    override fun convert(helper: BaseViewHolder, item: PatrolResultStatisticsOther) {

        // The id chosen by dimension is looked up in the item's own nameMap, and a missing key
        // gives null.
        if (dimension == DIMENSION_STORE) {
            helper.setText(com.kunteng.eye.R.id.store_name, item.nameMap[item.storeId])
        } else {
            helper.setText(com.kunteng.eye.R.id.store_name, item.nameMap[item.groupId])
        }

        // Zero is written as "0%" instead of the template's "0.0%"; other values keep Double
        // formatting, so 12.5 shows "12.5%".
        if (item.snapProblemRate == 0.0) {
            helper.setText(R.id.shot_problem_rate, "0%")
        } else {
            helper.setText(R.id.shot_problem_rate, "${item.snapProblemRate}%")
        }
        if (item.posProblemRate == 0.0) {
            helper.setText(R.id.cash_register_problem_rate, "0%")
        } else {
            helper.setText(R.id.cash_register_problem_rate, "${item.posProblemRate}%")
        }


    }

}
