/*
 * Shows how customers split by gender or age across two or more selected stores or areas, as
 * horizontal bar charts, a scrollable table and a legend. Filter callbacks from the base class
 * lead to refreshData, which asks the view model only when at least two stores or areas are
 * selected. The view model's two LiveData streams are flattened into dataList, which every redraw
 * reads. The selected tab sets dataCategory, which picks the bar grouping, the table's category
 * axis and the legend entries. In STORE mode store names form the table's first axis and
 * categories the second; in GROUP mode the axes swap.
 */
package com.norbetro.online.fragment.maindashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.norbetro.online.R
import com.norbetro.online.adapter.TablePanelAdapter
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.cusflow.CusCombineUtil
import com.norbetro.online.retrofit.model.cusflow.CusFlowUtil
import com.norbetro.online.retrofit.model.cusflow.CusUnitCompareModel
import com.norbetro.online.util.setGone
import com.norbetro.online.viewmodel.CusUnitCompareVm
import com.norbetro.online.widget.chart.LegendModel
import com.norbetro.online.widget.chart.horbar.HorBarChart
import kotlinx.android.synthetic.main.cus_unit_compare_fragment.*

class CusUnitCompareFragment : CusFilterBaseFragment<CusUnitCompareVm>() {
    override fun getCusFilterAuthModules(): List<String> {
        return listOf(AuthModules.INDIVIDUA_CUSTOMERS_ANALYSIS_COMMON.name)
    }

    // Current category key, read by every redraw and passed to CusFlowUtil and CusCombineUtil; it
    // starts as "GENDER", matching the first tab that makeTabs adds.
    private var dataCategory = "GENDER"

    // Holds the result of whichever view model stream delivered last; both observers clear it
    // before refilling, so store and area results are never mixed.
    private var dataList = ArrayList<CusUnitCompareModel>()

    private var panelAdapter: TablePanelAdapter? = null

    override fun initVM() {
        viewModel = ViewModelProvider(this)[CusUnitCompareVm::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cus_unit_compare_fragment, container, false)
    }

    override fun initView() {
        refreshFilterView()
        makeTabs()
        setListener()
        panelAdapter = TablePanelAdapter().also { it.setTitleTxt("") }
        scroll_panel_view.setPanelAdapter(panelAdapter)

        no_content_view.initNocentView()
    }

    override fun getFilterVp(): ViewGroup {
        return unit_compare_filter_Lay
    }

    override fun bindFilterView() {
        // Both branches set the same four base-class fields, so the base class can update the date
        // and store/area filters without knowing which layout was inflated; outside STORE mode the
        // second slot is hidden and the picker sits in bottom_filter_lay.
        if (areaMode == "STORE") {
            LayoutInflater.from(requireContext())
                .inflate(R.layout.filter_lay, unit_compare_filter_Lay)

            dateFilterLay = unit_compare_filter_Lay.findViewById<ViewGroup>(com.kunteng.eye.R.id.filter_lay_1)
            dateFilterTv = unit_compare_filter_Lay.findViewById<TextView>(com.kunteng.eye.R.id.filter_txt_1)

            storeOrAreaFilterLay = unit_compare_filter_Lay.findViewById<ViewGroup>(com.kunteng.eye.R.id.filter_lay_2)
            storeOrAreaFilterTv = unit_compare_filter_Lay.findViewById<TextView>(com.kunteng.eye.R.id.filter_txt_2)
        } else {
            LayoutInflater.from(requireContext())
                .inflate(R.layout.filter_date_store_unit_compare, unit_compare_filter_Lay)

            dateFilterLay = unit_compare_filter_Lay.findViewById<ViewGroup>(com.kunteng.eye.R.id.filter_lay_1)
            dateFilterTv = unit_compare_filter_Lay.findViewById<TextView>(com.kunteng.eye.R.id.filter_txt_1)

            unit_compare_filter_Lay.findViewById<ViewGroup>(com.kunteng.eye.R.id.filter_lay_2).visibility = View.GONE

            storeOrAreaFilterLay = unit_compare_filter_Lay.findViewById<ViewGroup>(R.id.bottom_filter_lay)
            storeOrAreaFilterTv = unit_compare_filter_Lay.findViewById<TextView>(com.kunteng.eye.R.id.filter_txt_bottom)
        }
    }

    private fun refreshLegendView() {
        val dataList = CusFlowUtil.getRankListByType(dataCategory)
        // For the TYPE category the final rank entry is left out of the legend.
        if (dataCategory == "TYPE") {
            dataList.removeAt(dataList.lastIndex)
        }
        val legendList = ArrayList<LegendModel>()
        dataList.forEach {
            legendList.add(LegendModel().also { model ->
                if (it == "UNKNOWN") {
                    model.legendColor = "#999999"
                } else {
                    model.legendColor =
                        CusFlowUtil.getAAchartColor(dataCategory, it)
                }
                model.legendStr =
                    CusFlowUtil.getDescribV2(requireContext(), it)
                model.showDotView = true
            })
        }
        m_legend_view.setLegendData(legendList)
    }

    override fun observeData() {
        super.observeData()
        // Area results come as a map keyed by area id. The first pass writes each area's display
        // name into its own nameMap under that key, or an empty string if getAreaNodeMap has no
        // such node. The second pass stamps the key into mKeyId and keeps the non-null values.
        // Example: {"a1": m} with node a1 named North gives m.nameMap["a1"] = "North" and m.mKeyId
        // = "a1".
        viewModel.areaCompareData.observe(viewLifecycleOwner, Observer {
            dataList.clear()
            val areaNodeMap = getAreaNodeMap()
            it.data?.forEach { (key, value) ->
                value?.nameMap?.put(key, areaNodeMap[key]?.nodeName ?: "")
            }

            it.data?.forEach {
                it.value?.mKeyId = it.key
                it.value?.also { value ->
                    dataList.add(value)
                }
            }
            refreshBarAndTableView()
        })

        // Store results are already a list and go in as they are; null data leaves dataList empty.
        viewModel.storeCompareData.observe(viewLifecycleOwner, Observer {
            dataList.clear()
            it.data?.also {
                dataList.addAll(it)
            }
            refreshBarAndTableView()
        })
    }

