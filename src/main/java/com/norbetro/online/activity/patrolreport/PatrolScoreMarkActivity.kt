package com.norbetro.online.activity.patrolreport

import android.app.Activity
import android.text.TextUtils
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.retrofit.api.PatrolReportApi
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PatrolScoreMarkActivity : BaseFragmentActivity() {

    private suspend fun refreshTemplateScore() {
        val resp = withContext(Dispatchers.IO) {
            PatrolReportApi.getPatrolScoreDetails(buildCalcReport())
        }
        // A failed response or null data leaves the score views and scoreDetailsModel unchanged.
        if (resp?.isSucceed == true) {
            val data = resp.data ?: return
            scoreDetailsModel = data

            // 1. 计算满分
            var totalFullScore = 0.0f
            // The full score is summed from the local scoreItemList, not the server response; an
            // empty list shows 0.
            for (item in scoreItemList) {
                totalFullScore += item.totalScore
            }

            // 2. 更新顶部显示
            val tempScore = if (data.totalScore != "NaN") data.totalScore?.toFloat() ?: 0.0f else 0.0f

            // A null totalScore or the literal "NaN" both become 0, so NaN never reaches the
            // display.
            reportScore = tempScore

            val format = FormatUtils.getNumberFormatter(1)

            findViewById<TextView>(R.id.current_score).text = String.format(getString(R.string.score), format.format(reportScore))
            findViewById<TextView>(R.id.full_score_txt).text = String.format(getString(R.string.total_score), format.format(totalFullScore))
        }
    }

    /**
     * 核心上传方法：组装数据 -> 调用接口 -> 处理结果
     *
     * @param uploadType 动作类型 (草稿/提交)
     */
    private suspend fun uploadReport(uploadType: String) {
        // 1. 开启全局 Loading 弹窗 (主线程)
        showWaitDialog()

        // Declared outside withContext so the result is readable afterwards; if the model or its
        // id is null, isSucceed stays false and the generic failure toast shows.
        var resp: CommonResp? = null
        var isSucceed: Boolean = false

        // 2. 切换到 IO 线程执行耗时任务
        withContext(Dispatchers.IO) {

            // a. 组装数据
            val uploadModel = buildUploadModel(uploadType)

            // 安全检查：如果 ID 为空，无法更新，直接返回
            if (uploadModel == null || uploadModel.id == null) return@withContext

            // b. 发起网络请求
            resp = updateReportApi(uploadModel)

            // c. 判断成功与否
            isSucceed = resp?.isSucceed ?: false
        }

        // 3. 关闭 Loading 弹窗 (主线程)
        cancleDialog()

        // 4. 结果处理
        if (isSucceed) {
            // 判断是否是“提交”操作
            if (uploadType == PatrolUploadConstant.COMMITTED || uploadType == PatrolUploadConstant.CORRECTING) {
                // 提交成功：提示并关闭页面
                koToast(resources.getString(R.string.txt_submit_sucess))
                // Only COMMITTED and CORRECTING return RESULT_OK and close the page; a draft save
                // stays open.
                setResult(Activity.RESULT_OK, intent) // 设置返回结果
                finish() // 关闭当前打分页面
            } else if (uploadType == PatrolUploadConstant.SCORING_DRAFTS) {
                // 保存草稿：仅提示
                koToast(resources.getString(R.string.txt_save_sucess))
            }
        } else {
            // 失败处理：尝试读取后端给的 errorDescription，否则显示通用失败信息
            val errorMsg = resp?.errorDescription
            // The literal string "null" is treated like an empty message.
            val key = if ("null" == errorMsg || TextUtils.isEmpty(errorMsg)) {
                resources.getString(R.string.txt_submit_filad)
            } else {
                errorMsg
            }
            koToast(key.toString())
        }
    }
}
