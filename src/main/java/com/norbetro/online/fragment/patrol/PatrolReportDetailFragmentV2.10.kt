package com.norbetro.online.fragment.patrol

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.IntentDeliver
import com.norbetro.online.util.calculateTimeDiff
import com.norbetro.online.util.longToFormedMHstr
import com.norbetro.online.util.longToFormedstr
import org.jetbrains.anko.textColor

class PatrolReportDetailFragmentV2 : BaseFragment() {
    private var mShopReportModel: PatrolReportUploadModel? = null

    private var finalScore = 0.0f
    private var stateTxt = ""
    private var stateColor = Color.BLACK

    private var onlineDevices: List<DeviceModelNew>? = null

    private val showRectifiers = ArrayList<String>()

    var reportStatusListener: ReportStatusListener? = null

    private var processInstance: PatrolProcessInstanceBean? = null

    interface ReportStatusListener {
        fun onProcessInstanceLoaded(instance: PatrolProcessInstanceBean?, report: PatrolReportUploadModel?)

        fun onReportLoaded(report: PatrolReportUploadModel?)
    }

    private fun refreshData() {
        // In the correcting state the list merges six sources in this order; otherwise only the
        // comma-separated rectifyPerson is used. Entries are appended as they are, so a name
        // present in several sources appears more than once.
        if (mShopReportModel?.status == ReportStatus.CORRECTING.name) {
            showRectifiers.addAll(mShopReportModel?.assignRectifyPersons ?: emptyList())
            showRectifiers.addAll(mShopReportModel?.universalHandlers ?: emptyList())
            // An empty rectifyPerson string splits into a single empty entry, not an empty list.
            showRectifiers.addAll(mShopReportModel?.rectifyPerson?.split(",") ?: emptyList())
            showRectifiers.addAll(mShopReportModel?.stepHandlers ?: emptyList())
            showRectifiers.addAll(mShopReportModel?.stepHandlerDepartments ?: emptyList())
            showRectifiers.addAll(mShopReportModel?.stepHandlerRoles ?: emptyList())
        } else {
            showRectifiers.addAll(mShopReportModel?.rectifyPerson?.split(",") ?: emptyList())
        }
    }

