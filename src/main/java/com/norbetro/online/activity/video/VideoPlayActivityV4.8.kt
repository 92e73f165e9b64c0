package com.norbetro.online.activity.video

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.ListPopupWindow
import com.norbetro.online.R
import com.norbetro.online.activity.PatrolScoreNodeChooseActivity
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.activity.newactivity.ScreenShotShareActivity
import com.norbetro.online.activity.selector.SimpleUserSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.greendaoentity.VideoCaptureEntity
import com.norbetro.online.greendaohelper.GreenDaoSQLUtils
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.model.PatrolScoreCustomSimpleNode
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.koToast
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.videobase.player.VideoCombineFragmentV2
import com.norbetro.online.widget.patrol.PatrolScoreItemV2
import com.norbetro.online.widget.patrol.PatrolScoreListV2
import com.norbetro.online.widget.videopatrol.PersonChooseWidget
import java.io.Serializable
import java.util.UUID
import org.greenrobot.eventbus.EventBus

class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity(),
    VideoBaseFragmentV2.CaptureListener, PatrolScoreListListener,
    PatrolMenuListener, VideoPlayStatus.VideoStatusChangeListener,
    ChangeScreenOrientationCbk {

    companion object

    private var currentStore: StoreModel? = null

    private var currentTemplate: PatrolTemplateModel? = null

    var loadType = 0

    private var selectItemView: PatrolScoreItemV2? = null

    private var videoPlayCombineFragment: VideoCombineFragmentV2? = null

    /**
     * 巡检打分列表
     */
    var patrolScoreList = ArrayList<PatrolScoreListItem>()

    /**
     * 记录一份模版的完整列表
     */
    private var totalScoreHashMap: HashMap<String, PatrolScoreListItem> = HashMap()

    /**
     * 打分标记策略
     */
    private var markStrategy: String = "UN_DEFINE"

    /**
     * 被分配整改人列表
     */
    var assignRectifiers = ArrayList<String>()

    override fun onMenuClick(item: PatrolScoreItemV2) {
        // With process patrol, position 0 assigns a rectifier. Position 1, for liable persons,
        // exists only when relDutyPerson is true.
        if (isSupportProcessPatrol()) {
            val targetView = item.findViewById<View>(com.kunteng.eye.R.id.iv_menu)
            val menuTitle =
                if (item.currentItem?.relDutyPerson == true) arrayListOf(
                    getString(R.string.str_assign_rectifier),
                    getString(R.string.str_select_liable_person)
                ) else arrayListOf(
                    getString(R.string.str_assign_rectifier)
                )
            val tipWindow = initPopupMenu(menuTitle, targetView)
            tipWindow.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, id: Long ->
                selectItemView = item
                when (position) {
                    0 -> {
                        tipWindow.dismiss()
                        // 分配整改人
                        assignRectifier(item)
                    }

                    1 -> {
                        tipWindow.dismiss()
                        // 添加责任人
                        selectLiablePersons(item)
                    }
                }
            }
            tipWindow.show()
        } else {
            val currentItem = item.currentItem
            // Without process patrol the menu has only the liable-person entry, and nothing opens
            // unless relDutyPerson is true.
            if (currentItem?.relDutyPerson == true) {
                val targetView = item.findViewById<View>(com.kunteng.eye.R.id.iv_menu)
                val menuTitle = arrayListOf(
                    getString(R.string.str_select_liable_person)
                )
                val tipWindow = initPopupMenu(menuTitle, targetView)
                tipWindow.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                    selectItemView = item
                    when (position) {
                        0 -> {
                            tipWindow.dismiss()
                            // 添加责任人
                            selectLiablePersons(item)
                        }
                    }
                }
                tipWindow.show()
            }
        }
    }

    override fun onItemDeleteRectifier() {
        updateRectifiers()
        refreshAssignRectifierView()
    }

    private fun selectLiablePersons(item: PatrolScoreItemV2) {
        // Liable persons can only be picked from the duty persons, so an empty list stops here
        // with a toast.
        if (dutyPersons.isEmpty()) {
            koToast(
                getString(R.string.str_select_store_duty_person_tip)
            )
            return
        }
        val liablePersons =
            item.currentItem?.dutyPerson?.split(",") ?: emptyList<String>()
        val intent = Intent(this, SimpleUserSelectorActivity::class.java)
        val dutyPersonList =
            SimpleUserSelectorActivity.UserSelectorParams(dutyPersons)
        // The request is posted as sticky before the selector starts, so the selector can read it
        // when it opens. 506 marks this as the liable-person request, and 503 below marks the
        // duty-person one.
        EventBus.getDefault().postSticky(
            SelectorRequestEvent(
                SelectorRequestParam(
                    liablePersons,
                    dutyPersonList,
                    506,
                    fromPage = "VideoPlayActivityV4"
                )
            )
        )
        startActivity(intent)
    }

    private fun updateRectifiers() {
        // The list is rebuilt from scratch and keeps each rectifier once, in the order first seen.
        assignRectifiers.clear()
        patrolScoreList.forEach { it ->
            it.assignRectifyPerson?.let { assignRectifyPerson ->
                if (!assignRectifiers.contains(assignRectifyPerson)) {
                    assignRectifiers.add(assignRectifyPerson)
                }
            }
        }
    }

    fun refreshAssignRectifierView() {
        // The whole section is hidden when no rectifier is assigned.
        findViewById<LinearLayout>(R.id.assign_rectifier_lay).visibility =
            if (assignRectifiers.isEmpty()) View.GONE else View.VISIBLE
        findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).setChoosedPersons(assignRectifiers)
    }

    /**
     * 巡检负责人
     */
    private val dutyPersons = ArrayList<String>()


    private fun selectDutyPerson() {
        val intent = Intent(this, UserSelectorActivity::class.java)
        val userSlectorFilterParam = UserSelectorActivity.UserSlectorFilterParam()
        // Users are filtered by store only when the current store has an id.
        currentStore?.id?.let { userSlectorFilterParam.storeIdsToFilterUser = arrayListOf(it) }
        userSlectorFilterParam.authorityCode = "patrol_report_manager"
        EventBus.getDefault().postSticky(
            SelectorRequestEvent(
                SelectorRequestParam(
                    dutyPersons,
                    userSlectorFilterParam,
                    503,
                    fromPage = "VideoPlayActivityV4"
                )
            )
        )
        startActivity(intent)
    }

    private fun showSelectDutyPersonDialog() {
        val dialog =
            MyDialog.comfirm(this, "", getString(R.string.str_add_duty_person_tip)) {
                // Any choice other than the left button opens the contact selector.
                if (it != MyDialog.SureCallback.LEFT) {
                    // 跳转到联系人页面
                    selectDutyPerson()
                }
            }
        dialog.hideTitle()
        dialog.setRightTxt(getString(R.string.add))
    }

    /**
     * 点击拍照按钮
     * @param capturePath 拍摄的照片在本地的存储路径
     * @param captrueType 目的类型【0-直接上传。1-后续处理】
     */
    override fun onPicCaptured(capturePath: String, captrueType: Int, tempLateId: String) {
        // For loadType 8 the capture is stored in the local database before the type branch,
        // whatever the captrueType.
        if (loadType == 8) {
            insertCapture(capturePath)
        }
        val captureModel = PatrolReportPicModel().apply {
            // Each capture gets a new uuid, so two photos of the same node stay separate.
            uuid = UUID.randomUUID().toString()
            imgUrl = capturePath
            nodeId = tempLateId
        }
        // Any captrueType other than 0 or 1 does nothing after the optional database insert.
        when (captrueType) {
            0 -> {
                uploadPic(captureModel, captrueType)
            }

            1 -> {
                val intent = Intent(this, ScreenShotShareActivity::class.java).apply {
                    putExtra(
                        "captureModel",
                        captureModel as Serializable
                    )
                    putExtra(
                        "ACTIVITY_TYPE",
                        1
                    )
                    putExtra("CreateTime", System.currentTimeMillis())
                    putExtra("StoreName", currentStore?.name)
                    putExtra(
                        "deviceName",
                        ""
                    )
                }
                startActivityForResult(intent, 20003)
            }

            else -> {}
        }

    }

    private fun insertCapture(filePath: String) {
        val captureEntity = VideoCaptureEntity().apply {
            val userInfo = DataManager.getInstance().mUserInfo
            // Fields fall back to "" when no user, device or store is present. storeId may stay
            // null.
            userId = userInfo?.id ?: ""
            dateLong = System.currentTimeMillis()
            deviceName = videoPlayCombineFragment?.myVideoStatus?.realtimeDevice?.Name ?: ""
            storeName = currentStore?.name ?: ""
            storeId = currentStore?.id
            this.filePath = filePath
        }
        GreenDaoSQLUtils.getInstance().insertVideoCapture(captureEntity)
    }

    /**
     * @param scoreItemId 巡检打分条款的节点id
     * @param scoreList 在其中查找对应节点的打分列表
     * @return 是否找到对应节点并添加了图片
     */
    private fun setUploadImages(
        captureModelList: MutableList<PatrolReportPicModel>,
        scoreList: MutableList<PatrolScoreListItem>?,
        scoreItemId: String?
    ): Boolean {
        // Stops at the first node with a matching id. A null list or an id that is not found
        // returns false.
        scoreList?.forEach {
            if (it.templateNodeId == scoreItemId) {
                it.captureList.addAll(captureModelList)
                return true
            }
        }
        return false
    }

    fun afterCapture(captureItem: PatrolReportPicModel, captrueType: Int) {
        when (captrueType) {
            0 -> {
                setUploadImages(
                    mutableListOf(captureItem),
                    patrolScoreList,
                    captureItem.nodeId
                ).let {
                    // Top-level items are searched first, then each item's detailRegulations one
                    // level down. return@let stops at the first hit. If no node matches, the
                    // capture is not attached, but the list is still redrawn.
                    if (!it) {
                        patrolScoreList.forEach { item: PatrolScoreListItem ->
                            val resultFlag =
                                setUploadImages(
                                    mutableListOf(captureItem),
                                    item.detailRegulations,
                                    captureItem.nodeId
                                )
                            if (resultFlag) {
                                return@let
                            }
                        }
                    }
                }
                findViewById<PatrolScoreListV2>(R.id.ps_list_view).setData(patrolScoreList)
                refreshNotifierLay()
            }

            1 -> {
                selectPatrolScore(captureItem)
            }

            else -> {}
        }
    }

    /**
     * 0是使用标准模式，1是使用自定义模式
     */
    private fun getPatrolType(): Int {
        // loadType 5, 6, 7, 55, 56 and 57 use a custom template (1). Every other value uses the
        // standard mode (0).
        return when (loadType) {
            5, 6,
            7, 55,
            56, 57,
            -> {
                1
            }

            else -> {
                0
            }
        }
    }

    private fun selectPatrolScore(captureItem: PatrolReportPicModel) {
        val intent = Intent(this, PatrolScoreNodeChooseActivity::class.java)
        val patrolType = getPatrolType()
        // Custom mode can pick any root node. Standard mode can pick only last-grade nodes.
        if (patrolType == 1) {
            intent.putExtra(
                "CHOOSEN_TYPE",
                PatrolScoreNodeChooseActivity.CHOOSEN_ALL_ROOT
            )
        } else {
            intent.putExtra(
                "CHOOSEN_TYPE",
                PatrolScoreNodeChooseActivity.CHOOSEN_LAST_GRADE
            )
        }
        intent.putExtra("KEY_MARK_STRATEGY", markStrategy)
        intent.putExtra("KEY_PATROL_ITEM_COUNT", patrolScoreList.size)
        intent.putExtra("TEMPLATE_ID", currentTemplate?.id)
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), object :
            ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                if (result.resultCode == RESULT_OK) {
                    val selectedNodeList = ArrayList<PatrolScoreListItem>()
                    if (patrolType != 1) {
                        // 标准模式
                        val nodeIdSet = result.data?.getStringArrayListExtra("SELECT_NODE_LIST")
                        nodeIdSet?.forEach { nodeId ->
                            if (totalScoreHashMap.contains(nodeId)) {
                                val item = totalScoreHashMap.get(nodeId)
                                // A rule is placed under its parent: the parent is found or added
                                // in selectedNodeList first, then the rule goes into that parent's
                                // detailRegulations. A null parentId becomes "", which finds no
                                // map entry, and the non-null assertion in updatePatrolScoreList
                                // then throws.
                                if (item?.isRule == true) {
                                    // 记录打分项的父结点
                                    updatePatrolScoreList(
                                        item.parentId ?: "",
                                        selectedNodeList
                                    ).apply {
                                        // The receiver here is the parent returned above. The
                                        // non-null assertion throws if that parent has no
                                        // regulation list.
                                        updatePatrolScoreList(
                                            nodeId,
                                            detailRegulations!!
                                        )
                                    }
                                } else {
                                    updatePatrolScoreList(
                                        nodeId,
                                        selectedNodeList
                                    )
                                }
                            }
                        }
                    } else {
                        // 自定义模版，打分项也是自定义的
                        markStrategy = result.data?.getStringExtra("KEY_MARK_STRATEGY")
                            ?: "UN_DEFINE"
                        val nodeLevelList =
                            result.data?.getSerializableExtra("SELECT_NODE_LIST")
                                    // Becomes null when the extra is missing or is not an
                                    // ArrayList, and then nothing is added. Each element must be a
                                    // PatrolScoreCustomSimpleNode, or the cast below throws.
                                    as? ArrayList<*>
                        if (!nodeLevelList.isNullOrEmpty()) {
                            nodeLevelList.forEach {
                                it as PatrolScoreCustomSimpleNode
                                val item = updateCustomPatrolScoreList(it, selectedNodeList)
                                val rgList = ArrayList<PatrolScoreRegulation>()
                                // A node with null regulations gives an empty list and adds no
                                // rules.
                                it.detailRegulations?.let { it1 -> rgList.addAll(it1) }
                                rgList.forEach { customNode ->
                                    updateCustomRegulationList(
                                        item,
                                        customNode,
                                        item.detailRegulations!!
                                    )
                                }
                            }
                        }
                    }
                    // Runs for every RESULT_OK, even if nothing was selected and the list is
                    // empty. Any other result code drops the capture.
                    jumpPatrolPicScore(captureItem, selectedNodeList)
                }
            }


        }).launch(intent)
    }

    /**
     * @param nodeId 巡检打分条款的节点id
     */
    private fun updatePatrolScoreList(
        nodeId: String,
        scoreList: ArrayList<PatrolScoreListItem>
    ): PatrolScoreListItem {
        // Work on a deep copy so that changes to displayMode or to the regulation list never reach
        // the full template kept in totalScoreHashMap.
        val originItem = totalScoreHashMap.get(nodeId).deepClone()
        originItem?.displayMode = 1
        var existsItem: PatrolScoreListItem? = null
        // The labelled run block lets return@loop leave forEach at the first item with this
        // templateNodeId, so a node is added to scoreList at most once.
        run loop@{
            scoreList.forEach { item: PatrolScoreListItem ->
                if (item.templateNodeId == nodeId) {
                    existsItem = item
                    return@loop
                }
            }
        }
        if (existsItem == null) {
            // A sum-of-rules node starts with no rules, so only the rules actually selected are
            // added back under it afterwards.
            if (originItem?.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                originItem?.detailRegulations?.clear()
            }
            scoreList.add(originItem!!)
            // Returns the element now held in scoreList, so callers can add child rules to its
            // detailRegulations directly.
            return originItem!!
        }
        return existsItem as PatrolScoreListItem
    }

}
