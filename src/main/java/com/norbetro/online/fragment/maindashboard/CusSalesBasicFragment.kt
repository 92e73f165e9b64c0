/*
 * Supplies the view hooks of CusSalesBaseFragment: each getter looks up no_content_view or
 * table_recycler in the current view on every access, and the charts use the cus_sales_common
 * layout.
 */
package com.norbetro.online.fragment.maindashboard

import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R
import com.norbetro.online.widget.NoContentLoadView

/**
 * 销售报表fragment
 * 基类指定图表的layout与报表的放置位置
 * */
abstract class CusSalesBasicFragment : CusSalesBaseFragment() {

    override val tableNocontentView: NoContentLoadView get() {
        return requireView().findViewById(R.id.no_content_view)
    }

    override val tableRecycler: RecyclerView get() {
        return requireView().findViewById(R.id.table_recycler)
    }

    override val childenChartsId get() = R.layout.cus_sales_common
}
