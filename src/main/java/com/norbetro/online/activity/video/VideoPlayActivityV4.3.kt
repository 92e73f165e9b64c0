package com.norbetro.online.activity.video

import android.content.Intent
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.PopupWindowCompat
import com.norbetro.online.R
import com.norbetro.online.activity.TemplateChildrenChooseActivityV2
import com.norbetro.online.activity.newactivity.InSpectionWayDialogActivitty
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.fragment.template.TemplateNodeEvent
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolScoreDetailsModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.widget.ClickEffectTextView
import com.norbetro.online.widget.patrol.PatrolScoreIllustrateView
import com.norbetro.online.widget.patrol.PatrolScoreListV2
import com.norbetro.online.widget.preferenceview.PreferenceTxt2
import com.norbetro.online.widget.videopatrol.PersonChooseWidget
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColor

class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity(), VideoBaseFragmentV2.CaptureListener, PatrolScoreListListener, PatrolMenuListener, VideoPlayStatus.VideoStatusChangeListener, ChangeScreenOrientationCbk {

    companion object

    internal var storeId: String? = null
    internal var loadType: Int = 0
    private var templateName: String? = null
    private var mustPatrolAll: Boolean = false//是否必须全部巡检完成

    private var currentTemplate: PatrolTemplateModel? = null
    internal var currentNodeList = arrayListOf<PatrolTemplateNode>()
    private var currentDeviceId: String? = null
    private var currentDeviceChannel: Int = 0

    internal var scoreDetailsModel: PatrolScoreDetailsModel? = null
    internal var patrolScoreList = arrayListOf<PatrolScoreListItem>()
    private var patrolScorePopup: PatrolScoreIllustrateView? = null
    private var processRectifyPopup: PopupWindow? = null
    private var notifierIdList = arrayListOf<String>()
    //整改人列表
    internal var rectifiers = arrayListOf<String>()

