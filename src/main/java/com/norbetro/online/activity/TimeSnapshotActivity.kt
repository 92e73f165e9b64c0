/*
 * Shows a swipeable pager of a plan's captured images and lets the user mark the current one as
 * having an issue or not, add a comment, tag people, edit the image and submit the result. Intent
 * extras supply the model list, starting index and filter. Each page change swaps
 * mPlanCaptureModel, fetches a local copy of the image, reloads the deal-record count and clears
 * the per-image inputs. Edge pulls on the refresh layout reload or append pages through
 * getPicLists, which rebuilds testList and pushes it to the adapter. Network work runs in doAsync
 * blocks and applies results inside uiThread, with list fetches and edited-image uploads queued on
 * one executor.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.CheckPeopleActivity
import com.norbetro.online.activity.newactivity.DealRecordActivity
import com.norbetro.online.activity.newactivity.PlanCaptureActivity
import com.norbetro.online.activity.newactivity.TimeCapturedShareActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DealRecordModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.PlanCaptureModel
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.NetFileDownloader
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.widget.NiceRefreshHeader
import kotlinx.android.synthetic.main.time_snapshot_activity.*
import java.io.File
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import xiao.free.horizontalrefreshlayout.RefreshCallBack

/**
 * Implements RefreshCallBack so edge pulls on the refresh layout call onLeftRefreshing and
 * onRightRefreshing.
 */
class TimeSnapshotActivity : BaseFragmentActivity(), RefreshCallBack {
    private var mLayoutAdapter: LayoutAdapter? = null
    /**
     * Index into mPlanCaptureModels of the shown image. It changes on page selection and after the
     * share screen returns OK.
     */
    var currentPosition = 0
    var imageUrl: String? = null
    /**
     * URLs bound by the pager, collected from models whose imgUrl is not null.
     */
    private var testList: ArrayList<String> = ArrayList()
    /**
     * Model of the image on screen; setData, uploads, edits and record lookups all read it.
     */
    var mPlanCaptureModel: PlanCaptureModel? = null
    var mPlanCaptureModels = ArrayList<PlanCaptureModel>()
    var mPlanName: String? = null
    var snapPlanId: String? = null
    var currentEditnewPath: String? = null

    /**
     * Page counter for getPicLists: seeded from TimeFilterModel.page, reset to 0 by a left pull
     * and incremented by a right pull.
     */
    var pageNum = 0
    var mTimeFilterModel: PlanCaptureActivity.TimeFilterModel? = null
    var startDateTime: Long? = null
    var endDateTime: Long? = null
    var inspectStatus: String? = null
    /**
     * Single thread, so edited-image uploads and list fetches run one at a time in submission
     * order; shut down in onDestroy.
     */
    private val netWorkThread: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Comma-separated ids returned by CheckPeopleActivity, split into atUserIds on upload.
     */
    var personID: String? = null
    var shopPersonModels = ArrayList<SimpleShopModel>()


