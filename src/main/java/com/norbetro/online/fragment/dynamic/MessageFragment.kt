/*
 * Shows one paged list of messages: business notices, device alarms or operation alerts, chosen by
 * the "type" argument. initData sets the type, starts the first load and builds the matching
 * adapter. initView then attaches that adapter, and initListener wires item clicks, refresh and
 * load-more, select-all and delete. The order matters because listeners attach only to a non-null
 * adapter. Each instance uses one data list and adapter pair, and the other two stay empty and
 * null. Manage mode, switched from outside through manageMessages and closeManager, turns taps
 * into check toggles; otherwise a tap marks the message read or opens the screen its category
 * names.
 */
package com.norbetro.online.fragment.dynamic

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.DeviceListSummaryActivity
import com.norbetro.online.activity.MemberCommonDetailActivity
import com.norbetro.online.activity.MemberDetailActivity
import com.norbetro.online.activity.RegularDetailActivity
import com.norbetro.online.activity.ReturnCustomerInfoActivity
import com.norbetro.online.activity.WaitRevisitTodayActivity
import com.norbetro.online.activity.comment.CommentActivity
import com.norbetro.online.activity.newactivity.CashierReportSubmitActivity
import com.norbetro.online.activity.newactivity.DealRecordDetailActivity
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity
import com.norbetro.online.activity.newactivity.NewTaskDetailsActivity
import com.norbetro.online.activity.newactivity.TaskCollectReportActivity
import com.norbetro.online.activity.patrolreport.CashierInspectionReportDetailsActivity
import com.norbetro.online.activity.patrolreport.PatrolReportDetailActivityV2
import com.norbetro.online.activity.task.NewTaskListActivity
import com.norbetro.online.adapter.dynamic.BusinessMessageAdapter
import com.norbetro.online.adapter.dynamic.DeviceMessageAdapter
import com.norbetro.online.adapter.dynamic.ManagementMessageAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.NoticeType
import com.norbetro.online.constant.TradeCode
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.OverallSituationAlertDialog
import com.norbetro.online.retrofit.model.CashierPollModel
import com.norbetro.online.retrofit.model.DeviceAlarmModel
import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.retrofit.model.NewsModel
import com.norbetro.online.retrofit.model.OperationAlertModel
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.roundview.RoundTextView
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals

class MessageFragment : BaseFragment() {
    /**
     * Decides which of the three list and adapter pairs is active; set once in initData and read
     * by every when block below.
     */
    internal var type = 1
    /**
     * Only onRefresh resets this here; it is never advanced in this class.
     */
    internal var pageNum = 0

    /**
     * Indexed by adapter position in the click listener, so its order must match the rows shown.
     */
    internal val businessMessageData = arrayListOf<NewsModel>()
    internal var businessMessageAdapter: BusinessMessageAdapter? = null

    internal val deviceMessageData = arrayListOf<DeviceAlarmModel>()
    internal var deviceMessageAdapter: DeviceMessageAdapter? = null

    internal val managementMessageData = arrayListOf<OperationAlertModel>()
    internal var managementMessageAdapter: ManagementMessageAdapter? = null

    /**
     * Assigned in initData before any listener exists; falls back to an empty string when SPHelper
     * returns null.
     */
    internal lateinit var userID: String
    /**
     * Written only by updataMessageNum, which also pushes it into the count label.
     */
    internal var messageNum = 0

