/*
 * Shows a selectable tree of store groups, stores and, optionally, in-store areas, and returns the
 * user's choice to the requester over EventBus. A sticky SelectorRequestEvent reaches
 * onRequestDetail once the activity registers, which sets the request and filter fields.
 * setUpViewAndData then builds the list widget and starts one of four loaders, picked by the
 * "Capability" intent extra, on a main-thread coroutine scope. Once currentGroupList and
 * currentStoreList hold data, onDataLoadFinish turns them into linked CommonListNode objects under
 * rootParent and hands the tree to the widget. A single pick or a finished multi-selection posts a
 * StoreSelectorResultEvent and closes the activity.
 */
package com.norbetro.online.activity.selector

import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.DeviceTypes
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.activityparam.SelectorResultParam
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.model.common.GroupSelectorNode
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.cusflow.InStoreAreaModel
import com.norbetro.online.util.CharacterParser
import com.norbetro.online.widget.selector.CommonListWidget
import com.norbetro.online.widget.selector.MultiGroupWidget
import com.norbetro.online.widget.selector.MultiStoreWidget
import com.norbetro.online.widget.selector.SelectorType

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

open class StoreSelectorActivity : BaseSelectorActivity()  {

    /**
     * Its concrete class depends on storeFilterParam.selectorType, so it is only usable after
     * bindListView has run.
     */
    lateinit var listWidget: CommonListWidget

    private lateinit var requestParam: SelectorRequestParam
    /**
     * Comes from the request's filterParam, or holds all-default values when none could be read.
     */
    lateinit var storeFilterParam: StoreSlectorFilterParam
    /**
     * This field and the ones through selectTip mirror storeFilterParam values; only
     * onRequestDetail sets them, so they keep these defaults when the request carries no usable
     * filter.
     */
    private var filterStoreByUser = false
    private var showNoDeviceStore = true
    private var userIdsToFilterStore: ArrayList<String>? = null

    private var storeCapability: String? = null
    private var isSingleChoose = false
    private var autoRegistDevice = false

    /**
     * The node the widget shows at the top: either rootParent or, when rootParent has exactly one
     * child, that child.
     */
    private var currentRoot: CommonListNode = CommonListNode()
    /**
     * Looks up nodes by id while linking parents. A later node with the same id replaces the
     * earlier entry, and a null id is stored under the empty-string key.
     */
    private val nodeMap = HashMap<String, CommonListNode>()
    /**
     * Flat list of the root, groups and stores in the order they were built; the parent-linking
     * pass walks it.
     */
    private val nodeList = ArrayList<CommonListNode>()

    private var filterNoLocation = false
    /**
     * Raw group and store data that onDataLoadFinish turns into nodes.
     */
    var currentStoreList = ArrayList<StoreModel>()
    var currentGroupList = ArrayList<AreaListModel>()
    /**
     * Filled by getInStoreAreaList and read only when showInStoreArea is set.
     */
    private val instoreAreaList = ArrayList<InStoreAreaModel>()

    private var showSwitchBtn = true

    private var selectTip: String? = null

    private lateinit var mainScope: CoroutineScope
    /**
     * Being a SupervisorJob, a failing child coroutine does not cancel its siblings. onDestroy
     * cancels the job along with every loader launched through mainScope.
     */
    private val mainJob: CompletableJob = SupervisorJob()

    /**
     * Order matters: storeFilterParam is set by the sticky event (delivered during register in
     * beforeOnCreate), or given defaults here, before bindListView reads it. The widget must exist
     * before initView and loadData use it.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.stor_selector_activity)

        // Coroutines launched here run on the main thread and are children of mainJob.
        mainScope = CoroutineScope(Dispatchers.Main + mainJob)
        initData()
        if (!this::storeFilterParam.isInitialized) {
            storeFilterParam = StoreSlectorFilterParam()
        }
        bindListView()
        initView()
        loadData()
    }

    override fun getPageName(): String {
        // The filter param stays uninitialized until setUpViewAndData when the sticky event had no
        // filterParam or the cast failed, so it is checked before any property is read.
        return if (!this::storeFilterParam.isInitialized) {
            "StoreSelectorActivity_Area"
        } else if (storeFilterParam?.selectAbleSet?.contains(CommonSelectorNodeType.NODE_STORE) == true) {
            super.getPageName()
        } else if (storeFilterParam?.selectAbleSet?.contains(CommonSelectorNodeType.NODE_GROUP) == true) {
            "StoreSelectorActivity_Area"
        } else {
            "StoreSelectorActivity_Area"
        }
    }

    /**
     * Registration happens before onCreate so that the sticky request is handled before
     * setUpViewAndData reads it.
     */
    override fun beforeOnCreate() {
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so that running loaders stop and do not touch the
        // widget afterwards.
        mainJob.cancel()
        super.onDestroy()
    }

