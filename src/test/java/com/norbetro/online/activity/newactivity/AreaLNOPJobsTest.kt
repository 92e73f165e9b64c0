/*
 * Opens the cashier-inspection, timed-capture, logistics and device-operation screens from their
 * menu keys on a tall screen, so that every listed row is laid out. Each test walks the user's
 * taps and checks the texts shown and the requests recorded by backend. Texts are matched as
 * substrings of the screen's description after waiting for all of them. Rows are tapped at their
 * RecyclerView item, and some tests then read the detail screen's intent extras or the body of the
 * request sent.
 */
package com.norbetro.online.activity.newactivity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.activity.logistics.LogisticsListActivity
import com.norbetro.online.activity.maintenance.DeviceAlarmAnalyzeActivity
import com.norbetro.online.activity.maintenance.DeviceAlarmTableDetailActivity
import com.norbetro.online.activity.maintenance.OnlineDeviceManageActivity
import com.norbetro.online.activity.maintenance.OperationAlarmAnalyzeActivity
import com.norbetro.online.activity.maintenance.OperationAlarmDetailTableActivity
import com.norbetro.online.activity.maintenance.OperationAlarmTableActivity
import com.norbetro.online.activity.maintenance.OperationAlarmTypeTableActivity
import com.norbetro.online.activity.patrolreport.CashierInspectionReportDetailsActivity
import com.norbetro.online.activity.patrolreport.CashierInspectionReportListActivity
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Jobs L1, L4, L5 (cashier inspection), N1, N2 (timed capture), O1 (logistics), P1-P3 (device
 * operations), each opened from its menu key on the shipped data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp") // a tall phone: every row of the shipped lists on screen
class AreaLNOPJobsTest : AppTest() {

    /**
     * menuJump's result is not used; the screen it started comes from follow().
     */
    private fun open(key: String) = loggedIn().menuJump(key).let { screens.follow() }

    private fun shown() = screens.describe()

    private fun showsAll(vararg texts: String) {
        // Waits until every text is there; the asserts after it then name the text that is missing
        // if the wait ran out.
        until { texts.all { shown().contains(it) } }
        val screen = shown()
        texts.forEach { assertTrue("\"$it\" on\n$screen", screen.contains(it)) }
    }

