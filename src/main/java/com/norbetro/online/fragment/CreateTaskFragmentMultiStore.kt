/*
 * Collects the fields of a multi-store patrol task (name, patrol type, executor, stores, template,
 * time range, optional video time range, remark and report receivers) and submits them to the
 * server. Name, executor, times, remark and receivers come back through onActivityResult, keyed by
 * the companion's codes. Store and template pickers are fed by sticky EventBus request events and
 * answer with result events, which are accepted only when they carry TAG and the matching request
 * code. Stores can be picked only after an executor, because the store list is filtered by that
 * executor, and picking a new executor clears the stores already chosen. SubmitTask checks the
 * fields in a fixed order, then builds a CreateTaskModel and sends it with a blocking call on a
 * background thread, reporting the outcome on the UI thread.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norbetro.online.R
import com.norbetro.online.activity.AddRemarkActivity
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.newactivity.CheckPeopleActivity
import com.norbetro.online.activity.newactivity.InPutTaskNameActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.TemplateSelectorActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.getPatrolNameByType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.TemplateSelectorResultEvent
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.CreateTaskModel
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast

import com.bigkoo.pickerview.OptionsPickerView
import kotlinx.android.synthetic.main.create_task_fragment_multi_store.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Holds every selection in fields until SubmitTask reads them; the synthetic view properties it
 * uses are only valid while the fragment's view exists.
 */
class CreateTaskFragmentMultiStore : BaseFragment() {

    /**
     * Filled in initView from the same taskSubType enum as mTaskSubType; stays null if that read
     * fails.
     */
    var mSubTaskType: EnumsModel.EnumsBean.TaskSubTypeBean? = null // 子类型枚举
    var mTaskSubType: EnumsModel.EnumsBean.TaskSubTypeBean? = null // 任务类型枚举

    private var selectedShopIds: String? = null // 选择的门店 id
    /**
     * Store ids sent as storeIds. onStoreChoosen replaces this list, it is passed back as the
     * preselection when the store selector opens, and it is emptied whenever a new executor is
     * returned. SubmitTask refuses an empty list.
     */
    private var selectedShopIdList = arrayListOf<String>() // 代表选择的门店的[id]

    /**
     * Defaults handed to SelectTimeActivity. 86400000 ms is one day, so the end is six days later:
     * 518,400,000 ms fits in Int before being added to the Long. The picker's result goes to
     * startTimeResult/endTimeResult and not here, so the picker opens from these defaults each
     * time.
     */
    var startTime = System.currentTimeMillis()// 开始时间
    var endTime = startTime + 86400000 * 6// 结束时间

    /**
     * Zero until a time result arrives. SubmitTask checks the time label text rather than these
     * values.
     */
    var startTimeResult: Long = 0// 开始时间 ：服务器需要
    var endTimeResult: Long = 0// 结束时间 ：服务器需要

    /**
     * Zero means no video time was chosen; such values are sent as null, and the picker opens at
     * the current time while either one is zero.
     */
    var videoShopStartTime: Long = 0// 视频巡店开始时间
    var videoShopEndTime: Long = 0// 视频巡店结束时间
    var taskName = ""
    var mRemark = ""// 备注
    var mTaskshopway = ""// 巡店方式

    var Task_ShopID: String? = null
    /**
     * Set by the template result event (null name becomes "") or by a TEMPLATE_ID result. It may
     * still be null at submit, because no check covers it.
     */
    var Task_TemplateID: String? = null// 巡店模板ID
    /**
     * Executor chosen through CheckPeopleActivity. packStoreRequestEvent reads its first entry's
     * groupGuid, and each result replaces the whole list.
     */
    var shopPersonModels = arrayListOf<SimpleShopModel>()// 巡店人员
    var shopPersonID: String? = null
    /**
     * Report receivers. SubmitTask requires at least one, and only entries with a non-empty
     * groupGuid are sent.
     */
    var RePortReceModels = arrayListOf<SimpleShopModel>()// 报告接收人
    var RePortReceID: String? = null
    var mSimpleShopModel: SimpleShopModel = SimpleShopModel()// 门店人员
    /**
     * Identifies the template request inside the sticky event and in onSelectTemplateEvent; it is
     * never passed to startActivityForResult.
     */
    private var REQUEST_TEMPLATE = 201


