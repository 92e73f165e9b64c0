/*
 * Wraps the server-side patrol store workflow: each method builds a Retrofit call through
 * RetrofitManager, runs it synchronously with execute(), and passes the response through
 * RetrofitManager.transFormer. Methods returning a bean or Boolean give data only when the
 * response reports success, and fall back to null or false on failure or on any caught exception.
 * The other methods return what transFormer gives as is, and null only when an exception is
 * caught. Because execute() blocks, callers must be off the main thread; deleteInstanceAsync alone
 * moves its own work to Dispatchers.IO, using the shared mainScope.
 */
package com.norbetro.online.manager

import android.content.Context
import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.model.patrolprocess.PatrolProcessFormBean
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.model.patrolprocess.PatrolProcessStepBean
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.UserInfoModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 巡店流程管理类， 基于服务端的巡店流程定制
 */
object PatrolProcessManager {

    // 是否在巡店任务结束后走检查流程
    var processInspectionCommon = false
    @JvmName("processInspectionCommonOf") fun getProcessInspectionCommon() = processInspectionCommon
    @JvmName("processInspectionCommonTo") fun setProcessInspectionCommon(value: Boolean) { processInspectionCommon = value }
    // 流程中的状态字段定义

    const val PROCESS_STATUS_PATROL = "PATROL_STORE"                    //巡查
    /**
     * Gets the same patrol label as PROCESS_STATUS_PATROL in getStepStrMap and is also accepted by
     * supportProcess.
     */
    const val PROCESS_STATUS_PATROL_GTDX = "PATROL_STORE_GTDX"          //巡查
    const val PROCESS_STATUS_RECTIFY = "RECTIFY"            //整改
    const val PROCESS_STATUS_FILL_FORM = "FILL_FORM"        //填写表单
    const val PROCESS_STATUS_LAPSED = "LAPSED"              //进行到一半，过期
    const val PROCESS_STATUS_AUDIT = "CHECK"               //审核
    const val PROCESS_STATUS_TERMINATION = ""            //进行到一半结束

    /**
     * Overall instance status codes, separate from the step types above; getStatusStrMap turns
     * these into display labels.
     */
    const val PROCESSING = "PROCESSING"           //待处理
    const val OVERTIME = "OVERTIME"               //逾期未完成
    const val FINISH_OVERDUE = "FINISH_OVERDUE"   //逾期完成
    const val FINISH_ON_TIME = "FINISH_ON_TIME"   //按时完成
    /**
     * Has the same value as PROCESS_STATUS_LAPSED, so a lookup by either constant hits the same
     * key in getStepStrMap and getStatusStrMap.
     */
    const val LAPSED = "LAPSED"                   //已过期
    const val TERMINATION = "TERMINATION"         //已结束

    /**
     * Whitelist read by supportProcess.
     */
    private val SUPPORT_PROCESS = arrayListOf(
            PROCESS_STATUS_AUDIT,
            PROCESS_STATUS_RECTIFY,
            PROCESS_STATUS_PATROL,
            PROCESS_STATUS_FILL_FORM,
            PROCESS_STATUS_LAPSED,PROCESS_STATUS_PATROL_GTDX
    )

    /**
     * Builds the map on every call because the labels come from the given Context's resources; a
     * step type with no entry yields null on lookup.
     */
    fun getStepStrMap(context: Context):Map<String,String>{
        return mapOf(Pair(PROCESS_STATUS_PATROL,context.getString(R.string.str_patrol_label)),
                Pair(PROCESS_STATUS_PATROL_GTDX,context.getString(R.string.str_patrol_label)),
                Pair(PROCESS_STATUS_FILL_FORM,context.getString(R.string.str_fill_form)),
                Pair(PROCESS_STATUS_RECTIFY,context.getString(R.string.str_rectify)),
                Pair(PROCESS_STATUS_AUDIT,context.getString(R.string.audit)),
                Pair(LAPSED,context.getString(R.string.str_lapsed)))
    }

    fun getStatusStrMap(context: Context):Map<String,String>{
        return mapOf(PROCESSING to context.getString(R.string.str_to_process),
                OVERTIME to context.getString(R.string.str_overdue_incomplete),
                FINISH_OVERDUE to context.getString(R.string.str_overdue_completion_no_brackets),
                FINISH_ON_TIME to context.getString(R.string.str_finish_on_time),
                LAPSED to context.getString(R.string.str_lapsed),
                TERMINATION to context.getString(R.string.str_terminated))
    }

    /**
     * Null or empty input counts as supported; otherwise the type must be in SUPPORT_PROCESS, so
     * "RECTIFY" gives true and any unlisted code gives false.
     */
    fun supportProcess(type:String?):Boolean{
        if (TextUtils.isEmpty(type)){
            return true
        }
        return SUPPORT_PROCESS.contains(type)
    }

