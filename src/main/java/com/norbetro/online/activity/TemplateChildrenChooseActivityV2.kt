/*
 * Shows a full-width bottom panel that always hosts a TemplateNodeChooseFragment in frag_lay. It
 * reads no intent extras, and its back icon behaves like the system back.
 */
package com.norbetro.online.activity

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.template.TemplateNodeChooseFragment
import com.norbetro.online.util.dip2px

class TemplateChildrenChooseActivityV2 : BaseFragmentActivity() {

    companion object {
        val CHOOSEN_LAST_GRADE = 0
        val CHOOSEN_SECOND_GRADE = 1
        val CHOOSEN_ALL_ROOT = 2
        val CHOOSEN_CUSTOMIZED_NODE = 3
    }

    /**
     * The window is sized before the fragment is added.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.template_children_choose_activity)
        portraitDialogThem()
        initView()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.back_icon).setOnClickListener {
            onBackPressed()
        }
    }

    private fun initView() {
        // No selected ids or type are passed in, so the fragment gets none from this activity.
        supportFragmentManager.beginTransaction().apply {
            val fragment = TemplateNodeChooseFragment()
            add(com.kunteng.eye.R.id.frag_lay, fragment)
            commit()
        }
    }

    // Shows the window as a full-width panel at the bottom, 50dp plus the status bar shorter than the screen
    private fun portraitDialogThem() {

        var statusBarHeight: Int
        try {
            val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
            // A missing resource or any error gives a status bar height of 0.
            statusBarHeight = if (identifier > 0) resources.getDimensionPixelSize(identifier) else 0
        } catch (e: Exception) {
            Log.e("PatrolPicScoreActivity", "--------get status bar height error--------- ")
            statusBarHeight = 0
        }

        // The panel height is the screen height minus dip2px of 50dp and the status bar: 1920 −
        // 150 − 72 = 1698px with those values.
        val height = MyApp.mDisplayMetrics.heightPixels - dip2px(this@TemplateChildrenChooseActivityV2, 50F) - statusBarHeight
        val dialogParams = window.attributes
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogParams.height = height
        window.attributes = dialogParams
        window.setGravity(Gravity.BOTTOM)
    }
}
