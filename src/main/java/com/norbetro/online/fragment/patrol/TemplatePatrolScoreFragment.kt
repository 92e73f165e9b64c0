/*
 * Runs the template-based patrol scoring screen. It picks a template and score model from the
 * fragment arguments, keeps person choices and picture uploads in the activity-scoped
 * PatrolDetailsVm, and lists score items with pickers for rectifiers, notifiers and duty persons.
 * onViewCreated gets the view model and observes customizedConfig, and each emission reloads
 * template nodes; initAfterTemplatePrepare then has to run initData, initView and initListener in
 * that order. Person pickers work by posting a sticky SelectorRequestEvent and starting a selector
 * activity; the answer comes back as a UserSelectorResultEvent, which is matched on TAG and a
 * request code. Pictures come in through onActivityResult codes or EventBus media events, become
 * PatrolReportPicModel entries in picUploadMap, and are attached to score items.
 */
package com.norbetro.online.fragment.patrol

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.PopupWindowCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.baidu.mapapi.model.LatLng
import com.norbetro.online.R
import com.norbetro.online.activity.CaptureScoreActivityV2
import com.norbetro.online.activity.TemplateChildrenChooseActivityV2
import com.norbetro.online.activity.TemplateListActivity
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.activity.selector.SimpleUserSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.config.AppConfig
import com.norbetro.online.constant.MediaType
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.CaptureParam
import com.norbetro.online.event.CaptureScoreRequestEvent
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.fragment.PersonSelectionFragment
import com.norbetro.online.fragment.template.TemplateNodeEvent
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.TakePhotoListener
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrol.BasePatrolScoreModel
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.model.patrol.TemplatePatrolScoreModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.viewmodel.PatrolDetailsVm
import com.norbetro.online.widget.patrol.PatrolScoreItemV2
import com.norbetro.online.widget.patrol.PatrolScoreListV2
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import com.norbetro.online.widget.preferenceview.PreferenceTxt2
import com.norbetro.online.widget.videopatrol.PersonChooseWidget

import java.io.File
import java.util.UUID
import java.util.concurrent.Executors

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

class TemplatePatrolScoreFragment : BaseFragment(), TakePhotoListener, PatrolMenuListener {
    /**
     * Set in initData by one of four view-model builders and mirrored into
     * patrolDetailsVm.patrolScoreModel. It stays null until then, and most readers use safe calls,
     * so they do nothing before the template is prepared.
     */
    var patrolScoreModel: TemplatePatrolScoreModel? = null

    /**
     * Compared against PatrolTaskSubType.SELF_CHECK.name throughout. It comes from the
     * "PATROL_TYPE" argument, a task's taskSubType, or a draft's patrolType, depending on
     * load_type.
     */
    private var patrolType: String? = null

    internal lateinit var patrolDetailsVm: PatrolDetailsVm

    /**
     * 0 marks a capture for one score item (doScoreCapture) and 1 marks the general take button.
     * The value is later passed as the type to afterUploadImages and uploadFile, where
     * TYPE_SCORE_ITEM is 0 and TYPE_TAKE_PHOTO is 1.
     */
    private var photoType: Int = 0

    /**
     * Created on the first tap of the rectifier tip, then reused; each later show only swaps in a
     * new TextView as its content.
     */
    private var processRectifyPopup: PopupWindow? = null

    /**
     * Switched to true by refreshDutyPersonView as soon as any score item has relDutyPerson set.
     * No shown code sets it back to false.
     */
    private var relDutyPerson: Boolean = false
    /**
     * templateNodeId of the item that asked for a capture. takePhoto reads it for the video check,
     * and afterUploadImages reads it to find the captureList to extend.
     */
    internal var scoreItemId: String? = null

