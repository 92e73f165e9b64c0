/*
 * Shows a captured patrol photo, lets the user attach template nodes to it and edit the photo,
 * then returns the result to the caller. onCreate reads the intent extras first, then sizes and
 * loads the image, then wires the click handlers. Choosing a node or editing the image opens
 * another activity, and onActivityResult routes each result by its request code. An edited image
 * is uploaded in the background, and only a successful upload replaces the stored key and image
 * path. Confirm returns the upload key, the chosen node list and the image path.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast
import java.io.File
import java.util.UUID
import kotlinx.android.synthetic.main.capture_score_activity.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 采点的时候拍照页面
 */
class CaptureScoreActivity : BaseActivity() {
    /**
     * Starts as the caller's key and changes only after an edited image uploads successfully.
     * Confirm returns it.
     */
    private var uploadKey: String? = null
    var patrolType: Int = 0
    /**
     * Save path given to the image editor. It becomes currentCaptureImg only after its upload
     * succeeds.
     */
    private var currentEditnewPath: String? = null
    var currentCaptureImg: String? = null
    var currentTemplateId: String? = null
    /**
     * Nodes chosen on this screen, kept free of duplicate templateNodeId values. It is sent to the
     * chooser as the current selection and returned to the caller on confirm.
     */
    var patrolScoreList = ArrayList<PatrolScoreListItem>()
    //整个模板的节点，按 templateNodeId 索引
    var patrolScoreMapTotal = HashMap<String, PatrolScoreListItem>()
    var itemShow: Int = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.capture_score_activity)
        // initData must run before initView, because initView loads currentCaptureImg.
        initData()
        initView()
        initListener()
    }

    private fun initListener() {
        confirm_txt.setOnClickListener {
            val result = Intent()
            result.putExtra("UPLOAD_KEY", uploadKey)
            result.putExtra("PATRO_SCORE_RESULT", patrolScoreList)
            result.putExtra("PATRO_PIC", currentCaptureImg)
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        add_score_lay.setOnClickListener {
            val allRootIntent = Intent(this@CaptureScoreActivity, TemplateChildrenChooseActivity::class.java)
            // Only CUSTOM mode asks the chooser for all root nodes. DEFAULT mode sends no
            // CHOOSEN_TYPE.
            if (patrolType == CUSTOM) {
                allRootIntent.putExtra("CHOOSEN_TYPE", TemplateChildrenChooseActivity.CHOOSEN_ALL_ROOT)
            }
            allRootIntent.putExtra("SELETED_ITEM_LIST", patrolScoreList)
            allRootIntent.putExtra("TEMPLATE_ID", currentTemplateId)
            startActivityForResult(allRootIntent, ON_NODE_CHOOSEN)
        }

        capture_image_view.setOnClickListener {

            //进入编辑图片界面  编辑完成后 重新上传oss新图替换 掉老图    进行记录
            currentEditnewPath = FileHelper.getPatrolDraftCacheDir("${UUID.randomUUID()}.jpg")
            val imageUri = Uri.fromFile(File(currentCaptureImg ?: ""))
            val intentEdit = Intent(this@CaptureScoreActivity, IMGEditLocalActivity::class.java)
            intentEdit.putExtra("IMAGE_URI", imageUri as Parcelable?)
            intentEdit.putExtra("IMAGE_SAVE_PATH", currentEditnewPath)
            startActivityForResult(intentEdit, ON_IMG_EDIT)

        }
    }

    private fun initData() {
        uploadKey = intent.getStringExtra("UPLOAD_KEY")
        patrolType = intent.getIntExtra("PATROL_TYPE", DEFAULT)
        itemShow = intent.getIntExtra("ITEM_SHOW", 7)
        currentCaptureImg = intent.getStringExtra("CAPTURE_IMAGE_NAME")

        if (patrolType == DEFAULT) {
            //拍照采点的时候  模板id  和对应的所有的节点数据
            currentTemplateId = intent.getStringExtra("TEMPLATE_ID")
            // Builds a lookup from the full node list so that ids returned by the chooser resolve
            // to existing items. A later item with the same id replaces an earlier one.
            val targetList = intent.getSerializableExtra("PATROL_SCORE_LIST") as List<*>
            targetList.forEach {
                val currentItem = it as PatrolScoreListItem
                patrolScoreMapTotal[currentItem.templateNodeId ?: ""] = currentItem
            }
        }
    }

    private fun initView() {
        capture_image_view.layoutParams.width = MyApp.mDisplayMetrics.widthPixels
        // The height is 9/16 of the screen width, using integer division. For example, a width of
        // 1080 gives 9720 / 16 = 607.
        capture_image_view.layoutParams.height = MyApp.mDisplayMetrics.widthPixels * 9 / 16

        commonImgLoad(capture_image_view, currentCaptureImg)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so a cancelled edit leaves the image and the upload key
        // unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            ON_NODE_CHOOSEN -> {
                val checkedId = data?.getStringExtra("CHOOSEN_NODE_ID")
                val checkedName = data?.getStringExtra("CHOOSEN_NODE_NAME")
                when (patrolType) {
                    CUSTOM -> {
                        val parentId = data?.getStringExtra("CHOOSEN_PARENT_ID")
                        // Creates a new item from the returned id, name and parent id, with
                        // itemShow 8 and hasProblem 1. It is added only if no listed item already
                        // has that id, and the view is then rebound.
                        patrolScoreList.any {
                            return@any it.templateNodeId == checkedId
                        }.run {
                            if (!this) {
                                val currentItem = PatrolScoreListItem().apply {
                                    itemShow = 8
                                    templateNodeId = checkedId
                                    patrolScoreName = checkedName
                                    this.parentId = parentId
                                    hasProblem = 1
                                }
                                patrolScoreList.add(currentItem)
                                patrol_score_list.setData(patrolScoreList)
                            }
                        }
                    }
                    DEFAULT -> {
                        //判断是否有当前节点的id
                        if (patrolScoreMapTotal.containsKey(checkedId)) {
                            val currentItem = patrolScoreMapTotal[checkedId]
                            currentItem?.displayMode = 1
                            //!!表示他不为空
                            patrolScoreList.any {
                                return@any it.templateNodeId.equals(checkedId)
                            }.run {
                                if (!this) {
                                    patrolScoreList.add(currentItem!!)
                                    patrol_score_list.setData(patrolScoreList)
                                }
                            }
                        }
                    }
                //未设置 点的内容
                    else -> {
                    }
                }
            }
            ON_IMG_EDIT -> {
                // A missing path is passed as an empty string.
                uploadPic(currentEditnewPath ?: "")
            }
        }
    }

    private fun uploadPic(picPath: String) {
        // The wait dialog opens before the background upload and closes on the UI thread whether
        // the upload succeeds or fails.
        showWaitDialog(false)
        doAsync {
            val ossKeySuccess = OssHelper.getInstance().uploadImg(picPath)
            uiThread {
                // A null key means the upload failed. The old key and image stay in place and a
                // toast is shown.
                if (ossKeySuccess != null) {
                    uploadKey = ossKeySuccess
                    currentCaptureImg = currentEditnewPath
                    commonImgLoad(capture_image_view, currentCaptureImg)
                } else {
                    koToast(getString(R.string.str_upload_fail))
                }
                cancelDialog()
            }
        }
    }


    companion object {
        /**
         * Request codes tell onActivityResult which result arrived. DEFAULT and CUSTOM are
         * PATROL_TYPE values, and DEFAULT applies when the extra is absent.
         */
        const val ON_NODE_CHOOSEN = 200
        const val DEFAULT = 0
        const val CUSTOM = 1
        const val ON_IMG_EDIT = 1000
    }
}
