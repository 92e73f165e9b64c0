/*
 * Keeps one process-wide cache of stores, areas, devices, contacts, patrol templates and
 * enterprise settings, and fills it with blocking Retrofit calls. The instance is created lazily.
 * preloadData starts three coroutines on the IO dispatcher that all take the same Mutex, so the
 * full store load, the contact load and refreshData never overlap. refreshStoreAndDevice rebuilds
 * the device-bearing store list and then attaches devices, channels and in-store areas to those
 * stores. Store and contact results are swapped in as whole StoreCache and ContactCache objects,
 * while most other lists are cleared and refilled in place. Callers read fields directly or use
 * find* lookups, which return null or a blank model on a miss.
 */
package com.norbetro.online.data

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.norbetro.online.cusflow.model.resp.SelfChooseModel
import com.norbetro.online.event.StoreDeviceRefreshEvent
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.WeatherIconModel
import com.norbetro.online.model.purchase.PurchaseFilterParam
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.ContactListModel
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.EnterpriseConfig
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.retrofit.model.LoginResp
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.PosWarningRuleModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.StoreTagModel
import com.norbetro.online.retrofit.model.UserInfoModel
import com.norbetro.online.retrofit.model.cusflow.InStoreAreaModel
import com.norbetro.online.retrofit.model.cusflow.PosOrOutdoorSupportModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.CharacterParser
import com.norbetro.online.util.DeviceHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.refreshFirstState
import com.norbetro.online.util.sortList
import com.norbetro.online.util.sortListWithGroup
import com.norbetro.online.util.Watermark

import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.greenrobot.eventbus.EventBus

/**
 * 数据管理类
 */
class DataManager {

    var appRunning = false// 判断程序是否在前台
    var availableDuration = 0 // 后台可用时长

    var tempReportUploadData: PatrolReportUploadModel? = null //临时上报巡店数据
    /**
     * Written only by getUploadGalleyConfig, so it stays false until that call returns data with
     * the matching flag set to true.
     */
    var patrolGalleySupport = false //日常巡店是否支持从相册上传图片
    /**
     * Written only by refreshAvatarState, and only when the response contains the showRealPhotos
     * key.
     */
    var showRealPhoto = false // 是否头像上显示真实头像
    @JvmName("showRealPhotoOf") fun getShowRealPhoto() = showRealPhoto


    companion object {

        // 0 表示不支持  1 表示支持
        const val SUPPORT_UNDEFINE = -1
        /**
         * posSupportAble and outdoorFlowSupportAble start at SUPPORT_UNDEFINE and change to
         * UNSUPPORT or SUPPORT only after a successful response. outdoorSupportAble and
         * posSupportAble_2 count the undefined state as supported.
         */
        const val UNSUPPORT = 0
        const val SUPPORT = 1

        private var manager: DataManager? = null

        @Synchronized
        fun getInstance(): DataManager {
            if (manager == null) {
                manager = DataManager()
            }
            return manager!!
        }

        /**
         * Property form of getInstance for Java callers, under its own JVM name.
         */
        @get:JvmName("instanceOf") val instance: DataManager get() = getInstance()
    }

    /**
     * Every job started through preload holds this lock for its whole run, so those jobs execute
     * one at a time.
     */
    internal val mutex = Mutex()


    /**
     * Keyed by area id. Refilled by getAllStoreArea only on a successful response, and read by
     * reformShopsAndDevices and findStoreArea.
     */
    var allStoreAreas: HashMap<String, InStoreAreaModel> = HashMap()
    //全部门店列表（已排序，有字母）
    var storeList: ArrayList<StoreModel> = ArrayList()//过滤了没有设备的门店
    /**
     * Returns the live list, not a copy; use safeStoreList for a snapshot.
     */
    @JvmName("storeListOf") fun getStoreList() = storeList
    // 支持自动注册网关的门店
    var allStoreCanAutoRegister = ArrayList<StoreModel>()

    //全部收藏门店列表
    var shopCollectionList: ArrayList<StoreModel> = ArrayList()


    //全部门店列表（key=门店ID,value=门店信息）
    var storeMap: HashMap<String, StoreModel> = HashMap()

    //全部设备列表
    var deviceList: ArrayList<DeviceModelNew> = ArrayList()

    //全部门店列表
    // Read as the current StoreCache's lists, like getAllStoreList() and getAreaList().
    var allStoreList: ArrayList<StoreModel> = ArrayList()
        /**
         * The getter ignores the backing field and reads the current StoreCache. Right after
         * loadAllStore swaps in a new cache, this returns an empty list until getAllStoreList
         * assigns the loaded one.
         */
        @JvmName("allStoreListOf") get() = mStoreCache.allStoreList
        private set
    var areaList: ArrayList<AreaListModel> = ArrayList()
        @JvmName("areaListOf") get() = mStoreCache.areaList
        private set
    private var areaNodeList: ArrayList<AreaListModel> = ArrayList()
    private var allStoreMap: HashMap<String, StoreModel> = HashMap()

    /**
     * Replaced as a whole by loadAllStore. Every store-tree getter and setter goes through
     * whichever cache object is current.
     */
    private var mStoreCache: StoreCache = StoreCache()
    private var mContactCache: ContactCache = ContactCache()

    //新, 门店id为key的hashmap表
    var shopIdMapNew: HashMap<String, StoreModel> = HashMap()

    //用户信息
    var mUserInfo: UserInfoModel? = UserInfoModel()

    //登录信息
    var loginResp: LoginResp? = LoginResp()

    //巡店模板列表
    var patrolTemplateList: ArrayList<PatrolTemplateModel> = ArrayList()

    var patrolTemplateNodeTreeList = ArrayList<PatrolTemplateNode>()


