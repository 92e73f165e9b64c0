/*
 * Builds an attention-level screen for the chosen store and date range, made of a ranked bar list
 * followed by a table of every metric per area. The base class's data-ready, date-change and
 * store-choice callbacks all lead to getData, as does the rank header's mode event. getData builds
 * a request whose attribute follows mType and passes it to getAttention. Results come back through
 * onAttentionLevelDataGet, which rebuilds itemBeanList from scratch and refreshes the adapter. The
 * adapter holds that same list instance, so it is cleared and refilled in place rather than
 * replaced.
 */
package com.norbetro.online.activity.hotspot

import android.graphics.Color
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norbetro.online.R
import com.norbetro.online.adapter.hotspot.HotspotCompareMultiAdapter
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.model.heatmap.AttenAttribute
import com.norbetro.online.model.heatmap.CusFlowAttentionRequestModel
import com.norbetro.online.retrofit.model.hotspot.AttentionLevelBean
import com.norbetro.online.util.kotDivide

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HotSpotCompareActivity : HotSpotBase() {
    /**
     * Chooses both the metric the rank section sorts and shows and the attention attribute getData
     * requests; it starts on flow.
     */
    private var mType: HeatMapType = HeatMapType.TYPE_FLOW
    private lateinit var adapter: HotspotCompareMultiAdapter
    /**
     * This list is handed to the adapter once in loadMainView, so every later change must mutate
     * this instance and then notify the adapter.
     */
    private val itemBeanList = ArrayList<MultiItemEntity>()

    companion object {
        // Tag for the rank header; header events carrying any other key are ignored by
        // onHeaderModeSwitch.
        const val RANK_MODE_KEY = "RANK_MODE_KEY"
    }

    private enum class HeatMapType {
        TYPE_FLOW, TYPE_TIME
    }

    override fun getFilterGroup(): ViewGroup {
        return findViewById<RelativeLayout>(R.id.filter_vp)
    }

    override fun loadMainView() {
        setContentView(R.layout.hotspot_compare_activity)

        // The adapter has to exist before any data arrives, because onAttentionLevelDataGet calls
        // notifyDataSetChanged on it.
        adapter = HotspotCompareMultiAdapter(itemBeanList)
        findViewById<RecyclerView>(R.id.item_list_lay).adapter = adapter
    }

    override fun onDataReady() {
        super.onDataReady()
        getData()
    }

    override fun onDateChange() {
        getData()
    }

    override fun onStoreChoose(node: CommonListNode) {
        getData()
    }

    override fun getCabList(): ArrayList<Int> {
        return arrayListOf(131072)
    }

    override fun getFilterAuthModules(): List<String> {
        return listOf(AuthModules.HOTS_ANALYSIS.name)
    }

    /**
     * Runs on the main thread because it changes mType and starts a request; only events keyed
     * RANK_MODE_KEY flip the mode and refetch with the other attribute.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHeaderModeSwitch(event: HotspotCompareMultiAdapter.HeaderModeChangeEvent) {
        if (event.typeKey == RANK_MODE_KEY) {
            switchRankMode()
            getData()
        }
    }

    private fun switchRankMode() {
        mType = if (mType == HeatMapType.TYPE_FLOW) {
            HeatMapType.TYPE_TIME
        } else {
            HeatMapType.TYPE_FLOW
        }

    }

    /**
     * Clearing first stops rows from piling up on each refresh; the call order puts the rank
     * section above the table.
     */
    override fun onAttentionLevelDataGet(dataList: List<AttentionLevelBean>) {
        itemBeanList.clear()
        buildRankView(dataList)
        buildTableView(dataList)
        adapter.notifyDataSetChanged()
    }

    /**
     * Sorts a copy, so the table built afterwards from dataList keeps the server order.
     */
    private fun buildRankView(dataList: List<AttentionLevelBean>) {
        val contentList = ArrayList<AttentionLevelBean>()
        contentList.addAll(dataList)
        val titleStr: String
        if (mType == HeatMapType.TYPE_FLOW) {
            titleStr = getString(R.string.str_region_attendance)
            contentList.also {
                if (it.size > 1) {
                    // A null metric counts as 0, so entries without it fall to the bottom; the
                    // size check only skips sorting lists too short to reorder.
                    it.sortByDescending {
                        it.personTime ?: 0
                    }
                }
            }

        } else {
            titleStr = getString(R.string.str_avg_attention_time)
            contentList.also {
                if (it.size > 1) {
                    it.sortByDescending {
                        it.duration ?: 0
                    }
                }
            }
        }

        val subTitleStr = getString(R.string.str_attention_level_area_rank)
        // The header carries RANK_MODE_KEY, which lets onHeaderModeSwitch recognise mode events
        // coming from this header.
        itemBeanList.add(HotspotCompareMultiAdapter.HeaderBean(true, subTitleStr, titleStr, RANK_MODE_KEY))
        // With no data the section still shows its header, followed by a single no-content row,
        // and no ratios are computed.
        if (contentList.isNullOrEmpty()) {
            itemBeanList.add(HotspotCompareMultiAdapter.NoContentBean())
            return
        }
        // The first entry holds the largest value after sorting and serves as the ratio base
        val maxValue = if (mType == HeatMapType.TYPE_FLOW) {
            contentList[0].personTime ?: 0
        } else {
            contentList[0].duration ?: 0
        }
        itemBeanList.also {
            contentList.forEach { attentionBean ->
                val value: Int?
                val valueStr = if (mType == HeatMapType.TYPE_FLOW) {
                    value = attentionBean.personTime
                    String.format(getString(R.string.str_person_time), value ?: "--")
                } else {
                    value = attentionBean.duration
                    "${value ?: "--"}s"
                }

                val name = attentionBean.siteName ?: ""
                // Scales each entry against the top one, so values 80, 40 and 20 become 1.0, 0.5
                // and 0.25.
                val radio = kotDivide((value ?: 0).toDouble(), maxValue.toDouble(), 5).toFloat()
                itemBeanList.add(HotspotCompareMultiAdapter.RankBean(name, valueStr, radio))
            }
        }
    }

    /**
     * Lists every area with all metrics in dataList order, whatever mType is, with divider rows
     * between the header, each row and the end.
     */
    private fun buildTableView(dataList: List<AttentionLevelBean>) {
        itemBeanList.add(HotspotCompareMultiAdapter.DividerBean(Color.parseColor("#f2f4f5"), 10f))
        val titleStr = getString(R.string.str_attention_level)
        itemBeanList.add(HotspotCompareMultiAdapter.HeaderBean(false, titleStr, ""))

        itemBeanList.add(HotspotCompareMultiAdapter.DividerBean(Color.parseColor("#E4E8EE"), 0.5f))
        if (dataList.isNullOrEmpty()) {
            itemBeanList.add(HotspotCompareMultiAdapter.NoContentBean())
            return
        }
        // The column order must match the per-row values built below: name, notice, interest,
        // tendToBuy, duration.
        val headList = arrayListOf(
            getString(R.string.str_area_name),
            getString(R.string.str_attention),
            getString(R.string.str_interest),
            getString(R.string.str_tend_to_buy),
            getString(R.string.str_avg_attention_time) + "(s)")
        itemBeanList.also {
            it.add(HotspotCompareMultiAdapter.TableBean(headList, Color.parseColor("#333333")))
        }
        itemBeanList.add(HotspotCompareMultiAdapter.DividerBean(Color.parseColor("#E4E8EE"), 0.5f))
        for (attentionBean in dataList) {
            val contentStrArr = arrayListOf(
                attentionBean.siteName ?: "--",
                "${attentionBean.notice ?: "--"}",
                "${attentionBean.interest ?: "--"}",
                "${attentionBean.tendToBuy ?: "--"}",
                "${attentionBean.duration ?: "--"}"
            )
            itemBeanList.add(HotspotCompareMultiAdapter.TableBean(contentStrArr, Color.parseColor("#666666")))
            itemBeanList.add(HotspotCompareMultiAdapter.DividerBean(Color.parseColor("#E4E8EE"), 0.5f))
        }
    }

    /**
     * Asks for the current date range at day granularity; storeId stays null when no store is
     * chosen.
     */
    private fun getData() {
        val model = CusFlowAttentionRequestModel()
        model.startTime = currentDate.startDateLong
        model.endTime = currentDate.endDateLong
        model.storeId = currentStore?.id
        model.timeType = "DAY"

        if (mType == HeatMapType.TYPE_FLOW) {
            model.attenAttribute = AttenAttribute.FLOW.type
        } else {
            model.attenAttribute = AttenAttribute.AVG_TIME.type
        }

        getAttention(model)
    }
}
