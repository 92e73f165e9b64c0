/*
 * Shows one row per store ID in a map of store IDs to chosen users, and lets the user pick people
 * for each store in single or multi mode. Input arrives as a sticky ParamsEvent that initData
 * reads. Tapping a row's value text posts a sticky SelectorRequestEvent and opens
 * UserSelectorActivity. The UserSelectorResultEvent comes back through EventBus to onUserSelector,
 * which rewrites that store's list in selectedData and rebinds its row. The batch button hands the
 * same map to BatchUserSelectorActivity and rebinds every row when it returns OK. RecAdapter reads
 * selectedData and selectType on each bind, so map changes show after a notify call.
 */
package com.norbetro.online.activity.newactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.PairModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.widget.TopActionBar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MultiUserSelectorActivity : BaseAppCompatActivity() {
    companion object {
        /**
         * These are the values of selectType. In SELECT_SINGLE mode a row shows only the first
         * PairModel of its store's list, and a result replaces the list with one entry.
         */
        const val SELECT_MULTI = 1
        const val SELECT_SINGLE = 0
        /**
         * Sent as requestClassName with each selector request; onUserSelector drops results whose
         * requestClassName differs, so results meant for other screens are ignored.
         */
        const val TAG = "MultiUserSelectorActivity"
        const val EXTRA_RESULT = "EXTRA_RESULT"
    }

    /**
     * Maps store ID to chosen users and is held by reference from the ParamsEvent. Its key order
     * fixes the row order, and onUserSelector refills the lists in place.
     */
    private lateinit var selectedData: LinkedHashMap<String, ArrayList<PairModel>>

    var selectType = SELECT_MULTI
    private lateinit var selectLabel: String

    private lateinit var adapter: RecAdapter

    /**
     * Registered when the activity is constructed, as the result API requires. On RESULT_OK every
     * row is rebound so each re-reads selectedData; other result codes leave the list untouched.
     */
    private val batchLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (RESULT_OK == it.resultCode) {
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        }

    /**
     * The order matters: initView reads selectLabel and selectedData, which are lateinit and set
     * only by initData, and initListener uses the same fields.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_multiuserselector)
        EventBus.getDefault().register(this)
        initData()
        initView()
        initListener()
    }


    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // The sticky event is kept when the activity is only being recreated, so the new instance
        // can still read it in initData.
        if (isFinishing) {
            EventBus.getDefault().removeStickyEvent(ParamsEvent::class.java)
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Every back press reports RESULT_OK to the caller.
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    private fun initData() {
        // A ParamsEvent must be posted sticky before launch. Removing it when the screen finishes
        // stops a later launch from reading stale parameters.
        val pe = EventBus.getDefault().getStickyEvent(ParamsEvent::class.java)
        selectType = pe.selectType
        selectLabel = pe.selectLabel
        selectedData = pe.selectData
    }

    private fun initView() {
        val topBar = findViewById<TopActionBar>(R.id.view_title)
        topBar.setTitle(selectLabel)
        val rvSelector = findViewById<RecyclerView>(R.id.rv_selector)
        rvSelector.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // toList copies the keys, so the rows are fixed here; a key added to selectedData later
        // gets no row of its own.
        adapter = RecAdapter(this, selectedData.keys.toList())
        rvSelector.adapter = adapter
    }

    private fun initListener() {
        val btn = findViewById<TextView>(R.id.btn_batch_modify)
        btn.setOnClickListener {
            val intent = Intent(this, BatchUserSelectorActivity::class.java)
            // Posted before launching so BatchUserSelectorActivity can read it, and it is given
            // this screen's selectedData map.
            EventBus.getDefault().postSticky(
                BatchUserSelectorActivity.ParamsEvent(
                    selectType,
                    selectLabel,
                    selectedData
                )
            )

            batchLauncher.launch(intent)
        }
    }


    /**
     * 接收选择结果，更新对应门店的已选用户并刷新该行
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSelector(userSelectorResultEvent: UserSelectorResultEvent) {
        if (userSelectorResultEvent.param.requestClassName != TAG) {
            return
        }
        //需区分单选多选。
        val resultParam = userSelectorResultEvent.param.copy()
        // In single mode a result with an empty name is ignored. Otherwise the store's list
        // becomes exactly one PairModel holding the chosen node's ID and name.
        if (selectType == SELECT_SINGLE) {
            val resultId = resultParam.rootNode.nodeId
            val resultName = resultParam.rootNode.nodeName
            if (!TextUtils.isEmpty(resultName)) {
                // Get or create the list and put it back, so a store without an entry gains one;
                // clearing and refilling keeps the same list object.
                val liveList = selectedData.get(resultParam.resultUid) ?: ArrayList()
                selectedData[resultParam.resultUid] = liveList //补存 下
                liveList.clear()
                val pm = PairModel(resultId!!, resultName!!)
                liveList.add(pm)
                // The row index is the key's position in the adapter's key list, e.g. keys [s1,
                // s2] and resultUid s2 give 1.
                val itemPosition = adapter.data.indexOf(resultParam.resultUid)
                adapter.notifyItemChanged(itemPosition)
            }
        } else {
            // In multi mode the list is refilled with one PairModel per selected leaf ID, with
            // empty names; multi rows show only the count, so names are not needed.
            val liveList = selectedData.get(resultParam.resultUid) ?: ArrayList()
            selectedData[resultParam.resultUid] = liveList //补存 下
            liveList.clear()
            resultParam.rootNode.selectedLeaveNodeIdList.forEach {
                val pm = PairModel(it, "")
                liveList.add(pm)
            }
            val itemPosition = adapter.data.indexOf(resultParam.resultUid)
            adapter.notifyItemChanged(itemPosition)
        }
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        var storeNameTv: TextView = view.findViewById(com.kunteng.eye.R.id.tv_name)
        var userTv: TextView = view.findViewById(R.id.tv_value)
        var selectCb: CheckBox = view.findViewById(R.id.select_icon)
        var dividerLine: View = view.findViewById(com.kunteng.eye.R.id.divider_line)
    }

    inner class RecAdapter(var context: Context, var data: List<String>) :
        RecyclerView.Adapter<MyHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val rootView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_userselector, parent, false)
            return MyHolder(rootView)
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            // The divider is hidden only above the first row, and the checkbox is always hidden.
            if (position == 0) {
                holder.dividerLine.visibility = View.GONE
            } else {
                holder.dividerLine.visibility = View.VISIBLE
            }
            holder.selectCb.visibility = View.GONE
            // An unknown store ID shows an empty name.
            holder.storeNameTv.text =
                DataManager.getInstance().findStoreInAllStoreMap(data[position])?.name ?: ""

            // Single mode shows "label:nickname" for the contact of the first entry's ID; a
            // missing or empty list gives empty text.
            if (selectType == SELECT_SINGLE) {
                val Uid =
                    selectedData[data[position]]?.let {
                        if (it.isNotEmpty()) {
                            it[0].id
                        } else {
                            null
                        }
                    }
                if (Uid != null) {
                    val userStr = DataManager.getInstance().findContactByUUid(Uid).nickname
                    holder.userTv.text = "$selectLabel:$userStr"
                } else {
                    holder.userTv.text = ""
                }
            } else {
                val liveList = selectedData[data[position]]
                // Multi mode shows the label plus the list size formatted through
                // str_count_of_person, e.g. three entries format that string with 3.
                if (liveList != null && liveList.isNotEmpty()) {
                    holder.userTv.text =
                        "$selectLabel:${String.format(getString(R.string.str_count_of_person), liveList.size)}"
                } else holder.userTv.text = ""
            }
            // The request carries this row's current user IDs and limits users to this store. It
            // sets requestUid to the store ID and requestClassName to TAG, and onUserSelector
            // relies on both to route the result back to this row.
            holder.userTv.setOnClickListener {
                val intent = Intent(context, UserSelectorActivity::class.java)
                val userSelectorAuthParam = UserSelectorActivity.UserSlectorFilterParam()
                userSelectorAuthParam.singleChoose = selectType == SELECT_SINGLE
                userSelectorAuthParam.authorityCode = "task_manager"
                userSelectorAuthParam.storeIdsToFilterUser = arrayListOf(data[position])
                val userIds = ArrayList<String>()
                selectedData[data[position]]?.forEach { userIds.add(it.id) }
                val requestParam = SelectorRequestParam(
                    userIds,
                    userSelectorAuthParam,
                    requestUid = data[position],
                    requestClassName = TAG
                )
                val event = SelectorRequestEvent(requestParam)
                // Posted sticky before the screen starts, so UserSelectorActivity can read it once
                // it is running.
                EventBus.getDefault().postSticky(event)
                context.startActivity(intent)
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

    }

    /**
     * Holds the launch parameters: selectType is SELECT_MULTI or SELECT_SINGLE, selectLabel is the
     * title and row prefix, and selectData maps store IDs to their chosen users.
     */
    data class ParamsEvent(
        var selectType: Int,
        var selectLabel: String,
        var selectData: LinkedHashMap<String, ArrayList<PairModel>>
    )
}
