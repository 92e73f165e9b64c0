/*
 * Walks a process (v2) report from the report list into each screen its steps lead to: the audits,
 * rectification, verification, scoring, form filling with a signature, the step timeline and
 * comments. Each test checks what is shown and the exact requests that were sent. report() is the
 * entry used by every test except the error path. It logs in, opens the list, waits for the list
 * request, taps the named row and waits until one of the report's items is shown. findShown() and
 * row() repeat the scrolling search and row climb of the report list tests. sent() reads the body
 * of the single request to a path and method.
 */
package com.norbetro.online.activity.report

import android.Manifest
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cjt2325.cameralibrary.JCameraView
import com.norbetro.online.R
import com.norbetro.online.activity.IMGEditLocalActivity
import com.norbetro.online.activity.SignatureActivity
import com.norbetro.online.activity.comment.CommentActivity
import com.norbetro.online.activity.newactivity.ReportAuditWithVideoActivity
import com.norbetro.online.activity.patrolreport.PatrolFormActivity
import com.norbetro.online.activity.patrolreport.PatrolRectifyActivity
import com.norbetro.online.activity.patrolreport.PatrolReportDetailActivityV2
import com.norbetro.online.activity.patrolreport.PatrolScoreMarkActivity
import com.norbetro.online.activity.patrolreport.RectifyVerifyDetailActivity
import com.norbetro.online.activity.patrolreport.ReportScheduleActivity
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Jobs F5-F13: a process report's detail (v2) and what its steps lead to: the audits, the
 * rectification, verification, scoring, the form, the step timeline and the comments.
 */
