/*
 * Binds store score statistics to rows: a name picked by dimension from the item's nameMap, the
 * score rate and the rate of check items with problems. Its companion constants carry the same
 * values as the rectification adapter's, 1, 2 and 3. dimension must be set to one of them before
 * rows bind.
 */
package com.norbetro.online.adapter.patrolstatistics

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsMainIndicators

class PatrolStatisticsStoreIndicatorAdapter(data: List<PatrolStatisticsMainIndicators>) :
        BaseQuickAdapter<PatrolStatisticsMainIndicators, BaseViewHolder>(
                R.layout.patrol_statistics_indication_detail_store_rv_item, data
        ) {

    /**
     * If dimension is left at 0, convert sets no name for the row.
     */
    var dimension: Int = 0
    override fun convert(helper: BaseViewHolder, item: PatrolStatisticsMainIndicators) {

        when (dimension) {
            // Each branch picks a different id from the same item, and nameMap gives null when
            // that id is absent.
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



        // Both rates print zero as "0%" instead of "0.0%", while a value such as 87.5 prints
        // "87.5%".
        if (item.scoreRate == 0.0) {
            helper.setText(com.kunteng.eye.R.id.scoring_rate, "0%")
        } else {
            helper.setText(com.kunteng.eye.R.id.scoring_rate, "${item.scoreRate}%")
        }

        if (item.problemItemRate == 0.0) {
            helper.setText(R.id.problematic_check_item_rate, "0%")
        } else {
            helper.setText(R.id.problematic_check_item_rate, "${item.problemItemRate}%")
        }

    }

    /**
     * These constants are declared after convert, but the when branches above still resolve them
     * because companion members are in scope throughout the class.
     */
    companion object{
        @JvmStatic
        val DIMENSION_STORE=1
        @JvmStatic
        val DIMENSION_GROUP=2
        @JvmStatic
        val DIMENSION_USER=3
    }

}
