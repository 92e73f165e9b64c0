/*
 * Closes the more-menu popup and starts FourScreenVideoActivity through the fragment's
 * fourScreenLauncher. It passes the current store id, the realtime device's GuId and its channel
 * id.
 */
package com.norbetro.online.videobase.player

import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import com.norbetro.online.activity.video.FourScreenVideoActivity

/** 四分屏菜单项（[VideoCombineFragmentV2] 壳体层） */
class FourScreenClickListener(
    private val fragment: VideoCombineFragmentV2,
    private val popup: PopupWindow
) : View.OnClickListener {

    override fun onClick(v: View) {
        popup.dismiss()
        val intent = Intent(fragment.activity, FourScreenVideoActivity::class.java)
        // A missing store or realtime device falls back to an empty id or channel 0, so the extras
        // are always present.
        val shopId = fragment.currentStore?.id ?: ""
        intent.putExtra("CURRENT_SHOP_ID", shopId)
        intent.putExtra("KEY_DEVICE_ID", fragment.videoStatus.realtimeDevice?.GuId ?: "")
        intent.putExtra("KEY_CHANNEL_ID", fragment.videoStatus.realtimeDevice?.channelid ?: 0)
        intent.putExtra("VIDEO_FRAGMENT_FINISHED", false)
        fragment.fourScreenLauncher.launch(intent)
    }
}
