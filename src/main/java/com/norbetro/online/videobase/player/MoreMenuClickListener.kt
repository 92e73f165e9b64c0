/*
 * Builds the video more-menu popup and shows it under the control_more icon. Each button is wired
 * to a listener that gets the same popup so it can dismiss it. The four-screen and device-info
 * items are always wired. The speaker, stream-type and PTZ items are shown and wired only when
 * loadType is not 8, and are enabled from videoStatus capabilities.
 */
package com.norbetro.online.videobase.player

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.norbetro.online.R
import com.norbetro.online.util.dip2px

/** 更多菜单展开（[VideoCombineFragmentV2] 壳体层） */
class MoreMenuClickListener(
    private val fragment: VideoCombineFragmentV2
) : View.OnClickListener {

    override fun onClick(v: View) {
        val contentView = View.inflate(fragment.context, R.layout.video_fun_more_lay_v4, null)
        val menu1 = contentView.findViewById<Button>(R.id.menu_1)
        val menu2 = contentView.findViewById<Button>(R.id.menu_2)
        val menuSpk = contentView.findViewById<Button>(R.id.menu_speaker)
        val menuST = contentView.findViewById<Button>(R.id.menu_stream_type)
        val ptz = contentView.findViewById<Button>(R.id.menu_ptz)
        // Width is 105 dp converted to pixels, the height wraps the content, and the last argument
        // makes the popup focusable.
        val popup = PopupWindow(contentView, dip2px(105f), LinearLayout.LayoutParams.WRAP_CONTENT, true)
        popup.showAsDropDown(fragment.view!!.findViewById<ImageView>(R.id.control_more), 0, 0)
        menu1.setOnClickListener(FourScreenClickListener(fragment, popup))
        menu2.setOnClickListener(DeviceInfoClickListener(fragment, popup))
        // The label shows HD for stream type 1 and SD for 2. Any other value keeps the layout's
        // own text.
        when (fragment.videoStatus.realTimeVideoStreamType) {
            1 -> menuST.text = fragment.getString(R.string.video_hd)
            2 -> menuST.text = fragment.getString(R.string.video_sd)
        }
        // When loadType is 8, these three buttons keep their layout visibility and get no
        // listeners.
        if (fragment.loadType != 8) {
            menuSpk.visibility = View.VISIBLE
            menuST.visibility = View.VISIBLE
            ptz.visibility = View.VISIBLE
            menuSpk.isEnabled = fragment.videoStatus.supportSpeak()
            menuST.isEnabled = fragment.videoStatus.supportSwitchRealtimeStream()
            ptz.isEnabled = fragment.videoStatus.supportPtz()
            menuSpk.setOnClickListener(SpeakClickListener(fragment, popup))
            menuST.setOnClickListener(StreamTypeClickListener(fragment, popup))
            ptz.setOnClickListener(PtzClickListener(fragment, popup))
        }
    }
}
