package com.norbetro.online.fragment.patrol

import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.patrolreportupload.AdditionInfo
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.util.setGone
import com.norbetro.online.view.patrol.AdditionInfoView
import com.norbetro.online.view.patrol.PatrolScoreMarkItem
import com.norbetro.online.view.patrol.ScoreSummaryView
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.patrol.PatrolReportScoreItem
import com.norbetro.online.widget.patrol.PatrolReportScoreRectifyItem
import com.norbetro.online.widget.patrol.ReportScoreItemView

class PatrolReportDetailFragmentV2 : BaseFragment() {

    private var additionInfoView: AdditionInfoView? = null

    private var scoreSummaryView: ScoreSummaryView? = null

    private var currentTab = 0

    private var mShopReportModel: PatrolReportUploadModel? = null

    private var maxScore = 0F

    private var realScore = 0F

    private var totalScore = 0F

    private var finalScore = 0F

    private var customizedRealScore = 0F


    private var totalItemCount = 0

    private var hasProblemItemCount = 0

    private var noProblemItemCount = 0

    private var notApplyItemCount = 0

    private var rectifyRecordList = ArrayList<RectifyRecordModel>()

    private val rectifyMap = HashMap<String, ArrayList<RectifyRecordModel>>()

    private var scoreDetailItemList = ArrayList<PatrolScoreItemModel>()

    private var defaultRectifierChecked = false

    private val rectifiers = arrayListOf<String>()
    private val assignRectifiers = arrayListOf<String>()
    private val showRectifiers = arrayListOf<String>()

    var templateList = ArrayList<PatrolTemplateModel>()

    private var customizedTemplateScoreMap = LinkedHashMap<String, Float>()

    /**
     * Resets the counters and rectifier collections, groups rectify records by node
     * and fills the score item container with the views for the selected tab.
     */
    private fun refreshPatrolScoreDetail(){
        // A null report counts as the switch being off.
        val customizedReportSwitch = mShopReportModel?.customizedReport ?: false
        scoreDetailItemList.clear()
        buildCustomizedTemplateModel()
        //初始化预分数
        hasProblemItemCount = 0
        noProblemItemCount = 0
        notApplyItemCount = 0
        totalItemCount = 0
        totalScore = 0F
        maxScore = 0F
        realScore = 0F
        finalScore = 0F
        customizedRealScore = 0F
        // Rectifier lists and the node map are also cleared, so each refresh starts from empty
        // state.
        defaultRectifierChecked = false
        rectifiers.clear()
        assignRectifiers.clear()
        showRectifiers.clear()
        rectifyMap.clear()
        refreshData()
        rectifyRecordList.forEach {
            val nodeId = it.nodeId
            // Records with a null nodeId are dropped here, because rectifyMap[null] is null and
            // the add below is skipped. Records for the same node keep their list order.
            if (nodeId != null && !rectifyMap.containsKey(nodeId)){
                rectifyMap[nodeId] = ArrayList()
            }
            rectifyMap[nodeId]?.add(it)
        }
        // Only these two statuses pass "self_check_apply" to both node walks. Every other status
        // uses their default argument.
        if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name || mShopReportModel?.status == ReportStatus.SCORING.name){
            val nodes = mShopReportModel?.detail?.nodes ?: emptyList()
            //非自定义，正常流程
            RecursionData(nodes,"self_check_apply")
            //开启自定义巡检报告开关
            if (customizedReportSwitch) {
                val customizedNodes = mShopReportModel?.customizedDetail?.customizedNodes ?: emptyList()
                RecursionCustomizedData(customizedNodes,"self_check_apply")
            }
        }else{
            val nodes = mShopReportModel?.detail?.nodes ?: emptyList()
            //非自定义，正常流程
            RecursionData(nodes)
            //开启自定义巡检报告开关
            if (customizedReportSwitch) {
                val customizedNodes = mShopReportModel?.customizedDetail?.customizedNodes ?: emptyList()
                RecursionCustomizedData(customizedNodes)
            }
        }
        //计算总分、实际得分、最终得分
        calcFinalScore()
        val models = ArrayList<PatrolScoreItemModel>()
        // While scoring or self checking, tab 1 holds every item that is not NOT_APPLY, null
        // results included, and tab 2 holds NOT_APPLY. No third tab exists in this branch.
        if (mShopReportModel?.status == ReportStatus.SCORING.name || mShopReportModel?.status == ReportStatus.SELF_CHECKING.name){
            scoreDetailItemList.forEach {
                if ((currentTab == 1 && it.reportRectifyResult != "NOT_APPLY") || (currentTab == 2 && it.reportRectifyResult == "NOT_APPLY")){
                    models.add(it)
                }
            }
        }else{
            // Otherwise tab 1 is HAS_PROBLEM, tab 2 is NO_PROBLEM and tab 3 is NOT_APPLY. Items
            // with any other result, including null, appear on no tab.
            scoreDetailItemList.forEach {
                if ((currentTab == 2 && it.reportRectifyResult == "NO_PROBLEM") || (currentTab == 1 && it.reportRectifyResult == "HAS_PROBLEM") || (currentTab == 3 && it.reportRectifyResult == "NOT_APPLY")){
                    models.add(it)
                }
            }
        }