    /**
     * Score item whose popup menu option was picked. The REQ_ASSIGN_RECTIFIER and
     * REQ_ASSIGN_DUTY_PERSON results are written to this item, so it must be set before the
     * selector opens.
     */
    private var selectItemView: PatrolScoreItemV2? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Subscribes this fragment to EventBus; onDestroyView and onHiddenChanged(true) are the
        // matching unregister points.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_templatepatrolscore, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the host activity, so rectifiers, notifiers, duty persons and picUploadMap are
        // shared with the activity and outlive this fragment's view.
        patrolDetailsVm = ViewModelProvider(requireActivity()).get(PatrolDetailsVm::class.java)
        // Has to follow the assignment above, because observeData reads patrolDetailsVm straight
        // away.
        observeData()
    }

    /**
     * Stops EventBus delivery while the fragment is hidden and resumes it when it is shown again;
     * onUserChosen and onMediaGet also check isVisible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            EventBus.getDefault().unregister(this)
        } else {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets upload tasks already submitted to netWorkThread finish but rejects any new
        // ones.
        netWorkThread.shutdown()
    }

    /**
     * Guard read by showSelectDutyPersonDialog; once true, later calls return early.
     */
    private var showDutyPersonDialog = false

    /**
     * Works out the template id from load_type. 0 and 51 read TEMPLATE_ID directly; 1 and 52 take
     * templateId from TASK_DETAIL, cast to TaskModel for self-checks and to TaskListModel
     * otherwise. Any other load_type, such as the draft types 2, 3 and 53, leaves the id null.
     * Nothing runs when arguments is null.
     */
    private fun loadTemplateNodes() {
        arguments?.let {
            var templateId: String? = null
            when (it.getInt("load_type", 0)) {
                0 -> templateId = it.getString(TemplateListActivity.TEMPLATE_ID)
                1, 52 -> {
                    patrolType = it.getString("PATROL_TYPE")
                    templateId = if (patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                        (it.getSerializable("TASK_DETAIL") as TaskModel).templateId
                    } else {
                        (it.getSerializable("TASK_DETAIL") as TaskListModel).templateId
                    }
                }
                51 -> {
                    templateId = it.getString(TemplateListActivity.TEMPLATE_ID)
                }
            }
            // Launched in the fragment's lifecycleScope, so the node load is cancelled when the
            // fragment is destroyed.
            lifecycleScope.launch {
                // Hands the resolved id, possibly null, to the loadTemplateNodes overload that
                // takes an ObjectRef holder.
                loadTemplateNodes(Ref.ObjectRef<String?>().apply { element = templateId })
            }
        }
    }

    /**
     * initData builds patrolScoreModel, and initView and initListener depend on it, so this order
     * is required.
     */
    internal fun initAfterTemplatePrepare() {
        initData()
        initView()
        initListener()
    }

    private fun downloadPics() {
        // Runs DownloadPicsTask for this fragment through anko doAsync, passing a null exception
        // handler.
        doAsync(null, DownloadPicsTask(this))
    }

    /**
     * Chooses a builder by load_type: 0 and 51 build a new report, 1 and 52 build from a task, and
     * 2, 3 and 53 build from a saved draft. Any other value leaves patrolScoreModel as it was. The
     * result is then shared through the view model.
     */
    private fun initData() {
        val loadType = arguments?.getInt("load_type", 0)
        loadType?.let {
            when (it) {
                0, 51 -> {
                    // A failure while building a new report is only printed, and patrolScoreModel
                    // keeps its previous value.
                    try {
                        patrolType = arguments?.getString("PATROL_TYPE")
                        val templateName = arguments?.getString(TemplateListActivity.TEMPLATE_NAME)
                        val templateId = arguments?.getString(TemplateListActivity.TEMPLATE_ID)
                        // currentNodeList is passed as the node list that the new model is built
                        // from.
                        patrolScoreModel = patrolDetailsVm.buildFromNew(it, templateId, templateName, currentNodeList, patrolType)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                1, 52 -> {
                    patrolType = arguments?.getString("PATROL_TYPE")
                    if (patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                        val taskModel = arguments?.getSerializable("TASK_DETAIL") as TaskModel
                        patrolScoreModel = patrolDetailsVm.buildSelfCheckFromTask(it, taskModel, currentNodeList, patrolType)
                    } else {
                        val taskModel = arguments?.getSerializable("TASK_DETAIL") as TaskListModel
                        // The argument patrolType only picks the branch here; it is then replaced
                        // by the task's own taskSubType.
                        patrolType = taskModel.taskSubType
                        patrolScoreModel = patrolDetailsVm.buildFromTask(it, taskModel, currentNodeList, patrolType)
                    }
                }
                2, 3, 53 -> {
                    val model = arguments?.getSerializable("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel
                    patrolType = model.patrolType
                    patrolScoreModel = patrolDetailsVm.buildFromDraft(it, model)
                }
            }
            patrolDetailsVm.patrolScoreModel = patrolScoreModel
            // String?.equals is true when both sides are null. A missing model or patrolType
            // therefore does not match SELF_CHECK and still calls initRectifyPersonIdFirstIn; only
            // self-checks skip it.
            if (!patrolDetailsVm.patrolScoreModel?.patrolType.equals(PatrolTaskSubType.SELF_CHECK.name)) {
                patrolDetailsVm.initRectifyPersonIdFirstIn(it)
            }
        }
    }

    /**
     * A single thread, so file uploads run one at a time in the order they were submitted.
     */
    private var netWorkThread = Executors.newSingleThreadExecutor()

    var currentNodeList = ArrayList<PatrolTemplateNode>()

    private fun initView() {
        // With no currentTaskId the notifier picker is fully editable; with one it is add-only.
        // These two flags are always opposite.
        requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).editAble = TextUtils.isEmpty(patrolScoreModel?.currentTaskId)
        requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).addOnly = !TextUtils.isEmpty(patrolScoreModel?.currentTaskId)
        // Hidden to begin with; refreshNotifierLay later decides whether the assign-rectifier
        // section is shown.
        requireView().findViewById<LinearLayout>(R.id.assign_rectifier_lay).visibility = View.GONE

        // Self-checks and non-process patrols allow one rectifier and have no per-item assignment
        // section. Process patrols make the assign widget editable but not addable, so its entries
        // come only from per-item assignment.
        if (patrolType == PatrolTaskSubType.SELF_CHECK.name || !patrolDetailsVm.isProcessPatrol) {
            requireView().findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view).setMaxCount(1)
            requireView().findViewById<LinearLayout>(R.id.assign_rectifier_lay).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.iv_rectifier_tip).visibility = View.GONE
        } else {
            requireView().findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).apply {
                editAble = true
                addable = false
                needUpdate = false
            }
        }

        requireView().findViewById<PreferenceTxt>(R.id.template_widget).apply {
            setLeftText(patrolScoreModel?.currentTemplate?.name)
            setRightText(resources.getString(R.string.pls_choose))
            visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.tv_content).text = getString(R.string.str_click_for_capture)

        requireView().findViewById<PreferenceTxt>(R.id.template_widget).visibility = View.VISIBLE
        requireView().findViewById<PatrolScoreListV2>(R.id.ps_list_view).apply {
            processPatrolSupported = patrolDetailsVm.isProcessPatrol
            takePhotoLis = this@TemplatePatrolScoreFragment
            menuListener = this@TemplatePatrolScoreFragment
            // A null customizedConfig value counts as false here.
            customizedConfig = patrolDetailsVm.customizedConfig.value == true
            // Uses an empty rule list when the template or its calculateRule is missing.
            isRefreshScoreByLiablePerson = ReportHelper.isScoreByResponsiblePerson(patrolScoreModel?.currentTemplate?.calculateRule
                    ?: listOf())
            setData(patrolScoreModel?.patrolScoreList!!)
        }
        // Passes true when scrollY went down. For example, scrolling from 400 to 350 gives 400 -
        // 350 = 50 > 0, so up is true.
        requireView().findViewById<NestedScrollView>(R.id.scroll_lay).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY -> onScrollChanged(oldScrollY - scrollY > 0) })
        // Self-checks drop the notifier and rectifier hints, and the rectifier row is relabelled
        // as the score marking person.
        if (patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            requireView().findViewById<TextView>(R.id.tv_notifier_hint).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_rectify_hint).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_rectify_person).text = getString(R.string.str_score_mark_person)
        }
        if (patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            // For self-checks the rectifier picker is editable only when there is no
            // currentTaskId, the same rule as the notifier picker.
            requireView().findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view).editAble = TextUtils.isEmpty(patrolScoreModel?.currentTaskId)
        }
        // Both calls read patrolScoreList, so they run after the list has its data.
        refreshDutyPersonView()
        refreshNotifierLay()
    }


    private fun initListener() {
        requireView().findViewById<PreferenceTxt2>(R.id.duty_person_widget).setOnClickListener {
            selectDutyPerson()
        }
        requireView().findViewById<ImageView>(R.id.go_to_top).setOnClickListener {
            requireView().findViewById<NestedScrollView>(R.id.scroll_lay).scrollTo(0, 0)
        }
        requireView().findViewById<ImageView>(R.id.go_to_bottom).setOnClickListener {
            // Scrolls to the height of the scroll view's single child; NestedScrollView clamps
            // this to the largest valid offset.
            requireView().findViewById<NestedScrollView>(R.id.scroll_lay).scrollTo(0, requireView().findViewById<NestedScrollView>(R.id.scroll_lay).getChildAt(0).height)
        }
        requireView().findViewById<ImageButton>(R.id.iv_rectifier_tip).setOnClickListener {
            // Acts as a toggle: tapping while the popup is showing dismisses it, otherwise it is
            // created if needed and shown.
            if (processRectifyPopup != null && processRectifyPopup!!.isShowing) {
                processRectifyPopup?.dismiss()
            } else {
                if (processRectifyPopup == null) {
                    processRectifyPopup = PopupWindow(requireContext())
                    processRectifyPopup?.isOutsideTouchable = true
                }
                processRectifyPopup?.contentView = TextView(requireContext()).apply {
                    textColor = ContextCompat.getColor(requireContext(), R.color.white)
                    horizontalPadding = dip2px(10f)
                    text = getString(R.string.str_process_rectify_tip)
                }
                PopupWindowCompat.showAsDropDown(processRectifyPopup!!, requireView().findViewById(R.id.iv_rectifier_tip), 0, 0, Gravity.CENTER)
            }
        }

        requireView().findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view).setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                selectPerson()
            }

            // Removes by position, so the widget's order has to match patrolDetailsVm.rectifiers.
            override fun onPersonDelet(posi: Int, uuid: String) {
                patrolDetailsVm.rectifiers.removeAt(posi)
                refreshRectifyPersonView()
            }
        })

        // PersonChooseListenerImpl handles add and delete for the per-item assigned rectifier
        // widget.
        requireView().findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).setMyListener(PersonChooseListenerImpl(this))

        requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                val preselectedRectifiers = ArrayList<String>()
                preselectedRectifiers.addAll(patrolDetailsVm.notifiers)
                // Fixed persons, the handlers set by refreshNotifierView, are left out of the
                // preselection because REQ_NOTIFIER adds them back first.
                preselectedRectifiers.removeAll(requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).getFixedPersons())
                val intent = Intent(context, UserSelectorActivity::class.java)
                val selectorRequestEvent = SelectorRequestEvent(SelectorRequestParam(preselectedRectifiers, requestCode = REQ_NOTIFIER, requestClassName = TAG))
                // Posted sticky before the activity starts, so the selector can read the request
                // when it opens. The request code and TAG route its answer back to onUserChosen.
                EventBus.getDefault().postSticky(selectorRequestEvent)
                startActivity(intent)
            }

            override fun onPersonDelet(posi: Int, uuid: String) {
                patrolDetailsVm.notifiers.removeAt(posi)
                refreshNotifierView()
            }
        })

        requireView().findViewById<ImageView>(R.id.ll_take).setOnClickListener {
            // photoType 1 tells the later upload handling that this capture is not tied to a score
            // item.
            photoType = 1
            takePhoto()
        }
        requireView().findViewById<PreferenceTxt>(R.id.template_widget).setOnClickListener {
            // Posts the current nodes as a sticky TemplateNodeEvent. The non-customized case adds
            // a true flag. The result comes back under code 200 and scrolls to the row for
            // LAST_SECOND_ID.
            patrolScoreModel?.refreshTemplateState()
            val intent = Intent(context, TemplateChildrenChooseActivityV2::class.java)
            intent.putExtra("KEY_TEMPLATE_NAME", patrolScoreModel?.templateName)
            intent.putExtra("CHOOSEN_TYPE", TemplateChildrenChooseActivityV2.CHOOSEN_SECOND_GRADE)
            if (patrolDetailsVm.customizedConfig.value != true) {
                EventBus.getDefault().postSticky(TemplateNodeEvent(patrolScoreModel?.currentNodeList
                        ?: listOf(), true))
            } else {
                EventBus.getDefault().postSticky(TemplateNodeEvent(patrolScoreModel?.currentNodeList
                        ?: listOf()))
            }
            startActivityForResult(intent, 200)
        }
        // A plain post, so only subscribers registered right now receive this score recalculation
        // trigger.
        EventBus.getDefault().post(ScoreChangeEvent())
    }

    private fun observeData() {
        // Observed on the view lifecycle; every emission of customizedConfig reloads the
        // template nodes.
        patrolDetailsVm.customizedConfig.observe(viewLifecycleOwner, Observer {
            // Every emission of customizedConfig, including the first one delivered on observe,
            // reloads the template nodes.
            loadTemplateNodes()
        })
        patrolDetailsVm.processRectifiers.observe(viewLifecycleOwner, Observer {
            // Only an explicit false value appends the process rectifiers; null or true ignore the
            // emission. addAll appends without clearing first.
            if (patrolDetailsVm.customizedConfig.value == false) {
                patrolDetailsVm.rectifiers.addAll(it)
                refreshRectifyPersonView()
            }
        })
    }

    /**
     * Shows the duty person row when any score item relates to a duty person, updates its summary
     * text, and may offer to pick duty persons.
     */
    private fun refreshDutyPersonView() {
        patrolScoreModel?.patrolScoreList?.forEach {
            if (it.relDutyPerson == true) {
                relDutyPerson = true
            }
        }
        requireView().findViewById<PreferenceTxt2>(R.id.duty_person_widget).setGone(relDutyPerson)
        requireView().findViewById<View>(R.id.duty_person_divider).setGone(relDutyPerson)
        refreshStoreDutyPersonView()
        // The prompt is offered only when some item relates to a duty person and the store has no
        // duty persons yet. The flag is set afterwards, so later calls skip the dialog.
        if (relDutyPerson && patrolDetailsVm.dutyPersons.isEmpty()) {
            showSelectDutyPersonDialog()
            showDutyPersonDialog = true
        }
    }

    private fun showSelectDutyPersonDialog() {
        if (showDutyPersonDialog) {
            return
        }
        MyDialog.comfirm(context, "", getString(R.string.str_add_duty_person_tip), object : MyDialog.SureCallback {
            override fun onClick(which: Int) {
                // Any button other than MyDialog.LEFT, the add button on the right, opens the duty
                // person selector.
                if (which != MyDialog.LEFT) {
                    selectDutyPerson()
                }
            }
        }).apply {
            hideTitle()
            setRightTxt(getString(R.string.add))
        }
    }

    private fun selectDutyPerson() {
        val intent = Intent(context, UserSelectorActivity::class.java)
        // Candidates are limited to users of the current store who hold the
        // "patrol_report_manager" authority.
        val filterParam = UserSelectorActivity.UserSlectorFilterParam().apply {
            storeIdsToFilterUser = arrayListOf(patrolDetailsVm.storeId)
            authorityCode = "patrol_report_manager"
        }
        // The current duty persons are preselected; the answer returns as REQ_DUTY_PERSON.
        EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(patrolDetailsVm.dutyPersons, filterParam, REQ_DUTY_PERSON, requestClassName = TAG)))
        startActivity(intent)
    }

    private fun refreshStoreDutyPersonView() {
        if (patrolDetailsVm.dutyPersons.isEmpty()) {
            requireView().findViewById<PreferenceTxt2>(R.id.duty_person_widget).setRightText(getString(R.string.pls_choose))
        } else {
            // Shows the count through str_selected; for example, three duty persons format the
            // string with 3.
            requireView().findViewById<PreferenceTxt2>(R.id.duty_person_widget).setRightText(String.format(getString(R.string.str_selected), patrolDetailsVm.dutyPersons.size))
        }
    }

    /**
     * TakePhotoListener callback from the score list; it records which item the capture belongs to
     * and uses photoType 0.
     */
    override fun doScoreCapture(scoreItemId: String) {
        this.scoreItemId = scoreItemId
        photoType = 0
        takePhoto()
    }

    private fun selectLiablePersons(itemV2: PatrolScoreItemV2) {
        // Liable persons are chosen from the store's duty persons, so that list has to be filled
        // first; otherwise a toast is shown and nothing opens.
        if (patrolDetailsVm.dutyPersons.isEmpty()) {
            koToast(getString(R.string.str_select_store_duty_person_tip))
            return
        }
        // The item keeps its liable persons as a comma-joined string; "u1,u2" becomes ["u1","u2"]
        // as the preselection, and a missing value becomes an empty list.
        val dutyPersons = itemV2.currentItem?.dutyPerson?.split(",") ?: listOf()
        val intent = Intent(context, SimpleUserSelectorActivity::class.java)
        // The store duty persons are passed as the candidate pool; the answer returns as
        // REQ_ASSIGN_DUTY_PERSON.
        EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(dutyPersons, SimpleUserSelectorActivity.UserSelectorParams(patrolDetailsVm.dutyPersons), REQ_ASSIGN_DUTY_PERSON, requestClassName = TAG)))
        startActivity(intent)
    }

    override fun onMenuClick(itemV2: PatrolScoreItemV2) {
        // Process patrols always offer "assign rectifier" at position 0. "Select liable person" is
        // added at position 1 only when the config is not customized and the item relates to a
        // duty person.
        if (patrolDetailsVm.isProcessPatrol) {
            val menuList = if (patrolDetailsVm.customizedConfig.value != true) {
                if (itemV2.currentItem?.relDutyPerson == true) {
                    listOf(getString(R.string.str_assign_rectifier), getString(R.string.str_select_liable_person))
                } else {
                    listOf(getString(R.string.str_assign_rectifier))
                }
            } else {
                listOf(getString(R.string.str_assign_rectifier))
            }
            val assignWindow = initPopupMenu(menuList, itemV2.findViewById(com.kunteng.eye.R.id.iv_menu))
            assignWindow.setOnItemClickListener { parent, view, position, id ->
                selectItemView = itemV2
                when (position) {
                    0 -> {
                        assignWindow.dismiss()
                        assignRectifier(itemV2)
                    }
                    1 -> {
                        assignWindow.dismiss()
                        selectLiablePersons(itemV2)

                    }
                    else -> {
                    }
                }
            }
            assignWindow.show()
        } else if (patrolDetailsVm.customizedConfig.value != true && itemV2.currentItem?.relDutyPerson == true) {
            val assignWindow = initPopupMenu(listOf(getString(R.string.str_select_liable_person)), itemV2.findViewById(com.kunteng.eye.R.id.iv_menu))
            assignWindow.setOnItemClickListener { parent, view, position, id ->
                selectItemView = itemV2
                when (position) {
                    0 -> {
                        assignWindow.dismiss()
                        selectLiablePersons(itemV2)
                    }


                    else -> {
                    }
                }
            }
            assignWindow.show()
        }
    }

    /**
     * Builds a modal, 200dp-wide list popup under the item's menu icon, with one checked-style row
     * per option.
     */
    private fun initPopupMenu(options: List<String>, anchor: View): ListPopupWindow {
        val listPopupADpter = ArrayAdapter<String>(requireContext(),
                R.layout.simple_list_item_checked, R.id.list_item_tv, options)
        return ListPopupWindow(requireContext()).apply {
            setAdapter(listPopupADpter)
            setAnchorView(anchor)
            width = dip2px(200f)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isModal = true
        }
    }


    /**
     * PatrolMenuListener callback after an item's assigned rectifier is removed. It rebuilds the
     * aggregate list and redraws the widget only when customizedConfig is exactly false.
     */
    override fun onItemDeleteRectifier() {
        updateRectifiers()
        if (patrolDetailsVm.customizedConfig.value == false) {
            refreshAssignRectifierView()
        }
    }

    private fun updateRectifiers() {
        // Cleared and refilled in place rather than replaced, so any holder of this list reference
        // sees the new contents.
        patrolDetailsVm.assignRectifiers.clear()
        patrolDetailsVm.assignRectifiers.addAll(patrolDetailsVm.getAssignRectifier())
    }

    internal fun refreshAssignRectifierView() {
        // The section is hidden while no item has an assigned rectifier.
        requireView().findViewById<LinearLayout>(R.id.assign_rectifier_lay).visibility =
                if (patrolDetailsVm.assignRectifiers.isEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).apply {
            setChoosedPersons(patrolDetailsVm.assignRectifiers)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_RECTIFY_PERSON -> {
                    val id = data?.getStringExtra(PersonSelectionFragment.SELECTION_PERSON_ID)
                    id?.apply {
                        // Stores the chosen person's name under their id for display, using an
                        // empty name when none was returned, then appends the id to the
                        // rectifiers.
                        val pairName: String = data?.getStringExtra(PersonSelectionFragment.SELECTION_PERSON_NAME)
                                ?: ""
                        patrolDetailsVm.myNameMap[this] = pairName
                        patrolDetailsVm.rectifiers.add(this)
                    }
                    refreshRectifyPersonView()
                }

            //模板选择返回
                200 -> requireView().findViewById<NestedScrollView>(R.id.scroll_lay).scrollTo(0, requireView().findViewById<PatrolScoreListV2>(R.id.ps_list_view).getHeightAt(data?.getStringExtra("LAST_SECOND_ID")
                        ?: ""))

            //查看评分结果
                PATROL_SCORE_RESULT -> {
                    // Merges scores returned from the capture screen. Only items whose
                    // templateNodeId is already in totalScoreHashMap are applied; DETAIL_RULES_SUM
                    // items apply each detail regulation instead of the item itself.
                    val list = data?.getSerializableExtra("PATRO_SCORE_RESULT") as List<PatrolScoreListItem>
                    //首先返回 来的值找到当前被选中的值赋值
                    val result = data?.getSerializableExtra("PIC_MODEL_LIST") as List<PatrolReportPicModel>
                    list.forEach {
                        patrolScoreModel?.let { patrolReportModel ->
                            if (patrolReportModel.totalScoreHashMap.containsKey(it.templateNodeId)) {
                                if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                                    it.detailRegulations?.forEach { item ->
                                        updateScoreItem(patrolReportModel, item, result)
                                    }
                                } else {
                                    updateScoreItem(patrolReportModel, it, result)
                                }
                            }
                        }
                    }
                    // After merging, the list is redrawn, the score is recalculated through an
                    // event, the assigned rectifiers are rebuilt from the items, and the notifier
                    // layout is refreshed.
                    requireView().findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
                    refreshScore()
                    updateRectifiers()
                    refreshNotifierLay()
                }

            //图片编辑页返回
                400 -> {
                    // Updates the upload key and URL of edited pictures that are already in
                    // picUploadMap; unknown uuids are skipped, and a failing cast is only printed.
                    try {
                        val list = data?.getSerializableExtra("PICEDIT_RESULT") as List<PatrolReportPicModel>
                        list.forEach {
                            if (patrolDetailsVm.picUploadMap.containsKey(it.uuid)) {
                                patrolDetailsVm.picUploadMap[it.uuid]?.apply {
                                    imgUploadKey = it.imgUploadKey
                                    imgUrl = it.imgUrl
                                }
                            }
                        }
                        requireView().findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            //相册选择图片上传返回
                9999 -> {
                    //本地选择后上传图片
                    val filePathList = data?.getStringArrayListExtra("multi_select_img")
                    // Paths and upload keys are paired by index; afterUploadImages drops the whole
                    // batch if the two lists differ in length.
                    val fileKeyList = data?.getStringArrayListExtra("multi_upload_img_key")
                    val storeRoot = Environment.getExternalStorageDirectory().toString() + File.separator + AppConfig.PATH_CACHE_IMAGE + longToString(System.currentTimeMillis(), "yyyy-MM-dd-HH-mm-ss")
                    afterUploadImages(filePathList ?: listOf(), fileKeyList
                            ?: listOf(), photoType)
                }
            }
        }
    }

    /**
     * Copies the returned fields onto the model's own item for the same templateNodeId. Every
     * picture is stamped with that node id and registered in picUploadMap. If the node is missing,
     * the pictures are still registered but attached to no item.
     */
    private fun updateScoreItem(scoreModel: BasePatrolScoreModel, item: PatrolScoreListItem, captureModelList: List<PatrolReportPicModel>) {
        val item1 = scoreModel.totalScoreHashMap[item.templateNodeId]
        item1?.apply {
            hasProblem = item.hasProblem
            comments = item.comments
            realScore = item.realScore
            applyForSelfCheck = item.applyForSelfCheck
            assignRectifyPerson = item.assignRectifyPerson
        }

        captureModelList.forEach {
            it.nodeId = item.templateNodeId
            patrolDetailsVm.picUploadMap[it.uuid] = it
        }
        item1?.captureList?.addAll(captureModelList)
    }


    private fun refreshScore() {
        // Posts a ScoreChangeEvent, which is how this screen asks current subscribers to
        // recalculate scores.
        EventBus.getDefault().post(ScoreChangeEvent())
    }

    /**
     * Single-choice picker for one item's rectifier. It is filtered to the store when the store is
     * known and preselects the store manager if there is one.
     */
    private fun assignRectifier(itemV2: PatrolScoreItemV2) {
        val storeItem = DataManager.instance.findStoreInAllStoreMap(patrolDetailsVm.storeId)
        val intent = Intent(context, UserSelectorActivity::class.java)
        val filterParam = UserSelectorActivity.UserSlectorFilterParam().apply {
            if (storeItem?.id != null) {
                storeIdsToFilterUser = arrayListOf(storeItem.id!!)
            }
            singleChoose = true
            authorityCode = "patrol_report_manager"
        }
        EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(if (storeItem?.storeManagerId == null) listOf() else listOf(storeItem.storeManagerId!!), filterParam, REQ_ASSIGN_RECTIFIER, requestClassName = TAG)))
        startActivity(intent)
    }

    private fun selectPerson() {
        // Process patrols that are not self-checks allow several rectifiers, with the current ones
        // preselected. Otherwise one person is chosen, starting from the store manager, and the
        // answer returns as REQ_RECTIFY_PERSON.
        if (patrolType != PatrolTaskSubType.SELF_CHECK.name && patrolDetailsVm.isProcessPatrol) {
            val intent = Intent(context, UserSelectorActivity::class.java)
            val filterParam = UserSelectorActivity.UserSlectorFilterParam().apply {
                singleChoose = false
                authorityCode = "patrol_report_manager"
                storeIdsToFilterUser = arrayListOf(patrolDetailsVm.storeId)
            }
            EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(patrolDetailsVm.rectifiers, filterParam, REQ_RECTIFIER, requestClassName = TAG)))
            startActivity(intent)
        } else {
            val storeItem = DataManager.instance.findStoreInAllStoreMap(patrolDetailsVm.storeId)
            val intent = Intent(context, UserSelectorActivity::class.java)
            val filterParam = UserSelectorActivity.UserSlectorFilterParam().apply {
                if (storeItem?.id != null) {
                    storeIdsToFilterUser = arrayListOf(storeItem.id!!)
                }
                singleChoose = true
                authorityCode = "patrol_report_manager"
            }
            EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(if (storeItem?.storeManagerId == null) listOf() else listOf(storeItem.storeManagerId!!), filterParam, REQ_RECTIFY_PERSON, requestClassName = TAG)))
            startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {
        // Results meant for other screens, or arriving while this fragment is not visible, are
        // ignored.
        if (!isVisible || event.param.requestClassName != TAG) {
            return
        }
        val param = event.param.copy()
        when (param.requestCode) {
            REQ_ASSIGN_RECTIFIER -> {
                // In single-choice mode the chosen user's id is in rootNode.nodeId. An empty id
                // changes nothing on the item, but the section is still redrawn.
                val nodeId = param.rootNode.nodeId
                if (!TextUtils.isEmpty(nodeId)) {
                    selectItemView?.currentItem?.assignRectifyPerson = nodeId
                    selectItemView?.refreshRectifier()
                    updateRectifiers()
                }
                refreshAssignRectifierView()
            }
            REQ_ASSIGN_DUTY_PERSON -> {
                selectItemView?.currentItem?.apply {

                    // Joins the chosen ids into the item's comma string; for example, ["u1","u2"]
                    // becomes "u1,u2". A score change event follows.
                    val dutyPersonList = arrayListOf<String>()
                    param.rootNode.selectedLeaveNodeIdList.forEach {
                        dutyPersonList.add(it)
                    }
                    dutyPerson = dutyPersonList.joinToString(",")
                    selectItemView?.refreshLiablePerson()
                    refreshScore()
                }
            }
            REQ_RECTIFIER -> {
                // Multi-choice result that fully replaces the rectifier list.
                patrolDetailsVm.rectifiers.clear()
                patrolDetailsVm.rectifiers.addAll(param.rootNode.selectedLeaveNodeIdList)
                refreshRectifyPersonView()
            }
            REQ_NOTIFIER -> {
                // Rebuilt with the fixed handlers first, then each new selection not already
                // there. For example, fixed [h1] plus selected [h1,n2] gives [h1,n2].
                patrolDetailsVm.notifiers.apply {
                    clear()
                    addAll(requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).getFixedPersons())
                    param.rootNode.selectedLeaveNodeIdList?.forEach {
                        if (!contains(it)) {
                            add(it)
                        }
                    }
                }
                refreshNotifierView()
            }
            REQ_RECTIFY_PERSON -> {
                // Single rectifier: the list is replaced by one id, and a missing id or name is
                // stored as "".
                val item = param.rootNode
                patrolDetailsVm.rectifiers.clear()
                patrolDetailsVm.myNameMap[item.nodeId ?: ""] = item.nodeName ?: ""
                patrolDetailsVm.rectifiers.add(item.nodeId ?: "")
                refreshRectifyPersonView()
            }
            REQ_DUTY_PERSON -> {
                // Replaces the store duty persons with the selection.
                patrolDetailsVm.dutyPersons.clear()
                patrolDetailsVm.dutyPersons.addAll(param.rootNode.selectedLeaveNodeIdList)
                val persons = ArrayList<String>()
                patrolDetailsVm.dutyPersons.onEach {
                    DataManager.instance.findContactByUUid(it).nickname?.let { nickname ->
                        if (!TextUtils.isEmpty(nickname)) {
                            persons.add(nickname)
                        }
                    }

                }
                // Updates the duty person count and posts a score change, since liable-person
                // choices depend on this list.
                refreshStoreDutyPersonView()
                EventBus.getDefault().post(ScoreChangeEvent())
            }
        }
    }


    /**
     * Lays out the lower sections from the current list. Notifier and rectifier pickers depend on
     * an explicitly false customizedConfig and a non-empty list. The default background depends
     * only on the list being empty.
     */
    private fun refreshNotifierLay() {
        patrolScoreModel?.patrolScoreList?.let {
            requireView().findViewById<LinearLayout>(R.id.notifier_lay).setGone(patrolDetailsVm.customizedConfig.value == false && it.isNotEmpty())
            requireView().findViewById<LinearLayout>(R.id.rectify_person_choose_lay).setGone(patrolDetailsVm.customizedConfig.value == false && it.isNotEmpty())
            requireView().findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).setGone(it.isEmpty())
            if (patrolDetailsVm.customizedConfig.value == false) {
                refreshNotifierView()
                refreshRectifyPersonView()
            }
            // The assign-rectifier section needs a process patrol that is not a self-check, an
            // explicitly false customizedConfig, and at least one score item.
            val needAssignRectifier = if (patrolType == PatrolTaskSubType.SELF_CHECK.name || !patrolDetailsVm.isProcessPatrol) {
                false
            } else {
                patrolDetailsVm.customizedConfig.value == false && it.isNotEmpty()
            }
            requireView().findViewById<LinearLayout>(R.id.assign_rectifier_lay).setGone(needAssignRectifier)
            requireView().findViewById<ImageButton>(R.id.iv_rectifier_tip).setGone(needAssignRectifier)
            if (needAssignRectifier) {
                refreshAssignRectifierView()
            }
        }
        // Commit is enabled only when the score list exists and is non-empty; a null model or list
        // gives false.
        patrolDetailsVm.commitEnabled.value = patrolScoreModel?.patrolScoreList?.isNotEmpty() ?: false

    }

    private fun refreshNotifierView() {
        requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).apply {
            // Handlers are set as fixed persons before the notifiers, so the widget can tell them
            // apart; the notifier add flow relies on this.
            trySetFixedPersons(patrolDetailsVm.handlers)
            setChoosedPersons(patrolDetailsVm.notifiers)
        }
    }

    /**
     * Redraws the rectifier picker from patrolDetailsVm.rectifiers.
     */
    fun refreshRectifyPersonView() {
        requireView().findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view).apply {
            setChoosedPersons(patrolDetailsVm.rectifiers)
        }
    }

    /**
     * Same as refreshRectifyPersonView, and also redraws the assigned-rectifier section.
     */
    fun refreshRectifiers() {
        requireView().findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view).apply {
            setChoosedPersons(patrolDetailsVm.rectifiers)
        }
        refreshAssignRectifierView()
    }

    /**
     * Redraws the score list from its current items.
     */
    fun refreshScoreItems() {
        requireView().findViewById<PatrolScoreListV2>(R.id.ps_list_view).apply {
            refreshContent()
        }
    }


    /**
     * Sets the top and bottom jump buttons from the scroll direction, then starts the delayed hide
     * task.
     */
    private fun onScrollChanged(up: Boolean) {
        requireView().findViewById<ImageView>(R.id.go_to_top).setGone(up)
        requireView().findViewById<ImageView>(R.id.go_to_bottom).setGone(!up)
        hideBtn()
    }


    /**
     * Replaced on every scroll event by hideBtn.
     */
    private var bottomControlThread = Executors.newSingleThreadExecutor()

    private fun hideBtn() {
        // shutdownNow interrupts the running hide task and drops any queued one, then a fresh
        // executor runs a new HideBtnTask. Only the task from the latest scroll event is left
        // active.
        bottomControlThread.shutdownNow()
        bottomControlThread = Executors.newSingleThreadExecutor()
        doAsync(null, bottomControlThread, HideBtnTask(this))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGallerySelect(info: NewSpotShopActivity.GallerySelectInfo) {
        if (info.mediaType == MediaType.IMAGE) {
            afterUploadImages(info.imgPathList
                    ?: listOf(), info.fileKeyList ?: listOf(), photoType)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaGet(mediaInfo: NewSpotShopActivity.MediaInfo) {
        // Ignored while not visible. Images upload their image path; videos upload their video
        // path, or "" if missing, together with the thumbnail.
        if (!isVisible) return
        if (mediaInfo.mediaType == MediaType.IMAGE) {
            uploadFile(mediaInfo.imgPath, photoType, mediaInfo.mediaType)
        } else {
            uploadFile(mediaInfo.videoPath
                    ?: "", photoType, mediaInfo.mediaType, mediaInfo.thumbnail)
        }
    }

    /**
     * Does nothing until the score list exists. For an item capture (photoType 0), recording is
     * turned off with a warning when the matching item fails checkVideoAble. The request is posted
     * sticky before VideoRecordV2 starts.
     */
    private fun takePhoto() {
        patrolScoreModel?.patrolScoreList?.let {
            val recordRequestEvent = VideoRecordV2.VideoRecordRequestEvent()
            if (photoType == 0) {
                it.forEach {
                    if (it.templateNodeId == scoreItemId) {
                        if (!it.checkVideoAble()) {
                            recordRequestEvent.recordAble = false
                            recordRequestEvent.recordWarningTips = getString(R.string.str_only_one_video_allowed)
                        }
                    }
                }
            }
            EventBus.getDefault().postSticky(recordRequestEvent)
            context?.startActivity<VideoRecordV2>()
        }
    }


    private fun uploadFile(filePath: String, type: Int = 0, mediaType: MediaType = MediaType.IMAGE, thumbnail: String? = null) {
        // The wait dialog is shown before the UploadFileTask is queued on the single upload
        // thread.
        showWaitDialog(false)
        doAsync(null, netWorkThread, UploadFileTask(this, filePath, mediaType, thumbnail, type))
    }

    private fun afterUploadImages(filePathList: List<String>, fileKeyList: List<String>, type: Int = 0) {
        // Builds one picture model per path/key pair, for example two paths with two keys give two
        // models with random uuids, each registered in picUploadMap. A length mismatch returns
        // before anything is built.
        if (filePathList.size != fileKeyList.size) return
        val captureModelList = ArrayList<PatrolReportPicModel>()
        for (i in filePathList.indices) {
            val capTureModel = PatrolReportPicModel()
            capTureModel.uuid = UUID.randomUUID().toString()
            capTureModel.imgUrl = filePathList[i]
            capTureModel.mediaType = MediaType.IMAGE.name
            capTureModel.imgUploadKey = (fileKeyList[i])
            patrolDetailsVm.picUploadMap[capTureModel.uuid] = capTureModel
            captureModelList.add(capTureModel)
        }
        when (type) {
            // Attaches the pictures to the item named by scoreItemId and resets the list data so
            // it redraws. Take-photo captures go to the capture scoring screen instead.
            TYPE_SCORE_ITEM -> {
                patrolScoreModel?.totalScoreHashMap?.get(scoreItemId)?.captureList?.addAll(captureModelList)
                patrolScoreModel?.patrolScoreList?.let {
                    requireView().findViewById<PatrolScoreListV2>(R.id.ps_list_view).setData(it)
                }
            }
            TYPE_TAKE_PHOTO -> {
                jumpPatrolPicScore(captureModelList)
            }
        }
    }

    /**
     * Prepares a CaptureScoreRequestEvent for the capture screen. Every score item is deep-cloned
     * so clearing captures there leaves the model's own captureList untouched.
     */
    internal fun jumpPatrolPicScore(captureModelList: List<PatrolReportPicModel>) {
        val captureParam = CaptureParam()
        captureParam.dutyPersons = patrolDetailsVm.dutyPersons
        val videoAbleNodeList = ArrayList<PatrolScoreListItem>()
        val stripTrimAbleParamList = ArrayList<PatrolScoreListItem>()

        patrolScoreModel?.patrolScoreList?.forEach {
            val cloneSourceItem = it.deepClone()
            if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                cloneSourceItem.detailRegulations?.forEach { detail ->
                    if (!detail.checkVideoAble()) {
                        videoAbleNodeList.add(cloneSourceItem)
                    }
                    detail.captureList.clear()
                }
            } else {
                if (!cloneSourceItem.checkVideoAble()) {
                    videoAbleNodeList.add(cloneSourceItem)
                }
                cloneSourceItem.captureList.clear()
            }
            //所有的评分项传过去，评分项照片拍摄只需要知道哪个可以拍摄
            stripTrimAbleParamList.add(cloneSourceItem)
        }

        // Load types 5, 6 and 7 set patrolType 1. A self-check then overrides this with 2; other
        // cases keep CaptureParam's default.
        when (patrolScoreModel?.loadType) {
            5, 6, 7 -> captureParam.patrolType = 1
        }
        if (patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            captureParam.patrolType = 2
        }

        captureParam.patrolItemCount = patrolScoreModel?.patrolScoreList?.size ?: 0
        // Falls back to "UN_DEFINE" when the model has no mark strategy.
        captureParam.markStrategy = patrolScoreModel?.markStrategy ?: "UN_DEFINE"
        captureParam.captureModelList = captureModelList
        captureParam.patrolScoreList = stripTrimAbleParamList
        captureParam.itemsWithsVideo = videoAbleNodeList
        captureParam.templateId = patrolScoreModel?.currentTemplate?.id ?: ""
        captureParam.storeId = patrolDetailsVm.storeId
        captureParam.isProcessPatrol = patrolDetailsVm.isProcessPatrol
        EventBus.getDefault().postSticky(CaptureScoreRequestEvent(captureParam))
        // Started from the host activity with PATROL_SCORE_RESULT; onActivityResult merges the
        // returned scores and pictures.
        activity?.startActivityForResult<CaptureScoreActivityV2>(PATROL_SCORE_RESULT)
    }

    private var locationFilterDistance = 500
    /**
     * Starts location updates, blocks the calling thread for 3000 ms, stops, then reads the last
     * fix. It returns false when the fix, its address (including the text "null"), the coordinates
     * or the store is missing, and otherwise true when the distance is at most
     * locationFilterDistance (500).
     */
    private fun checkLocatioin(): Boolean {
        BaiduLBSManager.getInstance().start()
        Thread.sleep(3000)
        BaiduLBSManager.getInstance().stop()
        val myLatLng = BaiduLBSManager.getInstance().latLng
        val location = BaiduLBSManager.getInstance().location
        val storeItem = DataManager.instance.findStoreInAllStoreMap(patrolDetailsVm.storeId)
        if (location == null || location.strAddr.isNullOrEmpty() || location.strAddr == "null"
                || myLatLng == null || storeItem == null) {
            return false
        }
        val storeLatLng = LatLng(storeItem.latitude, storeItem.longitude)
        val distance = BaiduLBSManager.getDistance(myLatLng, storeLatLng)
        return distance <= locationFilterDistance
    }

    /**
     * Request code for the capture scoring screen; handled as the PATROL_SCORE_RESULT branch in
     * onActivityResult.
     */
    private val PATROL_SCORE_RESULT = 300

    /**
     * The request codes are all different, so onUserChosen and onActivityResult can tell the
     * pickers apart. TAG is sent as requestClassName so that only results meant for this fragment
     * are handled.
     */
    companion object {
        private const val REQ_RECTIFIER = 101
        private const val REQ_NOTIFIER = 102
        private const val REQ_DUTY_PERSON = 103
        private const val REQ_ASSIGN_RECTIFIER = 104
        private const val REQ_RECTIFY_PERSON = 105
        private const val REQ_ASSIGN_DUTY_PERSON = 506
        const val TAG = "TemplatePatrolScoreFragment"
        private const val TYPE_SCORE_ITEM = 0
        private const val TYPE_TAKE_PHOTO = 1
    }
}
