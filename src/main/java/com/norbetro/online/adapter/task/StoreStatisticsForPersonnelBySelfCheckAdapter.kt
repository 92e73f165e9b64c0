/*
 * Shows one person's self-check figures: a name looked up by user id, or "-" if none is found. It
 * also shows the finish rate and on-schedule rate, each rounded to two decimals with a percent
 * sign, so 87.5 becomes "87.50%".
 */
package com.norbetro.online.adapter.task

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.tasklist.StoreStatisticsForUser

class StoreStatisticsForPersonnelBySelfCheckAdapter(data: MutableList<StoreStatisticsForUser>) : BaseQuickAdapter<StoreStatisticsForUser, BaseViewHolder>(R.layout.item_store_statistics_for_personnel,data) {
    override fun convert(helper: BaseViewHolder, item: StoreStatisticsForUser) {
        helper.setText(R.id.tv_name,item.nameMap[item.userId] ?: "-")
        // String.format uses the default locale, so in some locales the decimal separator is a
        // comma.
        helper.setText(R.id.tv_completion_rate,"${String.format("%.2f",item.finishRate)}%")
        helper.setText(R.id.tv_planned_completion_rate,"${String.format("%.2f",item.onScheduleDoneRate)}%")
    }
}
