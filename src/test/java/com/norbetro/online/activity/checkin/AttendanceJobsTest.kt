/*
 * Drives the clock-in and attendance-record screens through the app's own menus under Robolectric.
 * The device fix is set with LocationClient.setDeviceLocation, and server answers come from
 * backend. Clock-in tests place the phone, pick the Central Plaza Store from the nearby list, then
 * check the body POSTed to /webapp/attendance/signin or the state of the check-in button. Record
 * tests move the calendar to a day and check the records query. A fix set by standNearCentralPlaza
 * stays until noFix clears it after each test, and each backend.answer is set before the screen
 * that asks is opened.
 */
package com.norbetro.online.activity.checkin

import android.view.MotionEvent
import android.widget.ListView
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.haibin.calendarview.CalendarView
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.NewSpotActivity
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Jobs Q1 (clock in and out) and Q2 (attendance records). */
@RunWith(RobolectricTestRunner::class)
class AttendanceJobsTest : AppTest() {

    /** The phone stands [metres] north of the Central Plaza Store (31.2304, 121.4737). */
    private fun standNearCentralPlaza(metres: Double = 20.0) {
        // Location granted to the app before (the first start asks for it).
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        LocationClient.setDeviceLocation(BDLocation().apply {
            // A degree of latitude spans about 111 km. So the default 20 m adds 20 / 111000 ≈
            // 0.00018° north and 900 m adds ≈ 0.0081°, while longitude stays on the store's.
            latitude = 31.2304 + metres / 111_000.0
            longitude = 121.4737
            radius = 10f
            addrStr = "1 Central Plaza, Shanghai"
        })
    }

    /**
     * The fix is static on LocationClient, so it is cleared after every test so the next test
     * starts without one.
     */
    @After
    fun noFix() = LocationClient.setDeviceLocation(null)

    /**
     * describe() yields one string, as its use as an assertion message shows. So contains() here
     * is a substring test on the whole screen.
     */
    private fun shown() = screens.describe()

    /** Opens the clock-in screen of the Central Plaza Store from the "ClockIn" menu. */
    private fun clockInScreen(): CheckInActivity {
        // The fix is in place before the menu opens, so the nearby-store list can be built from it
        // at once.
        standNearCentralPlaza()
        loggedIn().menuJump("ClockIn")
        // The ClockIn key leads first to the nearby-store list (NewSpotActivity), not straight to
        // the clock-in screen.
        screens.follow()
        assertTrue(screens.current is NewSpotActivity)
        until { shown().contains("Central Plaza Store") }
        val lbs = com.norbetro.online.lbs.BaiduLBSManager.getInstance()
        val data = com.norbetro.online.data.DataManager.getInstance()
        // On failure the message prints the location manager's fix, address and started flag, and
        // the store cache's loaded flag and size. An empty list can then be traced to either the
        // location side or the store side.
        assertTrue("nearby stores listed: ${shown()}\nfix ${lbs.latLng} \"${lbs.location.strAddr}\" started ${lbs.isStarted()}; stores loaded ${data.allStoreLoaded.get()} ${data.allStoreList?.size}",
            shown().contains("Central Plaza Store"))
        assertFalse("Riverside is 2 km away", shown().contains("Riverside Store"))
        screens.clickText("Central Plaza Store")
        // The cast fails the test if tapping the store opened any other screen.
        return screens.current as CheckInActivity
    }

    @Test
    fun clockInWithARemark() { // Q1
        val checkIn = clockInScreen()
        // Waits until the clock-in label is drawn on this screen's own views, i.e. the screen has
        // settled on allowing a clock-in.
        until { screens.texts(checkIn.window.decorView).contains(app.getString(R.string.str_check_in)) }
        // The system pauses a screen before the one it starts resumes (the host here does not):
        // the clock-in screen lets go of the location for the commit screen.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(checkIn)
        screens.click("check_action_lay")
        assertTrue(screens.current is CheckInCommitActivity)
        until { shown().contains("1 Central Plaza") }
        screens.type("et_check_in_remark", "Morning shift")
        screens.click("btn_check_in_commit")
        // The commit is sent asynchronously, hence the wait. single() below also fails if more
        // than one POST was made.
        until { backend.requestsTo("/webapp/attendance/signin", "POST").isNotEmpty() }
        val sent = body(backend.requestsTo("/webapp/attendance/signin", "POST").single())
        assertEquals("S1", sent["storeId"].asString)
        assertEquals("Morning shift", sent["signInDesc"].asString)
        // The phone stands 20 m from the store, inside its range, so the sign-in is not flagged as
        // exceeded.
        assertFalse(sent["signInIsExceeded"].asBoolean)
        // history still holds finished screens; the last commit screen must be finishing once its
        // POST has gone.
        assertTrue(screens.history.last { it is CheckInCommitActivity }.isFinishing)
    }