    //生成所有树的节点的单层列表
    var patrolTemplateNodeList = ArrayList<PatrolTemplateNode>()


    //商店类型
    var shopTypesSet: HashSet<String> = HashSet() //商店的类型（全部）

    //商店标签
    var storeTagList: ArrayList<StoreTagModel> = ArrayList() //商店的标签列表

    //巡店模板状态图片上传map,key为模板的itemid，value是上传图片的实体
    var picUploadMap: HashMap<String, PatrolReportPicModel> = HashMap()
    /**
     * Replaces the map reference instead of copying entries, so the caller's map becomes the
     * shared one.
     */
    @JvmName("picUploadMapTo") fun setPicUploadMap(map: HashMap<String, PatrolReportPicModel>) { picUploadMap = map }


    //门店区域列表
    var areabarrioList = ArrayList<AreaListModel>()
    @JvmName("areabarrioListOf") fun getAreabarrioList() = areabarrioList

    //  选择图表
    var selfChooseChartList = ArrayList<SelfChooseModel>()

    // 天气图标列表
    var weatherIconList = ArrayList<WeatherIconModel>()

    /**
     * Keyed by icon name. Filled by getWeatherIcons and read by findWeatherIconByName.
     */
    private val weatherIconMap: HashMap<String, WeatherIconModel> = HashMap()

    //枚举model对象
    var enumModel = EnumsModel()

    // 当前企业是否支持pos流水客流  默认状态，未知
    var posSupportAble = SUPPORT_UNDEFINE

    // 当前企业是否支持户外客流 默认状态，未知
    var outdoorFlowSupportAble = SUPPORT_UNDEFINE

    /**
     * Refilled by the no-argument getPosWarningRules, which then hands it to
     * PurchaseFilterParam.resetData.
     */
    private var poseWaringRuleList: ArrayList<PosWarningRuleModel> = ArrayList()  //pos预警列表

    //全部门店是否加载完成
    var allStoreLoaded = AtomicBoolean(false)

    val storeAndDevicesLiveData: MutableLiveData<Boolean> = MutableLiveData(false)


    /**
     * Groups the four results of one full store-tree load so loadAllStore can replace them through
     * a single reference. getAllStoreList builds each list locally and assigns the fields only at
     * the end.
     */
    data class StoreCache(
            var allStoreList: ArrayList<StoreModel> = ArrayList(),
            var areaList: ArrayList<AreaListModel> = ArrayList(),
            var areaNodeList: ArrayList<AreaListModel> = ArrayList(),
            var allStoreMap: HashMap<String, StoreModel> = HashMap()
    )

    /**
     * Groups the sorted contact list and its uuid map so loadAllContact can replace both together.
     */
    data class ContactCache(
            var contactList: ArrayList<ContactListModel> = ArrayList(),
            var contactMap: HashMap<String, ContactListModel> = HashMap()
    )

    fun getAllStoreList(): ArrayList<StoreModel> {
        return mStoreCache.allStoreList
    }

    /**
     * Writes into the current cache only; the next loadAllStore replaces the whole cache, and this
     * value is lost.
     */
    fun setAllStoreList(allStoreList: ArrayList<StoreModel>) {
        mStoreCache.allStoreList = allStoreList
    }

    fun getAreaList(): ArrayList<AreaListModel> {
        return mStoreCache.areaList
    }

    fun setAreaList(areaList: ArrayList<AreaListModel>) {
        mStoreCache.areaList = areaList
    }

    fun getAreaNodeList(): ArrayList<AreaListModel> {
        return mStoreCache.areaNodeList
    }

    fun setAreaNodeList(areaNodeList: ArrayList<AreaListModel>) {
        mStoreCache.areaNodeList = areaNodeList
    }

    fun getAllStoreMap(): HashMap<String, StoreModel> {
        return mStoreCache.allStoreMap
    }

    fun setAllStoreMap(allStoreMap: HashMap<String, StoreModel>) {
        mStoreCache.allStoreMap = allStoreMap
    }

    //全部联系人列表（已排序，有字母）
    // Read as the current ContactCache's list, like getContactList().
    var ContactList: ArrayList<ContactListModel> = ArrayList()
        /**
         * Like allStoreList, this always reads the current ContactCache and never its own backing
         * field.
         */
        @JvmName("contactListOf") get() = mContactCache.contactList
        private set
    /**
     * Read-only alias for getContactList under a separate JVM name.
     */
    val contactList: ArrayList<ContactListModel> @JvmName("contactListOf2") get() = getContactList()
    //全部联系人列表（key=联系人UUid,value=联系人信息）
    private  var contactMap: HashMap<String, ContactListModel> = HashMap()

    /**
     * Writes into the current cache only; the next loadAllContact replaces the cache, and this
     * list is lost.
     */
    fun setContactList(list: ArrayList<ContactListModel>) {
        mContactCache.contactList = list
    }

    fun getContactList(): ArrayList<ContactListModel> {
        return mContactCache.contactList
    }

    fun setContactMap(contactMap: HashMap<String, ContactListModel>) {
        mContactCache.contactMap = contactMap
    }

    fun getContactMap(): HashMap<String, ContactListModel> {
        return mContactCache.contactMap
    }

    /**
     * Setting the same store again just overwrites the existing true entry.
     */
    fun addCheckOutNotify(storeId: String) {
        checkOutNotifyMap[storeId] = true
    }

    fun removeCheckOutNotify(storeId: String) {
        checkOutNotifyMap.remove(storeId)
    }

    /**
     * Returns null rather than false for a store that was never marked or has been removed. A null
     * id also gives null, since no null key is ever stored.
     */
    fun isCheckOutNotify(storeId: String?): Boolean? {
        return checkOutNotifyMap[storeId]
    }

