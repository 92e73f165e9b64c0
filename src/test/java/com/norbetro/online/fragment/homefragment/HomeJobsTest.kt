package com.norbetro.online.fragment.homefragment

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.norbetro.online.R
import com.norbetro.online.activity.HomePageConfigActivity
import com.norbetro.online.activity.LocalVideoListActivity
import com.norbetro.online.activity.MainActivity
import com.norbetro.online.activity.UserMenuConfigActivity
import com.norbetro.online.activity.newactivity.DynamicActivity
import com.norbetro.online.activity.newactivity.NewTaskDetailsActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.constant.HomeModuleType
import com.norbetro.online.widget.homemodule.HomeModuleAlertMessage
import com.norbetro.online.testing.AppTest
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs B1-B5 and the Workbench tab: the home page, its cards, its configuration and the menus. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : AppTest() {

    /**
     * The default argument is evaluated on each call, so it is the screen current at that moment.
     */
    private fun shown(screen: Activity = screens.current) = screens.texts(screen.window.decorView)

    /**
     * Taking a screen lets a test wait on MainActivity's texts by name, not only on whatever
     * screen is current.
     */
    private fun waitFor(text: String, screen: Activity = screens.current) {
        until { text in shown(screen) }
        assertTrue("\"$text\" on ${screen.javaClass.simpleName}: ${shown(screen)}", text in shown(screen))
    }

    /** The innermost row of a list on the current screen that shows [text]. */
    private fun row(text: String): View {
        // Depth-first pre-order over views whose parent is a RecyclerView; lastOrNull below
        // therefore takes the innermost or latest matching row.
        fun rows(v: View): Sequence<View> = sequence {
            if (v.parent is RecyclerView) yield(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(rows(v.getChildAt(i)))
        }
        return rows(screens.current.window.decorView).lastOrNull { text in screens.texts(it) }
            ?: error("no row \"$text\" on ${screens.current.javaClass.simpleName}: ${shown()}")
    }

    /** Taps the view [idName] of the row showing [text] (the row itself without an id). */
    private fun tapRow(text: String, idName: String? = null): Activity {
        val r = row(text)
        // With an id, the view is searched for within the row only, so equal ids in other rows are
        // not hit.
        val target = if (idName == null) r else r.findViewById(app.resources.getIdentifier(idName, "id", app.packageName))
        return screens.tap(target)
    }

    private fun bodyArray(path: String, method: String): JsonArray =
        JsonParser.parseString(backend.requestsTo(path, method).last()["body"].asString).asJsonArray

    @Test
    fun homeShowsTheMenusTheNewestMessageAndRefreshes() { // B1
        val main = loggedIn() as MainActivity
        waitFor(main.getString(R.string.str_inspection_task_notify))
        waitFor(main.getString(R.string.str_live_tour))
        waitFor(main.getString(R.string.txt_more))
        // Visitors of the last 30 days (the shipped daily flow): today 120, yesterday 100, the same
        // day last week 96; daily means of the last 7 and 30 days.
        waitFor(main.getString(R.string.compare_yesterday) + "20%")
        // From today's 120 visitors: against yesterday's 100, (120-100)/100 = 20%; against last
        // week's 96, (120-96)/96 = 24/96 = 25%.
        waitFor(main.getString(R.string.compare_last_week) + "25%")
        assertEquals("120", (screens.view("today_indoor_txt") as TextView).text.toString())
        assertEquals("105", (screens.view("last_7days_count") as TextView).text.toString())
        assertEquals("101", (screens.view("last_30days_count") as TextView).text.toString())
        // Two unread messages: the new-message mark shows.
        until { screens.view("new_msg").visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, screens.view("new_msg").visibility)

        // Pull to refresh reloads the page and ends.
        val refresh = screens.view("main_refresh") as SmartRefreshLayout
        // Message-page requests are counted before the refresh, so the wait below needs a new
        // request, not only the idle state that held before it started.
        val pages = backend.requestsTo("/webapp/message/page").size
        refresh.autoRefresh()
        until { refresh.state == RefreshState.None && backend.requestsTo("/webapp/message/page").size > pages }
        assertEquals(RefreshState.None, refresh.state)
        // At least two menu loads: the first one and the refresh.
        assertTrue(backend.requestsTo("/webapp/menus/owner/v2").size >= 2)

        // The newest message is marked read and opens its task.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION) // TK1 is a live patrol: the user allows location
        val task = screens.click("newest_notify_txt")
        assertTrue(screens.describe(), task is NewTaskDetailsActivity)
        assertEquals("TK1", task.intent.getStringExtra("TaskId"))
        // Exactly one read mark for msg-1 after the single click.
        assertEquals(1, backend.requests().count { it["method"].asString == "PUT" && it["path"].asString.endsWith("/msg-1/state/READ") })
    }

    @Test
    fun theNewestMessageStaysWhenItCannotBeMarkedRead() { // B1: a failed sign-read opens nothing
        val main = loggedIn()
        // The stored user id forms the exact path of the mark-read request that fails.
        val userId = com.norbetro.online.util.SPHelper.getStringValue("USERID")
        backend.answer("PUT", "/webapp/message/$userId/msg-1/state/READ", "{\"errorDescription\":\"busy\"}", 500)
        waitFor(main.getString(R.string.str_inspection_task_notify))
        // The current screen remaining MainActivity proves that no task screen was opened.
        assertTrue(screens.click("newest_notify_txt") is MainActivity)
    }

    @Test
    fun theVisitorComparisonsStayOpenWhenTheFlowFails() { // B1: a failed daily-flow answer
        backend.answer("POST", "/webapp/flow/visited/list/date", "{\"errorDescription\":\"busy\"}", 500)
        val main = loggedIn()
        waitFor(main.getString(R.string.txt_more))
        until { backend.requestsTo("/webapp/flow/visited/list/date").isNotEmpty() }
        screens.follow()
        // With the flow failing, the comparison shows "--" after its label and today's count stays
        // empty.
        assertTrue(shown().toString(), main.getString(R.string.compare_yesterday) + "--" in shown())
        assertEquals("", (screens.view("today_indoor_txt") as TextView).text.toString())
    }

    @Test
    fun homeCardsShowTheirFiguresAndTheAlarmCardOpensTheAlarms() { // B2
        val main = loggedIn()
        // moduleNameMap maps a module code to a string resource; the wait is on MainActivity even
        // if another screen is current.
        waitFor(main.getString(HomeModuleType.moduleNameMap.getValue("ALARM_MESSAGE")), main)
        waitFor("Riverside NVR Stockroom went offline", main)
        waitFor(main.getString(HomeModuleType.moduleNameMap.getValue("TASK")), main)
        // Depth-first search for the first HomeModuleAlertMessage in the view tree; null if there
        // is none, which the !! below turns into a failure.
        fun alarmCard(v: View): View? = if (v is HomeModuleAlertMessage) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { alarmCard(g.getChildAt(it)) } }
        val centre = screens.tap(alarmCard(main.window.decorView)!!.findViewById<View>(R.id.shadow_lay)) as DynamicActivity
        // The centre may switch pages after it starts, so the test waits until the pager reaches
        // item 1, the device-alarm page.
        until { centre.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.vb2_dynamic).currentItem == 1 }
        assertEquals(1, centre.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.vb2_dynamic).currentItem)
    }

    @Test
    fun configureTheHomePageMenusAndModules() { // B3
        val main = loggedIn()
        val config = screens.click("module_config") as HomePageConfigActivity
        val onSite = main.getString(R.string.str_on_site_inspection)
        waitFor(onSite)
        // Adds the on-site patrol to the user's menus.
        tapRow(onSite, "config_img")
        // Subscribes the POS card on the modules tab.
        screens.click("rb_home_modules")
        val pos = main.getString(HomeModuleType.moduleNameMap.getValue("POS_WARNING"))
        waitFor(pos)
        tapRow(pos, "add_or_delet")
        screens.click("save_btn")
        until { config.isFinishing }
        assertTrue(config.isFinishing)
        // The saved menus must come in exactly this order, including ids the user already had.
        assertEquals(listOf("M1", "M2", "M3", "M6", "M4", "M5"), bodyArray("/webapp/menus/owner", "POST").map { it.asJsonObject["menuId"].asString })
        // Only modules with subscribe true are collected; a missing or false flag leaves the code
        // out.
        val modules = body(backend.requestsTo("/webapp/user/home_page/modules", "PATCH").last())["userModules"].asJsonArray
            .map { it.asJsonObject }.filter { it["subscribe"]?.asBoolean == true }.map { it["code"].asString }
        assertTrue(modules.toString(), "POS_WARNING" in modules)
        // The home page reloads what was saved.
        until { backend.requestsTo("/webapp/menus/owner/v2").size >= 3 }
    }

    @Test
    fun moreListsEveryMenuEditsTheFavouritesAndOpensAMenu() { // B4
        val main = loggedIn()
        waitFor(main.getString(R.string.txt_more))
        assertTrue(screens.clickText(main.getString(R.string.txt_more)) is UserMenuConfigActivity)
        waitFor("Patrol management")
        waitFor("Video surveillance")
        waitFor("Video gallery")
        // Edit: Tasks leaves the favourites, then the list is saved.
        screens.click("config_btn")
        // In edit mode the button reads "complete"; a second tap saves the list and turns it back
        // to "edit".
        assertEquals(main.getString(R.string.btn_complete), (screens.view("config_btn") as TextView).text.toString())
        tapRow("Tasks", "config_img")
        screens.click("config_btn")
        until { backend.requestsTo("/webapp/menus/owner", "POST").isNotEmpty() }
        assertEquals(listOf("M1", "M2", "M6", "M4"), bodyArray("/webapp/menus/owner", "POST").map { it.asJsonObject["menuId"].asString })
        until { (screens.view("config_btn") as TextView).text.toString() == main.getString(R.string.btn_edit) }
        // Out of edit mode a tap opens the menu.
        assertTrue(tapRow("Local recordings", "base_lay") is LocalVideoListActivity)
    }

    @Test
    fun moreShowsItsRetryViewWhenTheMenusFail() { // B4: failed answer
        val main = loggedIn()
        // The failure is set after the home page has loaded, so only the menu load of the More
        // screen meets it.
        backend.answer("GET", "/webapp/menus/owner/v2", "{\"errorDescription\":\"busy\"}", 500)
        waitFor(main.getString(R.string.txt_more))
        screens.clickText(main.getString(R.string.txt_more))
        until { screens.view("no_content_view").visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, screens.view("no_content_view").visibility)
        // On a failed load no menu names are listed, only the retry view.
        assertTrue("Patrol management" !in shown())
    }

    @Test
    fun vehicleBranchHomeListsTheMenusAndOpensOne() { // B5
        // currentBranch is static and outlives the test, so finally restores it from app_branch
        // even when an assert fails.
        MyApp.currentBranch = "chehemei_version"
        try {
            loggedIn()
            val main = screens.current
            waitFor("Video surveillance")
            // At least one menu request in this branch sends no version= parameter.
            assertTrue(backend.requestsTo("/webapp/menus/owner/v2").any { !it["rawQuery"].toString().contains("version=") })
            // Edit, then Complete: the user's menus are saved in their order.
            screens.click("config_btn")
            assertEquals(main.getString(R.string.btn_complete), (screens.view("config_btn") as TextView).text.toString())
            screens.click("config_btn")
            until { backend.requestsTo("/webapp/menus/owner", "POST").isNotEmpty() }
            assertEquals(listOf("M1", "M2", "M3", "M6", "M4"), bodyArray("/webapp/menus/owner", "POST").map { it.asJsonObject["menuId"].asString })
            until { (screens.view("config_btn") as TextView).text.toString() == main.getString(R.string.btn_edit) }
            assertTrue(tapRow("Local recordings", "base_lay") is LocalVideoListActivity)
        } finally {
            MyApp.currentBranch = app.getString(R.string.app_branch)
        }
    }

    @Test
    fun workbenchListsTheMenusAndOpensOne() { // Workbench tab
        val main = loggedIn()
        // rb_desktop is the Workbench tab of MainActivity.
        screens.tap(main.findViewById<View>(R.id.rb_desktop))
        waitFor("Video surveillance")
        waitFor("Patrol management")
        assertTrue(tapRow(app.getString(R.string.str_local_recordings), "base_lay") is LocalVideoListActivity)
    }
}
