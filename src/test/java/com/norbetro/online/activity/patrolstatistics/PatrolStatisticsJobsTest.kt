/*
 * Drives the patrol statistics screen under Robolectric and checks the figures, lists and requests
 * of its behaviour and result tabs. It also checks the detail screens that its section links open.
 * Each test reaches the screen through statistics(), which logs in, jumps to the menu entry and
 * casts the activity that screens.follow() returns. text() and details() then look views up by
 * resource-id name at runtime. Assertions compare what the window shows, gathered with
 * screens.texts, against what reached the backend, read with backend.requestsTo and body. A test
 * that needs a different server answer registers it with backend.answer before opening the screen,
 * so the first request already receives it.
 */
package com.norbetro.online.activity.patrolstatistics

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.activity.PatrolStatisticsActivity
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs H1-H3: the patrol statistics (behaviour and result) and their drill-downs. */
@RunWith(RobolectricTestRunner::class)
class PatrolStatisticsJobsTest : AppTest() {

    private fun statistics(): PatrolStatisticsActivity {
        val main = loggedIn()
        main.menuJump("PatrolShopStatistics")
        // The cast fails with ClassCastException if the menu entry opens any other activity, so a
        // wrong route shows up here rather than in a later assertion.
        return screens.follow() as PatrolStatisticsActivity
    }

    /**
     * getIdentifier returns 0 for an unknown name, so a misspelled id name fails at the lookup
     * instead of reaching an assertion.
     */
    private fun text(screen: Activity, idName: String): String =
        screen.findViewById<TextView>(screen.resources.getIdentifier(idName, "id", screen.packageName)).text.toString()

    /** Taps the details link of the section title [idName] and follows what it opens. */
    private fun details(screen: Activity, idName: String): Activity {
        val title = screen.findViewById<ViewGroup>(screen.resources.getIdentifier(idName, "id", screen.packageName))
        // Only the title's direct children are searched, and single() demands exactly one TextView
        // whose text equals the details string. None, or more than one, throws.
        val link = (0 until title.childCount).map { title.getChildAt(it) }
            .single { it is TextView && it.text.toString() == app.getString(R.string.details_xml) }
        // Returns whatever activity the tap leads to; callers assert its type themselves.
        return screens.tap(link)
    }

    @Test
    fun theBehaviourTabShowsTheTeamsPatrols() { // H1 behaviour
        val stats = statistics()
        // No answer is registered, so the expected counts are those of the backend's default
        // statistics answer: done, in progress and to do.
        assertEquals("9", text(stats, "task_done_num"))
        assertEquals("3", text(stats, "task_doing_num"))
        assertEquals("4", text(stats, "task_todo_num"))
        // Only the end of the coverage text is compared, so any label before it passes; on failure
        // the whole text is the message.
        assertTrue(text(stats, "store_covered_txt"), text(stats, "store_covered_txt").endsWith("2 (66.67%)"))
        assertEquals("12", text(stats, "patrol_times_of_task_count"))
        assertEquals("9", text(stats, "finish_in_time_count"))
        val ranking = screens.texts(stats.findViewById(R.id.working_hour_rank_lay))
        // Passes only if Li Wei is present and ranked before Chen Jing. If Chen Jing is missing,
        // indexOf gives -1 and the range 0 until -1 is empty, so the check fails too.
        assertTrue(ranking.toString(), ranking.indexOf("Li Wei") in 0 until ranking.indexOf("Chen Jing"))
        // Each section has its title, and the patrol types their legends.
        val shown = screens.texts(stats.window.decorView)
        // Each section title must appear among the shown texts exactly as its string resource
        // reads.
        for (title in listOf(R.string.str_task_rate, R.string.store_coverage_title, R.string.inspection_hours, R.string.patrol_category_title))
            assertTrue(shown.toString(), app.getString(title) in shown)
        // Legend entries are matched by prefix, so text that follows the task_p_shop string in an
        // entry still passes.
        assertTrue(shown.toString(), shown.any { it.startsWith(app.getString(R.string.task_p_shop)) })
        // The last seven days, of everyone.
        val query = body(backend.requestsTo("/webapp/patrol_action_statistics/status", "POST").single())
        // Either key counts as the seven-day window, so the test holds whichever name the request
        // uses.
        assertTrue(query.toString(), query.has("startTime") || query.has("startDate"))
    }

