/*
 * Handles taps on device message rows in two modes chosen by the adapter's msgManage flag. In
 * manage mode a tap flips the row's isChecked and the fragment recomputes select-all. Otherwise an
 * unread alarm is marked read, and when it has a first image URL the image is loaded for its size
 * before the photo viewer opens. When ClickHelper.isFastClick(600) returns false, the tap is
 * ignored before either mode runs.
 */
package com.norbetro.online.fragment.dynamic

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.activity.newactivity.SharePhotoViewActivity
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.loadAdapterImage

/**
 * 设备消息Item点击事件
 */
internal class DeviceItemClickListener(private val fragment: MessageFragment): BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
        //防止重复点击
        if (!ClickHelper.isFastClick(600)) {
            return
        }

        if (fragment.deviceMessageAdapter != null && fragment.deviceMessageAdapter!!.msgManage) {
            val deviceAlarmModel = fragment.deviceMessageData[position]
            deviceAlarmModel.isChecked = !deviceAlarmModel.isChecked
            // Only this row is redrawn, not the whole list.
            fragment.deviceMessageAdapter?.notifyItemChanged(position)

            //根据选中item数更新全选中状态
            fragment.switchSeleteAll(fragment.deviceMessageData)

        } else {
            // A bad position is printed and swallowed, so the tap does nothing.
            try {
                val model = fragment.deviceMessageData[position]

                if (!model.isRead) {
                    fragment.signReadWithDeviceAlarm(model, position)
                }

                val url = model.alarmImage
                // Checks that the list is non-empty and its first element is non-null, which the
                // later !! on alarmImage[0] relies on.
                if (!url.isNullOrEmpty() && url[0] != null) {
                    fragment.showWaitDialog()

                    // The wait dialog is cancelled before the size check, so it closes even when
                    // the size is not positive and no viewer opens.
                    val operation: (Int, Int) -> Unit = { width, height ->
                        fragment.cancleDialog()
                        if (width > 0 && height > 0) {
                            SharePhotoViewActivity.gotoPhotoView(fragment.requireActivity(), model.alarmImage!![0]!!, width, height)
                        }
                    }

                    fragment.requireContext().loadAdapterImage(model.alarmImage!![0]!!, operation)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