    private fun bindListView() {
        // The when is exhaustive over SelectorType. A new enum value needs a branch here and in
        // onDataLoadFinish.
        listWidget = when (storeFilterParam.selectorType) {
            SelectorType.TYPE_NORMAL -> CommonListWidget(this@StoreSelectorActivity)
            SelectorType.TYPE_MULTI_GROUP_MIN_MAX -> MultiGroupWidget(this@StoreSelectorActivity)
            SelectorType.TYPE_MULTI_STORE_MIN_MAX -> MultiStoreWidget(this@StoreSelectorActivity)
        }
        // Clicking a parent moves into it only when stores are the only selectable type. For
        // example, {NODE_STORE} gives true, while {NODE_STORE, NODE_GROUP} gives false, so groups
        // stay selectable by click.
        listWidget.setParentClickNextEnabled(storeFilterParam.selectAbleSet.size == 1
                && storeFilterParam.selectAbleSet.contains(CommonSelectorNodeType.NODE_STORE))
        listWidget.setSelectTip(selectTip)
        listWidget.setMinMax(storeFilterParam.minSelection, storeFilterParam.maxSelection)
        listWidget.setUnlikeDepthEnabled(storeFilterParam.disableSameDepth)
        listWidget.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val listViewContainer = findViewById<RelativeLayout>(R.id.list_container)
        listViewContainer.addView(listWidget)
    }

    private fun initView() {
        // The widget's layout must contain a TextView with id mode_switch; otherwise this lookup
        // yields null and setting its text throws.
        val switchTv = listWidget.findViewById<TextView>(R.id.mode_switch)
        switchTv.text = getString(R.string.str_view_all_stores)
        listWidget.showSwitchView(showSwitchBtn)
        // The activity becomes the widget's listener, so the widget's picks arrive in
        // onSingleChoose and onSelectFinish.
        listWidget.setLis(this@StoreSelectorActivity)
        if (isSingleChoose) {
            listWidget.singleChoose()
        }
    }

    override fun onStop() {
        super.onStop()
        // The subscription is dropped only when the activity is really finishing. A stopped
        // activity that is still alive stays registered.
        if (isFinishing) {
            EventBus.getDefault().unregister(this@StoreSelectorActivity)
        }
    }

    override fun onBackPressed() {
        // super is not called, so the widget decides what Back does, for example going up a level,
        // and the activity does not finish here.
        listWidget.pressBackKey()
    }

    override fun onSingleChoose(node: CommonListNode) {
        // The request code, uid and class name are echoed back so that the subscriber that asked
        // can recognise its own result.
        EventBus.getDefault().post(StoreSelectorResultEvent(SelectorResultParam(node, requestParam.requestCode, requestParam.requestUid, requestParam.requestClassName)))
        finish()
    }

    override fun onSelectFinish() {
        // Posts the whole tree's root rather than one node, so the selection flags on every node
        // travel with the result.
        EventBus.getDefault().post(StoreSelectorResultEvent(
                SelectorResultParam(
                        rootParent,
                        requestParam.requestCode,
                        requestParam.requestUid,
                        requestParam.requestClassName)))
        finish()
    }

    private fun refreshView() {
        // The store-tag filter only makes sense when stores can be picked; it matches against each
        // store node's comma-joined tag ids.
        if (storeFilterParam.selectAbleSet.contains(CommonSelectorNodeType.NODE_STORE)) {
            val filterOptionName = getString(R.string.str_txt_store_tag)
            listWidget.setFilterOption(filterOptionName, StoreSelectorTagClickListener(this@StoreSelectorActivity))
        }
        listWidget.setMainRoot(currentRoot)
    }

