/*
 * Opens DeviceInfoActivity for the device at the fragment's currentPosi, passed as a Serializable
 * extra, then closes the more-menu popup it came from.
 */
package com.norbetro.online.videobase.player

import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import com.norbetro.online.activity.DeviceInfoActivity
import java.io.Serializable

/** 设备信息菜单项（[VideoCombineFragmentV2] 壳体层） */
class DeviceInfoClickListener(
    private val fragment: VideoCombineFragmentV2,
    private val popup: PopupWindow
) : View.OnClickListener {

    override fun onClick(v: View) {
        val intent = Intent(fragment.activity, DeviceInfoActivity::class.java)
        // Reads by currentPosi, the index chosen in the device dialog built from
        // realtimeDeviceList.
        val model = fragment.deviceNewModeList[fragment.currentPosi]
        intent.putExtra("DEVICE_MODEL", model as Serializable)
        fragment.startActivity(intent)
        popup.dismiss()
    }
}
