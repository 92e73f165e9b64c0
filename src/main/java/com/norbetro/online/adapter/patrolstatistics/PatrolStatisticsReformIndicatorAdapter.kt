/*
 * Binds rectification statistics to rows. Each row is labelled with a store, group or user name
 * chosen by dimension and shows the rectification rate and its completion rate. The caller sets
 * dimension to one of the three companion constants before binding, and convert reads it for every
 * row.
 */
package com.norbetro.online.adapter.patrolstatistics

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsMainIndicators

class PatrolStatisticsReformIndicatorAdapter(data: List<PatrolStatisticsMainIndicators>) :
    BaseQuickAdapter<PatrolStatisticsMainIndicators, BaseViewHolder>(
        R.layout.patrol_statistics_indication_detail_reform_rv_item, data
    ) {

       companion object{
           @JvmStatic
           val DIMENSION_STORE=1
           @JvmStatic
           val DIMENSION_GROUP=2
           @JvmStatic
           val DIMENSION_USER=3
       }

    /**
     * If dimension stays at the default 0, no branch of the when in convert matches and the name
     * view is not set for that row.
     */
    var dimension: Int = 0
    override fun convert(helper: BaseViewHolder, item: PatrolStatisticsMainIndicators) {

        when (dimension) {
            DIMENSION_GROUP -> {
                helper.setText(com.kunteng.eye.R.id.store_name, item.nameMap[item.groupId])
            }
            DIMENSION_STORE -> {
                helper.setText(com.kunteng.eye.R.id.store_name, item.nameMap[item.storeId])
            }
            DIMENSION_USER -> {
                helper.setText(com.kunteng.eye.R.id.store_name, item.nameMap[item.userId])
            }
        }

        // Zero prints as "0%" rather than "0.0%", while a rate such as 33.3 prints "33.3%".
        if (item.rectifyRate == 0.0) {
            helper.setText(R.id.reform_rate, "0%")
        } else {
            helper.setText(R.id.reform_rate, "${item.rectifyRate}%")
        }

        // No rectifications means no completion rate can be shown
        if (item.rectifyTotal == 0) {
            helper.setText(R.id.reform_complete_rate, "--")
        } else {
            // This rate has no zero case, so a done rate of 0.0 with at least one rectification
            // shows "0.0%".
            helper.setText(R.id.reform_complete_rate, "${item.rectifyDoneRate}%")
        }

    }


}