    // Rebuilds everything from scratch: the old bars are removed, and one full-width HorBarChart
    // is added for each group that combineDataForHorBarView returns. The table and legend are
    // refreshed next. This runs both when new data arrives and when the tab changes.
    private fun refreshBarAndTableView() {
        val list = CusCombineUtil.combineDataForHorBarView(dataList, dataCategory, requireContext())
        bar_lay.removeAllViews()
        list.forEach {
            val barView = HorBarChart(requireContext())
            barView.setData(it)
            barView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            bar_lay.addView(barView)
        }
        refreshTable()
        m_legend_view.setGone(dataList.isNotEmpty())
        refreshLegendView()
    }

    override fun onStoreOrAreaDataInitFinish() {
        super.onStoreOrAreaDataInitFinish()
        refreshBottomFilterTv()
    }

    override fun refreshRightFilterTv() {

    }

    override fun refreshBottomFilterTv() {
        when (areaMode) {
            "STORE" -> {
                // With no stores selected the label asks the user to choose; otherwise it shows
                // the count, e.g. 3 selected stores fills the have_choosen_stores format with 3.
                if (selectedStoreList.size == 0) {
                    unit_compare_filter_Lay.findViewById<TextView>(com.kunteng.eye.R.id.filter_txt_2).text =
                        getString(R.string.pls_choose)
                } else {
                    unit_compare_filter_Lay.findViewById<TextView>(com.kunteng.eye.R.id.filter_txt_2).text =
                        String.format(getString(R.string.have_choosen_stores), selectedStoreList.size)
                }
            }
            "GROUP" -> {
                // The first two selected areas fill the left and right labels; when fewer are
                // selected, the label without a matching area keeps its earlier text.
                if (selectedAreaList.size > 0) {
                    unit_compare_filter_Lay.findViewById<TextView>(R.id.left_filter_tv).text =
                        selectedAreaList[0].nodeName
                }

                if (selectedAreaList.size > 1) {
                    unit_compare_filter_Lay.findViewById<TextView>(R.id.right_filter_tv).text =
                        selectedAreaList[1].nodeName
                }
            }
        }

    }

    override fun onDimensionChanged(dimension: String) {

    }

    // GROUP passes category titles first and area names second; STORE reverses that order and uses
    // the store variant of the cell builder, so the cells follow the chosen orientation.
    private fun refreshTable() {
        if (areaMode == "GROUP") {
            panelAdapter?.setData(
                CusCombineUtil.getTypeTable(dataCategory, requireContext()),
                CusCombineUtil.getNameTable(dataList),
                CusCombineUtil.combineDataForUnitTable(dataList, dataCategory)
            )
        } else {
            panelAdapter?.setData(
                CusCombineUtil.getNameTable(dataList),
                CusCombineUtil.getTypeTable(dataCategory, requireContext()),
                CusCombineUtil.combineDataForUnitTableStore(dataList, dataCategory)
            )
        }
        no_content_view.setGone(dataList.isEmpty())
        // The panel redraws only after this call, so it must follow setData.
        scroll_panel_view.notifyDataSetChanged()
    }

    // Each tab's tag is copied into dataCategory when the tab is selected, so the tags must be
    // category keys that CusFlowUtil and CusCombineUtil understand.
    private fun makeTabs() {
        tab_lay.addTab(
            tab_lay.newTab()
                .setTag("GENDER").setText(R.string.gender)
        )

        tab_lay.addTab(
            tab_lay.newTab()
                .setTag("AGE").setText(R.string.str_age)
        )
    }

    private fun setListener() {
        tab_lay.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                try {
                    // A tab without a tag yields an empty category. Exceptions from the redraw are
                    // printed instead of being passed on.
                    dataCategory = tab?.tag?.toString() ?: ""
                    refreshBarAndTableView()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    // The label is updated before the refetch, so it reflects the new selection even when
    // refreshData returns early.
    override fun onAreaChoose(node: CommonListNode) {
        super.onAreaChoose(node)
        refreshBottomFilterTv()
        refreshData()
    }

    override fun onStoreChoose(node: CommonListNode) {
        super.onStoreChoose(node)
        refreshBottomFilterTv()
        refreshData()
    }

    // The date label is refreshed through the base class's left-filter method, and then data is
    // fetched for the new range.
    override fun onDatePicked(date: PickerDateBaseModel) {
        super.onDatePicked(date)
        refreshLeftFilterTv()
        refreshData()
    }

    // A comparison needs at least two stores or areas; with fewer, no request is made and the
    // charts keep their last content. Dates are sent as the decimal strings of the start and end
    // longs, along with timeType. Example: one store selected does nothing, while two stores call
    // getStoreData with both ids.
    override fun refreshData() {
        if (areaMode == "STORE") {
            if (selectedStoreList.size < 2) {
                return
            } else {
                viewModel.getStoreData(
                    selectedStoreIds,
                    currentDate.startDateLong.toString(),
                    currentDate.endDateLong.toString(),
                    currentDate.timeType
                )
            }
        } else {
            if (selectedAreaList.size < 2) {
                return
            } else {
                viewModel.getAreaData(
                    selectedAreaIds,
                    currentDate.startDateLong.toString(),
                    currentDate.endDateLong.toString(),
                    currentDate.timeType
                )
            }
        }

    }
}
