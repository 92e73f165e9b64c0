package com.norbetro.online.adapter.dynamic

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.DeviceAlarmModel

class DeviceMessageAdapter(
    data: ArrayList<DeviceAlarmModel>,
    ctx: Context
) : BaseQuickAdapter<DeviceAlarmModel, BaseViewHolder>(R.layout.item_dynamic_notice, data){
    private val context: Context = ctx
    var msgManage = false
    override fun convert(helper: BaseViewHolder, item: DeviceAlarmModel) {
        val nameTv = helper.getView<TextView>(com.kunteng.eye.R.id.tv_name)
        val dotIv = helper.getView<ImageView>(R.id.iv_dot)
        val headIv = helper.getView<ImageView>(com.kunteng.eye.R.id.iv_head)
        val qualiIv = helper.getView<ImageView>(com.kunteng.eye.R.id.iv_icon)
        val sexIv = helper.getView<ImageView>(com.kunteng.eye.R.id.iv_sex)
        val vipIv = helper.getView<ImageView>(R.id.iv_vip_mark)
        val titleTv = helper.getView<TextView>(com.kunteng.eye.R.id.tv_title)
        val vipTv = helper.getView<TextView>(com.kunteng.eye.R.id.tv_vip)
        val timeTv = helper.getView<TextView>(com.kunteng.eye.R.id.tv_time)
        val duanTimeTv = helper.getView<TextView>(R.id.tv_time_duan)
        val ageTv = helper.getView<TextView>(com.kunteng.eye.R.id.tv_age)
        val llAgeSex = helper.getView<LinearLayout>(R.id.ll_age_sex)
        val selectedIv = helper.getView<ImageView>(R.id.iv_selected_icon)
        // These views are hidden on every bind, so recycled rows never show them for device
        // alarms.
        headIv.visibility = View.GONE
        vipTv.visibility = View.GONE
        vipIv.visibility = View.GONE
        llAgeSex.visibility = View.GONE
        selectedIv.visibility = if (msgManage) View.VISIBLE else View.GONE
        titleTv.text = item.alarmType+" - "+item.alarmContent
        Glide.with(context).load(R.mipmap.ic_device_alarm).into(qualiIv)
        nameTv.text = item.storeId?.let {
            // A storeId missing from nameMap, or a null nameMap, shows an empty name.
            item.nameMap?.get(it)
        } ?: ""
        duanTimeTv.text = item.deviceName ?: ""
        timeTv.text = item.formatTime ?: ""
        // A null isRead counts as unread, so the dot shows unless the item is explicitly marked
        // read.
        dotIv.visibility = if(item.isRead != true) View.VISIBLE else View.GONE

        // A null isChecked shows the unchecked image.
        val checkedImg = if(item.isChecked == true) R.drawable.checked else R.drawable.uncheck_
        Glide.with(context).load(checkedImg).into(selectedIv)
    }

    /**
     * Flips selection mode and rebinds every row, so each row's selection icon follows the new
     * mode.
     */
    fun switchMessageManage() {
        msgManage = !msgManage
        notifyDataSetChanged()
    }

}