    /**
     * The two markType values sent on upload; makeType starts at the first, matching positive_btn
     * being checked in initView.
     */
    var types = arrayOf("NO_ISSUE", "HAD_ISSUE")
    var makeType = types[0]

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        // Lollipop and later draw under a transparent status bar; KitKat uses the
        // translucent-status flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setContentView(R.layout.time_snapshot_activity)
        // initData must run first, because initView builds the counter and adapter from testList
        // and currentPosition.
        initData()
        initView()
        initListener()
        getDealRecords()
    }

    private fun initData() {
        // All steps share one try, so the first failure (missing extra, bad cast, null page at the
        // !!, index out of range) skips every later assignment.
        try {
            mPlanCaptureModels = intent.getSerializableExtra("PlanCaptureModels") as ArrayList<PlanCaptureModel>
            mPlanName = intent.getStringExtra("planName")
            snapPlanId = intent.getStringExtra("snapPlanId")
            currentPosition = intent.getIntExtra("index", 0)
            mTimeFilterModel = intent.getSerializableExtra("TimeFilterModel") as PlanCaptureActivity.TimeFilterModel?
            pageNum = mTimeFilterModel?.page!!
            startDateTime = mTimeFilterModel?.startDateTime
            endDateTime = mTimeFilterModel?.endDateTime
            inspectStatus = mTimeFilterModel?.inspectStatus
            if (mPlanCaptureModels != null) {
                // currentPosition comes from the "index" extra, defaulting to 0.
                mPlanCaptureModel = mPlanCaptureModels[currentPosition]
                imageUrl = mPlanCaptureModel?.imgUrl
                downloadPics()
                for (planCaptureModel in mPlanCaptureModels) {
                    planCaptureModel.imgUrl?.let { testList.add(it) }
                }
                getDealRecords()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        Log.e("---", "------------- - onback key pressed------------ ")
        super.onBackPressed()
    }

    override fun onDestroy() {
        netWorkThread.shutdown()
        super.onDestroy()
    }

    private fun initView() {
        name_describ.text = getString(R.string.str_name) + "："
        // Counter is 1-based: index 2 of 10 URLs shows "3/10".
        pic_num.text = "${currentPosition + 1}" + "/" + testList.size
        pic_pager.layoutParams.width = MyApp.mDisplayMetrics.widthPixels
        // 16:9 pager; a width of 1080 gives 1080*9/16 = 607 by integer division.
        pic_pager.layoutParams.height = MyApp.mDisplayMetrics.widthPixels * 9 / 16
        // Registers a header at indexes 0 and 1 and this activity as the refresh callback.
        refresh.setRefreshHeader(NiceRefreshHeader(this), 0)
        refresh.setRefreshHeader(NiceRefreshHeader(this), 1)
        refresh.setRefreshCallback(this)
        mLayoutAdapter = LayoutAdapter(this, testList)
        // Keeps one page on each side bound, so neighbouring images are loaded before a swipe.
        pic_pager.offscreenPageLimit = 1
        pic_pager.adapter = mLayoutAdapter
        // false jumps straight to the starting image without a scroll animation.
        pic_pager.setCurrentItem(currentPosition, false)


        // Initial button state matches makeType = NO_ISSUE.
        positive_btn.setMode(0)
        negative_btn.setMode(1)
        positive_btn.setCheckState(true)

        setData()
    }

    private fun initListener() {
        video_back.setOnClickListener {
            onBackPressed()
        }
        handl_record.setOnClickListener {
            val intent = Intent(this, DealRecordActivity::class.java)
            intent.putExtra("imageId", mPlanCaptureModel?.id)
            startActivity(intent)

        }
        pic_pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            //当滚动到一个新页面时触发
            override fun onPageSelected(position: Int) {
                // Per-image state is reset here so comment, mark target and tagged people do not
                // carry over to the next image.
                super.onPageSelected(position)
                try {
                    currentPosition = position
                    mPlanCaptureModel = mPlanCaptureModels[currentPosition]
                    imageUrl = mPlanCaptureModel?.imgUrl
                    downloadPics()
                    comments_edit.setText("")
                    getDealRecords()
                    pic_num.text = "${currentPosition + 1}" + "/" + testList.size
                    setData()

                    shopPersonModels.clear()
                    personID = ""
                    tv_visit_store.setRightText(resources.getString(R.string.pls_choose))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        edit_pic_lay.setOnClickListener {
            try {
                // Prefers the last edited file so edits build on each other; otherwise uses the
                // downloaded copy. If both are null the !! throws, the catch absorbs it and no
                // editor opens.
                val filePath = mPlanCaptureModel?.editUrl ?: mPlanCaptureModel?.fileLocalUrl
                // Each edit writes to a new random file, so the previous edit's file stays intact.
                currentEditnewPath = FileHelper.getPatrolDraftCacheDir("${UUID.randomUUID()}.jpg")
                val Input = Uri.fromFile(File(filePath!!))
                val intent = Intent(this, IMGEditLocalActivity::class.java)
                intent.putExtra("IMAGE_URI", Input)
                intent.putExtra("IMAGE_SAVE_PATH", currentEditnewPath)
                // The OK result returns to onActivityResult, which uploads currentEditnewPath.
                startActivityForResult(intent, ON_IMG_EDIT)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Sets makeType and flips the check states so exactly one of the two buttons shows as
        // selected.
        positive_btn.setOnClickListener {
            makeType = types[0]
            positive_btn.setMode(0)
            positive_btn.setCheckState(true)
            negative_btn.setMode(1)
            negative_btn.setCheckState(false)
        }
        negative_btn.setOnClickListener {
            makeType = types[1]
            positive_btn.setMode(0)
            positive_btn.setCheckState(false)
            negative_btn.setMode(1)
            negative_btn.setCheckState(true)
        }
        tv_visit_store.setOnClickListener {
            val intent = Intent(this, CheckPeopleActivity::class.java)
            intent.putExtra(CheckPeopleActivity.INTERFACETYPE, CheckPeopleActivity.CREATASK_TYPE)
            // Passes the current selection so the picker can show it.
            intent.putExtra("CHOOSE_MODEL", shopPersonModels)
            intent.putExtra("KEY_CATEGORY", 65527)
            intent.putExtra("StoreId", mPlanCaptureModel?.storeId)
            startActivityForResult(intent, RESULT_CODE_SHOPPERSONNEL)
        }

        upload_txt.setOnClickListener {
            UpLoadData()
        }

    }

    private fun setData() {
        plan_name_txt.text = mPlanName

        // Shop name is the key in nameMap whose value equals storeId; it is left unchanged when
        // either is null.
        if (mPlanCaptureModel?.storeId != null && mPlanCaptureModel?.nameMap != null)
            shopname.text = getKeyByValue(mPlanCaptureModel?.nameMap!!, mPlanCaptureModel?.storeId!!)

        if (mPlanCaptureModel?.createdTime != null)
            date_txt.text = (mPlanCaptureModel?.createdTime!!).longToFormedstr()

        tv_device_name.text = mPlanCaptureModel?.deviceName

    }

    private fun downloadPics() {

        // Skips the download once a local copy exists, so each model is fetched at most once.
        if (!TextUtils.isEmpty(mPlanCaptureModel?.fileLocalUrl))
            return

        showWaitDialog()
        doAsync {
            val list = ArrayList<NetFileDownloader.FileDownloadModel>()
            val temp = NetFileDownloader.FileDownloadModel()
            // Downloads to a random name in the patrol draft cache directory.
            temp.fileLocalUrl = FileHelper.getPatrolDraftCacheDir("${UUID.randomUUID()}.jpg")
            temp.filePublicUrl = imageUrl
            temp.fileUID = UUID.randomUUID().toString()
            list.add(temp)
            // downloadFiles is called on the background thread; the local path is assigned on the
            // UI thread after it returns.
            NetFileDownloader.downloadFiles(list)
            uiThread {
                mPlanCaptureModel?.fileLocalUrl = temp.fileLocalUrl
                cancleDialog()
            }
        }
    }

    private fun UpLoadData() {
        showWaitDialog()
        doAsync {
            val retrofitService = RetrofitManager.retrofitService
            val call = retrofitService
                .UpLoadPicData(mPlanCaptureModel?.id, RetrofitManager.switchModelToBody(TimeSnapsModel().apply {
                    // "12,34" becomes ["12","34"]; null or empty gives an empty list.
                    if (!TextUtils.isEmpty(personID)) atUserIds = personID?.split(",")
                    else atUserIds = ArrayList()
                    // Inside apply, snapPlanId refers to TimeSnapsModel's field, not the
                    // activity's. imgKey stays null unless an edited-image upload succeeded.
                    snapPlanId = mPlanCaptureModel?.snapPlanId
                    imgKey = mPlanCaptureModel?.upLoadImageKey
                    markType = makeType
                    val i = comments_edit.text.toString()
                    msg = i.trim()
                    val content = comments_edit.text.toString().trim()
                }))
            var commonResp: CommonResp<*>? = null
            var data: Boolean? = false
            try {
                // Any exception leaves data false, so the error toast branch runs.
                commonResp = RetrofitManager.transFormer(call.execute())
                data = commonResp?.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                cancleDialog()
                if (data == true) {
                    // Status is changed locally and the model is sent with what 101 to
                    // planCaptureHandler; if the handler is null, no message is sent.
                    mPlanCaptureModel?.inspectStatus = "INSPECTED"

                    val message = Message()
                    message.obj = mPlanCaptureModel
                    message.what = 101
                    MyApp.mContext.planCaptureHandler?.sendMessage(message)


                    // The response payload is cast to DealRecordModel and passed to the share
                    // screen.
                    val dealRecordModel = commonResp?.data as DealRecordModel?

                    val intent = Intent(this@TimeSnapshotActivity, TimeCapturedShareActivity::class.java)
                    intent.putExtra("imageId", mPlanCaptureModel?.id)
                    intent.putExtra("DealRecordModel", dealRecordModel)
                    // An OK result from the share screen moves on to the next image in
                    // onActivityResult.
                    startActivityForResult(intent, RESULT_CODE_SHARE)

                    getDealRecords()
                } else {
                    var msg = commonResp?.errorDescription
                    // A null description, the literal string "null" or an empty description is
                    // replaced by the generic failure text.
                    if ("null" == msg || TextUtils.isEmpty(msg)) msg = resources.getString(R.string.toast_get_data_faild)
                    koToast(msg.toString())
                }
                cancleDialog()
            }
        }

    }

    companion object {
        /**
         * Request codes used by startActivityForResult and matched in onActivityResult.
         */
        val ON_IMG_EDIT = 100
        val RESULT_CODE_SHOPPERSONNEL = 101
        val RESULT_CODE_SHARE = 102
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK is ignored, including a cancelled picker or editor.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == ON_IMG_EDIT) {
            uploadPic()
        } else if (requestCode == RESULT_CODE_SHOPPERSONNEL) {
            personID = data?.getStringExtra("CHOOSE_ID")
            val models = data?.getSerializableExtra("CHOOSE_MODEL") as ArrayList<SimpleShopModel>
            // The count label only changes when ids were returned, but the stored models are
            // replaced either way.
            if (!TextUtils.isEmpty(personID))
                tv_visit_store.setRightText(
                    String.format(getString(R.string.str_count_of_person), models.size)
                )
            shopPersonModels.clear()
            shopPersonModels.addAll(models)
        } else if (requestCode == RESULT_CODE_SHARE) {
            // Advances only when another URL exists; at the last image nothing happens.
            if (currentPosition + 1 < testList.size) {
                currentPosition += 1
                pic_pager.setCurrentItem(currentPosition, false)
                mPlanCaptureModel = mPlanCaptureModels[currentPosition]
                imageUrl = mPlanCaptureModel?.imgUrl
                downloadPics()
                comments_edit.setText("")
                getDealRecords()
                setData()


                personID = ""
                shopPersonModels.clear()
                tv_visit_store.setRightText(resources.getString(R.string.pls_choose))
            }

        }
    }

    private fun uploadPic() {

        showWaitDialog()
        // Runs on netWorkThread, so it queues behind any list fetch in progress.
        doAsync(null, netWorkThread) {
            // A null key means the upload failed; an empty path is passed when no edit path was
            // set.
            val imgKey = OssHelper.getInstance().uploadImg(currentEditnewPath ?: "")

            uiThread {
                if (imgKey != null) {
                    // editUrl lets the next edit start from this result, and upLoadImageKey is
                    // sent as imgKey by UpLoadData.
                    mPlanCaptureModel?.editUrl = currentEditnewPath
                    mPlanCaptureModel?.upLoadImageKey = imgKey

                    koToast(resources.getString(R.string.toast_pic_edit_success))
                } else
                    koToast(getString(R.string.str_upload_fail))

                cancleDialog()
            }
        }
    }

    private fun getDealRecords() {
        doAsync {
            // Requests page 0 with size 10 only to read totalElements for the button label.
            val call = RetrofitManager.retrofitService.getDealRecords(mPlanCaptureModel?.id, 0, 10)
            var commonResp: CommonResp<*>? = null
            var data: Boolean? = false
            try {
                commonResp = RetrofitManager.transFormer(call.execute())
                data = commonResp?.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (data == true) {
                    try {
                        // The title becomes the label followed by the count, e.g. the title text
                        // then "3"; if the cast fails, the bare title is shown.
                        val totalElements =
                            (commonResp?.data as PageListContainer<DealRecordModel>?)?.metadata?.totalElements
                        handl_record.text =
                            resources.getString(R.string.deal_record_title) + "" + totalElements
                    } catch (e: Exception) {
                        e.printStackTrace()
                        handl_record.text = resources.getString(R.string.deal_record_title)
                    }
                }
            }
        }
    }

    override fun onRightRefreshing() {
        // Right pull loads the next page after those already held.
        pageNum += 1
        getPicLists(pageNum)
    }

    override fun onLeftRefreshing() {
        // Left pull reloads from the first page.
        pageNum = 0
        getPicLists(pageNum)
    }

    private fun getPicLists(page: Int) {
        showWaitDialog()
        doAsync(null, netWorkThread) {

            val call = RetrofitManager.retrofitService.getPlanPicLists(
                snapPlanId,
                startDateTime,
                endDateTime,
                inspectStatus,
                if (page > 0 && mPlanCaptureModels.size > 0) mPlanCaptureModels[mPlanCaptureModels.size - 1].id else null,
                0,
                20
            )
            var commonResp: CommonResp<*>? = null
            var data: Boolean? = false
            var errCode = 0
            try {
                commonResp = RetrofitManager.transFormer(call.execute())
                data = commonResp?.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (data == true) {
                    // Page 0 replaces the model list and URLs; later pages append, and an empty
                    // page shows the no-more-data toast.
                    if (page == 0) {
                        mPlanCaptureModels =
                            (commonResp?.data as PageListContainer<PlanCaptureModel>?)?.content as ArrayList<PlanCaptureModel>
                        testList.clear()

                        for (planCaptureModel in mPlanCaptureModels) {
                            planCaptureModel.imgUrl?.let { testList.add(it) }
                        }
                    } else {
                        val data = (commonResp?.data as PageListContainer<PlanCaptureModel>?)?.content as ArrayList<PlanCaptureModel>
                        if (data.size == 0) koToast(resources.getString(R.string.no_more_data))
                        mPlanCaptureModels.addAll(data)

                        for (planCaptureModel in data) {
                            planCaptureModel.imgUrl?.let { testList.add(it) }
                        }
                    }
                    pic_num.text = "${currentPosition + 1}" + "/" + testList.size
                    // The adapter keeps its own copy, so it must be given the list again after
                    // each change.
                    mLayoutAdapter?.setData(testList)

                    // Sends [page, currentPosition] with what 100 to planCaptureHandler.
                    val pageAndPosition = ArrayList<Int>()
                    pageAndPosition.add(page)
                    pageAndPosition.add(currentPosition)
                    val message = Message()
                    message.obj = pageAndPosition
                    message.what = 100
                    MyApp.mContext.planCaptureHandler?.sendMessage(message)

                } else {
                    var msg = commonResp?.errorDescription
                    errCode = if ("null" == msg || TextUtils.isEmpty(msg)) {
                        msg = resources.getString(R.string.toast_get_data_faild)
                        1000
                    } else {
                        commonResp?.respCode!!
                    }
                    koToast(msg.toString())
                }
                cancleDialog()
                // Ends the pull animation on both success and failure.
                try {
                    refresh?.onRefreshComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Holds a private copy of the URL list; setData replaces it and redraws every page.
     */
    class LayoutAdapter(var mContext: Context, picList: ArrayList<String>) :
        RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder>() {
        var picList: ArrayList<String> = ArrayList()

        init {
            this.picList.clear()
            this.picList.addAll(picList)
        }

        fun setData(picList: List<String>) {
            this.picList.clear()
            this.picList.addAll(picList)
            notifyDataSetChanged()
        }

        class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val myImage: ImageView = itemView.findViewById(com.kunteng.eye.R.id.image)

        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false)
            return SimpleViewHolder(view)
        }

        override fun getItemCount(): Int = picList.size

        override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
            try {

                // getItemCount equals the list size, so the modulo leaves the position unchanged,
                // e.g. 3 % 10 = 3.
                Glide.with(mContext)
                    .load(picList[position % picList.size])
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .encodeQuality(90)
                            .fitCenter()

                    )
                    .into(holder.myImage)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Request body for UpLoadPicData, converted by RetrofitManager.switchModelToBody; UpLoadData
     * never sets imageUrl.
     */
    class TimeSnapsModel {
        var atUserIds: List<String>? = null
        var imageUrl: String? = null
        var markType: String? = null
        var msg: String? = null
        var snapPlanId: String? = null
        var imgKey: String? = null
    }
}
