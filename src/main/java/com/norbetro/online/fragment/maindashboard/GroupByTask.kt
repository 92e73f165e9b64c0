/*
 * Fetches grouped store rows for the fragment's main dimension on a background thread and puts
 * them in the fragment's storeTableDataList. It then asks the fragment, on the UI thread, to
 * redraw its table with no ordering, unless the activity is no longer alive.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.RetrofitManager
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class GroupByTask(private val fragment:CusFlowUnitAreaDashboardFragment) : (AnkoAsyncContext<CusFlowUnitAreaDashboardFragment>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<CusFlowUnitAreaDashboardFragment>) {
        //主维度到分组字段的映射
        val mainDimentionMap = hashMapOf("GENDER" to "sex", "AGE" to "age", "TYPE" to "type")
        // A mainDimention other than the three mapped keys sends null as the grouping field.
        val multiDataStore = RetrofitManager.getMultiVerService().getMultiDataStore(mainDimentionMap[fragment.mainDimention],0,100,fragment.packGoupQuery())
        try {
            multiDataStore.execute().run {
                // A missing body gives an empty list, so the old rows are still cleared.
                val list = this.body()?.content ?: emptyList()
                //更新StoreList
                fragment.storeTableDataList.clear()
                fragment.storeTableDataList.addAll(list)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even after a failed request, so the table is then redrawn from the rows left from
        // before.
        context.uiThread {

            if (!fragment.isActivityAlive())
                return@uiThread
            fragment.refreshTableView("",OrderType.NONE.name)
        }
    }
}
