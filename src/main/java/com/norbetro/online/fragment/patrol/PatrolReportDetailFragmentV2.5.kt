package com.norbetro.online.fragment.patrol

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.FormFieldType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.constant.getPatrolNameByType
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.patrol.PatrolReportDetailItemView
import org.jsoup.helper.StringUtil

/**
 * Fills the patrol info rows and the filled-form sections from mShopReportModel, and computes the
 * final score from the base and custom template scores.
 */
class PatrolReportDetailFragmentV2: BaseFragment() {

    private var mShopReportModel: PatrolReportUploadModel? = null

    private val showRectifiers = mutableListOf<String>()

    var processInstance: PatrolProcessInstanceBean? = null

    //计算公式：最终得分 = 实际得分 / 满分 * 总分 + 自定义模板得分
    //满分
    private var maxScore = 0f
    //总分
    private var totalScore = 0f
    //实际得分
    private var realScore = 0f
    //自定义模板得分
    private var customizedRealScore = 0f

    //自定义模板
    var templateList = ArrayList<PatrolTemplateModel>()

    //自定义模板id -> 得分
    private var customizedTemplateScoreMap = LinkedHashMap<String, Float>()

    //最终得分
    private var finalScore = 0f

    /**
     * 刷新填表详情
     */
    private fun refreshPatrolFormDetail() {

        //fill_form
        view!!.findViewById<LinearLayout>(R.id.form_lay).setGone(
            mShopReportModel != null &&
                    mShopReportModel?.detail?.fillForm?.isNotEmpty() == true
        )


        // Cleared first so repeated refreshes do not stack duplicate form blocks.
        view!!.findViewById<LinearLayout>(R.id.form_lay).removeAllViews()
        mShopReportModel?.detail?.fillForm?.forEach { formBean ->

            if (mShopReportModel?.status == ReportStatus.FILL_FORM_DRAFTS.name && formBean.formId == processInstance?.nextStep?.id) {
                return@forEach
            }
            val formLay = buildFormLayView()

            val formViewList = ArrayList<View>()

            formBean.data?.forEach { field ->

                if(TextUtils.isEmpty(field.name)){
                    // Fields without a name are skipped, so field.name is non-null for the !!
                    // below.
                    return@forEach
                }

                if (field.type == FormFieldType.SIGNATURE.name) {
                    formViewList.add(buildFormNameView(field.name!!))
                    if (field.value?.isNotEmpty() == true) {
                        // Only the first value of a signature field is shown. An empty or null
                        // value list falls back to "--".
                        formViewList.add(buildFormSignatureView(field.value?.get(0)!!))
                    } else {
                        formViewList.add(buildFormValueView("--"))
                    }
                } else {
                    formViewList.add(buildFormNameView(field.name!!))
                    // Multi-value fields are shown comma-joined, e.g. ["A", "B"] becomes "A,B".
                    formViewList.add(buildFormValueView(field.value?.joinToString(",")))
                }
            }

            formLay.addView(buildFormTitleView(formBean.formName ?: ""))
            formViewList.forEach {
                formLay.addView(it)
            }

            // A 10dp spacer goes before every form block, including the first.
            val dv = View(requireContext()).apply {
                setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.cor_space
                    )
                )
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dip2px(10F)
                )
            }
            view!!.findViewById<LinearLayout>(R.id.form_lay).addView(dv)

            view!!.findViewById<LinearLayout>(R.id.form_lay).addView(formLay)


        }
    }

    /**
     * 刷新巡店信息
     */
    private fun refreshPatrolInfoDetail(){
        val patrolInfoList = arrayListOf(
                PatrolReportDetailItemView.PatrolReportDetailItem(
                    R.mipmap.report_shop_area_icon,
                    getString(R.string.txt_store_area),
                    findContentByKey(mShopReportModel?.groupId)
                ),
                PatrolReportDetailItemView.PatrolReportDetailItem(
                    R.mipmap.shop_store_area_icon,
                    getString(R.string.store_name_xml),
                    findContentByKey(mShopReportModel?.storeId)
                )
            )

            if(mShopReportModel?.patrolType == PatrolTaskSubType.SELF_CHECK.name){
                patrolInfoList.add(
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.shop_personnel_icon,
                        getString(R.string.str_self_check_person),
                        findContentByKey(mShopReportModel?.selfCheckPerson,"--")
                    )
                )
            }

            // While self-checking, the personnel row shows rectifyPerson. In every other status it
            // shows creator.
            if(mShopReportModel?.status == ReportStatus.SELF_CHECKING.name){
                patrolInfoList.add(
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.shop_personnel_icon,
                        getString(R.string.cruise_shop_personnel_xml),
                        findContentByKey(mShopReportModel?.rectifyPerson,"--")
                    )
                )
            }else{
                patrolInfoList.add(
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.shop_personnel_icon,
                        getString(R.string.cruise_shop_personnel_xml),
                        findContentByKey(mShopReportModel?.creator,"--")
                    )
                )
            }


            patrolInfoList.addAll(
                arrayListOf(
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.shop_way_icon,
                        getString(R.string.cruise_shop_way_xml),
                        getPatrolCategory()
                    ),
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.shop_template_icon,
                        getString(R.string.task_txt_shoptemplate),
                        getTemplateName()
                    ),
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.related_task_icon,
                        getString(R.string.related_task_xml),
                        findContentByKey(mShopReportModel?.taskId,"--")
                    )
                )
            )

            // The rectifier row is hidden while self-checking or scoring.
            if (mShopReportModel?.status != ReportStatus.SELF_CHECKING.name && mShopReportModel?.status != ReportStatus.SCORING.name) {
                patrolInfoList.add(
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.report_recive_icon,
                        getString(R.string.str_rectify_person),
                        showRectifiers.toSet().mapNotNull { findNameByKey(it) }.filter { !TextUtils.isEmpty(it) }
                            .let {
                                if (it.isNotEmpty()) StringUtil.join(it, ",") else "--"
                            }
                    ).apply {
                        singleLine = false
                    }
                )
            }
            //门店人员展示
            if (!TextUtils.isEmpty(mShopReportModel?.detail?.allDutyPersons)) {
                patrolInfoList.add(
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.report_recive_icon,
                        getString(R.string.str_store_duty_person),
                        mShopReportModel?.detail?.allDutyPersons?.split(",")?.map {
                            // Ids missing from nameMap become empty strings but are still joined,
                            // so "a,b" with b unknown shows "NameA,".
                            mShopReportModel?.nameMap?.get(it) ?: ""
                        }?.joinToString(",") ?: ""
                    ).apply {
                        singleLine = false
                    }
                )
            }

        view!!.findViewById<PatrolReportDetailItemView>(R.id.patrol_info_detail).setItemPadding(7f,6f)
        view!!.findViewById<PatrolReportDetailItemView>(R.id.patrol_info_detail).setContentList(patrolInfoList)
        }

    /**
     * 获取巡店方式
     */
    private fun getPatrolCategory(): String {
        // A null patrolType is looked up as an empty string.
        return (mShopReportModel?.patrolType ?: "").getPatrolNameByType(requireContext())
    }

    /**
     * 获取模板名称
     */
    private fun getTemplateName(): String? {
        // User-defined patrols show a fixed label instead of the template name from the detail.
        if (mShopReportModel?.patrolSubType == "PATROL_USER_DEFINED") {
            //自定义
            return getString(R.string.txt_custom_shop)
        }
        return mShopReportModel?.detail?.name
    }

    /**
     * 自定义模板默认0分
     */
    private fun buildCustomizedTemplateModel() {
        // Cleared first so templates no longer in templateList leave no stale score. LinkedHashMap
        // keeps the templateList order.
        customizedTemplateScoreMap.clear()
        templateList.forEach {
            // Templates without an id get no score entry.
            if (it.id != null) {
                customizedTemplateScoreMap.put(it.id!!, 0f)
            }
        }
    }

    /**
     * 计算最终得分
     */
    private fun calcFinalScore() {
        if (maxScore > 0) {
            // Worked example: realScore 40, maxScore 50, totalScore 100, customizedRealScore 5
            // gives 40 / 50 * 100 + 5 = 85. The maxScore > 0 guard keeps the float division from
            // producing Infinity or NaN.
            finalScore = realScore / maxScore * totalScore + customizedRealScore
            // A negative result, for example from negative custom template scores, is clamped to
            // 0.
            if (finalScore < 0) {
                finalScore = 0f
            }
        } else {
            finalScore = 0f
        }

    }

}
