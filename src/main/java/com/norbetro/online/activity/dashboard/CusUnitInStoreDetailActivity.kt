/*
 * Shows the area-level customer-flow detail for a single store. The store id from the intent is
 * looked up in DataManager, and the store's name titles the action bar. The activity registers
 * with EventBus first so that a sticky CusUnitInStoreEvent that was already posted reaches
 * onEvent. The event is then handed to the fragment. The fragment is created only on a fresh
 * start.
 */
package com.norbetro.online.activity.dashboard

import android.os.Bundle

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.fragment.maindashboard.CusFlowUnitAreaDashboardFragment
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.widget.TopActionBar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CusUnitInStoreDetailActivity : BaseFragmentActivity() {
    /**
     * Must be set by onEvent before initFragment reads it, so a sticky event has to be posted
     * before this activity starts.
     */
    lateinit var event: CusUnitInStoreEvent

    var currentStoreId: String = ""

    var currentStore: StoreModel? = null
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registering before initFragment lets a previously posted sticky event be delivered on
        // the main thread during registration.
        EventBus.getDefault().register(this)
        setContentView(R.layout.frag_in_activity_with_actionbar)
        initData()
        if (savedInstanceState == null) {
            initFragment()
        }
    }

    override fun onDestroy() {
        // This pairs with the register call in setUpViewAndData so the bus drops its reference to
        // this activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * With sticky set, an event posted before this activity existed still arrives, always on the
     * main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: CusUnitInStoreEvent) {
        this.event = event
    }

    private fun initFragment() {
        // currentStore can be null when the id is not in the map; the fragment receives it as is,
        // together with the event's date.
        val data = CusFlowUnitAreaDashboardFragment().setMode("STORE_AREA")
            .setSelectStore(currentStore).setEvent(event)
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.add(R.id.cus_flow_frag_lay, data)
        beginTransaction.commit()
    }


    private fun initData() {
        // A missing extra becomes an empty id, and the title then falls back to an empty string
        // when no store matches.
        currentStoreId = intent.getStringExtra("CURRENT_STORE_ID") ?: ""
        currentStore = DataManager.getInstance().findStoreInAllStoreMap(currentStoreId)
        var actionBar: TopActionBar = findViewById<TopActionBar>(R.id.top_action_bar)
        actionBar.setTitle(currentStore?.name ?: "")
    }

    /**
     * Carries the chosen date to this screen as a sticky event.
     */
    data class CusUnitInStoreEvent(
        var currendDate: PickerDateBaseModel? = null
    )

}
