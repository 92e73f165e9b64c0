/*
 * Lets a user audit a patrol report ("VALIDATING") or resubmit a rectified one ("CORRECTING"),
 * with a remark and pictures. The intent extras set the mode and ids, and any earlier verify
 * record fills the remark and pictures; a saved draft from the server can then replace them.
 * Pictures arrive from EventBus events and activity results, and each path adds to urlList for
 * display and to patrolPicModelList for upload keys. Submit snapshots the pictures, builds a
 * ContentStatus and sends it through either the process-flow manager or a plain PATCH. On HTTP 200
 * it sets RESULT_OK, posts a sticky refresh event and finishes.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norbetro.online.R
import com.norbetro.online.activity.KotPicChooseActivity
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.MediaType
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.RefreshPatrolReportDetailEvent
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.VerifyDraftModel
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.GridPicShowWidget
import com.norbetro.online.widget.KotPicChooseDialog

import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.activity_reportaudit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class RePortAuditActivity : BaseAppCompatActivity(), KotPicChooseDialog.KotPicChooseListener {

    /**
     * Read from the "ReportStatus" extra. It chooses the title and which sections are visible, and
     * later which status and comment type uploadStatus sends.
     */
    var reportStatus: String? = null
    var uuid: String? = null
    private var processInstanceId: String? = null
    private var flowTaskId: String? = null

    /**
     * Paths or URLs shown by grid_show_widget, in display order. Every add path also adds a
     * matching PatrolReportPicModel, so the two lists normally hold the same pictures.
     */
    var urlList = arrayListOf<String>()
    /**
     * Null until a choice is made. choiceCommentType sets "COMMITTED" for pass and "CORRECTING"
     * for refuse, and a VALIDATING submit is blocked while it is still null.
     */
    var ispass: String? = null
    private var patrolPicModelList = arrayListOf<PatrolReportPicModel>() //带有uploadkey的url list
    /**
     * One worker thread, so tasks run in the order they were queued. A submit queued after a
     * background upload from uploadPic only runs once that upload has set its key.
     */
    private val singleThreadPool = Executors.newSingleThreadExecutor()

    /**
     * The layout must be set before initView touches the synthetic views. Registration is what
     * routes the gallery and camera events into onGallerySelect and onMediaGet.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_reportaudit)
        EventBus.getDefault().register(this)
        initView()
        initLisener()
    }

    /**
     * shutdown stops new tasks but still lets a queued upload or submit run to the end.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        singleThreadPool.shutdown()
        super.onDestroy()
    }

    private fun initView() {
        val intent = intent
        reportStatus = intent.getStringExtra("ReportStatus")
        uuid = intent.getStringExtra("uuid")
        processInstanceId = intent.getStringExtra("processInstanceId")
        flowTaskId = intent.getStringExtra("flowTaskId")

        btn_ok.setOnClickListener {
        }
        //回退 意见 附件分析
        showRetractInfo()


        // Any other status keeps the layout's default visibility and title.
        if ("VALIDATING" == reportStatus) {
            tv_title.setTitle(resources.getString(R.string.task_audit))
            ll_audit.visibility = View.VISIBLE
        } else if ("CORRECTING" == reportStatus) {
            tv_title.setTitle(resources.getString(R.string.txt_patrol_handle))
            ll_audit.visibility = View.GONE
            re_rectify.visibility = View.GONE
            btn_ok.visibility = View.VISIBLE
        }

        grid_show_widget.setData(getPicUrlList())

        // Asynchronous. If a draft for this uuid exists, it later overwrites the remark, both
        // picture lists and the pass/refuse choice.
        getVerifyDraft()

        btn_ok.setOnClickListener { uploadStatus() }

        // Only the audit mode needs a pass/refuse choice. In CORRECTING mode it submits straight
        // away.
        btn_rectify_submit.setOnClickListener {
            if ("VALIDATING" == reportStatus) {
                if (ispass == null) {//审核时必须先选择是否通过
                    koToast(resources.getString(R.string.toast_please_select_pass_audit))
                    return@setOnClickListener
                }
            }
            uploadStatus() //更改任务状态
        }

        btn_retract_save.setOnClickListener { saveVerifyDraft() }


    }

    //回退信息
    private fun showRetractInfo() {
        // Expected to be a JSON array of ContentStatus. Only the first element's remark and files
        // are used, and an empty array changes nothing.
        val claims = intent.getStringExtra("verifyRecord")
        if (!TextUtils.isEmpty(claims)) {
            val gson = Gson()
            val ContentStatuses = gson.fromJson<ArrayList<ContentStatus>>(claims, object :
                TypeToken<List<ContentStatus>>() {}.type)

            if (ContentStatuses.isNotEmpty()) {
                val ContentStatus = ContentStatuses[0]
                et_remark.setText(ContentStatus.content ?: "")
                val fileList = ContentStatus.files  //pic

                if (fileList != null && fileList.isNotEmpty()) {
                    parseUriList(fileList)
                }
            }
        }
    }

    /**
     * Skips files without a URL in both lists, so the lists stay aligned; a missing key is stored
     * as "".
     */
    private fun parseUriList(files: ArrayList<FilesModel>) {

        files.forEach { fileModel ->
            fileModel.fileUrl?.let { it1 ->
                urlList.add(it1)
                patrolPicModelList.add(PatrolReportPicModel().also {
                    it.imgUrl = it1
                    it.imgUploadKey = fileModel.key ?: ""
                })
            }
        }
    }

    fun getPicUrlList(): List<String> {
        return urlList
    }

    private fun initLisener() {
        // Widget codes: 1 adds media, 0 opens the viewer at position, 2 deletes at position.
        grid_show_widget.lis = object : GridPicShowWidget.OnPicClickListener {
            override fun onPicClick(type: Int, position: Int) {
                when (type) {
                    1 -> {
                        // Blocks once 10 pictures exist. With 9 the recorder still opens, so 10 is
                        // the cap.
                        if (urlList.size > 9) {
                            this@RePortAuditActivity.koToast(resources.getString(R.string.toast_image_select).replace("%s%", "10"))
                        } else {
                            // Posted sticky before the activity starts, so VideoRecordV2 can still
                            // read it after it registers. Recording is off and location reporting
                            // is on.
                            EventBus.getDefault().postSticky(VideoRecordV2.VideoRecordRequestEvent().also {
                                it.recordAble = false
                                it.requestLocation = true //开启补充图片的允许上报位置
                            })
                            startActivity<VideoRecordV2>()
                        }
                    }

                    0 -> {

                        PhotoViewActivity.gotoPhotoView(this@RePortAuditActivity, position, urlList)
                    }

                    2 -> deletAdposi(position)
                }
            }
        }
        positive_issue_lay.setOnClickListener {
            choiceCommentType("VALIDATION_PASSED")
        }
        negative_issue_lay.setOnClickListener {
            choiceCommentType("VALIDATION_REFUSED")
        }

    }


    //选择审核类型
    fun choiceCommentType(commentType: String?) {
        // A null or unknown type, such as a draft with no comment type, leaves both the UI and
        // ispass unchanged.
        when (commentType) {
            "VALIDATION_REFUSED" -> {
                positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                negative_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_negative)
                positive_issue_icon.setImageResource(R.mipmap.positive_issue_uncheck)
                negative_issue_icon.setImageResource(R.mipmap.negative_issue_checked)
                positive_issue_txt.setTextColor(Color.parseColor("#646464"))
                negative_issue_txt.setTextColor(Color.parseColor("#F4533D"))
                ispass = "CORRECTING"
            }
            "VALIDATION_PASSED" -> {
                positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_positive)
                negative_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                positive_issue_icon.setImageResource(R.mipmap.positive_issue_checked)
                negative_issue_icon.setImageResource(R.mipmap.negative_issue_uncheck)
                positive_issue_txt.setTextColor(Color.parseColor("#2E89FA"))
                negative_issue_txt.setTextColor(Color.parseColor("#646464"))
                ispass = "COMMITTED"
            }
        }

    }

    //删除指定位置的图片
    private fun deletAdposi(position: Int) {
        val curedUrl = urlList[position]
        urlList.remove(curedUrl)
        val size = patrolPicModelList.size
        for (i in 0 until size) {
            if (curedUrl == patrolPicModelList[i].imgUrl) {
                patrolPicModelList.removeAt(i)
                break
            }
        }
        grid_show_widget.setData(getPicUrlList())
    }

    //view widget 选择图片
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGallerySelect(info: NewSpotShopActivity.GallerySelectInfo) {
        // Only images are handled, and null lists count as empty.
        if (info.mediaType == MediaType.IMAGE) {
            afterUploadImages(info.imgPathList ?: emptyList(), info.fileKeyList
                    ?: emptyList())
        }
    }

    //使用controller 拍照
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaGet(mediaInfo: NewSpotShopActivity.MediaInfo) {
        if (mediaInfo.mediaType == MediaType.IMAGE) {//控制器只处理拍照图片
            addUploadPic(mediaInfo.imgPath)
        }
    }

    //view widget 图片上传完成
    private fun afterUploadImages(imgPathList: List<String>, fileKeyList: List<String>) {
        for (i in imgPathList.indices) {
            val imgPath = imgPathList[i]
            urlList.add(imgPath)
            patrolPicModelList.add(PatrolReportPicModel().also {
                it.imgUrl = imgPath
                it.imgUploadKey = fileKeyList[i]
            })
        }
        grid_show_widget.setData(getPicUrlList())
    }

    //拍照回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results return here, before any list is touched.
        when (resultCode) {
            Activity.RESULT_OK -> {
            }
            else -> return
        }
        when (requestCode) {
            7777 -> {
                // Keys are paired with paths by index; if the key list is missing, each picture
                // gets "".
                val imgUrlList = data?.getStringArrayListExtra("multi_img_path")
                val uploadKeyList = data?.getStringArrayListExtra("multi_upload_img_key")
                imgUrlList?.let {
                    for (i in it.indices) {
                        urlList.add(it[i])
                        patrolPicModelList.add(PatrolReportPicModel().also { reportModel ->
                            reportModel.imgUrl = it[i]
                            reportModel.imgUploadKey = uploadKeyList?.get(i) ?: ""
                        })
                    }
                }
                grid_show_widget.setData(getPicUrlList())
            }
            // Single picture. The URL is shown at once, and its key is set on its entry in
            // patrolPicModelList later, when the background upload finishes.
            8888 -> {

                val imgUrl = data?.getStringExtra("ANS_IMG_PATH")
                imgUrl?.let {
                    uploadPic(it)
                    urlList.add(it)
                }
                grid_show_widget.setData(getPicUrlList())
            }
            else -> {
            }
        }
    }

    override fun jumpAndChoose(type: Int) {
        // Asks for only the remaining slots: with 3 pictures, 10 - 3 = 7 may be picked, under
        // request code 102.
        KotPicChooseActivity.chooseImgWithExtra(this, type, 102, 10 - urlList.size)
    }

    //后台上传图片
    private fun uploadPic(imgUrl: String) {
        val picModel = PatrolReportPicModel().also {
            it.imgUploadKey = ""
            it.imgUrl = imgUrl
        }
        patrolPicModelList.add(picModel)
        doAsync(executorService = singleThreadPool) {
            val key = OssHelper.getInstance().CommtentuploadImg(imgUrl)
            // Set from the worker thread. A failed upload leaves the entry with an empty key.
            picModel.imgUploadKey = key ?: ""
        }
    }

    //自动上传图片
    private fun addUploadPic(imgUrl: String) {
        // Unlike uploadPic, it waits for the upload behind a dialog, and a picture is shown and
        // kept only if a key came back.
        lifecycleScope.launch {
            showWaitDialog()
            val imgKey = withContext(Dispatchers.IO) {
                OssHelper.getInstance().CommtentuploadImg(imgUrl)
            }
            cancleDialog()
            if (imgKey != null) {
                patrolPicModelList.add(PatrolReportPicModel().also {
                    it.imgUploadKey = imgKey
                    it.imgUrl = imgUrl
                })
                urlList.add(imgUrl)
                grid_show_widget.setData(urlList)
            } else {
                this@RePortAuditActivity.koToast(getString(R.string.str_upload_fail))
            }

        }
    }

    //**************************************************************************************** POST ****************************************************************************
    //上传数据
    private fun uploadStatus() {
        // The copy is taken on the main thread before the task is queued. The entries are the same
        // objects, so keys set by earlier queued uploads show up in the snapshot.
        showWaitDialog()
        val picModels = ArrayList(patrolPicModelList)
        doAsync(executorService = singleThreadPool) {

            val contentStatus = ContentStatus()
            contentStatus.content = et_remark.text.toString().trim()
            // In CORRECTING mode the status is set to "VALIDATING" only on the plain PATCH path;
            // the process-flow path leaves it null. In audit mode the chosen ispass is sent, and a
            // comment type is added only for the process flow.
            if ("CORRECTING" == reportStatus) {
                if (!PatrolProcessManager.processInspectionCommon || processInstanceId == null) {
                    contentStatus.status = "VALIDATING"  //处于整改状态点击重新提交
                }
            } else {
                contentStatus.status = ispass
                if (PatrolProcessManager.processInspectionCommon && processInstanceId != null) {
                    contentStatus.commentType = if (ispass != "CORRECTING") "VALIDATION_PASSED" else "VALIDATION_REFUSED"
                }
            }

            // One FilesModel per picture with only its key. Pictures whose upload failed are still
            // sent, with an empty key.
            contentStatus.files = arrayListOf()
            picModels.forEach {
                val filesModel = FilesModel()
                filesModel.key = it.imgUploadKey
                contentStatus.files?.add(filesModel)
            }


            // respCode stays 0 when nothing is sent or the HTTP call throws, and 0 counts as a
            // failure below.
            var call: CommonResp<*>? = null
            var respCode = 0
            val commonResp: CommonResp<*>? = null
            // The process flow is used only when it is enabled and an instance id exists. It also
            // needs flowTaskId; without it no request is sent.
            if (PatrolProcessManager.processInspectionCommon && processInstanceId != null) {
                if (flowTaskId != null) {
                    call = PatrolProcessManager.doNext(contentStatus, processInstanceId!!, flowTaskId!!, uuid)
                    respCode = call?.respCode ?: 0
                }
            } else {
                // Runs synchronously on the worker thread, and only the HTTP status code is kept.
                val httpCall = RetrofitManager.retrofitService.patchRectifyAndAudit(uuid, RetrofitManager.switchModelToBody(contentStatus))
                try {
                    respCode = httpCall.execute().code()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A failed process-flow response shows its error in a dialog. Otherwise only code 200
            // counts as success: for example, a successful doNext whose respCode is 201 still gets
            // the failure toast.
            uiThread {
                cancleDialog()
                respCode.also { respCode ->
                    if (call != null && (!call.isSucceed)) {
                        MyDialog.comfirm(this@RePortAuditActivity, getString(R.string.notify), call.errorDescription, object : MyDialog.SureCallback {
                            override fun onClick(tag: Int) = Unit
                        }, true, false, true)
                    } else {
                        if (respCode == 200) {
                            this@RePortAuditActivity.koToast(resources.getString(R.string.txt_submit_sucess))
                            val intent = intent
                            setResult(RESULT_OK, intent)
                            // Sticky, so a detail screen that registers after this activity
                            // finishes still gets the refresh.
                            EventBus.getDefault().postSticky(RefreshPatrolReportDetailEvent())
                            finish()
                        } else {
                            var message = commonResp?.errorDescription
                            // Both an empty message and the literal text "null" fall back to the
                            // generic failure string.
                            if ("null" == message || TextUtils.isEmpty(message)) {
                                message = resources.getString(R.string.txt_submit_filad)
                            }
                            this@RePortAuditActivity.koToast(message.toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * Only ispass == "CORRECTING" saves as refused. With no choice made yet, the draft is saved as
     * passed. The live list is read, so pictures whose background upload has not finished are
     * saved with an empty key.
     */
    private fun saveVerifyDraft() {
        showWaitDialog()
        lifecycleScope.launch {
            request<String> {
                loader {
                    val contentStatus = ContentStatus()
                    contentStatus.content = et_remark.text.toString().trim()
                    if ("CORRECTING" == ispass) {
                        contentStatus.commentType = "VALIDATION_REFUSED"
                    } else {
                        contentStatus.commentType = "VALIDATION_PASSED"
                    }
                    contentStatus.files = arrayListOf()
                    patrolPicModelList.forEach {
                        val filesModel = FilesModel()
                        filesModel.key = it.imgUploadKey
                        contentStatus.files?.add(filesModel)
                    }
                    RetrofitManager.retrofitServiceKt.saveVerifyDraft(uuid
                            ?: "", RetrofitManager.switchModelToBody(contentStatus))
                }
                onSuccess {
                    this@RePortAuditActivity.koToast(getString(R.string.str_save_success))
                }
                onError { code, errorMsg -> this@RePortAuditActivity.koToast(errorMsg) }
                onComplete { cancleDialog() }
            }
        }
    }

    /**
     * Applied only when the draft's objectId equals uuid. It then replaces both picture lists, and
     * a missing fileUrl becomes "" in urlList but stays null in the model.
     */
    private fun getVerifyDraft() {
        lifecycleScope.launch {
            request<VerifyDraftModel> {
                loader { RetrofitManager.retrofitServiceKt.getVerifyDraft(uuid ?: "") }
                onSuccess {
                    if (it.objectId == uuid) {
                        et_remark.setText(it.content)
                        patrolPicModelList.clear()
                        urlList.clear()
                        it.files.forEach { item ->
                            patrolPicModelList.add(PatrolReportPicModel().also { picModel ->
                                picModel.imgUrl = item.fileUrl
                                picModel.imgUploadKey = item.key ?: ""
                            })
                            urlList.add(item.fileUrl ?: "")
                        }
                        grid_show_widget.setData(getPicUrlList())
                        choiceCommentType(it.commentType)
                    }
                }
                onComplete { cancleDialog() }
            }
        }
    }

    /**
     * Parsed from the "verifyRecord" extra and also serialized as the body for submit and draft
     * saving.
     */
    class ContentStatus {
        var content: String? = null
        var status: String? = null
        var files: ArrayList<FilesModel>? = null
        var commentType: String? = null // Enum: "VALIDATION_PASSED" "VALIDATION_REFUSED"
    }

    /**
     * Parsed records carry both the URL and the key, but the requests built here fill in only key.
     */
    class FilesModel {
        var fileUrl: String? = null
        var key: String? = null
    }

}