    @Test
    fun theResultTabShowsTheIndicatorsAndRanks() { // H1 result
        val stats = statistics()
        screens.click("patrol_shop_statistics_tab_rb_result")
        // The three rates are expected with one decimal and a percent sign.
        assertEquals("86.0%", text(stats, "scoring_rate"))
        assertEquals("12.5%", text(stats, "problem_check_item_percent"))
        assertEquals("80.0%", text(stats, "rectification_rate"))
        val shown = screens.texts(stats.window.decorView)
        assertTrue(shown.toString(), shown.contains("Floor is clean"))
        assertTrue(shown.toString(), shown.contains("Riverside Store"))
        // Opening the result tab must ask for the trend and the other-inspection counts exactly
        // once each.
        assertEquals(1, backend.requestsTo("/webapp/patrol_result/statistics/trend", "POST").size)
        assertEquals(1, backend.requestsTo("/webapp/patrol_result/statistics/other/inspect/count", "POST").size)
        // Another patrol type loads the importance chart again, and it stays on the screen.
        val bar = screens.view("result_filter_view")
        screens.dropDown(bar, bar.findViewById(R.id.filter_lay_3), app.getString(R.string.str_live_tour))
        // The count becomes 2 because the tab's first load made one importance request and the new
        // patrol type makes the second.
        until { backend.requestsTo("/webapp/patrol_result/statistics/importance/count", "POST").size == 2 }
        screens.follow()
        // The first child of the importance container must still be the chart view after the
        // reload.
        assertTrue(stats.findViewById<ViewGroup>(R.id.red_condition_patrol_lay).getChildAt(0) is AAChartView)
    }

    @Test
    fun aFailedBehaviourAnswerLeavesTheFiguresEmpty() { // H1 error path
        // The failure is registered before the screen opens, so the very first status request gets
        // the 500.
        backend.answer("POST", "/webapp/patrol_action_statistics/status", """{"errorCode":"BUSY","errorDescription":"busy"}""", 500)
        val stats = statistics()
        // ifEmpty makes an empty field count as "0", so both an untouched and a zeroed figure
        // pass.
        assertEquals("0", text(stats, "task_done_num").ifEmpty { "0" })
        // The other sections still show their figures.
        assertEquals("12", text(stats, "patrol_times_of_task_count"))
    }

