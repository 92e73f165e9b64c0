package com.norbetro.online.activity.video

import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.Detail
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.kotFloatRound
import com.norbetro.online.util.koToast
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.widget.roundview.RoundTextView
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.launch
import org.jetbrains.anko.doAsync
import org.jsoup.helper.StringUtil

class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity()
    , VideoBaseFragmentV2.CaptureListener
    , PatrolScoreListListener , PatrolMenuListener
    , VideoPlayStatus.VideoStatusChangeListener, ChangeScreenOrientationCbk {


    private var currentStore: StoreModel? = null
    private var currentTemplate: PatrolTemplateModel? = null
    private var taskDetail: TaskListModel? = null
    internal var draftModel: PatrolReportUploadModel? = null
    private var currentScore: Float = 0.0f
    private var notApplyScore: Float = 0.0f
    private var finalScore: Float = 0.0f
    private var totalScore: Float = 0.0f
    internal var reportScore: Float =0.0f
    internal var currentTaskId:String? = null
    private var trackTaskId: String? = null
    private var batchId: String? = null
    private var planId: String? = null
    private var cloudVideoPatrolType = 0  //0:task, 1:tracking
    private var netWorkThread: ExecutorService = Executors.newSingleThreadExecutor()
    private var handlers = ArrayList<String>()
    private var notifierIdList = ArrayList<String>()
    private var markStrategy = "UN_DEFINE"
    internal var assignRectifiers = ArrayList<String>()         //支持双人整改 指定整改人
    internal var rectifiers = ArrayList<String>()       // 支持双人整改 选择的人员
    private val dutyPersons = ArrayList<String>()
    internal val formatter = FormatUtils.getNumberFormatter(1)
    private var mediaType = 0
    internal var patrolStartTime = 0L   // 巡检开始时间
    internal var loadType = 0
    internal var processInstance: PatrolProcessInstanceBean? = null
    internal var patrolScoreList = ArrayList<PatrolScoreListItem>()        //保存已编辑的打分记录
    /**
     * 检查是否选择了责任人
     * 存在问题的扣分项必须选择责任人
     */
    internal fun checkDutyPerson(): Boolean {
        patrolScoreList.forEach { item ->
            if (item.relDutyPerson == true) {
                // Only items flagged relDutyPerson are checked. A problem item needs its own duty
                // person. Any other flagged item fails only when there is no shared dutyPersons
                // list and the item has none of its own.
                if (item.scoreRectifyResult == "HAS_PROBLEM") {
                    if (TextUtils.isEmpty(item.dutyPerson)) {
                        koToast(this@VideoPlayActivityV4, getString(R.string.str_deduct_duty_person_select_tip))
                        // The check stops at the first failing item, so only one tip is shown per
                        // call.
                        return false
                    }
                } else if (dutyPersons.isEmpty() && TextUtils.isEmpty(item.dutyPerson)) {
                    koToast(this@VideoPlayActivityV4, getString(R.string.str_no_patrol_duty_person_tip))
                    return false
                }
            }
        }
        return true
    }

    /**
     * 跳转到预览界面
     */
    private fun goToPreview(uploadType: String = PatrolUploadConstant.COMMITTED) {
        cancleDialog()
        // netWorkThread is a single-thread executor, so preview and upload tasks run one at a time
        // in the order they were submitted.
        doAsync(null, netWorkThread, goToPreviewTask(this@VideoPlayActivityV4, uploadType))
    }

    override fun getAutoSaveTv(): TextView {
        return findViewById<RoundTextView>(R.id.auto_save_notice_tv)
    }

    /**
     * 上传巡检记录 uploadType
     * 1. 提交 PatrolUploadConstant.COMMITTED
     * 2. 草稿 PatrolUploadConstant.UNCOMMITTED
     */
    private fun uploadNewReport(uploadType: String = PatrolUploadConstant.COMMITTED
                                , isAutoSave: Boolean = false) {
        // Auto-save runs in the background without the blocking wait dialog.
        if(!isAutoSave){
            showWaitDialog(false)
        }

        doAsync(null, netWorkThread
            , uploadNewReportTask(this@VideoPlayActivityV4, isAutoSave, uploadType))
    }
    /**
     * 是否是自定义巡检
     */
    private fun isCustomPatrol():Boolean {
        return listOf(5,
            6,
            56,
            7,
            57).contains(loadType)
    }

    /**
     * 计算分数
     */
    private fun refreshScore(){
        // For loadType 8 the score is not recomputed, and the displayed values stay as they were.
        if(loadType == 8) {
            return
        }

        if (isCustomPatrol()) {
            // notApplyScore and finalScore are reset here but not summed in this branch. Nodes
            // with a null context add 0 to both sums.
            currentScore = 0.0F
            notApplyScore = 0.0F
            totalScore = 0.0F
            finalScore = 0.0F
            getCustomNodes().forEach { node ->
                currentScore += node.context?.patrolScore ?: 0.0F
                totalScore += node.context?.score?.toFloat() ?: 0.0F
            }
            reportScore = currentScore
            findViewById<TextView>(R.id.current_score).text = String.format(getString(R.string.score), formatter.format(currentScore))
            findViewById<TextView>(R.id.full_score_txt).text = String.format(getString(R.string.total_score), formatter.format(totalScore))
        } else {
                refreshTemplateScore()
        }
    }

    private fun refreshTemplateScore() {
        // With no edited score items, reportScore keeps its previous value.
        if (patrolScoreList.isEmpty()) {
            return
        }

        // refreshTemplateScoreTask runs in the activity's lifecycleScope, so it is cancelled when
        // the activity is destroyed.
        lifecycleScope.launch {
            refreshTemplateScoreTask(this@VideoPlayActivityV4)
        }
    }

    /**
     * 构建上报数据，外部用于计算成绩
     */
    fun buildCalcReport(): PatrolReportUploadModel{
        val model = PatrolReportUploadModel()
        model.calculateRule = currentTemplate?.calculateRule
        model.scoreHabit = currentTemplate?.scoreHabit

        // Works on a copy so dutyPersons itself is unchanged. Each item's dutyPerson is split on
        // commas and removed. For example, [a, b, c] with items "a" and "b,x" leaves noDutyPersons
        // "c".
        val list = ArrayList(dutyPersons)
        patrolScoreList.forEach {
            val dutys = it.dutyPerson?.split(",") ?: emptyList()
            list.removeAll(dutys)
        }
        val detail = Detail()
        detail.nodes = getDetailsNodes()
        if(list.isNotEmpty())
            detail.noDutyPersons = list.joinToString(",")
        model.detail = detail
        return model
    }

    internal fun buildUploadModel(uploadType: String = PatrolUploadConstant.COMMITTED): PatrolReportUploadModel {
        var model = PatrolReportUploadModel()
        model.ver = "V3"
        // New-record types (0, 1, 5, 6, 51, 52, 55, 56) get a fresh random UUID on every call.
        // Draft types (2, 3, 7, 53, 57) reuse draftModel's id, or "" without a draft. Any other
        // loadType leaves id, detail and patrolSubType unset.
        when (loadType) {
            //生成新巡检记录
            0                //开始模版巡检
            -> {
                model.id = UUID.randomUUID().toString()
                model.detail = buildDetail(uploadType)
                model.patrolSubType = "PATROL_TEMPLATE"
            }
            1 -> {            //开始任务巡检
                model.taskId = taskDetail?.id
                model.id = UUID.randomUUID().toString()
                model.detail = buildDetail(uploadType)
                model.patrolSubType = "PATROL_TEMPLATE"
            }
            2, 3 -> {
                model.name = draftModel?.name
                model.id = draftModel?.id ?: ""
                model.patrolSubType = "PATROL_TEMPLATE"
                model.taskId = draftModel?.taskId
                model.detail = buildDetail(uploadType)
            }
            5 -> {
                model.id = UUID.randomUUID().toString()
                model.patrolSubType = "PATROL_USER_DEFINED"
                model.detail = buildCustomDetail(uploadType)
            }
            6 -> {
                model.taskId = taskDetail?.id
                model.id = UUID.randomUUID().toString()
                model.patrolSubType = "PATROL_USER_DEFINED"
                model.detail = buildCustomDetail(uploadType)
            }
            7 -> {
                model.id = draftModel?.id ?: ""
                model.patrolSubType = "PATROL_USER_DEFINED"
                model.taskId = draftModel?.taskId
                model.detail = buildCustomDetail(uploadType)
            }
            51 -> {
                model.id = UUID.randomUUID().toString()
                model.detail = buildDetail(uploadType)
                model.patrolSubType = "PATROL_TEMPLATE"
                // cloudVideoPatrolType 0 (task) attaches the batch id, and 1 (tracking) the track
                // task id. Any other value attaches neither.
                when (cloudVideoPatrolType) {
                    0 -> {
                        model.batchId = batchId
                    }
                    1 -> {
                        model.trackTaskId = trackTaskId
                    }
                }
                model.planId = planId
            }
            52 -> {
                model.taskId = taskDetail?.id
                model.id = UUID.randomUUID().toString()
                model.detail = buildDetail(uploadType)
                model.patrolSubType = "PATROL_TEMPLATE"
            }
            53 -> {
                // For a tracking draft, trackTaskId is read from draftModel.taskId, which is also
                // copied into taskId below.
                when (cloudVideoPatrolType) {
                    0 -> {
                        model.batchId = draftModel?.batchId
                    }
                    1 -> {
                        model.trackTaskId = draftModel?.taskId
                    }
                }
                model.planId = draftModel?.planId
                model.name = draftModel?.name
                model.id = draftModel?.id ?: ""
                model.patrolSubType = "PATROL_TEMPLATE"
                model.taskId = draftModel?.taskId
                model.detail = buildDetail(uploadType)
            }

            else -> {
                when (loadType) {
                    55 -> {
                        model.id = UUID.randomUUID().toString()
                        model.patrolSubType = "PATROL_USER_DEFINED"
                        model.detail = buildCustomDetail(uploadType)
                        when (cloudVideoPatrolType) {
                            0 -> {
                                model.batchId = batchId
                            }
                            1 -> {
                                model.trackTaskId = trackTaskId
                            }
                        }
                        model.planId = planId
                    }
                    56 -> {          //开始任务
                        model.taskId = taskDetail?.id
                        model.id = UUID.randomUUID().toString()
                        model.patrolSubType = "PATROL_USER_DEFINED"
                        model.detail = buildCustomDetail(uploadType)
                    }
                    57 -> {
                        when (cloudVideoPatrolType) {
                            0 -> {
                                model.batchId = draftModel?.batchId
                            }
                            1 -> {
                                model.trackTaskId = draftModel?.taskId
                            }
                        }
                        model.planId = draftModel?.planId
                        model.id = draftModel?.id ?: ""
                        model.patrolSubType = "PATROL_USER_DEFINED"
                        model.taskId = draftModel?.taskId
                        model.detail = buildCustomDetail(uploadType)
                    }
                }
            }
        }
        //遵循巡检流程时关联流程实例
        if(PatrolProcessManager.getProcessInspectionCommon()) {
            processInstance?.id?.let {
                model.processInstanceId = it
            }
        }

        model.score = kotFloatRound(reportScore, 1)
        model.markStrategy = markStrategy
        // Milliseconds since patrolStartTime, narrowed to Int. Int holds at most 2,147,483,647 ms,
        // about 24.8 days.
        model.duration = (System.currentTimeMillis() - patrolStartTime).toInt()
        model.status = uploadType
        // A mediaType other than 0 or 1 leaves patrolType unset.
        when (mediaType) {
            0 -> {
                model.patrolType = PatrolUploadConstant.PATROL_REALTIME
            }
            1 -> {
                model.patrolType = PatrolUploadConstant.PATROL_VIDEO
            }
        }
        model.storeId = currentStore?.id

        // 追踪巡检单独类型
        if(mediaType == 1 && cloudVideoPatrolType == 1){
            model.type = "CUSTOMER_TRACKING"
        }else{
            model.type = "PATROL"
        }

        // uuid always mirrors id, including null or "".
        model.uuid = model.id
        //支持双人整改 指定整改人
        if (PatrolProcessManager.getProcessInspectionCommon()) {
            model.assignRectifyPersons = assignRectifiers
        }

        // 校验是草稿 id
        if(uploadType == PatrolUploadConstant.UNCOMMITTED && !TextUtils.isEmpty(currentTaskId)) {
            if (handlers.isNotEmpty()){
                model.handler = StringUtil.join(handlers, ",") // 仅草稿单保存 "处罚人"
            }
            if (notifierIdList.isNotEmpty()){
                // detail is null when loadType matched no branch, and then the notifier draft is
                // dropped.
                model.detail?.notifierDraft = notifierIdList  // 仅草稿单保存 "通知人"
            }
        } else if(notifierIdList.isNotEmpty()) {
            model.handler = StringUtil.join(notifierIdList, ",") // "处罚人"和"通知人"合并传
        }

        // rectifyPerson is sent only when people were selected, as a comma-joined list.
        if(rectifiers.isNotEmpty()) {
            model.rectifyPerson = StringUtil.join(rectifiers, ",")
        }

        return model
    }


}
