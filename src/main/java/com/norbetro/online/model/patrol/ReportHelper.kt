/*
 * Helps a patrol-report form turn template score trees into flat, id-keyed score items, write
 * saved scores back onto those trees, and move photo mappings between upload and display forms.
 * parseScoreItems walks the tree through parseNodes, builds one item per leaf plus items for
 * detail rules through convertRegulation, and fills a caller-owned LinkedHashMap.
 * buildCommittedScoreNodes and buildUncommittedScoreNodes later read that same map back onto node
 * contexts, using either the submitted or the draft fields. The photo helpers build MappinItem
 * lists from captures and turn mappings back into grouped PatrolReportPicModel lists, registering
 * each new picture in an upload map under a fresh UUID. A shared in-memory duty-person map is
 * loaded from and saved to a per-store JSON file in the external cache, so getDutyPersonPreset
 * should run before the map is read or edited, and updateDutyPersonPreset after.
 */
package com.norbetro.online.model.patrol

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norbetro.online.R
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.TemplateDataManager
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.retrofit.model.PatrolScoreCustomSimpleNode
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.ScoreHabitType
import com.norbetro.online.retrofit.model.patrolreportupload.CalcScoreType
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.LinkedList
import java.util.UUID

/**
 * 巡检报告信息填写中的数据处理辅助方法
 */
object ReportHelper {


    /*
        部分求分规则类型表单显示可选默认值
    * */
    val defaultCalcRule = listOf(
        CalcScoreType.TOTAL_GET_SCORE.name,
        CalcScoreType.TOTAL_SCORE.name
    )

    // 模板id和责任人map
    val dutyPersonPresetMap = HashMap<String, String>()

    // 加载门店预设责任人缓存
    fun getDutyPersonPreset(context: Context, storeId: String) {
        // Clearing first means entries from another store never survive, even when this store has
        // no file or its file fails to parse.
        dutyPersonPresetMap.clear()
        // Same path as in updateDutyPersonPreset: the external cache dir plus
        // "duty_person_map_<storeId>.json", so presets are kept per store.
        val presetFilePath =
            StringBuilder().append(context.externalCacheDir?.path).append("/")
                .append("duty_person_map_")
                .append(storeId).append(".json").toString()
        if (File(presetFilePath).exists()) {
            var fis: FileInputStream? = null
            try {
                fis = FileInputStream(presetFilePath)
                val mapContent = fis.readBytes()
                if (mapContent.isNotEmpty()) {
                    // Malformed JSON yields an empty map instead of an exception, so a corrupt
                    // file loads no presets; read errors are caught by the outer catch and also
                    // leave the map empty.
                    val presetMap: Map<String, String> = try {
                        Gson().fromJson(
                            mapContent.decodeToString(),
                            object : TypeToken<HashMap<String, String>>() {}.type
                        )
                    } catch (e: Exception) {
                        emptyMap()
                    }
                    // The map is filled in place rather than replaced, because other code reads
                    // this shared instance.
                    dutyPersonPresetMap.putAll(presetMap)
                }
            } catch (e: Exception) {

            } finally {
                // Closed in finally so the stream is released whether reading or parsing failed.
                fis?.close()
            }
        }
    }

    //更新责任人预设,将当前内存中的map写入缓存
    fun updateDutyPersonPreset(context: Context, storeId: String) {
        // An empty map writes nothing, so after every preset is removed in memory the previous
        // file stays, and getDutyPersonPreset will reload those entries next time.
        if (dutyPersonPresetMap.isNotEmpty()) {
            val presetFilePath =
                StringBuilder().append(context.externalCacheDir?.path).append("/")
                    .append("duty_person_map_")
                    .append(storeId).append(".json").toString()

            // Serialized as one JSON object of string keys to string values, the shape
            // getDutyPersonPreset reads back with its HashMap<String, String> type token.
            val presetMapStr = Gson().toJson(dutyPersonPresetMap)
            var fos: FileOutputStream? = null
            try {
                val bytes = presetMapStr.encodeToByteArray()
                // FileOutputStream is opened without append mode, so the file is replaced rather
                // than extended and mirrors the map as of this call.
                fos = FileOutputStream(presetFilePath)
                fos.write(bytes, 0, bytes.size)
                fos.flush()
            } catch (e: Exception) {

            } finally {
                fos?.close()
            }
        }
    }

