/*
 * Opens the passenger-flow analysis screen with two CusFlowAreaDashboardFragment tabs, one in
 * "GROUP" mode and one in "STORE" mode. setUpViewAndData runs its steps in a fixed order. initData
 * reads the intent extras, and refreshAuthority then chooses which controls show and may override
 * areaMode from the two permissions. initFragment gives the default id and name to the tab that
 * matches areaMode, and initListener wires the back button. areaMode is the shared state: the
 * intent sets it, the permissions may change it, and it finally decides both the tab with the
 * defaults and the radio button that starts checked.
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
import com.norbetro.online.fragment.maindashboard.CusFlowAreaDashboardFragment
import com.norbetro.online.util.setGone
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityHelper.AUTHORITY_MODE
import com.norbetro.online.util.authority.AuthorityTypes

/**
 * @Description 客流分析入口界面 允许选择集团区域和门店区域
 */
class CusFlowActivity : BaseFragmentActivity() {
    /**
     * Compared only against "STORE" in initFragment, so any other value, including whatever
     * initData stores when the extra is absent, takes the GROUP branches.
     */
    var areaMode: String = "GROUP"
    var defaultId: String? = null//默认ID
    var defaultName: String? = null//默认名称


    var authorityMode: AUTHORITY_MODE = AUTHORITY_MODE.STANDARD_ACCURATE


    override fun beforeOnCreate() {
        try {
            // A missing extra makes the cast fail on null; the exception is caught and the default
            // mode stays.
            authorityMode = intent.getSerializableExtra("AUTHORITY_MODE_KEY") as AUTHORITY_MODE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun getPageName(): String {
        // With the default mode this gives "CusFlowActivity_STANDARD_ACCURATE", so each authority
        // mode gets its own page name.
        return javaClass.simpleName + "_" + authorityMode.name
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.cus_flow_activity)
        initData()
        refreshAuthority()
        initFragment()
        initListener()
    }

    private fun refreshAuthority() {
        val isGroup = AuthorityHelper.checkAuthority(AuthorityTypes.passenger_flow_detail_group, authorityMode = authorityMode)
        val isStore = AuthorityHelper.checkAuthority(AuthorityTypes.passenger_flow_detail_store, authorityMode = authorityMode)
        findViewById<TextView>(R.id.title_tv).text = getString(R.string.txt_passenger_flow_analysis)
        // With both permissions the radio group switches area/store; otherwise the title shows.
        setGone(findViewById<RadioGroup>(R.id.radio_group), isGroup && isStore)
        setGone(findViewById<TextView>(R.id.title_tv), !isGroup || !isStore)
        // Precedence: the DashboardMode extra forces STORE, but a user holding only one of the two
        // permissions is then forced to that side regardless.
        if (intent != null && intent.hasExtra("DashboardMode")) {
            areaMode = "STORE"
        }
        if (isGroup && !isStore) {//只有集团权限
            areaMode = "GROUP"
        }
        if (!isGroup && isStore) {//只有门店
            areaMode = "STORE"
        }

    }

    private fun initData() {
        try {
            authorityMode = intent.getSerializableExtra("AUTHORITY_MODE_KEY") as AUTHORITY_MODE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }


        try {
            // Runs before refreshAuthority, so the permission rules there can still override the
            // area the intent asked for.
            areaMode = intent.getStringExtra("AREA_MODE") ?: ""
        } catch (e: Exception) {
        }
        try {
            defaultId = intent.getStringExtra("DEFAULT_ID")
        } catch (e: Exception) {
        }

        try {
            defaultName = intent.getStringExtra("DEFAULT_NAME")
        } catch (e: Exception) {
        }

    }

    private fun initListener() {
        findViewById<ImageView>(R.id.action_back).setOnClickListener {
            onBackPressed()
        }
    }

    private fun initFragment() {
        // Both tabs share the activity's authority mode; only the one matching areaMode receives
        // the default id and name.
        val areaFrag = CusFlowAreaDashboardFragment().setMode("GROUP").setAuthorityMode(authorityMode)
        val storeFrag = CusFlowAreaDashboardFragment().setMode("STORE").setAuthorityMode(authorityMode)
        if (areaMode == "STORE") {
            storeFrag.setDefault(defaultId, defaultName)
        } else {
            areaFrag.setDefault(defaultId, defaultName)
        }
        val fragList = ArrayList<Fragment>().apply {
            add(areaFrag)
            add(storeFrag)
        }

        // The fragments are passed in the order area, then store.
        FragmentTabAdapter(this, fragList, com.kunteng.eye.R.id.frag_lay, com.kunteng.eye.R.id.radio_group)
        // Posted so the initial check is applied after this setup pass; "STORE" checks rb_store,
        // and any other value checks rb_area.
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
