/*
 * Lets the user review captured patrol photos or a video and attach score items to them, then
 * hands the result back to the calling screen. Input comes from a sticky CaptureScoreRequestEvent
 * that EventBus delivers during registration in setUpViewAndData. That delivery has to land before
 * initData reads captureParam. initData builds a lookup from template node id to score item,
 * initView sets up a horizontal snapping preview and the score list, and initListener wires the
 * clicks. Chosen nodes come back through onActivityResult and are copied into patrolScoreList by
 * the update helpers. Person pickers are started with a sticky SelectorRequestEvent and answer
 * through onUserChosen, which matches on TAG.
 */
package com.norbetro.online.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R
import com.norbetro.online.activity.selector.SimpleUserSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.activity.videorecord.VideoPreviewActivity
import com.norbetro.online.adapter.CaptureScorePicAdapter
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.MediaType
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.CaptureParam
import com.norbetro.online.event.CaptureScoreRequestEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.model.PatrolScoreCustomSimpleNode
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.patrol.PatrolScoreItemV2

import java.io.File
import java.io.Serializable
import java.util.UUID

import kotlinx.android.synthetic.main.capture_score_activity_v2.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Implements PatrolMenuListener so the score list can report menu taps on a row through
 * onMenuClick.
 */
class CaptureScoreActivityV2 : BaseFragmentActivity(), PatrolMenuListener {
    /**
     * Filled only by onCaptureEvent; if no sticky event is waiting when the screen registers, the
     * first read in initData throws UninitializedPropertyAccessException.
     */
    private lateinit var captureParam: CaptureParam
    /**
     * Holds one of the companion constants DEFAULT, CUSTOM or SELF_CHECK, copied from
     * captureParam, and picks how node choices are merged.
     */
    var patrolType: Int = 0
    var capturePagerAdapter: CaptureScorePicAdapter? = null
    private var currentStore: StoreModel? = null
    private var isProcessPatrol: Boolean = false
    private var customizedConfig: Boolean = false
    private var linearLayoutManager: LinearLayoutManager? = null
    // 创建临时模型对象，用于存储选中的节点对象
    var patrolScoreList = ArrayList<PatrolScoreListItem>()
    // 巡店点对应巡店任务项的map
    var patrolScoreMapTotal = HashMap<String, PatrolScoreListItem>()
    /**
     * Media shown in the preview; the same list is passed to CaptureScorePicAdapter and returned
     * unchanged in the confirm result.
     */
    private var imgList = ArrayList<PatrolReportPicModel>()
    /**
     * Starts as "UN_DEFINE", is replaced from captureParam, can be replaced again by a CUSTOM node
     * choice, and is stamped on every newly built custom item.
     */
    var markStrategy = "UN_DEFINE"
    /**
     * Holds the key from captureParam, then the key of the most recent successful upload.
     */
    var uploadKey: String? = null
    /**
     * Set when a photo is tapped and read by uploadPic after the editor returns, so both describe
     * the same pending edit.
     */
    var currentEditnewPath: String? = null
    /**
     * Adapter index of the photo being edited; -1 means no photo has been tapped yet.
     */
    var currentPosition = -1
    var currentTemplateId: String? = null
    /**
     * Row whose popup menu was used last; onUserChosen writes picker results into this row, so it
     * must be set before a picker starts.
     */
    private var selectItemView: PatrolScoreItemV2? = null
    /**
     * Becomes true if any loaded or preselected item has relDutyPerson set to true.
     */
    private var relDutyPerson: Boolean = false
    /**
     * Candidate duty persons for the store; when this is empty, liable-person selection only shows
     * a toast.
     */
    private val dutyPersons = ArrayList<String>()

    override fun onDestroy() {
        // Pairs with the register call in setUpViewAndData, so neither subscriber outlives the
        // screen.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registration must come first: registering delivers the pending sticky
        // CaptureScoreRequestEvent, which fills captureParam before initData reads it.
        EventBus.getDefault().register(this)
        setContentView(R.layout.capture_score_activity_v2)
        // initData fills the lists, initView builds the adapter from them, and initListener
        // attaches to that adapter; in any other order the adapter listener would be skipped
        // because capturePagerAdapter is still null.
        initData()
        initView()
        initListener()
    }

