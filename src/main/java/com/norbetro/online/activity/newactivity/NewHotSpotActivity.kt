/*
 * Hosts HotSpotFragment inside frag_lay and has no logic of its own.
 */
package com.norbetro.online.activity.newactivity

import android.os.Bundle

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.homefragment.HotSpotFragment

class NewHotSpotActivity : BaseFragmentActivity() {
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_newhotspot)
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) initFragment()
    }

    private fun initFragment() {
        val beginTransaction = supportFragmentManager.beginTransaction()
        // Added once, with no back stack entry.
        beginTransaction.add(com.kunteng.eye.R.id.frag_lay, HotSpotFragment())
        beginTransaction.commit()

    }
}
