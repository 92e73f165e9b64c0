/*
 * Shows in-store area traffic for one store. The screen registers with EventBus to receive a
 * sticky OpenIndoorAreaDetailEvent, uses its store name as the toolbar title, and hands the whole
 * event to a CusFlowAreaDashboardFragment in STORE_AREA mode.
 */
package com.norbetro.online.activity.dashboard

import android.os.Bundle

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.maindashboard.CusFlowAreaDashboardFragment
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.cusflow.InStoreAreaModel
import com.norbetro.online.widget.TopActionBar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndoorAreaFlowActivity : BaseFragmentActivity() {

    // Delivered by the sticky event on register, before the views are set up
    lateinit var event: OpenIndoorAreaDetailEvent

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registering first matters because the sticky event posted earlier is delivered during
        // this call on the main thread; if none was posted, the lateinit field stays unset and
        // initView throws.
        EventBus.getDefault().register(this)
        setContentView(R.layout.indoor_area_flow_activity)
        initView()
        initFragment()
    }

    private fun initView() {
        val topActionBar = findViewById<TopActionBar>(R.id.top_action_bar)
        topActionBar.setTitle(event.storeName)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRequestEvent(event: OpenIndoorAreaDetailEvent) {
        this.event = event
    }

    override fun onDestroy() {
        // Unregistering before the superclass teardown stops further events from reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initFragment() {
        val ft = supportFragmentManager.beginTransaction()
        val indoorFragment = CusFlowAreaDashboardFragment().setMode("STORE_AREA")
        // setInStoreModeData returns the fragment that is added to indoor_frag_lay.
        ft.add(R.id.indoor_frag_lay, indoorFragment.setInStoreModeData(this.event))
        ft.commit()
    }

    data class OpenIndoorAreaDetailEvent(
        var indoorAreaList: List<InStoreAreaModel>,
        var storeName: String,
        var storeId: String = "",
        var currentDate: PickerDateBaseModel? = null,
        var defaultInStoreAreaId: String? = null)
}