    // 求分类型显示文字map
    fun getCalcRuleStrMap(context: Context): Map<String, String> {
        // Keys are CalcScoreType enum names, the same strings stored in calc rule lists such as
        // defaultCalcRule; a rule type missing from this map has no label.
        return mapOf(
            CalcScoreType.TOTAL_SCORE.name to context.getString(R.string.str_report_final_score),
            CalcScoreType.TOTAL_GET_SCORE.name to context.getString(R.string.str_normal_total_score),
            CalcScoreType.TOTAL_DEDUCTION_SCORE.name to context.getString(R.string.str_total_deduct_score),
            CalcScoreType.INAPPLICABLE_ITEM_SCORE.name to context.getString(R.string.str_not_apply_total_score),
            CalcScoreType.RP_SCORE.name to context.getString(R.string.str_liable_person_total_score),
            CalcScoreType.RP_DEDUCTION_SCORE.name to context.getString(R.string.str_liable_person_deduct_score),
            CalcScoreType.ITEM_COUNT.name to context.getString(R.string.str_total_score_item_count),
            CalcScoreType.RESPONSIBLE_PERSONS.name to context.getString(R.string.str_responsible_persons_count)
        )
    }

    //是否按责任人求分
    fun isScoreByResponsiblePerson(calcList: List<String>): Boolean {
        // True when any one of the three responsible-person rule types is in the list; an empty
        // list gives false.
        return calcList.contains(CalcScoreType.RESPONSIBLE_PERSONS.name) ||
                calcList.contains(CalcScoreType.RP_SCORE.name) ||
                calcList.contains(CalcScoreType.RP_DEDUCTION_SCORE.name)
    }

    // 从本地加载模板树列表
    fun loadTemplateNodes(templateId: String): List<PatrolTemplateNode> {
        // The refresh runs before the lookup, so the lookup reads this template's data after it
        // has been refreshed.
        TemplateDataManager.refreshTemplateNodeData(templateId)
        return TemplateDataManager.findTemplateNodeData(templateId)
    }

    // 从本地应用添加的评分项
    fun loadTemplateNodesFromDraft(draft: PatrolReportUploadModel): List<PatrolTemplateNode> {
        // findNodesByTemplateId fills this list as an out parameter; a draft without a template id
        // or detail nodes passes "" and an empty list.
        val nodes = ArrayList<PatrolTemplateNode>()
        DataManager.getInstance().findNodesByTemplateId(
            draft.templateId ?: "",
            draft.detail?.nodes ?: emptyList(),
            nodes
        )
        return nodes
    }

    /*
    * 辅助方法：遍历评分树
    * */
    fun parseNodes(
        templateNodeList: List<PatrolTemplateNode>,
        handle: (PatrolTemplateNode, ancestorsName: String?, ancestorsIds: String?) -> Unit
    ) {
        // Three parallel stacks hold one entry per pending node: the node, the " > "-joined names
        // of its group ancestors, and a comma-joined id trail. They must be pushed and popped
        // together to stay aligned.
        val passLogNameList = LinkedList<String?>()
        val tempNodeList = LinkedList<PatrolTemplateNode>()
        val passLogNodeIdList = LinkedList<String?>()
        templateNodeList.forEach {
            tempNodeList.add(it)
            passLogNameList.add(null)
            passLogNodeIdList.add(it.id)
        }
        while (tempNodeList.isNotEmpty()) {
            val node = tempNodeList.pop()
            val lastPassLog = passLogNameList.pop()
            val lastPassLogIds = passLogNodeIdList.pop()
            // Item nodes are leaves for the walk: handle gets them with the id trail plus their
            // own id, and their children are never visited.
            if (node.context?.isItem == true) {
                handle(node, lastPassLog, "${lastPassLogIds},${node.id}")
                continue
            }
            // Children are inserted at the front, so the walk is depth-first in listed order; a
            // non-item node with no children produces no callback.
            if (node.children?.isNotEmpty() == true) {
                tempNodeList.addAll(0, node.children!!)
                // Every sibling gets the same path, so the loop only pushes one copy per child to
                // keep the stacks the same length. Example: an item inside group "Hygiene" inside
                // root group "Kitchen" gets the ancestor name "Kitchen > Hygiene", while an item
                // at the top level gets null.
                for (i in node.children!!.size - 1 downTo 0) {
                    val newPassLog = if (lastPassLog == null) {
                        node.context?.name
                    } else {
                        "$lastPassLog > ${node.context?.name}"
                    }
                    passLogNameList.push(newPassLog)
                    passLogNodeIdList.push("${lastPassLogIds},${node.id}")
                }
            }
        }
    }