    /**
     * Inflated with no parent, so the XML root's layout params are not resolved against container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(requireContext(), R.layout.fragment_message, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        // getInt returns 0, not null, when the bundle exists but lacks the key, so the default 1
        // applies only when there are no arguments at all. A 0 then falls to the else branch and
        // shows operation alerts.
        type = arguments?.getInt("type") ?: 1
        userID = SPHelper.getStringValue("USERID") ?: ""
        when (type) {
            BUSINESS_MESSAGE -> {
                getDynamictData()
                businessMessageAdapter = BusinessMessageAdapter(businessMessageData, requireContext())
            }

            DEVICE_MESSAGE -> {
                getDeviceAlarmData()
                deviceMessageAdapter = DeviceMessageAdapter(deviceMessageData, requireContext())
            }

            else -> {
                getOperationAlertData()
                managementMessageAdapter = ManagementMessageAdapter(managementMessageData, requireContext())
            }
        }
    }

    private fun initView() {
        // Needs the inflated view, which is why this runs from onViewCreated and not onCreateView.
        updataMessageNum(0)
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).initNocentView()
        requireView().findViewById<RecyclerView>(R.id.rv_message).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Only the adapter that initData created is non-null, so this when must keep the same
            // branches as initData's.
            adapter = when (type) {
                BUSINESS_MESSAGE -> businessMessageAdapter
                DEVICE_MESSAGE -> deviceMessageAdapter
                else -> managementMessageAdapter
            }
        }
    }

    private fun initListener() {
        businessMessageAdapter?.setOnItemClickListener { adapter, _, position ->
            if (businessMessageAdapter?.msgManage == true) {
                businessMessageData[position].isChecked = !businessMessageData[position].isChecked
                adapter.notifyItemChanged(position)
                switchSeleteAll(businessMessageData)
            } else {
                try {
                    var bean = businessMessageData[position]

                    // content is a JSON string. A parse failure, or any exception thrown further
                    // along in signRead or accTypeClick, is caught below, and the tap then does
                    // nothing visible.
                    var obj = Gson().fromJson(bean.content, NewsContentModel::class.java)
                    // Unread items go to signRead with the parsed content; read items navigate at
                    // once through accTypeClick.
                    if (!bean.isRead) {
                        signRead(bean, obj, position)
                    } else {
                        accTypeClick(obj)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
        deviceMessageAdapter?.setOnItemClickListener { adapter, view, position ->
            if (deviceMessageAdapter?.msgManage == true) {
                deviceMessageData[position].isChecked = !deviceMessageData[position].isChecked
                adapter.notifyItemChanged(position)
                switchSeleteAll(deviceMessageData)
            } else {
                try {
                    var bean = deviceMessageData[position]
                    // Device alarms and operation alerts only get marked read on tap. A tap on an
                    // item already read has no effect.
                    if (!bean.isRead) {
                        signReadWithDeviceAlarm(bean, position)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        managementMessageAdapter?.setOnItemClickListener { adapter, view, position ->
            if (managementMessageAdapter?.msgManage == true) {
                managementMessageData[position].isChecked = !managementMessageData[position].isChecked
                managementMessageAdapter?.notifyItemChanged(position)
                switchSeleteAll(managementMessageData)
            } else {
                try {
                    var bean = managementMessageData[position]
                    if (!bean.isRead) {
                        signReadWithOperationAlert(bean, position)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Both gestures use the same dispatch by type; refresh differs only by resetting pageNum
        // first.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                when (type) {
                    BUSINESS_MESSAGE -> getDynamictData()
                    DEVICE_MESSAGE -> getDeviceAlarmData()
                    else -> getOperationAlertData()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh restarts paging from page 0. Load-more asks for the page after the last
                // one loaded (pageNum).
                pageNum = 0
                when (type) {
                    BUSINESS_MESSAGE -> getDynamictData()
                    DEVICE_MESSAGE -> getDeviceAlarmData()
                    else -> getOperationAlertData()
                }
            }
        })
        requireView().findViewById<LinearLayout>(R.id.ll_select_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The shared flag is flipped rather than derived from the rows. If only some rows
                // are checked and selectAll is false, one tap checks all of them; the next tap
                // clears all.
                selectAll = !selectAll
                when (type) {
                    BUSINESS_MESSAGE -> {
                        for (item in businessMessageData) {
                            item.isChecked = selectAll
                        }
                        businessMessageAdapter?.notifyDataSetChanged()
                    }

                    DEVICE_MESSAGE -> {
                        for (item in deviceMessageData) {
                            item.isChecked = selectAll
                        }
                        deviceMessageAdapter?.notifyDataSetChanged()
                    }

                    else -> {
                        for (item in managementMessageData) {
                            item.isChecked = selectAll
                        }
                        managementMessageAdapter?.notifyDataSetChanged()
                    }
                }
                // Keeps the select-all icon in step with the flag just set.
                Glide.with(requireContext()).load(if (selectAll) R.drawable.checked else R.drawable.uncheck_)
                    .into(requireView().findViewById<ImageView>(R.id.iv_select_all))
            }
        })
        // Delete asks first: the dialog's confirm deletes the checked messages.
        requireView().findViewById<RoundTextView>(R.id.btn_delete).setOnClickListener(DeleteMessageClickListener(this))
    }

    /**
     * Entry point for the delete flow; hands the fragment's lifecycleScope to the overload that
     * does the work.
     */
    internal fun deleteMessage() {
        deleteMessage(lifecycleScope)
    }