    @Test
    fun theWorkingHoursDetailListsEachPatroller() { // H2
        val stats = statistics()
        val detail = details(stats, "working_hour_title")
        assertTrue(detail is PatrolBehaviorDurationDetailActivity)
        val shown = screens.texts(detail.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Li Wei", "Demo Manager", "Chen Jing")))
        // Durations come in milliseconds: Li Wei's 23,400,000 ms are 6 h 30 min.
        assertTrue(shown.toString(), "6" + app.getString(R.string.date_hour) + "30" + app.getString(R.string.date_minute) in shown)
    }

    @Test
    fun theOverdueDetailListsEachPatrollerAndAsksAgainForAPageThatFailed() { // H2 overdue
        val overdue = "/webapp/patrol_action_statistics/step/overdue"
        // A patroller with no overdue patrol has no average.
        backend.answer("POST", overdue, """{"content":[{"userId":"u-2","userName":"Li Wei","departmentName":"Operations","count":5,"duration":93600000,"overdueCount":2,"overdueFinishCount":1},""" +
            """{"userId":"u-5","userName":"Zhao Lei","departmentName":"Sales","count":0,"duration":0,"overdueCount":0,"overdueFinishCount":0}],"metadata":{"page":0,"size":20,"totalElements":2,"totalPages":1}}""")
        // statistics() is called inline because this detail screen is the only activity the test
        // needs.
        val detail = details(statistics(), "overtime_complete_title")
        assertTrue(detail is com.norbetro.online.activity.patrolreport.StaffPatrolOverdueListActivity)
        // The rows load asynchronously; waiting for the second row makes sure both rows are
        // present before the full check.
        until { "Zhao Lei" in screens.texts(detail.window.decorView) }
        assertTrue(screens.texts(detail.window.decorView).containsAll(listOf("Li Wei", "Zhao Lei", "--")))
        // The next page fails once; pulled up again, the list asks for that page again.
        backend.answer("POST", "$overdue@page=1", """{"errorDescription":"busy"}""", 500)
        val list = detail.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.smart_refresh_lay)
        // Simulates the drag with raw motion events, because loading more rows is triggered by the
        // layout's own touch handling.
        fun pullUp() { // a finger drags the list up from near its bottom
            screens.reachable(list, word = false)
            val t = android.os.SystemClock.uptimeMillis()
            // The drag starts 10 px above the list's bottom edge.
            val y = list.height - 10f
            // 30 dp converted to pixels; at density 2 each step is 60 px.
            val step = 30 * list.resources.displayMetrics.density
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50f, y, 0))
            // Ten moves, each 16 ms apart, move the finger up 10 × step. At density 1 that is 300
            // px in total.
            for (i in 1..10) list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, 50f, y - i * step, 0))
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 50f, y - 10 * step, 0))
        }
        // The count before the pull is the baseline, so each wait below expects exactly one new
        // request.
        val asked = backend.requestsTo(overdue).size
        pullUp()
        until { backend.requestsTo(overdue).size == asked + 1 }
        // After the failure, page 1 is answered with an empty page so that the next load succeeds.
        backend.answer("POST", "$overdue@page=1", """{"content":[],"metadata":{"page":1}}""")
        // The test waits until the layout has left its loading state, so the second drag starts a
        // new load instead of landing on the one still running.
        until { list.state == com.scwang.smartrefresh.layout.constant.RefreshState.None }
        pullUp()
        until { backend.requestsTo(overdue).size == asked + 2 }
        // The query holds page as an array, and its first entry is read. Both requests after the
        // baseline asked for page 1, so the failed page was asked for again rather than skipped.
        assertEquals(listOf("1", "1"), backend.requestsTo(overdue).drop(asked).map { it["query"].asJsonObject["page"].asJsonArray[0].asString })
    }

    @Test
    fun theStoreCoverageDetailListsCoveredStores() { // H2
        val stats = statistics()
        val detail = details(stats, "store_coverage_status_title")
        assertTrue(detail is PatrolBehaviorStoreCoverageDetailActivity)
        val shown = screens.texts(detail.window.decorView)
        assertTrue(shown.toString(), shown.contains("Central Plaza Store"))
    }

    @Test
    fun theCheckItemDetailPagesTheRank() { // H3
        val stats = statistics()
        screens.click("patrol_shop_statistics_tab_rb_result")
        // The result tab is selected first because this section title sits in that tab.
        val detail = details(stats, "check_item_problem_rank_title")
        assertTrue(detail is PatrolStatisticsCheckItemDetailActivity)
        val shown = screens.texts(detail.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Floor is clean", "Price tags in place", "Staff in uniform")))
    }

    @Test
    fun theOtherInspectionsDetailListsEachStoreOnce() { // H3
        val stats = statistics()
        screens.click("patrol_shop_statistics_tab_rb_result")
        val detail = details(stats, "other_patrol_title")
        assertTrue(detail is PatrolStatisticsOtherDetailActivity)
        until { "Central Plaza Store" in screens.texts(detail.window.decorView) }
        // The extra follow(1000) gives any second load time to append rows before the stores are
        // counted.
        screens.follow(1000)
        val shown = screens.texts(detail.window.decorView)
        // Exactly one row for the store, with one detail request, shows that the list was not
        // filled twice.
        assertEquals(shown.toString(), 1, shown.count { it == "Central Plaza Store" })
        assertEquals(1, backend.requestsTo("/webapp/patrol_result/statistics/other/inspect/detail", "POST").size)
        // By area: each area listed under its own name.
        screens.click("store_count")
        screens.clickText("By area")
        until { "West Region" in screens.texts(detail.window.decorView) }
        assertTrue(screens.texts(detail.window.decorView).containsAll(listOf("East Region", "30.0%", "25.0%")))
    }

    @Test
    fun theLiablePersonDetailListsThePeople() { // H3
        val stats = statistics()
        screens.click("patrol_shop_statistics_tab_rb_result")
        val detail = details(stats, "person_liable_patrol_title")
        assertTrue(detail is PatrolLiablePersonDetailsActivity)
        val shown = screens.texts(detail.window.decorView)
        assertTrue(shown.toString(), shown.contains("Li Wei"))
        assertTrue(shown.toString(), app.getString(R.string.txt_no_content) !in shown) // the list has people
    }

    @Test
    fun theStoreSummaryOpensTheStoresResults() { // H4
        // The returned main screen is not needed. The login alone sets up the session that the
        // directly started activity uses.
        loggedIn()
        // As the store list's table opens a store's summary on its data page.
        screens.start(android.content.Intent(app, com.norbetro.online.activity.StoreSummaryActivity::class.java)
            .putExtra("CURRENT_SHOP_ID", "S1").putExtra("SHOP_GROUP_ID", "G1").putExtra("flag", 1))
        // Each summary block leads with its title and its Details, then its figures.
        val block = screens.current.findViewById<View>(R.id.patrol_summary_7)
        // Waits for more than two texts, meaning the title, the Details link and at least one
        // figure.
        until { screens.texts(block).size > 2 }
        // The details string is compared trimmed, so leading or trailing whitespace in that
        // resource does not break the match.
        assertEquals(listOf(app.getString(R.string.str_patrol_summary_7), app.getString(R.string.details_xml).trim()), screens.texts(block).take(2))
        val stats = screens.click("tv_show_details_problem")
        assertTrue(stats is PatrolStatisticsActivity)
        // The statistics screen opens with its result tab already checked.
        assertTrue((stats.findViewById<android.widget.RadioButton>(R.id.patrol_shop_statistics_tab_rb_result)).isChecked)
        val query = body(backend.requestsTo("/webapp/patrol_result/statistics/count", "POST").last())
        // The last count request must be limited to the store passed in the intent extra.
        assertEquals(listOf("S1"), query["storeIds"].asJsonArray.map { it.asString })
        // The scoring rate is the same 86.0% that the result tab shows in the H1 test.
        assertEquals("86.0%", text(stats, "scoring_rate"))
    }
}