    private fun loadData() {
        // A missing extra defaults to 8, which falls through to the V2 loader, as does any value
        // other than the three listed.
        val typeCap = intent.getIntExtra("Capability", 8)
        when (typeCap) {
            215 -> {
                getAccFlowStoreAreaData(packRequestParam())
            }
            261 -> {
                getAccFlowHeatStoreAreaData(packRequestParam())
            }
            252 -> {
                getAccFlowBusinessStoreAreaData(packRequestParam())
            }
            else -> {
                getStoreAreaDataV2(packRequestParam())
            }
        }
    }

    /**
     * GroupSelectorNode is used only for the multi-group type; the normal and multi-store types
     * build plain CommonListNode trees.
     */
    fun onDataLoadFinish() {
        when (storeFilterParam.selectorType) {
            SelectorType.TYPE_NORMAL -> {
                onDataLoadFinish(CommonListNode::class.java)
            }
            SelectorType.TYPE_MULTI_GROUP_MIN_MAX -> {
                onDataLoadFinish(GroupSelectorNode::class.java)
            }
            SelectorType.TYPE_MULTI_STORE_MIN_MAX -> {
                onDataLoadFinish(CommonListNode::class.java)
            }
        }
    }

    /**
     * Rebuilds the tree from scratch: it creates the root, then group nodes and store nodes, links
     * every node to its parent, attaches in-store areas to their stores, and finally picks the
     * displayed root.
     */
    private fun <T : CommonListNode> onDataLoadFinish(nnode: Class<T>) {
        // Ids passed in by the requester, used to preselect matching group and store nodes.
        val selectedSet = HashSet<String?>()
        requestParam.selectNodeIdList.forEach {
            selectedSet.add(it)
        }

        // Uses reflection, so T needs a public no-argument constructor.
        rootParent = nnode.newInstance()
        nodeList.clear()
        // The root is named after the logged-in enterprise's short name, or null when there is no
        // login response.
        rootParent.nodeName = DataManager.getInstance().loginResp?.enterprise?.abbrName
        rootParent.nodeId = "ROOT_PARENT_ID"
        currentRoot = rootParent
        nodeMap["ROOT_PARENT_ID"] = rootParent
        nodeList.add(rootParent)
        currentGroupList.forEach {
            val newNode = nnode.newInstance()
            newNode.nodeId = it.id
            newNode.nodeName = it.context?.name
            newNode.isParentNode = true
            // Groups show a child count only when stores are part of the tree.
            newNode.showCountOfChild = storeFilterParam.showStoreData
            newNode.parentId = it.parentId
            newNode.isLeafNode = false
            newNode.isSelected = selectedSet.contains(newNode.nodeId)
            newNode.nodeType = CommonSelectorNodeType.NODE_GROUP
            newNode.nodeSelectAble = storeFilterParam.selectAbleSet.contains(newNode.nodeType)

            //for pinYin search
            newNode.sortLetters = if (storeFilterParam.showStoreData) {
                getString(R.string.area_xml)
            } else {
                CharacterParser.getFirstLetter(newNode.nodeName)
            }
            // A group without a parent hangs directly under the root.
            if (TextUtils.isEmpty(it.parentId)) {
                newNode.parentId = "ROOT_PARENT_ID"
            }
            nodeMap[newNode.nodeId ?: ""] = newNode
            nodeList.add(newNode)
        }
        if (storeFilterParam.showStoreData) {
            currentStoreList.forEach {
                // With filterNoLocation set, stores without location data never become nodes.
                if (filterNoLocation && !it.hasLocation()) {
                    return@forEach
                }
                // Authority gates both selectability and preselection. For example, a store listed
                // in selectNodeIdList but lacking the required modules shows as unselected and
                // unselectable.
                val hasAuth = AuthModulesUtil.hasAuthModulesUnion(it.id, storeFilterParam.authModules)
                val newNode = nnode.newInstance()
                newNode.nodeId = it.id
                newNode.nodeName = it.name
                if (TextUtils.isEmpty(it.groupId)) {
                    newNode.parentId = "ROOT_PARENT_ID"
                } else {
                    newNode.parentId = it.groupId
                }
                newNode.showCountOfChild = false
                newNode.nodeType = CommonSelectorNodeType.NODE_STORE
                newNode.nodeSelectAble = storeFilterParam.selectAbleSet.contains(newNode.nodeType) && hasAuth
                newNode.isLeafNode = true
                newNode.filterParam = getStoreTagIds(it)
                newNode.isSelected = selectedSet.contains(newNode.nodeId) && hasAuth
                //for pinYin search
                newNode.sortLetters = CharacterParser.getFirstLetter(newNode.nodeName)
                newNode.hasAuthority = hasAuth
                if (TextUtils.isEmpty(newNode.parentId)) {
                    newNode.parentId = "ROOT_PARENT_ID"
                }
                nodeMap[newNode.nodeId ?: ""] = newNode
                nodeList.add(newNode)
            }
        }
        // Only the root, groups and stores are linked here. A node whose parentId is not in
        // nodeMap, such as a store whose group was never loaded, falls back under the root.
        nodeList.forEach {
            if (TextUtils.isEmpty(it.parentId)) {
                return@forEach
            }
            if (nodeMap.containsKey(it.parentId)) {
                nodeMap[it.parentId]?.childrenNodeList?.add(it)
            } else {
                nodeMap["ROOT_PARENT_ID"]?.childrenNodeList?.add(it)
            }
        }

        // In-store areas are attached straight to their store after the linking pass. An area
        // whose storeId has no node is dropped, and a missing type name gives an empty sort
        // letter.
        if (storeFilterParam.showInStoreArea) {
            instoreAreaList.forEach {
                val newNode = nnode.newInstance()
                newNode.nodeId = it.id
                newNode.nodeName = it.areaName
                newNode.parentId = it.storeId
                newNode.isLeafNode = true
                newNode.showCountOfChild = false
                newNode.nodeType = CommonSelectorNodeType.NODE_IN_STORE_AREA
                newNode.nodeSelectAble = storeFilterParam.selectAbleSet.contains(newNode.nodeType)
                //for pinYin search
                newNode.sortLetters = it.nameMap?.get(it.storeAreaTypeId) ?: ""
                if (nodeMap.containsKey(it.storeId)) {
                    nodeMap[it.storeId]?.childrenNodeList?.add(newNode)
                }
            }
        }
        // Depths are computed only after the tree is complete, including in-store areas.
        rootParent.refreshDepth()
        // A lone top-level group is shown as the root itself, and it can be selected only when
        // groups are selectable. childrenNodeList is assumed non-null here.
        currentRoot = if (rootParent.childrenNodeList!!.size == 1) {
            listWidget.setCanSelectTopNode(storeFilterParam.selectAbleSet.contains(CommonSelectorNodeType.NODE_GROUP))
            rootParent.childrenNodeList!![0]
        } else {
            rootParent
        }

        refreshView()
    }

