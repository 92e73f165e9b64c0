/*
 * Builds a tree of stores, grouped either by area or by store tag, and shows one level of it at a
 * time in a RecyclerView under a breadcrumb header. makeData resets the shared nodeMap, nodeList
 * and rootParent, then one loader fills them and sets which level to show. refreshListContent
 * copies that level's children into itemShowList, which RecyclerAdapter draws as store tables for
 * leaves and clickable group rows for parents. Tapping a group row moves down one level and pushes
 * it onto header_view, and a header tap jumps back to the chosen node. A DeviceChangedEvent
 * rebuilds the whole tree, while a store status change only redraws the rows.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.DeviceChangedEvent
import com.norbetro.online.manager.StoreStatusNotifier
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.StoreTagModel
import com.norbetro.online.retrofit.model.StoreTagWrapper
import com.norbetro.online.util.CharacterParser
import com.norbetro.online.util.DeviceHelper
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.fragInflate
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.CommonListHeader
import com.norbetro.online.widget.RecyclerTable
import kotlinx.android.synthetic.main.devicelist_with_header_v2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Call

/**
 * 按区域或标签分组展示门店及其设备（带头部层级导航）
 */
class DeviceListFragmentWithHeaderV2 : BaseFragment(), RecyclerTable.RecyclerTableInter, StoreStatusNotifier.OnStoreStatusChanged {

    /**
     * Throws a NullPointerException when the fragment has no activity, for example after it has
     * been detached.
     */
    override fun getActivityContext(): Activity {
        return activity ?: throw NullPointerException("null cannot be cast to non-null type android.app.Activity")
    }

    /**
     * Set through setFragPosition before the fragment is shown, and returned by getPosi as part of
     * the RecyclerTable.RecyclerTableInter contract.
     */
    var fragPosi: Int = FRAG_ON_MAIN
    /**
     * Chooses the loader in makeData: DEVICE_BY_AREA_STURE groups by area and DEVICE_BY_TAG groups
     * by tag. Any other value loads nothing and leaves only the root. It must be set before
     * onViewCreated runs makeData.
     */
    var fragCategory: Int = DEVICE_BY_AREA_STURE

    override fun getPosi(): Int {
        return fragPosi
    }

    override fun getCate(): Int {
        return fragCategory
    }

    /**
     * Created in initView and null until then, which is why every notify goes through ?. calls.
     */
    var currentAdapter: RecyclerAdapter? = null
    /**
     * The node whose children are currently listed. Header clicks, group-row clicks and the
     * loaders replace it.
     */
    private var currentRoot: CommonListNode = CommonListNode()
    /**
     * Synthetic root of every tree, stored in nodeMap under "ROOT_PARENT_ID". Areas and stores
     * with no parent point their parentId at that key.
     */
    private var rootParent: CommonListNode = CommonListNode()
    /**
     * Maps node id to node so children can be linked to their parents. Nodes with a null id all
     * share the "" key, so the last one written wins.
     */
    private var nodeMap: HashMap<String, CommonListNode> = hashMapOf()
    /**
     * Every node created in the current build, in creation order. getAreas walks this list to link
     * each node to its parent.
     */
    private var nodeList: ArrayList<CommonListNode> = arrayListOf()
    /**
     * Snapshot of currentRoot's children that backs the adapter. refreshListContent replaces it as
     * a whole.
     */
    private var itemShowList: ArrayList<CommonListNode> = arrayListOf()
    /**
     * Incremented by each getAreas call. A finished fetch applies its result only if its captured
     * id still matches, so when two refreshes overlap only the later one builds the tree.
     */
    private var areaRequestId: Int = 0

    /**
     * Returns this so it can be chained with setCategory when the fragment is created.
     */
    fun setFragPosition(posi: Int): DeviceListFragmentWithHeaderV2 {
        this.fragPosi = posi
        return this
    }

    fun setCategory(cate: Int): DeviceListFragmentWithHeaderV2 {
        this.fragCategory = cate
        return this
    }

