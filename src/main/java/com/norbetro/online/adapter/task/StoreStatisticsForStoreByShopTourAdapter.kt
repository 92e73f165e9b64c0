/*
 * Binds one card per store in a shop-tour statistics list, showing the store name and a nested
 * list of its patrol executors. The nested list starts with two executors and can be expanded or
 * collapsed from the arrow. The phone icon has two behaviours. Stores with fewer than ten
 * executors get a picker of the store contact and each executor, and choosing one places a call
 * after the call permission is requested. Larger stores open a contact filter screen that receives
 * the whole item. The expand state and the nested list are local to each bind, so a recycled row
 * always starts collapsed.
 */
package com.norbetro.online.adapter.task

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.filter.StoreContactFilterActivity
import com.norbetro.online.model.task.PatrolExecutor
import com.norbetro.online.model.task.StoreDetailForShopTourModel
import com.norbetro.online.permission.PermissionUtils
import com.norbetro.online.permission.request.RequestPermissions
import com.norbetro.online.util.AnimtionHelper
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.koToast

import org.jetbrains.anko.startActivity

class StoreStatisticsForStoreByShopTourAdapter(val context: Context, data: MutableList<StoreDetailForShopTourModel>) :
    BaseQuickAdapter<StoreDetailForShopTourModel, BaseViewHolder>(R.layout.item_store_statistics_for_store_by_shop_tour, data){

    override fun convert(helper: BaseViewHolder, item: StoreDetailForShopTourModel) {
        // The name is looked up in the item's own map by its store id, and an empty string is
        // shown when there is no entry.
        helper.getView<TextView>(R.id.tv_store_name).text = item.nameMap[item.storeId] ?: ""
        // Captured by the click listener below, so the state belongs to this bind only and is
        // reset to collapsed every time the row is bound again.
        var arrowStatus = false
        val rvStoreDetail = helper.getView<RecyclerView>(R.id.rv_store_detail)
        rvStoreDetail.isNestedScrollingEnabled = false
        rvStoreDetail.layoutManager = LinearLayoutManager(context)
        // This list is the nested adapter's backing data; every later change mutates it in place
        // and is followed by notifyDataSetChanged.
        val list = arrayListOf<PatrolExecutor>()
        val adapter = StoreStatisticsDetailPersonnelStatusAdapter(list, context)
        rvStoreDetail.adapter = adapter

        val arrowView = helper.getView<RelativeLayout>(R.id.rl_arrow_down)
        arrowView.setOnClickListener {
            // Collapsing keeps only the first two executors; expanding refills the list with all
            // of them. The arrow only appears for more than two executors, so index 1 exists here.
            if (arrowStatus) {
                helper.getView<TextView>(R.id.tv_more).text = arrowView.context.getString(R.string.txt_more)
                list.clear()
                list.add(item.patrolExecutors.first())
                list.add(item.patrolExecutors[1])
            }else {
                list.clear()
                list.addAll(item.patrolExecutors)
                helper.getView<TextView>(R.id.tv_more).text = arrowView.context.getString(R.string.str_collapse)
            }
            arrowStatus = !arrowStatus
            val ivArrow = helper.getView<ImageView>(R.id.iv_arrow)
            AnimtionHelper.arrowRotateAnimation(ivArrow, arrowStatus)
            adapter.notifyDataSetChanged()
        }
        // Initial collapsed state. With 5 executors the first two show and the arrow is visible.
        // With 2 or fewer all show and the arrow is hidden.
        if (item.patrolExecutors.size > 2) {
            list.add(item.patrolExecutors.first())
            list.add(item.patrolExecutors[1])
            arrowView.visibility = View.VISIBLE
        }else {
            list.addAll(item.patrolExecutors)
            arrowView.visibility = View.GONE
        }

        adapter.notifyDataSetChanged()
        val ivPhone = helper.getView<ImageView>(R.id.iv_phone)
        // Row 0 of the picker is the store contact and row k is executor k-1. The callback below
        // maps indexes the same way, so the two must stay in the same order.
        if (item.patrolExecutors.size < 10) {
            val list = arrayListOf<String>()
            list.add("${context.getString(R.string.str_store_contact)}:${item.storeManagerName ?: "--"} ${item.storeManagerPhone ?: "--"}")
            item.patrolExecutors.forEach {
                list.add("${context.getString(R.string.shop_inspector_xml)}${it.executorName ?: "--"} ${it.phone?:"--"}")
            }
            val phonePicker = PickerViewHelper.buildPicker(context) { i: Int, i1: Int, i2: Int, v: View? ->
                val phone = when {
                    i == 0 -> {
                        item.storeManagerPhone
                    }
                    else -> {
                        // The offset skips the contact row, so picking row 2 calls
                        // patrolExecutors[1].
                        item.patrolExecutors[i - 1].phone
                    }
                }
                // A null or empty number shows a toast instead of dialing.
                if (!phone.isNullOrEmpty()) {
                    callPhone(phone!!)
                }else {
                    mContext.koToast(mContext.getString(R.string.no_phone_number))
                }
            }
            phonePicker.setPicker(list.toList())
            ivPhone.setOnClickListener {
                phonePicker.show()
            }
        }else {
            // The whole item is handed to the filter screen under the "CONTACT_DATA" key.
            ivPhone.setOnClickListener {
                context.startActivity<StoreContactFilterActivity>("CONTACT_DATA" to item)
            }
        }
    }

    /**
     * 拨打电话
     */
    private fun callPhone(phoneNum: String) {
        // 请求权限
        val b = RequestPermissions.getInstance().requestPermissions(
                mContext as Activity,
                arrayOf(Manifest.permission.CALL_PHONE),
                PermissionUtils.ResultCode1
        )
        // The call intent is only started when the permission request returns true. The adapter's
        // context must be an Activity for the cast above to succeed.
        if (b) {
            val intent = Intent(Intent.ACTION_CALL)
            val data = Uri.parse("tel:$phoneNum")
            intent.data = data
            mContext.startActivity(intent)
        }
    }
}
