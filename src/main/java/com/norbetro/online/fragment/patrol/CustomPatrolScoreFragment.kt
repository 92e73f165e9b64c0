/*
 * Runs a patrol scoring screen for one store. It builds the score model from launch arguments,
 * shows the items in ps_list_view, and lets the user capture media, score it in a separate
 * activity, and attach rectifiers, notifiers and liable persons. Each person picker posts a sticky
 * SelectorRequestEvent tagged with a request code and TAG, then starts a selector; the answer
 * returns as a UserSelectorResultEvent handled in onUserChosen. Media goes from takePhoto through
 * EventBus callbacks and uploads, then either into the tapped score item or to
 * CaptureScoreActivityV2, whose result onActivityResult merges back. Person lists and uploaded
 * pictures live in the activity-scoped PatrolDetailsVm.
 */
package com.norbetro.online.fragment.patrol

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.PopupWindowCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.baidu.mapapi.model.LatLng
import com.norbetro.online.R
import com.norbetro.online.activity.CaptureScoreActivityV2
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.activity.selector.SimpleUserSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.MediaType
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.CaptureParam
import com.norbetro.online.event.CaptureScoreRequestEvent
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.fragment.PersonSelectionFragment
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.TakePhotoListener
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrol.CustomPatrolScoreModel
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.viewmodel.PatrolDetailsVm
import com.norbetro.online.widget.patrol.PatrolScoreItemV2
import com.norbetro.online.widget.preferenceview.PreferenceTxt2
import com.norbetro.online.widget.videopatrol.PersonChooseWidget
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.frag_custompatrolscore.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

/**
 * The list's callbacks arrive through the overridden TakePhotoListener and PatrolMenuListener
 * methods, because initView registers this fragment on ps_list_view as both takePhotoLis and
 * menuListener.
 */
class CustomPatrolScoreFragment : BaseFragment(), TakePhotoListener, PatrolMenuListener {

    /**
     * Latches to true once any top-level score item has relDutyPerson set and is never reset here,
     * so the duty person row and prompt stay on for the rest of the fragment's life.
     */
    private var relDutyPerson = false
    /**
     * Taken from the activity's ViewModelProvider in onViewCreated, so it is shared with anything
     * else in the same activity; being lateinit, any use before that throws.
     */
    internal lateinit var patrolDetailsVm: PatrolDetailsVm
    /**
     * initView needs this model and its patrolScoreList to be non-null (the !! there throws
     * otherwise), which only the load types handled in initData provide.
     */
    var patrolScoreModel: CustomPatrolScoreModel? = null
    /**
     * templateNodeId of the item whose camera button was tapped; doScoreCapture sets it, and
     * takePhoto's video check and setUploadImages read it to decide where score photos go.
     */
    private var scoreItemId: String? = null
    /**
     * 0  评分项拍照
     * 1  普通拍照
     */
    private var photoType: Int = 0

    /**
     * Created lazily on the first tip tap and then reused; the tip listener toggles it and gives
     * it a new content view on every show.
     */
    private var processRectifyPopup: PopupWindow? = null

