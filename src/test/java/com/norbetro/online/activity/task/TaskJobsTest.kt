/*
 * Robolectric tests of the task screens: the list with its patrol and self-check pages, creating,
 * editing and previewing a task, task details and cycle statistics, the older detail screen with
 * its hand-over, and the self-check filter. Each test logs in through AppTest, reaches the screen
 * by tapping, and checks what is shown and what the stubbed backend received. Some tests first
 * override a backend answer to cover an error path. Results between activities are passed by hand
 * with returnResult, because the flows rely on onActivityResult.
 */
package com.norbetro.online.activity.task

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.NewTaskDetailsActivity
import com.norbetro.online.activity.newactivity.TaskCreateActivity
import com.norbetro.online.activity.newactivity.TaskPreviewActivity
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.fragment.task.ShopTourTaskFragmentV2
import com.norbetro.online.fragment.task.StoreSelfInsTaskFragment
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs G1-G6: the task list, creating a task, its details and statistics, the old detail and the filter. */
@RunWith(RobolectricTestRunner::class)
class TaskJobsTest : AppTest() {

    /**
     * Logs in, opens the task list from the main menu, and returns the activity that opens. The
     * cast fails if some other screen opens.
     */
    private fun taskList(): NewTaskListActivity {
        val main = loggedIn()
        main.menuJump("TaskList")
        return screens.follow() as NewTaskListActivity
    }

    /** The task list of the page of [type] (the patrol page or the self-check page). */
    private fun rows(list: NewTaskListActivity, type: Class<*>): RecyclerView {
        // single throws if the list holds none, or more than one, fragment of the type.
        val page = list.supportFragmentManager.fragments.single { type.isInstance(it) }
        return page.requireView().findViewById(R.id.rv_shop_tour_task)
    }

