/*
 * Shows the line analysis screen: a titled action bar above a single MovingAnalyFragment placed in
 * the frag_lay container.
 */
package com.norbetro.online.activity.newactivity

import android.os.Bundle

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.homefragment.MovingAnalyFragment
import com.norbetro.online.widget.TopActionBar

class MovingAnalyzeActivity : BaseFragmentActivity() {


    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_newhotspot)
        initView()
    }

    private fun initView() {
        findViewById<TopActionBar>(R.id.tv_title).setTitle(resources.getString(R.string.line_analysis_title))
        // After recreation the FragmentManager restores the fragment it already holds, so adding
        // another one would stack a duplicate in the container.
        if (supportFragmentManager.findFragmentById(com.kunteng.eye.R.id.frag_lay) != null) return
        val transaction=supportFragmentManager.beginTransaction()
        transaction.add(com.kunteng.eye.R.id.frag_lay, MovingAnalyFragment())
        transaction.commit()
    }
}
