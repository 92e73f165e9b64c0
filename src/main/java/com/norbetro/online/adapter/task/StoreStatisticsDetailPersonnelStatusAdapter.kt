/*
 * Binds one patrol executor to a row with a name, a completion icon and a status note. Any
 * finishCount above zero counts as done for the icon. The note shows only for exactly one finish
 * that was not on time, for example finishCount 1 and finishOnTime 0.
 */
package com.norbetro.online.adapter.task

import android.content.Context
import android.view.View

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.task.PatrolExecutor
import android.widget.ImageView
import android.widget.TextView

class StoreStatisticsDetailPersonnelStatusAdapter(data: MutableList<PatrolExecutor>,val context: Context) :
    BaseQuickAdapter<PatrolExecutor, BaseViewHolder>(R.layout.item_store_statistics_personnel_status, data) {
    override fun convert(helper: BaseViewHolder, item: PatrolExecutor) {
        helper.getView<TextView>(R.id.tv_shop_tour_people).text = item.executorName
        Glide.with(context)
            .load(if(item.finishCount > 0) R.mipmap.ic_complete else R.mipmap.ic_un_complete)
            .into(helper.getView<ImageView>(R.id.iv_completion_status))
        // INVISIBLE keeps the note's space, so rows line up whether or not it is shown.
        helper.getView<TextView>(R.id.tv_completion_status).visibility = if(item.finishCount == 1 && item.finishOnTime == 0) View.VISIBLE else View.INVISIBLE
    }
}
