/*
 * Turns a tapped notice into the screen that shows it. signRead is the entry point. For most
 * categories it first marks the message read on a background thread, and when that call returns or
 * fails it posts message 101 to two handlers on the app context from the UI thread. It then calls
 * accTypeClick straight away, without waiting for the network call. accTypeClick parses the
 * notice's extras and switches on objectCategory to build and start an Intent. The three report
 * helpers pick a detail screen from the extras' "ver" field and the notice's objectType.
 */
package com.norbetro.online.jpush

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.activity.DeviceListSummaryActivity
import com.norbetro.online.activity.MemberCommonDetailActivity
import com.norbetro.online.activity.MemberDetailActivity
import com.norbetro.online.activity.RegularDetailActivity
import com.norbetro.online.activity.ReturnCustomerInfoActivity
import com.norbetro.online.activity.WaitRevisitTodayActivity
import com.norbetro.online.activity.checkin.CheckInActivity
import com.norbetro.online.activity.comment.CommentActivity
import com.norbetro.online.activity.newactivity.CashierReportSubmitActivity
import com.norbetro.online.activity.newactivity.DealRecordDetailActivity
import com.norbetro.online.activity.newactivity.DynamicActivity
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity
import com.norbetro.online.activity.newactivity.NewTaskDetailsActivity
import com.norbetro.online.activity.newactivity.TaskCollectReportActivity
import com.norbetro.online.activity.patrolreport.CashierInspectionReportDetailsActivity
import com.norbetro.online.activity.patrolreport.PatrolReportDetailActivityV2
import com.norbetro.online.activity.task.NewTaskListActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.constant.NoticeType
import com.norbetro.online.constant.TradeCode
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.OverallSituationAlertDialog
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CashierPollModel
import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.util.SPHelper

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object ClickRouter{


    const val PUSH_TAG = "TAG"

    const val PUSH_DATA = "push_data"

    const val PUSH_MSG_ID = "push_msg_id"


    /**
     * Operation, device and check-out to-do notices skip the read call. Every category is routed
     * afterwards, so a failed read never blocks navigation.
     */
    fun signRead(type :NewsContentModel,msgId:String,context: Context){

        if(type.objectCategory != NoticeType.NOTICE_OPERATION_TYPE.name &&
                type.objectCategory != NoticeType.NOTICE_DEVICE_TYPE.name && type.objectCategory != NoticeType.NOTICE_CHECK_OUT_TODO.name){
            // Read on the calling thread before the async block starts, then captured for the
            // background call.
            val userId = SPHelper.getStringValue("USERID")
            doAsync {
                // execute() is a blocking call, which is why it runs inside doAsync and not on the
                // main thread.
                val call = RetrofitManager.getRetrofitService().sginRead(userId,msgId,"READ")
                try {
                    call.execute()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after the call returns or after its exception is printed, so the two
                // handlers are signalled even when marking the message read failed.
                uiThread {
                    // The safe calls mean nothing is sent when either handler is not set on the
                    // app context.
                    MyApp.mContext.unReadNewsNumHandler?.obtainMessage(101)?.sendToTarget()
                    MyApp.mContext.newHomeAppConfigHandler?.obtainMessage(101)?.sendToTarget()
                }
            }
        }
        // Runs on the caller's thread right after the async work is scheduled, so the screen
        // usually opens before the read call completes.
        accTypeClick(type, context)
    }


    /**
     * 新公告 待办 类型点击区分
     */
    private fun accTypeClick(type: NewsContentModel, context: Context) {
        // Parsed once for every branch, including branches that never read it. Gson returns null
        // for null input, and malformed JSON throws here before any branch is chosen, with no
        // catch in this method.
        val bean = Gson().fromJson(type.extras ,NewsContentModel.ExtrasBean::class.java)
        // Categories are matched against enum names as plain strings, plus two literal strings.
        // Any category not listed falls through to the else fallback.
        when(type.objectCategory){
            // Operation and device notices open the same DynamicActivity and differ only in the
            // noticeType extra. These are also two of the categories signRead does not mark read.
            NoticeType.NOTICE_OPERATION_TYPE.name -> {
                try {
                    val intent = Intent(context, DynamicActivity::class.java)
                    // Starting an activity from a Context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK. That is why it is set on the intents here.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("noticeType", NoticeType.NOTICE_OPERATION_TYPE.name)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            NoticeType.NOTICE_DEVICE_TYPE.name -> {
                try {
                    val intent = Intent(context,DynamicActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("noticeType", NoticeType.NOTICE_DEVICE_TYPE.name)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            NoticeType.NOTICE_WAIT_REVISIT.name -> {
                try {
                    val intent = Intent(context,WaitRevisitTodayActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // If bean or groupId is null this throws. The catch only prints the error, so
                    // no screen opens.
                    intent.putExtra("groupId",bean.groupId!!)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            //到店类型点击跳转
            NoticeType.NOTICE_MEMBER_ARRIVE_STORE.name -> {
                // The trade code chooses between vehicle-specific and common screens, and the next
                // case makes the same check. For example, with tradeCode "VEHICLE" and a null
                // objectId, MemberDetailActivity receives an empty uuid.
                if(DataManager.getInstance().tradeCode.equals(TradeCode.VEHICLE.name)){
                    val intent = Intent(context, MemberDetailActivity::class.java)
                    intent.putExtra("uuid", type.objectId ?: "")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }else{
                    val intent = Intent(context, MemberCommonDetailActivity::class.java)
                    // Unlike the vehicle branch, objectId is passed through as is, so it may be
                    // null.
                    intent.putExtra(MemberCommonDetailActivity.KEY_CUSTOMER_ID, type.objectId)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }
            NoticeType.NOTICE_CUSTOMER_ARRIVE_STORE.name -> {
                if(DataManager.getInstance().tradeCode.equals(TradeCode.VEHICLE.name)){
                    val intent = Intent(context, RegularDetailActivity::class.java)
                    intent.putExtra("type", 1)
                    // Passes the whole parsed bean, which requires ExtrasBean to be Serializable
                    // or Parcelable for this putExtra overload to compile.
                    intent.putExtra("extras", bean!!)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }else{
                    val intent = Intent(context, ReturnCustomerInfoActivity::class.java)
                    intent.putExtra("CUSTOMER_ID", bean.customerId)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }
            NoticeType.NOTICE_BLACK_VISIT_STORE.name -> {//黑名单消息
                val intent = Intent(context,ReturnCustomerInfoActivity::class.java)
                intent.putExtra("CUSTOMER_ID", bean.customerId)
                intent.putExtra("IS_FILTER", true)//跳转展示黑名单筛选
                intent.putExtra("Filter_TYPE",context.getString(R.string.str_show_blacklist))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

            NoticeType.NOTICE_TASK_GATHER_CREATE.name -> {
                val intent = Intent(context, TaskCollectReportActivity::class.java)
                intent.putExtra("rePortId", type.objectId)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

            NoticeType.NOTICE_RECEIVE_TASK.name,
            NoticeType.NOTICE_TASK_ABOUT_TO_EXPIRE.name ->{
                //老任务版本 V1
                if(bean.ver == "V2"){
                    val intent = Intent(context,NewTaskListActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }else{
                    val intent = Intent(context, NewTaskDetailsActivity::class.java)
                    intent.putExtra("TaskId", type.objectId)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }
            NoticeType.NOTICE_RECTIFY_TASK_DONE.name -> {
                val intent = Intent(context, NewShopReportDetailsActivity::class.java)
                intent.putExtra("rePortId", type.objectId)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

            // Arrive-store notices are matched on purpose and do nothing, which keeps them out of
            // the LOW_VERSION fallback.
            NoticeType.NOTICE_ARRIVE_STORE.name ->{
            }

            NoticeType.NOTICE_CREATE_TASK_DONE.name ->{
                //老任务版本
                if(bean.ver == "V2"){
                    val intent = Intent(context,NewTaskListActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }else{
                    val intent = Intent(context,NewTaskDetailsActivity::class.java)
                    intent.putExtra("TaskId", type.objectId)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }
            //自查任务
            NoticeType.NOTICE_RECEIVE_SELF_CHECK_TASK.name,
            NoticeType.NOTICE_SELF_CHECK_TASK_ABOUT_TO_EXPIRE.name,
            NoticeType.NOTICE_SELF_CHECK_TASK_DELETE.name->{
                val intent = Intent(context,NewTaskListActivity::class.java)
                // Opens the same list activity as the V2 task branches. TASK_TYPE 2 here sets it
                // apart from the TASK_TYPE 1 used for deleted received tasks.
                intent.putExtra("TASK_TYPE",2)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            NoticeType.NOTICE_PATROL_REPORT_COMMENT.name ->{
                // The extras are parsed again as a generic map just to read "ver". reportVer falls
                // back to "V1" when the map or the key is null.
                val map: Map<*, *>? =
                        Gson().fromJson(type.extras, Map::class.java)
                val intent = Intent(context, CommentActivity::class.java)
                intent.putExtra("reportId", type.objectId)
                intent.putExtra("storeId", type.storeId ?: "")
                intent.putExtra("reportVer", map?.get("ver")?.toString() ?: "V1")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

            NoticeType.NOTICE_PATROL_REPORT_COMMITTED.name ->{
                // Committed, validating, correcting, scoring, fill-form and going-overdue notices
                // all share this helper. It uses objectId as the report id.
                jumpToReportDetail(context, type)
            }

            NoticeType.NOTICE_PATROL_REPORT_VALIDATING.name ->{
                jumpToReportDetail(context, type)
            }

            NoticeType.NOTICE_PATROL_REPORT_CORRECTING.name ->{
                jumpToReportDetail(context, type)
            }

            NoticeType.NOTICE_PROCESS_PATROL.name ->{
               // Unlike jumpToReportDetail, this helper takes the report id from the extras'
               // "reportId" and not from objectId.
               jumpToProcessReportDetail(context,type)
            }

            NoticeType.NOTICE_RECEIVE_TASK_DELETE.name->{
                val intent = Intent(context,NewTaskListActivity::class.java)
                intent.putExtra("TASK_TYPE",1)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            "POS_ABNORMAL_WARNING" ->{
                // The cashier submit screen is given a model built from the notice: its store, the
                // purchase time from the extras, and objectId as the id.
                val model = CashierPollModel()
                //详情
                model.storeId = type.storeId
                model.purchaseTime = bean.purchaseTime
                model.id = type.objectId
                val intent = Intent(context, CashierReportSubmitActivity::class.java)
                intent.putExtra("CashierPollModel", model)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            "SNAP_PATROL_ISSUE_MSH_PUSH" ->{
                val intent = Intent(context,DealRecordDetailActivity::class.java)
                // Both ids come from the parsed extras, not from the notice's own fields.
                intent.putExtra("imageId", bean.snapImageId)
                intent.putExtra("recordId", bean.id)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            //巡检上报 消息跳转
            NoticeType.NOTICE_PATROL_REPORT_SCORING.name,
            NoticeType.NOTICE_PATROL_REPORT_FILL_FORM.name,
            NoticeType.NOTICE_PATROL_GOING_TO_OVERDUE.name->{
                jumpToReportDetail(context, type)
            }

            NoticeType.NOTICE_POS_PATROL_REPORT_COMMITTED.name ->{
                // The POS report helper acts only for CASHIER_INSPECT objects. Any other
                // objectType leaves the tap with no effect.
                jumpToPosReportDetail(context, type)
            }

            NoticeType.NOTICE_POS_PATROL_REPORT_VALIDATING.name ->{
                jumpToPosReportDetail(context, type)
            }
            //设备异常消息提醒
            NoticeType.NOTICE_DEVICE_ABNORMAL.name ->{
                val intent = Intent(context,DeviceListSummaryActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            //待办消息 - 签退
            NoticeType.NOTICE_CHECK_OUT_TODO.name -> {
                val intent = Intent(context, CheckInActivity::class.java)
                intent.putExtra("KEY_STORE_ID", type.storeId)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            else ->{
                // Any category not matched above opens OverallSituationAlertDialog with type
                // "LOW_VERSION" instead of doing nothing.
                val intent = Intent(context,OverallSituationAlertDialog::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("type","LOW_VERSION")
                context.startActivity(intent)
            }
        }
    }

    private fun jumpToProcessReportDetail(ctx: Context, type: NewsContentModel) {
        // Gson reads an untyped map's numbers as Double. So a numeric reportId of 12 becomes
        // "12.0" below, while a string "12" stays "12".
        val map: Map<*, *>? = Gson().fromJson(type.extras, Map::class.java)
        try {
            val rePortId = map?.get("reportId")?.toString()
            // Map values are compared to the strings with equals, so only string values "V2" or
            // "V3" take this branch. A missing ver, or one parsed as a number, goes to the 1.0
            // branch.
            if(map?.get("ver") == "V2" || map?.get("ver") == "V3"){ //2.0整改上报
                if(type.objectType == "CASHIER_INSPECT"){
                    val intent = Intent(ctx, CashierInspectionReportDetailsActivity::class.java)
                    intent.putExtra("uuid",
                            type.objectId ?: "")
                    ctx.startActivity(intent)
                }else{
                    // With an empty or missing reportId the method returns without opening
                    // anything. The cashier branch above does not need it because it uses
                    // objectId.
                    if (TextUtils.isEmpty(rePortId)){
                        return
                    }
                    val intent = Intent(ctx, PatrolReportDetailActivityV2::class.java)
                    intent.putExtra("rePortId", rePortId)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    ctx.startActivity(intent)
                }
            }else{//1.0整改上报
                // The same empty-id guard applies in the 1.0 path. For example, extras
                // {"ver":"V1"} with no reportId open nothing.
                if (TextUtils.isEmpty(rePortId)){
                    return
                }
                val intent = Intent(ctx, NewShopReportDetailsActivity::class.java)
                intent.putExtra("rePortId", rePortId)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ctx.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun jumpToReportDetail(ctx: Context, type: NewsContentModel) {
        // This parse sits outside the try, so malformed extras throw back to accTypeClick and the
        // catch below does not handle them.
        val map: Map<*, *>? = Gson().fromJson(type.extras, Map::class.java)
        try {
            // Choosing a V2 or V3 screen depends only on extras. objectType then separates cashier
            // inspections from patrol reports.
            if(map?.get("ver") == "V2" || map?.get("ver") == "V3"){//2.0巡检上报
                if(type.objectType == "CASHIER_INSPECT"){
                    val intent = Intent(ctx, CashierInspectionReportDetailsActivity::class.java)
                    intent.putExtra("uuid",
                            type.objectId ?: "")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    ctx.startActivity(intent)
                }else{
                    val intent = Intent(ctx, PatrolReportDetailActivityV2::class.java)
                    intent.putExtra("rePortId", type.objectId)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    ctx.startActivity(intent)
                }
            }else{//1.0巡检上报
                val intent = Intent(ctx, NewShopReportDetailsActivity::class.java)
                intent.putExtra("rePortId", type.objectId)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ctx.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun jumpToPosReportDetail(ctx: Context, type: NewsContentModel) {
        //收银报表
        if(type.objectType == "CASHIER_INSPECT"){
            // This screen uses the uuid key, which falls back to an empty string when objectId is
            // null.
            val intent = Intent(ctx, CashierInspectionReportDetailsActivity::class.java)
            intent.putExtra("uuid",
                    type.objectId ?: "")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ctx.startActivity(intent)
        }
    }
}