    /**
     * Read filter set by refreshMessages; it changes only on calls made with selected true.
     */
    var isRead: Boolean? = false
    /**
     * Toggles manage mode on the active adapter, shows the select-all bar only while that mode is
     * on, and returns the new state. It returns false if the adapter is null.
     */
    fun manageMessages(): Boolean {
        when (type) {
            BUSINESS_MESSAGE -> {
                businessMessageAdapter?.switchMessageManage()
                requireView().findViewById<RelativeLayout>(R.id.rl_select_all).visibility = if (businessMessageAdapter?.msgManage == true) View.VISIBLE else View.GONE
                return businessMessageAdapter?.msgManage ?: false
            }

            DEVICE_MESSAGE -> {
                deviceMessageAdapter?.switchMessageManage()
                requireView().findViewById<RelativeLayout>(R.id.rl_select_all).visibility = if (deviceMessageAdapter?.msgManage == true) View.VISIBLE else View.GONE
                return deviceMessageAdapter?.msgManage ?: false
            }

            else -> {
                managementMessageAdapter?.switchMessageManage()
                requireView().findViewById<RelativeLayout>(R.id.rl_select_all).visibility = if (managementMessageAdapter?.msgManage == true) View.VISIBLE else View.GONE
                return managementMessageAdapter?.msgManage ?: false
            }
        }
    }

