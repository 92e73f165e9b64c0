/*
 * Lets the user pick people from a tree of departments and contacts and returns the picks to the
 * host activity as its result. On view creation it reads the launching intent (preselected models,
 * category, single or multi selection), then getData picks a loader by category. Each loader fills
 * contactList and flattens the department tree off the main thread, then calls refreshData on the
 * UI thread to build CommonListNode trees under a synthetic root. The list widget calls back
 * through onSingleChoose or onSelectFinish, which write CHOOSE_ID and CHOOSE_MODEL into the
 * activity intent, set RESULT_OK and finish.
 */
package com.norbetro.online.fragment.homefragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.ContactListModel
import com.norbetro.online.retrofit.model.DepartmentNodeModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.CharacterParser
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.selector.CommonListWidget

import kotlinx.android.synthetic.main.fragment_checkpeople_with_department.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import retrofit2.Call

/**
 * 带部门结构的人员选择界面
 */
class CheckPeopleWithDepartmentFragment : BaseFragment(), CommonListWidget.CommListListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(requireContext(), R.layout.fragment_checkpeople_with_department, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initView reads selectionType, and getData reads category, aythorityCode
        // and storeIdList, all of which initData fills from the intent.
        initData()
        initView()
        initListener()
        getData()
    }

    /**
     * Read from the "StoreId" extra and sent only by the else branch of getData, which covers
     * CATEGORY_CHECKPEOPLE_REVICE and CATEGORY_TIMING_CAPTURED.
     */
    var storeID: String? = null
    private var aythorityCode: String? = null
    private var mTransmitModel: ArrayList<SimpleShopModel>? = null
    var showDepartment = false //是否显示部门
    private val simpleShopList = ArrayList<SimpleShopModel>()
    private val showShowList = ArrayList<SimpleShopModel>()
    /**
     * Holds the groupGuid of each preselected model, or "" when it is null; a contact node starts
     * selected when its id is in this set.
     */
    private val selectionContactsSet = HashSet<String>()
    private val showShowListcache = ArrayList<SimpleShopModel>()
    /**
     * Flat list of every department node, parents before their descendants, filled by
     * getAllDepartMent.
     */
    private val departmentsList: ArrayList<DepartmentNodeModel> = ArrayList()
    private val selectionDepartmentList: ArrayList<DepartmentNodeModel> = ArrayList()
    private val selectorContentList: ArrayList<String> = ArrayList()

    var category: Int = CATEGORY_DEFAULT
    var selectionType: Int = SELECTIOIN_MULTI
    var contactList = ArrayList<ContactListModel>()

    private fun initData() {
        try {

            storeID = activity?.intent?.getStringExtra("StoreId")
        } catch (e: Exception) {
        }
        // A missing CHOOSE_MODEL extra yields null, so nothing starts preselected.
        mTransmitModel = activity?.intent?.getSerializableExtra(CHOOSE_MODEL) as ArrayList<SimpleShopModel>?
        mTransmitModel?.forEach {
            val guid = it.groupGuid ?: ""
            selectionContactsSet.add(guid)
        }
        category = activity?.intent?.getIntExtra(KEY_CATEGORY, CATEGORY_DEFAULT) ?: CATEGORY_DEFAULT
        selectionType = activity?.intent?.getIntExtra(KEY_SELECTION_TYPE, SELECTIOIN_MULTI) ?: SELECTIOIN_MULTI

        // Maps the category to the authority code sent to the server; CATEGORY_DEFAULT matches no
        // branch and leaves aythorityCode null.
        when (category) {
            CATEGORY_CHECKPEOPLE_POLL -> {
                aythorityCode = "task_manager" //查询有任务下发权限的用户
            }
            CATEGORY_CHECKPEOPLE_REVICE -> {
                aythorityCode = "patrol_report_manager"
            }
            CATEGORY_TIMING_CAPTURED -> {
                aythorityCode = "snapshot_patrol"
            }
            CATEGORY_PEOPLE_BY_STORES -> {
                aythorityCode = "patrol_report_manager"
                // This category expects a STORE_IDS extra, since the cast is to a non-null list.
                storeIdList.addAll(activity?.intent?.getSerializableExtra(STORE_IDS) as ArrayList<String>)
            }
        }
    }

    private fun initView() {
        list_widget.setLis(this)
        if (selectionType == SELECTION_SINGLE){
            list_widget.singleChoose()
        }
        // The widget's mode_switch label is overwritten here, so this must run after the layout is
        // inflated.
        list_widget.findViewById<TextView>(R.id.mode_switch).text = getString(R.string.str_view_all_people)
    }

    //根据部门和联系人构建节点树
    fun refreshData() {
        // Each contact is also converted to a SimpleShopModel that carries its departmentId.
        contactList.forEach {
            val shopModel = SimpleShopModel().buildObj(it.getNickname(), it.getId(), it.getFaviconUrl(), null)
            shopModel.departmentId = it.getDepartmentId()
            simpleShopList.add(shopModel)
        }

        // Each rebuild starts from the synthetic root with id "ROOT_PARENT_ID", named after the
        // enterprise abbrName from the login response.
        nodeList.clear()
        rootParent.nodeName = DataManager.getInstance().loginResp?.enterprise?.abbrName
        rootParent.nodeId = "ROOT_PARENT_ID"
        currentRoot = rootParent
        nodeMap.put("ROOT_PARENT_ID", currentRoot)
        nodeList.add(rootParent)
        // Departments become non-leaf parent nodes that share one department index letter; a
        // department with an empty parentId hangs under the root.
        departmentsList.forEach {
            val node = CommonListNode()
            node.nodeId = it.id
            node.nodeName = it.context?.name
            node.isParentNode = true
            node.parentId = it.parentId
            node.isLeafNode = false
            node.sortLetters = getString(R.string.mine_edit_department)

            if (TextUtils.isEmpty(it.parentId)) {
                node.parentId = "ROOT_PARENT_ID"
            }
            nodeMap.put(node.nodeId ?: "", node)
            nodeList.add(node)
        }
        contactList.forEach {
            val node = CommonListNode()
            node.nodeId = it.getId()
            node.nodeName = it.getNickname()
            node.parentId = it.departmentId
            node.isLeafNode = true
            // Preselection matches contact ids against the groupGuid values collected in initData.
            node.isSelected = selectionContactsSet.contains(node.nodeId)
            node.sortLetters = CharacterParser.getFirstLetter(node.nodeName)
            node.sortKey = node.nodeName ?: ""

            // Contacts with no department, or loaded without any departments, are placed directly
            // under the root.
            if (TextUtils.isEmpty(node.parentId) || departmentsList.isEmpty()) {
                node.parentId = "ROOT_PARENT_ID"
            }
            nodeMap.put(node.nodeId ?: "", node)
            nodeList.add(node)
        }
        // Linking runs only after both loops have filled nodeMap, so a parent is found even when
        // it appears later in nodeList. Example: a contact with departmentId "d1" is added under
        // d1 when d1 came from the department tree. A node whose parentId is not a key in nodeMap
        // is not attached anywhere.
        nodeList.forEach { node ->
            if (nodeMap.containsKey(node.parentId)) {
                nodeMap.get(node.parentId)?.childrenNodeList?.add(node)
            }
        }
        list_widget.setMainRoot(currentRoot)
        list_widget.setParentNodeIndexName("部门")
    }

    /**
     * Uses the blocking call.execute, so it must run off the main thread; every caller shown runs
     * it inside doAsync. The list is cleared before the request, so a failure leaves it empty, and
     * refreshData then puts every contact under the root.
     */
    fun getDepartments() {
        val call: Call<List<DepartmentNodeModel>> = RetrofitManager.getRetrofitService().departmentTree
        try {
            departmentsList.clear()

            val resp: CommonResp<List<DepartmentNodeModel>> = RetrofitManager.transFormer(call.execute())
            getAllDepartMent(resp.getData() ?: emptyList(), departmentsList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Depth-first pre-order: each node is added before its subtree. Example: A with children B
     * (child C) and D gives A, B, C, D.
     */
    private fun getAllDepartMent(treeList: List<DepartmentNodeModel>, outPutList: MutableList<DepartmentNodeModel>) {
        for (node in treeList) {
            outPutList.add(node)
            if ((node.children ?: emptyList()).isNotEmpty()) {
                getAllDepartMent(node.children!!, outPutList)
            }
        }
    }

    /**
     * Intent keys and values shared with the launching activity; the category values choose both
     * the authority code and the loader.
     */
    companion object {
        const val CATEGORY_CHECKPEOPLE_POLL = 0xfff5//派发巡检任务
        const val CATEGORY_CHECKPEOPLE_REVICE = 0xfff6//选择巡检报告的接收人
        const val CATEGORY_TIMING_CAPTURED = 0xfff7//抓拍
        const val CATEGORY_DEFAULT = 0xfff0//默认
        const val CATEGORY_PEOPLE_BY_STORES = 0xfff8//根据门店ID查询员工

        const val SELECTION_SINGLE = 0//单选
        const val SELECTIOIN_MULTI = 1//多选

        const val STORE_IDS = "STORE_IDS"//门店ID键值，用于每个用例传参数
        const val KEY_CATEGORY = "KEY_CATEGORY"//联系人列表的用例键值
        const val KEY_SELECTION_TYPE = "KEY_SELECTION_TYPE"//选择的类型（单选，多选）

        const val CHOOSE_MODEL = "CHOOSE_MODEL"//数据总线，选中的实体对象键值
        const val CHOOSE_ID = "CHOOSE_ID"//数据总线的选中的id列表的键值
        const val CHOOSE_MODEL_RECEIVEREPORT = "CHOOSE_MODEL_RECEIVEREPORT"
        const val AUTHORITY_TYPE = "AUTHORITY_TYPE" //联系人权限编码
    }

    private var storeIdList = ArrayList<String>()
    /**
     * CATEGORY_DEFAULT uses cached contacts; CATEGORY_CHECKPEOPLE_POLL passes neither a store id
     * nor an authority code; all other categories pass storeID and aythorityCode.
     */
    private fun getData() {
        when (category) {
            CATEGORY_DEFAULT -> {
                getStoresFromCache()
            }
            CATEGORY_CHECKPEOPLE_POLL -> {
                getUsersByStoreId(null, null)
            }
            CATEGORY_PEOPLE_BY_STORES -> {
                getUsersByStores()
            }
            else -> {
                getUsersByStoreId(storeID, aythorityCode)
            }
        }
    }

    /**
     * Contacts come from the DataManager cache on the main thread, so only the department tree is
     * fetched in the background.
     */
    private fun getStoresFromCache() {
        contactList.clear()
        contactList.addAll(DataManager.getInstance().contactList)
        showWaitDialog()
        doAsync {

            getDepartments()

            uiThread {
                // The callback may arrive after the host activity is gone, so UI work is skipped
                // in that case.
                if (!isActivityAlive()) return@uiThread
                cancleDialog()
                refreshData()
            }
        }
    }

    private fun getUsersByStores() {
        showWaitDialog()
        doAsync {
            // authorityCode is always sent, as "" when null; storeIds is sent only when the list
            // is non-empty.
            val map = HashMap<String, Any>()
            map.put("authorityCode", aythorityCode ?: "")
            if (!storeIdList.isEmpty()) map.put("storeIds", storeIdList)
            val call = RetrofitManager.getRetrofitService().getUsersByStors(RetrofitManager.switchModelToBody(map))
            var isSucceed = false
            var resp = CommonResp<PageListContainer<ContactListModel>>()
            try {
                // Cleared before the request, so an exception leaves contactList empty, isSucceed
                // false and resp at its default value, whose error text is toasted.
                contactList.clear()
                resp = RetrofitManager.transFormer(call.execute())
                isSucceed = resp.isSucceed
                // If the data or its content is null, the cast throws and the catch leaves
                // contactList empty.
                val tmpRespList = resp.getData()?.content as ArrayList<ContactListModel>

                contactList.addAll(tmpRespList)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Departments are fetched even when the contact request failed.
            getDepartments()
            uiThread {
                if (!isActivityAlive()) return@uiThread
                cancleDialog()

                // The tree is rebuilt only when the server reported success; otherwise only the
                // error description is shown.
                if (isSucceed) {
                    refreshData()
                } else {
                    koToast(ErrorHelper.getErrDescrib(resp))
                }
            }
        }
    }

    /**
     * 根据门店ID和权限编码获取联系人，并加载部门结构
     */
    private fun getUsersByStoreId(id: String?, athCode: String?) {
        showWaitDialog()
        doAsync {
            // Same flow as getUsersByStores, but the store id and authority code are passed as
            // call arguments instead of a request body.
            val call = RetrofitManager.getRetrofitService().getStoreIdToPersonList(id, athCode)
            var isSucceed = false
            var resp = CommonResp<PageListContainer<ContactListModel>>()
            try {
                contactList.clear()
                resp = RetrofitManager.transFormer(call.execute())
                isSucceed = resp.isSucceed
                val tmpRespList = resp.getData()?.content as ArrayList<ContactListModel>

                contactList.addAll(tmpRespList)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            getDepartments()
            uiThread {
                if (!isActivityAlive()) return@uiThread
                cancleDialog()

                if (isSucceed) {
                    refreshData()
                } else {
                    koToast(ErrorHelper.getErrDescrib(resp))
                }
            }
        }
    }

    /**
     * refreshData sets currentRoot to rootParent; selection results are read from currentRoot.
     */
    private var rootParent = CommonListNode()
    private var currentRoot = CommonListNode()
    /**
     * Maps node ids to nodes for linking children to parents; a null id is stored under "".
     */
    private var nodeMap = HashMap<String, CommonListNode>()
    private var nodeList = ArrayList<CommonListNode>()

    private fun initListener() {

    }

    override fun onBackPressed() {
        // Back presses go to the widget, which handles moving up the tree.
        list_widget.pressBackKey()
    }

    /**
     * Returns just the tapped node as a one-item model list with an empty icon URL, and its bare
     * id under CHOOSE_ID.
     */
    override fun onSingleChoose(node: CommonListNode) {
        val shopModel = SimpleShopModel().buildObj(node.nodeName, node.nodeId, "", null)
        val returnList = ArrayList<SimpleShopModel>()
        returnList.add(shopModel)

        activity?.intent?.putExtra(CHOOSE_ID, node.nodeId)
        activity?.intent?.putExtra(CHOOSE_MODEL, returnList)
        activity?.setResult(Activity.RESULT_OK, activity?.intent)
        activity?.finish()

    }


    override fun onSelectFinish() {
        activity?.intent?.putExtra(CHOOSE_ID, getSelectId())
        activity?.intent?.putExtra(CHOOSE_MODEL, getSelectModel())
        activity?.setResult(Activity.RESULT_OK, activity?.intent)
        activity?.finish()
    }

    /**
     * Each selected leaf under currentRoot becomes a model with only its name and id filled in.
     */
    private fun getSelectModel(): ArrayList<SimpleShopModel> {
        val call: ArrayList<SimpleShopModel> = ArrayList()
        val selectionNodeList = currentRoot.getSelectedLeaves()
        selectionNodeList.forEach {
            call.add(SimpleShopModel().buildObj(it.nodeName, it.nodeId, "", null))
        }
        return call
    }

    /**
     * Joins the selected leaf ids with commas and no trailing comma, e.g. ["a", "b", "c"] gives
     * "a,b,c"; no selection gives "".
     */
    fun getSelectId(): String {
        val listStringId: ArrayList<String> = ArrayList()
        val stringBuffer = StringBuffer()

        listStringId.addAll(currentRoot.getSelectedLeaveNodeIdList())
        for (i in 0 until listStringId.size) {
            if (i == 0) {
                stringBuffer.append(listStringId[0])
            } else {
                if (i == listStringId.size - 1) {
                    stringBuffer.append(",")
                    stringBuffer.append(listStringId[i])
                } else {
                    stringBuffer.append(",")
                    stringBuffer.append(listStringId[i])
                }
            }
        }
        listStringId.joinToString(",")
        return stringBuffer.toString()
    }
}