    val existTagIdList = ArrayList<String>()

    /**
     * Tags with a null id become empty strings. For example, tag ids "a", null and "b" yield
     * "a,,b".
     */
    private fun getStoreTagIds(store: StoreModel): String {
        val tagIdList = ArrayList<String>()
        store.storeTagsNew?.forEach {
            tagIdList.add(it.id ?: "")
        }
        return tagIdList.joinToString(",")
    }

    /**
     * The filter a requester attaches to its SelectorRequestEvent; every field has a default, so
     * callers set only what they need.
     */
    data class StoreSlectorFilterParam(
            var filterStoreByUser: Boolean = false,
            var showNoDeviceStore: Boolean = true,
            var userIdsToFilterStore: ArrayList<String>? = null,
            var storeCapability: String? = null,
            var autoRegistDevice: Boolean = false,
            var selectAbleSet: HashSet<CommonSelectorNodeType> = hashSetOf(CommonSelectorNodeType.NODE_STORE),
            var showInStoreArea: Boolean = false,
            var singleChoose: Boolean = false,
            var filterNoStore: Boolean = false,
            var deviceOnline: Boolean? = null,
            var filterNoOnlineGroup: Boolean = false,
            var filterNoDeviceGroup: Boolean = false,
            var deviceCount: Boolean = false,
            var mUseNewInterface: Boolean = false,
            var showStoreData: Boolean = true,
            var selectorType: SelectorType = SelectorType.TYPE_NORMAL,
            var minSelection: Int = 0,
            var maxSelection: Int = 0,
            var sameDepth: Boolean = false,
            var cabList: ArrayList<Int> = arrayListOf(),
            var filterNoLocation: Boolean = false,
            var authModules: List<String> = arrayListOf(),
            var disableSameDepth: Boolean = false,
            var selectTip: String? = null
    )

