/*
 * Binds one person's shop-tour figures into the same row layout the self-check adapter uses. The
 * name is looked up by user id and falls back to "-". Both rates are formatted to two decimals
 * with a percent sign, so 92.333 shows as "92.33%".
 */
package com.norbetro.online.adapter.task

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.task.PersonnelDetailForShopTourModel

class StoreStatisticsForPersonnelByShopTourAdapter(data: MutableList<PersonnelDetailForShopTourModel>) : BaseQuickAdapter<PersonnelDetailForShopTourModel, BaseViewHolder>(R.layout.item_store_statistics_for_personnel,data) {
    override fun convert(helper: BaseViewHolder, item: PersonnelDetailForShopTourModel) {
        helper.setText(R.id.tv_name,item.nameMap[item.userId] ?: "-")
        helper.setText(R.id.tv_completion_rate,"${String.format("%.2f",item.finishRate)}%")
        helper.setText(R.id.tv_planned_completion_rate,"${String.format("%.2f",item.onScheduleDoneRate)}%")
    }

}
