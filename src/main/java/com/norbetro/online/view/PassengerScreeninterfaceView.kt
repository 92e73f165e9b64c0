/*
 * Inflates the view_passengerscreeninterface layout into itself and lets the screen attach click
 * handlers to its shop, time and veidoo choosers, or hide the veidoo one.
 */
package com.norbetro.online.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate

import kotlinx.android.synthetic.main.view_passengerscreeninterface.view.*

class PassengerScreeninterfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    // @JvmOverloads supplies the constructors that XML inflation calls, and this init block runs
    // for each of them.
    init {
        initView()
    }

    private fun initView() {
        widgetInflate(R.layout.view_passengerscreeninterface)
    }

    // 选择门店点击事件
    fun setOnChooseShopClickListener(listener: OnClickListener) {
        // The ?. call skips setting the listener when the view is not found in the inflated
        // layout.
        tv_choose_shop?.setOnClickListener(listener)
    }

    // 选择时间点击事件
    fun setOnChooseTimeClickListener(listener: OnClickListener) {
        tv_choose_time?.setOnClickListener(listener)
    }

    // 选择视图点击事件
    fun setOnChooseVideoClickListener(listener: OnClickListener) {
        tv_choose_veidoo?.setOnClickListener(listener)
    }

    fun disableVideoView() {
        tv_choose_veidoo?.visibility = View.GONE
    }
}
