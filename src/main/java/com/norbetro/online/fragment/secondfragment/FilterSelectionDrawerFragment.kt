/*
 * Shows a grid of checkable filter options and reports the ids the user chose.
 * setContentAndChecked loads the options, the ids that start checked and the column count.
 * initView reads the column count only once the view exists, so the call must come before that
 * point for the columns to take effect. Tapping a box toggles its id in checkedIdSet and redraws
 * every row. Reset empties the set, and confirm hands the set as a list to lis.
 */
package com.norbetro.online.fragment.secondfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment

class FilterSelectionDrawerFragment : BaseFragment() {
    private lateinit var filterAdapter: FilterAdapter
    private var filterItems = arrayListOf<FilterItemModel>()
    var lis: FilterSelectionListener? = null
    /**
     * Each row's checked state comes from this set at bind time, not from the box itself. Repeated
     * ids collapse into one entry.
     */
    private var checkedIdSet = hashSetOf<String>()
    private var itemColumns: Int = 3
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.multi_selection_drawer_fragment, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.btn_reset).setOnClickListener {
            checkedIdSet.clear()
            filterAdapter.notifyDataSetChanged()
        }

        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // The list order follows HashSet iteration, not the order of taps. If lis is null,
            // confirm does nothing.
            lis?.onFilterChoosen(checkedIdSet.toList())
        }
    }

    private fun testData() {
        filterItems.add(FilterItemModel("1", "1"))
        filterItems.add(FilterItemModel("1", "2"))
        filterItems.add(FilterItemModel("1", "3"))
        filterItems.add(FilterItemModel("1", "4"))
        filterItems.add(FilterItemModel("1", "5"))
        filterItems.add(FilterItemModel("1", "6"))
        filterItems.add(FilterItemModel("1", "7"))
    }

    /**
     * 设置侧滑菜单的内容 以及默认选中的数据 列数
     */
    fun setContentAndChecked(filters: List<FilterItemModel>, selectedIds: ArrayList<String> = arrayListOf(), columns: Int = 3) {
        // Wipes the earlier options and selection first, so each call fully replaces the drawer's
        // state instead of merging into it.
        filterItems.clear()
        checkedIdSet.clear()
        itemColumns = columns
        filterItems.addAll(filters)
        for (id in selectedIds) {
            checkedIdSet.add(id)
        }
    }

    private fun initView() {
        filterAdapter = FilterAdapter(filterItems)
        // With the default of 3 columns, seven options fill three rows: 3, 3 and 1.
        requireView().findViewById<RecyclerView>(R.id.filter_item_rec).layoutManager = GridLayoutManager(context, itemColumns)
        requireView().findViewById<RecyclerView>(R.id.filter_item_rec).adapter = filterAdapter
    }

    inner class FilterAdapter(contentList: List<FilterItemModel>) : BaseQuickAdapter<FilterItemModel, BaseViewHolder>(R.layout.filter_selection_drawer_item, contentList) {
        override fun convert(helper: BaseViewHolder?, item: FilterItemModel?) {
            helper?.let {
                it.getView<CheckBox>(R.id.filter_item_cb).text = item?.itemName ?: ""
                // A null itemId never shows as checked.
                it.getView<CheckBox>(R.id.filter_item_cb).isChecked = item?.itemId != null && item.itemId in checkedIdSet
                it.getView<CheckBox>(R.id.filter_item_cb).setOnClickListener {
                    if (item?.itemId != null && item.itemId in checkedIdSet) {
                        checkedIdSet.remove(item.itemId)
                    } else {
                        // An item with a null itemId adds "" to the set, and confirm then reports
                        // "".
                        checkedIdSet.add(item?.itemId ?: "")
                    }
                    // Redraws every row so each box matches the set again, including when one id
                    // is shared by several items.
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Both fields default to "" when left out, but callers may still pass null.
     */
    class FilterItemModel(var itemName: String? = "", var itemId: String? = "")
    interface FilterSelectionListener {
        /**
         * Receives the checked ids each time confirm is tapped, and an empty list when nothing is
         * checked.
         */
        fun onFilterChoosen(filters: List<String>)
    }


}
