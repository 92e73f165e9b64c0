/*
 * Shows the rectify verification screen by adding a new RectifyVerifyFragment to the frag_lay
 * container of its layout, each time it is set up.
 */
package com.norbetro.online.activity.patrolreport

import android.os.Bundle
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.patrol.RectifyVerifyFragment

class RectifyVerifyDetailActivity : BaseFragmentActivity() {

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.rectify_verify_detail_activity)

        val ft = supportFragmentManager.beginTransaction()
        ft.add(com.kunteng.eye.R.id.frag_lay, RectifyVerifyFragment())
        ft.commit()
    }
}
