/*
 * Shows one staff member's stores for a cycle task, sorted into on-time, overdue and unfinished
 * groups. Setup reads the intent extras, starts an async fetch, builds one adapter per list and
 * binds each adapter to a flow-layout RecyclerView. When the response arrives, each store record
 * is put into one list by finish status, the header counts are written and the adapters are
 * refreshed. On error, only the counts of the unchanged lists are shown. Tapping a finished store
 * opens its report, and the phone icon dials the number from the response.
 */
package com.norbetro.online.activity.task

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.library.flowlayout.FlowLayoutManager
import com.norbetro.online.R
import com.norbetro.online.activity.patrolreport.PatrolReportDetailActivityV2
import com.norbetro.online.adapter.task.PersonnelDetailStoreAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.model.tasklist.StoreCheckUser
import com.norbetro.online.model.tasklist.StoreSelfCheckCycleDetailModel
import com.norbetro.online.permission.PermissionUtils
import com.norbetro.online.permission.request.RequestPermissions
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.koToast
import com.norbetro.online.view.recyclerView.SpaceItemDecoration
import com.norbetro.online.widget.TopActionBar
import kotlinx.coroutines.launch
import org.jetbrains.anko.dip

/**
 * "人员详情"
 */
class PersonnelDetailsActivity : BaseAppCompatActivity() {
    /**按时完成*/
    val onTimeCompleteData = ArrayList<StoreCheckUser>()
    /**逾期完成*/
    val overdueCompleteData = ArrayList<StoreCheckUser>()
    /**未完成*/
    val unfinishedData = ArrayList<StoreCheckUser>()

    /**
     * Each adapter wraps one of the lists above, which are filled in place, so
     * notifyDataSetChanged is enough to show new items.
     */
    private lateinit var onTimeCompleteAdapter: PersonnelDetailStoreAdapter
    private lateinit var overdueCompleteAdapter: PersonnelDetailStoreAdapter
    private lateinit var unfinishedAdapter: PersonnelDetailStoreAdapter

    /**
     * An empty value picks the shop tour endpoint; any other value picks the self-check endpoint
     * and is sent as countType.
     */
    private lateinit var countType: String
    /**
     * Stays empty until a successful response; while empty, the call icon shows a toast instead of
     * dialing.
     */
    var phoneNum = ""
    private var userId = "" //用户ID
    private var cycleTaskId = "" //周期任务ID

    /**
     * 页面加载
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_personnel_details)
        // initData must run first because it assigns the lateinit adapters that initView and
        // initListener read; without it they would throw UninitializedPropertyAccessException.
        initData()
        initView()
        initListener()
    }

    /**
     * 数据初始化
     */
    private fun initData() {
        countType = intent.getStringExtra(COUNT_TYPE) ?: ""
        userId = intent.getStringExtra(USER_ID) ?: ""
        cycleTaskId = intent.getStringExtra(CYCLE_TASK_ID) ?: ""

        // The success handler calls notifyDataSetChanged on the adapters assigned below, so they
        // must be set by the time the response is handled.
        getData()

        onTimeCompleteAdapter = PersonnelDetailStoreAdapter(onTimeCompleteData)
        overdueCompleteAdapter = PersonnelDetailStoreAdapter(overdueCompleteData)
        unfinishedAdapter = PersonnelDetailStoreAdapter(unfinishedData)
    }

    /**
     * View初始化
     */
    private fun initView(){
        val title = intent.getStringExtra(STAFF_NAME) ?: ""
        findViewById<TopActionBar>(R.id.tb_title_bar).setTitle(title)

        findViewById<RecyclerView>(R.id.rv_finish_on_time).apply {
            // Each list gets an 8dp gap, converted to pixels for the current display.
            addItemDecoration(SpaceItemDecoration(context.dip(8)))
            layoutManager = FlowLayoutManager()
            adapter = onTimeCompleteAdapter
        }
        findViewById<RecyclerView>(R.id.rv_overdue_completion).apply {
            addItemDecoration(SpaceItemDecoration(context.dip(8)))
            layoutManager = FlowLayoutManager()
            adapter = overdueCompleteAdapter
        }
        findViewById<RecyclerView>(R.id.rv_unfinished).apply {
            addItemDecoration(SpaceItemDecoration(context.dip(8)))
            layoutManager = FlowLayoutManager()
            adapter = unfinishedAdapter
        }
    }

