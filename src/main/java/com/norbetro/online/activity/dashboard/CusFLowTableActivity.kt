/*
 * Shows the table screen by adding a new CusFlowTableFragment to frag_lay each time
 * setUpViewAndData runs.
 */
package com.norbetro.online.activity.dashboard

import android.os.Bundle
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.CusFlowTableFragment

class CusFLowTableActivity : BaseFragmentActivity() {
    override fun setUpViewAndData(savedInstanceState: Bundle?) {

        setContentView(R.layout.cus_flow_table_activity)

        val transaction = supportFragmentManager.beginTransaction();
        transaction.add(com.kunteng.eye.R.id.frag_lay, CusFlowTableFragment())
        transaction.commit();
    }
}
