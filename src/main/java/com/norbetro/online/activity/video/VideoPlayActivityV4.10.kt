package com.norbetro.online.activity.video

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.fragment.PersonSelectionFragment
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.videobase.player.VideoCombineFragmentV2
import com.norbetro.online.widget.patrol.PatrolScoreListV2
import java.util.concurrent.Executors
import org.jetbrains.anko.doAsync

class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity(),
    VideoBaseFragmentV2.CaptureListener,
    PatrolScoreListListener, PatrolMenuListener,
    VideoPlayStatus.VideoStatusChangeListener,
    ChangeScreenOrientationCbk {
    companion object {
        private const val QUEST_SELECTION_PERSON = 100
        private const val REQ_MARK_ITEM_NODE = 200
        private const val REQ_PATROL_SCORE_LIST = 300
        private const val REQ_EDIT_IMAGES = 400

        const val REQ_PICTURE_CAPTURE = 20003
        const val REQ_FINISH_ACTIVITY = 20002
        const val REQ_LOAD_TYPE = 20004

    }

    internal var loadType = 0


    private var fromTaskDetails: Boolean = false
    // 视频播放区
    private var videoPlayCombineFragment: VideoCombineFragmentV2? = null

    private val netWorkThread = Executors.newSingleThreadExecutor()

    internal val patrolScoreList = arrayListOf<PatrolScoreListItem>()//评分项列表

    // 凡是评分项，都放在这个map里面 key 是 templateNodeId
    private val totalScoreHashMap = hashMapOf<String, PatrolScoreListItem>()

    // 所有图片放进这这个map key是uuid
    internal val picUploadMap = hashMapOf<String, PatrolReportPicModel>()

    private var markStrategy = "UN_DEFINE"

    internal val rectifiers = arrayListOf<String>()
    internal val myNameMap = hashMapOf<String, String>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result is ignored, except a 202 from REQ_FINISH_ACTIVITY. That 202 is passed
        // on as 202 when opened from task details, otherwise as RESULT_OK, and this screen closes.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQ_FINISH_ACTIVITY && resultCode == 202) {
                val intent = intent
                if (fromTaskDetails) {
                    setResult(202, intent)
                } else {
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
            return
        }
        when (requestCode) {
            QUEST_SELECTION_PERSON -> {
                // 被选中的整改人
                val personId = data?.getStringExtra(PersonSelectionFragment.SELECTION_PERSON_ID)

                personId?.let {
                    // A missing name is stored as empty. The view is refreshed even when no person
                    // id came back.
                    val personName = data?.getStringExtra(PersonSelectionFragment.SELECTION_PERSON_NAME) ?: ""
                    myNameMap[it] = personName
                    rectifiers.add(it)
                }
                refreshRectifyPersonView()
            }
            REQ_MARK_ITEM_NODE -> {
                val lastSecondId = data?.getStringExtra("LAST_SECOND_ID")
                // A missing LAST_SECOND_ID is passed as "", and the scroll view then jumps to the
                // height returned for it.
                val offset = findViewById<PatrolScoreListV2>(R.id.ps_list_view)
                    .getHeightAt(lastSecondId ?: "")
                findViewById<NestedScrollView>(R.id.scroll_lay).scrollTo(0, offset)
            }
            REQ_PATROL_SCORE_LIST -> {
                when (loadType) {
                    5, 6, 7,
                    55, 56, 57 -> {
                        // 合并返回的评分项，新的节点追加到评分列表
                        markStrategy = data?.getStringExtra("KEY_MARK_STRATEGY")
                            ?: "UN_DEFINE"
                        // Merge path: existing nodes are updated in place and unknown nodes are
                        // appended to patrolScoreList, so the list can grow on each return from
                        // the score list.
                        val resultList = data?.getSerializableExtra("PATRO_SCORE_RESULT") as List<PatrolScoreListItem>
                        val photoList = data!!.getSerializableExtra("PIC_MODEL_LIST") as List<PatrolReportPicModel>

                        resultList.let { list ->
                            val scoreHashMap = HashMap<String, PatrolScoreListItem>()
                            patrolScoreList.forEach {
                                val key = it.templateNodeId ?: ""
                                scoreHashMap[key] = it
                                if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                                    it.detailRegulations?.forEach {
                                        val tempKey = it.templateNodeId ?: ""
                                        scoreHashMap[tempKey] = it
                                    }
                                }
                            }
                            list.forEach {
                                val scoreItem = updateCustomScoreItem(patrolScoreList, scoreHashMap, it, photoList)
                                if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name
                                    && scoreItem != null) {
                                    // Iterate a copy: when the parent is new, scoreItem is this
                                    // same item, so the list being updated is also the one being
                                    // read.
                                    val tempList = arrayListOf<PatrolScoreListItem>()
                                    tempList.addAll(it.detailRegulations ?: emptyList())
                                    tempList.forEach {
                                        updateCustomScoreItem(scoreItem.detailRegulations!!,
                                            scoreHashMap,
                                            it, photoList)
                                    }
                                }
                            }

                            if (list.isNotEmpty()) {
                                findViewById<RelativeLayout>(R.id.custom_patrol_default_bg)
                                    .visibility = View.GONE
                            }
                            findViewById<PatrolScoreListV2>(R.id.ps_list_view).setData(patrolScoreList)
                            refreshDutyPersonView()
                            updateRectifiers()
                            refreshNotifierLay()
                        }
                    }
                    else -> {
                        // 只更新已有的评分项
                        val resultList = data?.getSerializableExtra("PATRO_SCORE_RESULT") as List<PatrolScoreListItem>
                        val photoList = data!!.getSerializableExtra("PIC_MODEL_LIST") as List<PatrolReportPicModel>

                        // This path only updates nodes already in totalScoreHashMap; returned
                        // nodes that are not there are dropped. For DETAIL_RULES_SUM only the
                        // children are updated, not the parent's own fields.
                        resultList.forEach { item ->
                            if (totalScoreHashMap.containsKey(item.templateNodeId)) {
                                if (item.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                                    item.detailRegulations?.forEach {
                                        updateScoreItem(it, photoList)
                                    }
                                } else {
                                    updateScoreItem(item, photoList)
                                }
                            }
                        }

                        findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
                        updateRectifiers()
                        refreshNotifierLay()
                    }
                }
                // Runs after both merge paths, so the total reflects the updated items.
                refreshScore()
            }
            REQ_EDIT_IMAGES -> {
                // 编辑图片操作
                try {
                    // Any failure reading or applying the edit result is only logged, and the
                    // screen is left as it was.
                    val uuidList = data?.getSerializableExtra("PICEDIT_RESULT") as List<PatrolReportPicModel>

                    uuidList.forEach {
                        // Only photos already registered are updated, and they are updated in
                        // place. The same objects sit in the items' captureList, so refreshContent
                        // shows the new key and url.
                        if (picUploadMap.containsKey(it.uuid)) {
                            val model = picUploadMap[it.uuid]
                            model?.imgUploadKey = it.imgUploadKey
                            model?.imgUrl = it.imgUrl
                        }
                    }
                    // 图片编辑完成，整体更新一下界面
                    findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
                    refreshNotifierLay()
                }catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            REQ_PICTURE_CAPTURE -> {
                val captureModel = data?.getSerializableExtra("KEY_CAPTURE_MODEL") as PatrolReportPicModel
                uploadPic(captureModel, 1)
                // Only for load type 8 does a capture also fetch the process instance and switch
                // to custom mode.
                if (loadType == 8) {
                    getPatrolProcessInstance()
                    chaneModeToCustom()
                }
            }
            REQ_FINISH_ACTIVITY -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            REQ_LOAD_TYPE -> {
                if (data != null) {
                    // A missing extra falls back to 0. Template nodes are reloaded from the same
                    // result intent.
                    loadType = data.getIntExtra("load_type", 0)
                    videoPlayCombineFragment?.refreshLoadType(loadType)
                    videoPlayCombineFragment?.hideTimeRulerView()
                    findViewById<LinearLayout>(R.id.video_status_lay)
                        .visibility = View.GONE
                    loadTemplateNodes(data)
                }
            }
        }
    }


    private fun updateScoreItem(item: PatrolScoreListItem, captureModelList: List<PatrolReportPicModel>) {
        // For an id not in totalScoreHashMap the field copies do nothing, but non-sum photos are
        // still registered in picUploadMap.
        val scoreItem = totalScoreHashMap[item.templateNodeId]
        scoreItem?.hasProblem = item.hasProblem
        scoreItem?.comments = item.comments
        scoreItem?.realScore = item.realScore
        scoreItem?.assignRectifyPerson = item.assignRectifyPerson
        // 重新选人的情况
        scoreItem?.dutyPerson = item.dutyPerson

        if (item.nodeScoreType != NodeScoreType.DETAIL_RULES_SUM.name) {
            captureModelList.forEach {
                it.nodeId = item.templateNodeId
                picUploadMap[it.uuid!!] = it
                scoreItem?.captureList?.add(it)
            }
        }
    }



    /**
     * Returns the existing node when its id is known, otherwise the new item after inserting it,
     * so the result is non-null in both branches. New non-sum items must carry a non-null
     * captureList.
     */
    private fun updateCustomScoreItem(scoreList: ArrayList<PatrolScoreListItem>, currentNodeSet: HashMap<String, PatrolScoreListItem>, item: PatrolScoreListItem, captureModelList: List<PatrolReportPicModel>) : PatrolScoreListItem? {
        if (currentNodeSet.containsKey(item.templateNodeId)) {
            val scoreItem = currentNodeSet[item.templateNodeId]
            scoreItem?.comments = item.comments
            scoreItem?.itemShow = 14
            scoreItem?.hasProblem = item.hasProblem
            scoreItem?.realScore = item.realScore

            scoreItem?.assignRectifyPerson = item.assignRectifyPerson
            // 重新选人的情况
            scoreItem?.dutyPerson = item.dutyPerson
            if (item.nodeScoreType != NodeScoreType.DETAIL_RULES_SUM.name) {
                captureModelList.forEach {
                    it.nodeId = item.templateNodeId
                    picUploadMap[it.uuid!!] = it
                    scoreItem?.captureList?.add(it)
                }
            }
            return scoreItem
        }else {
            // 如果是新的
            item.displayMode = 2
            item.itemShow = 14
            if (item.nodeScoreType != NodeScoreType.DETAIL_RULES_SUM.name) {
                captureModelList.forEach {
                    it.nodeId = item.templateNodeId
                    picUploadMap[it.uuid!!] = it
                    item.captureList!!.add(it)
                }
            }
            // Registering the new item lets later update-only results, checkAllNotApply and
            // updateScoreItem find it.
            totalScoreHashMap[item.templateNodeId ?: ""] = item
            // Guards against adding the same item twice when it is already in scoreList.
            if (!scoreList.contains(item)) {
                scoreList.add(item)
            }
            return item
        }
    }


    private fun uploadPic(captureModel: PatrolReportPicModel, type: Int) {
        showWaitDialog(false)
        // The single-thread executor runs uploads one at a time, in the order they were submitted.
        doAsync(null, netWorkThread) {
            uploadPicTask(captureModel, type)
        }
    }

    /**
     * 是否有评分项被修改
     */
    internal fun checkModify() : Boolean{
        // A DETAIL_RULES_SUM parent counts as modified if the parent itself or any one of its
        // children is modified.
        patrolScoreList.forEach {
            if (checkItemModify(it)) {
                return true
            }
            if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                it.detailRegulations?.forEach {
                    if (checkItemModify(it)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun checkItemModify(item: PatrolScoreListItem) : Boolean {
        // 有问题描述 标记为有修改
        if (!TextUtils.isEmpty(item.comments)) {
            return true
        }
        // 分数是默认值且不是不适用(3)时，有截屏说明有修改
        if (item.realScore == -10086f && item.hasProblem != 3) {
            if (!item.captureList?.isEmpty()!!) {
                return true
            }
            return false
        }else {
            // 分数有改动或标记为不适用 说明有修改
            return true
        }
    }


    /**
     * 校验评分项是否选择完毕
     */
    private fun checkPatrolComplete(): Boolean {
        // A DETAIL_RULES_SUM parent with children is complete when every child is scored or not
        // applicable; its own score is not checked. return@forEach moves on to the next item. A
        // parent with no children is checked like a normal item.
        patrolScoreList.forEach {
            if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                if (it.detailRegulations?.isNotEmpty() == true) {
                    it.detailRegulations?.forEach {
                        if (it.realScore == -10086f && it.hasProblem != 3){
                            return false
                        }
                    }
                    return@forEach
                }
            }
            if (it.realScore == -10086f && it.hasProblem != 3){
                return false
            }
        }
        return true
    }

    /**
     * 是否全部评分项都不适用
     */
    internal fun checkAllNotApply(): Boolean {
        // An empty map gives false. Otherwise the result is true only when every registered item,
        // including children and appended nodes, is marked not applicable.
        var result = totalScoreHashMap.size > 0
        totalScoreHashMap.entries.forEach {
            result = result && it.value.hasProblem == 3
        }
        return result
    }

    /**
     * 需要上传图片的评分项是否都已有图片
     */
    internal fun checkUploadImage(): Boolean {
        // Same parent and child rule as checkPatrolComplete. A null patrolStoreImage counts as no
        // image required.
        patrolScoreList.forEach {
            if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                if (it.detailRegulations?.isNotEmpty() == true) {
                    it.detailRegulations?.forEach {
                        if (it.patrolStoreImage == true
                            && it.captureList!!.isEmpty()) {
                            return false
                        }
                    }
                    return@forEach
                }
            }
            if (it.patrolStoreImage == true
                && it.captureList!!.isEmpty()) {
                return false
            }
        }

        return true
    }

}
