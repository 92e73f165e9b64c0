/*
 * Shows today's visitor counts and sales total as one home-page module card. Construction inflates
 * the layout and starts two independent background requests, one for traffic and one for sales.
 * Each request runs on an Anko background thread and writes its result to num_txt_1/num_txt_2 or
 * num_txt_3 on the UI thread. Any of these fields shows "--" when the call fails or the store
 * lacks that feature. The module bean is set later by the caller and supplies the title and the
 * code used when the card is tapped.
 */
package com.norbetro.online.widget.homemodule

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.cusflow.model.query.CusFlowCountQuery
import com.norbetro.online.cusflow.model.query.CusSalesCount
import com.norbetro.online.cusflow.model.resp.CusFlowTotalCountResp
import com.norbetro.online.cusflow.model.resp.CusSalesCountResp
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccRealtimeIndexFlowModel
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.moduleJump
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.home_module_visited_sales.view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HomeModuleVisitedAndSaleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), HomeModuleBase {

    var activContext: Activity? = null

    init {
        // Throws if the view is created with a context that is not an Activity, so it must be
        // inflated from an Activity.
        activContext = context as Activity
        // Requests start here, during construction, before setModuleBean has been called, so they
        // cannot depend on the module bean.
        initView()
    }

    override fun getBaseView(): View {
        return this
    }

    private var moduleBean: HomePageModuleModel.HomePageModuleBean? = null

    override fun getModuleType(): String {
        // Returns an empty string until setModuleBean has been called.
        return moduleBean?.code ?: ""
    }

    override fun setModuleBean(module: HomePageModuleModel.HomePageModuleBean): HomeModuleBase {
        moduleBean = module
        setTitle(module.name ?: "")
        return this
    }

    override fun setTitle(title: String) {
        module_name.text = title
    }

    private fun initView() {
        widgetInflate(R.layout.home_module_visited_sales)
        // 普通流量or精准流量
        if (!hasNormalFlow() && hasAccFlow()) {
            label_num_1.text = context.getString(R.string.str_traffic_in_unit)
            getAccIndoorFlow()
        } else {
            getCusFlowCount(DateToolModel.getDay(0))
        }

        getSalesAmount(DateToolModel.getDay(0))

        shadow_lay.setOnClickListener {
            // moduleBean is read when the card is tapped, so a bean set after construction is
            // still used. With no bean, an empty code is passed.
            activContext?.moduleJump(moduleBean?.code ?: "")
        }
    }


    private fun hasNormalFlow(): Boolean{
        // Needs one of the two flow modules enabled on the login and also a pass from the
        // authority check over the three detail authorities.
        return (LoginHelper.getInstance().hasStandardFlowModule() || LoginHelper.getInstance().hasIndividualFlowModule()) && AuthorityHelper.checkAuthorities(
                listOf(
                        AuthorityTypes.standard_passenger_flow_detail_store,
                        AuthorityTypes.accurate_passenger_flow_detail_store,
                        AuthorityTypes.passenger_flow_detail_store
                )
        )
    }

    private fun hasAccFlow(): Boolean {
        return LoginHelper.getInstance().hasAccurateFlowModule()
                && AuthorityHelper.checkAuthorities(
                listOf(
                        AuthorityTypes.storeFlowJz,
                        AuthorityTypes.storeFlowPt
                )
        )
    }


    /**
     * Queries the span from the start to the end of the day described by queryDate. Callers pass
     * today.
     */
    private fun getCusFlowCount(queryDate: DateToolModel) {
        doAsync {
            val query = CusFlowCountQuery()
            query.let {
                it.startTime = queryDate.startDateLong
                it.endTime = queryDate.samedayEndlLongDate
            }
            val countCall = RetrofitManager.getRetrofitService().getCusFlowCount(
                    RetrofitManager.switchModelToBody(query))
            // Starts with a default response so that, if execute or transFormer throws, the UI
            // block still runs and its isSucceed check picks the branch instead of crashing.
            var resCount = CommonResp<CusFlowTotalCountResp>()
            try {
                resCount = RetrofitManager.transFormer(countCall.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                // 普通或精准数据
                if (resCount.isSucceed && activContext != null) {
                    num_txt_1.text = kotDivideStrWithExceptionStr(resCount.data?.inner?.toDouble(), 1.0, "", 0)
                    // The outdoor number is shown only when the store supports outdoor counting.
                    // Otherwise it is "--" even if the response carries a value.
                    if (DataManager.getInstance().outdoorSupportAble) {
                        num_txt_2.text = kotDivideStrWithExceptionStr(resCount.data?.outer?.toDouble(), 1.0, "", 0)
                    } else {
                        num_txt_2.text = "--"
                    }
                } else {
                    num_txt_1.text = "--"
                    num_txt_2.text = "--"
                }
            }
        }
    }

    private fun getAccIndoorFlow() {
        doAsync {
            val param = NativeTreeRequestParam(false, false)
            // Loads area data synchronously on this background thread, because getAreaList below
            // reads what it prepared under the same paramKey.
            StoreAreaDataManager.prepareAccFlowHeatAreaData(param)
            val areaList = StoreAreaDataManager.getAreaList(param.paramKey)
            var entranceDevId : String? =null
            if (areaList.isNotEmpty()) {
                // The first area's id becomes the entrance device. An empty list leaves it null,
                // and null is sent in the request.
                entranceDevId = areaList[0].id
            }
            val queryDate = DateToolModel.getDay(0)
            val accRealtimeIndexFlow =
                    RetrofitManager.getRetrofitService().getAccRealtimeIndexFlow(queryDate.startDateLong,
                            queryDate.samedayEndlLongDate, "HOUR", "BM00019", entranceDevId, null)
            // Stays null if the call throws, which the UI block checks before use.
            var resp: CommonResp<AccRealtimeIndexFlowModel>? = null
            try {
                resp = RetrofitManager.transFormer(accRealtimeIndexFlow.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                // trafficInSum must be non-null here because the next line dereferences it with
                // !!.
                if (resp != null && resp.isSucceed && resp.data?.current?.trafficInSum != null) {
                    num_txt_1.text = kotDivideStrWithExceptionStr(resp.data?.current?.trafficInSum!!.toDouble(), 1.0, "", 0)
                    if (DataManager.getInstance().outdoorSupportAble) {
                        // The second number in this mode is trafficPassingSum, not an outer count.
                        num_txt_2.text = kotDivideStrWithExceptionStr(resp.data?.current?.trafficPassingSum?.toDouble(), 1.0, "", 0)
                    } else {
                        num_txt_2.text = "--"
                    }
                } else {
                    num_txt_1.text = "--"
                    num_txt_2.text = "--"
                }
            }

        }
    }

    private fun getSalesAmount(queryDate: DateToolModel) {
        doAsync {
            val query = CusSalesCount()
            query.let {
                it.startTime = queryDate.startDateLong
                it.endTime = queryDate.samedayEndlLongDate
            }
            val countCall = RetrofitManager.getRetrofitService().getSalesCount(
                    RetrofitManager.switchModelToBody(query))
            var resCount = CommonResp<CusSalesCountResp>()
            try {
                // Exceptions are swallowed without logging, leaving the default response for the
                // UI check.
                resCount = RetrofitManager.transFormer(countCall.execute())
            } catch (e: Exception) {
            }
            uiThread {
                // Sales are shown only when posSupportAble_2 is set on DataManager. Otherwise "--"
                // appears even after a successful call.
                if (resCount.isSucceed && DataManager.getInstance().posSupportAble_2) {
                    num_txt_3.text = kotDivideStrWithExceptionStr(resCount.data?.amount?.toDouble(), 1.0, "", 0)
                } else {
                    num_txt_3.text = "--"
                }
            }
        }
    }

    override fun refreshContent() {
    }

    override fun onStoreDeviceChange() {
        super.onStoreDeviceChange()
    }
}