    /**
     * With selected false the stored filter is kept. autoRefresh then fires onRefresh, so paging
     * restarts at 0. Example: refreshMessages(true) sets isRead to null; refreshMessages(false,
     * true) leaves it unchanged.
     */
    fun refreshMessages(selected: Boolean, pIsRead: Boolean? = null) {
        if (selected)
            this@MessageFragment.isRead = pIsRead
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh).autoRefresh()
    }

    /**
     * Unlike manageMessages this forces manage mode off and resets the tv_manage label. Item
     * checks and selectAll are left as they are.
     */
    fun closeManager() {
        // A page not shown yet has no view and nothing to close.
        if (view == null) return
        requireView().findViewById<RelativeLayout>(R.id.rl_select_all)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_manage)?.text = getString(R.string.str_manage)
        when (type) {
            BUSINESS_MESSAGE -> {
                businessMessageAdapter?.msgManage = false
                businessMessageAdapter?.notifyDataSetChanged()
            }

            DEVICE_MESSAGE -> {
                deviceMessageAdapter?.msgManage = false
                deviceMessageAdapter?.notifyDataSetChanged()
            }

            else -> {
                managementMessageAdapter?.msgManage = false
                managementMessageAdapter?.notifyDataSetChanged()
            }
        }
    }

    internal var selectAll = false
    /**
     * Recomputes selectAll after one row is toggled: it is true only if every item is checked.
     * Example: with three items and one unchecked, isAll ends false and the unchecked icon loads.
     * An empty list leaves it true. The cast follows the type field, not T, so the list passed
     * must belong to the active type or the cast throws.
     */
    internal fun <T> switchSeleteAll(data: List<T>) {
        var isAll = true
        for (item in data) {
            when (type) {
                BUSINESS_MESSAGE -> {
                    if (!(item as NewsModel).isChecked)
                        isAll = false
                }

                DEVICE_MESSAGE -> {
                    if (!(item as DeviceAlarmModel).isChecked)
                        isAll = false
                }

                else -> {
                    if (!(item as OperationAlertModel).isChecked)
                        isAll = false
                }
            }
        }
        Glide.with(requireContext()).load(if (isAll) R.drawable.checked else R.drawable.uncheck_)
            .into(requireView().findViewById<ImageView>(R.id.iv_select_all))
        selectAll = isAll
    }

    /**
     * Lets init and listener code start a load without passing a scope.
     */
    private fun getDynamictData() {
        getDynamictData(lifecycleScope)
    }

    private fun getDeviceAlarmData() {
        getDeviceAlarmData(lifecycleScope)
    }

    private fun getOperationAlertData() {
        // Unlike the other two wrappers, this one launches the coroutine itself and passes that
        // coroutine's scope on.
        lifecycleScope.launch { loadOperationAlertData(this) }
    }

    internal fun updataMessageNum(num: Int) {
        messageNum = num
        // Uses requireView, so calling it before the view exists or after it is destroyed throws
        // IllegalStateException.
        requireView().findViewById<TextView>(R.id.tv_message_num).text = String.format(getString(R.string.str_items_num), messageNum)
    }

    /**
     * Internal so other code in the module can mark a device alarm read through the fragment's
     * lifecycleScope.
     */
    internal fun signReadWithDeviceAlarm(bean: DeviceAlarmModel, position: Int) {
        lifecycleScope.signReadWithDeviceAlarm(this, bean, position)
    }

    private fun signReadWithOperationAlert(bean: OperationAlertModel, position: Int) {
        lifecycleScope.signReadWithOperationAlert(this, bean, position)
    }

    /**
     * The parameter named type is the parsed content and shadows the fragment's type field inside
     * this method.
     */
    private fun signRead(bean: NewsModel, type: NewsContentModel, position: Int) {
        lifecycleScope.signRead(this, userID, bean, position, type)
    }

    internal fun accTypeClick(type: NewsContentModel) {
        // extras is a second JSON string inside the content, and several branches read fields from
        // the resulting bean. For null or empty extras Gson returns null, so a branch that reads
        // bean without a safe call throws. From the click listener that exception is caught there.
        val bean =  Gson().fromJson(type.extras, NewsContentModel.ExtrasBean::class.java)
        // Matched as a string against literals and NoticeType names. Any category not listed, null
        // included, reaches the else branch and opens the low-version dialog.
        when (type.objectCategory) {
            "NOTICE_WAIT_REVISIT" -> {
                try {
                    // groupId!! throws when the id is missing; the local catch stops that from
                    // reaching the caller.
                    AnkoInternals.internalStartActivity(requireContext(), WaitRevisitTodayActivity::class.java, arrayOf("groupId" to bean.groupId!!))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            "NOTICE_MEMBER_ARRIVE_STORE" -> {
                // The vehicle trade code picks a different member screen and extra key; both pass
                // objectId as the id.
                if (DataManager.instance.tradeCode == TradeCode.VEHICLE.name) {
                    val intent = Intent(requireContext(), MemberDetailActivity::class.java)
                    intent.putExtra("uuid", type.objectId)
                    startActivity(intent)
                } else {
                    val intent = Intent(requireContext(), MemberCommonDetailActivity::class.java)
                    intent.putExtra(MemberCommonDetailActivity.KEY_CUSTOMER_ID, type.objectId)
                    startActivity(intent)
                }

            }

            NoticeType.NOTICE_PATROL_REPORT_COMMENT.name -> {
                val extrasMap: Map<*, *>? = Gson().fromJson(type.extras, MutableMap::class.java)
                val intent = Intent(requireContext(), CommentActivity::class.java)
                intent.apply {
                    putExtra("reportId", type.objectId)
                    putExtra("storeId", type.storeId ?: "")
                    // The version comes from the raw extras map. If the key is absent the comment
                    // screen gets V1.
                    putExtra("reportVer", extrasMap?.get("ver")?.toString() ?: "V1")
                }
                startActivity(intent)
            }

            NoticeType.NOTICE_CUSTOMER_ARRIVE_STORE.name -> {
                if (DataManager.instance.tradeCode == TradeCode.VEHICLE.name) {
                    AnkoInternals.internalStartActivity(requireContext(), RegularDetailActivity::class.java, arrayOf("type" to 1, "extras" to bean!!))
                } else {
                    val intent = Intent(requireContext(), ReturnCustomerInfoActivity::class.java)
                    intent.putExtra("CUSTOMER_ID", bean.customerId)
                    startActivity(intent)
                }
            }

            NoticeType.NOTICE_BLACK_VISIT_STORE.name -> {
                //黑名单客户实时动态
                val intent = Intent(requireContext(), ReturnCustomerInfoActivity::class.java)
                intent.putExtra("CUSTOMER_ID", bean.customerId)
                intent.putExtra("Filter_TYPE", getString(R.string.str_show_blacklist))
                startActivity(intent)
            }

            "NOTICE_TASK_GATHER_CREATE" -> {
                val intent = Intent(requireContext(), TaskCollectReportActivity::class.java)
                intent.putExtra("rePortId", type.objectId)
                startActivity(intent)
            }

            "NOTICE_RECEIVE_TASK", "NOTICE_TASK_ABOUT_TO_EXPIRE" -> {
                // V2 opens the whole task list. Any other value, including a null bean, opens the
                // single task by objectId.
                if (bean?.ver == "V2") {
                    //任务列表
                    startActivity(Intent(context, NewTaskListActivity::class.java))
                } else {
                    val intent = Intent(requireContext(), NewTaskDetailsActivity::class.java)
                    intent.putExtra("TaskId", type.objectId)
                    startActivity(intent)
                }
            }

            NoticeType.NOTICE_RECEIVE_SELF_CHECK_TASK.name, NoticeType.NOTICE_SELF_CHECK_TASK_ABOUT_TO_EXPIRE.name -> {
                val intent = Intent(requireContext(), NewTaskListActivity::class.java)
                // Self-check notices send TASK_TYPE 2; the receive-task delete branch below sends
                // 1.
                intent.putExtra("TASK_TYPE", 2)
                startActivity(intent)
            }

            NoticeType.NOTICE_SELF_CHECK_TASK_DELETE.name -> {
                val intent = Intent(requireContext(), NewTaskListActivity::class.java)
                intent.putExtra("TASK_TYPE", 2)
                startActivity(intent)
            }

            "NOTICE_RECTIFY_TASK_DONE" -> {
                // Shares jumpToReportDetail with the other patrol report categories, so the
                // version in extras decides the screen.
                jumpToReportDetail(type)
            }

            "NOTICE_ARRIVE_STORE" -> {

            }

            "NOTICE_CREATE_TASK_DONE" -> {
                // Same split as the receive-task branch, except bean is read without a safe call.
                if (bean.ver == "V2") {
                    //任务列表
                    startActivity(Intent(context, NewTaskListActivity::class.java))
                } else {
                    val intent = Intent(requireContext(), NewTaskDetailsActivity::class.java)
                    intent.putExtra("TaskId", type.objectId)
                    startActivity(intent)
                }
            }

            "NOTICE_PATROL_REPORT_COMMITTED" -> {
                jumpToReportDetail(type)
            }

            "NOTICE_RECEIVE_TASK_DELETE" -> {
                val intent = Intent(context, NewTaskListActivity::class.java)
                intent.putExtra("TASK_TYPE", 1)
                startActivity(intent)
            }

            "NOTICE_PATROL_REPORT_VALIDATING" -> {
                jumpToReportDetail(type)
            }

            "NOTICE_PATROL_REPORT_CORRECTING" -> {
                jumpToReportDetail(type)
            }

            NoticeType.NOTICE_PROCESS_PATROL.name -> {
                jumpToProcessReportDetail(type)
            }

            "POS_ABNORMAL_WARNING" -> {
                // Builds the model the submit screen expects: store and id from the content,
                // purchase time from extras. A null bean leaves purchaseTime null.
                val getCashierPollModel = CashierPollModel()
                getCashierPollModel.storeId = type.storeId
                getCashierPollModel.purchaseTime = bean?.purchaseTime
                getCashierPollModel.id = type.objectId
                val intent = Intent(requireContext(), CashierReportSubmitActivity::class.java)
                intent.putExtra("CashierPollModel", getCashierPollModel)
                startActivity(intent)
            }

            "SNAP_PATROL_ISSUE_MSH_PUSH" -> {
                val intent = Intent(requireContext(), DealRecordDetailActivity::class.java)
                intent.putExtra("imageId", bean.snapImageId)
                intent.putExtra("recordId", bean.id)
                startActivity(intent)
            }

            NoticeType.NOTICE_PATROL_REPORT_SCORING.name, NoticeType.NOTICE_PATROL_REPORT_FILL_FORM.name, NoticeType.NOTICE_PATROL_GOING_TO_OVERDUE.name -> {
                jumpToReportDetail(type)
            }

            NoticeType.NOTICE_POS_PATROL_REPORT_COMMITTED.name, NoticeType.NOTICE_POS_PATROL_REPORT_VALIDATING.name -> {
                jumpToPosReportDetail(type)
            }

            NoticeType.NOTICE_DEVICE_ABNORMAL.name -> {
                //设备异常
                startActivity(Intent(requireContext(), DeviceListSummaryActivity::class.java))
            }

            else -> {
                //低版本
                val intent = Intent(requireContext(), OverallSituationAlertDialog::class.java)
                // The dialog is started as an activity, with NEW_TASK added to its launch flags.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("type", "LOW_VERSION")
                startActivity(intent)
            }

        }
    }

    /**
     * V2 and V3 both open the newer detail screens, split by objectType. Any other ver, or a null
     * map, opens NewShopReportDetailsActivity. Example: ver V3 with objectType CASHIER_INSPECT
     * opens the cashier inspection screen with uuid set to objectId.
     */
    private fun jumpToReportDetail(type: NewsContentModel) {
        val extrasMap: Map<*, *>? = Gson().fromJson(type!!.extras, MutableMap::class.java)
        // The map values are plain objects, so this is an equality check against the strings; a
        // non-string ver never matches.
        if (extrasMap?.get("ver") == "V2" || extrasMap?.get("ver") == "V3") {
            if (type?.objectType == "CASHIER_INSPECT") {
                val intent = Intent(requireContext(), CashierInspectionReportDetailsActivity::class.java)
                intent.putExtra("uuid", type?.objectId ?: "")
                startActivity(intent)
            } else {
                val intent = Intent(requireContext(), PatrolReportDetailActivityV2::class.java)
                intent.putExtra("rePortId", type?.objectId)
                startActivity(intent)
            }
        } else {
            val intent = Intent(requireContext(), NewShopReportDetailsActivity::class.java)
            intent.putExtra("rePortId", type?.objectId)
            startActivity(intent)
        }
    }

    /**
     * Same version split as jumpToReportDetail, but the patrol screens take reportId from extras
     * instead of objectId and open nothing when it is empty. The cashier path still uses objectId.
     */
    private fun jumpToProcessReportDetail(type: NewsContentModel) {
        val extrasMap: Map<*, *>? = Gson().fromJson(type!!.extras, MutableMap::class.java)
        val reportId = extrasMap?.get("reportId")?.toString()
        if (extrasMap?.get("ver") == "V2" || extrasMap?.get("ver") == "V3") {
            if (type?.objectType == "CASHIER_INSPECT") {
                val intent = Intent(requireContext(), CashierInspectionReportDetailsActivity::class.java)
                intent.putExtra("uuid", type?.objectId ?: "")
                startActivity(intent)
            } else {
                if (TextUtils.isEmpty(reportId))
                    return
                val intent = Intent(requireContext(), PatrolReportDetailActivityV2::class.java)
                intent.putExtra("rePortId", reportId)
                startActivity(intent)
            }
        } else {
            if (TextUtils.isEmpty(reportId))
                return
            val intent = Intent(requireContext(), NewShopReportDetailsActivity::class.java)
            intent.putExtra("rePortId", reportId)
            startActivity(intent)
        }
    }

    /**
     * Only CASHIER_INSPECT objects open a screen; other POS report notices do nothing.
     */
    private fun jumpToPosReportDetail(type: NewsContentModel) {
        if (type?.objectType == "CASHIER_INSPECT") {
            val intent = Intent(requireContext(), CashierInspectionReportDetailsActivity::class.java)
            intent.putExtra("uuid", type?.objectId ?: "")
            startActivity(intent)
        }
    }

    /**
     * Values of the "type" argument. Every when block sends anything other than 1 or 2 to the
     * management branch.
     */
    companion object {
        const val BUSINESS_MESSAGE = 1
        const val DEVICE_MESSAGE = 2
        const val MANAGEMENT_MESSAGE = 3
    }
}
