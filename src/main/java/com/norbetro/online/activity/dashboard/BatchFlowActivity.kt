/*
 * Shows the batch flow screen by placing a BatchFlowFragment in frag_lay.
 */
package com.norbetro.online.activity.dashboard

import android.os.Bundle
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.maindashboard.BatchFlowFragment

/**
 * 批量客流管理界面
 */
class BatchFlowActivity : BaseFragmentActivity() {

    override fun setUpViewAndData(savedInstanceState: Bundle?) {

        setContentView(R.layout.batch_flow_activity)

        // Adds only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            initFragment();
        }

    }


    private fun initFragment() {
        val transaction = supportFragmentManager.beginTransaction();
        transaction.add(com.kunteng.eye.R.id.frag_lay, BatchFlowFragment())
        transaction.commit();
    }

}