    /**
     * True for both SUPPORT and SUPPORT_UNDEFINE. For example, before any response the value is
     * -1, and -1 != 0 gives true.
     */
    val outdoorSupportAble: Boolean
        get() = outdoorFlowSupportAble != UNSUPPORT

    /**
     * Same rule as outdoorSupportAble, applied to posSupportAble.
     */
    val posSupportAble_2: Boolean
        get() = posSupportAble != UNSUPPORT

    /**
     * 刷新数据
     */
    fun refreshData() {
        // Runs before any task is queued, so getAllStoreListAutoRegister starts from a freshly
        // reset StoreAreaDataManager.
        StoreAreaDataManager.resetData()

        // Nine tasks share five threads. shutdown lets the queued tasks finish, but refreshData
        // does not wait for them, so they may still be running after it returns.
        val service = Executors.newFixedThreadPool(5)
        service.execute { getPosSupportSupportAble() }
        service.execute { getOutdoorFlowSupportAble_2() }
        service.execute { getPatrolTemplates() }
        service.execute { getEnum() }
        service.execute { getBarrioAreaData() }
        service.execute { getAllStoreListAutoRegister() }
        service.execute { getWeatherIcons() }
        service.execute { refreshAvatarState() }
        service.execute { getPosWarningRules() }
        service.shutdown()

        // getUserInfo runs on a pool of its own so that this method can wait for it alone.
        val service1 = Executors.newFixedThreadPool(5)

        service1.execute { getUserInfo() }

        service1.shutdown()
        // Polls every 200 ms until the user-info pool has terminated, blocking the calling thread.
        // When called through preload, the mutex is released once user info is in, even if the
        // first pool's tasks are still running.
        while (true) {
            if (service1.isTerminated()) {
                break
            }
            Thread.sleep(200)
        }
    }


    fun preloadData() {
        // Three separate coroutines each queue on the mutex, so they run one after another in
        // whatever order they acquire it.
        preload { loadAllStore() }; preload { loadAllContact() }; preload { refreshData() }
    }

