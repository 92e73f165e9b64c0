/*
 * Holds the cashier report filter picked in the UI and turns it into text for display and into
 * request parameters. The describe and date-string methods build labels from Context resources.
 * packRequestParams adds a key only for a field that is set, so an unset filter is left out of the
 * request. resetData clears status, keywords, stores, handlers and both dates, but keeps
 * tableType.
 */
package com.norbetro.online.model.filter

import android.content.Context
import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.longToString

class CashierReportFilterParam {

    /**
     * Means no status was chosen, and it matches index 0 of statusStrList, the "all" entry.
     */
    private val UNDEFINE = 0

    /**
     * Index into statusStrList: 0 is all, 1 is abnormal and 2 is normal.
     */
    var status : Int = UNDEFINE
    var statusStrList : ArrayList<String> = arrayListOf(
        findStrByResId(R.string.txt_all),
        findStrByResId(R.string.abnormal_state),
        findStrByResId(R.string.normal_state)
    )

    var handlers : ArrayList<String> = arrayListOf()
    var storeIds : ArrayList<String> = arrayListOf()
    var tableType : String? = null

    var handleResult : String? = null
    var searchKeywords : String? = null

    var handleDate : PickerDateCustomise? = null
    var ticketDate : PickerDateCustomise? = null

    /**
     * Rebuilds the labels from the given Context in the same order, so status indexes stay valid.
     */
    fun initData(ctx: Context) {
        statusStrList = arrayListOf(
            ctx.getString(R.string.txt_all),
            ctx.getString(R.string.abnormal_state),
            ctx.getString(R.string.normal_state))
    }

    fun getTicketDateStr(ctx: Context): String {

        // With a date set, both ends are formatted as yyyy-MM-dd and joined with " ~ ", giving
        // text such as "start ~ end".
        return if (ticketDate == null) {
            ctx.getString(R.string.please_select_date_xml)
        } else {
            val format = "yyyy-MM-dd"
            "${longToString(ticketDate!!.startDateLong, format)} ~ ${longToString(ticketDate!!.endDateLong, format)}"
        }
    }

    fun getHandleDateStr(ctx: Context): String {
        return if (handleDate == null) {
            ctx.getString(R.string.please_select_date_xml)
        } else {
            val format = "yyyy-MM-dd"
            "${longToString(handleDate!!.startDateLong, format)} ~ ${longToString(handleDate!!.endDateLong, format)}"
        }
    }

    fun getStoreDescribe(ctx: Context) : String {
        // An empty list shows a prompt; otherwise the count is put into the format resource, so 3
        // stores give that label with 3.
        return if (storeIds.size == 0) {
            ctx.getString(R.string.toast_choose_task_shop)
        } else {
            String.format(ctx.getString(R.string.str_count_of_store), storeIds.size)
        }
    }

    fun getHandlersDesribe(ctx: Context): String {
        return if (handlers.size == 0) {
            ctx.getString(R.string.pls_select_patrol_executor)
        } else {
            String.format(ctx.getString(R.string.str_count_of_person), handlers.size)
        }
    }

    fun packRequestParams() : HashMap<String, Any> {
        val params = HashMap<String, Any>()
        if (! storeIds.isNullOrEmpty()) {
            params["storeIds"] = storeIds
        }

        if (! handlers.isNullOrEmpty()) {
            // The picked handlers are sent under the "creators" key.
            params["creators"] = handlers
        }

        // Any status other than 0 is sent as a boolean: 2 gives true, while 1 or any other nonzero
        // value gives false.
        if (status != UNDEFINE) {
            // index 2 of statusStrList is the normal state
            params["posStatus"] = status == 2
        }

        if (! TextUtils.isEmpty(searchKeywords)) {
            params["searchKeywords"] = searchKeywords ?: ""
        }

        // The ticket date fills the purchase time keys, and the handle date fills startTime and
        // endTime.
        if (ticketDate != null) {

            params["purchaseStartTime"] = ticketDate!!.startDateLong
            params["purchaseEndTime"] = ticketDate!!.endDateLong
        }

        if (handleDate != null) {
            params["startTime"] = handleDate!!.startDateLong
            params["endTime"] = handleDate!!.endDateLong
        }

        // Added only when it is not null.
        tableType?.run {
            params["tableType"] = this
        }
        return params
    }

    fun resetData() {
        status = UNDEFINE
        searchKeywords = null
        storeIds.clear()
        handlers.clear()
        handleDate = null
        ticketDate = null
    }
}