    /**
     * Only redraws the rows so stores show their current state; the tree is not rebuilt.
     */
    override fun storeStatusChanged() {
        currentAdapter?.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.fragInflate(R.layout.devicelist_with_header_v2)
    }

    /**
     * Runs on the main thread and rebuilds the whole tree. In tag mode, refreshOnBackground keeps
     * the pull-to-refresh spinner hidden; area mode still shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceChangedEvent(event: DeviceChangedEvent) {
        makeData(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so the pair follows the view's
        // lifetime. EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this)
        // initView must run before makeData, because the loaders' results go through
        // currentAdapter and the no-content view.
        initView()
        makeData()
        // The header reports a node chosen from its path, and the list jumps straight to that
        // node's children.
        header_view.setLis(object : CommonListHeader.HeaderClickListener {
            override fun onHeaderClick(cr: CommonListNode) {
                currentRoot = cr
                refreshListContent()
            }
        })
        StoreStatusNotifier.registerNotify(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        StoreStatusNotifier.unRegisterNotify(this)
    }


    /**
     * 获取当前企业的区域列表
     */
    private fun getAreas() {
        // Fetches areas and stores off the main thread, then builds the tree on the UI thread.
        // Example: area A with no parent gets parentId "ROOT_PARENT_ID" and hangs under the root.
        // A store with groupId "A" hangs under A, and a store whose group was not returned falls
        // back to the root. An area whose parent is missing is attached nowhere.
        refresh_layout.autoRefresh()
        // Captured before the background work starts, so the callback can tell whether a newer
        // request has begun since.
        val requestId = ++areaRequestId
        doAsync {
            val param = NativeTreeRequestParam()
            param.showEmptyDeviceStore = false
            param.showEmptyStoreGroup = false
            StoreAreaDataManager.refreshData(param)
            val areaList: MutableList<AreaListModel> = arrayListOf()
            val storeList: MutableList<StoreModel> = arrayListOf()
            // Both lists are read by the paramKey of the request just made and copied into local
            // lists before switching back to the UI thread.
            areaList.addAll(StoreAreaDataManager.getAreaList(param.paramKey))
            storeList.addAll(StoreAreaDataManager.getStoreList(param.paramKey))
            uiThread {
                // The fetch may finish after the fragment has detached. The synthetic views would
                // not be usable then. A result from an older request is dropped.
                if (activity == null || requestId != areaRequestId) return@uiThread
                refresh_layout.finishRefresh(200)
                for (entry in areaList) {
                    val node = CommonListNode()
                    node.nodeId = entry.id
                    node.nodeName = entry.context?.name
                    node.isParentNode = true
                    node.parentId = entry.parentId
                    node.isLeafNode = false
                    // Top-level areas get the root key, so the linking loop below finds the root
                    // as their parent.
                    if (TextUtils.isEmpty(entry.parentId)) {
                        node.parentId = "ROOT_PARENT_ID"
                    }
                    nodeMap[node.nodeId ?: ""] = node
                    nodeList.add(node)
                }
                for (entry in storeList) {
                    val node = CommonListNode()
                    node.nodeId = entry.id
                    node.nodeName = entry.name
                    node.parentId = entry.groupId
                    node.isLeafNode = true
                    // sortLetters and sortKey are filled only for stores; area nodes keep their
                    // defaults.
                    val pinyin = CharacterParser.getFirstLetter(node.nodeName)
                    node.sortLetters = pinyin
                    node.sortKey = node.nodeName ?: ""
                    if (TextUtils.isEmpty(node.parentId)) {
                        node.parentId = "ROOT_PARENT_ID"
                    }
                    nodeMap[node.nodeId ?: ""] = node
                    nodeList.add(node)
                }
                // Linking starts only after every node is in nodeMap, so a child may come before
                // its parent in nodeList. The root node itself is also walked here.
                for (entry in nodeList) {
                    if (nodeMap.containsKey(entry.parentId)) {
                        nodeMap[entry.parentId]?.childrenNodeList?.add(entry)
                    } else if (entry.isLeafNode) {
                        nodeMap["ROOT_PARENT_ID"]?.childrenNodeList?.add(entry)
                    }
                }
                // When there is a single top-level group, that group becomes both the header's
                // root and the listed level, and the enterprise root is not shown.
                if (rootParent.childrenNodeList.size == 1) {
                    currentRoot = rootParent.childrenNodeList[0]
                    header_view.resetRoot(currentRoot)
                    refreshListContent()
                } else {
                    header_view.resetRoot(rootParent)
                    refreshListContent()
                }
            }
        }
    }

