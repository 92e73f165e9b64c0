/*
 * Opens a list dialog of the fragment's realtime devices when clicked. Offline entries are greyed,
 * the row at the fragment's currentPosi is preselected, and a pick goes to
 * DeviceChooseItemListener, which writes the index back to the fragment. Nothing opens if the
 * fragment has no activity.
 */
package com.norbetro.online.videobase.player

import android.graphics.Color
import android.view.View
import com.norbetro.online.R
import com.norbetro.online.widget.CommonListChooseDialog

/** 点击设备/通道选择按钮（[VideoCombineFragmentV2] 壳体层） */
class DeviceChooseClickListener(
    private val fragment: VideoCombineFragmentV2
) : View.OnClickListener {

    override fun onClick(v: View) {
        val ctx = fragment.activity ?: return
        val dialog = CommonListChooseDialog(ctx)
        val list = ArrayList<CommonListChooseDialog.ContentBean>()
        if (fragment.realtimeDeviceList.isNotEmpty()) {
            for (item in fragment.realtimeDeviceList) {
                var textColor = Color.parseColor("#333333")
                // Offline devices get the lighter colour but stay in the list, so each dialog
                // position matches the same index in realtimeDeviceList.
                if (!item.Online) textColor = Color.parseColor("#dedede")
                list.add(CommonListChooseDialog.ContentBean(item.Name, textColor))
            }
        }
        dialog.setTitleTxt(fragment.getString(R.string.str_pls_choose_device_channel))
        dialog.setContentListV2(list)
        dialog.currentSelection = fragment.currentPosi
        dialog.setLis(DeviceChooseItemListener(dialog, fragment))
        dialog.show()
    }
}