    /**
     * 预加载数据
     * @param preloadTask 预加载任务
     */
    private fun preload(preloadTask: () -> Unit) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                mutex.withLock {
                    preloadTask()
                }
            }
        }
    }

    private fun loadAllStore() {
        val storeCache = StoreCache()
        // The new, empty cache is published before loading starts, so readers see empty store
        // lists, and allStoreLoaded reads false, until getAllStoreList finishes.
        mStoreCache = storeCache
        allStoreLoaded.set(false)
        getAllStoreList(storeCache)
    }

    fun loadAllContact() {
        val contactCache = ContactCache()
        // The new cache is published empty first. If the contact request fails, it stays empty,
        // because getContacList assigns its fields only on success.
        mContactCache = contactCache
        getContacList(contactCache)
    }

    /**
     * 根据模板id查询模板对象
     * @param id 模板id
     */
    fun findTemplateById(id: String): PatrolTemplateModel? {
        // Linear scan that returns the first template with a matching id, or null.
        for (model in patrolTemplateList) {
            if (id == model.id) return model
        }
        return null
    }

    /**
     * 根据id查找门店
     *
     * @param uid uid
     * @return storeModel
     */
    fun findStoreById(uid: String): StoreModel? {
        // Searches only storeList, the device-bearing stores from getStoreData. A store that
        // appears only in the full store tree is not found here.
        for (model in storeList) {
            if (uid == model.id) return model
        }
        return null
    }

    /**
     * 根据门店id,修改缓存中的门店数据
     *
     * @param uid        uid
     * @param storeModel storeModel
     */
    fun changeStoreById(uid: String, storeModel: StoreModel) {
        // Every entry with a matching id is updated in place through StoreModel.update. If no
        // entry matches, nothing changes.
        val size = storeList.size
        for (i in 0 until size) {
            if (storeList[i].id == uid) {
                storeList[i].update(storeModel)
            }
        }

    }

    /**
     * 根据门店id查找门店
     *
     * @param uid uid
     * @return StoreModel
     */
    fun findStore(uid: String): StoreModel? {
        return if (storeMap.containsKey(uid)) {
            storeMap[uid]
        } else null
    }


    /**
     * 在全部门店查找门店对象
     * @param uid uid
     */
    fun findStoreInAllStoreMap(uid: String): StoreModel? {
        // Looks in the current StoreCache map, which includes stores without devices.
        return if (getAllStoreMap().containsKey(uid)) {
            getAllStoreMap()[uid]
        } else null
    }


    /**
     * 查找门店对象
     * @param uid uid
     */
    fun findStoreAuto(uid: String): StoreModel? {
        // Prefers the device-bearing storeMap and falls back to the full store map, so a store
        // that is in both resolves to the storeMap object.
        return if (storeMap.containsKey(uid)) {
            storeMap[uid]
        } else if (getAllStoreMap().containsKey(uid)) {
            getAllStoreMap()[uid]
        } else null
    }


    /**
     * 根据id查找在线设备
     *
     * @param storeId storeId
     * @return ArrayList<DeviceModelNew>
     */
    fun finOnLineDevice(storeId: String): ArrayList<DeviceModelNew> {
        var model = StoreModel()
        val onLineDeviceList = ArrayList<DeviceModelNew>()
        // The scan does not stop early, so if several stores share the id, the last one wins. With
        // no match, the device list of a freshly constructed StoreModel is scanned instead.
        for (storeModel in storeList) {
            if (storeId == storeModel.id) {
                model = storeModel
            }
        }
        val list: ArrayList<DeviceModelNew> = model.deviceList
        for (modelNew in list) {
            if (modelNew.online) {
                onLineDeviceList.add(modelNew)
            }
        }
        return onLineDeviceList
    }

    fun findChildNode(id: String): List<PatrolTemplateNode> {
        // Returns direct children only, found by parentId in the flat patrolTemplateNodeList.
        // Nodes without context never match.
        return patrolTemplateNodeList.filter { node ->
            id == node.context?.parentId
        }
    }

    /**
     * Returns the first node in srcNodeList whose context id matches; it does not descend into
     * children.
     */
    fun findNodeById(id: String, srcNodeList: List<PatrolTemplateNode>): PatrolTemplateNode? {
        for (node in srcNodeList) {
            if (id == node.context?.id) return node
        }
        return null
    }

    /**
     * Keeps srcNodeList order. Nodes whose context or id is null are never included, because the
     * set holds only non-null strings.
     */
    fun findNodeById(idSet: HashSet<String>, srcNodeList: List<PatrolTemplateNode>): List<PatrolTemplateNode> {
        val nodeList = ArrayList<PatrolTemplateNode>()
        for (node in srcNodeList) {
            if (idSet.contains(node.context?.id)) {
                nodeList.add(node)
            }
        }
        return nodeList
    }

    /**
     * 根据当前区域id，查询所有子节点(含递归孙子节点)的id的集合
     * @param topParentId 最顶层区域id
     * @return id集合
     */
    fun findAreaChildrenIdSet(topParentId: String): HashSet<String> {
        // The result includes the top node's own id. For example, area A with children B and C,
        // where B has child D, gives {A, B, C, D}. If the id is not a top-level entry of
        // getAreaNodeList, the result is empty.
        val childrenIdSet = HashSet<String>()
        val areaNode = findAreaTopById(topParentId)
        val nodeList = ArrayList<AreaListModel>()
        if (areaNode != null) {
            nodeList.add(areaNode)
        }
        findAllChildrenId(nodeList, childrenIdSet)
        return childrenIdSet
    }

    /**
     * 查询所有子节点，递归查询所有子节点总的ID
     * @param parentNodeList 树的顶层区域树节点集合
     * @param childrenIdSet 集合
     */
    private fun findAllChildrenId(parentNodeList: List<AreaListModel>, childrenIdSet: HashSet<String>) {
        for (parentNode in parentNodeList) {
            // A null id is added as an empty string, so the set can contain "" alongside real ids.
            val id = parentNode.id ?: ""
            childrenIdSet.add(id)
            findAllChildrenId(parentNode.children, childrenIdSet)
        }
    }

    private fun findAreaTopById(id: String): AreaListModel? {
        // Only the top level of the area node list is checked; nested areas are not matched.
        for (node in getAreaNodeList()) {
            if (id == node.id) {
                return node
            }
        }
        return null
    }

    fun findRootTreeList(templateId: String, treeList: List<PatrolTemplateNode>): List<PatrolTemplateNode> {
        // Filters only the top level of treeList. A node without context or templateId is compared
        // as "" and so never matches a non-empty templateId.
        return treeList.filter {
            val id = (it.context?.templateId) ?: ""
            templateId == id
        }
    }

    /**
     * Depth-first, pre-order walk. It descends into the children of every node, matching or not,
     * and appends to destList without clearing it first.
     */
    fun findNodesByTemplateId(templateId: String, treeList: List<PatrolTemplateNode>, destList: MutableList<PatrolTemplateNode>) {
        for (node in treeList) {
            val id = node.context?.templateId ?: ""
            if (templateId == id) {
                destList.add(node)
            }
            val childList = node.children ?: listOf()
            findNodesByTemplateId(templateId, childList, destList)
        }
    }

    /**
     * 树结构转化为单层列表
     * @param children 树新结构
     * @param destNodeList 目标单层列表集合
     */
    private fun transformNodeTreeToList(children: List<PatrolTemplateNode>, destNodeList: MutableList<PatrolTemplateNode>) {
        // Pre-order: a tree A(B(C), D) becomes A, B, C, D. A null children list is treated as
        // empty.
        for (node in children) {
            destNodeList.add(node)
            val childrenList: List<PatrolTemplateNode> = node.children ?: listOf()
            transformNodeTreeToList(childrenList, destNodeList)
        }
    }

    /**
     * 区域树形结构转化为单层列表
     * @param srcTree 源格式数据结构
     * @param dst 目标数据结构
     */
    private fun transformAreaTreeToList(srcTree: List<AreaListModel>, dst: MutableList<AreaListModel>) {
        // Same pre-order flattening as transformNodeTreeToList, applied to area trees through
        // AreaListModel.children.
        for (areaModel in srcTree) {
            dst.add(areaModel)
            transformAreaTreeToList(areaModel.children, dst)
        }

    }


    fun getDepartmentsTree() {
        // Runs the request synchronously and discards both the response and any exception.
        val call = RetrofitManager.getRetrofitService().departmentTree
        try {
            call.execute()
        } catch (e: Exception) {
        }

    }

    fun getStoreTags() {
        // The list is cleared only after the response has been transformed, so a failed call keeps
        // the old tags. A null data or content leaves the list empty.
        val call = RetrofitManager.getRetrofitService().getStoreTags(0, 1000)
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)

            storeTagList.clear()
            storeTagList.addAll(resp.data?.content ?: emptyList())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun getStoreTagsNew(): CommonResp<List<StoreTagModel>>? {
        // Sends an empty object as the body and returns the wrapped response without touching
        // storeTagList. It returns null on any exception, so callers must check for null.
        val call = RetrofitManager.getRetrofitService().getAllStoreTags(RetrofitManager.switchModelToBody(Any()))
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * The parameter shadows the mStoreCache field and is the cache that loadAllStore just
     * published. If another load swaps caches in the meantime, this call fills the older object.
     */
    private fun getAllStoreList(mStoreCache: StoreCache) {
        val allStoreList = ArrayList<StoreModel>()
        val areaList = ArrayList<AreaListModel>()
        val areaNodeList = ArrayList<AreaListModel>()
        val param = NativeTreeRequestParam().apply {
            // Includes stores without devices, unlike getStoreData. That is why this list can be
            // larger than storeList.
            showEmptyDeviceStore = true
        }
        // Results are read back under param.paramKey, so the same param object must be used for
        // both the refresh and the reads.
        StoreAreaDataManager.refreshData(param)
        allStoreList.addAll(StoreAreaDataManager.getStoreList(param.paramKey))
        areaList.addAll(StoreAreaDataManager.getOriginAreaData(param.paramKey))
        areaNodeList.addAll(StoreAreaDataManager.getAreaList(param.paramKey))
        val allStoreMap = HashMap<String, StoreModel>().apply {
            allStoreList.forEach {
                // Stores with a null id share the key "", and the last such store overwrites the
                // earlier ones.
                put(it.id ?: "", it)
            }
        }
        Log.e("---","----getAllStoreList: "+allStoreList.size)
        mStoreCache.allStoreList = allStoreList
        mStoreCache.areaList = areaList
        mStoreCache.areaNodeList = areaNodeList
        mStoreCache.allStoreMap = allStoreMap
        // The flag is set, and StoreDeviceRefreshEvent is posted, only after all four cache fields
        // are assigned. The event is posted from the loading thread.
        allStoreLoaded.set(true)
        EventBus.getDefault().post(StoreDeviceRefreshEvent())
        Log.e("---","-----getAllStoreList2: "+mStoreCache.allStoreMap.size)
    }


    private fun getAllStoreListAutoRegister() {
        // The list is cleared before the load and stays empty while it runs, or permanently if the
        // refresh throws.
        allStoreCanAutoRegister.clear()
        val param = NativeTreeRequestParam().apply {
            deviceTypes = arrayListOf(DeviceTypes.AUTO_REGISTER.name)
        }
        StoreAreaDataManager.refreshData(param)
        allStoreCanAutoRegister.addAll(StoreAreaDataManager.getStoreList(param.paramKey))
    }


    /**
     * 刷新门店及设备数据
     */
    suspend fun refreshStoreAndDevice() {
        // The order matters: reformShopsAndDevices needs the areas from getAllStoreArea, the
        // stores from getStoreData and the devices from getDevices.
        withContext(Dispatchers.IO) {
            getAllStoreArea()
            getStoreData()
            getDevices()
            reformShopsAndDevices()
        }
    }

    fun safeStoreList(): ArrayList<StoreModel> {
        // A new list holding the same StoreModel objects. Later changes to storeList do not affect
        // it, but changes to the stores themselves do.
        val list = ArrayList<StoreModel>()
        list.addAll(storeList)
        return list
    }

    fun safeDeviceList(): ArrayList<DeviceModelNew> {
        val list = ArrayList<DeviceModelNew>()
        list.addAll(deviceList)
        return list
    }

    /**
     * 修改设备,主要用于调用转发服务成功后修改设备播放地址
     *
     * @param sn sn
     */
    fun updateDeviceBySN(sn: String): DeviceModelNew? {
        // Every cached device whose sn equals the returned sn gets the new playUrl. If data is
        // null, cached devices with a null sn get an empty playUrl. The method returns null on an
        // exception.
        val call = RetrofitManager.getRetrofitService().findDeviceBySn(sn, "yd")
        try {
            val deviceModelResponse = call.execute()
            val deviceModelNewCommonResp = RetrofitManager.transFormer(deviceModelResponse)
            val deviceModelNew = deviceModelNewCommonResp.data
            for (deviceModel in deviceList) {
                if (deviceModel.sn == deviceModelNew?.sn) {
                    deviceModel.playUrl = deviceModelNew?.playUrl ?: ""
                }
            }
            return deviceModelNew
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    internal fun getAllStoreArea() {
        val call = RetrofitManager.getRetrofitService().allStoreAreas
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            // The map is cleared only after a successful response, so a failed call keeps the
            // previous areas. Areas with a null id are skipped.
            if (resp.isSucceed) {
                this.allStoreAreas.clear()
                resp.data?.let {
                    for (model in it) {
                        val id = model.id
                        if (id != null) this.allStoreAreas[id] = model
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun getStoreData() {
        // Both flags are false, so stores without devices and store groups without stores are left
        // out. This is the source of storeList.
        val param = NativeTreeRequestParam().apply {
            showEmptyDeviceStore = false
            showEmptyStoreGroup = false
        }
        StoreAreaDataManager.refreshData(param)
        val list = ArrayList<StoreModel>().apply {
            addAll(StoreAreaDataManager.getStoreList(param.paramKey))
        }

        for (storeModel in list) {
            // sortLetters comes from CharacterParser.getFirstLetter(name) and feeds
            // sortListWithGroup; a null name becomes an empty sortKey.
            storeModel.sortLetters = CharacterParser.getFirstLetter(storeModel.name)
            storeModel.sortKey = storeModel.name ?: ""
            // shopIdMapNew and shopTypesSet are only added to or overwritten here, never cleared.
            // Entries from earlier loads stay, and a null id or type becomes "".
            shopIdMapNew[storeModel.id ?: ""] = storeModel
            shopTypesSet.add(storeModel.type ?: "")
            for (tag in storeModel.storeTagsNew ?: emptyList()) {
                // Tag ids are added to the store's existing tagHashSet; a null tag id becomes "".
                storeModel.tagHashSet.add(tag.id ?: "")
            }
        }

        // storeList is cleared and refilled in place, so anyone holding the list reference sees
        // the new, grouped order.
        val sortListWithGroup = sortListWithGroup(list) as List<StoreModel>
        refreshFirstState(sortListWithGroup)
        storeList.clear()
        storeList.addAll(sortListWithGroup)
        storeMap.clear()
        // Stores with a null or empty id are left out of storeMap, although they remain in
        // storeList.
        for (model in storeList) {
            if (!TextUtils.isEmpty(model.id)) {
                storeMap[model.id!!] = model
            }
        }

        // Must run after storeList is rebuilt, because it sets iscollection on the stores now in
        // storeList.
        getShopCollectionLists() //刷新收藏列表
    }

    /**
     * 获取收藏门店列表
     */
    private fun getShopCollectionLists() {
        val call = RetrofitManager.getRetrofitService().shopCollectionList
        try {
            val response = call.execute()
            val collectionLists = RetrofitManager.transFormer(response)
            // If data is null or not an ArrayList, the cast throws and the catch absorbs it. The
            // previous collection list and iscollection flags then stay unchanged.
            this.shopCollectionList = collectionLists.data as ArrayList<StoreModel>
            val collectionIds = HashSet<String>()
            for (collection in this.shopCollectionList) {
                collectionIds.add(collection.id ?: "")
            }
            // Every store in storeList gets an explicit true or false, so stale marks from earlier
            // loads are overwritten.
            for (model in storeList) model.iscollection = collectionIds.contains(model.id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    internal fun getDevices() {
        val call = RetrofitManager.getRetrofitService().getDevices(
            null,
            null,
            null, null, null,
            null,
            null,
            null,
            null,
            null,
            "10000",
            "yd",
            true
        )
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)

            // The list is cleared before the !! check. A response whose content is null therefore
            // leaves deviceList empty, not unchanged.
            deviceList.clear()
            deviceList.addAll(resp.data?.content!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun reformShopsAndDevices() {
        //清空所有摄像头与店铺关联的数据
        for (store in storeList) {
            store.deviceList.clear()
            store.storeAreaIds = ArrayList()
        }
        // 初始化门店区域的map的结构
        val storeAreaApi: MutableMap<String, ArrayList<String>> = mutableMapOf()
        // Builds a map from store id to that store's area ids without repeats. For example, areas
        // a1 and a2 under store s give s → [a1, a2]. Areas missing an id or storeId are skipped.
        for (item in this.allStoreAreas) {
            val areaInfo = item.component2()
            val areaId = areaInfo.id
            val areaStoreId = areaInfo.storeId
            if (areaId == null || areaStoreId == null) continue
            var storeAreaIds = storeAreaApi[areaStoreId]
            storeAreaIds = storeAreaIds ?: ArrayList()
            storeAreaApi[areaStoreId] = storeAreaIds
            if (storeAreaApi[areaStoreId]?.contains(areaId) == false) {
                storeAreaApi[areaStoreId]?.add(areaId)
            }
        }
        //遍历所有设备，根据storeId跟门店绑定
        for (device in this.deviceList) {
            // Computed before hidden channels are removed. A device whose channels are all hidden
            // therefore stays multi-channel but ends up with an empty channel list.
            device.isMultiChannel =
                device.channel != null && device.channel!!.isNotEmpty()

            val sonList = ArrayList<DeviceModelNew.ChannelBean>()
            for (chanlBean in device.channel ?: emptyList()) {
                // A channel is marked online only when both the device is online and the channel's
                // online value is non-zero. The flag is never set back to false here.
                if (device.online && chanlBean.online != 0) {
                    chanlBean.isOnLine = true
                }
                if (chanlBean.display) {
                    sonList.add(chanlBean)
                }
            }
            // Only channels with display set are kept on the device.
            device.channel = sonList

            val storeId = device.storeId
            // Devices with no storeId, or whose store is not in shopIdMapNew, are left unattached.
            if (storeId == null || !shopIdMapNew.containsKey(storeId)) continue

            val store = shopIdMapNew[storeId]
            // Hidden devices go to noDisplayDeviceList, which is not cleared by the reset loop
            // above.
            if (device.display) {
                store?.deviceList?.add(device)
            } else {
                store?.noDisplayDeviceList?.add(device)
            }

            //标记有在线设备的门店
            if (device.online) {
                // Only ever set to true here; a store that had an online device in an earlier pass
                // keeps the mark.
                store?.let {
                    it.hasDeviceOnlineLocalUse = true
                }
            }

            //根据storeAreaIds把门店跟区域关联起来
            if (device.display && device.storeAreaIds?.isNotEmpty() == true){
                if (storeAreaApi[storeId]?.isNotEmpty() == true){
                    val interIds = storeAreaApi[storeId]!!.intersect(device.storeAreaIds!!)
                    for (id in interIds){
                        if (store?.storeAreaIds?.contains(id) == false) {
                            store.storeAreaIds?.add(id)
                        }
                    }
                }
            }
        }


        //过滤门店中设备的重复设备
        for (shopModel in storeList) {
            // Runs once, after every device has been attached, so duplicates are removed from the
            // complete list of each store.
            DeviceHelper.deviceRepeatV2(shopModel)
        }
    }

    private fun getPatrolTemplates() {
        val call = RetrofitManager.getRetrofitService().getPatrolTemplates(
            null,
            null,
            "0",
            "10000",
            "ALL",
            true,
            "V2"
        )
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            // getBarrioAreaData and getWeatherIcons lock on the same class object, so these
            // refills do not interleave with each other. Readers such as findTemplateById do not
            // take this lock. Exceptions from this call are discarded without logging.
            synchronized(DataManager::class.java) {
                this.patrolTemplateList.clear()
                this.patrolTemplateList.addAll(resp?.data?.content!!)
            }
        } catch (e: Exception) {
        }
    }

    private fun getBarrioAreaData() {
        val call = RetrofitManager.getRetrofitService().getAreabarrioLists("")
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            synchronized(DataManager::class.java) {
                areabarrioList.clear()
                // The list is cleared before the !! check, so null data leaves it empty rather
                // than unchanged.
                areabarrioList.addAll(resp.data!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //获取枚举model
    private fun getEnum() {
        val call = RetrofitManager.getRetrofitService().enumsInfo
        try {
            val response = call.execute()
            val enumsModelCommonResp = RetrofitManager.transFormer(response)
            // enumModel is replaced only when the cast succeeds; otherwise the previous model
            // stays.
            enumModel = enumsModelCommonResp.data as EnumsModel
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Defaults to the current ContactCache, while loadAllContact passes the new one it just
     * published. The map is keyed by uuid, with a null uuid stored as "".
     */
    fun getContacList(contactCache: ContactCache = mContactCache) {
        val call = RetrofitManager.getRetrofitService().getUserContact("10000", true, true)
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            val list = ArrayList<ContactListModel>()
            list.addAll(resp.data?.content!!)
            val map = HashMap<String, ContactListModel>()
            for (contactListModel in list) {
                map[contactListModel.uuid ?: ""] = contactListModel
                contactListModel.sortLetters = CharacterParser.getFirstLetter(contactListModel.nickname)
            }
            // Sorted by the sortLetters set above. The same list object is then cleared and
            // refilled with the sorted result.
            val sortListContact = sortList(list) as List<ContactListModel>
            refreshFirstState(sortListContact)
            list.clear()
            list.addAll(sortListContact)
            // Both fields are assigned only after a full success, so a failure leaves the cache as
            // it was.
            contactCache.contactList = list
            contactCache.contactMap = map
            Log.e("---","-----getContacList2: "+contactCache.contactMap.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Never returns null: a miss gives a new, empty ContactListModel.
     */
    fun findContactByUUid(uuid: String): ContactListModel {
        return if (getContactMap().containsKey(uuid)) {
            getContactMap()[uuid]!!
        } else ContactListModel()

    }

    fun getUserInfo() {
        val call = RetrofitManager.getRetrofitService().userDetails
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            // Set even when data is null, so a successful call without data leaves mUserInfo null.
            mUserInfo = resp.data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun findStoreArea(areaId: String): InStoreAreaModel? {
        return allStoreAreas[areaId]
    }

    /**
     * 该企业是否支持POS
     */
    val posSupportSupportAble: CommonResp<PosOrOutdoorSupportModel> @JvmName("posSupportSupportAbleOf") get() = getPosSupportSupportAble()

    /**
     * The enterprise code comes from the stored loginResp, or "" if absent. posSupportAble changes
     * only when isSucceed is true, and null data or a false status count as unsupported. The
     * response is returned even on failure, and reading posSupportSupportAble runs this request
     * each time.
     */
    fun getPosSupportSupportAble(): CommonResp<PosOrOutdoorSupportModel> {
        val service = RetrofitManager.getRetrofitService()
        val code = DataManager.getInstance().loginResp?.enterprise?.code ?: ""
        val call = service.getPosSupportAble(code)
        var resp = CommonResp<PosOrOutdoorSupportModel>()
        try {
            val response = call.execute()
            resp = RetrofitManager.transFormer(response)
        } catch (e: Exception) {
        }

        if (resp.isSucceed) {
            posSupportAble = if (resp.data == null || !resp.data!!.status) UNSUPPORT else SUPPORT
        }
        return resp
    }

    /**
     * 该企业是否支持户外客流
     */
    fun getOutdoorFlowSupportAble_2(): CommonResp<PosOrOutdoorSupportModel> {
        // Same flow as getPosSupportSupportAble, but it updates outdoorFlowSupportAble.
        val service = RetrofitManager.getRetrofitService()
        val code = DataManager.getInstance().loginResp?.enterprise?.code ?: ""
        val call = service.getOutdoorSupportAble(code)
        var resp = CommonResp<PosOrOutdoorSupportModel>()
        try {
            val response = call.execute()
            resp = RetrofitManager.transFormer(response)
        } catch (e: Exception) {
        }

        if (resp.isSucceed) {
            outdoorFlowSupportAble = if (resp.data == null || !resp.data!!.status) UNSUPPORT else SUPPORT
        }
        return resp
    }

    /**
     * 获取有权限的门店列表
     *
     * @param authority 权限
     * @return list
     */
    fun getStoreListByAuthority(authority: Int = 0): ArrayList<StoreModel> {
        // When authority is 32, only stores whose capability contains "FACE" are kept; any other
        // value returns every store in storeList.
        val list = ArrayList<StoreModel>()
        for (storeModel in storeList) {
            if (32 == authority) {
                if (storeModel.capability != null && storeModel.capability!!.contains("FACE")) {
                    list.add(storeModel)
                }
            } else {
                list.add(storeModel)
            }
        }
        return list
    }

    fun findWeatherIconByName(name: String): WeatherIconModel {
        // A miss returns a new, empty WeatherIconModel, never null.
        return weatherIconMap[name] ?: WeatherIconModel()
    }

    private fun getWeatherIcons() {
        val getWeatherIcons = RetrofitManager.getRetrofitService().weatherIcons
        try {
            // Reads the raw body without transFormer; a null body is treated as an empty list.
            val icons = getWeatherIcons.execute().body() ?: emptyList()
            synchronized(DataManager::class.java) {
                weatherIconList.clear()
                weatherIconList.addAll(icons)


                for (model in weatherIconList) {
                    // The last path segment is URL-encoded in place, so a segment such as "a
                    // b.png" becomes "a%20b.png". The replace call affects every occurrence of the
                    // segment text in the URL.
                    val uri = Uri.parse(model.url)
                    val segment = uri.lastPathSegment
                    //防止url中包含中文
                    if (segment != null) {
                        model.url = model.url?.replace(segment, Uri.encode(segment))
                        //都改为http
                        model.url = model.url?.replace("https://", "http://", true)
                    }
                    // Keyed by name, with a null name stored as ""; later icons with the same name
                    // overwrite earlier ones.
                    weatherIconMap[model.name ?: ""] = model
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 获取登录的时候贸易车代码
     */
    val tradeCode: String @JvmName("tradeCodeOf") get() = getTradeCode()

    fun getTradeCode(): String {
        // Reads the saved string under that key, falling back to "" when it is missing or null.
        return SPHelper.getStringValue("USER_TRADE_VEHICLE", "")?:""
    }

    /**
     * 获取巡店是否支持从相册上传图片的配置
     */
    fun getUploadGalleyConfig() {
        val call = RetrofitManager.getRetrofitService().checkGalleyUploadConfig()
        try {
            val result = call.execute()
            val data = RetrofitManager.transFormer(result).data

            data?.apply {
                // PatrolProcessManager.getProcessInspectionCommon() decides which flag applies:
                // processPatrol when it is true, normalPatrol otherwise. A missing or non-Boolean
                // value counts as false, and null data leaves the previous setting.
                patrolGalleySupport =
                    (PatrolProcessManager.getProcessInspectionCommon() && get("processPatrol") as? Boolean == true) ||
                        (!PatrolProcessManager.getProcessInspectionCommon() && get("normalPatrol") as? Boolean == true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 检测某些功能是否到期
     */
    fun checkStoreExpireModule(): CommonResp<Map<String, Any>>? {
        val call = RetrofitManager.getRetrofitService().checkStoreExpireModule()
        try {
            val response = call.execute()
            // Returns null on any exception, so callers must handle null as well as an
            // unsuccessful response.
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }


    val enterpriseConfigLiveData: MutableLiveData<EnterpriseConfig?> = MutableLiveData()

    fun getEnterpriseConfig() {
        val call = RetrofitManager.getRetrofitService().enterpriseConfigure()
        try {
            val executeResult = call.execute()
            val enterpriseConfig = RetrofitManager.transFormer(executeResult).data
            if (enterpriseConfig != null) {
                // postValue lets this run off the main thread, but the value arrives later. A
                // watermark read right after may still see the previous config, and null config
                // data leaves that config in place.
                enterpriseConfigLiveData.postValue(enterpriseConfig)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 获取水印文字
     */
    val watermark: String? get() {
        // Null unless the config exists and watermarkStatus is true. Contents ["A", "B"] give
        // "A:B".
        var watermark: String? = null
        val enterpriseConfig = enterpriseConfigLiveData.value
        if (null != enterpriseConfig && enterpriseConfig.watermarkStatus == true) {
            watermark = enterpriseConfig.watermarkContents?.joinToString(":")?.trim()
        }
        return watermark
    }

    /**
     * 显示水印
     */
    fun showWatermark(activity: Activity) {
        val watermark = this.watermark
        // A null or empty watermark clears any watermark shown on the activity.
        if (!TextUtils.isEmpty(watermark)) {
            val instance = Watermark.instance
            instance.show(activity, watermark!!)
        } else {
            Watermark.instance.clear(activity)
        }
    }

    /**
     * Maps store ids to true. Entries are written by addCheckOutNotify and removed by
     * removeCheckOutNotify.
     */
    private val checkOutNotifyMap = HashMap<String, Boolean>()



    /**
     * pos预警规则
     */
    private fun getPosWarningRules() {
        val call = RetrofitManager.getRetrofitService().getPosWarningRules(hashMapOf("status" to true))
        // Cleared before the request. On failure the list stays empty, and
        // PurchaseFilterParam.resetData is not called.
        poseWaringRuleList.clear()
        try {
            val modelList = call.execute().body()
            poseWaringRuleList.run {
                addAll(modelList?: emptyList())
            }
            PurchaseFilterParam.resetData(poseWaringRuleList)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun getPosWarningRules(storeIds: List<String>, status: Boolean = true): List<PosWarningRuleModel> {
        val modelList = ArrayList<PosWarningRuleModel>()
        // storeIds is sent only when it is non-empty, so an empty list leaves out the store filter
        // altogether. The result is a new list and is empty on failure.
        val call = RetrofitManager.getRetrofitService().getPosWarningRules(hashMapOf<String, Any>("status" to status).apply {
            if (storeIds.isNotEmpty()) {
                put("storeIds", storeIds)
            }
        })
        try {
            val modelList1 = call.execute().body()
            modelList.addAll(modelList1?: emptyList())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return modelList
    }

    /**
     * 是否新版本, 展示新主页
     */
    val isAppNewVersion: Boolean
        get() = this.loginResp?.navigationStatus == "NEW"
    /**
     * Java-facing function form of isAppNewVersion; true only when navigationStatus is exactly
     * "NEW".
     */
    @JvmName("isAppNewVersionOf") fun isAppNewVersion() = isAppNewVersion

    fun refreshAvatarState() {
        val call = RetrofitManager.getRetrofitService().avatarState
        try {
            // A body that is not a HashMap gives null and is ignored. A present showRealPhotos
            // value that is not a Boolean throws at the cast, which the catch absorbs.
            val data = call.execute().body() as? HashMap<String, Any>?
            data?.run {
                if (containsKey("showRealPhotos"))
                    showRealPhoto = get("showRealPhotos") as Boolean
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 获取菜单版本
     */
    val menuVersion: String @JvmName("menuVersionOf") get() = getMenuVersion()

    fun getMenuVersion(): String {
        // Derived from loginResp on every call, so it changes as soon as loginResp is replaced.
        if (isAppNewVersion) return "NEW"
        return "OLD"
    }
}
