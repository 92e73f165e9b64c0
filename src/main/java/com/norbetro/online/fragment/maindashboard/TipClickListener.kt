/*
 * On click, shows the str_max_show_100_shop text in a tip popup, placed below the tip icon and
 * centred on it.
 */
package com.norbetro.online.fragment.maindashboard

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.norbetro.online.R
import com.norbetro.online.widget.popup.TipPopupWindow

class TipClickListener(private val fragment:CusFlowUnitAreaDashboardFragment) : View.OnClickListener{

    override fun onClick(p0: View?) {

        //弹出框
        val popUpLay = fragment.requireView().findViewById<RelativeLayout>(R.id.vp_re_lay)
        val popUpWindow = TipPopupWindow(fragment.requireContext(),popUpLay)
        val text = fragment.getString(R.string.str_max_show_100_shop)
        popUpWindow.show(text)
        //设置popUpWindow显示相对tipIv的位置
        fragment.requireView().findViewById<ImageView>(R.id.tip_iv).post {
            // Centres the popup under the icon. For example, a 200px-wide popup and a 40px icon
            // give -100 + 20 = -80px.
            val offsetX = -popUpWindow.contentView.measuredWidth*0.5f+ fragment.requireView().findViewById<ImageView>(R.id.tip_iv).width*0.5f
            popUpWindow.showAsDropDown(fragment.requireView().findViewById<ImageView>(R.id.tip_iv),offsetX.toInt(),0)
        }
    }
}
