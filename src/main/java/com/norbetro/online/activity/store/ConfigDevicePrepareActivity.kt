/*
 * Preparation step before device configuration. Its next-step button opens
 * ConfigDeviceMainActivity through a result launcher. This screen finishes only when the launched
 * screen returns result code 215, the same code the fail screen and AddDeviceActivity set on exit.
 * Any other result, such as the cancelled result from a back press, leaves the user here.
 */
package com.norbetro.online.activity.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts

import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity

class ConfigDevicePrepareActivity : BaseAppCompatActivity() {
    // 必须在 STARTED 之前注册
    private val configDeviceLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        object : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult?) {
                if (result?.resultCode == 215) {
                    finish()
                }
            }
        }
    )

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_configdevice_prepare)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each tap starts a new ConfigDeviceMainActivity, and its result comes back to the
                // callback registered above.
                configDeviceLauncher.launch(Intent(this@ConfigDevicePrepareActivity, ConfigDeviceMainActivity::class.java))
            }
        })
    }
}
