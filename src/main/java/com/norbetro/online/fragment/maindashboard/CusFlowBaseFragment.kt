/*
 * Abstract base fragment for the customer-flow dashboard screens, holding the chosen date range,
 * its position and the comma-separated selected store ids, plus rank labels and icons. onCreate
 * fills the rank labels and the authorised store count, then loads this-term and last-term date
 * lists. Callers set the date and stores through the chained setters or the open change hooks.
 * Subclasses then build typed query objects with packRequest, open the detail table with
 * jumpToTableActivity and implement refreshChartData to reload their charts.
 */
package com.norbetro.online.fragment.maindashboard

import android.content.Intent
import android.os.Bundle

import com.norbetro.online.R
import com.norbetro.online.activity.dashboard.CusFLowTableActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.cusflow.model.query.CusFlowCountQuery
import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import com.norbetro.online.cusflow.model.query.CusFlowQueryByStore
import com.norbetro.online.cusflow.model.query.CusSalesCount
import com.norbetro.online.cusflow.model.query.CusSalesQuery
import com.norbetro.online.cusflow.model.query.QueryBase
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.data.DataManager
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.findStrByResId

import java.io.Serializable

abstract class CusFlowBaseFragment : BaseFragment() {

    protected var currentChoosenDate = DateToolModel()
    protected var currentChoosenDatePosition = 0
    /**
     * Comma-separated store ids; null means no explicit selection.
     */
    protected var selectedShopIds: String? = null
    /**
     * Count of stores the user is authorised for, compared in packRequest to decide whether a
     * store filter is sent.
     */
    protected var totalStoreSize = 0
    private val dateListThisTerm = arrayListOf<DateToolModel>()
    private val dateListLastTerm = arrayListOf<DateToolModel>()
    protected var rankModeList = arrayListOf("DESC", "ASC")
    /**
     * Filled by initData in the same order as rankModeList: top five first, then last five.
     */
    protected var rankStrList = arrayListOf<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        // Clearing before addAll keeps a single copy of the default dates if onCreate runs again
        // on this instance.
        dateListThisTerm.clear()
        dateListThisTerm.addAll(CusFlowUtils.getDefaultDateChooseList())
        dateListLastTerm.clear()
        dateListLastTerm.addAll(CusFlowUtils.getLastTermDateList())

    }


    private fun initData() {
        rankStrList.add(findStrByResId(R.string.top_five))
        rankStrList.add(findStrByResId(R.string.last_five))
        totalStoreSize = DataManager.getInstance().getStoreListByAuthority().size
    }




    /**
     * Returns this so configuration can chain, e.g. setDate(d).setChoosenStores(ids).
     */
    fun setDate(dateModel: DateToolModel, datePosition: Int = 0): CusFlowBaseFragment {
        this.currentChoosenDate = dateModel
        this.currentChoosenDatePosition = datePosition

        return this
    }

    fun setChoosenStores(stores: String?): CusFlowBaseFragment {
        selectedShopIds = stores
        return this
    }

    /**
     * Unlike setDate it returns nothing and is open, so subclasses can react to the new date.
     */
    open fun onDatechanged(dateModel: DateToolModel, datePosition: Int = 0) {

        currentChoosenDatePosition = datePosition
        this.currentChoosenDate = dateModel


    }

    open fun onStoreChanged(shopIds: String?) {
        selectedShopIds = shopIds

    }






    /**
     * "DESC" gives medal icons for the first three places; "ASC" and any other value give plain
     * numbered icons. There are always five icons, matching the limit of 5 used in packRequest.
     */
    protected  fun getRankIconList(type: String): ArrayList<Int> {
        return when (type) {
            "DESC" -> arrayListOf(
                R.mipmap.rank_top1,
                R.mipmap.rank_top2,
                R.mipmap.rank_top3,
                R.mipmap.rank_4,
                R.mipmap.rank_5
            )
            "ASC" -> arrayListOf(
                R.mipmap.rank_1,
                R.mipmap.rank_2,
                R.mipmap.rank_3,
                R.mipmap.rank_4,
                R.mipmap.rank_5
            )
            else -> arrayListOf(
                R.mipmap.rank_1,
                R.mipmap.rank_2,
                R.mipmap.rank_3,
                R.mipmap.rank_4,
                R.mipmap.rank_5
            )
        }
    }

    protected fun jumpToTableActivity(category: Int, queryDimention: String, sortType: String) {
        val intent = Intent(activity, CusFLowTableActivity::class.java)
        intent.putExtra("KEY_CATEGORY", category)
        intent.putExtra("KEY_QUERY_DIMENTION", queryDimention)
        intent.putExtra("KEY_SORT_TYPE", sortType)
        // The cast selects the Serializable overload of putExtra and throws ClassCastException if
        // DateToolModel does not implement it.
        intent.putExtra("KEY_CURRENT_CHOOSEN_DATE", currentChoosenDate as Serializable)
        intent.putExtra("KEY_STORE_IDS", selectedShopIds)
        startActivity(intent)
    }
    /**
     * T is created by reflection, so every query type needs an accessible no-arg constructor or
     * newInstance throws.
     */
    protected fun <T : QueryBase> packRequest(currentRequest: Class<T>, dateModel: DateToolModel, queryDImention: String? = null, category: Int = CusFlowConstantTemp.CATEGORY_CUS_FLOW, sortType: Int = CusFlowConstantTemp.SORT_TOP_FIVE): T {
        val queryModel: T = currentRequest.newInstance()
        queryModel.startTime = dateModel.startDateLong
        queryModel.endTime = dateModel.samedayEndlLongDate
        // Store ids are sent only when the selection size differs from the total. With 10 stores,
        // "3,7" gives 2≠10, so ["3","7"] is sent. Selecting all 10 leaves storeIds unset. A null
        // selection gives size 0, so storeIds is set to null.
        if (totalStoreSize != (selectedShopIds?.split(",") ?: listOf()).size) {
            queryModel.storeIds = selectedShopIds?.split(",")
        }
        // sortType indexes the list: SORT_TOP_FIVE (0) gives DESC and SORT_LAST_FIVE (1) gives
        // ASC. Other values throw only for the STORE dimension; non-STORE queries get "NONE".
        val rankMode = if (queryDImention == "STORE") listOf("DESC", "ASC")[sortType] else "NONE"
        // Matching is by exact class, so a subclass of these query types gets only the common time
        // and store fields.
        if (currentRequest == CusFlowCountQuery::class.java) {
            (queryModel as CusFlowCountQuery).isNeedYesterdayData = true
        } else if (currentRequest == CusFlowQueryByDate::class.java) {
            (queryModel as CusFlowQueryByDate).timeType = dateModel.timeType
        } else if (currentRequest == CusFlowQueryByStore::class.java) {
            (queryModel as CusFlowQueryByStore).limit = "5"
            // queryModel is smart-cast by the line above, so the store query ranks the top or
            // bottom five by INDOOR.
            queryModel.sortOrder = rankMode
            queryModel.sortType = "INDOOR"
        } else if (currentRequest == CusSalesCount::class.java) {
            (queryModel as CusSalesCount).dimension = "ALL"
            queryModel.timeType = dateModel.timeType
            queryModel.queryDimension = "DATE"
        } else if (currentRequest == CusSalesQuery::class.java) {
            (queryModel as CusSalesQuery).dimension = "ALL"
            // Other categories leave orderColumn unset.
            if (category == CusFlowConstantTemp.CATEGORY_SALES_COUNT)
                queryModel.orderColumn = "trade"
            else if (category == CusFlowConstantTemp.CATEGORY_SALES_AMOUNT)
                queryModel.orderColumn = "amount"
            queryModel.queryDimension = queryDImention
            // Time granularity applies only to DATE queries; direction and limit apply only to
            // STORE queries.
            if (queryDImention == "DATE")
                queryModel.timeType = dateModel.timeType
            if (queryDImention == "STORE") {
                queryModel.orderDirection = rankMode
                queryModel.limit = "5"
            }

        }
        return queryModel
    }

    abstract fun refreshChartData()



}