    /**
     * 从服务器拉取门店标志
     */
    private fun refreshStoreTags() {
        // Builds a one-level tag tree. Each tag becomes a direct child of the root, and each store
        // is added under every tag in its tagHashSet, so a store with two tags appears in both
        // groups. Stores without tags go into nodeMap and nodeList but under no node. This runs in
        // the fragment's lifecycleScope rather than the view's.
        lifecycleScope.launch {
            refresh_layout.autoRefresh()
            withContext(Dispatchers.IO) {
                DataManager.instance.getStoreTags()
            }
            refresh_layout.finishRefresh(200)
            for (entry in DataManager.instance.storeTagList) {
                val node = CommonListNode()
                node.nodeId = entry.id
                node.nodeName = entry.name
                node.isParentNode = true
                node.isLeafNode = false
                node.parentId = "ROOT_PARENT_ID"
                nodeMap[node.nodeId ?: ""] = node
                nodeList.add(node)
                rootParent.childrenNodeList.add(node)
            }
            for (entry in DataManager.instance.storeList) {
                val node = CommonListNode()
                node.nodeId = entry.id
                node.nodeName = entry.name
                node.isLeafNode = true
                if (entry.tagHashSet.isEmpty()) {
                    node.parentId = "ROOT_PARENT_ID"
                }
                nodeMap[node.nodeId ?: ""] = node
                nodeList.add(node)
                for (tg in entry.tagHashSet) {
                    if (nodeMap.containsKey(tg)) {
                        val pNode = nodeMap[tg]
                        pNode?.childrenNodeList?.add(node)
                    }
                }
            }
            header_view.resetRoot(rootParent)
            refreshListContent()
        }
    }

    /**
     * refreshOnBackground hides the spinner for rebuilds triggered by device changes. The
     * coroutine runs in the view's lifecycle scope, so it is cancelled along with the view, and
     * the synthetic views still exist whenever it resumes.
     */
    private fun refreshStoreTagsNew(refreshOnBackground: Boolean = false) {
        viewLifecycleOwner.lifecycleScope.launch {
            if (!refreshOnBackground) {
                refresh_layout.autoRefresh()
            }
            val resp = withContext(Dispatchers.IO) {
                DataManager.instance.getStoreTagsNew()
            }
            if (!refreshOnBackground) {
                refresh_layout.finishRefresh(200)
            }
            // Only a successful response rebuilds the header and the list. Otherwise both keep
            // what they showed before makeData cleared the tree.
            if (resp != null && resp.isSucceed()) {
                resp.data?.let { makeNewTagsData(it) }
                header_view.resetRoot(rootParent)
                refreshListContent()
            }
        }
    }

