package com.norbetro.online.fragment.maindashboard

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.norbetro.online.R
import com.norbetro.online.widget.popup.TipPopupWindow

/**
 * When the tip icon is clicked, shows the average tip text in a TipPopupWindow built on vp_re_lay.
 * It then places the popup below tip_iv, centred horizontally on it.
 */
internal class TipIconClickListener(
    private val fragment: AccFlowLiveDashboardFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val content=fragment.requireContext()
        val popOutView = fragment.requireView().findViewById<RelativeLayout>(R.id.vp_re_lay)
        val popup = TipPopupWindow(content, popOutView)
        val TipContent=fragment.resources.getString(R.string.str_tip_avg)
        popup.show(TipContent)
        // This is posted so that the popup content and the icon are measured before their widths
        // are read.
        fragment.requireView().findViewById<ImageView>(R.id.tip_iv).post {
            // The offset centres the popup on the icon: a 200px popup over a 40px icon gives -100
            // + 20 = -80.
            val x = -popup.contentView.measuredWidth.toFloat() * 0.5f
            val marginX = (x + fragment.requireView().findViewById<ImageView>(R.id.tip_iv)
                .width * 0.5f).toInt()
            popup.showAsDropDown(fragment.requireView().findViewById<ImageView>(R.id.tip_iv), marginX, 0)
        }
    }
}
