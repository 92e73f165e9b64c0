/*
 * Supplies BaseAreaStoreSwitcher with the layout, title, fragments and permission checks for the
 * customer comparison screen. The group-side and store-side fragments are the same class, set to
 * the mode "GROUP" or "STORE". Both also receive the authority mode read from the intent.
 */
package com.norbetro.online.activity.dashboard

import android.view.ViewGroup
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.fragment.maindashboard.CusFilterBaseFragment
import com.norbetro.online.fragment.maindashboard.CusUnitCompareFragment
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes

class CusUnitCompareActivity : BaseAreaStoreSwitcher() {

    var authorityMode: AuthorityHelper.AUTHORITY_MODE =
        AuthorityHelper.AUTHORITY_MODE.NORMAL

    /**
     * If the extra is missing or not an AUTHORITY_MODE, the cast throws; the exception is printed
     * and authorityMode stays NORMAL.
     */
    private fun initMode() {
        try {
            authorityMode =
                intent?.getSerializableExtra("AUTHORITY_MODE_KEY") as AuthorityHelper.AUTHORITY_MODE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getVp(): ViewGroup {
        return findViewById<LinearLayout>(R.id.base_view)as ViewGroup
    }

    override fun getLayoutId(): Int {
        // The mode is read when the layout is requested, and the fragment factories below copy
        // whatever authorityMode holds at the moment they run.
        initMode()
        return R.layout.cus_uinit_compare_activity
    }

    override fun initView() {}

    override val defaultTitle: String get() {
        return getString(R.string.str_compare_customer)
    }

    override fun getAreaFrag(): CusFilterBaseFragment<*> {
        return CusUnitCompareFragment().setMode("GROUP").setAuthorityMode_2(authorityMode)
    }

    override fun getStoreFrag(): CusFilterBaseFragment<*> {
        return CusUnitCompareFragment().setMode("STORE").setAuthorityMode_2(authorityMode)
    }

    /**
     * Each side of the switcher is gated by its own authority type: store comparison here, group
     * comparison below.
     */
    override fun getStoreAuthority(): Boolean {
        return AuthorityHelper.checkAuthority(AuthorityTypes.compareStoreCustomer)
    }

    override fun getGroupAuthority(): Boolean {
        return AuthorityHelper.checkAuthority(AuthorityTypes.compareGroupCustomer)
    }
}