    //规则转换成评分项
    fun convertRegulationToTemplateNode(item: PatrolScoreRegulation): PatrolTemplateNode {
        // Marks the node as a rule and gives it the result "NONE", which parseScoreItems turns
        // into its fixed realScore value; a null regulation score stays null.
        val node = PatrolTemplateNode().build()
        node.id = item.id
        node.parentId = item.nodeId
        node.context?.apply {
            this.name = item.name
            this.score = item.score?.toDouble()
            this.reportRectifyResult = "NONE"
            this.isRule = true
        }
        return node
    }

    /**
     * Copies only id, parent node id and name; score and result are not carried over.
     */
    fun convertRegulationToTemplateCustomNode(item: PatrolScoreRegulation): PatrolScoreCustomSimpleNode {
        val node = PatrolScoreCustomSimpleNode()
        node.id = item.id
        node.parentId = item.nodeId
        node.name = item.name
        return node
    }

    /*
    * 整改报告内容回显
    * @scoreItemMap 评分内容回显的map
    * @scoreNodeList 该次整改报告的评分树
    * */
    fun buildUncommittedScoreNodes(
        scoreItemMap: Map<String, PatrolScoreListItem>,
        scoreNodeList: List<PatrolTemplateNode>
    ) {
        // For each node whose id has an item in scoreItemMap, the item's draft values are written
        // back onto the node context; nodes with no matching item are left untouched.
        scoreNodeList.forEach {
            scoreItemMap[it.id]?.apply item@{
                it.context?.apply {
                    remark = comments
                    selfCheckRemark = this@item.selfCheckRemark
                    score = totalScore.toDouble()
                    // In custom-selection mode the node takes the item's template id, name,
                    // importance, parent and standard pictures, and is forced to be an item, so
                    // parseNodes will treat it as a leaf.
                    if (isCustomePatrol) {
                        //自选模式,回显需要原先的模板id和名字
                        id = templateNodeId
                        name = patrolScoreName
                        importance = this@item.importance//重要程度也需要回显
                        isItem = true
                        parentId = this@item.parentId
                        this.standardPictures = this@item.standardPictures ?: ArrayList()
                    }
                    // 按计分策略回显暂存的分数和整改结果
                    if (markStrategy == "DEDUCTION") {
                        // "DEDUCTION" reads the deduct draft pair; every other strategy reads the
                        // scoring draft pair.
                        patrolScore = deductDraftScore
                        reportRectifyResult = deductDraftRectifyResult
                    } else {
                        patrolScore = scoringDaftScore
                        reportRectifyResult = scoringDraftRectifyResult
                    }
                    // 按责任人求分数据回显
                    assignRectifyPerson = this@item.assignRectifyPerson
                    dutyPerson = this@item.dutyPerson
                    relDutyPerson = this@item.relDutyPerson
                    // 详细项检查逻辑
                    if (detailRegulations.isNullOrEmpty()) {
                    } else {
                        // With summed detail rules, each detail found in scoreItemMap is first
                        // refreshed from its item, then its patrolScore and score are added into
                        // the parent. convertRegulation puts details in the map by id under this
                        // score type.
                        if (nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                            var calPatrolScore = 0f
                            var calScore = 0f
                            var resultList = ArrayList<String>()
                            detailRegulations?.forEach {
                                scoreItemMap[it.id]?.let { scoreItem ->
                                    buildUnCommitRegulationScoreNode(it, scoreItem)
                                    calPatrolScore += it.patrolScore ?: 0f
                                    calScore += it.score ?: 0f
                                    // The !! requires every matched detail to carry a result after
                                    // buildUnCommitRegulationScoreNode has copied it.
                                    resultList.add(it.reportRectifyResult!!)
                                }
                            }
                            // Example: details scored 3 and 2 give patrolScore 5; in custom mode
                            // the parent's score likewise becomes the sum of the detail totals.
                            patrolScore = calPatrolScore
                            if (isCustomePatrol) {
                                score = calScore.toDouble()
                            }
                            // The worst result wins: any HAS_PROBLEM gives HAS_PROBLEM, else any
                            // NO_PROBLEM gives NO_PROBLEM, else NOT_APPLY. NOT_APPLY is also the
                            // result when no detail matched, and patrolScore is then 0.
                            reportRectifyResult = if (resultList.contains("HAS_PROBLEM")) {
                                "HAS_PROBLEM"
                            } else if (resultList.contains("NO_PROBLEM")) {
                                "NO_PROBLEM"
                            } else {
                                "NOT_APPLY"
                            }
                        } else {
                            //详细项独立求分，显示数据
                            detailRegulations?.forEach {
                                // Independently scored details only get their id, parent and name
                                // refreshed; their scores are not rolled into the parent.
                                scoreItemMap[it.id]?.let { scoreItem ->
                                    it.id = scoreItem.templateNodeId
                                    it.nodeId = scoreItem.parentId
                                    it.name = scoreItem.patrolScoreName
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun buildCommittedScoreNodes(
        scoreItemMap: Map<String, PatrolScoreListItem>,
        scoreNodeList: List<PatrolTemplateNode>) {
        // Same write-back as buildUncommittedScoreNodes, but it reads the submitted fields
        // (deductScore or scoringScore and their results) instead of the draft ones.
        scoreNodeList.forEach {
            scoreItemMap[it.id]?.apply item@{
                it.context?.apply {
                    remark = comments
                    selfCheckRemark = this@item.selfCheckRemark
                    score = totalScore.toDouble()
                    if(isCustomePatrol){
                        //自选模式,回显需要原先的模板id和名字
                        id = templateNodeId
                        name = patrolScoreName
                        importance = this@item.importance//重要程度也需要回显
                        isItem = true
                        parentId = this@item.parentId
                        this.standardPictures = this@item.standardPictures ?: ArrayList()
                    }
                    // 按计分策略回显分数和整改结果
                    if(markStrategy == "DEDUCTION"){
                        patrolScore = deductScore
                        reportRectifyResult = deductRectifyResult
                    }else{
                        patrolScore = scoringScore
                        reportRectifyResult = scoringRectifyResult
                    }
                    // 按责任人求分数据回显
                    dutyPerson = this@item.dutyPerson
                    relDutyPerson = this@item.relDutyPerson
                    // 详细项检查逻辑
                    if ( detailRegulations.isNullOrEmpty() ) {
                    }else{
                        // Same summation and worst-result rule as the draft version, using
                        // buildCommitRegulationScoreNode for each matched detail.
                        if (nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                            var calPatrolScore = 0f
                            var calScore = 0f
                            var resultList = ArrayList<String>()
                            detailRegulations?.forEach {
                                scoreItemMap[it.id]?.let {scoreItem ->
                                    buildCommitRegulationScoreNode(it, scoreItem)
                                    calPatrolScore += it.patrolScore ?: 0f
                                    calScore += it.score ?: 0f
                                    resultList.add(it.reportRectifyResult!!)
                                }
                            }
                            patrolScore = calPatrolScore
                            if (isCustomePatrol) {
                                score = calScore.toDouble()
                            }
                            reportRectifyResult = if (resultList.contains("HAS_PROBLEM")) {
                                "HAS_PROBLEM"
                            } else if (resultList.contains("NO_PROBLEM")) {
                                "NO_PROBLEM"
                            } else {
                                "NOT_APPLY"
                            }
                        } else {
                            //详细项独立求分，显示数据
                            detailRegulations?.forEach {
                                scoreItemMap[it.id]?.let { scoreItem ->
                                    it.id = scoreItem.templateNodeId
                                    it.nodeId = scoreItem.parentId
                                    it.name = scoreItem.patrolScoreName
                                }
                            }
                        }
                    }
                    // 有问题时才回显分派整改人
                    assignRectifyPerson =
                        if (reportRectifyResult == "HAS_PROBLEM")
                            // This runs after the detail roll-up, so a result derived from the
                            // details decides it; the assigned rectify person is kept only when
                            // the final result is HAS_PROBLEM and is cleared otherwise.
                            this@item.assignRectifyPerson
                        else
                            null
                }
            }
        }
    }

    /**
     * Copies the item's submitted values onto the detail rule, taking the deduct pair for
     * "DEDUCTION" and the scoring pair for any other strategy.
     */
    private fun buildCommitRegulationScoreNode(regulation: PatrolScoreRegulation, scoreItem: PatrolScoreListItem) {
        regulation.id = scoreItem.templateNodeId
        regulation.nodeId = scoreItem.parentId
        regulation.name = scoreItem.patrolScoreName
        regulation.score = scoreItem.totalScore
        regulation.remark = scoreItem.comments
        regulation.selfCheckRemark = scoreItem.selfCheckRemark
        if(scoreItem.markStrategy == "DEDUCTION"){
            regulation.patrolScore = scoreItem.deductScore
            regulation.reportRectifyResult = scoreItem.deductRectifyResult
        }else{
            regulation.patrolScore = scoreItem.scoringScore
            regulation.reportRectifyResult = scoreItem.scoringRectifyResult
        }
    }

    /**
     * Draft counterpart of buildCommitRegulationScoreNode: it copies the same fields, but the
     * score and result come from the draft pairs.
     */
    private fun buildUnCommitRegulationScoreNode(regulation: PatrolScoreRegulation, scoreItem: PatrolScoreListItem) {
        regulation.id = scoreItem.templateNodeId
        regulation.nodeId = scoreItem.parentId
        regulation.name = scoreItem.patrolScoreName
        regulation.score = scoreItem.totalScore
        regulation.remark = scoreItem.comments
        regulation.selfCheckRemark = scoreItem.selfCheckRemark
        if(scoreItem.markStrategy == "DEDUCTION"){
            regulation.patrolScore = scoreItem.deductDraftScore
            regulation.reportRectifyResult = scoreItem.deductDraftRectifyResult
        }else{
            regulation.patrolScore = scoreItem.scoringDaftScore
            regulation.reportRectifyResult = scoreItem.scoringDraftRectifyResult
        }
    }

    // 解析出有图片的评分项，
    fun buildMappingItems(
        scoreItemMap: Map<String, PatrolScoreListItem>,
        picMappingMap: Map<String, PatrolReportPicModel>,
        mappingList: ArrayList<MappinItem>,
        ruleMappingList: ArrayList<MappinItem>
    ) {
        // Each captured picture whose uuid is in picMappingMap becomes one MappinItem tied to the
        // score item's template node id; pictures not in the map are skipped.
        scoreItemMap.forEach { nodeEntry ->
            nodeEntry.value.captureList.forEach {
                if (picMappingMap.containsKey(it.uuid)) {
                    val item = MappinItem()
                    item.itemId = nodeEntry.value.templateNodeId
                    item.key = it.imgUploadKey
                    item.mediaType = it.mediaType
                    item.localPlayUrl = it.videoPath
                    // Detail-rule items and ordinary items go to separate output lists; both lists
                    // are appended to, never cleared.
                    if ( nodeEntry.value.isRule ){
                        ruleMappingList.add(item)
                    }else{
                        mappingList.add(item)
                    }
                }
            }
        }
    }


    // 子项图片
    fun parseRulePicMappings(
        mappingList: List<MappinItem>,
        picUploadMap: HashMap<String, PatrolReportPicModel>
    ): HashMap<String, ArrayList<MappinItem>> {
        // Groups mapping items by itemId. For each item it also registers a new picture model in
        // picUploadMap under a fresh random UUID. The returned groups hold the MappinItem objects
        // themselves.
        val picMappingMap = HashMap<String, ArrayList<MappinItem>>()
        mappingList.forEach {
            if (!picMappingMap.containsKey(it.itemId ?: "")) {
                picMappingMap[it.itemId ?: ""] = ArrayList()
            }
            val picModel = PatrolReportPicModel()
            picModel.uuid = UUID.randomUUID().toString()
            picModel.imgUrl = it.imagePath
            picModel.nodeId = it.itemId
            picModel.imgUploadKey = it.key ?: ""
            picModel.mediaType = it.mediaType
            picModel.videoPath = it.videoPath ?: null
            picUploadMap[picModel.uuid] = picModel
            picMappingMap[it.itemId]?.add(it)
        }
        return picMappingMap
    }


    // 父项图片
    fun parsePicMappings(
        mappingList: List<MappinItem>,
        picUploadMap: HashMap<String, PatrolReportPicModel>
    ): HashMap<String, ArrayList<PatrolReportPicModel>> {
        // Same walk as parseRulePicMappings, but the groups hold the newly built
        // PatrolReportPicModel objects, so the group entries and the picUploadMap values are the
        // same instances.
        val picMappingMap = HashMap<String, ArrayList<PatrolReportPicModel>>()
        mappingList.forEach {
            if (!picMappingMap.containsKey(it.itemId ?: "")) {
                picMappingMap[it.itemId ?: ""] = ArrayList()
            }
            val picModel = PatrolReportPicModel()
            picModel.uuid = UUID.randomUUID().toString()
            picModel.imgUrl = it.imagePath
            picModel.nodeId = it.itemId
            picModel.imgUploadKey = it.key ?: ""
            picModel.mediaType = it.mediaType
            picModel.videoPath = it.videoPath ?: null
            picUploadMap[picModel.uuid] = picModel
            picMappingMap[it.itemId]?.add(picModel)
        }
        return picMappingMap
    }

    /*
    * 将数据转换成为展示数据结构
    * @isFromDraft 当前逻辑从暂存获取展示逻辑
    * @nodes 评分树列表
    * @markStrategy 计分策略，本地暂存和数据回显需要传递规定好的含义的参数
    * @currentTemplate 自选模式下，获取模板打分习惯参数
    * @picMappingMap 回显需要回升mapping显示逻辑
    * @picMap 展示用的，不需要考虑本地未上传凭证问题
    * @draftScoreHabit 本地暂存中的打分习惯存放处
    * */
    fun parseScoreItems(
        isFromDraft: Boolean,
        nodes: List<PatrolTemplateNode>,
        leafNodeList: ArrayList<PatrolTemplateNode>,
        scoreItemMap: LinkedHashMap<String, PatrolScoreListItem>,
        markStrategy: String = "UN_DEFINE",
        currentTemplate: PatrolTemplateModel? = null,
        picMappingMap: Map<String, ArrayList<PatrolReportPicModel>>? = null,
        picMap: Map<String, ArrayList<MappinItem>>? = null,
        draftScoreHabit: String? = null
    ) {
        // Holds the parent keys already seen, so that only the first leaf under each parent is
        // flagged.
        val sameAncestorList = ArrayList<String>()
        parseNodes(nodes) { node, ancestorsNames, ancestorsIds ->
            val key = "${node.context?.parentId}@"     //以父项id判断是否为同一父项下的第一个评分项
            // One item is built per item node that parseNodes reaches, so group nodes never get
            // map entries.
            val scoreItem = PatrolScoreItemModel()
            //用于拍照指南
            scoreItem.standardPictures = node.context?.standardPictures
            scoreItem.applyForSelfCheck = node.context?.applyForSelfCheck ?: true
            scoreItem.ancestorsNames = ancestorsNames
            // The split id trail lets later code test whether a node lies under a given ancestor;
            // a null trail adds nothing.
            scoreItem.ancestorsSet.addAll(
                ancestorsIds?.split(",")
                    ?: emptyList()
            )
            scoreItem.templateId = node.context?.templateId ?: ""
            scoreItem.patrolScoreName = node.context?.name ?: ""
            scoreItem.templateNodeId = node.context?.id ?: ""
            scoreItem.comments = node.context?.remark ?: ""
            scoreItem.selfCheckRemark = node.context?.selfCheckRemark
            scoreItem.markStrategy = markStrategy
            picMappingMap?.apply {
                // Captures and display pictures are looked up by the node's context id, the same
                // key that parsePicMappings and parseRulePicMappings group by.
                scoreItem.captureList.addAll(get(node.context?.id ?: "") ?: emptyList())
            }
            picMap?.apply {
                scoreItem.mPics.addAll(get(node.context?.id?:"") ?: emptyList() )
            }
            scoreItem.assignRectifyPerson = node.context?.assignRectifyPerson
            scoreItem.rectifyThreshold =
                currentTemplate?.rectifyThreshold ?: node.context?.rectifyThreshold ?: 0.0
            scoreItem.totalScore = node.context?.score?.toFloat() ?: 0f              //模板对于分数
            // Without a draft, a missing template leaves the habit null; with a draft, only the
            // stored draft habit is used.
            scoreItem.scoreHabit = if (!isFromDraft) {  //自选模式打分也习惯也需要保存到本地暂存中，回显也需要进行回显
                currentTemplate?.scoreHabit
            } else {
                draftScoreHabit
            }
            // With strategy "SCORE" and the DEDUCT habit, a total of 10 and a patrolScore of 3
            // give realScore 7. Any other combination shows 3 directly. A "NONE" result gets the
            // fixed value -10086 regardless of either setting.
            scoreItem.realScore = if(node.context?.reportRectifyResult == "NONE"){  //若无法匹配该选项
                -10086f
            }else if(markStrategy == "SCORE" && scoreItem.scoreHabit ==  ScoreHabitType.DEDUCT.name ){
                scoreItem.totalScore - (node.context?.patrolScore ?: 0f)
            }else{
                (node.context?.patrolScore ?: 0f)
            }
            scoreItem.reportRectifyResult = node.context?.reportRectifyResult
            scoreItem.relDutyPerson = node.context?.relDutyPerson
            // nodeScoreType must be set before convertRegulation runs, because it decides whether
            // detail rules also go into scoreItemMap.
            scoreItem.nodeScoreType = node.context?.nodeScoreType
            scoreItem.patrolStoreImage = node.context?.patrolStoreImage
            scoreItem.importance = node.context?.importance
            scoreItem.allowExceedLimit = node.context?.allowExceedLimit
            scoreItem.applyClassificationId = node.context?.applyClassificationId
            scoreItem.scoringRuleApplyScope = node.context?.scoringRuleApplyScope
            scoreItem.dutyPerson = node.context?.dutyPerson
            if (!sameAncestorList.contains(key)) {
                scoreItem.isFirstOfSameAncestor = true
                sameAncestorList.add(key)
            }
            leafNodeList.add(node)

            // Entries are keyed by template node id; LinkedHashMap keeps the walk order, and the
            // parent is stored before its detail rules.
            scoreItemMap[scoreItem.templateNodeId ?: ""] = scoreItem
            // This must be a fresh list before convertRegulation runs, since that method adds
            // through a safe call and would drop every detail on a null list.
            scoreItem.detailRegulations = ArrayList()
            convertRegulation(
                node.context?.detailRegulations,
                scoreItem,
                scoreItemMap,
                picMappingMap,
                markStrategy,
                picMap
            )
        }
    }

    //将详细项转换成评分项，打分习惯以父项为准
    private fun convertRegulation(
        detailRegulations: List<PatrolScoreRegulation>?,
        currentScoreItem: PatrolScoreListItem,
        scoreItemMap: LinkedHashMap<String, PatrolScoreListItem>,
        picMappingMap: Map<String, ArrayList<PatrolReportPicModel>>? = null,
        markStrategy:String = "UN_DEFINE",
        picMap:Map<String, ArrayList<MappinItem>>? = null
    ) {
        // Details have no habit, limit permission or photo flag of their own, so they take the
        // parent's. realScore follows the same rule as in parseScoreItems, but with the parent's
        // habit.
        detailRegulations?.forEach {
            val scoreItem = PatrolScoreItemModel()
            scoreItem.isRule = true
            scoreItem.scoreHabit = currentScoreItem.scoreHabit          //以父项为维度的打分习惯
            scoreItem.allowExceedLimit = currentScoreItem.allowExceedLimit
            scoreItem.patrolStoreImage = currentScoreItem.patrolStoreImage
            scoreItem.templateNodeId = it.id
            scoreItem.parentId = it.nodeId
            scoreItem.patrolScoreName = it.name
            scoreItem.comments = it.remark
            scoreItem.selfCheckRemark = it.selfCheckRemark
            scoreItem.totalScore = it.score ?: 0f
            scoreItem.realScore = if(it.reportRectifyResult == "NONE"){  //若无法匹配该选项
                -10086f
            }else if(markStrategy == "SCORE" && currentScoreItem.scoreHabit ==  ScoreHabitType.DEDUCT.name ){
                scoreItem.totalScore - (it.patrolScore ?: 0f)
            }else{
                (it.patrolScore ?: 0f)
            }
            scoreItem.rectifyThreshold = currentScoreItem.rectifyThreshold
            scoreItem.markStrategy = currentScoreItem.markStrategy
            scoreItem.displayMode = 0
            scoreItem.reportRectifyResult = it.reportRectifyResult
            picMappingMap?.apply {
                scoreItem.captureList.addAll(get(it.id) ?: emptyList())
            }
            picMap?.apply {
                scoreItem.mPics.addAll(get(it.id) ?: emptyList())
            }
            currentScoreItem.detailRegulations?.add(scoreItem)
            // 详细项求和时，详细项也作为评分项存入map
            if (currentScoreItem.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                // Only under DETAIL_RULES_SUM are details also top-level map entries, which lets
                // the build*ScoreNodes roll-up and checkUploadImage find them by id.
                scoreItemMap[it.id ?: ""] = scoreItem
            }
        }
    }
    fun parseUploadPic(
        mapping: List<MappinItem>?,
        picMapingMap: HashMap<String, ArrayList<PatrolReportPicModel>>,
        picUploadMap: HashMap<String, PatrolReportPicModel>
    ) {
        // Like parsePicMappings, but it accepts a null list, fills a caller-owned group map, and
        // defaults a missing image path to "".
        mapping?.forEach {
            if (!picMapingMap.containsKey(it.itemId)) {
                picMapingMap[it.itemId ?: ""] = ArrayList()
            }
            val picModel = PatrolReportPicModel()
            picModel.uuid = UUID.randomUUID().toString()
            picModel.imgUrl = it.imagePath ?: ""
            picModel.nodeId = it.itemId
            picModel.imgUploadKey = it.key ?: ""
            picModel.mediaType = it.mediaType
            picModel.videoPath = it.videoPath
            picUploadMap[picModel.uuid] = picModel
            picMapingMap[it.itemId]?.add(picModel)
        }

    }

    // 检查需要上传图片的评分项是否都已拍照
    fun checkUploadImage(scoreItemMap: Map<String, PatrolScoreListItem> ):Boolean{

        // Returns false at the first entry that requires a store image but has no capture; an
        // empty map passes.
        scoreItemMap.forEach { nodeEntry ->
            if ( nodeEntry.value.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name && !nodeEntry.value.detailRegulations.isNullOrEmpty() ){
            }else{
                // Summed parents that have details are skipped. Their details are separate map
                // entries that copy patrolStoreImage from the parent, so each detail is checked on
                // its own.
                if ( nodeEntry.value.patrolStoreImage == true && nodeEntry.value.captureList.isEmpty()
                ){
                    return false
                }
            }
        }

        return true
    }
}