    companion object {
        /**
         * Sent as requestClassName in selector requests. Result events whose requestClassName
         * differs are ignored, so other screens using the same selectors do not change this one.
         */
        const val TAG = "CreateTaskFragmentMultiStore"

        /**
         * Request codes given to startActivityForResult and compared in onActivityResult, despite
         * the RESULT_ names.
         */
        val RESULT_CODE_TASKNAME = 0 // 返回的任务名称
        val RESULT_CODE_STORESHOP = 1 // 返回的门店
        val RESULT_CODE_SHOPTEMPLATE = 2 // 返回的巡店模板
        val RESULT_CODE_SHOPWAY = 3 // 返回的巡店方式
        val RESULT_CODE_SHOPPERSONNEL = 4 // 返回的执行人
        val RESULT_CODE_TIME = 5// 返回的时间
        val RESULT_CODE_REMINDREUL = 6// 返回的提醒规则
        val RESULT_CODE_ADDIDEA = 7// 返回的备注
        val RESULT_CODE_RECEIVEREPORT = 8// 返回接收报告人
        val RESULT_CODE_VEDIOSHOPTIME = 9// 返回视频巡店时间
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.create_task_fragment_multi_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering once per created view matches the unregister in onDestroyView. Registering a
        // subscriber that is already registered makes EventBus throw.
        EventBus.getDefault().register(this)
        initView()
        initListener()
    }