    override fun onVideoStatusChange(vs: VideoPlayStatus) {
        // The bottom bar shows only in portrait, with no vertical PTZ widget and loadType other
        // than 8. Any other state hides it.
        if (!vs.showVerPtzWidget && loadType != 8 && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById<LinearLayout>(R.id.bottom_btn_lay).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.bottom_btn_lay).visibility = View.GONE
        }
    }

    private fun initListener() {
        findViewById<PreferenceTxt2>(R.id.duty_person_widget).setOnClickListener { v ->
            selectDutyPerson()
        }

        findViewById<ImageButton>(R.id.iv_rectifier_tip).setOnClickListener {
            if (processRectifyPopup?.isShowing == true) {
                processRectifyPopup?.dismiss()
            } else {
                // The popup is created once and reused, but its content view is rebuilt on every
                // show.
                if (processRectifyPopup == null) {
                    processRectifyPopup = PopupWindow(this@VideoPlayActivityV4)
                    processRectifyPopup?.isOutsideTouchable = true
                }
                val contentView = TextView(this@VideoPlayActivityV4).apply {
                    textColor = ContextCompat.getColor(this@VideoPlayActivityV4, R.color.white)
                    horizontalPadding = dip2px(this@VideoPlayActivityV4, 10f)
                    text = getString(R.string.str_process_rectify_tip)
                }
                processRectifyPopup?.contentView = contentView
                PopupWindowCompat.showAsDropDown(processRectifyPopup!!, findViewById<ImageButton>(R.id.iv_rectifier_tip), 0, 0, Gravity.CENTER)
            }
        }
        findViewById<TextView>(R.id.tv_show_details).setOnClickListener { v ->
            if (patrolScorePopup?.isShowing == false) {
                findViewById<ImageView>(R.id.iv_drawer_status).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_drawer_down))
                patrolScorePopup?.setScoreDetails(scoreDetailsModel, currentTemplate?.calculateRule ?: emptyList(), currentNodeList)
                patrolScorePopup?.showAsDropUp(findViewById<LinearLayout>(R.id.bottom_btn_lay))
            } else {
                patrolScorePopup?.dismiss()
            }
        }

        findViewById<ImageView>(R.id.go_to_top).setOnClickListener { v: View ->
            findViewById<NestedScrollView>(R.id.scroll_lay).scrollTo(0, 0)
        }

        findViewById<ImageView>(R.id.go_to_bottom).setOnClickListener { v: View ->
            findViewById<NestedScrollView>(R.id.scroll_lay).scrollTo(0, findViewById<NestedScrollView>(R.id.scroll_lay).getChildAt(0).height)
        }

        findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view).setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                selectPerson()
            }

            // The removal is by position, not uuid, so the widget order must match the rectifiers
            // list.
            override fun onPersonDelet(position: Int, uuid: String) {
                rectifiers.removeAt(position)
                refreshRectifyPersonView()
            }
        })

        findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).setMyListener(AssignRectifierListener(this))

        findViewById<PersonChooseWidget>(R.id.notifier_choose_view).setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                val uuids = ArrayList<String>()
                uuids.addAll(notifierIdList)
                // Fixed persons are left out of the preselection, so the selector only receives
                // removable notifiers.
                uuids.removeAll(findViewById<PersonChooseWidget>(R.id.notifier_choose_view).getFixedPersons())
                val intent = Intent(this@VideoPlayActivityV4, UserSelectorActivity::class.java)
                // The request is posted sticky before the activity starts, so the selector can
                // still read it after it is created.
                EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(
                        source = "VideoPlayActivityV4",
                        requestCode = 502,
                        choosenUuidIds = uuids
                )))
                startActivity(intent)
            }

            override fun onPersonDelet(position: Int, uuid: String) {
                // The removal is by position, so the widget order must match notifierIdList.
                notifierIdList.removeAt(position)
                refreshNotifierView()
            }
        })
        findViewById<Button>(R.id.upload_btn).setOnClickListener(UploadClickListener(this))
        findViewById<Button>(R.id.save_to_draft).setOnClickListener {
            // Saving as a draft uses UNCOMMITTED and skips the completeness and rectify checks.
            uploadNewReport(PatrolUploadConstant.UNCOMMITTED)
        }
        findViewById<PreferenceTxt2>(R.id.template_widget).setOnClickListener { v ->
            refreshTemplateState()
            val intent = Intent(this, TemplateChildrenChooseActivityV2::class.java)
            intent.putExtra("KEY_TEMPLATE_NAME", templateName)
            intent.putExtra("CHOOSEN_TYPE", TemplateChildrenChooseActivityV2.CHOOSEN_SECOND_GRADE)
            // The sticky node list must be posted before the chooser starts, so it is there when
            // the chooser subscribes.
            EventBus.getDefault().postSticky(TemplateNodeEvent(currentNodeList, true))
            startActivityForResult(intent, 200)
        }
        findViewById<ClickEffectTextView>(R.id.button_poll).setOnClickListener {
            // Super admins skip the authority check. Everyone else needs the manager authority,
            // and then the store must also hold one of the two inspection modules.
            if (!LoginHelper.getInstance().getIsSuperAdmin() && !AuthorityHelper.checkAuthority(AuthorityTypes.real_time_patrolstore_manager)) {
                koToast(getString(R.string.str_no_authority_to_inspect))
            } else {
                if (!AuthModulesUtil.hasAuthModulesUnion(storeId, AuthModules.INSPECTION_MANAGEMENT.name, AuthModules.PROCESS_INSPECTION_COMMON.name)) {
                    koToast(getString(R.string.str_no_service_store))
                    return@setOnClickListener
                }
                val intent = Intent(this@VideoPlayActivityV4, InSpectionWayDialogActivitty::class.java)
                intent.putExtra("KEY_PATROL_TASK_TYPE", PatrolTaskSubType.PATROL_REALTIME.name)
                intent.putExtra("choose_type", 2)
                // A null store id is sent as an empty string, not omitted.
                intent.putExtra("KEY_STORE_ID", storeId ?: "")
                intent.putExtra("KEY_DEVICE_ID", currentDeviceId)
                intent.putExtra("KEY_CHANNEL_ID", currentDeviceChannel)
                startActivityForResult(intent, 20004)
            }
        }
    }

    internal fun gotoPreviewPending(needRectify: Boolean) {
        // A report needing rectification is submitted as CORRECTING, otherwise as COMMITTED.
        val uploadType = if (needRectify) PatrolUploadConstant.CORRECTING else PatrolUploadConstant.COMMITTED
        if (checkPatrolComplete()) {
            goToPreview(uploadType)
        } else {
            // When every item must be patrolled, an incomplete patrol is blocked outright.
            // Otherwise the user may confirm, and any button other than LEFT goes on to preview.
            if (mustPatrolAll) {
                koToast(resources.getString(R.string.patrol_not_finish))
            } else {
                MyDialog.comfirm(this, getString(R.string.notify), getString(R.string.patrol_not_complete), object : MyDialog.SureCallback {
                    override fun onClick(tag: Int) {
                        if (tag != MyDialog.LEFT) {
                            goToPreview(uploadType)
                        }
                    }
                })
            }
        }
    }

    /**
     * This runs before upload. It returns the items whose result is "HAS_PROBLEM", and it mutates
     * the list, clearing assignees on items without a problem.
     */
    internal fun checkRectify(): List<PatrolScoreListItem> {
        val hasProblemItems = ArrayList<PatrolScoreListItem>()
        var deleteAssign = false
        var hasUnassignedProblem = false
        for (item in patrolScoreList) {
            // The effective result is read from the field matching the mark strategy: the deduct
            // result under "DEDUCTION", the scoring result otherwise. The rule applies to the item
            // or to each detail regulation.
            val rectifyResult = if (item.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                if (item.detailRegulations.isNullOrEmpty()) {
                    if (item.markStrategy == "DEDUCTION") item.deductRectifyResult else item.scoringRectifyResult
                } else {
                    val detailRectifyResults = item.detailRegulations!!.map {
                        if (it.markStrategy == "DEDUCTION") it.deductRectifyResult else it.scoringRectifyResult
                    }
                    when {
                        detailRectifyResults.contains("HAS_PROBLEM") -> "HAS_PROBLEM"
                        detailRectifyResults.contains("NO_PROBLEM") -> "NO_PROBLEM"
                        else -> "NOT_APPLY"
                    }
                }
            } else {
                if (item.markStrategy == "DEDUCTION") item.deductRectifyResult else item.scoringRectifyResult
            }
            if (rectifyResult == "HAS_PROBLEM") {
                hasProblemItems.add(item)
                if (item.assignRectifyPerson == null) {
                    hasUnassignedProblem = true
                }
                continue
            }
            // Items without a problem no longer need an assigned rectifier
            if (item.assignRectifyPerson != null) {
                item.assignRectifyPerson = null
                deleteAssign = true
            }
        }
        if (deleteAssign) {
            koToast(getString(R.string.str_auto_del_assign_rectifier))
        }
        // Default rectifiers are kept only while some problem item has no assignee of its own. If
        // there are no problem items, or all of them are assigned, the defaults are cleared.
        if (rectifiers.isNotEmpty()) {
            if (hasProblemItems.isEmpty() || !hasUnassignedProblem) {
                rectifiers.clear()
                refreshRectifyPersonView()
            }
            // The toast is shown only when problems exist but each has an assignee, not when there
            // are no problems at all.
            if (hasProblemItems.isNotEmpty() && !hasUnassignedProblem) {
                koToast(getString(R.string.str_auto_del_default_rectifier))
            }
        }
        if (isSupportProcessPatrol()) {
            updateRectifiers()
            refreshAssignRectifierView()
        }
        findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
        return hasProblemItems
    }

    /**
     * This returns true only when some problem item has no assignee and no default rectifier
     * exists to cover it. An empty list returns false.
     */
    internal fun checkNoAssignRectifier(problemItemList: List<PatrolScoreListItem>): Boolean {
        problemItemList.forEach {
            if (it.assignRectifyPerson == null && rectifiers.isEmpty()) {
                return true
            }
        }
        return false
    }

}
