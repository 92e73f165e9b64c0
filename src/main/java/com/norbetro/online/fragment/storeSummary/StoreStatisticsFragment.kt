/*
 * Shows a per-store statistics screen: patrol results for the last 7 and 30 days, passenger flow,
 * accurate flow, a 7-day cashier summary and a ranking of check items with the most problems. Each
 * section is a StatisticsListView backed by a label-to-value map that starts filled with "--"
 * placeholders and is rewritten and pushed back to the view when a load finishes. refreshData
 * first checks permissions and store capabilities, then either hides a section or starts its load.
 * A shared counter of pending loads decides when the wait dialog closes. The detail links open
 * other screens only after the store passes a module check.
 */
package com.norbetro.online.fragment.storeSummary

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.norbetro.online.R
import com.norbetro.online.activity.PatrolStatisticsActivity
import com.norbetro.online.activity.dashboard.AccFlowOverviewActivity
import com.norbetro.online.activity.dashboard.CusFlowActivity
import com.norbetro.online.activity.newactivity.CashierPollingActivity
import com.norbetro.online.api.PagingData
import com.norbetro.online.api.RetrofitManagerNew
import com.norbetro.online.api.queryparam.PagingParams
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import com.norbetro.online.cusflow.model.resp.CusFlowCountResp
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.CashierPollingFilterRespEvent
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsCheckItem
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsMainIndicators
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsParams
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.model.purchase.PurchaseFilterParam
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.rx.CommonObserver
import com.norbetro.online.rx.ObservableThreadSwitch
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.koToast
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsProblemItem
import com.norbetro.online.widget.patrolstatistics.StatisticsListView

