package com.norbetro.online.activity.video

import android.text.TextUtils
import android.view.MotionEvent
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.data.DataManager
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.Detail
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.viewmodel.VideoBaseVm
import com.norbetro.online.widget.videopatrol.StoreDataWidget
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync

class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity(), VideoBaseFragmentV2.CaptureListener, PatrolScoreListListener, PatrolMenuListener, VideoPlayStatus.VideoStatusChangeListener, ChangeScreenOrientationCbk {
    /**
     * 巡店详情
     *
     * @return detail对象
     */
    private fun buildDetail(uploadType: String = PatrolUploadConstant.COMMITTED): Detail {
        refreshTemplateState()
        val detail = Detail()
        if (this.currentTemplate == null) {
            // With no template, a fresh Detail is returned with no nodes, mappings or duty
            // persons.
            return Detail()
        }
        val dutysList = mutableListOf<String>()
        this.dutyPersons.forEach {
            dutysList.add(it)
        }
        val mappins = mutableListOf<MappinItem>()
        val ruleMapping = mutableListOf<MappinItem>()
        val allDutyers = hashSetOf<String>()
        this.totalScoreHashMap.forEach {
            val templateNodeId = it.value.templateNodeId
            it.value.captureList.forEach { pic ->
                if (!this.picUploadMap.containsKey(pic.uuid)) {
                    return@forEach
                }

                val prItem = MappinItem()
                prItem.itemId = templateNodeId
                // A missing upload key is sent as an empty string, unlike buildCustomMapping,
                // which passes null through.
                prItem.key = this.picUploadMap[pic.uuid]?.imgUploadKey ?: ""

                // Rule items' pictures go to detailRegulationMapping, and all other items'
                // pictures go to mapping.
                if (it.value.isRule) {
                    ruleMapping.add(prItem)
                } else {
                    mappins.add(prItem)
                }
            }
            // Only non-rule items count as covering a duty person. removeAll drops every exact
            // match, so with duty persons a,b,c and an item holding "a,c", noDutyPersons becomes
            // "b".
            if (!it.value.isRule) {
                val tempList = it.value.dutyPerson?.split(",") ?: listOf<String>()
                dutysList.removeAll(tempList)
            }
        }
        if (this.dutyPersons.isNotEmpty()) {
            detail.allDutyPersons = this.dutyPersons.joinToString(",")
        }
        if (dutysList.isNotEmpty()) {
            detail.noDutyPersons = dutysList.joinToString(",")
        }


        val nodes = getDetailsNodes(uploadType)
        // A draft that has an id keeps its own scoreHabit and calculateRule rather than taking
        // them from the current template.
        detail.scoreHabit =
                if (draftModel?.id == null) currentTemplate?.scoreHabit
                else
                    draftModel?.detail?.scoreHabit
        detail.calculateRule =
                if (draftModel?.id == null) currentTemplate?.calculateRule
                else
                    draftModel?.detail?.calculateRule
        detail.mapping = mappins
        detail.detailRegulationMapping = ruleMapping
        detail.nodes = nodes
        detail.name = currentTemplate?.name
        detail.description = currentTemplate?.description
        detail.id = currentTemplate?.id
        // Both non-null assertions rely on the early return above, and they throw if the template
        // has no createdTime or modifiedTime.
        detail.createdTime = currentTemplate?.createdTime!!
        detail.modifiedTime = currentTemplate?.modifiedTime!!
        detail.uuid = currentTemplate?.uuid

        detail.aggregateScore = currentTemplate?.aggregateScore
        detail.rectifyThreshold = currentTemplate?.rectifyThreshold
        return detail
    }

    /**
     * 生成detail的节点列表
     *
     * @return detail节点列表
     */
    private fun getDetailsNodes(uploadType: String = PatrolUploadConstant.COMMITTED): List<PatrolTemplateNode> {
        //按上传类型生成打分节点
        if (uploadType == PatrolUploadConstant.UNCOMMITTED) {
            // UNCOMMITTED uses its own builder, and any other upload type is built as committed.
            ReportHelper.buildUncommittedScoreNodes(totalScoreHashMap, currentNodeList)
        } else {
            ReportHelper.buildCommittedScoreNodes(totalScoreHashMap, currentNodeList)
        }
        val nodes = ArrayList<PatrolTemplateNode>()
        currentNodeList.forEach {
            // TextUtils.isEmpty treats both null and "" parentId as a root, and only roots are
            // returned.
            if (TextUtils.isEmpty(it.parentId)) {
                nodes.add(it)
            }
        }
        return nodes
    }

