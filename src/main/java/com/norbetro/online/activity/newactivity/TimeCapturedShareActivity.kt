/*
 * Shows a full-width share screen for one captured image that closes itself after a short
 * countdown unless the user picks a share target. onCreate sizes the window, reads the image id
 * and record from the intent, loads the image detail in the background and starts a one-second
 * ticker that returns RESULT_OK when it reaches zero. A share button stops the ticker, posts a
 * share record built from the loaded detail, and on success opens a Umeng share with a web link
 * carrying the returned share id. A share made before the detail load finishes sends null fields.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DealRecordDetailModel
import com.norbetro.online.retrofit.model.DealRecordModel
import com.norbetro.online.retrofit.model.SnapPlanImageInfoModel
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TimeCapturedShareActivity : BaseActivity() {
    /**
     * 分享的对象类型
     */
    private var type: Int = 0
    var imageId: String? = null
    var recordId: String? = null
    var mDealRecordDetailModel: DealRecordDetailModel? = null
    /**
     * Filled by getDealRecords on the main thread and read by addShare's background block, so both
     * stay null until the detail request succeeds.
     */
    var mSnapPlanImageInfo: SnapPlanImageInfoModel? = null
    var mDealRecordModel: DealRecordModel? = null
    var mMsgHistory: DealRecordModel? = null
    var deviceName: String? = null

    var currentEditnewPath: String? = null
    /**
     * Seconds left on the auto-close countdown; changed only inside runnables posted to the main
     * looper.
     */
    var counter: Int = 0
    var scheduleThread: ScheduledExecutorService? = null

    /**
     * Request body for AddShare, turned into a body by switchModelToBody; addShare sets only
     * content.
     */
    class CommShareModel {
        var content: ShareModel? = null
        var uuid: String? = null
    }

    class ShareModel{
        var atUserIds: List<String>? = null
        var createdTime: Long? = null
        var creator: String? = null
        var dealTime: Long? = null
        var deviceId: String? = null
        var deviceName: String? = null
        var imageUrl: String? = null
        var markType: String? = null
        var msg: String? = null
        var nameMap: Map<String, String>? = null
        var snapPlanName: String? = null
        var storeId: String? = null
        var storeName: String? = null

    }

    var time: Long? = null
    var storeName: String? = null




    /**
     * setContentView must run before the window and view setup, and initView starts the detail
     * load before the countdown begins.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_timecapshare)


// 隐藏顶部状态栏
        val _window = window
        val param = _window.attributes
        param.flags = param.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = param
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)



        portraitDialogThem()
        initView()
        initLisener()
        startTimer()
    }

    private fun initView() {
        imageId = intent.getStringExtra("imageId")
        mDealRecordModel = intent.getSerializableExtra("DealRecordModel") as DealRecordModel?
        recordId = mDealRecordModel?.id
        getDealRecords()
    }

    /**
     * 开启定时任务
     */
    fun startTimer() {
        // First tick comes 100 ms after start and lowers 6 to 5, so the label shows 5, 4, 3, 2, 1
        // s at one-second steps; the sixth tick, about 5.1 s in, reaches 0 and closes the screen.
        counter =6
        if (scheduleThread != null) {
            // Stopping any earlier executor keeps two tickers from lowering the same counter twice
            // per second.
            scheduleThread?.shutdownNow()
        }
        scheduleThread = Executors.newScheduledThreadPool(1)
        scheduleThread?.scheduleAtFixedRate(
                {
                    // The executor thread cannot touch views, so each tick is moved to the main
                    // thread before changing counter or the label.
                    Handler(Looper.getMainLooper()).post {
                        counter = counter-1
                        refrehConfirmTxt()

                    }
                }, 100, 1000, TimeUnit.MILLISECONDS)
    }

    fun refrehConfirmTxt() {
        if (counter > 0) {
            var button = findViewById<TextView>(R.id.iv_second)
            button.text = "( $counter s )"
        } else {
            // Stops further ticks, then hands the same intent that opened the screen back as the
            // result.
            endTimer()
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    /**
     * 结束定时任务
     */
    fun endTimer() {
        if (scheduleThread != null) {
            scheduleThread?.shutdownNow()
        }
    }

    private fun initLisener() {
        // type must be set before addShare, which reads it later on the main thread to pick the
        // platform.
        findViewById<LinearLayout>(R.id.ll_share_wexin).setOnClickListener {
            this.type = 1
            addShare()
        }
        findViewById<LinearLayout>(R.id.ll_share_dd).setOnClickListener {
            this.type = 2
            addShare()
        }
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            finish()
        }
        // Same outcome as the countdown reaching zero, only sooner.
        findViewById<LinearLayout>(R.id.ll_next).setOnClickListener {
            endTimer()
            val intent = intent
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    /**
     * 竖屏侧滑对话框样式
     */
    private fun portraitDialogThem() {
        //获取状态栏高度
        var statusBarHeight1 = 0
        try {
            //获取status_bar_height资源的ID
            val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                statusBarHeight1 = resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //获得屏幕的高度,去除状态栏高度和底部50dp
        val height: Int = MyApp.mDisplayMetrics.heightPixels - dip2px(this, 50f) - statusBarHeight1
        val window = window
        val wlp = window.attributes
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = height
        window.attributes = wlp
        window.setGravity(Gravity.CENTER)
    }

    /**
     * 获取截图详情
     */
    private fun getDealRecords() {
        doAsync {

            // Either id may be null if the intent lacked the extra or the record had no id.
            val call = RetrofitManager.retrofitService.getImageDetails(imageId, recordId)
            var resp: CommonResp<*>? = null
            var isSucceed = false
            // A null call, a network error or a failed conversion all throw here and are
            // swallowed, leaving isSucceed false and resp possibly null.
            try {
                val response = call?.execute()
                resp = RetrofitManager.transFormer(response!!)
                isSucceed = resp!!.isSucceed()

            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSucceed) {
                    mDealRecordDetailModel = resp?.data as DealRecordDetailModel?
                    mSnapPlanImageInfo = mDealRecordDetailModel?.snapPlanImageInfo
                    mMsgHistory = mDealRecordDetailModel?.msgHistory
                } else {
                    var errorDes: String? = resp?.errorDescription
                    // The server may send the literal text "null" as the description, which is
                    // treated like an empty one and replaced with the generic failure text.
                    if ("null" == errorDes || TextUtils.isEmpty(errorDes)) {
                        errorDes = resources.getString(R.string.toast_get_data_faild)
                    }
                    koToast(errorDes.toString())
                }
            }
        }

    }

    /**
     * 添加分享
     */
    private fun addShare() {
        // The dialog is a view: shown on the main thread, before the request's thread starts.
        endTimer()
        showWaitDialog()
        doAsync {
            var mCommShareModel = CommShareModel()
            var mShareModel = ShareModel()
            // Prefers the image URL from the message history and falls back to the snap plan image
            // URL.
            if (mMsgHistory?.imageUrl != null) {
                mShareModel.imageUrl = mMsgHistory?.imageUrl
            } else {
                mShareModel.imageUrl = mSnapPlanImageInfo?.imgUrl
            }
            mShareModel.snapPlanName = mSnapPlanImageInfo?.snapPlanName
            mShareModel.createdTime = mSnapPlanImageInfo?.createdTime
            mShareModel.dealTime = mMsgHistory?.createdTime
            mShareModel.storeId = mSnapPlanImageInfo?.storeId
            mShareModel.deviceId = mSnapPlanImageInfo?.deviceId
            mShareModel.deviceName = mSnapPlanImageInfo?.deviceName
            mShareModel.markType = mMsgHistory?.markType
            mShareModel.msg = mMsgHistory?.msg
            mShareModel.atUserIds = mMsgHistory?.atUserIds
            mShareModel.creator = mMsgHistory?.creator
            mShareModel.nameMap = mMsgHistory?.nameMap
            // The store name is found by looking up storeId in nameMap with getKeyByValue, and
            // only when both are present.
            if (null != mSnapPlanImageInfo?.nameMap && null != mSnapPlanImageInfo?.storeId) {
                    mShareModel.storeName = getKeyByValue(mSnapPlanImageInfo?.nameMap!!, mSnapPlanImageInfo?.storeId!!)
            }
            mCommShareModel.content = mShareModel
            // The request runs on the background thread while fields set on the main thread are
            // read above, so their values are whatever the detail load had stored by then.
            val call = RetrofitManager.retrofitService.AddShare(RetrofitManager.switchModelToBody(mCommShareModel))
            var resp: CommonResp<*>? = null
            var isSucceed = false
            try {
                val response = call?.execute()
                resp = RetrofitManager.transFormer(response!!)
                isSucceed = resp!!.isSucceed()

            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSucceed) {
                    // The returned data is cast to String and its quotes stripped for use in the
                    // link; for example "\"42\"" becomes 42, and a null data value gives a null
                    // id.
                    val shareId = (resp?.data as String?)?.replace("\"", "")
                    val image = UMImage(this@TimeCapturedShareActivity, R.mipmap.share_icon)//资源文件
                    val web = UMWeb("http://share.app.example:80/#/snap-patrol?id=$shareId")
                    web.setTitle(this@TimeCapturedShareActivity.resources.getString(R.string.txt_snap_inspection))//标题

                    // Description is store name plus " - " and the formatted creation time; with
                    // no store it starts with " - ", and with no time it is just the store name.
                    val timeText = if(mSnapPlanImageInfo?.createdTime != null) " - " + mSnapPlanImageInfo?.createdTime?.let { longToFormedstr(it)
                    } else {""}
                    val storeText = if(null != mSnapPlanImageInfo?.nameMap && null != mSnapPlanImageInfo?.storeId) getKeyByValue(mSnapPlanImageInfo?.nameMap!!, mSnapPlanImageInfo?.storeId!!) else ""
                    web.setDescription(storeText + timeText)//描述
                    web.setThumb(image) //缩略图
                    // The thumbnail is a bundled icon, not the captured image.
                    if(type == 1) {
                        ShareAction(this@TimeCapturedShareActivity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(shareListener).share()
                    }else {
                        ShareAction(this@TimeCapturedShareActivity).setPlatform(SHARE_MEDIA.DINGTALK).withMedia(web).setCallback(shareListener).share()
                    }
                } else {
                    var errorDes: String? = resp?.errorDescription
                    if ("null" == errorDes || TextUtils.isEmpty(errorDes)) {
                        errorDes = resources.getString(R.string.txt_share_faild)
                    }
                    koToast(errorDes.toString())
                }
                // Runs on both branches, closing the wait dialog shown before the request.
                cancelDialog()
            }
        }
    }

    private val shareListener = object : UMShareListener {
        override fun onCancel(platform: SHARE_MEDIA) {
            //分享取消的监听

        }

        override fun onResult(platform: SHARE_MEDIA) {
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
        }

        // Closes the screen as soon as the share starts; no setResult is made on this path, so the
        // caller gets the default canceled result.
        override fun onStart(platform: SHARE_MEDIA) {
            finish()
        }
    }


    companion object {
        const val ON_IMG_EDIT = 100
    }
}