    /**
     * 根据多级门店标签构建节点树
     */
    private fun makeNewTagsData(allStoreTags: List<StoreTagModel>) {
        // Builds a two-level tree from tag names of the form "category:label", split at the last
        // colon. For example, "Region:North:East" gives category "Region:North" and label "East",
        // and a name with no colon is skipped. Label nodes wait in categoryMap and join the tree
        // only when a store carrying that tag is found, so labels without stores never appear,
        // while every category does.
        val subTagList = ArrayList<String>()       //保存二级标签名字的 List
        val subTagTreeList = ArrayList<ArrayList<StoreTagWrapper>>() //保存二级标签中的具体叶子标签 List
        val categoryMap: HashMap<String, CommonListNode> = HashMap()
        val parentMap = HashMap<String, String>()
        //获取所有二级标签名称
        allStoreTags.forEach { storeTag ->
            storeTag.name?.let {
                val end = it.lastIndexOf(":")
                if (end == -1) {//如果没有二级标签
                    return@forEach
                }
                val parentTag = it.substring(0, end)
                val nodeLabel = it.substring(end + 1)
                // subTagList and subTagTreeList stay index-aligned: a new category gets an empty
                // label list at the same index, and categories keep the order in which they were
                // first seen.
                var index = subTagList.indexOf(parentTag)
                if (index == -1) {
                    subTagList.add(parentTag)
                    subTagTreeList.add(arrayListOf())
                    index = subTagList.size - 1
                }
                subTagTreeList[index].add(StoreTagWrapper(storeTag, nodeLabel))
            }

        }
        //添加一级标签
        val num = subTagList.size
        for (i in 0 until num) {
            val node = CommonListNode()
            // The category id is generated fresh on every build, so it changes between rebuilds,
            // and optionalParam "tag_category" marks the row so it shows no count.
            node.nodeId = GuidHelper.shortGuid
            node.nodeName = subTagList[i]
            node.isParentNode = true
            node.isLeafNode = false
            node.optionalParam = "tag_category"
            node.parentId = "ROOT_PARENT_ID"
            nodeMap[node.nodeId ?: ""] = node
            nodeList.add(node)
            rootParent.childrenNodeList.add(node)
            //为一级标签添加叶子
            subTagTreeList[i].forEach {
                val subNode = CommonListNode()
                // The label node reuses the tag id, which is what the store tagHashSet entries are
                // matched against below.
                subNode.nodeId = it.tag.id
                subNode.nodeName = it.label
                subNode.isParentNode = true
                subNode.isLeafNode = false
                // parentId names the root even though the node is later attached under its
                // category; the real parent is kept in parentMap.
                subNode.parentId = "ROOT_PARENT_ID"
                categoryMap[subNode.nodeId ?: ""] = subNode
                parentMap[subNode.nodeId ?: ""] = node.nodeId ?: ""
            }
        }

        // Stores without tags get the root as parentId but are added to no children list, so they
        // are not listed.
        for (entry in DataManager.instance.storeList) {
            val node = CommonListNode()
            node.nodeId = entry.id
            node.nodeName = entry.name
            node.isLeafNode = true
            if (entry.tagHashSet.isEmpty()) {
                node.parentId = "ROOT_PARENT_ID"
            }
            nodeMap[node.nodeId ?: ""] = node
            nodeList.add(node)
            for (tg in entry.tagHashSet) {
                // The first store with a label tag misses nodeMap and takes the categoryMap
                // branch, which moves the label into nodeMap and under its category. Every later
                // store with that tag hits this branch instead, so each label is attached to its
                // category only once. Tag ids found in neither map are ignored.
                if (nodeMap.containsKey(tg)) {
                    val pNode = nodeMap[tg]
                    pNode?.childrenNodeList?.add(node)
                } else if (categoryMap.containsKey(tg)) {
                    // categoryMap.containsKey has just matched, so the !! lookup returns the node.
                    val categoryNode = categoryMap[tg]!!
                    categoryNode.childrenNodeList.add(node)
                    nodeMap[categoryNode.nodeId ?: ""] = categoryNode //保存二级标签
                    nodeList.add(categoryNode)
                    nodeMap[parentMap[categoryNode.nodeId ?: ""] ?: ""]?.childrenNodeList?.add(categoryNode) //为一级标签添加孩子
                }
            }
        }
    }

    /**
     * Must run before either loader, because the loaders only append to nodeMap, nodeList and the
     * root's children. The root's name is the enterprise abbreviation from the login response and
     * may be null.
     */
    private fun makeData(refreshOnBackground: Boolean = false) {
        nodeMap.clear()
        nodeList.clear()
        rootParent.childrenNodeList.clear()
        rootParent.nodeName = DataManager.instance.loginResp?.enterprise?.abbrName
        rootParent.nodeId = "ROOT_PARENT_ID"
        // Resetting currentRoot drops any level the user had moved to; the loader then decides
        // where the list starts.
        currentRoot = rootParent
        nodeMap["ROOT_PARENT_ID"] = rootParent
        nodeList.add(rootParent)
        if (fragCategory == DEVICE_BY_AREA_STURE) {
            getAreas()
        } else if (fragCategory == DEVICE_BY_TAG) {
            refreshStoreTagsNew(refreshOnBackground)
        }
    }