    /**
     * 监听器
     */
    private fun initListener(){
        findViewById<ImageView>(R.id.iv_call_phone).setOnClickListener {
            if(phoneNum.isNotEmpty()) callPhone(phoneNum)
            else koToast(getString(R.string.no_phone_number))
        }
        // The click position indexes the same list the adapter was built on; unfinished stores get
        // no click listener.
        onTimeCompleteAdapter.setOnItemClickListener { _, _, position -> checkStoreReport(onTimeCompleteData[position].reportId) }
        overdueCompleteAdapter.setOnItemClickListener { _, _, position -> checkStoreReport(overdueCompleteData[position].reportId) }
    }

    /**
     * 检查门店报告
     */
    private fun checkStoreReport(reportId:String){
        val intent = Intent(this, PatrolReportDetailActivityV2::class.java)
        // These extra keys must match the ones the report detail screen reads.
        intent.putExtra("rePortId", reportId)
        intent.putExtra("isCheckDraft", false)
        startActivity(intent)
    }

    /**
     * 加载数据
     */
    private fun getData() {
        lifecycleScope.launch {
            request<StoreSelfCheckCycleDetailModel> {
                loader {
                    // A missing COUNT_TYPE extra becomes "" in initData. For example, "" calls
                    // getShopTourCycleDetailForUesr with only userId and cycleTaskId, while a
                    // value such as "A" calls getStoreSelfCheckCycleDetailForUesr with countType
                    // added.
                    return@loader if (countType == "") {
                        RetrofitManager.retrofitServiceKt.getShopTourCycleDetailForUesr(RetrofitManager.switchModelToBody(mapOf("userId" to this@PersonnelDetailsActivity.userId,"cycleTaskId" to cycleTaskId)))
                    }else{
                        RetrofitManager.retrofitServiceKt.getStoreSelfCheckCycleDetailForUesr(RetrofitManager.switchModelToBody(mapOf("userId" to this@PersonnelDetailsActivity.userId,"cycleTaskId" to cycleTaskId,"countType" to countType)))
                    }
                }

                onSuccess {
                    phoneNum = it.phone ?: ""
                    // A null storeCheckUser leaves all lists empty. Any status other than the two
                    // named ones, null included, counts as unfinished. For example, statuses
                    // FINISHED_ON_TIME, FINISHED_EXPIRED and null give counts of 1, 1 and 1.
                    it.storeCheckUser?.forEach { item ->
                        when(item.finishStatus){
                            "FINISHED_ON_TIME" -> onTimeCompleteData.add(item) //按时完成
                            "FINISHED_EXPIRED" -> overdueCompleteData.add(item) //逾期完成
                            else -> unfinishedData.add(item) //未完成
                        }
                    }
                    // Each header is a string resource whose format takes the matching list size.
                    findViewById<TextView>(R.id.tv_finish_on_time).text = String.format(getString(R.string.str_finish_on_time_num), onTimeCompleteData.size)
                    findViewById<TextView>(R.id.tv_overdue_completion).text = String.format(getString(R.string.str_overdue_completion_num), overdueCompleteData.size)
                    findViewById<TextView>(R.id.tv_unfinished).text = String.format(getString(R.string.str_unfinished_num), unfinishedData.size)

                    onTimeCompleteAdapter.notifyDataSetChanged()
                    overdueCompleteAdapter.notifyDataSetChanged()
                    unfinishedAdapter.notifyDataSetChanged()
                }

                // The lists are untouched on failure, so a first load that fails shows 0 in all
                // three headers.
                onError { _, _ ->
                    findViewById<TextView>(R.id.tv_finish_on_time).text = String.format(getString(R.string.str_finish_on_time_num), onTimeCompleteData.size)
                    findViewById<TextView>(R.id.tv_overdue_completion).text = String.format(getString(R.string.str_overdue_completion_num), overdueCompleteData.size)
                    findViewById<TextView>(R.id.tv_unfinished).text = String.format(getString(R.string.str_unfinished_num), unfinishedData.size)
                }
            }
        }
    }

    /**
     * 打电话
     */
    private fun callPhone(phoneNum: String) {
        // ACTION_CALL dials without user confirmation and needs CALL_PHONE. The intent is sent
        // only when requestPermissions returns true; otherwise nothing further happens here, and
        // ResultCode1 is the request code passed along.
        if (RequestPermissions.getInstance().requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), PermissionUtils.ResultCode1)) {
            val intent = Intent(Intent.ACTION_CALL)
            val data = Uri.parse("tel:$phoneNum")
            intent.data = data
            startActivity(intent)
        }
    }
    /**
     * These are the intent extra keys a launching screen must use; STAFF_NAME becomes the title
     * bar text.
     */
    companion object {
        const val COUNT_TYPE = "countType"
        const val USER_ID = "USER_ID"
        const val CYCLE_TASK_ID = "CYCLE_TASK_ID"
        const val STAFF_NAME = "STAFF_NAME"
    }
}