    internal fun refreshView() {
        // A null store id is passed as an empty string.
        onlineDevices = DataManager.getInstance().finOnLineDevice(mShopReportModel?.storeId ?: "")
        refreshRadioDescribe()
        preparePicData()
        refreshPatrolScoreDetail()
        refreshPatrolInfoDetail()
        refreshPatrolFormDetail()
        refreshState()
        // A V3 report with a process instance hides the review block instead of showing the
        // rectify result.
        if (mShopReportModel?.ver == "V3") {
            if (mShopReportModel?.processInstanceId != null) {
                requireView().findViewById<ConstraintLayout>(R.id.review_cons_lay).visibility = View.GONE
            } else {
                refreshRectifyResultView()
            }
        } else {
            refreshRectifyResultView()
        }
        requireView().findViewById<TextView>(R.id.report_title_tv).text = mShopReportModel?.name
        /** 自检报告在自检中或评分中只显示自检日期，否则另外显示评分日期 */
        if (mShopReportModel?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            if(mShopReportModel?.status == ReportStatus.SELF_CHECKING.name
                || mShopReportModel?.status == ReportStatus.SCORING.name ){
                requireView().findViewById<TextView>(R.id.report_date_tv).text =
                    getString(R.string.str_self_check_date) + getSelfCheckDate()
            }else {
                requireView().findViewById<TextView>(R.id.report_self_check_date_tv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.report_self_check_date_tv).text =
                    getString(R.string.str_self_check_date) + getSelfCheckDate()
                requireView().findViewById<TextView>(R.id.report_date_tv).text =
                    getString(R.string.str_score_mark_date) + getScoreMarkDateStr()
            }
        } else {
            requireView().findViewById<TextView>(R.id.report_date_tv).text = getReportDateStr()
        }
        requireView().findViewById<TextView>(R.id.patrol_state_tv).text = stateTxt
        requireView().findViewById<TextView>(R.id.patrol_state_tv).textColor = stateColor
        // The head summary is shown only for template patrols that are past self-checking and
        // scoring.
        if (mShopReportModel?.status != ReportStatus.SELF_CHECKING.name && mShopReportModel?.status != ReportStatus.SCORING.name && mShopReportModel?.patrolSubType == "PATROL_TEMPLATE") {
            refreshHeadSummary()
        }
        refreshBtn()
        // These unfinished states have no final score, so a placeholder is shown.
        if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name
                || mShopReportModel?.status == ReportStatus.SCORING_DRAFTS.name
                || mShopReportModel?.status == ReportStatus.SCORING.name
                || mShopReportModel?.status == ReportStatus.UNCOMMITTED.name) {
            requireView().findViewById<AppCompatTextView>(R.id.score_tv).text = "--"
        } else {
            // If formatting throws, the trace is printed and the score text keeps its previous
            // value.
            try {
                // Customized reports show the locally held finalScore. Other reports show the
                // model score, or zero when it is null. Both use one decimal place.
                if (mShopReportModel?.customizedReport == true) {
                    requireView().findViewById<AppCompatTextView>(R.id.score_tv).text =
                        FormatUtils.getNumberFormatter(1).format(finalScore)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.score_tv).text =
                        FormatUtils.getNumberFormatter(1).format(mShopReportModel?.score ?:0.0f)

                }
            }catch (e: Exception){
               e.printStackTrace()
            }
        }
    }

    private fun getScoreMarkDateStr():String{
        // Dashes in the formatted date are replaced with dots.
        return mShopReportModel?.inspectStartTime?.longToFormedstr()?.replace("-", ".") ?: ""
    }

    private fun getReportDateStr():String{
        // Only committed reports show an end time or a start-to-end range. Other statuses show
        // just the start date.
        if(mShopReportModel?.status == "COMMITTED"){
            if (mShopReportModel?.inspectEndTime != null) {
                if (mShopReportModel?.inspectStartTime == null) {
                    // With no start time, only the end date is shown.
                    return mShopReportModel!!.inspectEndTime!!.longToFormedstr().replace("-", ".")
                } else {
                    val buffer = StringBuffer()
                    buffer.append(mShopReportModel!!.inspectStartTime!!.longToFormedMHstr().replace("-", "."))
                    buffer.append(" ~ ")
                    buffer.append(mShopReportModel!!.inspectEndTime!!.longToFormedMHstr().replace("-", "."))
                    // A null duration counts as zero. The duration line is appended only when the
                    // formatted difference is not empty.
                    val timeDiff = calculateTimeDiff(0, mShopReportModel?.duration ?: 0L)
                    if (!TextUtils.isEmpty(timeDiff)) {
                        buffer.append("\n")
                        buffer.append("${getString(R.string.calculate_patrol_time)}: ")
                        buffer.append(timeDiff)
                    }
                    return buffer.toString()
                }
            } else {
                // Without an end time, the creation time is shown instead.
                return mShopReportModel?.createdTime?.toLong()?.longToFormedstr()?.replace("-", ".") ?: ""
            }
        }else{
            return mShopReportModel?.inspectStartTime?.longToFormedstr()?.replace("-", ".") ?: ""
        }
    }

    private fun getSelfCheckDate():String{
        return  mShopReportModel?.createdTime?.toLong()?.longToFormedstr()?.replace("-", ".")  ?: ""
    }
    /**
     * Confirming the dialog finishes the host activity.
     */
    private fun showErrInfo(errInfo: String) {
        MyDialog.comfirm(activity, getString(R.string.notify), errInfo, object :
                MyDialog.SureCallback {
            override fun onClick(tag: Int) {
                this@PatrolReportDetailFragmentV2.activity?.finish()
            }

        }, true, false, true)
    }

    /**
     * 检查当前巡店任务版本是否支持
     */
    internal fun checkReportSupport() {
        // The report counts as supported only when the process form type is supported and the
        // status matches a ReportStatus constant name; anything else shows the update prompt.
        if (PatrolProcessManager.supportProcess(processInstance?.nextStep?.form?.type) &&
            mShopReportModel?.status in ReportStatus.values().map { it.name }
        ) {
            // ignore
        } else {
            val dialog = MyDialog.comfirm(activity, getString(R.string.str_version_update_hint),
                    getString(R.string.str_update_hint_details), object : MyDialog.SureCallback {
                override fun onClick(tag: Int) {
                    // Only the left button opens the app store; any other button just closes the
                    // dialog.
                    if (tag == LEFT) {
                        activity?.let {
                            IntentDeliver.deliverAppStore(it)
                        }
                    }
                }

            })
            dialog?.setLeftTxt(getString(R.string.str_deliver_app_store))
        }
    }
}
