/*
 * Shows a store dashboard whose pull-to-refresh sends an in-store ranking request. onViewCreated
 * sets the shared currendDate range first, then sends the first request, then attaches the refresh
 * listener. Each request runs on a background thread: it builds a body from the date range, fixed
 * IDs and "DAY", and executes it synchronously. It then switches to the UI thread to end the
 * refresh animation.
 */
package com.norbetro.online.fragment.maindashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.util.DateToolModel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CusFlowStoreDashboardFragment : BaseFragment() {

    /**
     * Assigned only in initData; because it is lateinit, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currendDate: DateToolModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cus_flow_dashboard_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before loadData, because the request reads currendDate.
        initData()
        loadData()
        initListener()

    }

    private fun initListener() {
        view!!.findViewById<SmartRefreshLayout>(R.id.smart_lay)
                .setOnRefreshListener {
                    getInStoreRank()
                }
    }

    private fun loadData() {
        getInStoreRank()
    }

    //初始化数据样例
    private fun initData() {
        // An offset of 0 is passed; the request later reads startDateLong and samedayEndlLongDate
        // from the result.
        currendDate = DateToolModel.getPastMonth(0)
    }

    private fun getInStoreRank() {
        doAsync {
            val call = RetrofitManager.multiVerService.getInStoreRank(
                    RetrofitManager.switchModelToBody(HashMap<String, Any>().apply {
                            // The long values are sent as strings through template interpolation.
                            this["startTime"] = "${currendDate.startDateLong}"
                            this["endTime"] = "${currendDate.samedayEndlLongDate}"
                            this["timeType"] = "DAY"
                            this["inStorePtIds"] = arrayListOf("e1a4ef74-700d-11ea-b578-35bde23f4bb9").toTypedArray()
                            this["storeIds"] = arrayListOf("3ec21b00-7d52-11ea-a8cf-0ded795bc780").toTypedArray()
                    })
            )
            try {
                // Runs a blocking call, which is allowed here because doAsync puts it on a
                // background thread.
                call.execute()
            } catch (e: Exception) {
                // failures are ignored; the refresh indicator is finished either way
            }
            uiThread {
                // The request can outlast the fragment, so stop here if the activity is gone
                // or the fragment's view is gone before touching the view, which view!! would
                // otherwise crash on.
                if(!this@CusFlowStoreDashboardFragment.isActivityAlive() || this@CusFlowStoreDashboardFragment.view == null){
                    return@uiThread
                }
                // This also runs after the first load from onViewCreated, not only after a pull.
                this@CusFlowStoreDashboardFragment.view!!.findViewById<SmartRefreshLayout>(R.id.smart_lay).finishRefresh()
            }

        }
    }
}