        // The container is cleared on every refresh, tab 0 included, so views never pile up across
        // repeated calls.
        requireView().findViewById<LinearLayout>(R.id.score_item_lay).removeAllViews()
        if (currentTab != 0){
            models.forEach {
                if (mShopReportModel?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                    val isRectifyCheck =
                        arrayListOf(ReportStatus.SCORING.name,ReportStatus.SELF_CHECKING.name).contains(mShopReportModel?.status)
                    val markItem = PatrolScoreMarkItem(requireContext()).setReportData(
                        model =  it,
                        isScore = !isRectifyCheck,
                        nameMap =  mShopReportModel?.nameMap)
                    requireView().findViewById<LinearLayout>(R.id.score_item_lay).addView(markItem)
                } else {
                    // Only V3 reports with a processInstanceId list rectify rows under each item.
                    // The last row of each item hides its divider.
                    if (mShopReportModel?.ver == "V3" && mShopReportModel?.processInstanceId != null){
                        val scoreItem = ReportScoreItemView(requireContext()).setReportData(
                            model = it,
                            isAssign = customizedReportSwitch,
                            nameMap = mShopReportModel?.nameMap
                        )
                        requireView().findViewById<LinearLayout>(R.id.score_item_lay).addView(scoreItem)
                        it.rectifyList.forEachIndexed { index, rectifyResultModel ->
                            val rectifyItem = PatrolReportScoreRectifyItem(requireContext()).setRecordData(rectifyResultModel)
                            if (index == it.rectifyList.size -1){
                                rectifyItem.setDividerVisible(false)
                            }
                            requireView().findViewById<LinearLayout>(R.id.score_item_lay).addView(rectifyItem)
                        }
                    }else{
                        val scoreItem = PatrolReportScoreItem(requireContext()).setReportData(
                            model =  it,
                            isAssign = customizedReportSwitch,
                            nameMap =  mShopReportModel?.nameMap)
                        requireView().findViewById<LinearLayout>(R.id.score_item_lay).addView(scoreItem)
                    }

                }

            }
            requireView().findViewById<NoContentLoadView>(R.id.no_content_view)
                .setGone(models.isEmpty())
            requireView().findViewById<LinearLayout>(R.id.score_item_lay)
                .setGone(models.isNotEmpty())
        }else{
            // On tab 0 with the switch off, the container stays empty after the clear above.
            if (!customizedReportSwitch) return
            //全部页签下，特殊展示
            requireView().findViewById<NoContentLoadView>(R.id.no_content_view).setGone(false)
            requireView().findViewById<LinearLayout>(R.id.score_item_lay).setGone(true)
            //巡店附加信息
            if (additionInfoView == null)
                // This view is created once and reused. Re-adding it works only because
                // removeAllViews above detached it, since Android throws if a view that still has
                // a parent is added.
                additionInfoView = AdditionInfoView(context)
            additionInfoView?.setData(mShopReportModel?.additionInfo ?: AdditionInfo())
            requireView().findViewById<LinearLayout>(R.id.score_item_lay).addView(additionInfoView)

            //分数汇总视图
            val summaryList = ArrayList<Pair<String,Float>>()
            // Templates without an id are left out of the summary. A missing score shows as 0 and
            // a missing name shows as an empty string.
            templateList.forEach {
                val id = it.id
                if (id != null) {
                    summaryList.add(Pair(it.name ?: "",customizedTemplateScoreMap[id] ?: 0F))
                }
            }
            if (scoreSummaryView == null)
                // Reused like additionInfoView, and it relies on the same removeAllViews call.
                scoreSummaryView = ScoreSummaryView(context)
            scoreSummaryView?.setData(totalScore,realScore,finalScore,mShopReportModel?.detail?.nodes ?: emptyList(),summaryList)
            requireView().findViewById<LinearLayout>(R.id.score_item_lay).addView(scoreSummaryView)

        }
    }

}
