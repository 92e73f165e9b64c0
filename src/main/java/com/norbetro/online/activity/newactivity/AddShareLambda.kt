/*
 * Runs on a background thread to build a share payload from the activity's loaded shop report, its
 * problem entries and its comments. It posts that payload with a blocking Retrofit call and hands
 * the outcome to AddShareUiLambda on the UI thread. A CommShareModel wraps a ShareModel, whose
 * checekData and commentData sections each carry a localized title. The success flag and the
 * parsed response are passed on as constructor arguments, so the UI step does no network work.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity.ChecekData
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity.CheckData
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity.CommShareModel
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity.CommentData
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity.ShareModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import retrofit2.Response

class AddShareLambda(private val activity: NewShopReportDetailsActivity) : Function1<AnkoAsyncContext<NewShopReportDetailsActivity>, Unit> {
    override fun invoke(p1: AnkoAsyncContext<NewShopReportDetailsActivity>) {
        val commShareModel = CommShareModel()
        // Every field below is read through mShopReportModel?., so a missing report yields a
        // payload full of nulls rather than an exception.
        commShareModel.uuid = activity.mShopReportModel?.id
        val share = ShareModel()
        share.name = (activity.mShopReportModel?.name)
        share.storeId = (activity.mShopReportModel?.storeId)
        share.nameMap = (activity.mShopReportModel?.nameMap)
        share.inspectStartTime = (activity.mShopReportModel?.inspectStartTime)
        share.inspectEndTime = (activity.mShopReportModel?.inspectEndTime)
        share.patrolType = (activity.mShopReportModel?.patrolType)
        share.patrolSubType = (activity.mShopReportModel?.patrolSubType)
        share.creator = (activity.mShopReportModel?.creator)
        share.groupId = (activity.mShopReportModel?.groupId)
        // Score is sent as text, and a null score stays null because toString is reached only
        // through the safe call.
        share.score = activity.mShopReportModel?.score?.toString()
        share.status = (activity.mShopReportModel?.status)
        if (activity.mShopReportModel?.detail != null) {
            share.templateName = (activity.mShopReportModel?.detail?.name)
        }
        //实体数据相关处理
        val checekData = ChecekData()
        checekData.dataName = (activity.resources.getString(R.string.txt_check_entry))
        val checkDataList = ArrayList<CheckData>()
        // With no problem entries the list is never attached, so checekData.data keeps whatever
        // value ChecekData starts with.
        if (activity.mRePortDetailsHasProblem.size > 0) {
            for (data in activity.mRePortDetailsHasProblem) {
                val checkData = CheckData()
                checkData.name = (data.templatename)
                checkData.remark = data.remark
                val mPics = data.mPics
                val list = ArrayList<String>()
                if (mPics.size > 0) {
                    for (pic in mPics) {
                        // Each picture adds its imagePath, in the same order as mPics.
                        list.add(pic.imagePath!!)
                    }
                }
                checkData.images = list
                checkDataList.add(checkData)
            }
            checekData.data = checkDataList
        }
        share.checekData = checekData
        val commentData = CommentData()
        commentData.dataName = (activity.resources.getString(R.string.txt_rectification_process))
        commentData.data = activity.mCommentsModels
        share.commentData = commentData
        commShareModel.content = share
        var commonResp: CommonResp<*>? = null
        var response: Response<String>? = null
        var err = false
        // The call is run synchronously by execute, so this lambda must stay off the main thread.
        var call = RetrofitManager.retrofitService.AddShare(RetrofitManager.switchModelToBody(commShareModel))
        try {
            response = call.execute()
            //解析Response
            commonResp = RetrofitManager.transFormer(response!!)
            // err ends up true only when a response was parsed and reports success. A null
            // response, a null result or any thrown exception leaves it false, and commonResp may
            // then be null.
            err = commonResp!!.isSucceed
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The UI step runs after every attempt, whether or not it succeeded, so the dialog it
        // cancels is closed on both paths.
        p1.uiThread(AddShareUiLambda(activity, err, commonResp))
    }

}