    /**
     * sticky = true lets an event posted before this screen registered still reach it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onCaptureEvent(event: CaptureScoreRequestEvent) {
        captureParam = event.param
    }

    private fun initListener() {
        confirm_txt.setOnClickListener {

            // Returns the media list, the chosen score items and the current mark strategy; the
            // extra keys must match what the caller reads.
            val data = Intent()
            data.putExtra("PIC_MODEL_LIST", imgList as Serializable)
            data.putExtra("PATRO_SCORE_RESULT", patrolScoreList as Serializable)
            data.putExtra("KEY_MARK_STRATEGY", markStrategy)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        add_score_lay.setOnClickListener {
            val intent = Intent(this, PatrolScoreNodeChooseActivity::class.java)

            // CUSTOM patrols let the chooser pick any root node; the other types only allow
            // leaf-grade nodes.
            if (patrolType == CUSTOM) {
                intent.putExtra("CHOOSEN_TYPE", PatrolScoreNodeChooseActivity.CHOOSEN_ALL_ROOT)
            } else {
                intent.putExtra("CHOOSEN_TYPE", PatrolScoreNodeChooseActivity.CHOOSEN_LAST_GRADE)
            }
            intent.putExtra("KEY_MARK_STRATEGY", markStrategy)
            intent.putExtra("KEY_PATROL_TASK_TYPE", patrolType)
            intent.putExtra("KEY_PATROL_ITEM_COUNT", captureParam.patrolItemCount)
            // Passed to the chooser as already selected, so items already on this screen show as
            // chosen.
            val existItems = ArrayList<PatrolScoreListItem>()

            // 如果是视巡的话，那么数据需要把关联的点以及手动添加的点
            existItems.addAll(patrolScoreList)
            if (imgList.isNotEmpty() && imgList[0].mediaType == MediaType.VIDEO.name) {
                existItems.addAll(captureParam.itemsWithsVideo)
            }

            intent.putExtra("SELETED_ITEM_LIST", existItems as Serializable)
            intent.putExtra("TEMPLATE_ID", currentTemplateId)
            // The result is merged by the ON_NODE_CHOOSEN branch of onActivityResult.
            startActivityForResult(intent, ON_NODE_CHOOSEN)
        }
        rv_preview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Reacts only once scrolling stops, after the snap helper settles on a page. For
                // example, a stop on index 2 of 5 items shows "3/5".
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastPosition = linearLayoutManager?.findLastVisibleItemPosition()
                    lastPosition?.let { position ->
                        tv_indicator.text = "${(position + 1)}/${capturePagerAdapter?.itemCount}"

                        val models: List<PatrolReportPicModel>? = capturePagerAdapter?.data
                        models?.let {
                            // Passes setGone whether the page now shown is a video, so the play
                            // button follows the current page.
                            play_btn.setGone(it[position].mediaType == MediaType.VIDEO.name)
                        }
                    }
                }
            }
        })
        // capturePagerAdapter is created in initView, which runs before this method, so the
        // listener is attached.
        capturePagerAdapter?.setOnItemClcikLitener(object : CaptureScorePicAdapter.OnItemClcikLitener {
            override fun onItemClick(captureModel: PatrolReportPicModel?, position: Int) {
                captureModel?.let {
                    // Videos open the preview player, with an empty path when videoPath is null.
                    // Photos open the local editor with a new random file name in the patrol draft
                    // cache, and the result returns as ON_IMG_EDIT.
                    if (it.mediaType == MediaType.VIDEO.name) {
                        VideoPreviewActivity.gotoVideoPreviewActivity(this@CaptureScoreActivityV2, null,
                                VideoPreviewActivity.VideoPlayEvent(it.videoPath ?: ""))
                    } else {
                        // Position and save path are recorded before the imgUrl check, so a photo
                        // with no imgUrl updates them without opening the editor.
                        currentPosition = position
                        currentEditnewPath = FileHelper.getPatrolDraftCacheDir("${UUID.randomUUID()}.jpg")
                        it.imgUrl?.let { imgUrl ->
                            val localImgUrl = Uri.fromFile(File(imgUrl))
                            val intent = Intent(this@CaptureScoreActivityV2, IMGEditLocalActivity::class.java)
                            intent.putExtra("IMAGE_URI", localImgUrl)
                            intent.putExtra("IMAGE_SAVE_PATH", currentEditnewPath)
                            startActivityForResult(intent, ON_IMG_EDIT)
                        }
                    }
                }
            }
        })
    }

    private fun initData() {
        markStrategy = captureParam.markStrategy
        uploadKey = captureParam.captureModel.imgUploadKey
        patrolType = captureParam.patrolType
        imgList.addAll(captureParam.captureModelList)
        currentTemplateId = captureParam.templateId
        isProcessPatrol = captureParam.isProcessPatrol ?: false
        customizedConfig = captureParam.customizedConfig ?: false
        dutyPersons.addAll(captureParam.dutyPersons ?: emptyList())
        // Each top-level item is indexed by its templateNodeId; a null id uses the key "", and a
        // later item with the same key replaces the earlier one.
        for (bean in captureParam.patrolScoreList) {
            if (bean.relDutyPerson == true) {
                relDutyPerson = true
            }
            val nodeId = bean.templateNodeId ?: ""
            patrolScoreMapTotal[nodeId] = bean
            // For DETAIL_RULES_SUM items, the child regulations are also indexed, so a chosen rule
            // id can be found directly.
            if (bean.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                bean.detailRegulations?.forEach {
                    patrolScoreMapTotal[it.templateNodeId ?: ""] = it
                }
            }
        }
        // Preselected items are added as they are, without cloning, and can also turn
        // relDutyPerson on.
        captureParam.selectedItems?.let { items ->
            items.forEach {
                if (it.relDutyPerson == true) {
                    relDutyPerson = true
                }
            }
            patrolScoreList.addAll(items)
        }
        // The store is looked up with "" when no store id was given; the result can be null, and
        // later uses go through safe calls.
        currentStore = DataManager.instance.findStoreById(captureParam.storeId ?: "")
    }

    private fun initView() {
        // The first media item decides whether the title switches to the video title.
        if (imgList.isNotEmpty() && imgList[0].mediaType == MediaType.VIDEO.name) {
            top_action_bar.setTitle(getString(R.string.str_patrol_videos))
        }
        patrol_score_list.processPatrolSupported = isProcessPatrol
        patrol_score_list.editMode = true
        patrol_score_list.menuListener = this
        // Self-check patrols relabel the add button to the associated-score-item text.
        if (patrolType == SELF_CHECK) {
            tv_add_score_item.text = getString(R.string.str_associated_score_item)
        }
        rv_preview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        linearLayoutManager = rv_preview.layoutManager as LinearLayoutManager
        // Both the preview and its container get full screen width and a 16:9 height by integer
        // math. For example, a width of 1080 gives 1080 * 9 / 16 = 607.
        var layoutParams = rv_preview.layoutParams
        layoutParams.width = MyApp.mDisplayMetrics.widthPixels
        layoutParams.height = MyApp.mDisplayMetrics.widthPixels * 9 / 16
        rv_preview.layoutParams = layoutParams
        layoutParams = vp_container.layoutParams
        layoutParams.width = MyApp.mDisplayMetrics.widthPixels
        layoutParams.height = MyApp.mDisplayMetrics.widthPixels * 9 / 16
        vp_container.layoutParams = layoutParams
        capturePagerAdapter = CaptureScorePicAdapter(this, imgList)
        rv_preview.adapter = capturePagerAdapter

        // Makes each swipe settle on exactly one page, which the idle-state indicator logic relies
        // on.
        PagerSnapHelper().attachToRecyclerView(rv_preview)
        // The indicator starts on the first page; with no media it reads "1/0".
        tv_indicator.text = "1/${capturePagerAdapter?.itemCount}"

        // The play button state is set only when there is media, because indexing an empty list
        // would throw.
        if (imgList.isNotEmpty()) {
            play_btn.setGone(imgList[0].mediaType == MediaType.VIDEO.name)
        }

        patrol_score_list.setData(patrolScoreList)
    }

    private fun assignRectifier(item: PatrolScoreItemV2) {
        // Starts a single-choice user picker limited to the current store and the
        // "patrol_report_manager" authority. The store manager id is passed as the preselected id.
        // The request goes out as a sticky event before the activity starts, so the picker can
        // read it on launch, and the answer returns to onUserChosen as REQ_ASSIGN_RECTIFY_PERSON.
        val intent = Intent(this, UserSelectorActivity::class.java)
        val ownersId = arrayListOf<String>()
        currentStore?.storeManagerId?.let {
            ownersId.add(it)
        }

        val param = UserSelectorActivity.UserSlectorFilterParam()
        currentStore?.id?.let { param.storeIdsToFilterUser = arrayListOf(it) }
        param.singleChoose = true
        param.authorityCode = "patrol_report_manager"
        EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(
                ownersId, param, REQ_ASSIGN_RECTIFY_PERSON, requestClassName = TAG)))
        startActivity(intent)
    }

    private fun selectLiablePersons(item: PatrolScoreItemV2) {
        // Without a candidate pool there is nothing to choose from, so the user only gets a tip.
        if (dutyPersons.isEmpty()) {
            koToast(getString(R.string.str_select_store_duty_person_tip))
            return
        }
        // This local list shadows the field: it holds the row's current comma-separated duty
        // person ids as the preselection, while this.dutyPersons below is the candidate pool.
        val dutyPersons = item.currentItem?.dutyPerson?.split(",") ?: emptyList()
        val intent = Intent(this, SimpleUserSelectorActivity::class.java)
        val params = SimpleUserSelectorActivity.UserSelectorParams(this.dutyPersons)
        EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(dutyPersons, params,
                REQ_ASSIGN_DUTY_PERSON, requestClassName = TAG)))
        startActivity(intent)
    }

    private fun initPopupMenu(options: List<String>, anchorView: View): ListPopupWindow {
        // Builds a modal, 200dp-wide popup anchored to the given view, with one checked-row entry
        // per option; the caller adds the click handling and shows it.
        val adapter = ArrayAdapter<String>(this, R.layout.simple_list_item_checked, R.id.list_item_tv, options)
        val listPopupWindow = ListPopupWindow(this)
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.setAnchorView(anchorView)
        listPopupWindow.width = dip2px(this, 200f)
        listPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        listPopupWindow.isModal = true
        return listPopupWindow
    }

    override fun onMenuClick(item: PatrolScoreItemV2) {
        // Process patrols always offer "assign rectifier" at position 0. A liable-person entry at
        // position 1 is added only when the config is not customized and the row needs a duty
        // person.
        if (isProcessPatrol) {
            val options = if (!customizedConfig) {
                if (item.currentItem?.relDutyPerson == true) {
                    listOf(getString(R.string.str_assign_rectifier), getString(R.string.str_select_liable_person))
                } else {
                    listOf(getString(R.string.str_assign_rectifier))
                }
            } else {
                listOf(getString(R.string.str_assign_rectifier))
            }
            // The popup is anchored to the row's menu icon.
            val anchorView = item.findViewById<View>(com.kunteng.eye.R.id.iv_menu)
            val listPopupWindow = initPopupMenu(options, anchorView)
            listPopupWindow.setOnItemClickListener { _, _, position, _ ->
                selectItemView = item
                when (position) {
                    0 -> {
                        listPopupWindow.dismiss()
                        assignRectifier(item)
                    }
                    // Reachable only when the two-option list was built above.
                    1 -> {
                        listPopupWindow.dismiss()
                        selectLiablePersons(item)
                    }
                    else -> {
                    }
                }
            }
            listPopupWindow.show()
        } else if (!customizedConfig && patrolType != SELF_CHECK) {
            if (item.currentItem?.relDutyPerson == true) {
                val anchorView = item.findViewById<View>(com.kunteng.eye.R.id.iv_menu)
                val options = listOf(getString(R.string.str_select_liable_person))
                val listPopupWindow = initPopupMenu(options, anchorView)
                listPopupWindow.setOnItemClickListener { _, _, position, _ ->
                    selectItemView = item
                    if (position == 0) {
                        listPopupWindow.dismiss()
                        selectLiablePersons(item)
                    }
                }
                listPopupWindow.show()
            }
        }
    }

    override fun onItemDeleteRectifier() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {
        // Picker results for other screens arrive on the same bus and are ignored here.
        if (event.param.requestClassName != TAG) return
        val param = event.param.copy()
        when (param.requestCode) {
            REQ_ASSIGN_RECTIFY_PERSON -> {
                param.rootNode.run {
                    // rootNode.nodeId holds the chosen user id; an empty id keeps the current
                    // rectifier.
                    if (!TextUtils.isEmpty(nodeId)) {
                        selectItemView?.currentItem?.assignRectifyPerson = nodeId
                        selectItemView?.refreshRectifier()
                    }
                }
            }
            REQ_ASSIGN_DUTY_PERSON -> {
                selectItemView?.currentItem?.let { item ->
                    val members = ArrayList<String>()
                    // Merges the picked ids into the existing ones without duplicates and never
                    // removes any. For example, "a,b" plus [b, c] gives "a,b,c".
                    val oldMembers = item.dutyPerson?.split(",") ?: emptyList()
                    members.addAll(oldMembers)
                    param.rootNode.selectedLeaveNodeIdList.forEach {
                        if (!members.contains(it)) {
                            members.add(it)
                        }
                    }
                    item.dutyPerson = members.joinToString(",")
                    selectItemView?.refreshLiablePerson()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 返回代表正常选择了巡店项
        // 如果是条款类的巡店项，需要先插入一个条款父项
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                ON_NODE_CHOOSEN -> {
                    when (patrolType) {
                        // Unknown ids are skipped. For a rule, its parent is made sure to exist in
                        // patrolScoreList first, and the rule is then added to the parent's
                        // detailRegulations, not to the top level.
                        DEFAULT -> {
                            val selecteds = data?.getStringArrayListExtra("SELECT_NODE_LIST")
                                    ?: emptyList()
                            if (selecteds.isNotEmpty()) {
                                selecteds.forEach {
                                    if (patrolScoreMapTotal.containsKey(it)) {
                                        val item = patrolScoreMapTotal[it]
                                        if (item?.isRule == true) {
                                            // The parent is found through parentId, or "" when it
                                            // is null; a newly cloned DETAIL_RULES_SUM parent
                                            // starts with no regulations, so only the chosen rules
                                            // end up under it.
                                            val item2 = updatePatrolScoreList(item.parentId ?: "", patrolScoreList)
                                            updatePatrolScoreList(it, item2.detailRegulations!!)
                                        } else {
                                            updatePatrolScoreList(it, patrolScoreList)
                                        }
                                    }
                                }
                                patrol_score_list.setData(patrolScoreList)
                            }
                        }
                        CUSTOM -> {
                            // 返回标记策略
                            markStrategy = data?.getStringExtra("KEY_MARK_STRATEGY")
                                    ?: "UN_DEFINE"
                            // CUSTOM returns serialized PatrolScoreCustomSimpleNode objects, not
                            // id strings; every element is cast to that type.
                            val selecteds = data?.getSerializableExtra("SELECT_NODE_LIST") as? ArrayList<*>

                            if (!selecteds.isNullOrEmpty()) {
                                // 处理巡店任务其它项节点
                                selecteds.forEach {
                                    val simpleModel = it as PatrolScoreCustomSimpleNode
                                    // Each node is first placed in (or found in) the top-level
                                    // list, then each of its regulations is added under that item.
                                    val item1 = updateCustomPatrolScoreList(simpleModel, patrolScoreList)
                                    val details = ArrayList<PatrolScoreRegulation>()
                                    details.addAll(simpleModel.detailRegulations ?: emptyList())
                                    details.forEach { regulation ->
                                        updateCustomRegulationList(item1, regulation, item1.detailRegulations!!)
                                    }
                                }
                                patrol_score_list.setData(patrolScoreList)
                            }
                        }
                        // Same merge as DEFAULT, except every item created here is stamped with
                        // the SELF_CHECK sub-type.
                        SELF_CHECK -> {
                            val selecteds = data?.getStringArrayListExtra("SELECT_NODE_LIST")
                                    ?: emptyList()
                            if (selecteds.isNotEmpty()) {
                                selecteds.forEach {
                                    if (patrolScoreMapTotal.containsKey(it)) {
                                        val item = patrolScoreMapTotal[it]
                                        if (item?.isRule == true) {
                                            val item2 = updatePatrolScoreList(item.parentId ?: "", patrolScoreList,
                                                    PatrolTaskSubType.SELF_CHECK.name)
                                            updatePatrolScoreList(it, item2.detailRegulations!!, PatrolTaskSubType.SELF_CHECK.name)
                                        } else {
                                            updatePatrolScoreList(it, patrolScoreList, PatrolTaskSubType.SELF_CHECK.name)
                                        }
                                    }
                                }
                                patrol_score_list.setData(patrolScoreList)
                            }
                        }
                        else -> {
                        }
                    }
                }
                ON_IMG_EDIT -> {
                    // The editor has written the edited image to currentEditnewPath; an empty path
                    // is used if none was set.
                    uploadPic(currentEditnewPath ?: "")
                }
                else -> {
                }
            }
        }
    }

    /**
     * Returns the item in scoreList that has the given id, unchanged. Only when there is none does
     * it append a deep clone from patrolScoreMapTotal, with displayMode set to 1 and, if given,
     * the patrol type. In that case nodeId must be a key of the map, because the clone is
     * unwrapped with !!.
     */
    private fun updatePatrolScoreList(nodeId: String, scoreList: ArrayList<PatrolScoreListItem>,
                                      patrolType: String? = null): PatrolScoreListItem {
        // Cloning keeps later edits to list items out of the template lookup map.
        val copyItem = patrolScoreMapTotal[nodeId].deepClone()
        copyItem?.run {
            displayMode = 1
        }
        patrolType?.run { copyItem?.patrolType = this }
        for (item: PatrolScoreListItem in scoreList) {
            if (item.templateNodeId == nodeId) {
                return item
            }
        }
        // A cloned DETAIL_RULES_SUM parent loses its template rules, so only rules the user picks
        // are added back under it.
        if (copyItem!!.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
            copyItem.detailRegulations?.clear()
        }
        scoreList.add(copyItem)
        return copyItem
    }

