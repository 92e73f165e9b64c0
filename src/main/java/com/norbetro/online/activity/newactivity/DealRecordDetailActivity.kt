/*
 * Shows the details of one handled snapshot-inspection record and lets the user share it. onCreate
 * reads an image id and a record id from the intent, then getDealRecords fetches the detail on a
 * background thread. Back on the UI thread it splits the response into a plan-image part and a
 * message-history part, and setData fills the views from them. Tapping the right action runs
 * addShare, which builds a ShareModel from those same two parts, posts it, and opens a share panel
 * with a web link carrying the returned share id. On failure both calls leave the fields untouched
 * and show a toast instead.
 */
package com.norbetro.online.activity.newactivity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DealRecordDetailModel
import com.norbetro.online.retrofit.model.DealRecordModel
import com.norbetro.online.retrofit.model.SnapPlanImageInfoModel
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr

import kotlinx.android.synthetic.main.activity_dealrecorddeatail.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DealRecordDetailActivity : BaseActivity() {

    /**
     * Both ids come from intent extras in initView and go as they are to getImageDetails, so
     * either is null when its extra is missing.
     */
    var imageId: String? = null
    var recordId: String? = null
    /**
     * Holds the whole detail response, but setData and addShare read only the two parts pulled out
     * of it below. All three stay null until getDealRecords succeeds, so sharing before then
     * builds a model whose fields are all null.
     */
    var mDealRecordDetailModel: DealRecordDetailModel? = null
    var mSnapPlanImageInfo: SnapPlanImageInfoModel? = null
    var mMsgHistory: DealRecordModel? = null

    /**
     * Passed to the share panel in addShare; every callback is empty, so nothing tells the user
     * how the share ended.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {
        }

        override fun onResult(share_media: SHARE_MEDIA) {
            //分享成功之后的回调
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {

        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            //分享取消之后的回调
        }
    }

    /**
     * The layout must be set before initView and initListener touch the synthetic views, and the
     * ids must be read before getDealRecords sends them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealrecorddeatail)
        initView()
        initListener()
        getDealRecords()
    }

    private fun initView() {
        imageId = intent.getStringExtra("imageId")
        recordId = intent.getStringExtra("recordId")
    }

    /**
     * Called only from the success branch of getDealRecords, on the UI thread. If any step throws,
     * the exception is printed, the views after that step are skipped and keep their layout
     * defaults.
     */
    private fun setData() {
        try {
            tv_plan_name.text = mSnapPlanImageInfo?.snapPlanName

            // The store name comes from a reverse lookup: getKeyByValue looks in nameMap for the
            // key whose value equals storeId.
            if (mSnapPlanImageInfo?.nameMap != null && mSnapPlanImageInfo?.storeId != null) {
                tv_store_name.text = mSnapPlanImageInfo?.nameMap!!.getKeyByValue(mSnapPlanImageInfo?.storeId!!)
            }
            tv_device_name.text = mSnapPlanImageInfo?.deviceName

            // The image source is chosen in order: the message history's own image URL first, then
            // the plan image URL whenever the plan part exists, and the bundled default icon only
            // when neither applies.
            if (mMsgHistory?.imageUrl != null) {
                val requestBuilder: RequestBuilder<Drawable> = Glide.with(this)
                        .load(mMsgHistory?.imageUrl)
                requestBuilder.apply(RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .encodeQuality(90))
                image?.let { requestBuilder.into(it) }
            } else if (mSnapPlanImageInfo != null) {

                val requestBuilder: RequestBuilder<Drawable> = Glide.with(this)
                        .load(mSnapPlanImageInfo?.imgUrl)
                requestBuilder.apply(RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .encodeQuality(90))
                image?.let { requestBuilder.into(it) }
            } else {
                image?.setImageResource(R.mipmap.cashier_defalt_icon)
            }

            if (mSnapPlanImageInfo?.createdTime != null) {
                tv_time?.text = mSnapPlanImageInfo?.createdTime!!.longToFormedstr()
            }
            if (mMsgHistory?.createdTime != null) {
                tv_deal_time?.text = mMsgHistory?.createdTime!!.longToFormedstr()
            }

            // Any other markType, including null, leaves tv_issue as the layout set it.
            when (mMsgHistory?.markType) {
                "HAD_ISSUE" -> {//有问题
                    tv_issue?.text = resources.getString(R.string.has_problem)
                    tv_issue?.setTextColor(ContextCompat.getColor(this, R.color.txt_color_FF4F26))
                }
                "NO_ISSUE" -> {//没有问题
                    tv_issue?.text = resources.getString(R.string.no_problem)
                    tv_issue?.setTextColor(ContextCompat.getColor(this, R.color.txt_color_71C02A))
                }
            }
            tv_remark?.text = mMsgHistory?.msg

            // The same reverse lookup as for the store, here turning the creator id into its key
            // in the message history's nameMap.
            if (mMsgHistory?.nameMap != null && mMsgHistory?.creator != null) {
                tv_person?.text = mMsgHistory?.nameMap!!.getKeyByValue(mMsgHistory?.creator!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initListener() {
        action_back.setOnClickListener {
            finish()
        }

        action_right.setOnClickListener {
            addShare()
        }
    }

    /**
     * The wait dialog opened here is closed at the end of the UI block, in both the success and
     * the failure branch.
     */
    private fun addShare() {
        showWaitDialog()
        doAsync {
            var commonResp: CommonResp<*>? = null
            var isSucceed: Boolean = false

            val shareContent = CommShareModel()
            val shareModel = ShareModel()
            // Same image order as setData, but with no default icon, so imageUrl stays null when
            // both URLs are null.
            shareModel.imageUrl = if (mMsgHistory?.imageUrl != null) mMsgHistory?.imageUrl else mSnapPlanImageInfo?.imgUrl
            shareModel.snapPlanName = mSnapPlanImageInfo?.snapPlanName
            shareModel.createdTime = mSnapPlanImageInfo?.createdTime
            shareModel.dealTime = mMsgHistory?.createdTime
            shareModel.storeId = mSnapPlanImageInfo?.storeId
            shareModel.deviceId = mSnapPlanImageInfo?.deviceId
            shareModel.deviceName = mSnapPlanImageInfo?.deviceName
            shareModel.markType = mMsgHistory?.markType
            shareModel.msg = mMsgHistory?.msg
            shareModel.atUserIds = mMsgHistory?.atUserIds
            shareModel.creator = mMsgHistory?.creator
            if (mSnapPlanImageInfo?.nameMap != null && mSnapPlanImageInfo?.storeId != null) {
                shareModel.storeName = mSnapPlanImageInfo?.nameMap!!.getKeyByValue(mSnapPlanImageInfo?.storeId!!)
            }
            shareModel.nameMap = mMsgHistory?.nameMap
            shareContent.content = shareModel

            // This only builds the call; execute below runs it synchronously, which is why the
            // work sits inside doAsync.
            val post = RetrofitManager.retrofitService.AddShare(RetrofitManager.switchModelToBody(shareContent))

            try {
                val gson = post.execute()
                commonResp = RetrofitManager.transFormer(gson)
                // If execute, transFormer or isSucceed throws, isSucceed stays false and
                // commonResp may still be null, so the UI block takes the error branch.
                isSucceed = commonResp!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isSucceed) {
                    // The response data is read as a string id that may be wrapped in double
                    // quotes; every quote character is stripped before the id goes into the link.
                    val shareId = (commonResp?.data as String?)?.replace("\"", "")

                    val image = UMImage(this@DealRecordDetailActivity, R.mipmap.share_icon)
                    val web = UMWeb("http://share.example:80/#/snap-patrol?id=$shareId")
                    web.setTitle(resources.getString(R.string.txt_snap_inspection))

                    // The description is the store name followed by " - " and the formatted
                    // creation time. With no time only the store name remains, and with neither it
                    // is empty.
                    val time = if (mSnapPlanImageInfo?.createdTime != null) " - ${mSnapPlanImageInfo?.createdTime!!.longToFormedstr()}" else ""
                    val storeName = if (mSnapPlanImageInfo?.nameMap != null && mSnapPlanImageInfo?.storeId != null) mSnapPlanImageInfo?.nameMap!!.getKeyByValue(mSnapPlanImageInfo?.storeId!!) else ""
                    web.setThumb(image);
                    web.setDescription("$storeName$time")

                    // The panel lists just the two share targets named here and sends the web link
                    // with its thumbnail, title and description.
                    ShareAction(this@DealRecordDetailActivity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.DINGTALK)
                            .withMedia(web)
                            .setCallback(shareListener)
                            .open()
                } else {
                    var errorMsg = commonResp?.errorDescription
                    // The text "null", an empty message or a null message all fall back to the
                    // generic share-failure string.
                    if ("null" == errorMsg || TextUtils.isEmpty(errorMsg)) {
                        errorMsg = resources.getString(R.string.txt_share_faild)
                    }
                    koToast(errorMsg.toString())

                }
                cancelDialog()
            }
        }
    }

    /**
     * Uses the same pattern as addShare: a synchronous call off the main thread, the transformed
     * response, then the success check on the UI thread.
     */
    private fun getDealRecords() {
        doAsync {
            var commonResp: CommonResp<*>? = null
            var isSucceed: Boolean = false
            val post = RetrofitManager.retrofitService.getImageDetails(imageId, recordId)
            try {
                val gson = post.execute()
                commonResp = RetrofitManager.transFormer(gson)
                isSucceed = commonResp!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isSucceed) {
                    // The response data is cast to the detail model here; the plan-image part and
                    // the message-history part are then read off it for setData.
                    mDealRecordDetailModel = commonResp?.data as DealRecordDetailModel?
                    mSnapPlanImageInfo = mDealRecordDetailModel?.snapPlanImageInfo
                    mMsgHistory = mDealRecordDetailModel?.msgHistory
                    setData()
                } else {
                    var errorMsg = commonResp?.errorDescription
                    if ("null" == errorMsg || TextUtils.isEmpty(errorMsg)) {
                        errorMsg = resources.getString(R.string.toast_get_data_faild)
                    }
                    koToast(errorMsg.toString())
                }
            }
        }
    }

    /**
     * Request body for AddShare: content carries the share data, while uuid is not set anywhere in
     * this activity.
     */
    class CommShareModel {
        var uuid: String? = null
        var content: ShareModel? = null
    }

    /**
     * A flat copy of fields from both detail parts, plus storeName already resolved through the
     * plan's nameMap; the message history's nameMap is also sent.
     */
    class ShareModel {
        var imageUrl: String? = null
        var createdTime: Long? = null
        var dealTime: Long? = null
        var snapPlanName: String? = null
        var storeId: String? = null
        var storeName: String? = null
        var deviceId: String? = null
        var deviceName: String? = null
        var markType: String? = null
        var msg: String? = null
        var atUserIds: List<String>? = null
        var nameMap: Map<String, String>? = null
        var creator: String? = null
    }

}