    /**
     * Each of these four launchers only starts its loader on mainScope, so the loader runs on the
     * main thread and is cancelled in onDestroy.
     */
    private fun getAccFlowStoreAreaData(param: NativeTreeRequestParam) {
        mainScope.launch {
            loadAccFlowStoreAreaData(param)
        }
    }

    private fun getAccFlowHeatStoreAreaData(param: NativeTreeRequestParam) {
        mainScope.launch {
            loadAccFlowHeatStoreAreaData(param)
        }
    }

    private fun getAccFlowBusinessStoreAreaData(param: NativeTreeRequestParam) {
        mainScope.launch {
            loadAccFlowBusinessStoreAreaData(param)
        }
    }

    private fun getStoreAreaDataV2(param: NativeTreeRequestParam) {
        mainScope.launch {
            loadStoreAreaDataV2(param)
        }
    }

    /**
     * execute() is a blocking call, so this must run off the main thread. It asks for page 0 with
     * up to 2000 areas. A null body clears the list, while an exception thrown before clear leaves
     * the old contents in place.
     */
    fun getInStoreAreaList(){
        val request : Call<PageListContainer<InStoreAreaModel>> = RetrofitManager.retrofitService.getStoreAreas(0, 2000, null)
        try {
            val response = request.execute()
            val inStoreAreaList = response.body()
            instoreAreaList.clear()
            instoreAreaList.addAll(inStoreAreaList?.content ?: ArrayList())
        } catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * Negated flags map across as follows: filterNoDeviceGroup = true sends showEmptyDeviceStore =
     * false, and filterNoStore = true sends showEmptyStoreGroup = false. An empty cabList leaves
     * capabilities unset.
     */
    private fun packRequestParam(): NativeTreeRequestParam {
        val param = NativeTreeRequestParam()
        if (storeFilterParam.cabList.isNotEmpty()) {
            param.capabilities = storeFilterParam.cabList
        }
        param.showDeviceCount = storeFilterParam.deviceCount
        param.showEmptyDeviceStore = !storeFilterParam.filterNoDeviceGroup
        param.showEmptyStoreGroup = !(storeFilterParam.filterNoStore)
        param.deviceOnline = storeFilterParam.deviceOnline
        when {
            // autoRegistDevice takes priority and limits the request to auto-registered device
            // types.
            autoRegistDevice -> {
                param.deviceTypes = arrayListOf(DeviceTypes.AUTO_REGISTER.name)
            }
            showNoDeviceStore -> {
                param.deviceOnline = storeFilterParam.deviceOnline
            }
        }
        if (filterStoreByUser) {
            // Only the first user id is sent. A null list sends null, and an empty list makes
            // get(0) throw.
            param.userId = userIdsToFilterStore?.get(0)
        }
        return param
    }

    /**
     * Walks the group tree depth first, adding every node's stores to storeList. Only nodes whose
     * context has an id go into groupList, and a parent is always added before its children.
     */
    private fun findGroups(group: AreaListModel, groupList: ArrayList<AreaListModel>, storeList: ArrayList<StoreModel>) {
        storeList.addAll(group.context?.stores ?: arrayListOf())
        if (group.context?.id != null) {
            groupList.add(group)
        }
        group.children.forEach {
            findGroups(it, groupList, storeList)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRequestDetail(event: SelectorRequestEvent) {
        requestParam = event.param.copy()
        if (requestParam.filterParam != null) {
            try {
                // If the cast fails, the exception is swallowed: storeFilterParam stays unset and
                // gets defaults in setUpViewAndData, and the mirrored fields keep their defaults.
                storeFilterParam = (requestParam.filterParam as StoreSlectorFilterParam)
                filterStoreByUser = storeFilterParam.filterStoreByUser
                showNoDeviceStore = storeFilterParam.showNoDeviceStore
                userIdsToFilterStore = storeFilterParam.userIdsToFilterStore
                storeCapability = storeFilterParam.storeCapability
                isSingleChoose = storeFilterParam.singleChoose
                autoRegistDevice = storeFilterParam.autoRegistDevice
                // The view-all switch appears only when stores are part of the tree.
                showSwitchBtn = storeFilterParam.showStoreData
                filterNoLocation = storeFilterParam.filterNoLocation
                selectTip = storeFilterParam.selectTip
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        const val CAB_FACE_AND_FLOW = "CAB_FACE_AND_FLOW"
    }
}