    // 启动流程
    fun start(storeId:String,taskId:String?=null,subType:String?=null):PatrolProcessInstanceBean?{
        // Blocks the calling thread until the server answers.
        val call = RetrofitManager.getRetrofitService().startPatrolProcess(storeId, taskId, subType)
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            // A response that is not successful returns nothing, so callers can't tell a rejected
            // start from a network error.
            if (resp.isSucceed){
                return resp.data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 填写表单
     * @param processInstanceId 流程实例ID
     * @param flowTaskId        任务ID
     * @param data              参数
     */
    fun doNext(data: Any, processInstanceId:String, flowTaskId:String,reportId:String?=null):CommonResp<PatrolProcessInstanceBean>?{
        // Unlike start, the whole response is handed back, so callers can read failure details
        // from it.
        val call = RetrofitManager.getRetrofitService().doNextPatrolProcess(processInstanceId,flowTaskId,reportId,RetrofitManager.switchModelToBodyWithNulls(data) )
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            return resp
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 填写表单, 无返回结果
     * @param processInstanceId 流程实例ID
     * @param flowTaskId        任务ID
     * @param data              参数
     */
    fun doNextNoData(data: Any, processInstanceId:String, flowTaskId:String,reportId:String?=null):CommonResp<Void>?{
        // Same call path as doNext, but against an endpoint whose response carries no data.
        val call = RetrofitManager.getRetrofitService().doNextPatrolNoData(processInstanceId,flowTaskId,reportId,RetrofitManager.switchModelToBodyWithNulls(data) )
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            return resp
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Fire and forget: the Boolean from deleteInstance is dropped, and work launched on mainScope
     * is switched to IO so the blocking call stays off the main thread.
     */
    fun deleteInstanceAsync(processInstanceId: String){
        mainScope.launch {
            withContext(Dispatchers.IO){
                deleteInstance(processInstanceId)
            }
        }
    }

    /**
     * 查询流程节点实例
     * @param processInstanceId     流程实例ID
     */
    fun queryInstance(processInstanceId: String):PatrolProcessInstanceBean?{
        // Same request as queryInstanceWithRes; this version keeps only the data of a successful
        // response.
        val call = RetrofitManager.getRetrofitService().queryPatrolProcessInstance(processInstanceId,"v3")
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            if (resp.isSucceed){
                return resp.data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * 查询流程节点实例
     * @param processInstanceId     流程实例ID
     */
    fun queryInstanceWithRes(processInstanceId: String):CommonResp<PatrolProcessInstanceBean>?{
        val call = RetrofitManager.getRetrofitService().queryPatrolProcessInstance(processInstanceId,"v3")
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 查询该步骤是否可以驳回
     */
    fun canRejectStep(processInstanceId: String,stepId:String):Boolean{
        // Gives false for a failed response, a null data field or a caught exception, so an error
        // reads the same as "cannot reject".
        val call = RetrofitManager.getRetrofitService().canRejectPatrolProcessStep(processInstanceId,stepId)
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            if (resp.isSucceed){
                return resp.data?:false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 撤回上一个决议
     */
    fun retractStep(processInstanceId: String,stepId:String):PatrolProcessInstanceBean?{
        // Returns the instance as the server reports it after retracting, or null on failure.
        val call = RetrofitManager.getRetrofitService().retractPatrolProcessStep(processInstanceId,stepId)
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            if (resp.isSucceed){
                return resp.data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * 撤回上一个决议
     */
    fun retractStepWithResp(processInstanceId: String,stepId:String):CommonResp<PatrolProcessInstanceBean>?{
        // Same request as retractStep, but the caller gets the response itself to inspect
        // failures.
        val call = RetrofitManager.getRetrofitService().retractPatrolProcessStep(processInstanceId,stepId)
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 删除流程节点实例
     * @param processInstanceId     流程实例ID
     */
    fun deleteInstance(processInstanceId: String):Boolean{
        // True only when the server reports success and its data is true; a null data field counts
        // as false.
        val call = RetrofitManager.getRetrofitService().deletePatrolProcessInstance(processInstanceId)
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            if (resp.isSucceed){
                return resp.data?:false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /***
     * 查询在流程流转过程中，填写的表单数据
     */
    fun queryFormData(processInstanceId: String):PatrolProcessFormBean?{
        // Null covers both "no form data" and any failure.
        val call = RetrofitManager.getRetrofitService().queryPatrolProcessForm(processInstanceId)
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer(response)
            if (resp.isSucceed){
                return resp.data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /***
     * 查询整改人列表
     */
    fun queryProcessRectifiers(processInstanceId: String):CommonResp<List<UserInfoModel>> ?{
        // Returns the response as is so an empty list can be told apart from a failed request.
        val call = RetrofitManager.getRetrofitService().queryProcessRectifiers(processInstanceId)
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /***
     * 查询巡店进度
     */
    fun queryProcessSchedule(processInstanceId: String):CommonResp<List<PatrolProcessStepBean>>?{
        // The schedule comes back as a list of step beans in the order the server sends them.
        val call = RetrofitManager.getRetrofitService().queryProcessSchedule(processInstanceId)
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * A SupervisorJob keeps one failed launch from cancelling the others; cancelling this job
     * cancels all work in mainScope.
     */
    val mainJob = SupervisorJob()
    /**
     * Lazy, so the scope is created on the first deleteInstanceAsync call.
     */
    private val mainScope by lazy { CoroutineScope(Dispatchers.Main + mainJob) }

}