    /**
     * The subscriber is unregistered when the fragment is being removed, or at the latest when its
     * view is destroyed. A stopped but kept fragment still receives events.
     */
    override fun onStop() {
        super.onStop()
        if (isRemoving) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        // onStop may already have unregistered a fragment that is being removed, so the check
        // keeps the second unregister from running.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    private fun initView() {
        // If the enum data is not available, any exception here is printed and both fields stay
        // null.
        try {
            mSubTaskType = DataManager.getInstance().enumModel.enums?.taskSubType // 子类型枚举
            mTaskSubType = DataManager.getInstance().enumModel.enums?.taskSubType // 任务类型枚举
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTemplateEvent(event: TemplateSelectorResultEvent) {
        // The selectors post results for every caller, so events meant for another screen are
        // dropped here.
        if (event.param.requestClassName != TAG) {
            return
        }

        if (event.param.requestCode == REQUEST_TEMPLATE) {
            val data = event.param.copy()
            // A missing node name shows as empty text, and a missing id is stored as "" rather
            // than null.
            tv_task_shoptemplate.text = data.rootNode.nodeName ?: ""
            Task_TemplateID = data.rootNode.nodeId ?: ""
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosen(event: StoreSelectorResultEvent) {
        if (event.param.requestClassName != TAG) {
            return
        }
        val data = event.param.copy()
        // Must equal the request code set in packStoreRequestEvent; other store requests carrying
        // this TAG are ignored.
        if (data.requestCode == 16715778) { // 按执行人筛选门店的请求码
            selectedShopIdList = data.rootNode.selectedLeaveNodeIdList
            // The label shows only the count of selected stores, formatted into the
            // have_choosen_stores string.
            tv_task_store.text = String.format(resources.getString(R.string.have_choosen_stores),
                    selectedShopIdList.size)
        }
    }

    private fun packStoreRequestEvent(): SelectorRequestEvent {
        // The current selection is passed so the selector opens with those stores already chosen.
        val param = SelectorRequestParam(selectedShopIdList)
        param.requestClassName = TAG

        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.filterStoreByUser = true
        filterParam.filterNoStore = true
        // Precondition: shopPersonModels is not empty, which the store row's click handler checks
        // before calling. A null groupGuid becomes "".
        filterParam.userIdsToFilterStore = arrayListOf(shopPersonModels[0].groupGuid ?: "")

        param.filterParam = filterParam
        param.requestCode = 16715778 // 按执行人筛选门店的请求码

        return SelectorRequestEvent(param)
    }

    private fun initListener() {

        // 进入编辑任务名称
        re_Task_Name.setOnClickListener {
            val intent = Intent(activity, InPutTaskNameActivity::class.java)
            startActivityForResult(intent, RESULT_CODE_TASKNAME)
        }

        // 选择门店 【选择执行人后才可进入】
        re_Task_store.setOnClickListener {
            if (shopPersonModels.isEmpty()) {
                val str = resources.getString(R.string.pls_select_patrol_executor)
                koToast(str)
                return@setOnClickListener
            }
            // Posted sticky so StoreSelectorActivity, which subscribes only after it starts, still
            // gets the last request.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(Intent(activity, StoreSelectorActivity::class.java))
        }

        // 选择巡店模板
        re_Task_shoptemplate.setOnClickListener {
            // The template request goes out the same sticky way. Its answer arrives in
            // onSelectTemplateEvent, not in onActivityResult.
            EventBus.getDefault().postSticky(
                    SelectorRequestEvent(
                            SelectorRequestParam(
                                    emptyList(),
                                    TemplateSelectorActivity.TemplateFilterParam(true),
                                    REQUEST_TEMPLATE,
                                    requestClassName = TAG
                            )
                    )
            )
            val intent = Intent(activity, TemplateSelectorActivity::class.java)
            startActivity(intent)
        }

        // 巡店类型改变
        re_Task_shopway.setOnClickListener {
            // Labels are built in patrolTypeList order, so the picker's options1 index points
            // straight back into patrolTypeList.
            val ops = arrayListOf<Any>()
            for (s in patrolTypeList) {
                ops += getPatrolNameByType(s, requireContext())
            }

            val pickerView = PickerViewHelper.buildPicker(requireContext(), OptionsPickerView.OnOptionsSelectListener { options1, _, _, _ ->
                currentPatrolTypeIndex = options1
                onPatrolTypeChanged()
            })

            pickerView.setPicker(ops)

            // -1 means no type has been picked yet; otherwise the picker reopens on the previous
            // choice.
            if (currentPatrolTypeIndex != -1) {
                pickerView.setSelectOptions(currentPatrolTypeIndex)
            }
            pickerView.show()
        }

        // 视频巡店的时间进入
        re_videoshop_Time.setOnClickListener {

            val intent = Intent(activity, SelectTimeActivity::class.java)

            // Both stored video times are reused only when both are set. Otherwise the picker gets
            // the current time for both start and end.
            if (videoShopStartTime != 0L && videoShopEndTime != 0L) { // 界面传递的时间[这里是默认的时间]
                intent.putExtra("startTime", videoShopStartTime)
                intent.putExtra("endTime", videoShopEndTime)
            } else {
                intent.putExtra("endTime", System.currentTimeMillis())
                intent.putExtra("startTime", System.currentTimeMillis())
            }

            intent.putExtra(SelectTimeActivity.TIME_TYPE, 2) // 视频巡店
            startActivityForResult(intent, RESULT_CODE_VEDIOSHOPTIME)
        }

        // 巡店人员【执行人】
        re_Task_shoppersonnel.setOnClickListener {
            val intent = Intent(activity, CheckPeopleActivity::class.java)
            intent.putExtra(CheckPeopleActivity.INTERFACETYPE, CheckPeopleActivity.CREATASK_TYPE)
            // The current executor list is passed back so the picker shows it as selected.
            intent.putExtra("CHOOSE_MODEL", shopPersonModels)
            intent.putExtra("KEY_SELECTION_TYPE", 0) // 执行人只能选择一个
            startActivityForResult(intent, RESULT_CODE_SHOPPERSONNEL)
        }
        // 设置巡店时间
        re_Task_timequantum.setOnClickListener {
            val intent = Intent(activity, SelectTimeActivity::class.java)
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 1) // 普通巡店
            startActivityForResult(intent, RESULT_CODE_TIME)
        }
        // 设置提醒规则
        re_Task_remindrules.setOnClickListener {

        }
        // 添加备注
        re_Task_addidea.setOnClickListener {
            val intent = Intent(activity, AddRemarkActivity::class.java)
            intent.putExtra("index", RESULT_CODE_ADDIDEA)
            intent.putExtra("remarkinfo", mRemark)
            startActivityForResult(intent, RESULT_CODE_ADDIDEA)
        }
        // 设置报告接收人
        re_Task_receivereport.setOnClickListener {
            // Same picker as the executor row, but without KEY_SELECTION_TYPE, and it starts from
            // the current receivers.
            val intent = Intent(activity, CheckPeopleActivity::class.java)
            intent.putExtra(CheckPeopleActivity.INTERFACETYPE, CheckPeopleActivity.CREATASK_TYPE)
            intent.putExtra("CHOOSE_MODEL", RePortReceModels)
            startActivityForResult(intent, RESULT_CODE_RECEIVEREPORT)
        }
        btn_execute_submit.setOnClickListener {
            SubmitTask()
        }
    }

    /**
     * The order of this list defines the meaning of currentPatrolTypeIndex and of the picker
     * indices; the chosen name is sent as taskSubType.
     */
    private var patrolTypeList = arrayListOf(
            PatrolTaskSubType.PATROL_REALTIME.name,
            PatrolTaskSubType.PATROL_LIVE.name,
            PatrolTaskSubType.PATROL_VIDEO.name
    )

    /**
     * Stays -1 until the picker returns a choice; SubmitTask refuses to send while it is -1.
     */
    internal var currentPatrolTypeIndex = -1 // 巡店类型的索引

    internal fun onPatrolTypeChanged() {
        // Precondition: currentPatrolTypeIndex is a valid index, which holds because only the
        // picker callback sets it before this call.
        val currentType = patrolTypeList[currentPatrolTypeIndex]

        // The video-time row and its divider are visible only for the video patrol type.
        if (currentType == PatrolTaskSubType.PATROL_VIDEO.name) {
            re_videoshop_Time.visibility = View.VISIBLE
            view_line.visibility = View.VISIBLE
        } else {
            re_videoshop_Time.visibility = View.GONE
            view_line.visibility = View.GONE
        }
        tv_task_shopway.text = getPatrolNameByType(currentType, requireContext())
    }

    //返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves all fields and labels as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_CODE_TASKNAME) {
                taskName = data?.getStringExtra("taskName") ?: ""
                tv_task_Name.text = taskName
            } else if (requestCode == RESULT_CODE_STORESHOP) { // 这个currentCode没用了，下面的onStoreChoosen代替了
            } else if (requestCode == RESULT_CODE_SHOPTEMPLATE) {
                // 名称
                val templateName = data?.getStringExtra("TEMPLATE_NAME")
                tv_task_shoptemplate.text = templateName
                // Id
                Task_TemplateID = data?.getStringExtra("TEMPLATE_ID")
            } else if (requestCode == RESULT_CODE_SHOPPERSONNEL) { // 巡店人员
                shopPersonID = data?.getStringExtra("CHOOSE_ID");
                val models = data?.getSerializableExtra("CHOOSE_MODEL") as ArrayList<SimpleShopModel>
                // The label shows the first model's groupName. An empty result leaves the label
                // text unchanged but still empties shopPersonModels.
                if (models.isNotEmpty()) {
                    tv_task_shoppersonnel.text = models[0].groupName
                }
                // 替换掉数据
                shopPersonModels.clear()
                shopPersonModels.addAll(models)
            } else if (requestCode == RESULT_CODE_TIME) { // 巡店时间

                // Missing extras give 0. The label shows both ends formatted by getYearMonth, and
                // SubmitTask treats that non-empty label as a chosen time.
                startTimeResult = data?.getLongExtra("startTime", 0) ?: 0
                endTimeResult = data?.getLongExtra("endTime", 0) ?: 0
                tv_task_timequantum.text = (getYearMonth(startTimeResult) + " - "
                        + getYearMonth(endTimeResult))

            } else if (requestCode == RESULT_CODE_REMINDREUL) { // 提醒规则

            } else if (requestCode == RESULT_CODE_ADDIDEA) { // 备注
                mRemark = data?.getStringExtra("remark") ?: ""
                // The label shows a hint string in both cases, never the remark text; only the
                // wording changes once a remark exists.
                if (!TextUtils.isEmpty(mRemark)) {
                    tv_task_addidea.text = getString(R.string.txt_edit_remark_hint)
                } else {
                    tv_task_addidea.text = getString(R.string.txt_please_input_hint)
                }
            } else if (requestCode == RESULT_CODE_RECEIVEREPORT) { // 报告接收人
                RePortReceID = data?.getStringExtra("CHOOSE_ID")
                val models = data?.getSerializableExtra("CHOOSE_MODEL") as ArrayList<SimpleShopModel>
                RePortReceModels.clear()
                RePortReceModels.addAll(models)
                // The receiver count is shown only when CHOOSE_ID is non-empty, so an empty id
                // leaves the old label even though the list was replaced.
                if (!TextUtils.isEmpty(RePortReceID)) {
                    tv_task_receivereport.text =
                            String.format(getString(R.string.str_count_of_person), RePortReceModels.size.toString())
                }
            } else if (requestCode == RESULT_CODE_VEDIOSHOPTIME) { // 视频巡店时间

                // 0 here means no video time, and SubmitTask then sends null for it.
                videoShopStartTime = data?.getLongExtra("startTime", 0) ?: 0
                videoShopEndTime = data?.getLongExtra("endTime", 0) ?: 0
                tv_task_videoshop_time.text = (getYearMonth(videoShopStartTime) + " - "
                        + getYearMonth(videoShopEndTime))
            }
            // 清除当前界面的数据
            resetData(requestCode)
        }
    }