// A tall phone: the report list shows all its reports at once.
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class ReportWorkflowJobsTest : AppTest() {

    /**
     * Exact match against every text in the current window, without scrolling.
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
        // Moves every RecyclerView and AbsListView in the tree down by half its height.
        fun scroll(v: View) {
            if (v is RecyclerView) v.scrollBy(0, v.height / 2)
            if (v is android.widget.AbsListView) v.scrollListBy(v.height / 2)
            if (v is ViewGroup) for (i in 0 until v.childCount) scroll(v.getChildAt(i))
        }
        // Up to eight rounds of search, scroll and a 300 ms follow. The last scroll is never
        // checked.
        repeat(8) {
            find(screens.current.window.decorView)?.let { return it }
            scroll(screens.current.window.decorView)
            screens.follow(300)
        }
        return null
    }

    /** The row of a list on the current screen that shows [text]. */
    private fun row(text: String): View {
        var row = findShown(text) ?: error("no \"$text\" on ${screens.current.javaClass.name}")
        // Climbs until the parent is the RecyclerView; the text must lie inside one.
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    /** Opens the report named [name] from the report list, as the user does, and waits for its items. */
    private fun report(name: String, item: String): Activity {
        loggedIn().menuJump("PatrolReport")
        screens.follow()
        // Waits for the list request so that row() searches a filled list.
        until { backend.requestsTo("/webapp/patrol_reports/post", "POST").isNotEmpty() }
        val detail = screens.tap(row(name))
        // Waiting for the item makes sure the detail has loaded before the caller acts on it.
        until { shown(item) }
        return detail
    }

    /**
     * single() fails if the path was called zero times or more than once with that method.
     */
    private fun sent(path: String, method: String) = body(backend.requestsTo(path, method).single())

    @Test
    fun processReportShowsItsItemsAndRetractsTheStep() { // F5
        assertTrue(report("Riverside Store hygiene patrol", "Entrance is clean") is PatrolReportDetailActivityV2)
        assertTrue(shown(app.getString(R.string.txt_to_rectification)))
        assertTrue(shown("Shelves are tidy"))
        // The first fetch of the process instance asks for version v3.
        assertEquals("version=v3", backend.requestsTo("/webapp/workflow/process/instance/PI1").first()["rawQuery"].asString)
        // The comment counter shows the report's two comments once they load.
        until { (screens.view("tv_comment_num") as TextView).text == "2" }

        until { screens.view("btn_retract_step").isShown } // once the step's rights are known
        screens.click("btn_retract_step")
        // Confirms the retract dialog through the platform's OK label.
        screens.clickText(app.getString(android.R.string.ok))
        until { screens.current is PatrolRectifyActivity }
        // The retract query names both the process instance and its current step.
        assertEquals("processInstanceId=PI1&stepId=PI1-STEP2",
            backend.requestsTo("/webapp/workflow/process/step/retract", "POST").single()["rawQuery"].asString)
        assertTrue(screens.current is PatrolRectifyActivity)
    }

    @Test
    fun aFailedReportAnswerIsShown() { // F5 error path
        backend.answer("GET", "/webapp/patrol_reports/RP1/details", """{"errorDescription":"report gone"}""", 500)
        loggedIn().menuJump("PatrolReport")
        screens.follow()
        until { shown("Riverside Store hygiene patrol") }
        screens.tap(row("Riverside Store hygiene patrol"))
        // The error is shown as a toast with the server's errorDescription.
        until { ShadowToast.showedToast("report gone") }
        assertTrue(ShadowToast.showedToast("report gone"))
        // The report's items are never shown after the failed answer.
        assertFalse(shown("Entrance is clean"))
    }

    @Test
    fun processAuditSavesItsDraftAndNeedsAVerdict() { // F6
        report("Riverside Store evening patrol", "Entrance is clean")
        // For this report, the same submit button opens a different audit screen.
        assertTrue(screens.click("btn_rectify_submit") is com.norbetro.online.activity.report.CruiseShopAuditActivity)
        // The audit first reads its saved draft.
        until { backend.requestsTo("/webapp/patrol_reports/verify_record/RP4/verify_draft_v2", "GET").isNotEmpty() }
        // Nothing audited yet: nothing to submit.
        screens.click("tv_submit")
        assertTrue(ShadowToast.showedToast(app.getString(R.string.cant_submit_patrol_report)))
        screens.click("tv_save")
        until { ShadowToast.showedToast(app.getString(R.string.str_save_success)) }
        val draft = backend.requestsTo("/webapp/patrol_reports/verify_record/RP4/verify_draft_v2", "POST").single()
        // The saved draft is posted for the current step instance.
        assertEquals("currentStepInstanceId=PI4-S2", draft["rawQuery"].asString)
        assertTrue(ShadowToast.showedToast(app.getString(R.string.str_save_success)))
    }

    @Test
    fun auditWithVideoRefusesAReport() { // F7
        report("Riverside Store video patrol", "Entrance is clean")
        assertTrue(screens.click("btn_rectify_submit") is ReportAuditWithVideoActivity)
        screens.click("iv_audit") // opens the audit panel
        // The negative verdict is sent as CORRECTING.
        screens.click("negative_issue_txt")
        screens.type("et_remark", "Entrance still dirty")
        // The notifier label is looked up among the texts of the notifier view's parent.
        assertTrue(app.getString(R.string.txt_notifier) in screens.texts(screens.view("notifier_choose_view").parent as View))
        screens.click("tv_submit")
        until { backend.requestsTo("/webapp/patrol_reports/RP5/status", "PATCH").isNotEmpty() }
        val audit = sent("/webapp/patrol_reports/RP5/status", "PATCH")
        assertEquals("CORRECTING", audit["status"].asString)
        assertEquals("Entrance still dirty", audit["content"].asString)
    }

    @Test
    fun rectifyTheProblemItemsFromTheDraft() { // F8
        report("Riverside Store hygiene patrol", "Entrance is clean")
        assertTrue(screens.click("btn_rectify_submit") is PatrolRectifyActivity)
        // The rectify screen first reads its draft.
        until { backend.requestsTo("/webapp/patrol_reports/RP1/rectify_record_draft", "GET").isNotEmpty() }
        // follow() lets the draft text fill the inputs before they are collected.
        screens.follow()
        val inputs = mutableListOf<android.widget.EditText>()
        // Collects the comment inputs in depth-first layout order, so index 0 belongs to the first
        // problem item.
        fun walk(v: View) {
            if (v is android.widget.EditText && v.id == R.id.input_comments_ev) inputs.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(screens.current.window.decorView)
        // The first input comes pre-filled from the draft.
        assertEquals("Mats replaced at the entrance", inputs[0].text.toString())
        inputs[1].setText("Shelves restocked")
        screens.click("btn_rectify_submit")
        until { backend.requestsTo("/webapp/workflow/process/instance/PI1/do_next", "POST").isNotEmpty() }
        val next = backend.requestsTo("/webapp/workflow/process/instance/PI1/do_next", "POST").single()
        // Moving to the next step names the flow task and the report in its query.
        assertEquals("flowTaskId=PI1-TASK2&patrolReportId=RP1", next["rawQuery"].asString)
        val records = body(next)["data"].asJsonArray.map { it.asJsonObject["content"].asString }
        // The records go out in item order: the draft's text, then the typed one.
        assertEquals(listOf("Mats replaced at the entrance", "Shelves restocked"), records)
    }

    @Test
    fun aRectificationPhotoIsUploadedAndItsKeySent() { // F8 photos
        cameraWithUploads()
        report("Riverside Store hygiene patrol", "Entrance is clean")
        screens.click("btn_rectify_submit")
        until { backend.requestsTo("/webapp/patrol_reports/RP1/rectify_record_draft", "GET").isNotEmpty() }
        screens.follow()
        // The first item's photo row ends with its add button.
        val photos = screens.view("add_rectify_wt") as RecyclerView
        // The last child of the first item's photo row is the add button.
        assertTrue(screens.tap(photos.getChildAt(photos.childCount - 1).findViewById<View>(R.id.pic_iv)) is VideoRecordV2)
        assertTrue(screens.tap((screens.view("jCameraView") as JCameraView).captureLayout.getChildAt(1)) is IMGEditLocalActivity)
        screens.returnResult()
        // Waits until the photo is uploaded by PUT and the rectify screen is current again.
        until { backend.requests().any { it["method"].asString == "PUT" } && screens.current is PatrolRectifyActivity }
        val key = backend.requests().single { it["method"].asString == "PUT" }["path"].asString.removePrefix("/")
        assertTrue(key, key.startsWith("DEMO/patrol/"))

        // Lets the returned photo settle before the inputs are collected.
        screens.follow()
        val inputs = mutableListOf<android.widget.EditText>()
        fun walk(v: View) {
            if (v is android.widget.EditText && v.id == R.id.input_comments_ev) inputs.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(screens.current.window.decorView)
        // The first input keeps its draft text; only the second needs one.
        inputs[1].setText("Shelves restocked")
        screens.click("btn_rectify_submit")
        until { backend.requestsTo("/webapp/workflow/process/instance/PI1/do_next", "POST").isNotEmpty() }
        // The photo belongs to the first record, data[0].
        val first = body(backend.requestsTo("/webapp/workflow/process/instance/PI1/do_next", "POST").single())["data"].asJsonArray[0].asJsonObject
        val file = first["files"].asJsonArray.single().asJsonObject
        assertEquals(key, file["key"].asString)
        // The sent file carries the uploaded key and the IMAGE media type.
        assertEquals("IMAGE", file["mediaType"].asString)
    }

    @Test
    fun verificationRecordsOpenFromTheReport() { // F9
        report("Riverside Store hygiene patrol", "Entrance is clean")
        // The verification area of the report opens the verification records.
        assertTrue(screens.click("review_cons_lay") is RectifyVerifyDetailActivity)
        until { shown("Good work") }
        assertTrue(shown("Good work"))
    }

    @Test
    fun scoreASubmittedReportAsDraft() { // F10
        report("Central Plaza Store weekly scoring", "Lights on")
        assertTrue(screens.click("btn_rectify_submit") is PatrolScoreMarkActivity)
        // The scoring screen first calculates the score.
        until { backend.requestsTo("/webapp/patrol_reports/calculate_score", "POST").isNotEmpty() }
        // The first item, Lights on, gets 6 of its 10 points.
        screens.type("score_add_et", "6")
        // follow(300) lets the typed score be applied before the draft is saved.
        screens.follow(300)
        screens.click("save_to_draft")
        until { backend.requestsTo("/webapp/patrol_reports/RP6", "PATCH").isNotEmpty() }
        val draft = sent("/webapp/patrol_reports/RP6", "PATCH")
        // Saving as a draft sends the SCORING_DRAFTS status.
        assertEquals("SCORING_DRAFTS", draft["status"].asString)
        // The typed score goes with the report's items (6 + 10 + 8).
        val items = draft["detail"].asJsonObject["nodes"].asJsonArray.single().asJsonObject["children"].asJsonArray.map { it.asJsonObject["context"].asJsonObject }
        assertEquals(listOf(6f, 10f, 8f), items.map { it["patrolScore"].asFloat })
        assertEquals(24f, draft["score"].asFloat)
    }

    @Test
    fun fillTheFormOfTheStepAndSign() { // F11
        report("Riverside Store closing form", "Lights on")
        assertTrue(screens.click("btn_rectify_submit") is PatrolFormActivity)
        until { shown("Closing remarks") }
        // A required field left empty stops the submit.
        screens.click("btn_submit")
        // The toast is the hint string followed directly by the field's name.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.txt_please_input_hint) + "Closing remarks"))
        // No form PATCH is sent while the required field is empty.
        assertTrue(backend.requestsTo("/webapp/patrol_reports/RP7", "PATCH").isEmpty())

        screens.type("field_input", "All lights off")
        // The store manager signs on the signature pad.
        backend.server.installTrust()
        // Grants the storage permissions before the signature pad opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val pad = screens.click("field_signature")
        assertTrue(pad is SignatureActivity)
        val canvas = screens.view("signature_view")
        // Each (action, coordinate) pair is sent at time 0 at the point x = y = coordinate.
        fun touch(vararg steps: Pair<Int, Float>) = steps.forEach { (action, at) ->
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0))
        }
        // A tap that draws no stroke is no signature.
        touch(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_UP to 20f)
        screens.click("action_right")
        // The pad refuses with the hint toast and stays open.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.txt_please_input_hint)))
        assertFalse(pad.isFinishing)
        // Down at (20, 20), a move to (90, 90) and up there draw one diagonal stroke.
        touch(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 90f, MotionEvent.ACTION_UP to 90f)
        screens.click("action_right")
        until { pad.isFinishing }
        // Hands the pad's result back to the form screen.
        screens.returnResult(pad)
        screens.click("btn_submit")
        // The form's PATCH is expected by the time the step's do_next request has been sent.
        until { backend.requestsTo("/webapp/workflow/process/instance/PI7/do_next", "POST").isNotEmpty() }
        val form = sent("/webapp/patrol_reports/RP7", "PATCH")
        assertEquals("FILL_FORM", form["status"].asString)
        // Fields are read from the first fillForm entry in form order, and each value is an array.
        val fields = form["detail"].asJsonObject["fillForm"].asJsonArray[0].asJsonObject["data"].asJsonArray
        assertEquals("All lights off", fields[0].asJsonObject["value"].asJsonArray[0].asString)
        assertEquals("Yes", fields[1].asJsonObject["value"].asJsonArray[0].asString)
        // The signature field holds the file URL under the test server's base URL.
        assertEquals(backend.server.baseUrl() + "/files/signature/signature.png", fields[2].asJsonObject["value"].asJsonArray[0].asString)
        // Exactly one file upload, the signature, is sent by PUT under /DEMO/patrol/.
        assertTrue(backend.requests().single { it["method"].asString == "PUT" }["path"].asString.startsWith("/DEMO/patrol/"))
    }

    @Test
    fun theStepTimelineShowsEachStep() { // F12
        report("Riverside Store hygiene patrol", "Entrance is clean")
        // The schedule icon opens the step timeline.
        assertTrue(screens.click("iv_report_schedule") is ReportScheduleActivity)
        until { shown("Rectify") }
        assertTrue(shown("Patrol"))
        // The timeline asks for the step instances of process PI1 only.
        assertEquals("processInstanceId=PI1", backend.requestsTo("/webapp/workflow/process/step_instance").single()["rawQuery"].asString)
    }

    @Test
    fun commentsListAddAndDelete() { // F13
        report("Riverside Store hygiene patrol", "Entrance is clean")
        assertTrue(screens.click("btn_comment") is CommentActivity)
        until { shown("Cleaning is booked for tomorrow") }
        // Comments that mention a person show the @name inside their text.
        assertTrue(shown("@Demo Manager please check the entrance"))

        screens.type("et_comment", "Done today")
        screens.click("btn_send")
        until { backend.requestsTo("/webapp/comments/report", "POST").isNotEmpty() }
        val comment = sent("/webapp/comments/report", "POST")
        // The new comment is posted for report RP1.
        assertEquals("RP1", comment["reportId"].asString)
        // The typed text is the content of the comment's last contentInfo entry.
        assertEquals("Done today", comment["contentInfo"].asJsonArray.last().asJsonObject["content"].asString)

        // The delete control inside the row of comment C2.
        screens.tap(row("Cleaning is booked for tomorrow").findViewById<View>(R.id.rl_delete))
        screens.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm))
        until { backend.requestsTo("/webapp/comments/report/delete/C2", "DELETE").isNotEmpty() }
        // Confirming sends exactly one DELETE for C2.
        assertEquals(1, backend.requestsTo("/webapp/comments/report/delete/C2", "DELETE").size)
    }
}
