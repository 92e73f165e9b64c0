package com.norbetro.online.fragment.patrol

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.model.patrol.AuditStatus
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.model.report.RecordType
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.UserInfoModel
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.findColorByColorId

class PatrolReportDetailFragmentV2 : BaseFragment() {

        private var stateTxt = ""
        private var stateColor = -16777216
        private var submitBtnVisiable = false
        private var submitBtnText = ""
        internal var canRejectStep = false

        // 默认整改人是否已检查
        private var defaultRectifierChecked = false

    /**
     * These counters are only ever incremented here, so counting the same items twice doubles the
     * totals.
     */
    private var hasProblemItemCount = 0// 存在问题项数
        private var noProblemItemCount = 0// 无问题项数
        private var notApplyItemCount = 0// 不适用项数


        /**
         * Both lists hold user ids without duplicates; assignRectifiers holds the persons named in
         * assignRectifyPerson.
         */
        private val rectifiers = ArrayList<String>()
        private val assignRectifiers = ArrayList<String>()


        private var mShopReportModel: PatrolReportUploadModel? = null
        internal var processInstance: PatrolProcessInstanceBean? = null
        internal var userInfo: UserInfoModel? = null


        private fun convertRegulation(
                ruleScores: List<PatrolScoreRegulation>,
                currentScoreItem: PatrolScoreItemModel,
                picMap: Map<String, ArrayList<MappinItem>>
        ) {
            for (item in ruleScores) {
                val child = PatrolScoreItemModel()
                child.isRule = true

                // A missing patrol score or total score becomes 0.
                child.realScore = (item.patrolScore ?: 0.00).toFloat()

                child.templateNodeId = item.id
                child.patrolScoreName = item.name
                child.comments = item.remark
                child.selfCheckRemark = item.selfCheckRemark
                child.setTotalScore((item.score ?: 0.00).toFloat())
                child.markStrategy = currentScoreItem.markStrategy
                child.reportRectifyResult = item.reportRectifyResult
                // Rules with no pictures in picMap get no pictures rather than failing.
                val picList = picMap[item.id] ?: emptyList()
                child.mPics.addAll(picList)

                // When detailRegulations is null the built children are dropped without error.
                currentScoreItem.detailRegulations?.add(child)
            }
        }

        private fun calcTypeItemCount(item: PatrolScoreItemModel) {
            // Any other result value, including null, is not counted.
            when (item.reportRectifyResult) {
                "HAS_PROBLEM" -> {
                    hasProblemItemCount++
                }
                "NO_PROBLEM" -> {
                    noProblemItemCount++
                }
                "NOT_APPLY" -> {
                    notApplyItemCount++
                }
            }
        }

        private fun checkRectifier(mRePortDetail: PatrolScoreItemModel) {
            if (mRePortDetail.reportRectifyResult == "HAS_PROBLEM") {

                val rectifyList = mRePortDetail.rectifyList

                // 最后一条整改记录已审核通过时不再处理
                val isNotVerifyFinished = rectifyList.isNotEmpty() &&
                        rectifyList.last().verifyStatus == AuditStatus.PASS.name

                if (isNotVerifyFinished) {
                    return
                }

                // 多人指派整改
                val assignPerson = mRePortDetail.assignRectifyPerson

                if (assignPerson == null) {
                    // With no record yet, or when the last record is a verify step, the rectifier
                    // comes from the report-level rules; otherwise the creator of the last record
                    // is taken.
                    if (rectifyList.isEmpty() || rectifyList.last().type == RecordType.VERIFY) {
                        checkDefaultRectifier()
                    } else {
                        rectifyList.last().creator?.let { userId ->
                            if (!rectifiers.contains(userId)) {
                                rectifiers.add(userId)
                            }
                        }
                    }
                } else {
                    if (!assignRectifiers.contains(assignPerson)) {
                        assignRectifiers.add(assignPerson)
                    }
                }
            }
        }

        private fun checkDefaultRectifier() {
            // Runs once per fragment instance. The flag is set before any check, so a user who
            // does not qualify is not evaluated again for later items.
            if (defaultRectifierChecked) {
                return
            }

            defaultRectifierChecked = true

            val curUserId = SPHelper.getStringValue("USERID", "")

            if (rectifiers.contains(curUserId)) {
                return
            }

            val universalHandlers =
                    mShopReportModel?.getUniversalHandlers() ?: emptyList()

            val departmentKeys = mShopReportModel?.stepHandlerDepartments?.toSet() ?: emptySet()
            val roleKeys = mShopReportModel?.stepHandlerRoles?.toSet() ?: emptySet()
            val rectifyPersons = mShopReportModel?.rectifyPerson?.split(",") ?: emptyList()

            // intersect on a null id list yields null and takeIf turns an empty set into null, so
            // this is true only when at least one id is shared.
            val isInStepDepartment = userInfo?.departmentIds?.intersect(departmentKeys)
                    .takeIf { !it.isNullOrEmpty() } != null

            val isInStepRole = userInfo?.roleIds?.intersect(roleKeys)
                    .takeIf { !it.isNullOrEmpty() } != null

            if (isInStepDepartment ||
                    isInStepRole ||
                    universalHandlers.contains(curUserId) ||
                    (mShopReportModel?.processInstanceId == null && rectifyPersons.contains(curUserId)) ||
                    (processInstance?.nextStepHandler == curUserId &&
                            mShopReportModel?.ver != "V3")) {

                rectifiers.add(curUserId!!)
            }
        }