    /**
     * Score item whose menu was used last; onUserChosen writes the picked rectifier or liable
     * persons onto this view's currentItem, so it is set before any selector is launched from the
     * menu.
     */
    private var selectItemView: PatrolScoreItemV2? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration here pairs with unregister in onDestroyView, so the @Subscribe handlers
        // only fire while a view exists.
        EventBus.getDefault().register(this)
        // Inflated without a parent, so the root's XML layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.frag_custompatrolscore, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order below matters: initData builds the model that initView binds, and the views
        // must be set up before listeners and the LiveData observer touch them.
        patrolDetailsVm = ViewModelProvider(requireActivity()).get(PatrolDetailsVm::class.java)
        initData()
        initView()
        initListener()
        observeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets an upload already queued on netWorkThread finish, while shutdownNow
        // interrupts a pending button-hiding task.
        netWorkThread.shutdown()
        bottomControlThread.shutdownNow()
    }

    private fun downloadPics() {
        // Runs PatrolPicDownloader on Anko's default background executor, not on netWorkThread.
        doAsync(task = PatrolPicDownloader(this))
    }

    private fun initData() {
        // Missing arguments skip the whole block. A missing load_type defaults to 0, which matches
        // no branch, so patrolScoreModel stays null yet is still stored in the view model.
        arguments?.getInt("load_type", 0)?.let {
            when (it) {
                5 -> {
                    patrolScoreModel = patrolDetailsVm.buildCustomFromNew(it)
                }
                6, 56 -> {
                    // The non-null cast throws if TASK_DETAIL is absent, so load types 6 and 56
                    // require it.
                    val task =
                        arguments?.getSerializable("TASK_DETAIL") as TaskListModel
                    patrolScoreModel = patrolDetailsVm.buildCustomFromTask(it, task)
                }
                7, 57 -> {
                    // The non-null cast throws if KEY_PATROL_REPORT_DRAFT is absent, so load types
                    // 7 and 57 require a draft.
                    val report =
                        arguments?.getSerializable("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel
                    patrolScoreModel = patrolDetailsVm.buildCustomFromDraft(it, report)
                }
            }
            // The view model gets a reference to this same model instance, so edits made here are
            // visible through it.
            patrolDetailsVm.patrolScoreModel = patrolScoreModel
            patrolDetailsVm.initRectifyPersonIdFirstIn(it)
        }
    }

    private fun initView() {
        // A model that came from a task (non-empty currentTaskId) makes the notifier widget
        // add-only and not editable; without a task id it is editable and not add-only.
        notifier_choose_view.editAble = TextUtils.isEmpty(patrolScoreModel?.currentTaskId)
        notifier_choose_view.addOnly = !TextUtils.isEmpty(patrolScoreModel?.currentTaskId)
        assign_rectifier_lay.visibility = View.GONE
        // Non-process patrols limit the rectify widget to one person and hide the assign and tip
        // views. Process patrols make the assign widget editable, with no add button of its own.
        if (!patrolDetailsVm.isProcessPatrol) {
            rectify_person_choose_view.setMaxCount(1)
            assign_rectifier_lay.visibility = View.GONE
            iv_rectifier_tip.visibility = View.GONE
        } else {
            assign_rectifier_view.editAble = true
            assign_rectifier_view.addable = false
            assign_rectifier_view.needUpdate = false
        }
        (tv_content as TextView).text = getString(R.string.str_click_for_capture)
        ps_list_view.processPatrolSupported = patrolDetailsVm.isProcessPatrol
        ps_list_view.takePhotoLis = this
        ps_list_view.menuListener = this
        // The !! throws when the model or its list is null; see patrolScoreModel.
        ps_list_view.setData(patrolScoreModel?.patrolScoreList!!)
        refreshDutyPersonView()
        refreshNotifierLay()
        (scroll_lay as NestedScrollView).setOnScrollChangeListener(
            object : NestedScrollView.OnScrollChangeListener {
                // i1 is the new scroll Y and i3 the old one, so a positive i3 - i1 means the
                // content moved back toward the top; for example, old 300 and new 250 give 50,
                // which is reported as scrolling up.
                override fun onScrollChange(view: NestedScrollView, i: Int, i1: Int, i2: Int, i3: Int) {
                    onScrollChanged(i3 - i1 > 0)
                }
            })
    }

    /**
     * Wires every click and person-widget callback once per view; each selector launched here
     * answers through onUserChosen under its own request code.
     */
    private fun initListener() {
        duty_person_widget.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selectDutyPerson()
            }
        })
        go_to_top.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                scroll_lay.scrollTo(0, 0)
            }
        })
        go_to_bottom.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Scrolling to the full height of the single child reaches the bottom, because
                // NestedScrollView clamps any overshoot.
                scroll_lay.scrollTo(0, scroll_lay.getChildAt(0).height)
            }
        })
        iv_rectifier_tip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A second tap on the tip closes the open popup instead of stacking a new one.
                if (processRectifyPopup != null && processRectifyPopup!!.isShowing) {
                    processRectifyPopup?.dismiss()
                } else {
                    if (processRectifyPopup == null) {
                        processRectifyPopup = PopupWindow(requireContext())
                        processRectifyPopup?.isOutsideTouchable = true
                    }
                    val contentView = TextView(requireContext()).apply {
                        textColor = ContextCompat.getColor(requireContext(), R.color.white)
                        horizontalPadding = dip2px(10f)
                        text = getString(R.string.str_process_rectify_tip)
                    }
                    processRectifyPopup?.contentView = contentView
                    PopupWindowCompat.showAsDropDown(
                        processRectifyPopup!!, iv_rectifier_tip, 0, 0,
                        Gravity.CENTER
                    )
                }
            }
        })
        rectify_person_choose_view.setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                selectPerson()
            }

            override fun onPersonDelet(position: Int, uuid: String) {
                // The widget's position is used as an index into rectifiers, so the widget's order
                // must match the view model list; refreshRectifyPersonView keeps them aligned by
                // setting the widget from that list.
                patrolDetailsVm.rectifiers.removeAt(position)
                refreshRectifyPersonView()
            }
        })
        assign_rectifier_view.setMyListener(PersonDeleteListener(this))
        notifier_choose_view.setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                // The preselection leaves out fixed persons, which onUserChosen adds back first.
                // For example, notifiers [a, b, c] with fixed [a] send [b, c]; a returned [c, d]
                // rebuilds the notifiers as [a, c, d].
                val filteredData = arrayListOf<String>()
                filteredData.addAll(patrolDetailsVm.notifiers)
                filteredData.removeAll(notifier_choose_view.getFixedPersons())
                val intent = Intent(context, UserSelectorActivity::class.java)
                EventBus.getDefault()
                    .postSticky(
                        SelectorRequestEvent(
                            SelectorRequestParam(
                                filteredData, requestCode = REQ_NOTIFIER,
                                requestClassName = TAG
                            )
                        )
                    )
                startActivity(intent)
            }

            override fun onPersonDelet(position: Int, uuid: String) {
                patrolDetailsVm.notifiers.removeAt(position)
                refreshNotifierView()
            }
        })
        ll_take.setOnClickListener {
            // The bottom capture button routes media to CaptureScoreActivityV2 instead of to a
            // specific score item.
            photoType = PHOTO_TYPE_NORMAL
            takePhoto()
        }
        // Broadcast once setup is done; it is the same event refreshScore sends after data
        // changes.
        EventBus.getDefault().post(ScoreChangeEvent())
    }

    private fun observeData() {
        // The view is the lifecycle owner, so this stops firing when the view is destroyed. Each
        // emission appends without clearing, and it only runs when customizedConfig is exactly
        // false; null skips it.
        patrolDetailsVm.processRectifiers.observe(viewLifecycleOwner, Observer {
            if (patrolDetailsVm.customizedConfig.value == false) {
                patrolDetailsVm.rectifiers.addAll(it)
                refreshRectifyPersonView()
            }
        })
    }

    private fun refreshDutyPersonView() {
        // Only top-level items are scanned; relDutyPerson on nested detail regulations is not
        // checked here.
        patrolScoreModel?.run {
            patrolScoreList?.run {
                forEach {
                    if (it.relDutyPerson == true) {
                        relDutyPerson = true
                    }
                }
            }
        }
        duty_person_widget.setGone(relDutyPerson)
        duty_person_divider.setGone(relDutyPerson)
        refreshStoreDutyPersonView()
        // If duty persons are required but none are chosen, the user is prompted. This also runs
        // after each score result merge, so the prompt repeats until someone is picked.
        if (relDutyPerson) {
            if (patrolDetailsVm.dutyPersons.isEmpty()) {
                showSelectDutyPersonDialog()
            }
        }
    }

    private fun showSelectDutyPersonDialog() {
        val dialog = MyDialog.comfirm(
            context, "", getString(R.string.str_add_duty_person_tip),
            object : MyDialog.SureCallback {
                override fun onClick(tag: Int) {
                    // Only a left-button tap is ignored; the right button, relabelled add below,
                    // opens the duty person selector.
                    if (tag != MyDialog.SureCallback.LEFT) {
                        selectDutyPerson()
                    }
                }
            })
        dialog.hideTitle()
        dialog.setRightTxt(getString(R.string.add))
    }

    private fun selectDutyPerson() {
        val intent = Intent(context, UserSelectorActivity::class.java)
        val param = UserSelectorActivity.UserSlectorFilterParam().apply {
            // Candidates are limited to the current store and the patrol_report_manager authority,
            // and the current duty persons are passed as the preselection; the answer under
            // REQ_DUTY_PERSON replaces the whole list.
            storeIdsToFilterUser = arrayListOf(patrolDetailsVm.storeId)
            authorityCode = "patrol_report_manager"
        }
        EventBus.getDefault()
            .postSticky(
                SelectorRequestEvent(
                    SelectorRequestParam(
                        patrolDetailsVm.dutyPersons, param, REQ_DUTY_PERSON,
                        requestClassName = TAG
                    )
                )
            )
        startActivity(intent)
    }

    private fun refreshStoreDutyPersonView() {
        // Shows the choose prompt when the list is empty; otherwise it shows the count substituted
        // into the str_selected format.
        if (patrolDetailsVm.dutyPersons.isEmpty()) {
            (duty_person_widget as PreferenceTxt2).setRightText(getString(R.string.pls_choose))
        } else {
            (duty_person_widget as PreferenceTxt2).setRightText(
                String.format(getString(R.string.str_selected), patrolDetailsVm.dutyPersons.size)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGallerySelect(info: NewSpotShopActivity.GallerySelectInfo) {
        if (info.mediaType == MediaType.IMAGE) {
            afterUploadImages(info.imgPathList ?: emptyList(), info.fileKeyList ?: emptyList(), photoType)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaGet(mediaInfo: NewSpotShopActivity.MediaInfo) {
        if (mediaInfo.mediaType == MediaType.IMAGE) {
            uploadFile(mediaInfo.imgPath, photoType, mediaInfo.mediaType)
        } else {
            uploadFile(mediaInfo.videoPath ?: "", photoType, mediaInfo.mediaType, mediaInfo.thumbnail)
        }
    }

    /**
     * Called for a score item's camera button; it records which item the media belongs to before
     * the capture flow starts.
     */
    override fun doScoreCapture(scoreItemId: String) {
        this.scoreItemId = scoreItemId
        photoType = PHOTO_TYPE_SCORE
        takePhoto()
    }

    /**
     * A single thread keeps uploads in submission order; onDestroy shuts it down.
     */
    private val netWorkThread = Executors.newSingleThreadExecutor()
    /**
     * hideBtn replaces this executor on every scroll, which is why it is a var.
     */
    private var bottomControlThread = Executors.newSingleThreadExecutor()

    /**
     * Builds a modal list popup, 200 dp wide and anchored to the given view; positions in its
     * click listener follow the order of options.
     */
    private fun initPopupMenu(options: List<String>, anchorView: View): ListPopupWindow {
        val adapter = ArrayAdapter<String>(
            requireContext(),
            R.layout.simple_list_item_checked, R.id.list_item_tv, options
        )
        val tipWindow = ListPopupWindow(requireContext())
        tipWindow.setAdapter(adapter)
        tipWindow.anchorView = anchorView
        tipWindow.width = dip2px(200f)
        tipWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        tipWindow.isModal = true
        return tipWindow
    }

    override fun onMenuClick(item: PatrolScoreItemV2) {
        // For process patrols the menu always has assign rectifier at position 0, and adds select
        // liable person at position 1 only when the item needs a duty person. Otherwise a menu
        // appears only for such items, with that single entry.
        if (patrolDetailsVm.isProcessPatrol) {
            val menuView = item.findViewById<View>(com.kunteng.eye.R.id.iv_menu)
            val menuItems = if (item.currentItem?.relDutyPerson == true) {
                listOf(getString(R.string.str_assign_rectifier), getString(R.string.str_select_liable_person))
            } else {
                listOf(getString(R.string.str_assign_rectifier))
            }
            val tipWindow = initPopupMenu(menuItems, menuView)
            tipWindow.setOnItemClickListener(object :AdapterView.OnItemClickListener{
                override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                    // Remembered before a selector is launched, so onUserChosen knows which item
                    // to update.
                    selectItemView = item
                    when (position) {
                        0 -> {
                            tipWindow.dismiss()
                            assignRectifier(item)
                        }
                        1 -> {
                            tipWindow.dismiss()
                            selectLiablePersons(item)
                        }
                    }
                }
            })
            tipWindow.show()
        } else {
            if (item.currentItem?.relDutyPerson == true) {
                val menuView = item.findViewById<View>(com.kunteng.eye.R.id.iv_menu)
                val menuItems = listOf(getString(R.string.str_select_liable_person))
                val tipWindow = initPopupMenu(menuItems, menuView)
                tipWindow.setOnItemClickListener(object :AdapterView.OnItemClickListener{
                    override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                        selectItemView = item
                        if (position == 0) {
                            tipWindow.dismiss()
                            selectLiablePersons(item)
                        }
                    }
                })
                tipWindow.show()
            }
        }
    }

    /**
     * Recomputes the assign rectifier list from the items after one loses its rectifier, then
     * redraws the summary.
     */
    override fun onItemDeleteRectifier() {
        updateRectifiers()
        refreshAssignRectifierView()
    }

    private fun assignRectifier(item: PatrolScoreItemV2) {
        // When the store and its manager id are known, the store manager is the preselection.
        // Candidates are limited to that store with a single choice, and the answer arrives under
        // REQ_ASSIGN_RECTIFIER to be written onto selectItemView.
        val reporterInfo = DataManager.getInstance().findStoreInAllStoreMap(patrolDetailsVm.storeId)
        val intent = Intent(context, UserSelectorActivity::class.java)
        val data = reporterInfo?.storeManagerId?.run { listOf(this) } ?: emptyList()
        val param = UserSelectorActivity.UserSlectorFilterParam().apply {
            reporterInfo?.let {
                it.id?.let {
                    storeIdsToFilterUser = arrayListOf(it)
                }
            }
            singleChoose = true
            authorityCode = "patrol_report_manager"
        }
        EventBus.getDefault()
            .postSticky(
                SelectorRequestEvent(
                    SelectorRequestParam(
                        data,
                        param,
                        REQ_ASSIGN_RECTIFIER,
                        requestClassName = TAG
                    )
                )
            )
        startActivity(intent)
    }

    private fun selectLiablePersons(item: PatrolScoreItemV2) {
        // Liable persons can only be chosen from the store's duty persons, so the toast asks for
        // those first.
        if (patrolDetailsVm.dutyPersons.isEmpty()) {
            koToast(getString(R.string.str_select_store_duty_person_tip))
            return
        }
        // The item keeps liable persons as comma-joined ids, the same format onUserChosen writes;
        // "u1,u2" becomes [u1, u2] as the preselection.
        val data = item.currentItem?.dutyPerson?.split(",") ?: emptyList<String>()
        val intent = Intent(context, SimpleUserSelectorActivity::class.java)
        val param = SimpleUserSelectorActivity.UserSelectorParams(patrolDetailsVm.dutyPersons)
        EventBus.getDefault()
            .postSticky(
                SelectorRequestEvent(
                    SelectorRequestParam(
                        data,
                        param, REQ_ASSIGN_DUTY_PERSON,
                        requestClassName = TAG
                    )
                )
            )
        startActivity(intent)
    }

    private fun updateRectifiers() {
        // The list is cleared and refilled in place, so anything holding the same list object sees
        // the new contents.
        patrolDetailsVm.assignRectifiers.clear()
        patrolDetailsVm.assignRectifiers.addAll(patrolDetailsVm.getAssignRectifier())
    }

    internal fun refreshAssignRectifierView() {
        // The layout's visibility changes at once, while the widget receives the list 100 ms later
        // through the view's message queue.
        assign_rectifier_lay.visibility =
            if (patrolDetailsVm.assignRectifiers.isEmpty()) View.GONE else View.VISIBLE
        assign_rectifier_view.postDelayed(
            {
                assign_rectifier_view.setChoosedPersons(patrolDetailsVm.assignRectifiers)
            }, 100
        )
    }

    /**
     * Maximum allowed distance between the device and the store in checkLocatioin, in whatever
     * unit BaiduLBSManager.getDistance returns.
     */
    private var locationFilterDistance = 500
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so cancelled screens change nothing; codes 200, 9999 and 400
        // are literals, the rest are named constants.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 200) {
                val lastId = data?.getStringExtra("LAST_SECOND_ID")
                // Scrolls to the offset ps_list_view reports for LAST_SECOND_ID, using an empty id
                // when the extra is absent.
                scroll_lay.scrollTo(0, ps_list_view.getHeightAt(lastId ?: ""))
            } else if (requestCode == REQ_RECTIFY_PERSON) {
                // Adds the chosen person and caches the name for display; a result without an id
                // leaves the list unchanged but still refreshes the widget.
                data?.getStringExtra(PersonSelectionFragment.SELECTION_PERSON_ID)?.run {
                    patrolDetailsVm.myNameMap[this] = data?.getStringExtra(PersonSelectionFragment.SELECTION_PERSON_NAME) ?: ""
                    patrolDetailsVm.rectifiers.add(this)
                }
                refreshRectifyPersonView()
            } else if (requestCode == PATROL_SCORE_RESULT) {
                // The unchecked casts below throw if data is null or either list extra is missing;
                // a missing mark strategy falls back to UN_DEFINE.
                val markStrategy = data?.getStringExtra("KEY_MARK_STRATEGY") ?: "UN_DEFINE"
                val scoreList =
                    data?.getSerializableExtra("PATRO_SCORE_RESULT") as List<PatrolScoreListItem>
                val captureModelList =
                    data?.getSerializableExtra("PIC_MODEL_LIST") as List<PatrolReportPicModel>
                // Indexes the current items, and the detail regulations of DETAIL_RULES_SUM items,
                // by templateNodeId, with null ids mapped to the empty string, so returned items
                // can be matched at either level.
                val currentNodeSet = hashMapOf<String, PatrolScoreListItem>()
                patrolScoreModel?.let { model ->
                    model.patrolScoreList?.forEach {
                        currentNodeSet[it.templateNodeId ?: ""] = it
                        if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                            it.detailRegulations?.forEach {
                                currentNodeSet[it.templateNodeId ?: ""] = it
                            }
                        }
                    }
                    // Each returned item is merged at top level first. For DETAIL_RULES_SUM, its
                    // children are then merged into the detail regulations of temp, the item that
                    // is now in the model.
                    scoreList.forEach {
                        val temp = updateScoreItem(model.patrolScoreList, currentNodeSet, it, captureModelList)
                        if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name && temp != null) {
                            // A snapshot of the returned children is iterated because, when temp
                            // is the returned item itself, both sides share one detailRegulations
                            // list that updateScoreItem may append to.
                            arrayListOf<PatrolScoreListItem>().apply {
                                addAll(it.detailRegulations ?: emptyList())
                            }.forEach {
                                updateScoreItem(temp.detailRegulations!!, currentNodeSet, it, captureModelList)
                            }
                        }
                    }
                    model.markStrategy = markStrategy
                    model.patrolScoreList?.let {
                        ps_list_view.setData(it)
                        refreshDutyPersonView()
                    }
                }
                // The empty-state background is hidden as soon as any scored item comes back.
                if (scoreList.isNotEmpty())
                    custom_patrol_default_bg.visibility = View.GONE
                // After the merge, the score change is broadcast, assign rectifiers are recomputed
                // from the updated items, and the person sections are laid out again.
                refreshScore()
                updateRectifiers()
                refreshNotifierLay()
            } else if (requestCode == 9999) {
                // Result of a multi-select gallery pick; paths and keys are paired by index as in
                // onGallerySelect.
                val imgPathList = data?.getStringArrayListExtra("multi_select_img")
                val fileKeyList = data?.getStringArrayListExtra("multi_upload_img_key")
                afterUploadImages(imgPathList ?: emptyList(), fileKeyList ?: emptyList(), photoType)
            } else if (requestCode == 400) {
                try {
                    // Edited pictures update the shared models in picUploadMap by uuid, in place.
                    // Score items holding the same objects show the new url and key after
                    // refreshContent. Unknown uuids are ignored, and any failure, including a bad
                    // cast, is only logged.
                    val captureModelList: List<PatrolReportPicModel> =
                        data?.getSerializableExtra("PICEDIT_RESULT") as List<PatrolReportPicModel>
                    captureModelList.forEach {
                        if (patrolDetailsVm.picUploadMap.containsKey(it.uuid)) {
                            val model = patrolDetailsVm.picUploadMap[it.uuid]
                            model?.imgUploadKey = it.imgUploadKey
                            model?.imgUrl = it.imgUrl
                        }
                    }
                    ps_list_view.refreshContent()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Merges one returned item and returns the item now in the list. If its templateNodeId is
     * already indexed, comments, problem flag, score and assigned rectifier are copied onto the
     * existing item and the captures are appended to it. Otherwise the returned object itself is
     * appended with displayMode 2. Either way itemShow becomes 14, and every model in
     * captureModelList gets this item's node id and is registered in picUploadMap.
     */
    private fun updateScoreItem(
        patrolScoreList: ArrayList<PatrolScoreListItem>,
        currentNodeSet: HashMap<String, PatrolScoreListItem>,
        oldItem: PatrolScoreListItem,
        captureModelList: List<PatrolReportPicModel>
    ): PatrolScoreListItem? {
        // 已经添加到报告中的评分项,更新结果
        if (currentNodeSet.containsKey(oldItem.templateNodeId)) {
            currentNodeSet[oldItem.templateNodeId]?.let {
                it.comments = oldItem.comments
                it.itemShow = 14
                it.hasProblem = (oldItem.hasProblem)
                it.realScore = oldItem.realScore
                it.assignRectifyPerson = oldItem.assignRectifyPerson
            }
            captureModelList.forEach {
                it.nodeId = oldItem.templateNodeId
                patrolDetailsVm.picUploadMap[it.uuid] = it
            }
            currentNodeSet[oldItem.templateNodeId]?.captureList?.addAll(captureModelList)
            return currentNodeSet[oldItem.templateNodeId]
        } else {
            oldItem.displayMode = 2
            oldItem.itemShow = 14
            captureModelList.forEach {
                it.nodeId = oldItem.templateNodeId
                patrolDetailsVm.picUploadMap[it.uuid] = it
            }
            oldItem.captureList.addAll(captureModelList)
            if(!patrolScoreList.contains(oldItem)) { // 防止重复数据
                patrolScoreList.add(oldItem)
            }
            return oldItem
        }
    }

    private fun refreshScore() {
        // Posted, not sticky, so only subscribers registered at this moment receive it.
        EventBus.getDefault().post(ScoreChangeEvent())
    }

    private fun selectPerson() {
        // Ordinary patrols pick one rectifier with the store manager preselected, answering under
        // REQ_RECTIFY_PERSON. Process patrols allow several people from the store, preselect the
        // current rectifiers, and answer under REQ_RECTIFIER.
        if (!patrolDetailsVm.isProcessPatrol) {
            val reporterInfo = DataManager.getInstance().findStoreInAllStoreMap(patrolDetailsVm.storeId)
            val intent = Intent(context, UserSelectorActivity::class.java)
            val data = reporterInfo?.storeManagerId?.run { listOf(this) } ?: emptyList()
            val param = UserSelectorActivity.UserSlectorFilterParam().apply {
                reporterInfo?.let {
                    it.id?.let {
                        storeIdsToFilterUser = arrayListOf(it)
                    }
                }
                singleChoose = true
                authorityCode = "patrol_report_manager"
            }
            EventBus.getDefault()
                .postSticky(
                    SelectorRequestEvent(
                        SelectorRequestParam(
                            data, param,
                            REQ_RECTIFY_PERSON,
                            requestClassName = TAG
                        )
                    )
                )
            startActivity(intent)
            return
        }
        val intent = Intent(context, UserSelectorActivity::class.java)
        val param = UserSelectorActivity.UserSlectorFilterParam().apply {
            singleChoose = false
            authorityCode = "patrol_report_manager"
            storeIdsToFilterUser = arrayListOf(patrolDetailsVm.storeId)
        }
        EventBus.getDefault()
            .postSticky(
                SelectorRequestEvent(
                    SelectorRequestParam(
                        patrolDetailsVm.rectifiers, param, REQ_RECTIFIER,
                        requestClassName = TAG
                    )
                )
            )
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {
        // Selector results are broadcast to all subscribers, so events from other requesters, or
        // events arriving while this fragment is not visible, are dropped.
        if (!isVisible || event.param.requestClassName != TAG) return
        val selectorParam = event.param.copy()
        when (selectorParam.requestCode) {
            REQ_ASSIGN_RECTIFIER -> {
                val nodeId = selectorParam.rootNode.nodeId
                // An empty node id leaves the item unchanged, but the assign rectifier summary
                // still refreshes.
                if (!TextUtils.isEmpty(nodeId)) {
                    selectItemView?.currentItem?.assignRectifyPerson = nodeId
                    selectItemView?.refreshRectifier()
                    updateRectifiers()
                }
                refreshAssignRectifierView()
            }
            REQ_ASSIGN_DUTY_PERSON -> {
                selectItemView?.currentItem?.let {
                    // Stored as comma-joined ids, so [u1, u2] becomes "u1,u2", which
                    // selectLiablePersons splits back into a list.
                    it.dutyPerson = arrayListOf<String>().apply {
                        selectorParam.rootNode.selectedLeaveNodeIdList.forEach {
                            this.add(it)
                        }
                    }.joinToString(",")
                    selectItemView?.refreshLiablePerson()
                    refreshScore()
                }
            }
            REQ_DUTY_PERSON -> {
                // The store duty persons are replaced as a whole by the new selection.
                patrolDetailsVm.dutyPersons.clear()
                patrolDetailsVm.dutyPersons.addAll(selectorParam.rootNode.selectedLeaveNodeIdList)
                patrolDetailsVm.dutyPersons.map {
                    DataManager.getInstance().findContactByUUid(it).nickname ?: ""
                }.filter { !TextUtils.isEmpty(it) }
                refreshStoreDutyPersonView()
                EventBus.getDefault().post(ScoreChangeEvent())
            }
            REQ_RECTIFIER -> {
                patrolDetailsVm.rectifiers.clear()
                patrolDetailsVm.rectifiers.addAll(selectorParam.rootNode.selectedLeaveNodeIdList)
                refreshRectifyPersonView()
            }
            REQ_NOTIFIER -> {
                // Fixed persons go first, then any picked id not already present, so duplicates
                // are dropped; see the example in addPerson.
                patrolDetailsVm.notifiers.run {
                    clear()
                    addAll(notifier_choose_view.getFixedPersons())
                    selectorParam.rootNode.selectedLeaveNodeIdList.forEach {
                        if (!this.contains(it)) {
                            this.add(it)
                        }
                    }
                }
                refreshNotifierView()
            }
            REQ_RECTIFY_PERSON -> {
                val treeNode = selectorParam.rootNode
                // Single-choice path: the list ends with exactly one id, which is empty if the
                // node has none, and its display name is cached in myNameMap.
                patrolDetailsVm.rectifiers.clear()
                patrolDetailsVm.myNameMap[treeNode?.nodeId ?: ""] = treeNode?.nodeName ?: ""
                patrolDetailsVm.rectifiers.add(treeNode?.nodeId ?: "")
                refreshRectifyPersonView()
            }
        }
    }

    private fun refreshNotifierLay() {
        // Every person section and the default background switch on whether the list has items;
        // the assign rectifier row and tip also require a process patrol.
        patrolScoreModel?.let {
            it?.patrolScoreList?.let { data ->
                notifier_lay.setGone(data.isNotEmpty())
                rectify_person_choose_lay.setGone(data.isNotEmpty())
                custom_patrol_default_bg.setGone(data.isEmpty())
                assign_rectifier_lay.setGone(patrolDetailsVm.isProcessPatrol && data.isNotEmpty())
                iv_rectifier_tip.setGone(patrolDetailsVm.isProcessPatrol && data.isNotEmpty())
                if (patrolDetailsVm.isProcessPatrol) {
                    refreshAssignRectifierView()
                }
                refreshNotifierView()
                refreshRectifyPersonView()
            }
        }
        // Commit is enabled only for a non-null, non-empty score list, and this runs even when the
        // model is null.
        patrolDetailsVm.commitEnabled.value =
            patrolScoreModel?.patrolScoreList?.isNotEmpty() == true
    }

    private fun refreshNotifierView() {
        // Queued on the layout's message queue; the safe call makes it a no-op once the view is
        // gone. Handlers are set as fixed persons before the chosen notifiers are applied.
        notifier_lay?.post {
            notifier_choose_view.trySetFixedPersons(patrolDetailsVm.handlers)
            notifier_choose_view.setChoosedPersons(
                patrolDetailsVm.notifiers
            )
        }
    }

    fun refreshRectifyPersonView() {
        // The posted update reads rectifiers when it runs, so several calls before it runs all
        // show the latest list.
        rectify_person_choose_lay?.post {
            rectify_person_choose_view.setChoosedPersons(patrolDetailsVm.rectifiers)
        }
    }

    fun refreshRectifiers() {
        // Unlike refreshRectifyPersonView, this updates the rectify widget immediately and also
        // redraws the assign rectifier summary.
        rectify_person_choose_view.setChoosedPersons(patrolDetailsVm.rectifiers)
        refreshAssignRectifierView()
    }

    fun refreshScoreItems() {
        ps_list_view.refreshContent()
    }

    private fun onScrollChanged(scrollUp: Boolean) {
        // scrollUp goes to the top button and its negation to the bottom button, so the two always
        // receive opposite values.
        go_to_top.setGone(scrollUp)
        go_to_bottom.setGone(!scrollUp)
        hideBtn()
    }

    private fun hideBtn() {
        // shutdownNow interrupts a hider from an earlier scroll if it is still running, and a
        // fresh executor is needed because a shut-down one rejects new tasks.
        bottomControlThread?.shutdownNow()
        bottomControlThread = Executors.newSingleThreadExecutor()
        doAsync(exceptionHandler = null, executorService = bottomControlThread, task = GoToButtonsHider(this))
    }

    private fun takePhoto() {
        // Nothing happens without a model and list. For score captures, recording is disabled with
        // a warning when the tapped item fails checkVideoAble; normal captures always allow it.
        // The event is posted sticky before VideoRecordV2 starts, so it is still available when
        // that activity subscribes.
        patrolScoreModel?.let {
            it?.patrolScoreList?.let {
                val enableEvent = VideoRecordV2.VideoRecordRequestEvent()
                // 校验视频限制
                if (photoType == PHOTO_TYPE_SCORE) {
                    it.forEach {
                        if (it.templateNodeId == scoreItemId && !it.checkVideoAble()) {
                            enableEvent.recordAble = false
                            enableEvent.recordWarningTips = getString(R.string.str_only_one_video_allowed)
                        }
                    }
                }
                EventBus.getDefault().postSticky(enableEvent)
                context?.startActivity<VideoRecordV2>()
            }
        }
    }

    private fun uploadFile(
        filePath: String,
        type: Int = 0,
        mediaType: MediaType = MediaType.IMAGE,
        thumbnail: String? = null
    ) {
        // type defaults to PHOTO_TYPE_SCORE (0); the wait dialog is shown before the upload is
        // queued on netWorkThread.
        showWaitDialog(false)
        doAsync(
            exceptionHandler = null,
            executorService = netWorkThread,
            task = PatrolPicUploader(this, filePath, mediaType, thumbnail, type)
        )
    }

    private fun afterUploadImages(filePathList: List<String>, fileKeyList: List<String>, type: Int = 0) {
        // Paths and keys are paired by index, so lengths that differ drop the whole batch. Each
        // picture gets a random uuid and is registered in picUploadMap before it is routed.
        if (filePathList.size != fileKeyList.size) return
        val captureModelList = arrayListOf<PatrolReportPicModel>()
        for (i in filePathList.indices) {
            val reportPicModel = PatrolReportPicModel()
            reportPicModel.uuid = UUID.randomUUID().toString()
            reportPicModel.imgUrl = filePathList[i]
            reportPicModel.mediaType = MediaType.IMAGE.name
            reportPicModel.imgUploadKey = fileKeyList[i]
            patrolDetailsVm.picUploadMap[reportPicModel.uuid] = reportPicModel
            captureModelList.add(reportPicModel)
        }
        when (type) {
            PHOTO_TYPE_SCORE -> {
                //打分项拍照则直接加入打分项列表中
                if (!setUploadImages(
                        captureModelList,
                        patrolScoreModel?.patrolScoreList
                    )
                ) {
                    // 在细则中查找,找到第一个即停止
                    patrolScoreModel?.patrolScoreList?.any {
                        setUploadImages(captureModelList, it.detailRegulations)
                    }
                }
                patrolScoreModel?.patrolScoreList?.let {
                    ps_list_view.setData(it)
                }
            }
            PHOTO_TYPE_NORMAL -> {
                jumpPatrolPicScore(captureModelList)
            }
        }
    }

    /**
     * Appends to the first item whose templateNodeId equals scoreItemId and reports whether one
     * matched; a null list or no match returns false.
     */
    internal fun setUploadImages(
        captureModelList: List<PatrolReportPicModel>,
        scoreItemList: List<PatrolScoreListItem>?
    ): Boolean {
        scoreItemList?.forEach {
            if (it.templateNodeId == this@CustomPatrolScoreFragment.scoreItemId) {
                it.captureList.addAll(captureModelList)
                return true
            }
        }
        return false
    }

    /**
     * Sends deep-cloned items so the capture screen works on copies, not the model; its answer is
     * merged in onActivityResult under PATROL_SCORE_RESULT.
     */
    internal fun jumpPatrolPicScore(captureModelList: List<PatrolReportPicModel>) {
        val param = CaptureParam()
        param.dutyPersons = patrolDetailsVm.dutyPersons
        val itemWithVideoList = arrayListOf<PatrolScoreListItem>()
        val copyList = arrayListOf<PatrolScoreListItem>()
        patrolScoreModel?.patrolScoreList?.forEach {
            val item = deepClone(it)!!
            // 取出被占用的打分项
            if (!item.checkVideoAble()) {
                itemWithVideoList.add(item)
            }
            // 保留原始拍摄项
            item.captureList.clear()
            copyList.add(item)
        }
        val loadType = patrolScoreModel?.loadType
        when (loadType) {
            // Only load types 5, 6 and 7 set patrolType to 1; 56 and 57 keep CaptureParam's
            // default.
            5, 6, 7 -> param.patrolType = 1
        }
        // Counts top-level items only, and is 0 without a model.
        param.patrolItemCount = patrolScoreModel?.patrolScoreList?.size ?: 0
        param.markStrategy = patrolScoreModel?.markStrategy ?: "UN_DEFINE"
        param.captureModelList = captureModelList
        param.patrolScoreList = copyList
        param.itemsWithsVideo = itemWithVideoList
        param.templateId = ""
        param.storeId = patrolDetailsVm.storeId
        param.isProcessPatrol = patrolDetailsVm.isProcessPatrol
        EventBus.getDefault().postSticky(CaptureScoreRequestEvent(param))
        activity?.startActivityForResult<CaptureScoreActivityV2>(PATROL_SCORE_RESULT)
    }

    /**
     * Request code for the capture-and-score screen. As an instance property it is initialised at
     * construction, before any method reads it.
     */
    private val PATROL_SCORE_RESULT = 300

    /**
     * Blocks the calling thread for 3 seconds while location runs, so it must not be called on the
     * main thread. It returns false when there is no location, the address is empty or the text
     * "null", the point is missing, the store is unknown, or the distance exceeds
     * locationFilterDistance; for example, 480 passes and 520 fails.
     */
    private fun checkLocatioin(): Boolean {
        BaiduLBSManager.getInstance().start()
        Thread.sleep(3000L)
        BaiduLBSManager.getInstance().stop()
        val locationPoint = BaiduLBSManager.getInstance().latLng
        val location = BaiduLBSManager.getInstance().location
        val storeInfo = DataManager.getInstance().findStoreInAllStoreMap(patrolDetailsVm.storeId)
        if (location == null || TextUtils.isEmpty(location.strAddr) || "null" == location.strAddr || locationPoint == null || storeInfo == null) {
            return false
        } else {
            val target = LatLng(storeInfo.latitude, storeInfo.longitude)
            if (BaiduLBSManager.getDistance(
                    locationPoint,
                    target
                ) > locationFilterDistance
            ) {
                return false
            }
        }
        return true
    }

    companion object {
        /**
         * Sent as requestClassName with every selector request and compared in onUserChosen to
         * claim the results meant for this fragment.
         */
        const val TAG = "CustomPatrolScoreFragment"

        /**
         * These request codes must stay distinct, because onUserChosen and onActivityResult branch
         * on them.
         */
        private const val REQ_RECTIFIER = 101
        private const val REQ_NOTIFIER = 102
        private const val REQ_DUTY_PERSON = 103
        private const val REQ_ASSIGN_RECTIFIER = 104 // 指派隐患责任人
        private const val REQ_RECTIFY_PERSON = 105
        private const val REQ_ASSIGN_DUTY_PERSON = 506 // 指派责任人

        /**
         * Values of photoType, matching its comment.
         */
        private const val PHOTO_TYPE_SCORE = 0
        private const val PHOTO_TYPE_NORMAL = 1
    }
}