    /**
     * @param customNodeModel 自定义项下的条款项
     */
    private fun updateCustomRegulationList(parentItem: PatrolScoreListItem, customNodeModel: PatrolScoreRegulation, scoreList: ArrayList<PatrolScoreListItem>): PatrolScoreListItem {
        if (patrolScoreMapTotal.containsKey(customNodeModel.id)) {
            val copyItem = patrolScoreMapTotal[customNodeModel.id].deepClone()
            copyItem?.run {
                displayMode = 1
            }
            for (item: PatrolScoreListItem in scoreList) {
                if (item.templateNodeId == customNodeModel.id) {
                    return copyItem!!
                }
            }
            scoreList.add(copyItem!!)
            return copyItem
        }
        for (item: PatrolScoreListItem in scoreList) {
            if (item.templateNodeId == customNodeModel.id) {
                return item
            }
        }
        val newCustomItem = PatrolScoreListItem()
        newCustomItem.isCustomePatrol = true
        newCustomItem.templateNodeId = customNodeModel.id
        newCustomItem.patrolScoreName = customNodeModel.name
        newCustomItem.parentId = customNodeModel.nodeId
        newCustomItem.rectifyThreshold = parentItem.rectifyThreshold
        newCustomItem.markStrategy = markStrategy
        newCustomItem.totalScore = customNodeModel.score ?: 0f
        newCustomItem.hasProblem = 0
        newCustomItem.isRule = true
        scoreList.add(newCustomItem)
        return newCustomItem
    }