        private fun findContentByKey(key: String?, defaultStr: String = ""): String {
            // A null key is looked up as "", and defaultStr is returned when there is no model, no
            // map or no entry.
            return mShopReportModel?.nameMap?.get(key ?: "") ?: defaultStr
        }

        private fun findNameByKey(key: String?): String? {
            return mShopReportModel?.nameMap?.get(key ?: "")
        }

        private fun refreshState() {
            val curUserId = SPHelper.getStringValue("USERID", "")

            if (mShopReportModel?.status == "VALIDATING") {
                stateTxt = getString(R.string.txt_to_audit)
                stateColor = findColorByColorId(R.color.txt_color_ffaa06)
                submitBtnText = getString(R.string.txt_start_audit)
                // Without a process instance only the creator may audit; with one, the server's
                // curUserEnableExecute flag decides.
                submitBtnVisiable = if (mShopReportModel?.processInstanceId == null) {
                    mShopReportModel?.creator == curUserId
                } else {
                    processInstance?.curUserEnableExecute ?: false
                }
            } else if (mShopReportModel?.status == "CORRECTING") {
                stateTxt = getString(R.string.txt_to_rectification)
                stateColor = findColorByColorId(R.color.txt_color_f15252)
                submitBtnText = getString(R.string.txt_start_rectification)
                submitBtnVisiable =
                        if (mShopReportModel?.processInstanceId == null) {
                            // Without a process instance the whole rectifyPerson value must equal
                            // the user id here; it is not split on commas.
                            mShopReportModel?.rectifyPerson == curUserId
                        } else {
                            // rectifiers and assignRectifiers are filled only by checkRectifier,
                            // so it must run over the items before this, or the button stays
                            // hidden.
                            processInstance?.curUserEnableExecute == true &&
                                    (rectifiers.contains(curUserId) ||
                                            assignRectifiers.contains(curUserId))
                        }
            } else if (mShopReportModel?.status == "UNCOMMITTED") {
                stateTxt = getString(R.string.txt_patrolling_the_store)
                stateColor = findColorByColorId(R.color.theme_color)
                submitBtnText = getString(R.string.btn_check_video)
                submitBtnVisiable =
                        if (mShopReportModel?.processInstanceId == null) {
                            mShopReportModel?.creator == curUserId
                        } else {
                            processInstance?.curUserEnableExecute == true &&
                                    mShopReportModel?.creator == curUserId
                        }
            } else if (mShopReportModel?.status == "COMMITTED") {
                stateTxt = getString(R.string.txt_done)
                stateColor = findColorByColorId(R.color.txt_color_45b428)
                submitBtnText = getString(R.string.txt_start_audit)
                submitBtnVisiable = false
            } else if (mShopReportModel?.status == "TERMINATION") {
                stateTxt = getString(R.string.txt_report_termination)
                stateColor = findColorByColorId(R.color.txt_color_A566E5)
                submitBtnText = getString(R.string.txt_start_audit)
                submitBtnVisiable = false
            } else if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name) {
                stateTxt = getString(R.string.str_self_checking)
                stateColor = findColorByColorId(R.color.theme_color)
                submitBtnText = getString(R.string.str_start_self_check)
                // 我的点检人是自己，才能点检
                submitBtnVisiable = mShopReportModel?.selfCheckPerson == curUserId
            } else if (mShopReportModel?.status == ReportStatus.SCORING.name) {
                stateTxt = getString(R.string.str_status_scoring)
                stateColor = findColorByColorId(R.color.color_FFA60A)
                submitBtnText = getString(R.string.str_start_score_mark)
                submitBtnVisiable = mShopReportModel?.creator == curUserId
            } else if (mShopReportModel?.status == ReportStatus.SCORING_DRAFTS.name) {
                stateTxt = getString(R.string.str_status_scoring)
                stateColor = findColorByColorId(R.color.color_FFA60A)
                submitBtnText = getString(R.string.str_start_score_mark)
                submitBtnVisiable = mShopReportModel?.creator == curUserId
            } else if (mShopReportModel?.status == ReportStatus.FILL_FORM.name) {
                stateTxt = getString(R.string.str_fill_form_todo)
                stateColor = findColorByColorId(R.color.color_9BB9CC)
                submitBtnText = getString(R.string.str_start_fill_form)
                submitBtnVisiable = processInstance?.curUserEnableExecute ?: false
            } else if (mShopReportModel?.status == ReportStatus.FILL_FORM_DRAFTS.name) {
                stateTxt = getString(R.string.str_fill_form_doing)
                stateColor = findColorByColorId(R.color.color_9BB9CC)
                submitBtnText = getString(R.string.str_start_fill_form)
                submitBtnVisiable = processInstance?.curUserEnableExecute ?: false
            } else if (mShopReportModel?.status == ReportStatus.LAPSED.name) {
                stateTxt = getString(R.string.str_lapsed)
                stateColor = findColorByColorId(R.color.color_999999)
                submitBtnText = ""
                submitBtnVisiable = false
                // canRejectStep is cleared only here and in the fallback branch; every other
                // status leaves its previous value.
                canRejectStep = false
            } else {
                // submitBtnText is not set here and keeps whatever an earlier call left.
                stateTxt = getString(R.string.str_unknown)
                stateColor = findColorByColorId(R.color.black_333333)
                submitBtnVisiable = false
                canRejectStep = false
            }
        }

    }
