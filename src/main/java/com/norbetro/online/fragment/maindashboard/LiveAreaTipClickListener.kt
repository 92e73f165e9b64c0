/*
 * Opens a tip popup with the average explanation and places it under the tip icon, centred
 * horizontally on it.
 */
package com.norbetro.online.fragment.maindashboard

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.norbetro.online.R
import com.norbetro.online.widget.popup.TipPopupWindow

/**
 * 点击提示信息
 */
class LiveAreaTipClickListener(val fragment: LiveAreaDashboardFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val popupWindow = TipPopupWindow(
            fragment.requireContext(),
            fragment.requireView().findViewById<RelativeLayout>(R.id.vp_re_lay)
        )
        popupWindow.show(fragment.resources.getString(R.string.str_tip_avg))
        // Posted to the icon's queue so the offset is computed afterwards from measured sizes, as
        // half the icon width minus half the popup width; an icon of 40 and a popup of 200 give
        // -80.
        fragment.requireView().findViewById<ImageView>(R.id.tip_iv).post {
            popupWindow.showAsDropDown(
                fragment.requireView().findViewById<ImageView>(R.id.tip_iv),
                ((-1f) * popupWindow.contentView.measuredWidth * 0.5f + fragment.requireView().findViewById<ImageView>(R.id.tip_iv).width * 0.5f).toInt(),
                0
            )
        }
    }
}
