/*
 * Settings screen with two rows: one opens MessageNotificationActivity, the other opens the system
 * app-details page for this app.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RelativeLayout

import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity

class ConfigActivity: BaseAppCompatActivity() {
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_config)
        initView()
    }

    private fun initView() {
        findViewById<RelativeLayout>(R.id.msg_lay).setOnClickListener {
            val intent = Intent(this, MessageNotificationActivity::class.java)
            startActivity(intent)
        }


        findViewById<RelativeLayout>(R.id.permission_lay).setOnClickListener {
            // Open the system app details screen for this package
            val intent1 = Intent()
            // The "package:" URI with packageName picks this app's details page.
            intent1.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent1.addCategory("android.intent.category.DEFAULT")
            intent1.data = Uri.parse("package:" + packageName)
            // These flags start the settings page in a new task and keep it out of the back
            // history and the recents list.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent1.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

            startActivity(intent1)
        }
    }
}