import java.io.Serializable

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class StoreStatisticsFragment : BaseFragment() {
    /**
     * Read from the hosting activity's intent in initData. While it is null, refreshData loads
     * nothing and the cashier detail link does nothing.
     */
    var storeId: String? = null
    private var groupId: String? = null
    /**
     * Looked up once from DataManager. It supplies the capability flags read by
     * parseStoreCapability and the store name passed to the accurate-flow screen.
     */
    private var storeModel: StoreModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null root, the layout's root layout parameters are not resolved against
        // container, and the view is not attached here.
        return inflater.inflate(R.layout.frag_storestatistics, null)
    }

    /**
     * The order matters: initData fills the maps that initView hands to each list view, and
     * refreshData hides views through requireView, so it can only run once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        refreshData()
    }

    private fun initData() {
        // Both ids come from the activity's intent, not from fragment arguments, so the fragment
        // depends on the activity that hosts it.
        storeId = activity?.intent?.getStringExtra(STORE_STATISTICS_CURRENT_SHOP_ID)
        groupId = activity?.intent?.getStringExtra(STORE_STATISTICS_SHOP_GROUP_ID)
        // A missing id is looked up as an empty string, which gives whatever findStoreById returns
        // for that key.
        storeModel = DataManager.getInstance().findStoreById(storeId ?: "")

        // Each map is a LinkedHashMap, so rows appear in the order they are inserted here. Later
        // updates reuse the same getString keys, which replaces a value in place and keeps the
        // row's position.
        patrolSummaryLast7Map[getString(R.string.str_patrol_count)] = "--"
        patrolSummaryLast7Map[getString(R.string.score_rate)] = "--"
        patrolSummaryLast7Map[getString(R.string.rectification_rate)] = "--"

        patrolSummaryLast30Map[getString(R.string.str_patrol_count)] = "--"
        patrolSummaryLast30Map[getString(R.string.score_rate)] = "--"
        patrolSummaryLast30Map[getString(R.string.rectification_rate)] = "--"

        passengerFlowSummaryMap[getString(R.string.str_today_indoor)] = "--"
        passengerFlowSummaryMap[getString(R.string.str_mean_indoor_7_day)] = "--"
        passengerFlowSummaryMap[getString(R.string.str_mean_indoor_30_day)] = "--"

        accFlowSummaryMap[getString(R.string.str_yesterday_indoor_no_unit)] = "--"
        accFlowSummaryMap[getString(R.string.str_mean_indoor_7_day)] = "--"
        accFlowSummaryMap[getString(R.string.str_mean_indoor_30_day)] = "--"

        posSummaryLast7Map[getString(R.string.str_ticket_total_count)] = "--"
        posSummaryLast7Map[getString(R.string.str_ticket_abnormal_count)] = "--"
    }

    private fun initView() {
        // Opens the patrol statistics screen only when the user holds patrol_statistics and the
        // store has one of the two inspection modules. Otherwise it shows a toast naming the
        // failed check.
        requireView().findViewById<TextView>(R.id.tv_show_details_problem)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!checkAuthority(AuthorityTypes.patrol_statistics)) {
                        koToast(getString(R.string.str_no_authority_inspect_statis))
                        return
                    }
                    if (!AuthModulesUtil.hasAuthModulesUnion(
                            storeId,
                            AuthModules.INSPECTION_MANAGEMENT.name,
                            AuthModules.PROCESS_INSPECTION_COMMON.name
                        )
                    ) {
                        koToast(getString(R.string.str_no_service_store))
                        return
                    }
                    val intent = Intent(context, PatrolStatisticsActivity::class.java).apply {
                        // Date popup position 1 is also the value used by the 30-day summary link,
                        // while the 7-day link below passes 0.
                        putExtra("selectDatePopupPosition", 1)
                        putExtra(
                            "selectedStoreIdList",
                            arrayListOf(storeId) as java.io.Serializable
                        )
                        putExtra(
                            "selectedGroupIdList",
                            arrayListOf(groupId) as java.io.Serializable
                        )
                    }
                    context?.startActivity(intent)
                }
            })
        // The 7-day patrol link runs the same two checks as the text link above. It differs only
        // in passing date popup position 0.
        requireView().findViewById<StatisticsListView?>(R.id.patrol_summary_7).setType(
            getString(R.string.str_patrol_summary_7),
            object : StatisticsListView.ShowDetailsListener {
                override fun showDetails() {
                    if (!checkAuthority(AuthorityTypes.patrol_statistics)) {
                        koToast(getString(R.string.str_no_authority_inspect_statis))
                        return
                    }
                    if (!AuthModulesUtil.hasAuthModulesUnion(
                            storeId,
                            AuthModules.INSPECTION_MANAGEMENT.name,
                            AuthModules.PROCESS_INSPECTION_COMMON.name
                        )
                    ) {
                        koToast(getString(R.string.str_no_service_store))
                        return
                    }
                    val intent = Intent(context, PatrolStatisticsActivity::class.java).apply {
                        putExtra("selectDatePopupPosition", 0)
                        putExtra(
                            "selectedStoreIdList",
                            arrayListOf(storeId) as java.io.Serializable
                        )
                        putExtra(
                            "selectedGroupIdList",
                            arrayListOf(groupId) as java.io.Serializable
                        )
                    }
                    context?.startActivity(intent)
                }
            })
        requireView().findViewById<StatisticsListView?>(R.id.patrol_summary_7)
            .setData(patrolSummaryLast7Map)
        requireView().findViewById<StatisticsListView?>(R.id.patrol_summary_30).setType(
            getString(R.string.str_patrol_summary_30),
            object : StatisticsListView.ShowDetailsListener {
                override fun showDetails() {
                    if (!checkAuthority(AuthorityTypes.patrol_statistics)) {
                        koToast(getString(R.string.str_no_authority_inspect_statis))
                        return
                    }
                    if (!AuthModulesUtil.hasAuthModulesUnion(
                            storeId,
                            AuthModules.INSPECTION_MANAGEMENT.name,
                            AuthModules.PROCESS_INSPECTION_COMMON.name
                        )
                    ) {
                        koToast(getString(R.string.str_no_service_store))
                        return
                    }
                    val intent = Intent(context, PatrolStatisticsActivity::class.java).apply {
                        putExtra("selectDatePopupPosition", 1)
                        // Unlike the two links above, this one replaces a null store or group id
                        // with an empty string before wrapping it in a list.
                        putExtra(
                            "selectedStoreIdList",
                            arrayListOf(storeId ?: "") as java.io.Serializable
                        )
                        putExtra(
                            "selectedGroupIdList",
                            arrayListOf(groupId ?: "") as java.io.Serializable
                        )
                    }
                    context?.startActivity(intent)
                }
            })
        requireView().findViewById<StatisticsListView?>(R.id.patrol_summary_30)
            .setData(patrolSummaryLast30Map)

        // The flow screen's mode depends on the app version. In the new version it uses the
        // store's capability bits, and in the old version it checks for either flow module.
        requireView().findViewById<StatisticsListView?>(R.id.passenger_flow_summary).setType(
            getString(R.string.str_flow),
            object : StatisticsListView.ShowDetailsListener {
                override fun showDetails() {
                    val intent =
                        Intent(activity, CusFlowActivity::class.java)
                    intent.putExtra("selectedStoreId", storeId)
                    intent.putExtra("DashboardMode", "STORE")
                    val storeCapability =
                        parseStoreCapability()
                    // A null capability mask counts as having every capability. With flags 8 and
                    // 32 the mask is 40, the standard branch is taken first and the accurate
                    // branch is never reached. With only 32 the mask is 32, 32 and 8 gives 0, and
                    // control falls through to the accurate check.
                    if (DataManager.getInstance().isAppNewVersion) {
                        // Bit 8: standard flow, bit 32: accurate flow
                        if (storeCapability == null || (storeCapability and 8) != 0) {
                            if (AuthModulesUtil.hasAuthModulesUnion(
                                    storeId,
                                    AuthModules.STANDARD_FLOW_ANALYSE_COMMON.name
                                )
                            ) {
                                intent.putExtra(
                                    "AUTHORITY_MODE_KEY",
                                    AuthorityHelper.AUTHORITY_MODE.STANDARD as Serializable
                                )
                                activity?.startActivity(intent)
                                return
                            } else {
                                koToast(getString(R.string.str_no_service_store))
                                return
                            }
                        }
                        // A store with neither bit set leaves silently, with no toast and no
                        // screen.
                        if ((storeCapability and 32) == 0) {
                            return
                        }
                        if (!AuthModulesUtil.hasAuthModulesUnion(
                                storeId,
                                AuthModules.INDIVIDUA_FLOW_ANALYSE_COMMON.name
                            )
                        ) {
                            koToast(getString(R.string.str_no_service_store))
                            return
                        }
                        intent.putExtra(
                            "AUTHORITY_MODE_KEY",
                            AuthorityHelper.AUTHORITY_MODE.ACCURATE as Serializable
                        )
                        activity?.startActivity(intent)
                        return
                    }
                    // Old app version: either module is enough, and the screen is opened in the
                    // combined STANDARD_ACCURATE mode.
                    if (AuthModulesUtil.hasAuthModulesUnion(
                            storeId,
                            AuthModules.STANDARD_FLOW_ANALYSE_COMMON.name,
                            AuthModules.INDIVIDUA_FLOW_ANALYSE_COMMON.name
                        )
                    ) {
                        intent.putExtra(
                            "AUTHORITY_MODE_KEY",
                            AuthorityHelper.AUTHORITY_MODE.STANDARD_ACCURATE as Serializable
                        )
                        activity?.startActivity(intent)
                        return
                    }
                    koToast(getString(R.string.str_no_service_store))
                }
            },
            true
        )
        requireView().findViewById<StatisticsListView?>(R.id.passenger_flow_summary)
            .setData(passengerFlowSummaryMap)

        requireView().findViewById<StatisticsListView?>(R.id.acc_flow_summary)
            .setType(getString(R.string.str_accurate_flow), object :
                StatisticsListView.ShowDetailsListener {
                override fun showDetails() {
                    // Needs the store's accurate pass-flow module. The store name is null when
                    // storeModel was not found.
                    if (AuthModulesUtil.hasAuthModulesUnion(
                            storeId,
                            AuthModules.ACCURATE_PASS_FLOW_COMMON.name
                        )
                    ) {
                        val intent = Intent(activity, AccFlowOverviewActivity::class.java)
                        intent.putExtra("KEY_STORE_ID", storeId)
                        intent.putExtra(
                            "KEY_STORE_NAME",
                            storeModel?.name
                        )
                        startActivity(intent)
                    } else {
                        koToast(getString(R.string.str_no_service_store))
                    }
                }
            }, true)
        requireView().findViewById<StatisticsListView?>(R.id.acc_flow_summary)
            .setData(accFlowSummaryMap)

        requireView().findViewById<StatisticsListView?>(R.id.cashier_summary_7)
            .setType(getString(R.string.str_cashier_summary_7), object :
                StatisticsListView.ShowDetailsListener {
                override fun showDetails() {
                    // Without a store id the link does nothing, not even a toast.
                    if (storeId == null) return
                    if (AuthModulesUtil.hasAuthModulesUnion(
                            storeId,
                            AuthModules.POS_BILL_MANAGER_COMMON.name
                        )
                    ) {
                        val purchaseFilterParam =
                            PurchaseFilterParam()
                        val defaultDate =
                            PickerDateCustomise()
                        // The preset filter covers the last 7 days, from the start of the first
                        // day to the end of the current day, labelled as the last seven days.
                        val dateToolModel =
                            DateToolModel.getPastDay(7)
                        defaultDate.dateMode = 0
                        defaultDate.startDateLong = dateToolModel.startDateLong
                        defaultDate.endDateLong = dateToolModel.samedayEndlLongDate
                        defaultDate.customiseDateStr =
                            getString(R.string.last_seven_day)
                        purchaseFilterParam.pickedDate = defaultDate
                        purchaseFilterParam.storeIds =
                            arrayListOf(storeId ?: "")
                        // The filter travels as a sticky EventBus event rather than an intent
                        // extra. It is posted before the activity starts so that the activity can
                        // read it when it registers.
                        EventBus.getDefault().postSticky(CashierPollingFilterRespEvent(purchaseFilterParam))
                        val intent =
                            Intent(context, CashierPollingActivity::class.java)
                        context?.startActivity(intent)
                    } else {
                        koToast(getString(R.string.str_no_service_store))
                    }
                }
            })
        requireView().findViewById<StatisticsListView?>(R.id.cashier_summary_7)
            .setData(posSummaryLast7Map)
    }

    // Number of pending loads, plus one for refreshData itself; the wait dialog closes when it
    // reaches zero
    private var refreshCount = 8

    /**
     * Holding any one of the three patrol authorities shows the whole patrol block and starts its
     * four loads. Otherwise every patrol view is hidden and those four loads are taken off the
     * pending count.
     */
    private fun checkPatrolAuthority() {
        //Check patrol authority
        if (!checkAuthority(
                AuthorityTypes.app_patrol_manager,
                AuthorityTypes.real_time_patrolstore_manager,
                AuthorityTypes.videotape_patrolstore_manager
            )
        ) {
            requireView().findViewById<LinearLayout?>(R.id.patrol_time_lay).visibility = View.GONE
            requireView().findViewById<TextView?>(R.id.tv_last_patrol_time).visibility = View.GONE
            requireView().findViewById<View>(R.id.divider_line_1).visibility = View.GONE
            requireView().findViewById<StatisticsListView?>(R.id.patrol_summary_7).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.divider_line_2).visibility = View.GONE
            requireView().findViewById<StatisticsListView?>(R.id.patrol_summary_30).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.divider_line_3).visibility = View.GONE
            requireView().findViewById<LinearLayout?>(R.id.recent_problem_lay).visibility =
                View.GONE
            requireView().findViewById<LinearLayout?>(R.id.check_item_problem_rank_layout).visibility =
                View.GONE
            refreshCount -= 4
        } else {
            getPatrolLastTime()
            getPatrolSummary(7)
            getPatrolSummary(30)
            getCheckItemProblemRank()
        }
    }

    // Combines the store's capability flags into one bit mask
    private fun parseStoreCapability(): Int? {
        // Example: flags "8" and "32" give 0 or 8 or 32 = 40. An empty list gives 0, which is not
        // the same as the null returned when the model or its list is missing.
        if (storeModel != null && storeModel!!.storeCapability != null) {
            var storeCapability = 0
            for (sub in storeModel!!.storeCapability!!) {
                storeCapability = storeCapability or sub.toInt()
            }
            return storeCapability
        }
        return null
    }

    /**
     * A section is shown when the store has the matching capability (or no capability data) and
     * the user holds the matching authority. The second argument passed to checkAuthority is used
     * as given.
     */
    private fun checkCusFlowAuthority() {
        val storeCapability = parseStoreCapability()
        val standardFlow =
            (storeCapability == null || (storeCapability and 8) != 0) && AuthorityHelper.checkAuthority(
                AuthorityTypes.standard_passenger_flow_detail_store,
                true
            )
        val accurateFlow =
            (storeCapability == null || (storeCapability and 32) != 0) && AuthorityHelper.checkAuthority(
                AuthorityTypes.accurate_passenger_flow_detail_store,
                true
            )
        // For the old app version, having either capability bit is enough, combined with the
        // general passenger flow authority.
        val cusFlow = (storeCapability == null || (storeCapability and 8) != 0
                || (storeCapability and 32) != 0)
                && AuthorityHelper.checkAuthority(AuthorityTypes.passenger_flow_detail_store, true)

        // Each branch either starts exactly one load or hides the section and removes its one
        // pending count, so the counter stays balanced.
        if (!DataManager.getInstance().isAppNewVersion) {
            if (cusFlow) {
                getCusFlowSummary()
            } else {
                requireView().findViewById<StatisticsListView?>(R.id.passenger_flow_summary).visibility =
                    View.GONE
                refreshCount -= 1
            }
        } else if (!standardFlow && !accurateFlow) {
            requireView().findViewById<StatisticsListView?>(R.id.passenger_flow_summary).visibility =
                View.GONE
            refreshCount -= 1
        } else {
            getCusFlowSummary()
        }
    }

    private fun checkAccFlowAuthority() {
        // Either of the two authorities in the list is checked through checkAuthorities. A failure
        // hides the section and removes its single pending count.
        if (!AuthorityHelper.checkAuthorities(
                mutableListOf(AuthorityTypes.storeFlowJz, AuthorityTypes.storeFlowPt),
                true
            )
        ) {
            requireView().findViewById<StatisticsListView?>(R.id.acc_flow_summary).visibility =
                View.GONE
            refreshCount -= 1
        } else {
            getAccFlowSummary()
        }
    }


    /**
     * A missing POS bill authority hides both the header layout and the list, and removes one
     * pending count.
     */
    private fun checkPosAuthority() {
        if (!checkAuthority(AuthorityTypes.pos_bill)) {
            requireView().findViewById<LinearLayout?>(R.id.pos_lay).visibility = View.GONE
            requireView().findViewById<StatisticsListView?>(R.id.cashier_summary_7).visibility =
                View.GONE
            refreshCount -= 1
        } else {
            getPosSummary(7)
        }
    }

    /**
     * Returns true if any listed authority is held. Once one is true, the || short-circuits and
     * AuthorityHelper is not called for the rest. With no arguments the result is false.
     */
    private fun checkAuthority(vararg authorities: AuthorityTypes): Boolean {
        var result = false
        for (authority in authorities) {
            result = result || AuthorityHelper.checkAuthority(authority)
        }
        return result
    }

    /**
     * Can run more than once. Each run resets the counter before any check subtracts from it or
     * any load finishes.
     */
    private fun refreshData() {
        // Returns before the dialog is shown, so no dialog is left open when there is no store id.
        if (storeId == null) {
            return
        }
        // The eight counts are: four patrol loads, one each for passenger flow, accurate flow and
        // POS, and one for this method.
        refreshCount = 8
        showWaitDialog()
        checkPatrolAuthority()
        checkCusFlowAuthority()
        checkAccFlowAuthority()
        checkPosAuthority()

        // This call takes one count as well. If every section is skipped, the count is already 1
        // here, drops to 0, and the dialog still closes even though no request was started.
        checkRefreshComplete()
    }

    /**
     * Every finished or skipped load calls this. Because the test is <= 0 and not == 0, extra
     * calls that push the count below zero only cancel the dialog again.
     */
    fun checkRefreshComplete() {
        refreshCount--
        if (refreshCount <= 0) {
            cancleDialog()
        }
    }

    /**
     * Starts the load in lifecycleScope, so the coroutine is cancelled when the fragment's
     * lifecycle is destroyed.
     */
    private fun getPatrolLastTime() {
        lifecycleScope.launch {
            loadPatrolLastTime()
        }
    }

    /**
     * The same request serves both periods. nDay selects the date range and which map and view
     * receive the result.
     */
    private fun getPatrolSummary(nDay: Int) {
        val queryParam = HashMap<String, Any>()
        // The range runs from the start of the first of the past nDay days to the end of the
        // current day.
        val dateToolModel = DateToolModel.getPastDay(nDay)
        queryParam[PatrolStatisticsParams.ParamKeys.START_TIME.key] =
            dateToolModel.startDateLong
        queryParam[PatrolStatisticsParams.ParamKeys.END_TIME.key] =
            dateToolModel.samedayEndlLongDate
        // The service expects an array of store ids, so the one-element list is converted to an
        // array.
        queryParam[PatrolStatisticsParams.ParamKeys.STORE_IDS.key] =
            arrayListOf(storeId).toTypedArray()
        val patrolStatisticsService =
            RetrofitManagerNew.getInstance().patrolStatisticsService
        // Results are delivered through ObservableThreadSwitch, and AutoDispose ties the
        // subscription to the fragment's lifecycle so it is dropped when that lifecycle ends.
        patrolStatisticsService.mainIndicators(queryParam)
            .compose(ObservableThreadSwitch())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this as androidx.lifecycle.LifecycleOwner)
                )
            )
            .subscribe(object :
                CommonObserver<PatrolStatisticsMainIndicators>() {
                override fun onHandleSuccess(data: PatrolStatisticsMainIndicators) {
                    // Both rates are formatted with FormatUtils.getNumberFormatter(2) and then
                    // given a "%" suffix. Any nDay other than 7 or 30 updates nothing, but still
                    // counts down on completion.
                    val formatter = FormatUtils.getNumberFormatter(2)
                    when (nDay) {
                        7 -> {
                            // A null patrolTotal leaves the count at "--" while the two rates are
                            // still replaced.
                            data.patrolTotal?.let {
                                val patrolCount = it.toInt()
                                patrolSummaryLast7Map[getString(R.string.str_patrol_count)] =
                                    String.format(getString(R.string.times_info), patrolCount)
                            }

                            val scoreRate: Double = data.scoreRate
                            patrolSummaryLast7Map[getString(R.string.score_rate)] =
                                formatter.format(scoreRate) + "%"

                            val rectifyRate: Double = data.rectifyRate
                            patrolSummaryLast7Map[getString(R.string.rectification_rate)] =
                                formatter.format(rectifyRate) + "%"

                            // view is null once the fragment's view is destroyed, and the ?. chain
                            // then skips the redraw.
                            view?.findViewById<StatisticsListView?>(R.id.patrol_summary_7)
                                ?.setData(patrolSummaryLast7Map)
                        }
                        30 -> {
                            data.patrolTotal?.let {
                                val patrolCount = it.toInt()
                                patrolSummaryLast30Map[getString(R.string.str_patrol_count)] =
                                    String.format(getString(R.string.times_info), patrolCount)
                            }

                            val scoreRate: Double = data.scoreRate
                            patrolSummaryLast30Map[getString(R.string.score_rate)] =
                                formatter.format(scoreRate) + "%"

                            val rectifyRate: Double = data.rectifyRate
                            patrolSummaryLast30Map[getString(R.string.rectification_rate)] =
                                formatter.format(rectifyRate) + "%"

                            view?.findViewById<StatisticsListView?>(R.id.patrol_summary_30)
                                ?.setData(patrolSummaryLast30Map)
                        }
                    }
                }

                // Both completion and error count down once, so a failed request still lets the
                // wait dialog close.
                override fun onHandleComplete() {
                    super.onHandleComplete()
                    checkRefreshComplete()
                }

                override fun onHandleError(throwable: Throwable) {
                    super.onHandleError(throwable)
                    checkRefreshComplete()
                }
            })
    }

    /**
     * The passenger-flow load runs in lifecycleScope, like the other coroutine-based sections.
     */
    private fun getCusFlowSummary() {
        lifecycleScope.launch {
            loadCusFlowSummary()
        }
    }


    /**
     * Blocks the calling thread with a synchronous execute(), so it must be called off the main
     * thread. It sums the indoor count of every returned day: three days of 10, 20 and 5 give 35.
     */
    fun getCusFlowByDay(nDay: Int): Int? {
        val queryParam =
            CusFlowQueryByDate()
        val dateToolModel =
            DateToolModel.getPastDay(nDay)
        queryParam.startTime = dateToolModel.startDateLong
        queryParam.endTime = dateToolModel.samedayEndlLongDate
        // Asks for one count per day over the same past-nDay range that the other loads use.
        queryParam.timeType = "DAY"
        queryParam.storeIds = mutableListOf(storeId ?: "")
        val responseCommonCall = RetrofitManager.getRetrofitService()
            .getCusFlowByDate(
                RetrofitManager
                    .switchModelToBody(queryParam)
            )
        try {
            // Any exception from the call or the transform is printed and ends as null, the same
            // result as an empty or missing list.
            val response = responseCommonCall.execute()
            val commonRespResponse =
                RetrofitManager.transFormer(response)
            if (commonRespResponse != null) {
                val cusFlowCountRespList =
                    commonRespResponse.data as List<CusFlowCountResp>?
                if (cusFlowCountRespList != null && cusFlowCountRespList.size > 0) {
                    var indoorCount = 0
                    for (cusFlowCountResp in cusFlowCountRespList) {
                        // Each indoor value is converted to Int before it is added, so the total
                        // is an Int and can overflow on very large counts.
                        indoorCount += cusFlowCountResp.indoor.toInt()
                    }
                    return indoorCount
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Null means "no data", and is kept apart from a real total of 0.
        return null
    }

    /**
     * Fetches the first page of five check items for this store over the last 30 days, sorted by
     * problem count in descending order.
     */
    private fun getCheckItemProblemRank() {
        val reqParam: PagingParams = PagingParams()
        // Page 0 and size 5 limit the ranking to the top five check items.
        reqParam.page = 0
        reqParam.size = 5
        val queryParam = HashMap<String, Any>()
        val dateToolModel = DateToolModel.getPastDay(30)
        queryParam[PatrolStatisticsParams.ParamKeys.START_TIME.key] =
            dateToolModel.startDateLong
        queryParam[PatrolStatisticsParams.ParamKeys.END_TIME.key] =
            dateToolModel.samedayEndlLongDate
        queryParam[PatrolStatisticsParams.ParamKeys.ORDER_COLUMN.key] = "PROBLEM_ITEM"
        queryParam[PatrolStatisticsParams.ParamKeys.ORDER_DIRECTION.key] = "DESC"
        queryParam[PatrolStatisticsParams.ParamKeys.STORE_IDS.key] =
            arrayListOf(storeId).toTypedArray()
        queryParam[PatrolStatisticsParams.ParamKeys.QUERYDIMENSION.key] = "STORE"

        val patrolStatisticsService =
            RetrofitManagerNew.getInstance().patrolStatisticsService
        patrolStatisticsService.checkItemRank(
            queryParam,
            reqParam.page,
            reqParam.size
        )
            .compose(ObservableThreadSwitch())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this as androidx.lifecycle.LifecycleOwner)
                )
            )
            .subscribe(object :
                CommonObserver<PagingData<PatrolStatisticsCheckItem>>() {
                override fun onHandleSuccess(data: PagingData<PatrolStatisticsCheckItem>) {
                    // An empty page keeps whatever rows the layout already holds. A non-empty page
                    // clears the layout first, so repeated refreshes do not stack rows.
                    if (data.content.isNotEmpty()) {
                        view?.findViewById<LinearLayout>(R.id.check_item_problem_rank_layout)
                            ?.removeAllViews()
                        for (i in 0 until data.content.size) {
                            val patrolStatisticsProblemItem = PatrolStatisticsProblemItem(context!!)
                            // Ranks 1 to 3 are shown with the highlight flag set to true and later
                            // ranks with false. The label appends the to_store_next string to the
                            // problem count.
                            if (i < 3) {
                                patrolStatisticsProblemItem.show(
                                    (i + 1).toString(),
                                    data.content[i].checkItem,
                                    data.content[i].problemItem.toString() + getString(R.string.to_store_next),
                                    true
                                )
                            } else {
                                patrolStatisticsProblemItem.show(
                                    (i + 1).toString(),
                                    data.content[i].checkItem,
                                    data.content[i].problemItem.toString() + getString(R.string.to_store_next),
                                    false
                                )
                            }
                            view?.findViewById<LinearLayout?>(R.id.check_item_problem_rank_layout)
                                ?.addView((patrolStatisticsProblemItem))
                        }
                    }
                }

                override fun onHandleComplete() {
                    super.onHandleComplete()
                    checkRefreshComplete()
                }

                override fun onHandleError(throwable: Throwable) {
                    super.onHandleError(throwable)
                    checkRefreshComplete()
                }

            })
    }


    /**
     * nDay is passed straight through to the POS load, and refreshData only uses 7.
     */
    private fun getPosSummary(nDay: Int) {

        lifecycleScope.launch {
            loadPosSummary(nDay)
        }

    }

    /**
     * Started only when checkAccFlowAuthority finds one of the store flow authorities.
     */
    private fun getAccFlowSummary() {
        lifecycleScope.launch {
            loadAccFlowSummary()
        }
    }

    /**
     * These maps are created when the fragment is constructed, so initData can fill them before
     * any view binds them. Three of them are not private.
     */
    val passengerFlowSummaryMap: MutableMap<String, String> = LinkedHashMap()
    private val patrolSummaryLast7Map: MutableMap<String, String> = LinkedHashMap()
    private val patrolSummaryLast30Map: MutableMap<String, String> = LinkedHashMap()
    val accFlowSummaryMap: MutableMap<String, String> = LinkedHashMap()
    val posSummaryLast7Map: MutableMap<String, String> = LinkedHashMap()

    companion object {
        // Intent extra keys that the hosting activity must use for the store id and group id.
        private const val STORE_STATISTICS_CURRENT_SHOP_ID = "CURRENT_SHOP_ID"
        private const val STORE_STATISTICS_SHOP_GROUP_ID = "SHOP_GROUP_ID"
    }
}