    /** Taps the row of a RecyclerView that shows [text], as a finger does. */
    private fun tapRow(text: String) {
        fun find(v: View): View? = when {
            !v.isShown -> null
            // Unlike an exact match, a text that contains the given part also counts, so a long
            // row label can be found by its id.
            v is TextView && v.text.toString().contains(text) -> v
            v is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        var row = find(screens.current.window.decorView) ?: error("no \"$text\" on ${screens.current.javaClass.name}")
        // Stops at the item view held directly by the RecyclerView, so the tap reaches the row's
        // own handler.
        while (row.parent !is RecyclerView) row = row.parent as View
        screens.tap(row)
    }

    @Test
    fun cashierInspectionList() { // L1
        assertTrue(open("CashRegisterInspection") is CashierPollingActivity)
        showsAll("T20261215-0031", "T20261214-0107", "T20261214-0012", "Refund without customer", "Riverside Store")
        assertTrue(backend.requestsTo("/webapp/pos/records/purchase/page", "POST").isNotEmpty())
    }

    @Test
    fun cashierInspectionListFilteredByTradeType() { // L1 filter
        open("CashRegisterInspection")
        val filter = screens.click("filter_icon")
        assertTrue(filter is CashierPollingFilterActivity)
        // Each row names what it filters.
        showsAll(app.getString(R.string.str_date), app.getString(R.string.str_trade_type), app.getString(R.string.str_payment_method))
        screens.click("trade_type_filter_pt")
        // Picks the item at index 2 of the trade-type choices; the check below expects the refund
        // label.
        screens.pick(2)
        showsAll(app.getString(R.string.str_refund))
        // The count before confirming lets the wait below spot the new request made with the
        // filter.
        val pages = backend.requestsTo("/webapp/pos/records/purchase/page", "POST").size
        screens.click("btn_confirm")
        until { backend.requestsTo("/webapp/pos/records/purchase/page", "POST").size > pages }
        // The last page request must carry the refund trade type chosen above.
        assertEquals("REFUND", body(backend.requestsTo("/webapp/pos/records/purchase/page", "POST").last())["tradeType"].asString)
    }

    @Test
    fun cashierInspectionListRefused() { // L1 error path
        backend.answer("POST", "/webapp/pos/records/purchase/page", """{"errorDescription":"busy"}""", 500)
        open("CashRegisterInspection")
        // A refused page leaves the empty view shown in place of the list.
        until { screens.view("no_content_view").isShown }
        assertTrue(screens.view("no_content_view").isShown)
        assertFalse(screens.view("content_rv").isShown)
    }

    @Test
    fun cashierInspectionReportAndItsDetail() { // L4
        assertTrue(open("CashierInspectionReport") is CashierInspectionReportListActivity)
        showsAll("Riverside Store POS inspection 2026-12-15", "Central Plaza Store POS inspection 2026-12-14", "T20261214-0107")
        tapRow("Riverside Store POS inspection 2026-12-15")
        assertTrue(screens.current is CashierInspectionReportDetailsActivity)
        showsAll("Chen Jing", "Li Wei", "M-88012", "Checked the video: no customer at the desk")
    }

    @Test
    fun cashierSnapshots() { // L5
        assertTrue(open("CashierCapture") is CashierPicActivity)
        showsAll("Riverside Store POS inspection 2026-12-15", "Central Plaza Store POS inspection 2026-12-14", "Li Wei")
        // first() reads the first snapshot request made by the screen.
        assertEquals("CASHIER_INSPECT", body(backend.requestsTo("/webapp/report_images/post", "POST").first())["reportImageType"].asString)
    }

    @Test
    fun timedCapturePlansAndTheirSnapshots() { // N1, N2
        assertTrue(open("TimedCapture") is TimeCaptureActivity)
        // The plan-count string is formatted with 3 to match the label exactly as shown.
        showsAll(String.format(app.getString(R.string.str_plan_count), "3"), "Checkout opening check", "2/6")
        screens.clickText("Checkout opening check")
        assertTrue(screens.current is PlanCaptureActivity)
        until { backend.requestsTo("/webapp/image_patrol/plan-1", "GET").isNotEmpty() }
        assertTrue(backend.requestsTo("/webapp/image_patrol/plan-1", "GET").isNotEmpty())
    }

    @Test
    fun logisticsList() { // O1
        assertTrue(open("Logistics") is LogisticsListActivity)
        showsAll("DN-20261215-004", "Delivery in", "Riverside Store")
        // Exactly three rows in the adapter, not just three texts on screen.
        assertEquals(3, (screens.view("content_rv") as RecyclerView).adapter!!.itemCount)
        // The date filter's custom range opens its picker.
        val date = screens.view("filter_lay_1")
        assertTrue(screens.dropDown(date, date, app.getString(R.string.custom_xml)) is com.norbetro.online.activity.SelectTimeActivity)
    }

    @Test
    fun onlineDeviceManagement() { // P1
        assertTrue(open("OnlineDeviceManage") is OnlineDeviceManageActivity)
        showsAll("Airport Store", "Riverside Store")
    }

    /** The top bar's right text ("Details") of the current screen, tapped. */
    private fun details(): android.app.Activity = screens.tap(screens.current.findViewById<View>(com.norbetro.online.R.id.top_bar).findViewById(com.norbetro.online.R.id.action_right_txt))

    @Test
    fun deviceAlarmAnalysis() { // P2
        val analysis = open("DeviceAlarmAnalyze")
        assertTrue(analysis is DeviceAlarmAnalyzeActivity)
        showsAll("Airport Store", "Central Plaza Store")
        // Details: the table of the alarms, a row each.
        assertTrue(details() is DeviceAlarmTableDetailActivity)
        showsAll("Gate camera", "Device offline", "SN10003", "Riverside NVR", "Motion at the cash desk after hours")
        // Closing the table returns to the analysis screen, which the wait below checks by
        // identity.
        screens.current.finish()
        // A type of the pie's legend: the alarms of that type.
        until { screens.current === analysis }
        val motion = app.getString(com.norbetro.online.R.string.str_motion_detection)
        showsAll(motion)
        // The legend entry starts with the type name and may carry more text, so the full text is
        // looked up for clickText.
        val legend = screens.texts(analysis.window.decorView).first { it.startsWith(motion) }
        assertTrue(screens.clickText(legend) is DeviceAlarmTableDetailActivity)
        // The extra must equal this exact literal, not the label shown on screen.
        assertEquals("移动侦测", screens.current.intent.getStringExtra("ALARM_TYPE"))
        showsAll("Riverside NVR")
    }

    @Test
    fun operationAlarmAnalysis() { // P3
        val analysis = open("OperationAlarmAnalyze")
        assertTrue(analysis is OperationAlarmAnalyzeActivity)
        showsAll("Central Plaza Store", "Riverside Store")
        // Details: alarms a day; a day: alarms by type; a type: the alarms themselves.
        assertTrue(details() is OperationAlarmTableActivity)
        showsAll("2026-12-11", "2026-12-13", "2026-12-15")
        // A day's count cell (5 on 2026-12-15) opens that day.
        assertTrue(screens.clickText("5") is OperationAlarmTypeTableActivity)
        // A type's count cell (7 for the indoor flow 20% below comparison) opens its alarms.
        val below = { percent: Int -> app.getString(com.norbetro.online.R.string.str_lt_compare_object, percent.toString()) }
        until { screens.texts(screens.current.window.decorView).contains("7") }
        assertTrue(screens.texts(screens.current.window.decorView).any { it.contains(below(20)) })
        assertTrue(screens.clickText("7") is OperationAlarmDetailTableActivity)
        // The type's row passes its alert setting ids on to the detail screen as an extra.
        assertEquals(listOf("alert-cfg-1"), screens.current.intent.getStringArrayListExtra("CONFIG_IDS"))
        // Each alarm: its actual value and its alert setting, in the rule's words.
        showsAll("2026-12-15", "Central Plaza Store", below(35), below(20))
    }

    @Test
    fun inspectAReceiptAndSubmitThePosReport() { // L2
        open("CashRegisterInspection")
        showsAll("T20261215-0031")
        tapRow("T20261215-0031")
        assertTrue(screens.current is CashierReportSubmitActivity)
        // Waits for the receipt's detail request before checking the store name it fills in.
        until { backend.requestsTo("/webapp/pos/records/purchase/pos-1/details", "GET").isNotEmpty() }
        showsAll("Riverside Store")
        screens.type("remarks_et", "No customer at the desk during the refund")
        screens.click("btn_submit")
        until { backend.requestsTo("/webapp/patrol_reports/pos/posrep-1", "PATCH").isNotEmpty() }
        // single() also proves the report was patched only once.
        val sent = body(backend.requestsTo("/webapp/patrol_reports/pos/posrep-1", "PATCH").single())
        assertEquals("pos-1", sent["purchaseRecordId"].asString)
        assertEquals("No customer at the desk during the refund", sent["verifyRecord"].asJsonArray[0].asJsonObject["description"].asString)
    }

    @Test
    fun reviewASnapshotRaiseAnIssueAndSeeTheRecords() { // N3, N4
        open("TimedCapture")
        showsAll("Checkout opening check")
        screens.clickText("Checkout opening check")
        until { shown().contains("Entrance camera") }
        screens.clickText("Entrance camera")
        assertTrue(screens.current is com.norbetro.online.activity.TimeSnapshotActivity)
        screens.click("negative_btn")
        screens.type("comments_edit", "Counter cluttered")
        // Mark, comment and upload: the body must say HAD_ISSUE with the typed text and the plan's
        // id.
        screens.click("upload_txt")
        until { backend.requestsTo("/webapp/image_patrol/plan-1-img-1/msg", "POST").isNotEmpty() }
        val sent = body(backend.requestsTo("/webapp/image_patrol/plan-1-img-1/msg", "POST").single())
        assertEquals("HAD_ISSUE", sent["markType"].asString)
        assertEquals("Counter cluttered", sent["msg"].asString)
        assertEquals("plan-1", sent["snapPlanId"].asString)
        until { screens.current is TimeCapturedShareActivity }
        assertTrue(screens.current is TimeCapturedShareActivity)
        screens.click("ll_share_wexin")
        // Waits until a share has been recorded; the request body below must name the plan.
        until { com.umeng.socialize.ShareAction.recordedShares().isNotEmpty() }
        assertEquals("Checkout opening check", body(backend.requestsTo("/webapp/share", "POST").single())["content"].asJsonObject["snapPlanName"].asString)
        // The share screen may already be closed after sharing, so it is closed by tapping
        // iv_delete only while it is still in front.
        if (screens.current is TimeCapturedShareActivity) screens.click("iv_delete")
        screens.click("handl_record")
        assertTrue(screens.current is DealRecordActivity)
        showsAll("Checkout counter cluttered at opening", "Counter cleared")
        screens.clickText("Counter cleared")
        assertTrue(screens.current is DealRecordDetailActivity)
        until { backend.requestsTo("/webapp/image_patrol/plan-1-img-1/msg/msg-2", "GET").isNotEmpty() }
        showsAll("Counter cleared")
    }

    @Test
    fun logisticsDetailAndItsTag() { // O2
        open("Logistics")
        showsAll("DN-20261215-004")
        tapRow("DN-20261215-004")
        assertTrue(screens.current is com.norbetro.online.activity.logistics.LogisticsDetailActivity)
        showsAll("Mineral water 24x500ml", "Li Wei")
        screens.click("tag_iv")
        until { backend.requestsTo("/webapp/logistics/overlay/lg-1/status", "PUT").isNotEmpty() }
        // The status goes in the query string, so the raw query is compared in full.
        assertEquals("status=MARK", backend.requestsTo("/webapp/logistics/overlay/lg-1/status", "PUT").single()["rawQuery"].asString)
    }

    @Test
    fun posWarningsOfTheReceiptsCashier() { // L3
        open("CashRegisterInspection")
        showsAll("T20261215-0031")
        tapRow("T20261215-0031")
        until { shown().contains("Li Wei") }
        screens.click("cahier_csv")
        assertTrue(screens.current is PosWarningListActivity)
        // Requests without a fieldName give null here and do not match; only the page request
        // filtered by the cashier's name counts.
        until { backend.requestsTo("/webapp/pos/records/purchase/page", "POST").any { body(it)["fieldName"]?.asString == "Li Wei" } }
        assertTrue(backend.requestsTo("/webapp/pos/records/purchase/page", "POST").any { body(it)["fieldName"]?.asString == "Li Wei" })
        showsAll("Li Wei", "T20261215-0031")
    }
}
