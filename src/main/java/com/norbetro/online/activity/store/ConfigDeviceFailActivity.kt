/*
 * Failure screen for device configuration whose next-step button finishes it with result code 215,
 * the code the selector and prepare screens treat as a signal to finish themselves.
 */
package com.norbetro.online.activity.store

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity

class ConfigDeviceFailActivity : BaseAppCompatActivity() {
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_configdevice_fail)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setResult(215)
                finish()
            }
        })
    }
}
