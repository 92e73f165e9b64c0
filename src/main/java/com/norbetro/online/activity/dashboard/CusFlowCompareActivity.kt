/*
 * Builds the passenger-flow comparison screen by filling in the hooks of BaseAreaStoreSwitcher:
 * its layout, its title, the group and store comparison permissions, and one
 * CusFlowCompareFragment per side in "GROUP" and "STORE" mode. Every hook that checks a permission
 * or builds a fragment depends on authorityMode. That value is read from the AUTHORITY_MODE_KEY
 * extra both in beforeOnCreate and again in getLayoutId. It stays NORMAL when the extra is absent
 * or the cast fails.
 */
package com.norbetro.online.activity.dashboard

import android.view.ViewGroup
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.fragment.maindashboard.CusFilterBaseFragment
import com.norbetro.online.fragment.maindashboard.CusFlowCompareFragment
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityHelper.AUTHORITY_MODE
import com.norbetro.online.util.authority.AuthorityTypes

/**
 * @Description 对比
 */
class CusFlowCompareActivity : BaseAreaStoreSwitcher() {

    override fun beforeOnCreate() {
        try {
            authorityMode = intent.getSerializableExtra("AUTHORITY_MODE_KEY") as AUTHORITY_MODE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    var authorityMode = AUTHORITY_MODE.NORMAL

    private fun initMode() {
        try {
            authorityMode = intent.getSerializableExtra("AUTHORITY_MODE_KEY") as AUTHORITY_MODE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun initView() {}

    override fun getLayoutId(): Int {
        // Rereads the mode each time the layout id is requested, so the permission checks and
        // fragments below see the intent's value rather than the NORMAL default.
        initMode()
        return R.layout.cus_flow_compare_activity
    }

    override val defaultTitle: String get() {
        return getString(R.string.str_compare_passenger)
    }

    override fun getStoreAuthority(): Boolean {
        return AuthorityHelper.checkAuthority(AuthorityTypes.compareStorePassenger, authorityMode = authorityMode)
    }

    override fun getGroupAuthority(): Boolean {
        return AuthorityHelper.checkAuthority(AuthorityTypes.compareGroupPassenger, authorityMode = authorityMode)
    }

    override fun getAreaFrag(): CusFilterBaseFragment<*> {
        return CusFlowCompareFragment().setMode("GROUP").setAuthorityMode_2(authorityMode)
    }

    override fun getStoreFrag(): CusFilterBaseFragment<*> {
        return CusFlowCompareFragment().setMode("STORE").setAuthorityMode_2(authorityMode)
    }

    override fun getVp(): ViewGroup = findViewById<LinearLayout>(R.id.base_view)

    override fun getPageName(): String {
        return javaClass.simpleName + "_" + authorityMode.name
    }
}