    /**
     * A RecyclerView only binds rows near the screen, so each position is scrolled to before its
     * holder is read. Positions with no holder, or with no text, are dropped.
     */
    private fun rowTexts(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { position ->
        rv.scrollToPosition(position)
        screens.follow(200)
        rv.findViewHolderForAdapterPosition(position)?.let { screens.texts(it.itemView) }.orEmpty()
    }.filter { it.isNotEmpty() }

    /** Taps row [position] of [rv] and follows what it opens. */
    private fun tapRow(rv: RecyclerView, position: Int): Activity {
        // The row is scrolled into view first. Otherwise findViewHolderForAdapterPosition returns
        // null, and the !! below throws.
        rv.scrollToPosition(position)
        screens.follow(300)
        return screens.tap(rv.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /**
     * Hands the result [from] set to [caller], as the system does. The date picker and the preview
     * replace their own intent, so the request is named by its screen.
     */
    private fun returnResult(from: Activity, caller: Activity): Activity {
        // The request intent is rebuilt from the class of the screen returning the result. The
        // code and data are taken from what that screen set before it finished.
        org.robolectric.Shadows.shadowOf(caller).receiveResult(android.content.Intent(caller, from.javaClass),
            org.robolectric.Shadows.shadowOf(from).resultCode, org.robolectric.Shadows.shadowOf(from).resultIntent)
        return screens.follow()
    }

    @Test
    fun theTaskListShowsPatrolAndSelfCheckTasks() { // G1
        val list = taskList()
        val patrol = rowTexts(rows(list, ShopTourTaskFragmentV2::class.java))
        // Three patrol rows: two for the weekly live-video patrol and one older task.
        assertEquals(3, patrol.size)
        assertTrue(patrol.toString(), patrol[0].contains("Weekly live-video patrol") && patrol[1].contains("Weekly live-video patrol"))
        assertTrue(patrol.toString(), patrol[2].contains("Riverside opening check"))
        // The first row shows the store count formatted with 3, not a store name. The second row
        // names a single store.
        assertTrue(patrol[0].contains(String.format(app.getString(R.string.fmt_store_count), 3)))
        assertTrue(patrol[1].contains("Central Plaza Store"))
        assertTrue(patrol[2].contains(app.getString(R.string.str_overdue_completion_no_brackets)))
        // The badge counts come from tasks/statistic.
        assertTrue(backend.requestsTo("/webapp/tasks/statistic").isNotEmpty())
        // By default the list holds the tasks the user receives, of all stores (none named).
        val sent = body(backend.requestsTo("/webapp/tasks/patrol_task/page", "POST").first())
        assertEquals("OWN_RECEIVE", sent["taskObject"].asString)
        assertEquals(0, sent["storeIds"].asJsonArray.size())

        screens.click("rb_self_ins_task")
        val selfCheck = rowTexts(rows(list, StoreSelfInsTaskFragment::class.java))
        assertTrue(selfCheck.toString(), selfCheck.all { it.contains("Monthly self-check") })
        assertEquals(2, selfCheck.size)
    }

    @Test
    fun eachFilterChangeAsksForItsTasks() { // G1 filters, one change after another
        val list = taskList()
        val page = list.supportFragmentManager.fragments.single { it is ShopTourTaskFragmentV2 }
        val filter = page.requireView().findViewById<com.norbetro.online.widget.filter.FilterView>(R.id.fv_task_status)
        // Reads the newest page request each time it is called, so it sees the request made after
        // the last filter change.
        val sent = { body(backend.requestsTo("/webapp/tasks/patrol_task/page", "POST").last()) }
        // FilterView cells sit at even child indices, so cell n is child 2n. The test waits for a
        // new page request after each change, so the second change's request is the last one sent.
        for ((cell, word) in listOf(0 to app.getString(R.string.str_my_release), 1 to app.getString(R.string.pending_xml))) {
            val before = backend.requestsTo("/webapp/tasks/patrol_task/page", "POST").size
            screens.dropDown(filter, filter.getChildAt(cell * 2), word)
            until { backend.requestsTo("/webapp/tasks/patrol_task/page", "POST").size > before }
        }
        // The last request carries both changes: the publisher from the first cell and the status
        // from the second. This shows the filters add up rather than replace each other.
        assertEquals("OWN_PUBLISH", sent()["taskObject"].asString)
        assertEquals("TODO", sent()["status"].asJsonArray.single().asString)
    }

    @Test
    fun deletingAMainTaskSendsItsTaskId() { // G1 delete
        val list = taskList()
        val rv = rows(list, ShopTourTaskFragmentV2::class.java)
        // Only the main task created by this user offers the delete icon.
        val icons = (0 until 3).map { rv.scrollToPosition(it); screens.follow(300); rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.iv_delete).visibility }
        // Rows 0 and 2 offer delete, and row 1 does not.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), icons)
        rv.scrollToPosition(0)
        screens.follow(300)
        screens.tap(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_delete))
        screens.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm))
        until { ShadowToast.showedToast(app.getString(R.string.delete_success)) }
        // Deleting row 0 sends the DELETE request for PT-1.
        assertEquals(1, backend.requestsTo("/webapp/tasks/patrol_task/delete/PT-1", "DELETE").size)
        assertTrue(ShadowToast.showedToast(app.getString(R.string.delete_success)))
    }

    @Test
    fun aFailedListAnswerShowsTheError() { // G1 error path
        backend.answer("POST", "/webapp/tasks/patrol_task/page", """{"errorCode":"BUSY","errorDescription":"Server busy"}""", 500)
        val list = taskList()
        // The adapter holds one item beyond the tasks. A failed page therefore leaves the item
        // count at 1, not 0.
        assertEquals(0, rows(list, ShopTourTaskFragmentV2::class.java).adapter!!.itemCount - 1)
        assertTrue(ShadowToast.showedToast("Server busy"))
    }

    @Test
    fun aSubTaskStartsItsLiveVideoPatrol() { // G3
        val list = taskList()
        // Row 1 is the sub-task, PT-1-S1.
        val details = tapRow(rows(list, ShopTourTaskFragmentV2::class.java), 1)
        assertTrue(details is TaskDetailsActivity)
        val shown = screens.texts(details.window.decorView)
        assertTrue(shown.toString(), shown.contains("Weekly live-video patrol"))
        assertTrue(shown.toString(), shown.contains("Central Plaza Store"))
        assertTrue(shown.toString(), shown.contains("2026.12.01 - 2026.12.31"))
        // The detail loads its patrol-task comments once.
        assertEquals(1, backend.requestsTo("/webapp/comments/patrol_task").size)

        // The player itself is area E's screen: the test stops at the app's request to open it.
        screens.tap(screens.view("btn_execute_submit"), 0)
        // The player is started after the status PUT returns. The loop advances the main looper
        // 100 ms per turn and sleeps briefly in real time, for at most 10 seconds. If no activity
        // starts, player stays null and the !! below fails the test.
        var player: android.content.Intent? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (player == null && System.currentTimeMillis() < deadline) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
            // peekNextStartedActivity leaves the intent in place, so the check can be repeated on
            // each turn.
            player = org.robolectric.Shadows.shadowOf(details).peekNextStartedActivity()
        }
        val put = backend.requestsTo("/webapp/tasks/patrol_task/status/update/PT-1-S1", "PUT").single()
        // The new status goes in the query string, not in the body.
        assertEquals("status=PROCESSING", put["rawQuery"].asString)
        assertEquals(VideoPlayActivityV4::class.java.name, player!!.component!!.className)
        assertEquals("S1", player.getStringExtra("KEY_STORE_ID"))
        // The default 0 makes a missing extra fail, rather than match.
        assertEquals(1, player.getIntExtra("load_type", 0))
    }

    @Test
    fun aRefusedStartStaysOnTheTask() { // G3 error path
        backend.answer("PUT", "/webapp/tasks/patrol_task/status/update/PT-1-S1", """{"errorCode":"LOCKED","errorDescription":"Task is locked"}""", 500)
        val list = taskList()
        val details = tapRow(rows(list, ShopTourTaskFragmentV2::class.java), 1)
        screens.click("btn_execute_submit")
        assertTrue(ShadowToast.showedToast("Task is locked"))
        // When the status update is refused, the detail shows the error and opens nothing.
        assertTrue(screens.current === details)
    }

    @Test
    fun aMissingTaskClosesItsDetail() { // G3 error path
        backend.answer("GET", "/webapp/tasks/patrol_task/detail/PT-1-S1", """{"errorCode":"NOT_FOUND","errorDescription":"Task not found"}""", 404)
        val list = taskList()
        val details = tapRow(rows(list, ShopTourTaskFragmentV2::class.java), 1)
        // A 404 on the sub-task's detail finishes the screen while it is still opening.
        assertTrue(details.isFinishing)
        assertTrue(ShadowToast.showedToast("Task not found"))
    }

    @Test
    fun aMainTaskShowsItsCycleStatisticsByStoreAndPerson() { // G4
        val list = taskList()
        // Row 0 is the main task, PT-1. Its detail asks for the cycle statistics once.
        val details = tapRow(rows(list, ShopTourTaskFragmentV2::class.java), 0)
        assertTrue(details is TaskDetailsActivity)
        assertEquals(1, backend.requestsTo("/webapp/tasks/patrol_task/cycle/statistics/PT-1", "POST").size)
        // The first cycle's row opens the statistics of that cycle.
        screens.clickText(app.getString(R.string.details_xml))
        val stats = screens.current
        assertTrue(stats is StoreStatisticsActivity)
        val storeQuery = body(backend.requestsTo("/webapp/tasks/patrol_task/cycle/statistics/detail/store", "POST").single())
        // The cycle id comes from the cycle statistics answer, and the store query asks for stores
        // that have not finished.
        assertEquals("C-2026-12-1", storeQuery["cycleTaskId"].asString)
        assertEquals("UNFINISHED", storeQuery["finishStatus"].asString)
        // The incomplete-stores tab starts selected, which matches the UNFINISHED query.
        assertTrue((screens.view("rb_incomplete_store_num") as android.widget.RadioButton).isChecked)
        assertTrue(screens.texts(stats.window.decorView).contains("Airport Store"))
        assertEquals(1, backend.requestsTo("/webapp/tasks/patrol_task/cycle/C-2026-12-1/count", "POST").size)
        // The store row's phone: the picker lists the store contact, then the patroller, who is dialled.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE)
        screens.click("iv_phone")
        // Entry 1 of the picker is the patroller, the second person listed after the store
        // contact.
        screens.pick(1)
        assertEquals("tel:13800138002", screens.outside.last().data.toString())
        screens.click("rb_statistics_personnel")
        assertTrue(screens.texts(stats.window.decorView).contains("Li Wei"))
        // A person's stores under the heading of how they finished; the call button dials the person.
        val person = screens.clickText("Li Wei")
        assertTrue(person is PersonnelDetailsActivity)
        until { screens.texts(person.window.decorView).contains("Riverside Store") }
        val texts = screens.texts(person.window.decorView)
        // The text order shows the store under the overdue heading, which has count 1, and above
        // the unfinished heading, which has count 0.
        val late = texts.indexOf(app.getString(R.string.str_overdue_completion_num, 1))
        assertTrue(texts.toString(), late >= 0 && late < texts.indexOf("Riverside Store") &&
            texts.indexOf("Riverside Store") < texts.indexOf(app.getString(R.string.str_unfinished_num, 0)))
        screens.click("iv_call_phone")
        assertEquals("tel:13800138001", screens.outside.last().data.toString())
    }

    @Test
    fun aSelfCheckCycleCallsTheSelfCheckerAndThePatrolScorer() { // G4 (self-check statistics)
        val list = taskList()
        screens.click("rb_self_ins_task")
        val details = tapRow(rows(list, StoreSelfInsTaskFragment::class.java), 0)
        assertTrue(details is TaskDetailsActivity)
        screens.clickText(app.getString(R.string.details_xml))
        val stats = screens.current
        assertTrue(screens.describe(), stats is StoreStatisticsActivity)
        until { "Riverside Store" in screens.texts(stats.window.decorView) }
        // The row's phone opens the two people, each dialled from their own row.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE)
        // The phone icon opens a sheet with two people. It is tapped again for the second one,
        // since choosing closes the sheet.
        screens.click("iv_phone")
        screens.click("ll_self_check")
        assertEquals("tel:13800138001", screens.outside.last().data.toString())
        screens.click("iv_phone")
        screens.click("ll_shop_inspection_scoring")
        assertEquals("tel:13800138000", screens.outside.last().data.toString())
    }

    @Test
    fun editASelfCheckTaskThroughItsPreview() { // G2 (edit) and its preview
        val list = taskList()
        screens.click("rb_self_ins_task")
        val details = tapRow(rows(list, StoreSelfInsTaskFragment::class.java), 0)
        assertTrue(details is TaskDetailsActivity)
        val create = screens.click("btn_edit_task")
        assertTrue(create is TaskCreateActivity)
        assertTrue(screens.texts(create.window.decorView).contains("Monthly self-check"))
        // In the edit form, btn_submit opens the preview and does not send anything yet.
        var preview = screens.click("btn_submit")
        assertTrue(preview is TaskPreviewActivity)
        assertTrue(screens.texts(preview.window.decorView).contains("Monthly self-check"))
        // A turn of the device rebuilds the preview with its store page.
        preview = screens.recreate(preview)
        assertTrue(screens.texts(preview.window.decorView).contains(String.format(app.getString(R.string.str_task_preview_store_num), 2)))
        screens.click("btn_commit_task")
        // Committing the edit sends the task name and one entry per store, in order S1 then S2.
        val sent = body(backend.requestsTo("/webapp/tasks/store_self_check/edit/SC-1", "POST").single())
        assertEquals("Monthly self-check", sent["name"].asString)
        assertEquals(listOf("S1", "S2"), sent["storeCheckUser"].asJsonArray.map { it.asJsonObject["storeId"].asString })
        // The preview and the form close; the task's detail loads again.
        returnResult(preview, create)
        returnResult(create, details)
        assertTrue(create.isFinishing)
        assertEquals(2, backend.requestsTo("/webapp/tasks/store_self_check/detail/SC-1").size)
    }

    /** Taps the row titled [title] of the task form. */
    private fun tapFormRow(form: Activity, title: String): Activity {
        val rv = form.findViewById<RecyclerView>(R.id.rv_content)
        // Only rows currently attached to the RecyclerView are searched. first throws if no row on
        // screen shows the title.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { screens.texts(it).contains(title) }
        return screens.tap(row.findViewById<View>(R.id.item_lay))
    }

    @Test
    fun createALiveVideoPatrolTask() { // G2
        taskList()
        val create = screens.click("iv_create_task")
        val dates = tapFormRow(create, app.getString(R.string.str_exec_date))
        assertTrue(dates is com.norbetro.online.activity.SelectTimeActivity)
        // Confirming without changing the wheels accepts the dates the picker offers by default.
        screens.click("btn_ok")
        returnResult(dates, create)
        // The execution time: start and end on the picker's wheels, 08:00 to 18:30.
        tapFormRow(create, app.getString(R.string.str_exec_time))
        // The four wheel values, 8, 0, 18 and 30, are sent as 08:00:00 and 18:30:00.
        screens.pick(8, 0, 18, 30)
        tapFormRow(create, app.getString(R.string.str_patrol_mode))
        // Option 1 of the patrol mode picker is the one sent as PATROL_USER_DEFINED.
        screens.pick(1)
        val preview = screens.click("btn_submit")
        assertTrue(preview is TaskPreviewActivity)
        screens.click("btn_commit_task")
        val sent = body(backend.requestsTo("/webapp/tasks/patrol_task/create", "POST").single())
        assertEquals("PATROL_REALTIME", sent["taskSubType"].asString)
        assertEquals("PATROL_USER_DEFINED", sent["patrolSubType"].asString)
        assertEquals("08:00:00", sent["executeRule"].asJsonObject["executeTimeStart"].asString)
        assertEquals("18:30:00", sent["executeRule"].asJsonObject["executeTimeEnd"].asString)
        // The three stores come from the last task of the kind, the one the form fetched when it
        // opened.
        assertEquals(listOf("S1", "S2", "S3"), sent["patrolExecutors"].asJsonArray.map { it.asJsonObject["storeId"].asString })
        // The new task's detail opens in place of the form.
        returnResult(preview, create)
        assertTrue(create.isFinishing)
        val details = screens.current
        assertTrue(details is TaskDetailsActivity)
        assertTrue(screens.texts(details.window.decorView).contains("Evening live-video patrol"))
    }

    @Test
    fun aNewTaskNeedsItsDatesBeforeThePreview() { // G2 rule: the form checks its fields
        taskList()
        val create = screens.click("iv_create_task")
        assertTrue(create is TaskCreateActivity)
        // The last task of the kind gives the stores and their executors.
        assertEquals(1, backend.requestsTo("/webapp/tasks/patrol_task/creator/lately").size)
        screens.click("btn_submit")
        // The toast joins the please-choose text with the date row's title, with nothing between
        // them.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.pls_choose) + app.getString(R.string.str_exec_date)))
        assertTrue(screens.current === create)
    }

    @Test
    fun anOldTaskOpensItsFirstDetail() { // G5
        // A live patrol locates the phone: the location was granted to the app before.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val list = taskList()
        // Row 2 is the older task OT-7. It opens NewTaskDetailsActivity and fetches the task with
        // a GET.
        val old = tapRow(rows(list, ShopTourTaskFragmentV2::class.java), 2)
        assertTrue(old is NewTaskDetailsActivity)
        val shown = screens.texts(old.window.decorView)
        assertTrue(shown.toString(), shown.contains("Riverside opening check"))
        assertTrue(shown.toString(), shown.any { it.contains("Riverside Store") })
        assertEquals(1, backend.requestsTo("/webapp/tasks/OT-7", "GET").size)
    }

    @Test
    fun theNewestTaskIsHandedOverToAPersonPickedByName() { // G5 hand-over
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = loggedIn()
        // The main screen's newest-task notice appears only once its data has loaded. The test
        // waits for the notice before tapping it.
        until { main.getString(R.string.str_inspection_task_notify) in screens.texts(main.window.decorView) }
        val task = screens.click("newest_notify_txt")
        assertTrue(screens.describe(), task is NewTaskDetailsActivity)
        // The hand-over button appears only after the task has loaded.
        until { screens.view("tv_care_off").isShown }
        val people = screens.click("tv_care_off")
        until { "Chen Jing" in screens.texts(people.window.decorView) }
        screens.clickText("Chen Jing")
        screens.click("confirm_txt")
        // The app asks to confirm the hand-over in a dialog of its own.
        screens.clickText(app.getString(android.R.string.ok))
        // The person picker hands its choice back to the task screen. That is what triggers the
        // transfer PUT, which names TK1 and the chosen person, u-3.
        screens.returnResult()
        until { backend.requestsTo("/webapp/tasks/TK1/transfer/u-3", "PUT").isNotEmpty() }
        until { ShadowToast.showedToast(app.getString(R.string.task_care_of_suceess)) }
        assertTrue(ShadowToast.showedToast(app.getString(R.string.task_care_of_suceess)))
        // After a successful hand-over the task screen closes.
        assertTrue(task.isFinishing)
    }

    @Test
    fun theSelfCheckFilterAsksForFinishedTasks() { // G6
        val list = taskList()
        screens.click("rb_self_ins_task")
        val page = list.supportFragmentManager.fragments.single { it is StoreSelfInsTaskFragment }
        val filter = page.requireView().findViewById<com.norbetro.online.widget.filter.FilterView>(R.id.fv_task_status)
        // The more cell is found by its label and tapped at child index 2n, the same even-index
        // layout the status filter uses.
        val more = screens.texts(filter).indexOf(app.getString(R.string.str_more_screen))
        val screen = screens.tap(filter.getChildAt(more * 2))
        assertTrue(screen is StoreSelfCheckScreenActivity)
        screens.click("pt_task_status")
        // Option index 3 of the status picker is the one sent as FINISH.
        screens.pick(3)
        screens.click("btn_confirm")
        screens.returnResult(screen)
        // The first page request is the initial load. The filter's request is the second one, so
        // the test waits for more than one request.
        until { backend.requestsTo("/webapp/tasks/store_self_check/page", "POST").size > 1 }
        val sent = body(backend.requestsTo("/webapp/tasks/store_self_check/page", "POST").last())
        assertEquals("FINISH", sent["status"].asJsonArray.single().asString)
    }
}
