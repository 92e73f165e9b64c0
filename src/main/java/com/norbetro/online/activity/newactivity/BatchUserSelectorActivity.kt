/*
 * Lets the user assign, for each store key of a map, either a set of persons, one role or one
 * department, one row at a time or in bulk for the checked stores. Input arrives as a sticky
 * ParamsEvent that initData removes. Person and department choices are sent to other selector
 * screens as sticky SelectorRequestEvents. Their answers come back through onUserChosen, which
 * drops events whose requestClassName is not TAG. Role choices are made in a local picker fed by
 * the role lists that getContactRoleList fills. Each result is written into selectedData, the kind
 * of choice per store goes into optionTypeMap, and then the matching rows are redrawn.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R
import com.norbetro.online.activity.selector.DepartmentSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.PairModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.activityparam.SelectorResultParam
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.UserInfoModel
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.TopActionBar

import kotlinx.android.synthetic.main.activity_batchuserselector.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BatchUserSelectorActivity : BaseAppCompatActivity() {

    /**
     * REQUEST_SINGLE marks a request for one row's store and REQUEST_MULTI one for all checked
     * stores. SELECT_* sets whether the user screen allows one pick. OPTION_* must match the order
     * of pickerOptions, because picker indices are compared with them directly.
     */
    companion object {
        const val TAG = "BatchUserSelectorActivity"
        const val REQUEST_SINGLE = 101
        const val REQUEST_MULTI = 102
        const val SELECT_SINGLE = 0
        const val SELECT_MULTI = 1

        const val OPTION_PERSON = 0
        const val OPTION_ROLE = 1
        const val OPTION_DEPARTMENT = 2
    }

    /**
     * Must be posted sticky before this activity starts, because initData removes it and
     * dereferences it at once. selectData is kept as the same map object, so edits made here go
     * into that object.
     */
    data class ParamsEvent(
        var selectType: Int,
        var selectLabel: String,
        var selectData: LinkedHashMap<String, ArrayList<PairModel>>,
        var optionTypeMap: HashMap<String, Int>? = null,
        var multiTypeSupport: Boolean? = false
    )

    private lateinit var adapter: RecAdapter

    private var selectType = SELECT_MULTI
    private lateinit var selectLabel: String
    private lateinit var selectedData: LinkedHashMap<String, ArrayList<PairModel>>
    /**
     * Set only from ParamsEvent. When false, the type picker is skipped and every row or batch
     * request goes straight to the user selector.
     */
    private var multiTypeSupport = false //是否支持多种选择类型

    /**
     * Filled by getContactRoleList, which puts the all-roles entry with an empty id at index 0. A
     * picker index therefore points at the same role in both lists.
     */
    private val roleIdList = ArrayList<String>()  //角色id，与roleNameList一一对应
    private val roleNameList = ArrayList<String>()

    /**
     * Store ids ticked in the list. The batch button and select-all work on this list, and
     * REQUEST_MULTI results are applied to each store in it.
     */
    var selectedStores = ArrayList<String>()

    /**
     * Remembered when a picker option is chosen so that onUserChosen knows which kind the
     * returning result is. It is compared as person (0), role (1) or department (2).
     */
    private var pickerIndex = OPTION_PERSON   //选择了人员、角色还是部门
    private var pickerRoleIndex = 0           //PARAM roleSelector的index

    private lateinit var pickerOptions: List<String>

    /**
     * Holds 0 for person, 1 for role and 2 for department. A missing key is treated as
     * OPTION_PERSON wherever it is read.
     */
    private var optionTypeMap = HashMap<String, Int>()  //每个门店选择了人还是角色  0代表人 1代表角色

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_batchuserselector)
        // Registered before initData so that returning result events can reach onUserChosen.
        // Unregistered again in onDestroy.
        EventBus.getDefault().register(this)
        initData()
        initView()
        initListener()
        // Role names are only needed when the role option can be offered, so they are loaded only
        // in multi-type mode.
        if (multiTypeSupport) {
            loadData()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initData() {
        //取出并移除粘性参数事件
        val paramsEvent = EventBus.getDefault().removeStickyEvent(ParamsEvent::class.java)
        selectType = paramsEvent.selectType
        selectLabel = paramsEvent.selectLabel
        selectedData = paramsEvent.selectData
        multiTypeSupport = paramsEvent.multiTypeSupport ?: false
        paramsEvent.optionTypeMap?.let { optionTypeMap = it }

        pickerOptions = listOf(
            getString(R.string.str_person_option), //人选择选项
            getString(R.string.str_role_option),
            getString(R.string.str_department_option)
        )
    }

    private fun initView() {
        val titleBar: TopActionBar = findViewById(R.id.view_title)
        titleBar.setTitle(selectLabel)

        val rv: RecyclerView = findViewById(R.id.rv_selector)
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Rows follow the key order of selectedData, which for a LinkedHashMap is insertion order.
        // The key list is built once, so adding stores later would not add rows.
        adapter = RecAdapter(this, selectedData.keys.toList())
        rv_selector.adapter = adapter
    }

    private fun initListener() {
        select_all_lay.setOnClickListener {
            // Select-all rebuilds selectedStores from scratch: all keys when checked, none when
            // unchecked. The rows are then redrawn so their checkboxes match.
            select_all_icon.isChecked = !select_all_icon.isChecked
            selectedStores.clear()
            if (select_all_icon.isChecked) {
                selectedStores.addAll(selectedData.keys)
            }
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
            refreshChooseTotal()
        }
        btn_choose.setOnClickListener {
            // Guards the filterStores[0] access in the param builders, which would fail on an
            // empty list.
            if (selectedStores.size == 0) {
                koToast(getString(R.string.pls_choose_query_store))
                return@setOnClickListener
            }
            if (multiTypeSupport) {
                showMultiSelectPopup()
            } else {
                val intent = Intent(this, UserSelectorActivity::class.java)
                val requestParam =
                    buildSelectUserParams(REQUEST_MULTI, selectedStores)
                EventBus.getDefault().postSticky(SelectorRequestEvent(requestParam))
                startActivity(intent)
            }
        }
        btn_ok.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        refreshChooseTotal()
    }

    private fun loadData() {
        // lifecycleScope stops the work if the activity is destroyed. The blocking network call
        // runs on the IO dispatcher while the wait dialog is shown.
        lifecycleScope.launch {
            showWaitDialog(false)
            withContext(Dispatchers.IO) {
                getContactRoleList()
            }
            cancleDialog()
        }
    }

    internal fun refreshChooseTotal() {
        // Enabled state and text colour change only when emptiness flips, for example when the
        // count goes from 0 to 1. The count text is updated every time.
        if (btn_choose.isEnabled != selectedStores.isNotEmpty()) {
            btn_choose.isEnabled = selectedStores.isNotEmpty()
            btn_choose.setTextColor(
                if (btn_choose.isEnabled) {
                    ContextCompat.getColor(this, R.color.white)
                } else {
                    ContextCompat.getColor(this, R.color.white_20trans)
                }
            )
        }
        tv_choose.text = String.format(getString(R.string.str_select_items), selectedStores.size)
    }

    //刷新全选的check view 根据已选的列表是否跟全部相同
    internal fun refreshTotalChecked() {
        // Compares counts, not contents. With 5 stores and 5 ticked, the select-all box turns on;
        // unticking one turns it off.
        select_all_icon.isChecked = selectedStores.size == selectedData.size
    }

    private fun showMultiSelectPopup() {
        // The three options act on every checked store through REQUEST_MULTI. Roles go to a second
        // local picker, while person and department open other screens.
        val pvOptions = PickerViewHelper.buildPicker(this) { options1, option2, options3, v ->
            pickerIndex = options1
            when (options1) {
                OPTION_PERSON -> {
                    val intent = Intent(this, UserSelectorActivity::class.java)
                    val requestParam =
                        buildSelectUserParams(REQUEST_MULTI, selectedStores)
                    EventBus.getDefault().postSticky(SelectorRequestEvent(requestParam))
                    startActivity(intent)
                }
                OPTION_ROLE -> {
                    selectRole(REQUEST_MULTI, selectedStores)
                }
                OPTION_DEPARTMENT -> {
                    val intent = Intent(this, DepartmentSelectorActivity::class.java)
                    val requestParam =
                        buildSelectDepartmentParams(REQUEST_MULTI, selectedStores)
                    EventBus.getDefault().postSticky(SelectorRequestEvent(requestParam))
                    startActivity(intent)
                }
            }
        }
        pvOptions.setPicker(pickerOptions)
        pvOptions.show()
    }

    internal fun showSingleSelectPopup(storeId: String) {
        val pvOptions = PickerViewHelper.buildPicker(this) { options1, option2, options3, v ->
            pickerIndex = options1
            when (options1) {
                OPTION_PERSON -> {
                    val intent = Intent(this, UserSelectorActivity::class.java)
                    val requestParam =
                        buildSelectUserParams(REQUEST_SINGLE, arrayListOf(storeId))
                    EventBus.getDefault().postSticky(SelectorRequestEvent(requestParam))
                    startActivity(intent)
                }
                OPTION_ROLE -> {
                    selectRole(REQUEST_SINGLE, arrayListOf(storeId))
                }
                OPTION_DEPARTMENT -> {
                    val intent = Intent(this, DepartmentSelectorActivity::class.java)
                    val requestParam =
                        buildSelectDepartmentParams(REQUEST_SINGLE, arrayListOf(storeId))
                    EventBus.getDefault().postSticky(SelectorRequestEvent(requestParam))
                    startActivity(intent)
                }
            }
        }
        pvOptions.setPicker(pickerOptions)
        // Puts the picker back on the kind last chosen for this store. For a store stored as 2, it
        // opens on the department option.
        if (optionTypeMap.containsKey(storeId)) {
            pvOptions.setSelectOptions(optionTypeMap[storeId]!!)
        }
        pvOptions.show()
    }

    internal fun buildSelectUserParams(reqType: Int, filterStores: ArrayList<String>): SelectorRequestParam {

        val postParams = UserSelectorActivity.UserSlectorFilterParam().apply {
            // Single user choice follows the incoming selectType, not the request code.
            singleChoose = (selectType == SELECT_SINGLE)
            authorityCode = "task_manager"
            storeIdsToFilterUser = filterStores

            // Only bulk requests set storeMixed. A single-row request filters users by that one
            // store alone.
            if (reqType == REQUEST_MULTI) {
                storeMixed = true
            }
        }

        val preSelectedUserIds = ArrayList<String>()
        // Pre-ticks a row's current users only when its stored kind is person. Ids held for a role
        // or department would not be user ids, so they are left out.
        if (reqType == REQUEST_SINGLE && filterStores.isNotEmpty()) { //选中了人，打开人列表时候需要刷新上次选中的人员用户id
            if ((optionTypeMap[filterStores[0]] ?: OPTION_PERSON) == OPTION_PERSON) {
                selectedData[filterStores[0]]?.forEach {
                    preSelectedUserIds.add(it.id)
                }
            }
        }

        // filterStores[0] is sent as the id that returns as resultUid, which onUserChosen uses to
        // find the row for REQUEST_SINGLE. TAG lets onUserChosen ignore results meant for other
        // screens.
        return SelectorRequestParam(
            preSelectedUserIds,
            postParams,
            reqType,
            filterStores[0],
            TAG
        )
    }

    private fun buildSelectDepartmentParams(reqCode: Int, filterStores: ArrayList<String>): SelectorRequestParam {
        val postParams = DepartmentSelectorActivity.FilterParam().apply {
            // Departments are always picked one at a time, whatever selectType is.
            singleChoose = true
            authorityCode = "task_manager"
            storeIdsToFilterUser = filterStores
        }
        return SelectorRequestParam(
            emptyList(),
            postParams,
            reqCode,
            filterStores[0],
            TAG
        )
    }

    private fun selectRole(reqCode: Int, filterStores: ArrayList<String>) {
        // With no roles loaded yet, this starts loading and returns without a picker. The user has
        // to choose the role option again after the load ends.
        if (roleNameList.isEmpty()) {
            loadData()
            return
        }
        val pvOptions = PickerViewHelper.buildPicker(this) { options1, option2, options3, v ->
            pickerRoleIndex = options1
            // Each target store is marked as role and its list is cleared and given the one chosen
            // pair. Choosing index 0 stores the all-roles entry with its empty id.
            filterStores.forEach {
                optionTypeMap[it] = OPTION_ROLE
                val listData = selectedData[it] ?: ArrayList()
                selectedData[it] = listData
                listData.clear()
                listData.add(
                    PairModel(
                        roleIdList[pickerRoleIndex],
                        roleNameList[pickerRoleIndex]
                    )
                )
            }
            if (reqCode == REQUEST_SINGLE) {
                // A single row is found by its store id in the adapter's key list. Bulk changes
                // redraw everything.
                adapter.notifyItemChanged(adapter.data.indexOf(filterStores[0]))
            } else {
                adapter.notifyDataSetChanged()
            }
        }
        pvOptions.setPicker(roleNameList)
        val storeId = filterStores[0]
        //打开picker时初始化选中index
        if (reqCode == REQUEST_SINGLE) {//单门店时，选中角色才初始化
            if (optionTypeMap[storeId] == OPTION_ROLE) {
                val models = selectedData[storeId]
                if (models != null && models.isNotEmpty()) {
                    pvOptions.setSelectOptions(roleIdList.indexOf(models[0].id))
                }
            }
        }

        pvOptions.show()
    }

    //filterStores是初始就传进去的选择的门店 还要再对返回的picker判断 选择的是不是人
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {
        if (event.param.requestClassName != TAG) {
            return
        }
        // For REQUEST_MULTI, every currently checked store takes the result and the kind in
        // pickerIndex. Otherwise only the store sent back as resultUid is updated.
        val newParam = event.param.copy()
        if (newParam.requestCode == REQUEST_MULTI) {
            selectedStores.forEach {
                optionTypeMap[it] = pickerIndex
                onUserSelected(newParam, it)
            }
            adapter.notifyDataSetChanged()
        } else {
            optionTypeMap[newParam.resultUid] = pickerIndex
            onUserSelected(newParam, newParam.resultUid)
            adapter.notifyItemChanged(adapter.data.indexOf(newParam.resultUid))
        }
    }


    private fun onUserSelected(param: SelectorResultParam, storeId: String) {
        //单选 或 选择类型不为人员
        if (selectType == SELECT_SINGLE || pickerIndex > OPTION_PERSON) {
            val nodeId = param.rootNode.nodeId
            val nodeName = param.rootNode.nodeName
            if (!TextUtils.isEmpty(nodeName)) { //如果是部门 回调只需要取rootNode的部门id
                val listData = selectedData[storeId] ?: ArrayList()
                selectedData[storeId] = listData
                listData.clear()
                listData.add(PairModel(nodeId!!, nodeName!!))
                adapter.notifyItemChanged(adapter.data.indexOf(storeId))
            }
        }
        //人选择类型
        else {
            // In multi-person mode the store's list is replaced by the chosen leaf ids. Each id is
            // paired with the contact nickname found by DataManager, and ids without a nickname
            // are skipped.
            val listData = selectedData[storeId] ?: ArrayList()
            selectedData[storeId] = listData
            listData.clear()
            for (nodeId in param.rootNode.selectedLeaveNodeIdList) {
                val userName = DataManager.getInstance().findContactByUUid(nodeId).nickname
                if (!TextUtils.isEmpty(userName)) {
                    listData.add(PairModel(nodeId, userName!!))
                }
            }
        }
    }

    internal fun getContactRoleList(): CommonResp<PageListContainer<UserInfoModel.RolesBean>>? {
        val retService = RetrofitManager.getRetrofitService()
        // A blocking execute call, so this must not run on the main thread. loadData calls it
        // inside Dispatchers.IO.
        val call = retService.getContactRoleList(0, 1000, false)
        var resp: CommonResp<PageListContainer<UserInfoModel.RolesBean>>? = null
        try {
            val responseResp = call.execute()
            resp = RetrofitManager.transFormer(responseResp)
            // Entries with a null id or null name are skipped, so the two lists stay the same
            // length.
            resp.data?.content?.forEach {
                if (it.id != null && it.name != null) {
                    roleIdList.add(it.id!!)
                    roleNameList.add(it.name!!)
                }
            }
            // The all-roles entry is put in front after the loop, so it shifts every fetched role
            // up by one index. On an exception it is not added.
            roleIdList.add(0, "")
            roleNameList.add(
                0,
                getString(R.string.str_total_posts)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resp
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        var storeNameTv: TextView = view.findViewById(com.kunteng.eye.R.id.tv_name)
        var userTv: TextView = view.findViewById(R.id.tv_value)
        var dividerLine: View = view.findViewById(com.kunteng.eye.R.id.divider_line)
        var selectCb: CheckBox = view.findViewById(R.id.select_icon)
        var selectLay: View = view.findViewById(R.id.select_lay)
    }

    /**
     * data holds store ids. Row content comes from the outer activity's selectedStores,
     * selectedData and optionTypeMap, so a change there needs a notify call to show.
     */
    inner class RecAdapter(var context: Context, var data: List<String>) :
        RecyclerView.Adapter<MyHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_userselector, parent, false)
            return MyHolder(view)
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            // Hides the divider above the first row only.
            if (position == 0) {
                holder.dividerLine.visibility = View.GONE
            } else {
                holder.dividerLine.visibility = View.VISIBLE
            }
            holder.storeNameTv.text =
                DataManager.getInstance().findStoreInAllStoreMap(data[position])?.name ?: ""

            refreshSelectView(holder, position)
            // A tap on the value area works on this row's store only, using REQUEST_SINGLE. In
            // multi-type mode it first asks which kind to pick.
            holder.userTv.setOnClickListener {
                if (multiTypeSupport) {
                    showSingleSelectPopup(data[position])
                } else {
                    val intent = Intent(context, UserSelectorActivity::class.java)
                    val requestParam = buildSelectUserParams(REQUEST_SINGLE, arrayListOf(data[position]))
                    EventBus.getDefault().postSticky(SelectorRequestEvent(requestParam))
                    startActivity(intent)
                }
            }
            // Set on every bind because holders are reused; otherwise a recycled row could keep
            // another store's check state.
            holder.selectCb.isChecked = selectedStores.contains(data[position])
            holder.selectLay.setOnClickListener {
                // Ticking or unticking a row updates selectedStores in place and refreshes the
                // counter and the select-all box without rebinding the row.
                holder.selectCb.isChecked = !holder.selectCb.isChecked
                if (holder.selectCb.isChecked) {
                    selectedStores.add(data[position])
                } else {
                    selectedStores.remove(data[position])
                }
                refreshChooseTotal()
                refreshTotalChecked()
            }
        }

        //不支持多类型直接显示，支持多类型时候需要根据类型显示
        private fun refreshSelectView(holder: MyHolder, position: Int) {
            // Uses the stored kind, or person when none is stored. In multi mode a person
            // selection shows a count, while roles, departments and single picks show the first
            // pair's content.
            val optionType = optionTypeMap[data[position]] ?: OPTION_PERSON
            //多选且选择类型为人员时显示人数
            if (selectType != SELECT_SINGLE && optionType <= OPTION_PERSON) {
                val models = selectedData[data[position]]
                if (models?.isNotEmpty() == true) {
                    // With label "Handler" and 3 chosen users, this shows "Handler:" followed by
                    // str_count_of_person formatted with 3.
                    holder.userTv.text =
                        selectLabel + ":" +
                                String.format(
                                    getString(R.string.str_count_of_person),
                                    models.size
                                )
                } else {
                    holder.userTv.text = ""
                }
            } else {
                val models = selectedData[data[position]]
                // An empty id still counts as non-null, so the all-roles entry is shown like any
                // other role.
                if (models?.isNotEmpty() == true && models[0].id != null) {
                    holder.userTv.text = getShowSelectLabel(data[position]) + ":" + models[0].content
                } else {
                    holder.userTv.text = ""
                }
            }
        }

        private fun getShowSelectLabel(storeId: String): String {
            return selectLabel
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

}
