/*
 * Shows one of several customer-sales fragments, picked by the group type in the launching intent.
 * The intent's ChoosenData becomes the fragment's arguments, and its groupType selects the
 * fragment class. currentFragment tracks whatever fragment sits in frag_lay. During setup it is
 * recovered from the fragment manager, so a restored fragment is not added a second time. On a new
 * intent, the old fragment is removed before the new one is added. The other lifecycle callbacks
 * only write log lines.
 */
package com.norbetro.online.activity.dashboard

import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.maindashboard.CusFlowCountFragment
import com.norbetro.online.fragment.maindashboard.CusSaleDefaultFragment
import com.norbetro.online.fragment.maindashboard.CusSalesBaseFragment
import com.norbetro.online.fragment.maindashboard.CusSalesFragment
import com.norbetro.online.fragment.maindashboard.CusSalesShopConversionFragment
import com.norbetro.online.fragment.maindashboard.CusSalesStoreQuantityFragment
import com.norbetro.online.fragment.maindashboard.CusSalesUnitPriceFragment
import com.norbetro.online.fragment.maindashboard.CusStoreStatusFragment

class CusSalesSelfChooseActivity : BaseFragmentActivity() {
    var currentFragment: CusSalesBaseFragment? = null;

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.cus_sales_activity)
        // After recreation the restored fragment is found here, which skips loading and keeps
        // currentFragment valid for onNewIntent; the safe cast gives null if the container is
        // empty or holds another type.
        currentFragment = supportFragmentManager.findFragmentById(com.kunteng.eye.R.id.frag_lay) as? CusSalesBaseFragment
        if (currentFragment == null) {
            loadFragment(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val supportFragmentManager = supportFragmentManager
        val beginTransaction = supportFragmentManager.beginTransaction()
        // loadFragment uses add rather than replace, so the old fragment has to go first to leave
        // only one in the container; the removal and the new add are committed as two separate
        // transactions.
        currentFragment?.let {
            if (it.isAdded ?: false) {
                beginTransaction.remove(it)
            }
        }
        beginTransaction.commit()
        loadFragment(intent)
    }

    private fun loadFragment(mIntent: Intent?) {
        // The new intent must carry a ChoosenData too, or the non-nullable cast throws.
        var choosenData = mIntent?.getSerializableExtra("CHOOSEN_DATA") as CusSalesBaseFragment.ChoosenData
        var groupType = choosenData.groupType
        val bundle = Bundle()
        bundle.putSerializable("CHOOSEN_DATA", choosenData)
        currentFragment = getFragment(groupType)
        // Arguments are set before the fragment is added, so it can read them once attached.
        currentFragment?.arguments = bundle
        val supportFragmentManager = supportFragmentManager
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.add(com.kunteng.eye.R.id.frag_lay, currentFragment!!)
        beginTransaction.commit()
    }


    private fun getFragment(groupType: String?): CusSalesBaseFragment {
        // For example, "GROUP_TYPE_FLOW" gives CusFlowCountFragment, while null or any unlisted
        // string falls through to CusSaleDefaultFragment.
        return when (groupType) {
            "GROUP_TYPE_STORE_CONVERSION" -> {
                CusSalesShopConversionFragment()
            }
            "GROUP_TYPE_SALES_COUNT" -> {
                CusSalesStoreQuantityFragment()
            }
            "GROUP_TYPE_SALES_AMOUNT" -> {
                CusSalesFragment()
            }
            "GROUP_TYPE_CUS_CONSUMPTION" -> {
                CusSalesUnitPriceFragment()
            }
            "GROUP_TYPE_FLOW" -> {
                CusFlowCountFragment()
            }
            "GROUP_TYPE_STORE_STATUS" -> {
                CusStoreStatusFragment()
            }
            else -> {
                CusSaleDefaultFragment()
            }
        };
    }

    override fun onStart() {
        super.onStart()
        Log.e("*******", "******onStart")
    }

    override fun onPause() {
        super.onPause()
        Log.e("*******", "******pause")
    }

    override fun onRestart() {
        super.onRestart()
        Log.e("*******", "******restart")
    }

    override fun onResume() {
        super.onResume()
        Log.e("*******", "******onResume")
    }
}
