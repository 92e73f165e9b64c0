/*
 * Edits a cashier report filter (stores, ticket date, processing result and date, handlers) and
 * sends it back over EventBus. The caller posts a sticky CashierReportFilterEvent, whose data
 * becomes the shared filterModel. Date rows use activity-result launchers. Store and handler rows
 * post a sticky SelectorRequestEvent and wait for a result event. Each change updates filterModel
 * and then refreshFilterView redraws the row texts; confirm posts the same object back and closes.
 */
package com.norbetro.online.activity.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.filter.CashierReportFilterParam
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import com.norbetro.online.widget.roundview.RoundTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CashierInspectionReportFilterActivity : BaseFragmentActivity() {
    /**
     * Holds the caller's own object when a sticky request arrived, so every edit here changes that
     * object in place.
     */
    lateinit var filterModel: CashierReportFilterParam

    // Result launchers have to be registered before the activity is started
    private val ticketDateLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only an OK result updates the date; a cancelled picker leaves ticketDate as it was.
        if (it.resultCode == Activity.RESULT_OK) {
            filterModel.ticketDate = PickerViewHelper.makeDate(it.data)
            refreshFilterView()
        }
    }

    private val handleDateLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            filterModel.handleDate = PickerViewHelper.makeDate(it.data)
            refreshFilterView()
        }
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registering comes first because the sticky CashierReportFilterEvent is delivered during
        // register on the main thread, so filterModel is already set before initData checks it.
        EventBus.getDefault().register(this)
        setContentView(R.layout.cashier_report_filter)
        // initData has to run before refreshFilterView, which reads the lateinit filterModel and
        // would throw if it were still unset.
        initData()
        initFilterView()
        refreshFilterView()
        setListener()
    }

    private fun initFilterView() {
        findViewById<PreferenceTxt>(R.id.store_filter_pt).setLeftText(getString(R.string.str_store))
        findViewById<PreferenceTxt>(R.id.ticket_date_pt).setLeftText(getString(R.string.str_ticket_date))
        findViewById<PreferenceTxt>(R.id.handle_ans_pt).setLeftText(getString(R.string.str_processing_result))
        findViewById<PreferenceTxt>(R.id.handle_date_pt).setLeftText(getString(R.string.str_processing_time))
        findViewById<PreferenceTxt>(R.id.handler_pt).setLeftText(getString(R.string.str_processing_stuff))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFilterRequest(event: CashierReportFilterEvent) {
        // Keeps the posted object itself rather than a copy.
        this.filterModel = event.data
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosed(event: StoreSelectorResultEvent) {
        // Replaces rather than merges: with storeIds [1, 2] and a selection of [3], the list ends
        // up as [3].
        this.filterModel.storeIds.run {
            clear()
            addAll(event.param.rootNode.selectedLeaveNodeIdList)
        }
        refreshFilterView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSelected(event: UserSelectorResultEvent) {
        val data = event.param.copy()
        // Like the store result, the previous handler ids are dropped before the newly selected
        // leaf node ids are added.
        filterModel.handlers.run {
            this.clear()
            this.addAll(data.rootNode.selectedLeaveNodeIdList)
        }
        refreshFilterView()
    }

    private fun initData() {
        // Builds a default filter only when no sticky request supplied one before this point.
        if (!this::filterModel.isInitialized) {
            filterModel = CashierReportFilterParam().apply { initData(this@CashierInspectionReportFilterActivity) }
        }
    }

    private fun refreshFilterView() {
        findViewById<PreferenceTxt>(R.id.store_filter_pt).setRightText(filterModel.getStoreDescribe(this))
        findViewById<PreferenceTxt>(R.id.ticket_date_pt).setRightText(filterModel.getTicketDateStr(this))
        findViewById<PreferenceTxt>(R.id.handle_date_pt).setRightText(filterModel.getHandleDateStr(this))
        // status is an index into statusStrList, so status 0 shows the first label.
        findViewById<PreferenceTxt>(R.id.handle_ans_pt).setRightText(filterModel.statusStrList[filterModel.status])
        findViewById<PreferenceTxt>(R.id.handler_pt).setRightText(filterModel.getHandlersDesribe(this))
        // A non-null tableType hides the handler row; otherwise the row is shown.
        if (filterModel.tableType != null) {
            findViewById<PreferenceTxt>(R.id.handler_pt).visibility = View.GONE
        } else {
            findViewById<PreferenceTxt>(R.id.handler_pt).visibility = View.VISIBLE
        }
    }



    private fun setListener() {
        findViewById<RoundTextView>(R.id.btn_confirm).setOnClickListener {
            // Posts the same filterModel instance that was edited, then closes the screen.
            EventBus.getDefault().post(CashierReportFilterRespEvent(filterModel))
            finish()
        }
        findViewById<RoundTextView>(R.id.btn_reset).setOnClickListener {
            // Reset changes the model in place, so the rows must be redrawn afterwards.
            filterModel.resetData()
            refreshFilterView()
        }
        findViewById<PreferenceTxt>(R.id.ticket_date_pt).setOnClickListener {
            ticketDateLauncher.launch(PickerViewHelper.buildCustomIntent(this))
        }
        findViewById<PreferenceTxt>(R.id.store_filter_pt).setOnClickListener {
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(Intent(this, StoreSelectorActivity::class.java))
        }
        findViewById<PreferenceTxt>(R.id.handle_ans_pt).setOnClickListener {
            // The picker's first callback argument is the chosen position, stored as status and
            // written straight to the row without a full refresh.
            PickerViewHelper.buildPicker(this) { i, _, _, _ ->
                filterModel.status = i
                findViewById<PreferenceTxt>(R.id.handle_ans_pt).setRightText(filterModel.statusStrList[i])
            }.apply {
                setPicker(filterModel.statusStrList)
                show()
            }
        }
        findViewById<PreferenceTxt>(R.id.handle_date_pt).setOnClickListener {
            handleDateLauncher.launch(PickerViewHelper.buildCustomIntent(this))
        }
        findViewById<PreferenceTxt>(R.id.handler_pt).setOnClickListener {
            val intent = Intent(this, UserSelectorActivity::class.java)
            // Sends the current handler ids as a sticky request before opening the selector; the
            // chosen ids come back through onUserSelected.
            EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(filterModel.handlers)))
            startActivity(intent)
        }
    }

    /**
     * Wraps the current storeIds with a store-selector filter limited to the
     * POS_BILL_MANAGER_COMMON auth module; the selection comes back through onStoreChoosed.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val param = SelectorRequestParam(filterModel.storeIds)
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.showNoDeviceStore = false
        filterParam.filterNoStore = true
        filterParam.mUseNewInterface = true
        filterParam.authModules = listOf(AuthModules.POS_BILL_MANAGER_COMMON.name)
        param.apply {
            requestCode = 16711681
            this.filterParam = filterParam
        }
        return SelectorRequestEvent(param)
    }

    /**
     * The caller posts this request event as sticky, and the response event below is posted on
     * confirm.
     */
    data class CashierReportFilterEvent(var data: CashierReportFilterParam)
    data class CashierReportFilterRespEvent(var data: CashierReportFilterParam)
}