    /**
     * @param customNodeModel 自定义项下的点
     */
    private fun updateCustomPatrolScoreList(customNodeModel: PatrolScoreCustomSimpleNode, scoreList: ArrayList<PatrolScoreListItem>): PatrolScoreListItem {
        if (patrolScoreMapTotal.containsKey(customNodeModel.id)) {
            val copyItem = patrolScoreMapTotal[customNodeModel.id].deepClone()
            copyItem?.run {
                displayMode = 1
            }
            for (item: PatrolScoreListItem in scoreList) {
                if (item.templateNodeId == customNodeModel.id) {
                    return item
                }
            }
            scoreList.add(copyItem!!)
            return copyItem
        }

        for (item: PatrolScoreListItem in scoreList) {
            if (item.templateNodeId == customNodeModel.id) {
                return item
            }
        }

        val newCustomItem = PatrolScoreListItem()
        newCustomItem.isCustomePatrol = true
        newCustomItem.templateNodeId = customNodeModel.id
        newCustomItem.patrolScoreName = customNodeModel.name
        newCustomItem.parentId = customNodeModel.parentId
        newCustomItem.rectifyThreshold = customNodeModel.rectifyThreshold
        newCustomItem.markStrategy = markStrategy
        // The node's score is converted to the Float used by totalScore.
        newCustomItem.totalScore = customNodeModel.score.toFloat()
        newCustomItem.hasProblem = 0
        newCustomItem.standardPictures = customNodeModel.standardPictures
        newCustomItem.detailRegulations = ArrayList()
        newCustomItem.nodeScoreType = customNodeModel.nodeScoreType
        newCustomItem.patrolStoreImage = customNodeModel.patrolStoreImage
        newCustomItem.relDutyPerson = customNodeModel.relDutyPerson
        newCustomItem.importance = customNodeModel.importance
        newCustomItem.allowExceedLimit = customNodeModel.allowExceedLimit
        newCustomItem.dutyPerson = customNodeModel.dutyPerson
        scoreList.add(newCustomItem)
        return newCustomItem
    }

