/*
 * Shows patrol score statistics grouped by importance level in a scrollable table, using request
 * parameters passed in through the launching intent. On start the layout is set, a FormAdapter is
 * bound to a ScrollablePanel over a shared list, and then the data is loaded. The API call runs on
 * the IO dispatcher, and the result replaces the list contents on the main thread before the panel
 * is refreshed. Row 0 of the table is a header, each later row is one model, and five columns show
 * importance, counts and two percentage rates.
 */
package com.norbetro.online.activity.patrolstatistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.kelin.scrollablepanel.library.PanelAdapter
import com.kelin.scrollablepanel.library.ScrollablePanel
import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.ScoreImportanceType
import com.norbetro.online.retrofit.api.PatrolStatApi
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolScoreImportanceModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 巡检评分统计重要性细节
 * */
class PatrolScoreImportanceDetailsActivity : BaseAppCompatActivity() {
    private lateinit var adapter: FormAdapter
    private val statApi = PatrolStatApi()
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * reassigned, or the adapter would keep showing stale data.
     */
    private val importanceScoreList = ArrayList<PatrolScoreImportanceModel>()

    /**
     * initView must run before loadData so the panel already has its adapter when the coroutine
     * calls notifyDataSetChanged.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patrolscoreimportancedetails)
        initData()
        initView()
        loadData()
    }

    private fun initData() {

    }
    private fun initView() {
        findViewById<NoContentLoadView>(R.id.no_content_view).setTxtVis(1)
        adapter = FormAdapter(importanceScoreList)
        val panel = findViewById<ScrollablePanel>(R.id.sp_details)
        panel.setPanelAdapter(adapter)
    }

    private fun loadData() {
        // The caller must put a serializable map under KEY_PARAMS; if the extra is missing, this
        // cast throws.
        val params = intent.getSerializableExtra(KEY_PARAMS) as Map<String,Any>
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                statApi.getPatrolStatImportanceCount(params)
            }
            // On a null or failed response, the list and panel are left as they were and only a
            // toast is shown.
            if (resp != null && resp.isSucceed()) {
                importanceScoreList.clear()
                // Null entries are dropped and a null data list becomes empty, so the table then
                // shows only its header row.
                importanceScoreList.addAll(resp.data?.filterNotNull() ?: emptyList<PatrolScoreImportanceModel>())
                findViewById<NoContentLoadView>(R.id.no_content_view)
                    .setGone(importanceScoreList.isEmpty())
                findViewById<ScrollablePanel>(R.id.sp_details).notifyDataSetChanged()
            } else {
                koToast(getString(R.string.str_request_error))
            }
        }
    }

    inner class FormAdapter(var data: List<PatrolScoreImportanceModel>) : PanelAdapter() {
        /**
         * Formatter set to two digits, shared by both percentage columns.
         */
        val formatter = FormatUtils.getNumberFormatter(2)
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, row: Int, column: Int) {
            val resiInviteHolder = holder as BaseItemHolder
            if (row == 0) {
                resiInviteHolder.contentTextView?.text = getHeader(column)
            } else {
                // Subtract one because row 0 is the header; for example, panel row 3 shows
                // data[2].
                val itemModel = data[row -1]
                val content = getShowData(column, itemModel)
                resiInviteHolder.contentTextView?.text = content
            }
        }

        /**
         * Column 4, and any higher index, falls into the else branch and gets the problem-rate
         * title.
         */
        private fun getHeader(column: Int): String {
            var str = ""
            when (column) {
                0 -> {
                    str = getString(R.string.str_serious)
                }

                1 -> {
                    str = getString(R.string.str_total_count)
                }

                2 -> {
                    str = getString(R.string.str_not_pass_count)
                }

                3 -> {
                    str = getString(R.string.str_score_rate)
                }

                else -> {
                    str = getString(R.string.str_problem_rate)
                }

            }
            return str
        }

        private fun getShowData(column: Int, item: PatrolScoreImportanceModel): String {
            var str = ""
            when (column) {
                0 -> {
                    // A null importance becomes an empty string, which matches no enum name, so
                    // the cell is left blank.
                    str =  getImportanceStr(item.importance ?: "")
                }

                1 -> {
                    str = "${item.itemTotal ?: 0}"
                }


                2 -> {
                    str = "${item.problemItem ?: 0}"
                }

                3 -> {
                    // A null rate is formatted as 0.0, so the cell still shows a number followed
                    // by a percent sign.
                    str = formatter.format(item.scoreRate ?: 0.0) + "%"
                }

                else -> {
                    str = formatter.format(item.problemItemRate ?: 0.0) + "%"
                }
            }
            return str
        }

        /**
         * Compares the raw value with enum constant names; ORDINARY is shown with the green-line
         * label.
         */
        private fun getImportanceStr(impotance: String): String {
            return when (impotance) {
                ScoreImportanceType.ORDINARY.name -> getString(R.string.str_green_line)
                ScoreImportanceType.RED_LINE.name -> getString(R.string.str_red_line)
                ScoreImportanceType.YELLOW_LINE.name -> getString(R.string.str_yellow_line)
                else -> ""
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val itemView =
                LayoutInflater.from(parent?.context).inflate(R.layout.item_from, parent, false)
            return BaseItemHolder(itemView)
        }

        /**
         * Must match the five cases handled by getHeader and getShowData.
         */
        override fun getColumnCount(): Int {
            return 5
        }

        override fun getRowCount(): Int {
            // Adds one row for the header, so an empty list still yields one row.
            return data.size + 1
        }

        inner class BaseItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var numView: TextView? = null
            var contentTextView: TextView? = null
            var sortImgView: ImageView? = null
            var itemLay: RelativeLayout? = null

            init {
                numView = itemView.findViewById(R.id.tv_num)
                contentTextView = itemView.findViewById(R.id.content_txt_tv)
                sortImgView = itemView.findViewById(R.id.sort_icon_iv)
                // The root view of item_from must be a RelativeLayout, or this cast throws.
                itemLay = itemView as RelativeLayout
                numView.setGone(false)
                sortImgView.setGone(false)
            }
        }

    }

    companion object{
        /**
         * Intent extra key under which the caller passes the request parameter map read in
         * loadData.
         */
        const val KEY_PARAMS = "KEY_PARAMS"
    }
}
