/*
 * Lets the user pick one or more people from the company's contacts, arranged in a department
 * tree, and reports the choice through EventBus. Work starts when a sticky SelectorRequestEvent
 * arrives after the layout is set: the handler reads the authority, store and choice-mode options,
 * sets up the list widget and starts loading. A background task fills the user, role and
 * department lists, and then onDataLoadFinish, back on the UI thread, turns them into
 * CommonListNode objects linked through nodeMap and hands the root to the widget. The role lists
 * feed a picker that filters users by role. Picking ends in onSingleChoose or onSelectFinish,
 * which post a UserSelectorResultEvent carrying the request's code, uid and class name, then
 * finish.
 */
package com.norbetro.online.activity.selector

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.activityparam.SelectorResultParam
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.ContactListModel
import com.norbetro.online.retrofit.model.DepartmentNodeModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.UserInfoModel
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.CharacterParser
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.selector.CommonListWidget

import kotlinx.android.synthetic.main.user_selector_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 用户筛选器Activity
 */
class UserSelectorActivity : BaseSelectorActivity() {


    /**
     * Sent to the user query only when non-empty; set from the filter parameter in
     * onRequestDetail.
     */
    private var authorityCode: String? = null
    /**
     * When true, initView switches the list widget to single-choice mode.
     */
    private var singleChoose = false

    /**
     * 是否是混合分店
     */
    private var storeMixed = false
    /**
     * Departments flattened depth-first from the fetched tree by getAllDepartMent, parents before
     * their children.
     */
    private var departmentsList = ArrayList<DepartmentNodeModel>()
    /**
     * Filled on the background thread and read by onDataLoadFinish only after uiThread switches
     * back.
     */
    private var userList = ArrayList<ContactListModel>()
    private var currentRoot = CommonListNode()
    /**
     * Node id to node, used to attach each node to its parent or parents.
     */
    private var nodeMap = HashMap<String, CommonListNode>()
    private var nodeList = ArrayList<CommonListNode>()
    /**
     * 按照分店筛选用户
     */
    private var storeFilterIds = ArrayList<String>()
    /**
     * Set by the sticky event before initView and loadData run, so every later read finds it
     * assigned.
     */
    private lateinit var requestParam:SelectorRequestParam

