/*
 * Rebuilds the fragment's in-store area state from a loaded area page and shows one radio button
 * per distinct area type. The fragment's lists and map are refilled even when the view is gone, so
 * later code sees the new data; only the widget updates are skipped.
 */
package com.norbetro.online.fragment.maindashboard

import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.cusflow.InStoreAreaModel
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.dashboard.InStoreAreaRadioGroup

class StoreAreasUiUpdater(
    private val fragment: CusFlowAreaDashboardFragment,
    private val commonResp: CommonResp<PageListContainer<InStoreAreaModel>>
) : Function1<CusFlowAreaDashboardFragment, Unit> {

    override fun invoke(view: CusFlowAreaDashboardFragment) {
        fragment.inStoreAreaList.clear()
        fragment.storeAreaTypeIdList.clear()
        fragment.inStoreAreaList.addAll(commonResp.data?.content.orEmpty())
        fragment.inStoreAreaTypeIdMap.clear()
        // Type IDs are kept in first-seen order without duplicates: areas typed A, B, A give
        // storeAreaTypeIdList [A, B]. A null type ID counts as the empty key.
        fragment.inStoreAreaList.forEach {
            val typeId = it.storeAreaTypeId.orEmpty()
            if (!fragment.inStoreAreaTypeIdMap.containsKey(typeId)) {
                fragment.storeAreaTypeIdList.add(typeId)
                // The name is the nameMap entry for the type ID; a missing map or a missing entry
                // stores an empty name.
                val typeName = if (it.nameMap != null)it.nameMap!!.get(typeId) else ""
                fragment.inStoreAreaTypeIdMap.put(
                    typeId, typeName.orEmpty()
                )
            }
        }
        val rbs = arrayListOf<String>()
        fragment.storeAreaTypeIdList.forEach {
            rbs.add(fragment.inStoreAreaTypeIdMap[it].orEmpty())
        }
        if (fragment.view == null) return
        fragment.view!!
            .findViewById<InStoreAreaRadioGroup>(R.id.in_store_radio_wt)
            .setRbs(rbs)
        fragment.view!!
            .findViewById<NoContentLoadView>(R.id.in_store_rank_no_content)
            .setGone(rbs.isEmpty())
        fragment.view!!
            .findViewById<LinearLayout>(R.id.instore_area_data_lay)
            .setGone(rbs.isNotEmpty())
    }
}
