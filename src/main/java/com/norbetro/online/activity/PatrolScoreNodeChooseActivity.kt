/*
 * Bottom-anchored, dialog-like screen for choosing score nodes during patrol scoring.
 * `setUpViewAndData` sizes the window, then reads the intent extras into `selectedIdSet`. Next it
 * adds one of three selection fragments chosen by `chosenType`, and last it wires the back and
 * confirm buttons. `initData` must run before `initView` because each fragment is given the filled
 * id set. The confirm button delegates to whichever fragment was added, through
 * `OnConfirmListener`.
 */
package com.norbetro.online.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.fragment.CustomizedChildrenSelectFragment
import com.norbetro.online.fragment.TemplateChildrenSelectFragment
import com.norbetro.online.fragment.patrol.CustomPatrolScoreItemSelectionFragment
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.util.dip2px
import kotlinx.android.synthetic.main.activity_patrolscorenodechoose.*

/**
 * 巡查评分：选择节点
 */
class PatrolScoreNodeChooseActivity : BaseFragmentActivity() {


    // Assigned only when `chosenType` matches one of the three constants; any other value leaves
    // it uninitialized, and tapping confirm would then throw
    // `UninitializedPropertyAccessException`.
    private lateinit var curFrag: OnConfirmListener
    private var chosenType = CHOOSEN_LAST_GRADE
    // Preselected node ids; this same set instance is handed to the chosen fragment.
    private var selectedIdSet = HashSet<String>() //已选节点Id
    // When true, the ids of detail rules under `DETAIL_RULES_SUM` items are preselected as well.
    private var enableRule = true

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patrolscorenodechoose)
        portraitDialogThem()
        initData()
        initView()
        initListener()
    }


    private fun initData() {
        chosenType = intent.getIntExtra("CHOOSEN_TYPE", CHOOSEN_LAST_GRADE)
        // `as?` gives null when the extra is missing or not a `List`, but each element is then
        // cast to `PatrolScoreListItem` and throws if it is anything else.
        val defList: List<*>? = intent.getSerializableExtra("SELETED_ITEM_LIST") as? List<*>
        if (defList != null) {
            for (java in defList) {
                java as PatrolScoreListItem
                // Items with a null or empty `templateNodeId` are skipped entirely, together with
                // their rules.
                if (!TextUtils.isEmpty(java.templateNodeId)) {
                    selectedIdSet.add(java.templateNodeId!!)
                    if (enableRule && java.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                        java.detailRegulations?.forEach {
                            // `!!` throws if any rule has a null `templateNodeId`.
                            selectedIdSet.add(it.templateNodeId!!)
                        }
                    }
                }

            }
        }
    }


    private fun initListener() {
        back_icon.setOnClickListener {
            onBackPressed()
        }
        tv_confirm.setOnClickListener {
            curFrag.onConfirm()
        }
    }

    private fun initView() {

        // Example: `CHOOSEN_TYPE` 2 adds `CustomPatrolScoreItemSelectionFragment`, while 1 matches
        // no branch and adds nothing.
        if (chosenType == CHOOSEN_LAST_GRADE) {
            //选择附属节点
            val ft = supportFragmentManager.beginTransaction()
            val frag = TemplateChildrenSelectFragment()
            frag.setSelectionItemIdSet(selectedIdSet)
            ft.add(com.kunteng.eye.R.id.frag_lay, frag)
            ft.commit()
            curFrag = frag
        } else if (chosenType == CHOOSEN_ALL_ROOT) {
            //根节点列表
            val ft = supportFragmentManager.beginTransaction()
            val frag = CustomPatrolScoreItemSelectionFragment()
            frag.setSelectionItemIdSet(selectedIdSet)
            ft.add(com.kunteng.eye.R.id.frag_lay, frag)
            ft.commit()
            curFrag = frag
        } else if (chosenType == CHOOSEN_CUSTOMIZED_NODE) {
            //选择自定义节点节点
            val ft = supportFragmentManager.beginTransaction()
            val frag = CustomizedChildrenSelectFragment()
            frag.setSelectionItemIdSet(selectedIdSet)
            ft.add(com.kunteng.eye.R.id.frag_lay, frag)
            ft.commit()
            curFrag = frag
        }
    }

    // The window height is the screen height minus 50dp minus the status bar, anchored at the
    // bottom. Example: if `dip2px` gives 150 and the status bar is 72px, a 1920px screen yields
    // 1698px.
    private fun portraitDialogThem() {
        var statusBar = 0
        try {
            // An identifier of 0 means the resource was not found, so the height stays 0; an
            // exception also leaves it 0.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            statusBar = if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else 0
        } catch (err: Exception) {
            Log.e("PatrolPicScoreActivity", "--------get status bar height error--------- ")
        }

        val height = MyApp.mDisplayMetrics.heightPixels - dip2px(
            this,
            50f
        ) - statusBar

        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = height
        window.attributes = params
        window.setGravity(Gravity.BOTTOM)
    }


    // Implemented by each fragment assigned to `curFrag`; called when the confirm button is
    // tapped.
    interface OnConfirmListener {
        fun onConfirm()
    }

    companion object {
        const val SELECT_NODE_LIST = "SELECT_NODE_LIST"
        const val KEY_ENABLE_RULE = "KEY_ENABLE_RULE" //能否查看规则列表


        /**
         * Read from the `CHOOSEN_TYPE` extra; a missing extra defaults to 0.
         */
        val CHOOSEN_LAST_GRADE = 0 //选择系统模板的拓展节点
        val CHOOSEN_ALL_ROOT = 2 //选择已有的节点
        val CHOOSEN_CUSTOMIZED_NODE = 3 //选择所有自定义节点

    }

}