    /**
     * 生成自建项的节点列表
     *
     * @return detail节点列表
     */
    private fun getCustomNodes(uploadType: String = PatrolUploadConstant.COMMITTED): List<PatrolTemplateNode> {
        val nodes = ArrayList<PatrolTemplateNode>()
        val tmpMap = HashMap<String, PatrolScoreListItem>()
        patrolScoreList.forEach {
            val templateNode = PatrolTemplateNode().build(it.templateNodeId, it.nodeScoreType)
            nodes.add(templateNode)
            // Top-level items and their regulations share one map keyed by templateNodeId. A null
            // id becomes "", so later entries with null ids overwrite earlier ones.
            tmpMap[it.templateNodeId ?: ""] = it
            it.detailRegulations?.forEach { detail ->
                tmpMap[detail.templateNodeId ?: ""] = detail
            }

            if (it.detailRegulations?.isNotEmpty() == true) {
                val detailRegulationList = ArrayList<PatrolScoreRegulation>()
                it.detailRegulations?.forEach { detailItem ->
                    val itemNode = PatrolScoreRegulation()
                    itemNode.id = detailItem.templateNodeId
                    detailRegulationList.add(itemNode)
                }
                // The regulation list is attached only if the node built above has a context, and
                // each entry carries only the regulation's id.
                templateNode.context?.detailRegulations = detailRegulationList
            }
        }

        if (uploadType == PatrolUploadConstant.UNCOMMITTED) {
            ReportHelper.buildUncommittedScoreNodes(tmpMap, nodes)
        } else {
            ReportHelper.buildCommittedScoreNodes(tmpMap, nodes)
        }

        return nodes
    }

    private fun buildCustomDetail(uploadType: String): Detail {
        val detail = Detail()
        val allitemMapping = mutableListOf<MappinItem>()
        val ruleMapping = mutableListOf<MappinItem>()
        val dutysList = mutableListOf<String>()
        dutysList.addAll(this.dutyPersons)
        this.patrolScoreList.forEach {
            // DETAIL_RULES_SUM items contribute their regulations' pictures, not their own. Unlike
            // buildDetail, every item here, rule or not, removes its duty persons from the
            // uncovered list.
            if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                it.detailRegulations?.forEach { item ->
                    buildCustomMapping(ruleMapping, item)
                }
            } else {
                buildCustomMapping(allitemMapping, it)
            }

            val tempList = it.dutyPerson?.split(",") ?: listOf<String>()
            dutysList.removeAll(tempList)
        }
        if (this.dutyPersons.isNotEmpty()) {
            detail.allDutyPersons = this.dutyPersons.joinToString(",")
        }
        if (dutysList.isNotEmpty()) {
            detail.noDutyPersons = dutysList.joinToString(",")
        }
        val nodes = getCustomNodes(uploadType)
        detail.mapping = allitemMapping
        detail.detailRegulationMapping = ruleMapping
        detail.nodes = nodes
        return detail
    }

    private fun buildCustomMapping(mappinItemList: ArrayList<MappinItem>, scoreItem: PatrolScoreListItem) {
        scoreItem.captureList.forEach { it ->
            if (!this.picUploadMap.containsKey(it.uuid)) {
                return@forEach
            }

            val prItem = MappinItem()
            prItem.itemId = scoreItem.templateNodeId
            prItem.key = this.picUploadMap[it.uuid]?.imgUploadKey

            mappinItemList.add(prItem)
        }
    }

    private fun getCusFlowCount(queryDate: DateToolModel, dataView: StoreDataWidget) {
        // The task is constructed on a background thread, and the widget is handed to it.
        doAsync {
            CusFlowCountTask(this@VideoPlayActivityV4, queryDate, dataView)
        }
    }

    private fun getSalesAmount(queryDate: DateToolModel, dataView: StoreDataWidget) {
        doAsync {
            SalesAmountTask(this@VideoPlayActivityV4, queryDate, dataView)
        }
    }

    internal var draftModel: PatrolReportUploadModel? = null
    private lateinit var videoBaseVm: VideoBaseVm
    var currentNodeList = ArrayList<PatrolTemplateNode>()
    var patrolScoreList = ArrayList<PatrolScoreListItem>() //打分项
    private var totalScoreHashMap = HashMap<String, PatrolScoreListItem>()
    var picUploadMap = HashMap<String, PatrolReportPicModel>()

    companion object {


    }


    private var currentTemplate: PatrolTemplateModel? = null

    private val dutyPersons = ArrayList<String>()   //负责人

    override fun onDestroy() {
        super.onDestroy()
        // The activity is unregistered from the default EventBus once it is destroyed.
        EventBus.getDefault().unregister(this)
        if (MyApp.mContext.videoPlayHandler != null) {
            MyApp.mContext.videoPlayHandler = null
        }
    }


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // The stay timer restarts only on a finger-down, and only while availableDuration is
            // positive.
            if (DataManager.getInstance().availableDuration > 0) {
                videoBaseVm.stayStartTime = System.currentTimeMillis()
            }
        }
        return super.dispatchTouchEvent(ev)
    }


}
