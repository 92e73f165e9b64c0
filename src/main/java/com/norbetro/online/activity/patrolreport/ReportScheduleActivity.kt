/*
 * Shows the steps of one patrol process instance as a vertical list, where each row carries the
 * step name, a status label on a coloured badge, the handler names and the end time. Setup builds
 * two maps keyed by status (label and colour), reads the instance id from the intent, and attaches
 * an adapter that shares the activity's data list. It then queries the steps off the main thread.
 * The adapter's init reads statusBackgroundOption, so initData must run before initView. Results
 * replace the shared list in place, and the adapter is then told to refresh.
 */
package com.norbetro.online.activity.patrolreport

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.patrolprocess.FinishStatusType
import com.norbetro.online.model.patrolprocess.PatrolProcessStepBean
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.setGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.HashMap

class ReportScheduleActivity : BaseAppCompatActivity() {

    /**
     * Holds an empty string when the intent has no id, and the query is still sent with it.
     */
    lateinit var processInstanceId: String
    /**
     * The same list instance is handed to RecAdapter, so it is filled in place rather than
     * reassigned, which keeps the adapter reading the current rows.
     */
    lateinit var data: ArrayList<PatrolProcessStepBean>
    lateinit var adapter: RecAdapter
    /**
     * Keys are the raw status strings from PatrolProcessStepBean.status, and
     * statusBackgroundOption uses the same six keys, so a status present in one map has both a
     * label and a badge.
     */
    private lateinit var stepStatusOption: Map<String, String>
    private lateinit var statusBackgroundOption: Map<String, Int>

    companion object {
        const val PROCESS_INSTANCE_ID = "PROCESS_INSTANCE_ID"

    }

    /**
     * The order matters: initView needs the maps and list from initData, and the query needs the
     * adapter to exist before it can notify it.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_report_schedule)
        initData()
        initView()
        getReportSchedule()
    }

    private fun initData() {
        stepStatusOption = mapOf(
            "COUNTERMAND" to getString(R.string.str_retract_step),
            "FINISH" to getString(R.string.str_completed),
            "PROCESSING" to getString(R.string.underway_xml),
            "ROLLBACK" to getString(R.string.str_status_rollback),
            "TERMINATED" to getString(R.string.str_status_terminated),
            "LAPSED" to getString(R.string.str_lapsed),
        )
        statusBackgroundOption = mapOf(
            "COUNTERMAND" to R.color.color_A4ADC2,
            "FINISH" to R.color.color_26AE69,
            "PROCESSING" to R.color.txt_color_2E89FA,
            "ROLLBACK" to R.color.color_FB951D,
            "TERMINATED" to R.color.color_B25EEC,
            "LAPSED" to R.color.color_999999,
        )
        processInstanceId = intent.getStringExtra(PROCESS_INSTANCE_ID) ?: ""
        data = ArrayList()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rv_report_schedule).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = RecAdapter(data)
        findViewById<RecyclerView>(R.id.rv_report_schedule).adapter = adapter
    }

    private fun getReportSchedule() {
        // Only the query runs on the IO dispatcher, while the dialog and list changes stay on the
        // main thread, and the coroutine ends with the activity's lifecycle.
        lifecycleScope.launch {
            showWaitDialog()
            val res = withContext(Dispatchers.IO) {
                PatrolProcessManager.queryProcessSchedule(processInstanceId)
            }
            cancleDialog()
            // A null response, a failed response or an empty result leaves the current rows
            // unchanged.
            if (res?.isSucceed() == true) {
                val tmpData = res.data
                if (!tmpData.isNullOrEmpty()) {
                    data.clear()
                    data.addAll(tmpData)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    inner class RecAdapter(data: List<PatrolProcessStepBean>) :
        BaseQuickAdapter<PatrolProcessStepBean, BaseViewHolder>(
            R.layout.item_report_schedule,
            data
        ) {
        /**
         * Filled once in init, so every row with the same status shares one Drawable instance.
         */
        private val statusDrawableOption =
            HashMap<String, Drawable?>()

        init {
            // One tinted background per status colour
            for ((k, v) in statusBackgroundOption) {
                val color = ContextCompat.getColor(this@ReportScheduleActivity, v)
                val temp =
                    ContextCompat.getDrawable(this@ReportScheduleActivity, R.drawable.rectangle_blue_bg)
                // SRC mode makes each drawn pixel of the background take the status colour in
                // place of the drawable's own colour.
                temp?.colorFilter =
                    PorterDuffColorFilter(color, PorterDuff.Mode.SRC)
                statusDrawableOption[k] = temp
            }
        }

        override fun convert(helper: BaseViewHolder, item: PatrolProcessStepBean) {
            // A null step name shows as "--".
            helper.getView<TextView>(R.id.tv_step).text = item.name ?: "--"
            helper.getView<TextView>(com.kunteng.eye.R.id.tv_status).text =
                stepStatusOption[item.status] ?: "--"
            val status = item.status
            // The tinted background is only set for known statuses; an unknown status clears
            // whatever background the recycled view last had.
            if (statusBackgroundOption.containsKey(status)) {
                helper.getView<TextView>(com.kunteng.eye.R.id.tv_status)
                    .background = statusDrawableOption[item.status]
            } else {
                helper.getView<TextView>(com.kunteng.eye.R.id.tv_status).background = null
            }
            helper.getView<View>(R.id.tv_finish_status).setGone(
                item.finishStatus == FinishStatusType.FINISHED_EXPIRED.name
            )
            helper.getView<TextView>(R.id.tv_handler).text =
                item.handlers?.run {
                    if (this.isNotEmpty()) {
                        val names = ArrayList<String>()
                        val mp = item.nameMap
                        for (id in this) {
                            val name = mp?.get(id)
                            if (name != null) {
                                names.add(name)
                            }
                        }
                        // If no id resolves, the name list is empty and the text gets an empty
                        // string instead of "--".
                        String.format(getString(R.string.fmt_handler), names.joinToString("、"))
                    } else {
                        String.format(getString(R.string.fmt_handler), "--")
                    }
                } ?: String.format(getString(R.string.fmt_handler), "--")

            // A null endTime shows as "--"; otherwise the epoch value is formatted by DateUtils
            // using the pattern yyyy-MM-dd HH:mm:ss.
            helper.getView<TextView>(com.kunteng.eye.R.id.tv_date).text =
                if (item.endTime == null) "--" else DateUtils.longToString(
                    item.endTime!!,
                    "yyyy-MM-dd HH:mm:ss"
                )

        }
    }

}
