/*
 * Hosts two CusFlowUnitAreaDashboardFragment tabs, one in GROUP mode and one in STORE mode, both
 * in ACCURATE authority mode, switched by a radio group. Setup reads the intent extras, then
 * narrows areaMode by the user's group and store permissions, then builds the tabs. The final
 * areaMode decides which tab gets the default id and name and which radio button starts checked.
 * The radio group and the title get opposite visibility states, depending on whether both
 * permissions are held.
 */
package com.norbetro.online.activity.dashboard

import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.norbetro.online.R
import com.norbetro.online.adapter.FragmentTabAdapter
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.maindashboard.CusFlowUnitAreaDashboardFragment
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.util.setGone

/**
 * 客流单元
 *
 */
class CusFlowUnitActivity : BaseFragmentActivity() {

    /**
     * initData overwrites this with the AREA_MODE extra, or an empty string when the extra is
     * absent. initFragment treats any value other than STORE as GROUP.
     */
    var areaMode = "GROUP"
    var defaultName: String? = null
    var defaultId: String? = null
    var authorityMode = AuthorityHelper.AUTHORITY_MODE.NORMAL
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_cus_flow_unit)
        // Forced before the fragments are built, so both tabs always get ACCURATE whatever the
        // field's initial value.
        authorityMode = AuthorityHelper.AUTHORITY_MODE.ACCURATE

        // Order matters: the extras must be read before the permission checks can override
        // areaMode, and both must finish before the tabs use it.
        initData()
        refreshAuthority()
        initFragment()
        initListener()


    }

    private fun refreshAuthority() {
        val canUseGroup =
            AuthorityHelper.checkAuthority(AuthorityTypes.customers_analysis_group)
        val canUseStore =
            AuthorityHelper.checkAuthority(AuthorityTypes.customers_analysis_store)

        findViewById<TextView>(R.id.title_tv).apply {
            this.setText(R.string.patrol_customers_to_analysiss)
        }

        findViewById<RadioGroup>(R.id.radio_group).setGone((canUseGroup && canUseStore))
        findViewById<TextView>(R.id.title_tv).setGone(!(canUseGroup && canUseStore))

        // With exactly one permission, areaMode is forced to the allowed side, overriding the
        // extra. With both or neither, the extra's value stays.
        if (canUseGroup && !canUseStore) {
            areaMode = "GROUP"
            return
        }
        if (!canUseGroup && canUseStore) {
            areaMode = "STORE"
            return
        }
    }

    private fun initData() {
        // Each extra is read in its own try, so one failure does not skip the others.
        try {
            areaMode = intent.getStringExtra("AREA_MODE") ?: ""
        } catch (_: Exception) {

        }
        try {
            defaultId = intent.getStringExtra("DEFAULT_ID")
        } catch (_: Exception) {

        }
        try {
            defaultName = intent.getStringExtra("DEFAULT_NAME")
        } catch (_: Exception) {

        }

    }


    private fun initListener() {
        findViewById<ImageView>(R.id.action_back).setOnClickListener {
            onBackPressed()
        }
    }

    private fun initFragment() {
        val fragList = ArrayList<Fragment>()
        val f1 = CusFlowUnitAreaDashboardFragment().setMode("GROUP").setAuthorityMode(authorityMode)
        val f2 = CusFlowUnitAreaDashboardFragment().setMode("STORE").setAuthorityMode(authorityMode)

        // Only the tab matching areaMode gets the default id and name; the other opens without
        // them.
        if (areaMode == "STORE") {
            f2.setDefault(defaultId, defaultName)
        } else {
            f1.setDefault(defaultId, defaultName)
        }




        fragList.add(f1)
        fragList.add(f2)
        FragmentTabAdapter(this, fragList, com.kunteng.eye.R.id.frag_lay, com.kunteng.eye.R.id.radio_group)

        // Posted to run after the current setup on the main thread. STORE checks the store button;
        // any other mode checks the area button.
        findViewById<RadioGroup>(R.id.radio_group).post {
            if (areaMode == "STORE") {
                findViewById<RadioButton>(R.id.rb_area).isChecked = false
                findViewById<RadioButton>(R.id.rb_store).isChecked = true
            } else {
                findViewById<RadioButton>(R.id.rb_area).isChecked = true
                findViewById<RadioButton>(R.id.rb_store).isChecked = false
            }
        }


    }
}