    //获取多通道唯一设备以及更新在线信息，根据是否在线进行排序
    private fun filterStoreDevice(store: StoreModel): StoreModel {
        // Edits and returns the object from deepClone, not the store argument. Channels are
        // counted one by one: a multi-channel device with 4 channels, 3 of them online, plus one
        // offline single device gives a total of 5 and 3 online. The online/offline split for a
        // multi-channel device uses the device's own online flag, not its channels.
        val cloned = deepClone(store)
        val filterDeviceList = DeviceHelper.multiChannelFilter(cloned.deviceList)
        cloned.deviceList.clear()
        cloned.deviceList.addAll(filterDeviceList)
        var onLineDeviceFilterResult: MutableList<DeviceModelNew> = ArrayList<DeviceModelNew>()
        var offLineDeviceFilterResult: MutableList<DeviceModelNew> = ArrayList<DeviceModelNew>()
        var totalDevices = 0
        var totalOnlineDevices = 0
        for (device in filterDeviceList) {
            if (device.isMultiChannel) {
                // A multi-channel device with a null channel list adds nothing to either count.
                for (channel in device.channel ?: emptyList()) {
                    totalDevices++
                    if (channel.isOnLine) {
                        totalOnlineDevices ++
                    }
                }
            } else {
                totalDevices++
                if (device.online) {
                    totalOnlineDevices ++
                }
            }
            if (device.online) {
                onLineDeviceFilterResult.add(device)
            } else {
                offLineDeviceFilterResult.add(device)
            }
        }

        // Rebuilds the list with online devices first. Each group keeps the order returned by
        // multiChannelFilter.
        cloned.deviceList.clear()
        cloned.deviceList.addAll(onLineDeviceFilterResult)
        cloned.deviceList.addAll(offLineDeviceFilterResult)
        cloned.totalDevicesLocalUse = totalDevices
        cloned.totalOnlineDevicesLocalUse = totalOnlineDevices
        return cloned
    }

    /**
     * Called once per view from onViewCreated. The adapter reads itemShowList directly, so later
     * changes only need a notify.
     */
    private fun initView() {
        no_content_view.initNocentView()
        currentAdapter = RecyclerAdapter()
        val lm = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        shop_recycler_view.layoutManager = lm
        shop_recycler_view.adapter = currentAdapter
    }

