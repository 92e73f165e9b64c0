/*
 * Binds each cashier inspection record to a list row: processed state, ticket image, ticket
 * number, purchase time, tag icon, store name and a short cause text. Tapping the image opens a
 * photo viewer for that single picture. The cause text is built from the record's status and
 * abnormal rules.
 */
package com.norbetro.online.adapter

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.retrofit.model.CashierPollModel
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.longToFormedstr

/**
 * 收银巡检列表adapter
 */
class CashierPollQuickAdapter(dataList:List<CashierPollModel>) : BaseQuickAdapter<CashierPollModel, BaseViewHolder>(R.layout.item_cashierpoll, dataList) {

    override fun convert(helper: BaseViewHolder, item: CashierPollModel) {
        // Processed rows use white status text, and the rest use an orange colour parsed from hex.
        if (item.inspectStatus) {
            helper.setText(R.id.status_tv, R.string.processed_state)
            helper.setTextColor(R.id.status_tv, Color.WHITE)
        } else {
            helper.setText(R.id.status_tv, R.string.no_processed_state)
            helper.setTextColor(R.id.status_tv, Color.parseColor("#FF9D12"))
        }

        mContext.commonImgLoad(helper.getView<ImageView>(R.id.iv_iamge), item.ticketImageUrl, false, R.mipmap.cashier_defalt_icon)
        helper.getView<View>(R.id.iv_iamge).setOnClickListener {
            // The viewer opens only when a URL exists. It gets a one-item list starting at index
            // 0, and mContext must be an Activity or the cast throws.
            if (!TextUtils.isEmpty(item.ticketImageUrl)) {
                val urls = arrayListOf(item.ticketImageUrl?:"")
                PhotoViewActivity.gotoPhotoView(mContext as Activity,0,urls)
            }
        }
        helper.setText(R.id.tv_note_num, item.ticketNo)
        // With no purchase time, the time view keeps whatever text the reused holder last showed.
        item.purchaseTime?.let{
            helper.setText(R.id.tv_build_time, longToFormedstr(item.purchaseTime!!))
        }
        if (item.tagStatus) {
            helper.setImageResource(R.id.image_icon, R.drawable.tag_red)
        } else {
            helper.setImageResource(R.id.image_icon, R.drawable.tag_white)
        }
        helper.setText(R.id.tv_store, item.storeName)

        val strBuilder = StringBuffer()
        // When status is true the text is the normal string. Otherwise one rule shows its ruleName
        // and several show the count plus 条, so 3 rules give 3条. A null or empty list, or an empty
        // or null ruleName, falls back to the abnormal string.
        if (item.status) {
            strBuilder.append(mContext.getString(R.string.str_normal))
        } else {
            if (item.abnormalInfo?.size == 1) {
                strBuilder.append(item.abnormalInfo?.get(0)?.ruleName ?: "")
            } else if ((item.abnormalInfo?.size ?: 0) > 1) {
                strBuilder.append(item.abnormalInfo?.size ?: 0).append("条")
            }
            if (strBuilder.isEmpty())
                strBuilder.append(mContext.getString(R.string.str_abnormal))
        }
        helper.setText(R.id.causes_tv, strBuilder.toString())

    }
}