    /**
     * 岗位筛选
     */
    internal val roleIdList = ArrayList<String>()
    /**
     * Kept index-aligned with roleIdList; index 0 is the "all posts" entry with an empty id.
     */
    internal val roleNameList = ArrayList<String>()
    /**
     * Index last chosen in the role picker, reused as the picker's initial selection.
     */
    internal var filterOptionIndex = 0


    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.user_selector_activity)
        EventBus.getDefault().register(this)
    }

    private fun loadData() {
        getUsersByStoresAndAuthority()
    }

    override fun onStop() {
        super.onStop()
        // The activity unregisters here when it is finishing. A stop without finishing keeps the
        // subscription for when it returns, and it is released at destroy
        // (BaseSelectorActivity).
        if (isFinishing) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onBackPressed() {
        // Back handling is left to the list widget instead of finishing the activity directly.
        list_widget.pressBackKey()
    }

    override fun onSingleChoose(node: CommonListNode) {
        // Single choice returns the tapped node itself along with the request's code, uid and
        // class name.
        EventBus.getDefault().post(UserSelectorResultEvent(SelectorResultParam(node,requestParam.requestCode,requestParam.requestUid,requestParam.requestClassName)))
        finish()
    }

    override fun onSelectFinish() {
        // Multiple choice returns rootParent, the tree root built in onDataLoadFinish, with each
        // user node's isSelected flag showing the choice.
        EventBus.getDefault().post(UserSelectorResultEvent(SelectorResultParam(rootParent,requestParam.requestCode,requestParam.requestUid,requestParam.requestClassName)))
        finish()
    }

    private fun initView() {
        list_widget.setLis(this)
        if(singleChoose){
            list_widget.singleChoose()
        }
        // Retitles the widget's mode switch button.
        list_widget.findViewById<TextView>(R.id.mode_switch).text = getString(R.string.str_view_all_people)
    }

    internal fun onDataLoadFinish() {
        //已选择的id集合
        val selectedIds = HashSet<String>()
        requestParam.selectNodeIdList.forEach {
            selectedIds.add(it)
        }
        nodeList.clear()
        // The root is named after the logged-in enterprise's short name, or null when there is no
        // login response.
        rootParent.nodeName = DataManager.getInstance().loginResp?.enterprise?.abbrName
        rootParent.nodeId = "ROOT_PARENT_ID"
        currentRoot = rootParent
        //创建id到node的映射，方便children和parent赋值
        nodeMap["ROOT_PARENT_ID"] = rootParent
        nodeList.add(rootParent)
        //创建分组
        for (model in departmentsList) {
            val node = CommonListNode()
            node.nodeId = model.id
            node.nodeName = model.context?.name
            node.isParentNode = true
            node.parentId = model.parentId
            node.isLeafNode = false
            // Every department gets the same sort heading, so they group together apart from the
            // people.
            node.sortLetters = getString(R.string.mine_edit_department)
            // Departments with no parent are attached under the ROOT_PARENT_ID sentinel, so the
            // whole tree hangs from rootParent.
            if (TextUtils.isEmpty(model.parentId)) {
                node.parentId = "ROOT_PARENT_ID"
            }
            nodeMap[node.nodeId ?: ""] = node
            nodeList.add(node)
        }
        //创建人员
        for (model in userList) {
            //生成node
            val node = CommonListNode()
            node.nodeId = model.id
            node.nodeName = model.nickname
            node.parentId = model.departmentId
            node.parentIds = model.departmentIds
            node.isLeafNode = true
            node.filterParam = model.roleIds?.joinToString(",")
            // Only user nodes take the preselection from the request; department nodes keep their
            // default.
            node.isSelected = selectedIds.contains(node.nodeId)
            node.sortLetters = CharacterParser.getFirstLetter(node.nodeName)
            // The full name is the sort key, while sortLetters is its first letter, used as the
            // index heading.
            node.sortKey = (node.nodeName?:"")
            if (TextUtils.isEmpty(node.parentId)) {
                node.parentId = "ROOT_PARENT_ID"
            }
            nodeMap[node.nodeId?:""] = node
            nodeList.add(node)
        }
        //生成树形列表
        for (node in nodeList) {
            val parentIds = ArrayList<String>()
            // A non-empty parentIds list wins over parentId, so a user in two departments appears
            // as a child of both; ids missing from nodeMap are skipped, leaving such a node
            // unattached.
            if (node.parentIds != null && node.parentIds!!.isNotEmpty()) {
                parentIds.addAll(node.parentIds!!)
            } else if (node.parentId != null) {
                parentIds.add(node.parentId!!)
            }
            for (id in parentIds) {
                if (nodeMap.containsKey(id)) {
                    nodeMap[id]?.childrenNodeList?.add(node)
                }
            }
        }
        list_widget.setFilterOption(getString(R.string.str_total_posts), View.OnClickListener {
            PickerViewHelper.buildPicker(this,OptionsPickerView.OnOptionsSelectListener{options1,_,_,_->
                filterOptionIndex = options1
                // With fetched roles A and B the lists are names [all posts, A, B] and ids ["",
                // idA, idB]; picking index 2 filters by [idB], while index 0 passes an empty list
                // to clear the filter.
                list_widget.doneFilter(roleNameList[filterOptionIndex], if(filterOptionIndex == 0)  emptyList() else listOf(roleIdList[filterOptionIndex]))
            }).apply {
                setPicker(roleNameList)
                setSelectOptions(filterOptionIndex)
            }.show()
        })

        list_widget.setMainRoot(currentRoot)
        // The department index label is a fixed string, not a resource.
        list_widget.setParentNodeIndexName("部门")
    }

    /**
     * 获取所有用户信息
     */
    private fun getAllUserFromCache() {
        // Uses the contacts cached in DataManager instead of the network user query, then loads
        // roles and departments the same way as getUsersByStoresAndAuthority.
        userList.clear()
        userList.addAll(DataManager.getInstance().getContactList())
        showWaitDialog()
        doAsync {
           getContactRoleList()
            getDepartments()
            uiThread {
                cancleDialog()
                onDataLoadFinish()
            }
        }

    }


    /**
     * 获取权限用户信息
     */
    private fun getUsersByStoresAndAuthority() {
        showWaitDialog()
        doAsync {
            // All three requests run in sequence on the background thread, and each one catches
            // its own failures.
            val resp = getContactList()
            getContactRoleList()
            getDepartments()
            uiThread {
                cancleDialog()
                onDataLoadFinish()
                // The tree is built even on failure, so the roles and departments that did load
                // are still shown before the error toast.
                if(!resp.isSucceed){
                    koToast(ErrorHelper.getErrDescrib(resp))
                }

            }
        }
    }


    internal fun getContactList(): CommonResp<PageListContainer<ContactListModel>> {
        val retrofitService = RetrofitManager.getRetrofitService()
        val params = HashMap<String, Any>()
        if (!TextUtils.isEmpty(authorityCode)) {
            params["authorityCode"] = authorityCode!!
        }
        if(storeFilterIds.isNotEmpty()){
            params["storeIds"] = storeFilterIds
        }
        params["showRoleIds"] = true
        // The mixed-store flag picks which of the two user endpoints gets the same body.
        val call = if(storeMixed) retrofitService.getUsersByMixedStors(RetrofitManager.switchModelToBody(params))else retrofitService.getUsersByStors(RetrofitManager.switchModelToBody(params))
        // Returned unchanged if the request throws.
        var data = CommonResp<PageListContainer<ContactListModel>>()
        try {
            // Cleared before the request, so a failed call leaves userList empty rather than
            // stale.
            userList.clear()
            data = RetrofitManager.transFormer(call.execute())
            // A null content makes the cast throw; the catch absorbs it and userList stays empty.
            userList.addAll(data.data?.content as ArrayList<ContactListModel>)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    internal fun getContactRoleList():CommonResp<PageListContainer<UserInfoModel.RolesBean>>? {
        val retrofitService = RetrofitManager.getRetrofitService()
        val call = retrofitService.getContactRoleList(0,1000,false)
        var data : CommonResp<PageListContainer<UserInfoModel.RolesBean>>? = null
        try {
            data =  RetrofitManager.transFormer(call.execute())
            data.data?.content?.run {
                for(item in this){
                    // Roles lacking an id or a name are dropped, so both lists grow together.
                    if (item.id!=null && item.name != null) {
                        roleIdList.add(item.id!!)
                        roleNameList.add(item.name!!)
                    }
                }
            }
            // Inserted after the fetched roles so that index 0 always means "all posts"; an
            // exception thrown earlier skips this step.
            roleIdList.add(0,"")
            roleNameList.add(0,getString(R.string.str_total_posts))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return  data
    }

    /**
     * 获取部门信息
     */
    internal fun getDepartments(){
        val retrofitService = RetrofitManager.getRetrofitService()
        val call = retrofitService.getDepartmentTree()
        try {
            departmentsList.clear()
            val departmentsTree = RetrofitManager.transFormer(call.execute()).data
            // A null tree is treated as empty, so departmentsList ends up empty.
            getAllDepartMent(departmentsTree?: emptyList(), departmentsList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 将树形结构的部门信息解构成列表
     */
    private fun getAllDepartMent(
        treeList: List<DepartmentNodeModel>,
        outPutList: MutableList<DepartmentNodeModel>
    ) {
        // Pre-order traversal: each node is added before its children, recursing once per level of
        // depth.
        treeList.forEach {
            outPutList.add(it)
            if (it.children.orEmpty().isNotEmpty()) {
                getAllDepartMent(it.children!!, outPutList)
            }
        }
    }

    //region EventBus订阅事件
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRequestDetail(event: SelectorRequestEvent) {
        // Works on a shallow copy of the event's parameter object.
        requestParam = event.param.copy()
        requestParam.filterParam?.run {
            try {
                requestParam.filterParam.apply {
                    // A filter parameter of any other type throws here and is caught, which keeps
                    // the defaults: no authority code, multiple choice, no store filter and the
                    // non-mixed endpoint.
                    val filterParam = this as UserSlectorFilterParam
                    this@UserSelectorActivity.authorityCode = filterParam.authorityCode
                    this@UserSelectorActivity.singleChoose = filterParam.singleChoose
                    this@UserSelectorActivity.storeMixed = filterParam.storeMixed
                    filterParam.storeIdsToFilterUser?.run {
                        storeFilterIds.addAll(this)
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        // initView must run before loadData, because loading ends in onDataLoadFinish, which sets
        // up the widget's root and filter.
        initView()
        loadData()
    }

    /**
     * Options a caller puts in SelectorRequestParam.filterParam; onRequestDetail reads them only
     * when the value is of this type.
     */
    data class UserSlectorFilterParam(
        /**
         * 权限id
         */
        var authorityCode: String? = null,
        /**
         * 可选择数量为单选
         */
        var singleChoose:Boolean = false,
        /**
         * 根据分店过滤
         */
        var storeIdsToFilterUser:ArrayList<String>? = null,
        //是否是混合模式
        var storeMixed:Boolean = false
    )
    //endregion
}
