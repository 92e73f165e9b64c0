/*
 * Shows a preview of a patrol report held in DataManager before it is submitted. It sorts the leaf
 * check items into has-problem and no-problem lists, and a radio group switches which list the
 * adapter shows. setUpViewAndData runs the setup steps in a fixed order: setData needs the intent
 * extras from initData and the adapter from initView, and getTaskDetail reads the taskId of the
 * model that setData loaded. Mapping images are grouped by upload key and attached to check items
 * through totalCheckNodeHashMap, which prepareData fills before prepareImgData runs. The confirm
 * button posts the report on a background thread, may advance a process flow, and finishes with a
 * result code.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity
import com.norbetro.online.adapter.newadpter.NewShopReportDetailsAdapter
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.getPatrolNameByType
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.koToast

import kotlinx.android.synthetic.main.report_preview_activity_origin.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import retrofit2.Call

class ReportPreviewActivityOrigin : BaseFragmentActivity() {
    /**
     * If setData finishes because no report is stored, the later steps still run, and
     * getTaskDetail returns early because the taskId is empty.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.report_preview_activity_origin)
        initData()
        initView()
        setData()
        initListener()
        getTaskDetail()
    }

    private var mSubTaskType: EnumsModel.EnumsBean.TaskSubTypeBean? = null
    private var reportId: String? = null
    private var mNewShopReportDetailsAdapter: NewShopReportDetailsAdapter? = null
    internal var mShopReportModel: PatrolReportUploadModel? = null
    /**
     * Replaced in setData by DataManager's map, so the initial empty map is never read.
     */
    private var picUploadMap = HashMap<String,PatrolReportPicModel>()
    /**
     * Maps each upload key to an image URL; for duplicate keys only the first URL seen is kept,
     * and a null URL is stored as "".
     */
    private var picurlMapByUploadKey = HashMap<String,String>()
    // 存放无问题的item集合
    private var mRePortDetailsNoProblem = ArrayList<NewShopReportDetailsActivity.NewRePortDetailsModel>()
    // 将所有检查项都放到map中
    private var totalCheckNodeHashMap = HashMap<String,NewShopReportDetailsActivity.NewRePortDetailsModel>()
    // 存放有问题的item集合
    private var mRePortDetailsHasProblem = ArrayList<NewShopReportDetailsActivity.NewRePortDetailsModel>()
    /**
     * Sum of the no-problem leaf item scores, each truncated to an integer, computed by
     * prepareData.
     */
    private var totalScore = 0

    /**
     * Starts true, so the has-problem list is shown first.
     */
    private var showHashProblemRadio = true // ture 有问题 ，false 没有问题

    /**
     * Read from the intent; uploadNewReport uses it to choose between updating and creating a
     * report.
     */
    private var loadType = 0
    private var currentStoreName = ""
    private var currentAreaName = ""
    private var processInstanceId : String?=null
    private var flowTaskId: String? = null

    internal var taskModel: TaskListModel? = null

    /**
     * The adapter holds this same list, so refreshScoreDetail clears and refills it in place
     * instead of replacing it.
     */
    private var nodeShow = ArrayList<NewShopReportDetailsActivity.NewRePortDetailsModel>()
    /**
     * One entry per distinct mapping key, built by prepareImgData.
     */
    private var patrolPicModelList = ArrayList<PatrolReportPicModel>()

    private fun initData() {
        loadType = intent.getIntExtra("LOAD_TYPE",0)
        currentStoreName = intent.getStringExtra("STORE_NAME") ?: ""
        currentAreaName = intent.getStringExtra("STORE_AREA") ?: ""

        processInstanceId = intent.getStringExtra("processInstanceId")
        flowTaskId = intent.getStringExtra("flowTaskId")
    }

    private fun initListener() {
        btn_confirm.setOnClickListener { uploadNewReport(mShopReportModel) }

        radio_group.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                // Any change of the checked button refreshes the list, including an id that
                // matches neither case, which keeps the previous selection.
                com.kunteng.eye.R.id.rb_has_problem->{
                    showHashProblemRadio = true
                }
                com.kunteng.eye.R.id.rb_no_problem->{
                    showHashProblemRadio = false
                }

                else->{

                }
            }

            refreshScoreDetail()
        }
    }

    private fun initView() {
        // Fully transparent background.
        no_content_view.setBgColor(0x00000000)
        no_content_view.setImage(R.mipmap.no_content)
        no_content_view.setTxtVis(1)

        mSubTaskType = DataManager.getInstance().enumModel.enums?.taskSubType
        reportId = intent.getStringExtra("rePortId")
        mNewShopReportDetailsAdapter = NewShopReportDetailsAdapter(this, nodeShow)
        level_listview.adapter = mNewShopReportDetailsAdapter
    }

    /**
     * Truncates the milliseconds to whole seconds, then rounds up to whole minutes: 61500 gives 61
     * s, which gives 1 minute plus a remainder and becomes 2; 120000 gives exactly 2; 999 gives 0.
     */
    private fun getMinuts(durationMiles: Int): Int {
        val durationMinute = durationMiles / 1000
        var minute = durationMinute / 60
        if (durationMinute % 60 != 0) {
            minute++
        }
        return minute
    }

    private fun setData(){
        picUploadMap = DataManager.getInstance().picUploadMap
        for (mutableEntry in picUploadMap){
            if (!picurlMapByUploadKey.containsKey(mutableEntry.value.imgUploadKey)){
                picurlMapByUploadKey.put(mutableEntry.value.imgUploadKey,mutableEntry?.value?.imgUrl?:"")
            }
        }

        mShopReportModel = DataManager.getInstance().tempReportUploadData
        // Without a stored report there is nothing to preview, so the screen closes.
        if (mShopReportModel == null) {
            finish()
            return
        }
        // prepareData must run first because setChooseData looks items up in
        // totalCheckNodeHashMap.
        prepareData(mShopReportModel!!)
        prepareImgData()
        if (mShopReportModel != null) {
            if (TextUtils.isEmpty(mShopReportModel?.name)) {
                Tv_Title_Name.setText(R.string.name_after_upload)
                Tv_Title_Name.setTextColor(Color.parseColor("#666666"))
            } else {
                Tv_Title_Name.setText(mShopReportModel?.name)
            }
            // duration is treated as milliseconds by getMinuts.
            val minuts = getMinuts(mShopReportModel!!.duration)
            Tv_Title_Time.setText(getString(R.string.until_now) + minuts + getString(R.string.date_minute))
            tv_report_address.text = currentAreaName
            tv_report_store.text = currentStoreName
            tv_report_personnel.text = DataManager.getInstance().loginResp?.nickname

            //匹配巡店类型
            val patrolName = getPatrolNameByType(mShopReportModel?.patrolType ?: "", this)
            patrol_type?.text = patrolName

            // User-defined patrols show "--" instead of a score and a fixed template label.
            if (mShopReportModel?.patrolSubType=="PATROL_USER_DEFINED"){
                Tv_Title_score.text = "--"
                tv_report_template.text = getString(R.string.txt_custom_shop)
            }else{
                Tv_Title_score.text = "$totalScore"
                tv_report_template.text = mShopReportModel?.detail?.name ?: "--"
            }
            refreshScoreDetail()
        }
    }

    private fun prepareData(upModel: PatrolReportUploadModel) {
        //根据模板数据对巡店报告进行分类。将巡店内容划分有/无问题两类
        totalScore = 0
        // Throws if detail is null; the nodes list is cast to a mutable list.
        findRootChildItem(upModel.detail!!.nodes as MutableList<PatrolTemplateNode>)
    }

    /**
     * Depth-first walk: a node counts as a check item only when isItem is true and it has no
     * children, and the walk descends into children either way. The !! on context and isItem
     * throws if either is missing.
     */
    private fun findRootChildItem(list: List<PatrolTemplateNode>) {
        for (item in list) {
            if (item.context!!.isItem!! && (item.children == null || item.children?.size == 0)) {
                // Any other value, including empty or null, puts the item in the no-problem list
                // and adds its score.
                val hasProblem = item.context?.reportRectifyResult == "HAS_PROBLEM" // 对于检查项来说判断是否有问题的标志
                if (hasProblem) {
                    val model = NewShopReportDetailsActivity.NewRePortDetailsModel().apply {
                        this.templateId = item.context?.templateId ?: ""
                        this.templatename = item.context?.name ?: ""
                        this.uuId = item.context?.id ?: ""
                        this.remark = item.context?.remark ?: ""
                        this.reportRectifyResult = item.context?.reportRectifyResult ?: ""
                    }
                    mRePortDetailsHasProblem.add(model)
                    // Keyed by node id; a missing id becomes "", and a repeated key overwrites the
                    // map entry while both models stay in the list.
                    totalCheckNodeHashMap.put(model.uuId ?: "",model)
                } else {
                    // The score is truncated, for example 2.7 adds 2 and a null score adds 0.
                    totalScore += (item.context?.score ?: 0.0).toInt()
                    val model = NewShopReportDetailsActivity.NewRePortDetailsModel().apply {
                        this.templateId = item.context?.templateId ?: ""
                        this.templatename = item.context?.name ?: ""
                        this.uuId = item.context?.id ?: ""
                        this.remark = item.context?.remark ?: ""
                        this.reportRectifyResult = item.context?.reportRectifyResult ?: ""
                    }
                    mRePortDetailsNoProblem.add(model)
                    totalCheckNodeHashMap.put(model.uuId ?: "",model)
                }
            }

            val children = item.children ?: listOf()
            findRootChildItem(children)
        }

    }

    private fun prepareImgData(){
        // Maps an upload key to its index in patrolPicModelList.
        val hashMap = HashMap<String,Int>()
        val mapping = mShopReportModel?.detail?.mapping ?: listOf()
        //将地址相同的图片合并处理。并拿到分类的根据图片地址拿到图片url
        mapping.forEach {item->
            if (hashMap.containsKey(item.key)){
                // Mapping rows (k1,a), (k2,b), (k1,c) give two models: k1 holding {a, c} and k2
                // holding {b}.
                patrolPicModelList[hashMap[item.key]?:0].templateNodeSet?.add(item?.itemId?:"")
            }else{
                val model = PatrolReportPicModel()
                // If no uploaded picture matches the key, imgUrl stays unset.
                if (picurlMapByUploadKey.containsKey(item.key)){
                    model.imgUrl = picurlMapByUploadKey[item.key]
                }
                model.templateNodeSet.add(item?.itemId?:"")
                // Each picture group gets a fresh GUID.
                model.uuid = GuidHelper.getGuid()
                hashMap.put(item.key?:"",patrolPicModelList.size)
                patrolPicModelList.add(model)
            }

        }

        //将图片对应的为总的item拿到 然后 设置给对应的item
        patrolPicModelList.forEach {item->
            setChooseData(item)
        }
    }

    // 给图片对应的检查项添加图片
    private fun setChooseData(patrolPicModel:PatrolReportPicModel) {
        // Each node id in the group that matches a check item gets a MappinItem carrying the
        // group's URL; ids that are not leaf check items are skipped.
        patrolPicModel.templateNodeSet.forEach {item->
            if (totalCheckNodeHashMap.containsKey(item)){
                val pathList = MappinItem()
                pathList.imagePath =patrolPicModel?.imgUrl
                totalCheckNodeHashMap.get(item)?.mPics?.add(pathList)
            }
        }

    }

    /**
     * 刷新item数据
     */
    private fun refreshScoreDetail() {
        if (showHashProblemRadio) {
            nodeShow.clear()
            nodeShow.addAll(mRePortDetailsHasProblem)
        } else {
            nodeShow.clear()
            nodeShow.addAll(mRePortDetailsNoProblem)
        }

        // The empty view covers the case where the selected category has no items.
        if (nodeShow.isEmpty()) {
            no_content_view.visibility = View.VISIBLE
        } else {
            no_content_view.visibility = View.GONE
        }

        mNewShopReportDetailsAdapter?.notifyDataSetChanged()

    }

    private fun uploadNewReport(upModel: PatrolReportUploadModel?) {
        // Does nothing when no report is loaded.
        if (upModel == null) return
        showWaitDialog(false)
        doAsync {
            val retrofitService = RetrofitManager.retrofitService
            val call: Call<PatrolReportUploadModel>
            // These load types update the existing report by its id; every other type creates a
            // new report.
            if(loadType ==2 || loadType==3 || loadType==7 || loadType==53 || loadType==57){
                call = retrofitService.updateReport(upModel.id,RetrofitManager.switchModelToBody(upModel))
            }else{
                call = retrofitService.uploadNewReport(RetrofitManager.switchModelToBody(upModel))
            }
            var resp: CommonResp<PatrolReportUploadModel>? = null
            var isSucceed = false
            var errorDescription: String? = null
            try {
                // Runs synchronously on the doAsync thread; any exception leaves resp null and
                // isSucceed false.
                val retresp = call.execute()
                resp = RetrofitManager.transFormer(retresp)
                isSucceed = resp.isSucceed

            } catch (e: Exception) {
                e.printStackTrace()

            }

            // Taken from the upload response; it may be replaced by the flow step's error below.
            errorDescription = resp?.errorDescription

            // The flow advances only when process inspection is enabled and the upload succeeded;
            // its result then replaces the upload's success flag and error.
            if (PatrolProcessManager.getProcessInspectionCommon()&&isSucceed) {
                if (processInstanceId != null && flowTaskId != null && resp?.data != null) {
                    // The server's id is copied onto the model before it is passed to doNext.
                    upModel.id = resp?.data?.id
                    //推进流程到下一步
                    val flowResp = PatrolProcessManager.doNext(upModel, processInstanceId!!, flowTaskId!!, resp?.data?.id)

                    isSucceed = flowResp?.isSucceed ?: false
                    errorDescription = flowResp?.errorDescription

                }
            }


            uiThread {
                // The dialog is closed on the UI thread before the result is shown.
                cancleDialog()

                if (isSucceed) {
                    koToast(getString(R.string.txt_submit_sucess))
                    // Returns 202 when the report had a taskId but the response data carries none;
                    // every other success returns RESULT_OK.
                    if(upModel.taskId!=null){
                        if(resp?.data?.taskId == null){
                            setResult(202)
                        }else{
                            setResult(Activity.RESULT_OK)
                        }
                    }else{
                        setResult(Activity.RESULT_OK)
                    }
                    
                    finish()
                } else {
                    // An error text that is empty or the literal string "null" is replaced with
                    // the generic failure message.
                    koToast("${if("null" == errorDescription || TextUtils.isEmpty(errorDescription)) resources.getString(R.string.txt_submit_filad) else errorDescription}")
                }
            }
        }
    }

    private fun getTaskDetail(){
        // Reports without a task skip the lookup, so the task label keeps its layout default.
        if(TextUtils.isEmpty(mShopReportModel?.taskId)){
            return
        }

        showWaitDialog()
        doAsync {

            val retrofitService = RetrofitManager.retrofitService
            val call = retrofitService.getTaskDetail(mShopReportModel?.taskId)
            var resp: CommonResp<TaskListModel>? = null

            try {
                val retresp = call.execute()
                resp = RetrofitManager.transFormer(retresp)
                // Written on the background thread and read in the uiThread block that runs after
                // it.
                taskModel = resp.data

            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                cancleDialog()
                // On failure the task name is left unchanged.
                if(resp?.isSucceed == true){
                    tv_report_task.text = taskModel?.name ?: "--"
                }
            }

        }
    }

}
