/*
 * Binds one store's statistics row with the self-check and shop-tour people, a done icon for each,
 * and a late note for each. There is a phone button that opens a call dialog for the store and a
 * link that opens the self-check report. Both click handlers are reattached on every bind, so each
 * one acts on the item currently shown rather than on an item from an earlier bind.
 */
package com.norbetro.online.adapter.task

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.patrolreport.PatrolReportDetailActivityV2
import com.norbetro.online.model.tasklist.StoreStatisticsForStore
import com.norbetro.online.widget.dialog.StoreStatisticsCallPhoneDialog

class StoreStatisticsForStoreBySelfCheckAdapter(data: MutableList<StoreStatisticsForStore>) :
    BaseQuickAdapter<StoreStatisticsForStore, BaseViewHolder>(R.layout.item_store_statistics_for_store, data) {

    override fun convert(helper: BaseViewHolder, item: StoreStatisticsForStore) {
        helper.setText(R.id.tv_store_name, item.nameMap[item.storeId] ?: "-")
        // Unlike the store name, the person names have no fallback here, so a missing map entry
        // passes null into the format string.
        helper.setText(
            R.id.tv_self_check_people,
            String.format(
                mContext.getString(R.string.str_self_check_people),
                item.nameMap[item.selfCheckUser]
            )
        )
        helper.setText(
            R.id.tv_shop_tour_people,
            String.format(
                mContext.getString(R.string.str_shop_inspection_scoring_people),
                item.nameMap[item.patrolExecutor]
            )
        )
        // The late note shows only when at least one check exists and none finished on time, for
        // example count 2 and on-time 0.
        helper.getView<TextView>(R.id.tv_self_check_status).visibility =
            if(item.selfCheckCount > 0 && item.selfCheckFinishOnTime < 1) View.VISIBLE else View.GONE
        helper.getView<TextView>(R.id.tv_shop_inspection_scoring_status).visibility =
            if(item.patrolStoreCount > 0 && item.patrolStoreFinishOnTime < 1) View.VISIBLE else View.GONE
        // Each icon depends only on its count being above zero, whatever the on-time figure is.
        Glide.with(mContext).load(if(item.selfCheckCount > 0) R.mipmap.ic_complete else R.mipmap.ic_un_complete).into(helper.getView<ImageView>(R.id.iv_self_check_status))
        Glide.with(mContext).load(if(item.patrolStoreCount > 0) R.mipmap.ic_complete else R.mipmap.ic_un_complete).into(helper.getView<ImageView>(R.id.iv_shop_inspection_scoring_status))
        helper.getView<ImageView>(R.id.iv_phone).setOnClickListener {
            // The dialog receives the whole item rather than a single number.
            StoreStatisticsCallPhoneDialog(mContext, item).show()
        }
        // The report link hides when there is no self-check, so no report id is opened for an
        // empty check.
        helper.getView<TextView>(R.id.tv_check_report).visibility = if(item.selfCheckCount > 0) View.VISIBLE else View.GONE
        helper.getView<TextView>(R.id.tv_check_report).setOnClickListener {
            mContext.startActivity(
                Intent(
                    mContext,
                    PatrolReportDetailActivityV2::class.java
                ).apply {
                    // The extra key is spelled "rePortId", and it must match the key the detail
                    // screen reads; isCheckDraft false opens the report as submitted rather than
                    // as a draft.
                    putExtra("rePortId", item.reportId)
                    putExtra("isCheckDraft", false)
                }
            )
        }

    }
}
