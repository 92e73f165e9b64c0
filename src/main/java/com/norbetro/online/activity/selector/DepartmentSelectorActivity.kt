/*
 * Lets the user pick departments from the enterprise's department tree and posts the choice back
 * over EventBus. Registering in setUpViewAndData causes the sticky SelectorRequestEvent to be
 * delivered to onRequestDetail, which reads the request and its filter, sets up the list widget
 * and starts loading. loadDepartment fetches the tree off the main thread with getDepartments,
 * which flattens it into departmentsList. Back on the main thread, onDataLoadFinish relinks it as
 * CommonListNode parents and children under rootParent and hands it to the widget. Choosing a node
 * or finishing the selection posts a UserSelectorResultEvent carrying the caller's request code,
 * uid and class name, then closes the activity.
 */
package com.norbetro.online.activity.selector

import android.os.Bundle
import android.widget.TextView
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
import com.norbetro.online.util.CharacterParser
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.user_selector_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Response

class DepartmentSelectorActivity : BaseSelectorActivity() {
    /**
     * Set only by onRequestDetail; both result callbacks read it, so they rely on the request
     * event having arrived first.
     */
    private lateinit var requestParam: SelectorRequestParam
    private var singleChoose = false
    private var storeMixed = false
    private var departmentsList: ArrayList<DepartmentNodeModel> = ArrayList()
    private var userList: ArrayList<ContactListModel> = ArrayList()
    private var currentRoot: CommonListNode = CommonListNode()
    private var nodeMap: HashMap<String, CommonListNode> = HashMap()
    private var nodeList: ArrayList<CommonListNode> = ArrayList()
    private var storeFilterIds: ArrayList<String> = ArrayList()
    private val roleIdList = arrayListOf<String>()
    private val roleNameList = arrayListOf<String>()
    private var authorityCode: String? = null

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.user_selector_activity)

        // The request event is subscribed as sticky, so registering here also delivers one that
        // was posted before this activity started.
        EventBus.getDefault().register(this)
    }

    private fun loadData() {
        loadDepartment()
    }

    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Back is passed to the list widget instead of finishing the activity directly.
     */
    override fun onBackPressed() {
        list_widget.pressBackKey()
    }

    override fun onSingleChoose(node: CommonListNode) {
        EventBus.getDefault().post(
            UserSelectorResultEvent(
                SelectorResultParam(
                    node,
                    requestParam.requestCode,
                    requestParam.requestUid,
                    requestParam.requestClassName
                )
            )
        )
        finish()
    }

    /**
     * Sends rootParent, the whole tree, rather than currentRoot, so the receiver gets every
     * department even when the list opened at a single child.
     */
    override fun onSelectFinish() {
        EventBus.getDefault().post(
            UserSelectorResultEvent(
                SelectorResultParam(
                    rootParent,
                    requestParam.requestCode,
                    requestParam.requestUid,
                    requestParam.requestClassName
                )
            )
        )
        finish()
    }

    private fun initView() {
        list_widget.setLis(this)
        // This mode is applied before the tree is handed over in onDataLoadFinish.
        if (singleChoose) {
            list_widget.singleChoose()
        }
        list_widget.findViewById<TextView>(R.id.mode_switch).text = getString(R.string.str_view_all_department)
    }

    fun onDataLoadFinish() {
        // Runs even when the request failed; departmentsList is then empty and the tree holds only
        // rootParent.
        nodeList.clear()
        val abbrName = DataManager.getInstance().loginResp?.enterprise?.abbrName
        rootParent.nodeName = abbrName
        // Sentinel id; departments whose parentId is null or empty are attached under it below.
        rootParent.nodeId = "ROOT_PARENT_ID"
        currentRoot = rootParent
        nodeMap[rootParent.nodeId.orEmpty()] = rootParent
        nodeList.add(rootParent)
        departmentsList.forEach {
            var node: CommonListNode? = CommonListNode()
            node?.nodeId = it.id
            node?.nodeName = it.context?.name

            node?.isParentNode = true// 默认是否是父节点由数据提供者告诉 这个组件
            node?.parentId = it.parentId
            node?.isLeafNode = false// 默认是否是叶子节点由数据提供者告诉 这个组件
            node?.showCountOfChild = false
            node?.nodeSelectAble = true
            val pinyin: String = CharacterParser.getFirstLetter(node?.nodeName)
            node?.sortLetters = pinyin
            node?.sortKey = node?.nodeName.orEmpty()
            if (it.parentId.isNullOrEmpty()) {
                node?.parentId = "ROOT_PARENT_ID"
            }
            node?.let { tmpNode ->
                nodeMap[tmpNode.nodeId.orEmpty()] = tmpNode
                nodeList.add(tmpNode)
            }
        }
        // Second pass, run after every node is in nodeMap, so a child can be linked to a parent
        // that appears later in the list. A non-empty parentIds list takes priority over parentId,
        // and parent ids missing from the map are skipped.
        nodeList.forEach {
            val parentIdList = mutableListOf<String>()
            if (!it.parentIds.isNullOrEmpty()) {
                parentIdList.addAll(it.parentIds!!)
            } else if (it.parentId != null) {
                parentIdList.add(it.parentId!!)
            }
            for (pid in parentIdList) {
                if (nodeMap.containsKey(pid)) {
                    nodeMap[pid]?.childrenNodeList?.add(it)
                }
            }
        }
        rootParent.refreshDepth()
        // A lone top-level department becomes the starting view. With A (no parent) and B (parent
        // A), rootParent's only child is A, so the list opens at A.
        currentRoot = if (rootParent.childrenNodeList.size == 1) {
            rootParent.childrenNodeList[0]
        } else {
            rootParent
        }
        list_widget.setSwitchAllNodeShown(true)
        list_widget.setMainRoot(currentRoot)
    }

    private fun loadDepartment() {
        showWaitDialog()
        doAsync {
            // getDepartments blocks on a synchronous call, so it must run inside doAsync; all UI
            // work waits for uiThread.
            val resp = getDepartments()
            uiThread {
                cancleDialog()
                onDataLoadFinish()
                if (resp == null || !resp.isSucceed()) {
                    koToast(resp?.errorDescription ?: getString(R.string.str_request_error))
                }
            }
        }
    }


    fun getDepartments(): CommonResp<List<DepartmentNodeModel>>? {
        //拿到call对象
        val call: Call<List<DepartmentNodeModel>> =
            RetrofitManager.getRetrofitService().getDepartmentTree()

        var resp: CommonResp<List<DepartmentNodeModel>>? = null
        try {
            //同步请求方式，execute()，返回Response对象
            departmentsList.clear()
            val response: Response<List<DepartmentNodeModel>> = call.execute()

            resp = RetrofitManager.transFormer(response)
            resp?.data?.let {
                getAllDepartMent(it, departmentsList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            //网络错误
        }
        return resp
    }


    // flattens the department tree depth-first into the output list
    private fun getAllDepartMent(treeList: List<DepartmentNodeModel>, outPutList: MutableList<DepartmentNodeModel>) {
        treeList.forEach {
            outPutList.add(it)
            if (!it.children.isNullOrEmpty()) {
                getAllDepartMent(it.children!!, outPutList)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRequestDetail(e: SelectorRequestEvent) {
        requestParam = e.param.copy()
        if (requestParam.filterParam != null) {
            try {
                // A filterParam of another type throws here; the catch keeps the default
                // multi-select mode and empty filters.
                val filterParam: FilterParam = (requestParam.filterParam as FilterParam)
                authorityCode = filterParam.authorityCode
                singleChoose = filterParam.singleChoose
                storeMixed = filterParam.storeMixed
                if (filterParam.storeIdsToFilterUser != null) {
                    // Appended to any ids already held rather than replacing them.
                    storeFilterIds.addAll(filterParam.storeIdsToFilterUser!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // initView runs before loadData so the widget's listener and mode are in place before the
        // tree arrives.
        initView()
        loadData()
    }

    /**
     * The shape callers put in SelectorRequestParam.filterParam; onRequestDetail reads nothing
     * from a filterParam of any other type.
     */
    data class FilterParam(
        var authorityCode: String? = null,
        var singleChoose: Boolean = false,
        var storeIdsToFilterUser: ArrayList<String>? = null,
        var storeMixed: Boolean = false
    )
}