    // 清除当前的数据
    private fun resetData(requestCode: Int) {
        // Stores were filtered by the previous executor, so they are dropped. Example: executor A
        // with 5 stores, then executor B is returned, giving an empty list and the label back to
        // pls_choose.
        if (requestCode == RESULT_CODE_SHOPPERSONNEL) {// 只要重新选择执行人，就清掉选中的shopId
            selectedShopIds = ""
            selectedShopIdList.clear()
            tv_task_store.text = context?.getString(R.string.pls_choose)
        }
    }

    // 提交
    private fun SubmitTask() {
        // The name is read from the label, which only the task-name result sets, rather than from
        // taskName.
        val strName = tv_task_Name.text.toString().trim()
        val timequantum = tv_task_timequantum.text.toString().trim()
        // Checks run in order (name, patrol type, executor, stores, time, receivers); the first
        // failure shows its toast and nothing is sent.
        if (TextUtils.isEmpty(strName)) {
            koToast(resources.getString(R.string.toast_edit_task_name))
            return
        }
        if (currentPatrolTypeIndex == -1) {
            koToast(resources.getString(R.string.please_choose_shop_way))
            return
        }
        if (TextUtils.isEmpty(shopPersonID)) {
            koToast(resources.getString(R.string.pls_select_patrol_executor))
            return
        }
        if (selectedShopIdList.isEmpty()) {
            koToast(resources.getString(R.string.toast_choose_task_shop))
            return
        }
        if (TextUtils.isEmpty(timequantum)) {
            koToast(resources.getString(R.string.toast_edit_task_time))
            return
        }
        if (RePortReceModels.isEmpty()) {
            koToast(resources.getString(R.string.Please_select_report_receiver))
            return
        }

        // More than 200 stores shows the dialog with a waiting message: 201 stores shows it, 200
        // uses the plain dialog.
        if (selectedShopIdList.size > 200) {
            showWaitDialog(false, resources.getString(R.string.waiting_for_creating_task))
        } else {
            showWaitDialog(false)
        }

        // doAsync runs the blocking execute() off the main thread; the outcome is passed to
        // uiThread through bean and isSucceed.
        doAsync {
            var bean: CommonResp<*>? = null
            var isSucceed = false
            val call = RetrofitManager.noTimeOutService.createTaskSinglePerson(
                    RetrofitManager.switchModelToBody(
                            CreateTaskModel().apply {
                                // The index is valid here because SubmitTask already returned when
                                // it was -1.
                                taskSubType = patrolTypeList[currentPatrolTypeIndex]
                                name = strName
                                expectStartTime = startTimeResult
                                expectFinishTime = endTimeResult
                                // Zero means no video time was set, so the field is sent as null.
                                videoStartTime = if (videoShopStartTime == 0L) {
                                    null
                                } else {
                                    videoShopStartTime
                                }
                                videoEndTime = if (videoShopEndTime == 0L) {
                                    null
                                } else {
                                    videoShopEndTime
                                }
                                remark = mRemark
                                status = "TODO"
                                executor = shopPersonID //    执行人id

                                templateId = Task_TemplateID  //    任务模板id

                                // Entries whose groupGuid is null or empty are skipped. For
                                // example, three receivers with one null guid send two ids.
                                val receiver = arrayListOf<String>()
                                for (p in RePortReceModels) {
                                    if (!TextUtils.isEmpty(p.groupGuid)) {
                                        receiver += p.groupGuid!!
                                    }
                                }
                                storeIds = selectedShopIdList // 门店id
                                handlers = receiver // 接收报告人Id
                            }
                    )
            )
            // Any exception while executing or converting is printed and leaves isSucceed false,
            // so the failure branch runs.
            try {
                val response = call.execute()
                bean = RetrofitManager.transFormer<Any>(response)
                // A null bean throws here, which the catch above turns into a failure with no
                // error description.
                if (bean!!.isSucceed) {
                    isSucceed = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSucceed) {
                    // The hosting activity returns RESULT_OK with its own launching intent and
                    // then finishes.
                    val intent = activity?.intent
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                    koToast(resources.getString(R.string.txt_submit_sucess))
                } else {
                    val errorDescription = bean?.errorDescription
                    // An error description that is empty or the literal text "null" is replaced
                    // with the generic failure message.
                    val errorMsg = if ("null" == errorDescription || TextUtils.isEmpty(errorDescription)) {
                        resources.getString(R.string.txt_submit_filad)
                    } else {
                        errorDescription
                    }
                    koToast(errorMsg.toString())
                }
                // The wait dialog is dismissed after either outcome.
                cancleDialog()
            }
        }
    }
}
