/*
 * Collects the fields of a new patrol task on a form screen and submits them to the server. Each
 * row opens one of three things: a child activity started for a result, a selector activity that
 * receives a sticky EventBus request tagged with TAG, or an in-place options picker. Results come
 * back through onActivityResult or through @Subscribe handlers, which ignore events whose
 * requestClassName is not TAG. Selections are kept in the mutable fields below and shown in the
 * row text views, and picking a new store clears the chosen executors through resetData.
 * SubmitTask checks that the required rows show text, then builds a CreateTaskModel on a
 * background thread, posts it, and finishes the host activity on success.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.activity.AddRemarkActivity
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.newactivity.CheckPeopleActivity
import com.norbetro.online.activity.newactivity.InPutTaskNameActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.TemplateSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.getPatrolNameByType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.TemplateSelectorResultEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.CreateTaskModel
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.create_task_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CreateTaskFragment : BaseFragment() {

    companion object {
        const val TAG = "CreateTaskFragment"
        /**
         * These codes are passed to startActivityForResult and matched against requestCode in
         * onActivityResult. They are never compared with resultCode.
         */
        val RESULT_CODE_TASKNAME = 0
        val RESULT_CODE_STORESHOP = 1
        val RESULT_CODE_SHOPTEMPLATE = 2
        val RESULT_CODE_SHOPWAY = 3
        val RESULT_CODE_SHOPPERSONNEL = 4
        val RESULT_CODE_TIME = 5
        val RESULT_CODE_REMINDREUL = 6
        val RESULT_CODE_ADDIDEA = 7
        val RESULT_CODE_RECEIVEREPORT = 8
        val RESULT_CODE_VEDIOSHOPTIME = 9  //录像巡店

        /**
         * Sent as requestCode in the template selector's sticky request and checked again in
         * onSelectTemplateEvent; 0x65 is 101, apart from the 0 to 9 codes above.
         */
        const val REQUEST_TEMPLATE = 0x65
    }

    /**
     * Taken from the host intent extra KEY_CREATE_MODE; a value of 1 together with a non-empty
     * KEY_STORE_ID makes initView preselect that store.
     */
    var defaultCreateMode = 0
    var defaultStoreId: String? = null

    /**
     * Id of the chosen store, sent as storeId; it is also put into the executor selector's filter
     * as storeIdsToFilterUser.
     */
    var Task_ShopID: String? = null
    var Task_TemplateID: String? = null
    /**
     * Id string returned by CheckPeopleActivity as CHOOSE_ID and sent as handler; the receiver row
     * count is updated only when it is non-empty.
     */
    var RePortReceID: String? = null

    var startTime: Long = System.currentTimeMillis()
    /**
     * Default range for the task time picker: now and six days later, where 6 * 24 * 3600 * 1000 =
     * 518,400,000 ms.
     */
    var endTime: Long = startTime + 6 * 24 * 3600 * 1000  //默认截止时间为六天后

    /**
     * Range returned by SelectTimeActivity, with 0 meaning not chosen yet; these values, not
     * startTime and endTime, are sent as expectStartTime and expectFinishTime.
     */
    var startTimeResult: Long = 0
    var endTimeResult: Long = 0
    /**
     * Video range for PATROL_VIDEO tasks; 0 means not chosen, and SubmitTask sends such a value as
     * null.
     */
    var videoShopStartTime: Long = 0
    var videoShopEndTime: Long = 0
    var taskName: String = ""

    var mRemark: String = ""
    var mTaskshopway: String = ""
    /**
     * Set from the user selector's selectedLeaveNodeIdStr and sent as executor; shopPersonIds
     * holds the same selection as a list and is passed back as the preselected ids when the
     * selector is reopened.
     */
    var shopPersonID: String? = null  //执行人ids

    var shopPersonIds = ArrayList<String>()
    /**
     * Receivers last chosen; handed to CheckPeopleActivity as CHOOSE_MODEL and refilled in place
     * with the list it returns.
     */
    var RePortReceModels = ArrayList<SimpleShopModel>()
    var mSimpleShopModel: SimpleShopModel = SimpleShopModel()

    /**
     * Both are filled with the same taskSubType from DataManager's enum model in initView; an
     * exception while reading it leaves them null.
     */
    var mSubTaskType: EnumsModel.EnumsBean.TaskSubTypeBean? = null
    var mTaskSubType: EnumsModel.EnumsBean.TaskSubTypeBean? = null

    /**
     * Index into patrolTypeList of the chosen patrol way, -1 while none is chosen; SubmitTask
     * refuses to submit at -1 and uses the index to pick taskSubType.
     */
    private var currentPatrolTypeIndex = -1

    /**
     * The order fixes the picker rows: index 0 realtime, 1 live, 2 video. The enum names, not the
     * display text, are what get sent.
     */
    private var patrolTypeList = arrayListOf<String>(
            PatrolTaskSubType.PATROL_REALTIME.name,
            PatrolTaskSubType.PATROL_LIVE.name,
            PatrolTaskSubType.PATROL_VIDEO.name
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.create_task_fragment,
                container, false)
    }

    /**
     * Registration happens before any selector can be opened, so the result events can be
     * delivered; initData must run before initView, which reads defaultCreateMode and
     * defaultStoreId.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)

        initData()
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initData() {
        // A missing activity or extra falls back to mode 0, and a missing store id becomes an
        // empty string, so initView skips preselection.
        defaultCreateMode = activity?.intent?.getIntExtra("KEY_CREATE_MODE", 0) ?: 0
        try {
            defaultStoreId = activity?.intent?.getStringExtra("KEY_STORE_ID") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        // Mode 1 preselects the store from the intent: its id is stored and its name shown, or an
        // empty name when DataManager finds no store for that id. An empty name still counts as no
        // store in SubmitTask and in the executor row.
        if (defaultCreateMode == 1 && !TextUtils.isEmpty(defaultStoreId)) {
            Task_ShopID = defaultStoreId
            val model = DataManager.getInstance().findStore(defaultStoreId!!)
            tv_task_store.text = model?.name ?: ""
        }

        try {
            val enums = DataManager.getInstance().enumModel.enums
            mSubTaskType = enums?.taskSubType
            mTaskSubType = DataManager.getInstance().enumModel.enums?.taskSubType
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosen(event: StoreSelectorResultEvent) {
        // Results tagged with another requestClassName are ignored; 16715777 is the same
        // requestCode this fragment puts on its own store request.
        if (event.param.requestClassName != TAG) return
        val param = event.param.copy()
        when (param.requestCode) {
            16715777 -> {
                tv_task_store.text = param.rootNode.nodeName
                Task_ShopID = param.rootNode.nodeId
                // A new store invalidates executors chosen for the old one, so resetData clears
                // them.
                resetData(RESULT_CODE_STORESHOP)
            }
        }
    }

    //选择执行人
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSelector(event: UserSelectorResultEvent) {
        // Replaces the whole executor selection with the selector's result; the row shows the
        // count, for example three ids format the person-count string with "3".
        if (event.param.requestClassName != TAG) return
        var parm = event.param.copy()
        shopPersonIds = parm.rootNode.selectedLeaveNodeIdList
        shopPersonID = parm.rootNode.selectedLeaveNodeIdStr
        tv_task_shoppersonnel.text = String.format(getString(R.string.str_count_of_person), shopPersonIds.size.toString())
    }

    private fun initListener() {

        re_Task_Name.setOnClickListener {
            val intent = Intent(activity, InPutTaskNameActivity::class.java)
            startActivityForResult(intent, RESULT_CODE_TASKNAME)
        }

        re_Task_store.setOnClickListener {
            var intent = Intent(context, StoreSelectorActivity::class.java)

            // The request is posted sticky before startActivity, so it is already held by EventBus
            // when StoreSelectorActivity starts.
            val param = SelectorRequestParam(emptyList())
            param.requestClassName = TAG

            val fcp = StoreSelectorActivity.StoreSlectorFilterParam()
            fcp.singleChoose = true
            fcp.filterNoStore = true
            param.filterParam = fcp

            param.requestCode = 16715777
            EventBus.getDefault().postSticky(SelectorRequestEvent(param))

            startActivity(intent)
        }

        re_Task_shoptemplate.setOnClickListener {
            // Positional arguments: no preselected ids, the template filter, REQUEST_TEMPLATE as
            // requestCode, and TAG so that onSelectTemplateEvent accepts the reply.
            var param = SelectorRequestParam(emptyList(), TemplateSelectorActivity.TemplateFilterParam(true),
                    REQUEST_TEMPLATE, requestClassName = TAG)
            EventBus.getDefault().postSticky(SelectorRequestEvent(param))

            val intent = Intent(activity, TemplateSelectorActivity::class.java)
            startActivity(intent)
        }

        re_Task_shopway.setOnClickListener {
            // Display names are built in patrolTypeList order, so the picker's options1 index maps
            // straight back to patrolTypeList; a previous choice is reselected when the picker
            // opens again.
            var options1ItemStrings = arrayListOf<String>()
            for (typeStr in patrolTypeList) {
                options1ItemStrings.add(getPatrolNameByType(typeStr, requireContext()))
            }
            var pvOptions = PickerViewHelper.buildPicker(requireContext(), OptionsPickerView.OnOptionsSelectListener { options1, options2, optionsindex, view ->
                currentPatrolTypeIndex = options1
                onPatrolTypeChanged()
            })
            pvOptions.setPicker(options1ItemStrings)
            if (currentPatrolTypeIndex != -1) pvOptions.setSelectOptions(currentPatrolTypeIndex)
            pvOptions.show()
        }

        re_videoshop_Time.setOnClickListener {
            val intent = Intent(activity, SelectTimeActivity::class.java)
            // Reopens on the last chosen video range; if either end is still 0, both ends start at
            // the current time. TIME_TYPE 2 is used for this picker, while the task range uses 1.
            if (videoShopStartTime != 0.toLong() && videoShopEndTime != 0.toLong()) {
                intent.putExtra("startTime", videoShopStartTime)
                intent.putExtra("endTime", videoShopEndTime)
            } else {
                intent.putExtra("endTime", System.currentTimeMillis())
                intent.putExtra("startTime", System.currentTimeMillis())
            }
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 2)
            startActivityForResult(intent, RESULT_CODE_VEDIOSHOPTIME)
        }

        re_Task_shoppersonnel.setOnClickListener {
            // Executors are filtered by store, so a store must be chosen first; the check reads
            // the shown store name, not Task_ShopID.
            val k_store_txt = tv_task_store.text.toString()
            if (TextUtils.isEmpty(k_store_txt.trim())) {
                koToast(getString(R.string.toast_choose_task_shop))
                return@setOnClickListener
            }
            var param = SelectorRequestParam(shopPersonIds)
            param.requestClassName = TAG
            var filter = UserSelectorActivity.UserSlectorFilterParam()
            // The filter carries the task_manager authority code and the chosen store id, with an
            // empty string when no id is set; the current shopPersonIds go in as preselected.
            filter.authorityCode = "task_manager"
            filter.storeIdsToFilterUser = arrayListOf(Task_ShopID ?: "")
            param.filterParam = filter

            var stickEvent = SelectorRequestEvent(param)

            val intent = Intent(context, UserSelectorActivity::class.java)
            EventBus.getDefault().postSticky(stickEvent)
            startActivity(intent)
        }

        re_Task_timequantum.setOnClickListener {
            val intent = Intent(activity, SelectTimeActivity::class.java)
            // Opens on the last returned range, or on the six-day default when none has been
            // returned yet.
            intent.putExtra("startTime", if (startTimeResult != 0.toLong()) startTimeResult else startTime)
            intent.putExtra("endTime", if (endTimeResult != 0.toLong()) endTimeResult else endTime)
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 1)
            startActivityForResult(intent, RESULT_CODE_TIME)
        }

        re_Task_remindrules.setOnClickListener {
        }

        re_Task_addidea.setOnClickListener {
            val intent = Intent(activity, AddRemarkActivity::class.java)
            intent.putExtra("index", RESULT_CODE_ADDIDEA)
            intent.putExtra("remarkinfo", mRemark)
            startActivityForResult(intent, RESULT_CODE_ADDIDEA)
        }

        re_Task_receivereport.setOnClickListener {
            val intent = Intent(activity, CheckPeopleActivity::class.java)
            intent.putExtra(CheckPeopleActivity.INTERFACETYPE, CheckPeopleActivity.CREATASK_TYPE)
            // The current receivers go in under CHOOSE_MODEL, the same extra the result is read
            // back from.
            intent.putExtra("CHOOSE_MODEL", RePortReceModels)
            startActivityForResult(intent, RESULT_CODE_RECEIVEREPORT)
        }

        btn_execute_submit.setOnClickListener {
            SubmitTask()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTemplateEvent(event: TemplateSelectorResultEvent) {
        // Only replies to this fragment's REQUEST_TEMPLATE are applied; a null node name or id
        // becomes an empty string.
        if (event.param.requestClassName != TAG) return
        if (event.param.requestCode == REQUEST_TEMPLATE) {
            val param = event.param.copy()
            tv_task_shoptemplate.text = param.rootNode.nodeName ?: ""
            Task_TemplateID = param.rootNode.nodeId ?: ""
        }
    }

    /**
     * 巡店方式后续流程处理
     */
    private fun onPatrolTypeChanged() {
        // The video time row and its divider are shown only for PATROL_VIDEO. Switching away hides
        // them but keeps any chosen video range, which SubmitTask then sends as null.
        val patrolType = patrolTypeList[currentPatrolTypeIndex]
        if (patrolType == PatrolTaskSubType.PATROL_VIDEO.name) {
            re_videoshop_Time.visibility = View.VISIBLE
            view_line.visibility = View.VISIBLE
        } else {
            re_videoshop_Time.visibility = View.GONE
            view_line.visibility = View.GONE
        }
        tv_task_shopway.text = getPatrolNameByType(patrolType, requireContext())
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled child activities change nothing; for RESULT_OK the requestCode picks which
        // field to update.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    RESULT_CODE_TASKNAME -> {
                        taskName = data?.getStringExtra("taskName") ?: ""
                        tv_task_Name.text = taskName

                    }

                    RESULT_CODE_STORESHOP -> {
                        val storeName = data?.getStringExtra("KEY_STORE_NAME")

                        tv_task_store.text = storeName
                        Task_ShopID = data?.getStringExtra("KEY_STORE_ID")

                    }

                    RESULT_CODE_SHOPTEMPLATE -> {

                    }

                    RESULT_CODE_SHOPWAY -> {

                    }
                    RESULT_CODE_SHOPPERSONNEL -> {

                    }
                    RESULT_CODE_TIME -> {

                        // A missing extra gives 0; the row shows both ends through getYearMonth,
                        // joined by " - ".
                        startTimeResult = data?.getLongExtra("startTime", 0) ?: 0
                        endTimeResult = data?.getLongExtra("endTime", 0) ?: 0

                        tv_task_timequantum.text = getYearMonth(startTimeResult) + " - " + getYearMonth(endTimeResult)

                    }
                    RESULT_CODE_REMINDREUL -> {

                    }
                    RESULT_CODE_ADDIDEA -> {
                        mRemark = data?.getStringExtra("remark") ?: ""
                        // A non-empty remark switches the row to the edit hint and an empty one
                        // back to the input hint; the remark text itself is not shown in the row.
                        if (!TextUtils.isEmpty(mRemark)) {
                            tv_task_addidea.text = getString(R.string.txt_edit_remark_hint)
                        } else {
                            tv_task_addidea.text = getString(R.string.txt_please_input_hint)
                        }
                    }
                    RESULT_CODE_RECEIVEREPORT -> {
                        RePortReceID = data?.getStringExtra("CHOOSE_ID")

                        val list = data?.getSerializableExtra("CHOOSE_MODEL") as ArrayList<SimpleShopModel>
                        // The returned list replaces the contents of RePortReceModels rather than
                        // the list object.
                        RePortReceModels.clear()
                        RePortReceModels.addAll(list)

                        if (!TextUtils.isEmpty(RePortReceID)) {
                            tv_task_receivereport.text = String.format(getString(R.string.str_count_of_person), RePortReceModels.size.toString())
                        }

                    }
                    RESULT_CODE_VEDIOSHOPTIME -> {
                        videoShopStartTime = data?.getLongExtra("startTime", 0) ?: 0
                        videoShopEndTime = data?.getLongExtra("endTime", 0) ?: 0

                        tv_task_videoshop_time.text = getYearMonth(videoShopStartTime) + " - " + getYearMonth(videoShopEndTime)
                    }
                }
                // Runs after every RESULT_OK result, but only the store request code clears
                // anything.
                resetData(requestCode)
            }
        }
    }

    /**
     * 重新选择门店后，需要重新选择执行人
     */
    private fun resetData(requestCode: Int) {
        // Clears both forms of the executor selection and puts the pls_choose text in the executor
        // row.
        if (requestCode == RESULT_CODE_STORESHOP) {
            shopPersonID = ""
            shopPersonIds.clear()
            tv_task_shoppersonnel.text = getString(R.string.pls_choose)
        }
    }

    //上传
    private fun SubmitTask() {
        // Validation reads the displayed texts rather than the ids and stops at the first empty
        // row with that row's message; the patrol way is checked through currentPatrolTypeIndex
        // instead of its text.
        val k_name_txt = tv_task_Name.text.toString().trim()
        val k_store_txt = tv_task_store.text.toString().trim()
        val k_template_txt = tv_task_shoptemplate.text.toString().trim()
        val k_way_txt = tv_task_shopway.text.toString().trim()
        val k_person_txt = tv_task_shoppersonnel.text.toString().trim()
        val timequantum_txt = tv_task_timequantum.text.toString().trim()
        val receivereport_txt = tv_task_receivereport.text.toString().trim()

        if (TextUtils.isEmpty(k_name_txt)) {
            koToast(getString(R.string.toast_edit_task_name))
            return
        }
        if (TextUtils.isEmpty(k_store_txt)) {
            koToast(getString(R.string.toast_choose_task_shop))
            return
        }
        if (currentPatrolTypeIndex == -1) {
            koToast(resources.getString(R.string.please_choose_shop_way))
            return
        }
        if (TextUtils.isEmpty(k_person_txt)) {
            koToast(resources.getString(R.string.pls_select_patrol_executor))
            return
        }
        if (TextUtils.isEmpty(timequantum_txt)) {
            koToast(getString(R.string.toast_edit_task_time))
            return
        }
        if (TextUtils.isEmpty(receivereport_txt)) {
            koToast(resources.getString(R.string.Please_select_report_receiver))
            return
        }

        // The wait dialog stays up until the uiThread block below closes it with cancleDialog, on
        // success and on failure alike.
        showWaitDialog()

        doAsync {
            // The model is built and the request executed on the background thread, using the
            // blocking execute call.
            val retrofitService = RetrofitManager.getRetrofitService()
            val createTaskModel = CreateTaskModel()
            createTaskModel.taskSubType = patrolTypeList[currentPatrolTypeIndex]
            createTaskModel.name = k_name_txt
            createTaskModel.expectStartTime = startTimeResult
            createTaskModel.expectFinishTime = endTimeResult
            // 0 means no video time was picked; it is sent as null instead of a zero timestamp, as
            // are video times on a non-video task.
            val isVideoPatrol = patrolTypeList[currentPatrolTypeIndex] == PatrolTaskSubType.PATROL_VIDEO.name
            if (videoShopStartTime == 0.toLong() || !isVideoPatrol) {
                createTaskModel.videoStartTime = null
            } else {
                createTaskModel.videoStartTime = videoShopStartTime
            }
            if (videoShopEndTime == 0.toLong() || !isVideoPatrol) {
                createTaskModel.videoEndTime = null
            } else {
                createTaskModel.videoEndTime = videoShopEndTime
            }
            createTaskModel.storeId = Task_ShopID
            createTaskModel.remark = mRemark
            createTaskModel.status = "TODO"
            createTaskModel.executor = shopPersonID
            createTaskModel.handler = RePortReceID
            createTaskModel.templateId = Task_TemplateID

            val accountResultCall = retrofitService.createTask(RetrofitManager.switchModelToBody(createTaskModel))
            var result: CommonResp<*>? = null
            var isSucceed: Boolean = false

            // Any exception from execute or transFormer, or a null result hitting the !!, is
            // caught and leaves isSucceed false, so the failure branch below runs.
            try {
                result = RetrofitManager.transFormer(accountResultCall.execute())
                isSucceed = result!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSucceed) {
                    // On success the host activity returns RESULT_OK with the intent it was
                    // started with, then finishes.
                    val intent = activity?.intent
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                    koToast(resources.getString(R.string.txt_submit_sucess))
                } else {
                    var error: String? = result?.errorDescription
                    // A missing, empty or literal "null" error description falls back to the
                    // generic submit-failed text.
                    if ("null" == error || TextUtils.isEmpty(error)) {
                        error = resources.getString(R.string.txt_submit_filad)
                    }
                    koToast(error.toString())
                }
                cancleDialog()
            }
        }
    }

}