    /**
     * Toggles a store's favourite state: shopCollection when it is not collected,
     * cancelShopCollection when it is. Only an HTTP 200 with a live activity flips iscollection,
     * shows a toast, redraws and notifies StoreStatusNotifier. Any other code, or an exception
     * that leaves result at 0, changes nothing and shows no message.
     */
    override fun star(shopId: String) {
        val curStore = DataManager.instance.findStore(shopId)
        showWaitDialog(false)

        doAsync {
            val call: Call<String>
            val retrofitService = RetrofitManager.retrofitService
            if (curStore != null) {
                call = if (!curStore.iscollection) {
                    retrofitService.shopCollection(shopId)
                } else {
                    retrofitService.cancelShopCollection(shopId)
                }
                var result = 0
                try {
                    result = call.execute().code()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                uiThread {
                    if (result == 200 && isActivityAlive()) {
                        curStore.iscollection = !curStore.iscollection
                        if (curStore.iscollection) {
                            koToast(findStrByResId(R.string.txt_add_collect))
                        } else {
                            koToast(findStrByResId(R.string.txt_cancel_collect))
                        }
                        currentAdapter?.notifyDataSetChanged()
                        StoreStatusNotifier.notifyChanged()
                    }
                }
            }
            // Posted after the result block, so the wait dialog is closed in every case, even when
            // the store id is unknown and no request is made.
            uiThread {
                cancleDialog()
            }
        }
    }

    /**
     * Lists only the direct children of currentRoot, so a group with no children shows the
     * no-content view. Call it after changing currentRoot.
     */
    fun refreshListContent() {
        itemShowList.clear()
        itemShowList.addAll(currentRoot.childrenNodeList)
        currentAdapter?.notifyDataSetChanged()
        refresNoContentView()
    }

    /**
     * Exactly one of the list and the placeholder is visible at a time.
     */
    private fun refresNoContentView() {
        if (itemShowList.size > 0) {
            no_content_view.visibility = View.GONE
            shop_recycler_view.visibility = View.VISIBLE
        } else {
            no_content_view.visibility = View.VISIBLE
            shop_recycler_view.visibility = View.GONE
        }
    }

    /**
     * Two row types, chosen by isLeafNode: stores are drawn by a RecyclerTable built in code, and
     * groups by the device_header_item layout.
     */
    inner class RecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var NODE_LEAF = 0
            private set
        val NODE_PARENT = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == NODE_LEAF) {
                return DeviceHolder(
                    RecyclerTable(
                        parent.context
                    )
                )
            } else {
                return HeaderHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.device_header_item, parent, false)
                )
            }
        }

        override fun getItemCount(): Int {
            return itemShowList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val node = itemShowList[position]
            // Leaf rows look up the store by node id at bind time, so they show DataManager's
            // current data. Binding is skipped when no store is found.
            if (holder.itemViewType == NODE_LEAF) {
                (holder as DeviceHolder).recTableItem?.setRecyclerInter(this@DeviceListFragmentWithHeaderV2)
                val storeModel = DataManager.instance.findStoreById(node.nodeId ?: "")
                if (storeModel != null) {
                    // filterStoreDevice runs on every bind, cloning and sorting the store again
                    // each time the row is bound.
                    holder.recTableItem?.setGroupInfo(filterStoreDevice(storeModel))
                }
            } else if (holder.itemViewType == NODE_PARENT) {
                (holder as HeaderHolder).let {
                    val builder = SpannableStringBuilder()
                    //标签分类节点不显示叶子数量
                    if (!TextUtils.isEmpty(node.nodeName)) {
                        builder.append(("${node.nodeName}" + "  ").buildColorfulStrSpan("#333333"))
                    }
                    // Category rows from makeNewTagsData show only their name. Other group rows
                    // add their totalLeaves count in brackets, for example "North  [ 12 ]".
                    if (node.optionalParam != "tag_category")  {
                        builder.append(("[ ${node.totalLeaves.size} ]").buildColorfulStrSpan("#999999"))
                    }

                    it.contentTxt?.text = builder
                    // Tapping a group moves down one level: the group becomes currentRoot and is
                    // pushed onto the header's path.
                    it.contentTxt?.setOnClickListener {
                        currentRoot = node
                        header_view.pushParentNode(node)
                        refreshListContent()
                    }
                }
            }
        }

        /**
         * The row type comes only from isLeafNode, so a node without that flag is drawn as a group
         * even if it has no children.
         */
        override fun getItemViewType(position: Int): Int {
            return if (itemShowList[position].isLeafNode) {
                NODE_LEAF
            } else {
                NODE_PARENT
            }
        }

    }

    /**
     * Choosing a collection from a table row does nothing in this fragment.
     */
    override fun onChooseCollect(shopInfo: StoreModel) {

    }

    /**
     * itemView is always a RecyclerTable here, because onCreateViewHolder creates one for
     * NODE_LEAF; the cast would fail for any other view.
     */
    inner class DeviceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var recTableItem: RecyclerTable? = null

        init {
            recTableItem = itemView as RecyclerTable
        }

    }

    /**
     * Looks up the row's text view once, when the holder is created.
     */
    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentTxt: TextView? = null

        init {
            contentTxt = itemView.findViewById<View>(R.id.device_header_txt) as TextView
        }

    }

    companion object {
        /**
         * Values for fragPosi, passed in through setFragPosition.
         */
        val FRAG_ON_MAIN = 0
        val FRAG_ON_PATROL = 1

        /**
         * Values for fragCategory; makeData loads data only for these two.
         */
        val DEVICE_BY_AREA_STURE = 0
        val DEVICE_BY_TAG = 1
    }
}
