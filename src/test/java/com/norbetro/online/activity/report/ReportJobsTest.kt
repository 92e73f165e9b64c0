/*
 * Tests the patrol report list and the screens it leads to: task summaries, v1 report details and
 * their audit, patrol videos and the photo gallery. Each test works the views and checks the shown
 * texts together with the requests the backend recorded. open() enters a screen through a menu
 * key. findShown() searches the visible view tree and scrolls each list half its height per round
 * until the text appears. row() climbs from that text to the RecyclerView row that holds it. Tests
 * that need a failing or special server answer register it with backend.answer before acting.
 */
package com.norbetro.online.activity.report

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cjt2325.cameralibrary.JCameraView
import com.google.gson.JsonParser
import com.norbetro.online.R
import com.norbetro.online.activity.IMGEditLocalActivity
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.newactivity.NewShopReportActivity
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity
import com.norbetro.online.activity.newactivity.RePortAuditActivity
import com.norbetro.online.activity.newactivity.ShopGalleryActivity
import com.norbetro.online.activity.newactivity.TaskCollectReportActivity
import com.norbetro.online.activity.videorecord.PatrolVideoListActivity
import com.norbetro.online.activity.videorecord.PatrolVideoReportListActivity
import com.norbetro.online.activity.videorecord.VideoPreviewActivity
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMWeb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs F1-F4, F14, F15: the report list, task summaries, report details v1 and their audit, patrol videos and photos. */
// A tall phone: the report list shows all its reports at once.
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class ReportJobsTest : AppTest() {

    /**
     * Logs in, jumps through the given menu key and returns the activity that the jump opened.
     */
    private fun open(menuKey: String): Activity {
        loggedIn().menuJump(menuKey)
        return screens.follow()
    }

    /**
     * Exact text match against every text in the current window, hidden ones included, with no
     * scrolling.
     */
    private fun shown(text: String) = screens.texts(screens.current.window.decorView).contains(text)

    /** The shown view with [text] on the current screen, scrolling its lists down until one shows it. */
    private fun findShown(text: String): View? {
        // Depth-first search that skips hidden subtrees and returns the first match in child
        // order.
        fun find(v: View): View? = when {
            !v.isShown -> null
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        // Scrolls every RecyclerView and AbsListView in the tree down by half its own height; a
        // 1000 px list moves 500 px per round.
        fun scroll(v: View) {
            if (v is RecyclerView) v.scrollBy(0, v.height / 2)
            if (v is android.widget.AbsListView) v.scrollListBy(v.height / 2)
            if (v is ViewGroup) for (i in 0 until v.childCount) scroll(v.getChildAt(i))
        }
        // Each round looks for the text before it scrolls, so visible text costs no scroll. Finds
        // happen after 0 to 7 scrolls, which covers up to 3.5 list heights down; the eighth scroll
        // is never checked.
        repeat(8) {
            find(screens.current.window.decorView)?.let { return it }
            scroll(screens.current.window.decorView)
            // Lets the scrolled lists lay out their new rows before the next search.
            screens.follow(300)
        }
        return null
    }

    /** The row of a list on the current screen that shows [text]. */
    private fun row(text: String): View {
        // The error names the current activity, so a missing text shows which screen was searched.
        var row = findShown(text) ?: error("no \"$text\" on ${screens.current.javaClass.name}")
        // Precondition: the text must sit inside a RecyclerView. The loop stops at the view whose
        // parent is the list, which is the row itself.
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    private fun openRow(text: String): Activity {
        return screens.tap(row(text))
    }

    private fun confirm() {
        // Taps the confirm button of the most recently shown dialog.
        screens.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm))
    }

    @Test
    fun reportListShowsTheReportsAndDeletesTheChecked() { // F1
        assertTrue(open("PatrolReport") is NewShopReportActivity)
        until { shown("Riverside Store hygiene patrol") }
        assertTrue(findShown("Central Plaza Store opening checklist") != null)
        val sent = body(backend.requestsTo("/webapp/patrol_reports/post", "POST").last())
        // The list's first query asks for OWN_ALL reports within a time window.
        assertEquals("OWN_ALL", sent["tableType"].asString)
        assertTrue(sent.has("startTime") && sent.has("endTime"))

        // Manage mode shows each row's selection icon.
        screens.click("manage_tv")
        screens.tap(row("Riverside Store hygiene patrol").findViewById<View>(R.id.selected_icon_iv))
        screens.click("report_delete_btn")
        confirm()
        until { !shown("Riverside Store hygiene patrol") }
        // The batch delete body is a raw JSON array holding only the checked report's id.
        assertEquals("[\"RP1\"]", backend.requestsTo("/webapp/patrol_reports/delete/batch", "POST").single()["body"].asString)
        assertFalse(shown("Riverside Store hygiene patrol"))
        // The other Riverside-free report stays, so only the checked row was removed.
        assertTrue(shown("Central Plaza Store hygiene patrol"))
    }

    @Test
    fun aRefusedDeleteKeepsTheReports() { // F1 error path
        backend.answer("POST", "/webapp/patrol_reports/delete/batch", """{"errorDescription":"in use"}""", 500)
        open("PatrolReport")
        until { shown("Riverside Store hygiene patrol") }
        screens.click("manage_tv")
        // A report the server marks as not deletable is not checked.
        screens.tap(row("Central Plaza Store opening checklist").findViewById<View>(R.id.selected_icon_iv))
        screens.tap(row("Riverside Store hygiene patrol").findViewById<View>(R.id.selected_icon_iv))
        screens.click("report_delete_btn")
        confirm()
        // The toast carries the errorDescription of the 500 answer.
        until { ShadowToast.showedToast("in use") }
        // Although two rows were tapped, the request still holds only RP1.
        assertEquals("[\"RP1\"]", backend.requestsTo("/webapp/patrol_reports/delete/batch", "POST").single()["body"].asString)
        // The row stays in the list after the refused delete.
        assertTrue(shown("Riverside Store hygiene patrol"))
    }

    @Test
    fun theReportFilterAsksForLapsedReportsOfEveryPatrolType() { // F1 filter
        open("PatrolReport")
        until { shown("Riverside Store hygiene patrol") }
        // The fourth filter of the bar opens the others.
        val filter = screens.tap(screens.view("report_filter").findViewById(R.id.filter_lay_4))
        assertTrue(filter is com.norbetro.online.activity.filter.PatrolOnceReportFilterActivity)
        screens.click("patrol_type")
        screens.pick(0)
        screens.click("report_state_pt")
        screens.pick(7)
        // The baseline count lets the wait below detect the request made by the confirm.
        val before = backend.requestsTo("/webapp/patrol_reports/post", "POST").size
        screens.click("btn_confirm")
        until { backend.requestsTo("/webapp/patrol_reports/post", "POST").size > before }
        // The last list request carries the state picked in the filter, LAPSED.
        assertEquals("LAPSED", body(backend.requestsTo("/webapp/patrol_reports/post", "POST").last())["status"].asString)
    }

    @Test
    fun taskSummaryOpensAndShares() { // F2
        open("PatrolReport")
        screens.click("rb_JobSummary")
        // Waits for the summary request so that the summary rows exist before the search.
        until { backend.requestsTo("/webapp/patrol_reports/task/summary", "POST").isNotEmpty() }
        // Scrolls the summary into view, because clickText needs it on screen.
        findShown("Weekly hygiene patrol")
        val detail = screens.clickText("Weekly hygiene patrol")
        assertTrue(detail is TaskCollectReportActivity)
        until { shown("Riverside Store") }
        // Each store's patrol time ends with its duration (TS1's first store: half an hour).
        assertTrue(screens.texts(screens.view("shop_listview")).toString(), screens.texts(screens.view("shop_listview")).any { it.endsWith("Total 30min") })
        screens.click("btn_share")
        until { backend.requestsTo("/webapp/share", "POST").isNotEmpty() }
        // The share request is made for the summary TS1, and single() requires exactly one.
        assertEquals("TS1", body(backend.requestsTo("/webapp/share", "POST").single())["uuid"].asString)
        screens.clickText("WEIXIN")
        val web = ShareAction.recordedShares().last().media as UMWeb
        // The shared web link ends with id=SH1, not the summary's TS1.
        assertTrue(web.url, web.url.endsWith("id=SH1"))
    }

    @Test
    fun reportDetailV1ShowsItsItemsAndRecords() { // F3
        open("PatrolReport")
        // Waits for the list request before searching rows, so the row lookup does not run on an
        // empty list.
        until { backend.requestsTo("/webapp/patrol_reports/post", "POST").isNotEmpty() }
        val detail = openRow("Central Plaza Store opening checklist")
        assertTrue(detail is NewShopReportDetailsActivity)
        until { shown("Doors unlocked") }
        assertTrue(shown("Needs work"))
        // The v1 report's audit and rectification records come with its comments.
        until { shown("Good work") }
        // The personnel, deal-record and final-score section titles must all be shown.
        assertTrue(shown(app.getString(R.string.cruise_shop_personnel_xml)) && shown(app.getString(R.string.str_deal_records)) && shown(app.getString(R.string.str_final_score)))
        // Comments are fetched for report RP2, the one that was opened.
        assertTrue(backend.requestsTo("/webapp/comments").any { it["rawQuery"].asString.contains("objectId=RP2") })
        // The no-problem tab shows only the items without problems, so Doors unlocked disappears.
        screens.click("rb_no_problem")
        assertTrue(shown("Lights on") && shown("Cash counted"))
        assertFalse(shown("Doors unlocked"))
    }

    @Test
    fun auditV1PassesAReport() { // F4
        // cameraWithUploads() is called before the report opens, so the photo path below can run.
        cameraWithUploads()
        open("PatrolReport")
        until { backend.requestsTo("/webapp/patrol_reports/post", "POST").isNotEmpty() }
        openRow("Central Plaza Store hygiene patrol")
        // The same button id opens the audit here and submits it later.
        until { screens.view("btn_rectify_submit").isShown }
        val audit = screens.click("btn_rectify_submit")
        assertTrue(audit is RePortAuditActivity)
        // A photo taken from the picture grid's add tile goes with the audit.
        val grid = screens.view("content_grid") as ViewGroup
        // The grid's first child acts as the add tile and opens the recorder.
        assertTrue(screens.tap(grid.getChildAt(0).findViewById<View>(R.id.img_view)) is VideoRecordV2)
        // The second child of the capture layout leads to the image editor.
        assertTrue(screens.tap((screens.view("jCameraView") as JCameraView).captureLayout.getChildAt(1)) is IMGEditLocalActivity)
        screens.returnResult()
        // Two grid children, the new photo and the add tile, show that the photo returned to the
        // audit screen after its upload PUT.
        until { backend.requests().any { it["method"].asString == "PUT" } && screens.current === audit && grid.childCount == 2 }
        // The upload key is the PUT path without its leading slash.
        val key = backend.requests().single { it["method"].asString == "PUT" }["path"].asString.removePrefix("/")
        // Chooses the passing verdict before the remark is typed.
        screens.click("positive_issue_lay")
        screens.type("et_remark", "Looks good")
        screens.click("btn_rectify_submit")
        until { backend.requestsTo("/webapp/patrol_reports/RP3/status", "PATCH").isNotEmpty() }
        val sent = body(backend.requestsTo("/webapp/patrol_reports/RP3/status", "PATCH").single())
        assertEquals("COMMITTED", sent["status"].asString)
        assertEquals("Looks good", sent["content"].asString)
        // The audit must send exactly one file, under the key that was uploaded.
        assertEquals(key, sent["files"].asJsonArray.single().asJsonObject["key"].asString)
    }

    @Test
    fun aSavedAuditDraftComesBack() { // F4, the draft saved with its times
        // The two times are epoch milliseconds; modifiedTime is 3,600,000 ms, one hour, after
        // createdTime.
        backend.answer("GET", "/webapp/patrol_reports/RP3/verify_draft", """{"objectId": "RP3", "content": "Half checked",
            "commentType": "VALIDATION_PASSED", "createdTime": 1797306000000, "modifiedTime": 1797309600000, "files": [],
            "customParameters": [], "faviconMap": {}, "nameMap": {}, "linkObject": [], "notifierDraft": []}""")
        open("PatrolReport")
        until { backend.requestsTo("/webapp/patrol_reports/post", "POST").isNotEmpty() }
        openRow("Central Plaza Store hygiene patrol")
        until { screens.view("btn_rectify_submit").isShown }
        screens.click("btn_rectify_submit")
        until { shown("Half checked") }
        assertTrue(shown("Half checked"))
    }

    @Test
    fun anAuditNeedsAVerdict() { // F4 rule
        open("PatrolReport")
        until { backend.requestsTo("/webapp/patrol_reports/post", "POST").isNotEmpty() }
        openRow("Central Plaza Store hygiene patrol")
        until { screens.view("btn_rectify_submit").isShown }
        screens.click("btn_rectify_submit")
        // The first click opened the audit, and this second one submits it with no verdict chosen.
        screens.click("btn_rectify_submit")
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_please_select_pass_audit)))
        // No status request of any method may have been sent.
        assertTrue(backend.requestsTo("/webapp/patrol_reports/RP3/status").isEmpty())
    }

    @Test
    fun patrolVideoReportsOpenTheirVideos() { // F14
        assertTrue(open("LivePatrolShopVideo") is PatrolVideoReportListActivity)
        until { shown("Riverside Store hygiene patrol") }
        assertTrue(openRow("Riverside Store hygiene patrol") is PatrolVideoListActivity)
        until { shown("Riverside Store") }
        // The video detail query must be exactly this report id with the first page of 20.
        assertEquals("reportId=RP1&page=0&size=20", backend.requestsTo("/webapp/videos/patrol/report/detail").single()["rawQuery"].asString)
        // Tapping a store's row opens its video preview.
        assertTrue(openRow("Riverside Store") is VideoPreviewActivity)
    }

    @Test
    fun patrolPhotosSearchAndOpen() { // F15
        assertTrue(open("PatrolShopImage") is ShopGalleryActivity)
        until { shown("Entrance is clean") }
        assertTrue(findShown("Checkout counter ready") != null)
        // The first gallery query asks for PATROL images.
        val first = body(backend.requestsTo("/webapp/report_images/post", "POST").last())
        assertEquals("PATROL", first["reportImageType"].asString)
        // No patrol type is sent until one is filtered.
        assertFalse(first.has("patrolType"))

        val search = screens.view("edit_txt_inner") as android.widget.EditText
        search.setText("Entrance")
        // Setting the text alone sends nothing; the search action triggers the new query.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        until { backend.requestsTo("/webapp/report_images/post", "POST").size > 1 }
        assertEquals("Entrance", body(backend.requestsTo("/webapp/report_images/post", "POST").last())["keyword"].asString)
        // Brings the photo into view so that clickText can tap it.
        findShown("Entrance is clean")
        assertTrue(screens.clickText("Entrance is clean") is PhotoViewActivity)
    }

    @Test
    fun patrolPhotosFilterByPatrolType() { // F15 type filter
        open("PatrolShopImage")
        until { shown("Entrance is clean") }
        // The third filter of the bar (its children alternate with split lines) is the patrol type.
        val bar = screens.view("fv_shop_gallery") as ViewGroup
        val video = app.getString(R.string.str_video_inspection)
        // Filters sit at indexes 0, 2 and 4, so child 4 is the third filter.
        screens.dropDown(bar, bar.getChildAt(4), video)
        until { backend.requestsTo("/webapp/report_images/post", "POST").size > 1 }
        assertEquals("PATROL_VIDEO", body(backend.requestsTo("/webapp/report_images/post", "POST").last())["patrolType"].asString)
        // The chosen type's label is then shown in the bar.
        until { shown(video) }
        assertTrue(shown(video))
        // The date filter (the second of the bar) opens the custom range picker.
        assertTrue(screens.dropDown(bar, bar.getChildAt(2), app.getString(R.string.custom_xml)) is SelectTimeActivity)
    }
}