    @Test
    fun clockInRules() { // Q1: settings refused; out of range
        // The 500 answer is in place before the menu opens, so the very first settings request
        // fails and the generic request-error toast is expected.
        backend.answer("GET", "/webapp/attendance/settings", """{"errorDescription":"busy"}""", 500)
        loggedIn().menuJump("ClockIn")
        screens.follow()
        assertEquals(app.getString(R.string.str_request_error), toast())
        // Closes the screen left from the refused attempt so the second menuJump starts from the
        // main screen.
        screens.current.finish()

        // Allows 500 m and forbids clock-ins beyond it. The later move to 900 m is therefore out
        // of range, and the screen must swap to the cannot-check-in label and disable the button.
        backend.answer("GET", "/webapp/attendance/settings", """{"distance": 500, "isExceededIsAllowSignIn": false, "isOverDay": false, "isMustSnap": false}""")
        val checkIn = clockInScreen()
        standNearCentralPlaza(900.0) // walked away
        until { screens.texts(checkIn.window.decorView).contains(app.getString(R.string.str_cannot_check_in)) }
        assertFalse(checkIn.findViewById<android.view.View>(R.id.check_action_lay).isEnabled)
    }

    @Test
    fun aClockInOfTheDayBeforeIsFetchedAgainOnce() { // Q1: a new day
        // 24 × 3 600 000 ms back: a last clock-in exactly one day old.
        val yesterday = System.currentTimeMillis() - 24 * 3600_000L
        backend.answer("GET", "/webapp/attendance/records/last", """{"storeId": "S1", "signInTime": $yesterday}""")
        val checkIn = clockInScreen()
        until { screens.texts(checkIn.window.decorView).contains(app.getString(R.string.str_check_in)) }
        screens.follow(2000)
        // The first load (asked again as the screen resumes) and one more for the new day, not a
        // request after every refresh.
        val loads = backend.requestsTo("/webapp/attendance/records/last").size
        // After 2000 ms of running, three loads is the ceiling. Reloading on every refresh tick
        // would pass it.
        assertTrue("$loads loads", loads <= 3)
        assertTrue(screens.texts(checkIn.window.decorView).contains(app.getString(R.string.str_check_in)))
    }

    /** Taps [day] of the month shown by the records calendar, going back to [year]/[month] first. */
    private fun tapDay(year: Int, month: Int, day: Int) {
        val calendar = screens.view("calendar_view") as CalendarView
        // Months are compared as year × 12 + month, e.g. 2026/12 → 24324. The arrows are tapped
        // until the shown month equals the wanted one.
        while (calendar.selectedCalendar.year * 12 + calendar.selectedCalendar.month > year * 12 + month) screens.click("tv_previous")
        while (calendar.selectedCalendar.year * 12 + calendar.selectedCalendar.month < year * 12 + month) screens.click("tv_next")
        // Reads CalendarView's private float fields by reflection; getDeclaredField throws if the
        // name is absent.
        fun px(name: String) = CalendarView::class.java.getDeclaredField(name).apply { isAccessible = true }.getFloat(calendar)
        // The month argument is 1-based, hence month - 1 for java.util.Calendar.
        val first = java.util.Calendar.getInstance().apply { clear(); set(year, month - 1, 1) }
        // Index in a Sunday-first grid. Dec 1 2026 is a Tuesday (DAY_OF_WEEK 3), so day 15 gives 3
        // - 1 + 15 - 1 = 16: column 2, row 2.
        val cell = first.get(java.util.Calendar.DAY_OF_WEEK) - 1 + day - 1
        // Centre of the column inside the padding: for cell 16, 2.5 column widths from the left
        // padding.
        val x = calendar.paddingLeft + (calendar.width - calendar.paddingLeft - calendar.paddingRight) / 7f * (cell % 7 + 0.5f)
        // Skips the week bar, then goes to the middle of the row. For cell 16 that is 2.5 row
        // heights down.
        val y = calendar.paddingTop + px("weekBarHeight") + px("rowHeight") * (cell / 7 + 0.5f)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A DOWN and an UP at the same point read as a tap to the calendar.
            calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        screens.follow()
    }

    @Test
    fun attendanceRecordsOfADay() { // Q2
        loggedIn().menuJump("ClockInRecord")
        screens.follow()
        assertTrue(screens.current is CheckInRecordsActivity)
        tapDay(2026, 12, 15)
        screens.click("expand_btn") // the week only: room for the day's records
        until { shown().contains("Riverside Store") }
        val texts = shown()
        assertTrue(texts, texts.contains("Central Plaza Store"))
        assertTrue(texts, texts.contains("Morning shift"))
        val query = body(backend.requestsTo("/webapp/attendance/records", "POST").first())
        // The records query names only the logged-in user.
        assertEquals("u-1", query["userIds"].asJsonArray.single().asString)
    }

    @Test
    fun attendanceRecordsRefused() { // Q2 error path
        backend.answer("POST", "/webapp/attendance/records", """{"errorDescription":"busy"}""", 500)
        loggedIn().menuJump("ClockInRecord")
        screens.follow()
        // The records request fails asynchronously, so the test waits for any toast before
        // checking its text.
        until { toast() != null }
        assertEquals(app.getString(R.string.str_request_error), toast())
    }
}
