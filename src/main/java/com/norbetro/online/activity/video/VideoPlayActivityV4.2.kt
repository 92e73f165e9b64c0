package com.norbetro.online.activity.video

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.setGone
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.widget.CommonListChooseDialog
import com.norbetro.online.widget.patrol.PatrolScoreIllustrateView
import com.norbetro.online.widget.patrol.PatrolScoreItemV2
import com.norbetro.online.widget.patrol.PatrolScoreListV2
import com.norbetro.online.widget.preferenceview.PreferenceTxt2
import com.norbetro.online.widget.videopatrol.PersonChooseWidget
import com.norbetro.online.widget.videopatrol.StoreDataWidget
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity(), VideoBaseFragmentV2.CaptureListener, PatrolScoreListListener,
        PatrolMenuListener, VideoPlayStatus.VideoStatusChangeListener,
        ChangeScreenOrientationCbk {


    internal var patrolScoreList = ArrayList<PatrolScoreListItem>()


    /**
     * Maps a chosen node id to its node name; filled by the single-person choice (505).
     */
    internal val myNameMap = HashMap<String, String>()

    internal var draftModel: PatrolReportUploadModel? = null
    // 0. 新建检查
    // 1. 从首页阴影  汇报中心
    // 2. 汇报草稿
    // 3. 标准作业流程处
    // 4. 待阅已阅进入
    // 5. 下发给我的整改第一次
    // 6. 我下发的整改第一次
    // 7. 我待阅已阅整改查与巡查一致
    // 8. 全部检查点界面
    // 51  特定店铺巡查从待整改
    // 52 特定店铺巡查中草稿
    // 53. 特定店铺巡查从巡查中心打巡检
    // 54 抽巡店
    //  55  新店巡查中批次
    //  56   //巡店交接
    //  57   //快确
    internal var loadType: Int = 0
    // 当前操作的评分项
    private var selectItemView: PatrolScoreItemV2? = null

    internal var currentTaskId: String? = null

    private var currentTemplate: PatrolTemplateModel? = null

    // 人员选择

    // 巡店通知人
    private var notifierIdList: ArrayList<String> = ArrayList()
    // 负责整改人
    internal var rectifiers = ArrayList<String>()
    // 本店负责人
    private val dutyPersons: ArrayList<String> = ArrayList()

    /**
     * True when at least one score item requires a store duty person.
     */
    private var relDutyPerson = false

    private var dialog: CommonListChooseDialog? = null

    private var patrolScorePopup: PatrolScoreIllustrateView? = null

    // 接受UI 发来的结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {
        // Results are broadcast to every subscriber, so only events whose request names this
        // activity are handled here.
        if (event.param.requestClassName != "VideoPlayActivityV4") {
            return
        }
        var resultParam = event.param.copy()
        when (resultParam.requestCode) {
            501 -> { // 整改人
                rectifiers.clear()
                rectifiers.addAll(resultParam.rootNode.selectedLeaveNodeIdList)
                findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view)?.setChoosedPersons(rectifiers)
            }
            502 -> { // 通知人员
                notifierIdList.clear()
                // The notifier list restarts from the widget's fixed persons and then appends new
                // picks, so fixed persons always stay and no id is added twice.
                notifierIdList.addAll(findViewById<PersonChooseWidget>(R.id.notifier_choose_view).fixedPersons)
                for (uuid: String in resultParam.rootNode.selectedLeaveNodeIdList) {
                    if (!notifierIdList.contains(uuid)) {
                        notifierIdList.add(uuid)
                    }
                }
                refreshNotifierView()
            }
            503 -> { // 本店负责人

                dutyPersons.clear()
                dutyPersons.addAll(resultParam.rootNode.selectedLeaveNodeIdList)

                val dutyList = ArrayList<String>()
                for (uuid: String in dutyPersons) {
                    val nickName = DataManager.getInstance().findContactByUUid(uuid).nickname
                    if (!TextUtils.isEmpty(nickName)) {
                        dutyList.add(nickName!!)
                    }
                }
                refreshStoreDutyPersonView()

                // Changing the store duty persons posts a ScoreChangeEvent so subscribers can
                // recompute scores.
                EventBus.getDefault().post(ScoreChangeEvent())
            }
            505 -> {// 负责人人员选择
                rectifiers.clear()
                // A null node id or name is stored as an empty string, so after this branch
                // rectifiers holds exactly one non-null entry.
                myNameMap[resultParam.rootNode.nodeId ?: ""] = resultParam.rootNode.nodeName
                        ?: ""
                rectifiers.add(resultParam.rootNode.nodeId ?: "")
                refreshRectifyPersonView()
            }

            504 -> {// 分配整改负责人
                // An empty id leaves the item's assignment unchanged, but the assign view below is
                // refreshed either way.
                if (!TextUtils.isEmpty(resultParam.rootNode.nodeId)) {
                    selectItemView?.currentItem?.assignRectifyPerson = resultParam.rootNode.nodeId
                    selectItemView?.refreshRectifier()
                    updateRectifiers()
                }
                refreshAssignRectifierView()
            }
            506 -> {// 分配责任人
                // Without a selected score item the result is dropped; otherwise its duty persons
                // become the selected ids joined by commas, for example "a,b".
                selectItemView?.currentItem?.let { currentItem ->
                    currentItem.dutyPerson = ArrayList<String>().apply {
                        for (uuid: String in resultParam.rootNode.selectedLeaveNodeIdList) {
                            add(uuid)

                        }
                    }.joinToString(",")

                    selectItemView?.refreshLiablePerson()
                    refreshScore()
                }
            }
            else -> {

            }
        }
    }

    private fun initView() {
        // Notifiers are fully editable only for a new check without a task id; with a task id they
        // can only be added to.
        findViewById<PersonChooseWidget>(R.id.notifier_choose_view).setEditAble(TextUtils.isEmpty(currentTaskId))
        findViewById<PersonChooseWidget>(R.id.notifier_choose_view).setAddOnly(!TextUtils.isEmpty(currentTaskId))


        findViewById<LinearLayout>(R.id.assign_rectifier_lay).visibility = View.GONE
        if (!isSupportProcessPatrol()) {
            // Without process patrol a single rectifier is allowed and the per-item assignment
            // controls stay hidden.
            findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view).setMaxCount(1)
            findViewById<LinearLayout>(R.id.assign_rectifier_lay).visibility = View.GONE
            findViewById<ImageButton>(R.id.iv_rectifier_tip).visibility = View.GONE

        } else {
            findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).setEditAble(true)
            findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).setAddable(false)
            findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).setNeedUpdate(false)


        }

        findViewById<StoreDataWidget>(R.id.data_today).setDescribTxt(getString(R.string.today))
        findViewById<StoreDataWidget>(R.id.data_last_seven).setDescribTxt(getString(R.string.txt_recent_7_day))


        dialog = CommonListChooseDialog(this)

        findViewById<PatrolScoreListV2>(R.id.ps_list_view).setProcessPatrolSupported(isSupportProcessPatrol())

        findViewById<PatrolScoreListV2>(R.id.ps_list_view).setPCaptureLis(this)
        findViewById<PatrolScoreListV2>(R.id.ps_list_view).setMenuListener(this)
        findViewById<PatrolScoreListV2>(R.id.ps_list_view).setRefreshScoreByLiablePerson(ReportHelper.isScoreByResponsiblePerson(currentTemplate?.calculateRule
                ?: emptyList()))
        findViewById<PreferenceTxt2>(R.id.template_widget).setLeftText(currentTemplate?.name)
        findViewById<PreferenceTxt2>(R.id.template_widget).setRightText(resources.getString(R.string.pls_choose))

        // These load types show the given score list as is, with no template chooser and no detail
        // drawer; the default background only appears when that list is empty.
        if (loadType == 5 || loadType == 6 || loadType == 7 || loadType == 55 || loadType == 56 || loadType == 57) {
            findViewById<TextView>(R.id.tv_show_details).text = ""
            findViewById<TextView>(R.id.tv_show_details).isClickable = false
            findViewById<ImageView>(R.id.iv_drawer_status).visibility = View.GONE
            if (patrolScoreList.size > 0) {
                findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).visibility = View.VISIBLE
            }

            findViewById<PreferenceTxt2>(R.id.template_widget).visibility = View.GONE
            findViewById<PatrolScoreListV2>(R.id.ps_list_view).setData(patrolScoreList)

        } else {
            patrolScorePopup = PatrolScoreIllustrateView(this)
            patrolScorePopup?.setOnDismissListener(
                    object : PopupWindow.OnDismissListener {
                        override fun onDismiss() {
                            findViewById<ImageView>(R.id.iv_drawer_status).setImageDrawable(ContextCompat.getDrawable(this@VideoPlayActivityV4, R.mipmap.ic_drawer_up))
                        }
                    }
            )
            refreshAllGrade()
            findViewById<PreferenceTxt2>(R.id.template_widget).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).visibility = View.GONE
        }

        if (TextUtils.isEmpty(currentTaskId)) {
            findViewById<LinearLayout>(R.id.notifier_lay).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.notifier_lay).visibility = View.GONE
        }
        refreshDutyPersonView()
        changView()
        refreshScore()
        refreshNotifierLay()

        // oldY - y > 0 means the content moved down, i.e. the user scrolled toward the top.
        findViewById<NestedScrollView>(R.id.scroll_lay).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _: NestedScrollView, _: Int, y: Int, _: Int, oldY: Int ->
            onScrollChanged(oldY - y > 0)
        })
    }

    private fun refreshDutyPersonView() {
        if (loadType == 8) {
            return
        }
        // relDutyPerson is only ever set to true here, so once any item needs a duty person it
        // stays required.
        patrolScoreList.forEach {
            if (it.relDutyPerson == true) {
                relDutyPerson = true
            }
        }
        findViewById<PreferenceTxt2>(R.id.duty_person_widget).setGone(relDutyPerson)
        findViewById<View>(R.id.duty_person_divider).setGone(relDutyPerson)
        refreshStoreDutyPersonView()
        // A required duty person with none chosen opens the chooser right away.
        if (relDutyPerson && dutyPersons.isEmpty()) {
            showSelectDutyPersonDialog()
        }
    }

    private fun refreshStoreDutyPersonView() {
        if (dutyPersons.isNotEmpty()) {
            findViewById<PreferenceTxt2>(R.id.duty_person_widget).setRightText(String.format(getString(R.string.str_selected), dutyPersons.size))
        } else {
            findViewById<PreferenceTxt2>(R.id.duty_person_widget).setRightText(getString(R.string.pls_choose))
        }
    }

    internal fun isSupportProcessPatrol(): Boolean {
        // A draft decides by whether it carries a process instance id; otherwise the shared
        // process-inspection setting applies.
        return if (draftModel == null) {
            PatrolProcessManager.processInspectionCommon
        } else {
            draftModel?.processInstanceId != null
        }
    }

    private fun onScrollChanged(topVisibility: Boolean) {
        // Load type 8 never toggles the jump buttons.
        if (loadType == 8) {
            return
        }
        // In landscape the jump buttons are left untouched.
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<ImageView>(R.id.go_to_top).setGone(topVisibility)

            findViewById<ImageView>(R.id.go_to_bottom).setGone(!topVisibility)

            hideBtn()
        }


    }

    /**
     * A fresh single-thread executor per scroll lets each scroll cancel the previous one's pending
     * work.
     */
    private var bottomControlThread: ExecutorService = Executors.newSingleThreadExecutor()
    private fun hideBtn() {
        // shutdownNow interrupts the task from the previous scroll and drops anything queued, so
        // only the latest HideBtnAction is left to run.
        bottomControlThread.shutdownNow()
        bottomControlThread = Executors.newSingleThreadExecutor()
        doAsync(null, bottomControlThread, HideBtnAction(this))
    }

    private fun refreshNotifierLay() {
        findViewById<LinearLayout>(R.id.notifier_lay).setGone(!patrolScoreList.isEmpty())
        findViewById<LinearLayout>(R.id.rectify_person_choose_lay).setGone(!patrolScoreList.isEmpty())
        findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).setGone(patrolScoreList.isEmpty())
        refreshNotifierView()
        refreshRectifyPersonView()
        if (isSupportProcessPatrol()) {
            findViewById<LinearLayout>(R.id.assign_rectifier_lay).setGone(!patrolScoreList.isEmpty())
            refreshAssignRectifierView()
        }

        // Saving and uploading stay disabled while there are no score items.
        findViewById<Button>(R.id.save_to_draft)?.isEnabled = !patrolScoreList.isEmpty()
        findViewById<Button>(R.id.upload_btn)?.isEnabled = !patrolScoreList.isEmpty()
    }

    override fun switchScreenOrientation() {
        // Any requested orientation other than landscape, including unspecified, switches to
        // landscape; landscape switches back to portrait.
        requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

}
