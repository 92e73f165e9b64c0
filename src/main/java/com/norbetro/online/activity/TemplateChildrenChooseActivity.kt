/*
 * Shows a bottom panel that hosts one template-node selection fragment, chosen by the
 * "CHOOSEN_TYPE" intent extra. setUpViewAndData sizes the window first. Next, initData reads the
 * type and gathers templateNodeIds from "SELETED_ITEM_LIST". Only then does initView add the
 * fragment, so the id set is full before a fragment receives it.
 */
package com.norbetro.online.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.PatrolScoreRootSelectionFragment
import com.norbetro.online.fragment.TemplateSecondRootSelectFragment
import com.norbetro.online.fragment.TemplateSingleSelectFragment
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.util.dip2px

class TemplateChildrenChooseActivity : BaseFragmentActivity() {

    /**
     * Values for the "CHOOSEN_TYPE" extra; each one picks the fragment that initView adds.
     */
    companion object {
        val CHOOSEN_LAST_GRADE = 0
        val CHOOSEN_SECOND_GRADE = 1
        val CHOOSEN_ALL_ROOT = 2
    }

    /**
     * Stays CHOOSEN_LAST_GRADE when the extra is absent.
     */
    var choosenType: Int = CHOOSEN_LAST_GRADE
    /**
     * Ids already chosen; initView passes the set to the last-grade and all-root fragments but not
     * to the second-grade one.
     */
    var selectedIdSet: HashSet<String> = HashSet()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.template_children_choose_activity)
        portraitDialogThem()
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        choosenType = intent.getIntExtra("CHOOSEN_TYPE", CHOOSEN_LAST_GRADE)

        try {
            // If the extra is missing, the cast of null to a non-null List throws; the catch logs
            // it and the set stays empty. Items with a null or empty templateNodeId are skipped,
            // and repeated ids collapse into one entry.
            val seletedItems = intent.getSerializableExtra("SELETED_ITEM_LIST") as List<PatrolScoreListItem>
            seletedItems.forEach {
                if (!TextUtils.isEmpty(it.templateNodeId)){
                    selectedIdSet.add(it.templateNodeId!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.back_icon).setOnClickListener {
            onBackPressed()
        }
    }

    private fun initView() {
        // Any other type value adds no fragment, so frag_lay stays empty.
        if (choosenType == CHOOSEN_LAST_GRADE){
            supportFragmentManager.beginTransaction().apply {
                val fragment = TemplateSingleSelectFragment()
                fragment.setSelectionItemIdSet(selectedIdSet)
                add(com.kunteng.eye.R.id.frag_lay, fragment)
                commit()
            }
        } else if (choosenType == CHOOSEN_SECOND_GRADE){
            supportFragmentManager.beginTransaction().apply {
                val fragment = TemplateSecondRootSelectFragment()
                add(com.kunteng.eye.R.id.frag_lay, fragment)
                commit()
            }
        }else if (choosenType == CHOOSEN_ALL_ROOT){
            supportFragmentManager.beginTransaction().apply {
                val fragment = PatrolScoreRootSelectionFragment()
                fragment.setSelectionItemIdSet(selectedIdSet)
                add(com.kunteng.eye.R.id.frag_lay, fragment)
                commit()
            }
        }
    }

    // Shows the window as a full-width panel at the bottom, 50dp plus the status bar shorter than the screen
    private fun portraitDialogThem() {

        var statusBarHeight: Int
        try {
            // A missing resource or any error leaves the status bar height at 0, so the panel then
            // shrinks only by the 50dp.
            val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
            statusBarHeight = if (identifier > 0) resources.getDimensionPixelSize(identifier) else 0
        } catch (e: Exception) {
            Log.e("PatrolPicScoreActivity", "--------get status bar height error--------- ")
            statusBarHeight = 0
        }

        // For example, with a screen 1920px tall, dip2px giving 150 and a status bar of 72px, the
        // panel is 1920 − 150 − 72 = 1698px tall.
        val height = MyApp.mDisplayMetrics.heightPixels - dip2px(this@TemplateChildrenChooseActivity, 50F) - statusBarHeight
        val dialogParams = window.attributes
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogParams.height = height
        window.attributes = dialogParams
        window.setGravity(Gravity.BOTTOM)
    }
}