    /**
     * Uploads the edited image on a background thread while a wait dialog blocks the screen. Back
     * on the UI thread, a returned key updates the tapped model's local path and upload key and
     * refreshes that row; a null key shows an upload-failure toast. The dialog is closed in both
     * cases.
     */
    private fun uploadPic(picPath: String) {
        showWaitDialog(false)
        doAsync {
            val imgKey = OssHelper.instance.uploadImg(picPath)
            uiThread {
                if (imgKey != null) {
                    uploadKey = imgKey
                    val models: List<PatrolReportPicModel>? = capturePagerAdapter?.data
                    models?.let {
                        // Guards against the default -1 and against a position beyond the
                        // adapter's current data.
                        if (currentPosition != -1 && currentPosition < it.size) {
                            it[currentPosition].imgUrl = currentEditnewPath
                            it[currentPosition].imgUploadKey = imgKey
                        }
                        capturePagerAdapter?.notifyItemChanged(currentPosition)
                    }
                } else {
                    koToast(getString(R.string.str_upload_fail))
                }
                cancleDialog()
            }
        }
    }

    companion object {
        /**
         * Also used as requestClassName, so onUserChosen can pick out its own picker results.
         */
        const val TAG = "CaptureScoreActivityV2"
        /**
         * Activity request codes: one for the image editor and one for the node chooser.
         */
        const val ON_IMG_EDIT = 1000
        const val ON_NODE_CHOOSEN = 200
        /**
         * Compared with captureParam.patrolType to choose how node choices are merged and which
         * menus appear.
         */
        const val DEFAULT = 0
        const val CUSTOM = 1
        const val SELF_CHECK = 2

        /**
         * Codes carried inside SelectorRequestParam to tell the two picker results apart in
         * onUserChosen.
         */
        private const val REQ_ASSIGN_RECTIFY_PERSON = 305
        private const val REQ_ASSIGN_DUTY_PERSON = 303
    }
}
