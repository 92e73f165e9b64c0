package com.norbetro.online.fragment.dynamic

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.norbetro.online.R
import com.norbetro.online.activity.DeviceListSummaryActivity
import com.norbetro.online.activity.MainActivity
import com.norbetro.online.activity.checkin.CheckInActivity
import com.norbetro.online.activity.newactivity.DynamicActivity
import com.norbetro.online.activity.newactivity.NewTaskDetailsActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.OverallSituationAlertDialog
import com.norbetro.online.jpush.MyJPushMessageReceiver
import com.norbetro.online.jpush.PushReceiverActivity
import com.norbetro.online.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Jobs B6-B8: the message centre, pushes as they arrive and open, and the vendor-channel click. */
@RunWith(RobolectricTestRunner::class)
class MessageJobsTest : AppTest() {

    /**
     * Reads the current window's texts afresh on every call, so the result reflects whatever
     * screen is current after the latest follow.
     */
    private fun shown() = screens.texts(screens.current.window.decorView)

    /**
     * until polls for at most 20 s without failing, so the assert repeats the check; on a timeout
     * the message names the screen class and lists all its texts.
     */
    private fun waitFor(text: String) {
        until { text in shown() }
        assertTrue("\"$text\" on ${screens.current.javaClass.simpleName}: ${shown()}", text in shown())
    }

    /** The innermost row of a list on the current screen that shows [text]. */
    private fun row(text: String): View {
        // Yields every view whose parent is a RecyclerView in depth-first pre-order, so a row of a
        // nested list comes after the outer row that holds it.
        fun rows(v: View): Sequence<View> = sequence {
            if (v.parent is RecyclerView) yield(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(rows(v.getChildAt(i)))
        }
        // Because of that order, lastOrNull picks the innermost matching row; when sibling rows
        // both match, it picks the later one.
        return rows(screens.current.window.decorView).lastOrNull { text in screens.texts(it) }
            ?: error("no row \"$text\" on ${screens.current.javaClass.simpleName}: ${shown()}")
    }

    /**
     * The cast throws if tapping new_message_lay leads anywhere but DynamicActivity.
     */
    private fun messageCentre(): DynamicActivity {
        loggedIn()
        return screens.click("new_message_lay") as DynamicActivity
    }

    /** Picks entry [position] of the manage menu (read all, manage) of the message centre. */
    private fun manageMenu(centre: DynamicActivity, position: Int) {
        screens.click("manage_all")
        // manageDialog is private, so it is read by reflection; its listView exists only once the
        // popup has been shown by the click above, and the !! throws otherwise.
        val menu = DynamicActivity::class.java.getDeclaredField("manageDialog").apply { isAccessible = true }.get(centre) as ListPopupWindow
        screens.tapRow(menu.listView!!, position)
    }

    /**
     * Page 0 is the business tab, 1 device alarms and 2 operation alerts, as the tab tests assert.
     */
    private fun page(centre: DynamicActivity) = centre.findViewById<ViewPager2>(R.id.vb2_dynamic).currentItem

    /** The view [idName] of the message page shown now. */
    private fun onPage(centre: DynamicActivity, idName: String): View {
        // The fragments' "type" argument is one-based, so page 1 (device alarms) maps to type 2.
        val type = page(centre) + 1
        val fragment = centre.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().first { it.arguments?.getInt("type") == type }
        // Each page fragment has its own copy of views such as ll_select_all, so the view is
        // looked up in the fragment shown now rather than in the whole window.
        return fragment.requireView().findViewById(app.resources.getIdentifier(idName, "id", app.packageName))
    }

    /**
     * msgId "msg-1" is the id that readMarks looks for, and storeId "S1" is what the check-out
     * push passes on.
     */
    private fun pushContent(category: String, objectId: String) = mapOf(
        "msgId" to "msg-1", "objectId" to objectId, "objectCategory" to category, "storeId" to "S1", "extras" to "{}")

    /**
     * Counts the read marks for msg-1 across the whole test, so asserting 1 also catches a second,
     * duplicate mark.
     */
    private fun readMarks() = backend.requests().count { it["method"].asString == "PUT" && it["path"].asString.endsWith("/msg-1/state/READ") }

    @Test
    fun businessMessagesListOpenAndReadAll() { // B6
        val centre = messageCentre()
        waitFor("You were given the task Weekly hygiene patrol")
        // The unread mark is visible before read-all and is expected to turn INVISIBLE afterwards.
        assertEquals(View.VISIBLE, screens.view("iv_dynamic_msg").visibility)
        // A tap marks the message read and opens its task.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION) // TK1 is a live patrol: the user allows location
        // Exactly one PUT to msg-1's READ path must follow this single tap.
        val task = screens.tap(row("You were given the task Weekly hygiene patrol"))
        assertTrue(task is NewTaskDetailsActivity)
        assertEquals("TK1", task.intent.getStringExtra("TaskId"))
        assertEquals(1, readMarks())
        // Finishing the task and following returns the current screen to the centre, where
        // manageMenu clicks manage_all.
        task.finish()
        screens.follow()
        // Read all marks this tab's messages read and takes away its unread mark.
        manageMenu(centre, 0)
        until { backend.requestsTo("/webapp/message/read/all", "PUT").isNotEmpty() }
        // Read-all is scoped by the tab's type name, sent as the raw query.
        assertEquals("type=MSG_TYPE", backend.requestsTo("/webapp/message/read/all", "PUT").last()["rawQuery"].asString)
        until { screens.view("iv_dynamic_msg").visibility == View.INVISIBLE }
        assertEquals(View.INVISIBLE, screens.view("iv_dynamic_msg").visibility)
    }

    @Test
    fun deviceAlarmsAreMarkedReadAndDeleted() { // B6: device-alarm tab
        val centre = messageCentre()
        screens.click("rb_device_alarm")
        assertEquals(1, page(centre))
        waitFor("Channel offline - Stockroom went offline")
        screens.tap(row("Channel offline - Stockroom went offline"))
        // Tapping an alarm row marks that alarm read through its own path, here DA1.
        until { backend.requestsTo("/webapp/message/deviceAlarm/read/DA1", "PUT").isNotEmpty() }
        // Manage: select all and delete.
        manageMenu(centre, 1)
        screens.tap(onPage(centre, "ll_select_all"))
        screens.tap(onPage(centre, "btn_delete"))
        // Delete asks first; its confirm deletes.
        assertTrue(centre.getString(R.string.txt_sure_delete) in screens.describe())
        screens.clickText(centre.getString(R.string.btn_confirm))
        until { backend.requestsTo("/webapp/message/device/alarm/delete", "POST").isNotEmpty() }
        // The body is parsed and re-serialised so that spacing does not matter; the ids must be
        // DA1 then DA2, both rows selected by select-all.
        assertEquals("[\"DA1\",\"DA2\"]", JsonParser.parseString(backend.requestsTo("/webapp/message/device/alarm/delete", "POST").last()["body"].asString).toString())
        until { "Channel offline - Stockroom went offline" !in shown() }
        assertTrue(ShadowToast.showedToast(centre.getString(R.string.delete_success)))
    }

    @Test
    fun operationAlertsAreListedAndMarkedRead() { // B6: operation-alert tab
        val centre = messageCentre()
        screens.click("rb_operation_alert")
        assertEquals(2, page(centre))
        // The row's title is two strings joined with no separator.
        val title = centre.getString(R.string.str_traffic_in) + centre.getString(R.string.str_warning_v2)
        waitFor(title)
        screens.tap(row(title))
        until { backend.requestsTo("/webapp/message/operationAlarm/read/OA1", "PUT").isNotEmpty() }
        // Exactly one mark-read request is expected for a single tap.
        assertEquals(1, backend.requestsTo("/webapp/message/operationAlarm/read/OA1", "PUT").size)
    }

    @Test
    fun failedAnswersShowTheirMessage() { // B6: the list and read-all fail
        // Both answers are 500s whose errorDescription is what the app must show as a toast.
        backend.answer("GET", "/webapp/message/page", "{\"errorDescription\":\"Messages are resting\"}", 500)
        backend.answer("PUT", "/webapp/message/read/all", "{\"errorDescription\":\"Try again later\"}", 500)
        val centre = messageCentre()
        until { ShadowToast.showedToast("Messages are resting") }
        assertTrue(ShadowToast.showedToast("Messages are resting"))
        // Type 1 is the business page; a failed list leaves it on its no-content view.
        val business = centre.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().first { it.arguments?.getInt("type") == 1 }
        assertEquals(View.VISIBLE, business.requireView().findViewById<View>(R.id.no_content_view).visibility)
        manageMenu(centre, 0)
        until { ShadowToast.showedToast("Try again later") }
        assertTrue(ShadowToast.showedToast("Try again later"))
        // A failed read-all leaves the unread mark visible.
        assertEquals(View.VISIBLE, screens.view("iv_dynamic_msg").visibility)
    }

    @Test
    fun aUserWithoutNewsSeesTheEmptyPage() { // B6: a first page without a list
        // A first page with a null content list and a total of 0.
        backend.answer("GET", "/webapp/message/page", """{"content":null,"metadata":{"totalElements":0}}""")
        loggedIn()
        // The toast count is taken before the centre opens, so the last assert proves that an
        // empty page raises no toast; the latest toast's text is the failure message.
        val toasts = ShadowToast.shownToastCount()
        val centre = screens.click("new_message_lay") as DynamicActivity
        val business = centre.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().first { it.arguments?.getInt("type") == 1 }
        until { business.requireView().findViewById<View>(R.id.no_content_view).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, business.requireView().findViewById<View>(R.id.no_content_view).visibility)
        assertEquals(ShadowToast.getTextOfLatestToast()?.toString(), toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun pushesRefreshTheUnreadMarkAndOpenTheirScreens() { // B7
        loggedIn()
        // The receiver's callbacks are called directly with app as their context.
        val receiver = MyJPushMessageReceiver()
        // Builds the extras as a NOTICE of the given category, calls the open callback, and
        // returns the screen that following settles on.
        fun open(category: String, objectId: String): Activity {
            receiver.onNotifyMessageOpened(app, NotificationMessage().apply {
                notificationExtras = Gson().toJson(mapOf("msgContent" to pushContent(category, objectId), "noticeType" to category, "type" to "NOTICE"))
            })
            return screens.follow()
        }
        // Counts unread-count requests before the arrival, so the next checks see a new one
        // triggered by it.
        val counts = backend.requestsTo("/webapp/message/unRead/count").size
        receiver.onNotifyMessageArrived(app, NotificationMessage())
        until { backend.requestsTo("/webapp/message/unRead/count").size > counts }
        assertTrue(backend.requestsTo("/webapp/message/unRead/count").size > counts)

        // A device push opens the centre on its device-alarm page.
        val alarms = open("NOTICE_DEVICE_TYPE", "DA1") as DynamicActivity
        assertEquals(1, page(alarms))
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION) // TK1 is a live patrol: the user allows location
        val task = open("NOTICE_RECEIVE_TASK", "TK1")
        assertTrue(task is NewTaskDetailsActivity)
        assertEquals("TK1", task.intent.getStringExtra("TaskId"))
        until { readMarks() == 1 }
        assertEquals(1, readMarks())
        // The check-out push carries the store id from pushContent into the check-in screen.
        val checkOut = open("NOTICE_CHECK_OUT_TODO", "S1")
        assertTrue(checkOut is CheckInActivity)
        assertEquals("S1", checkOut.intent.getStringExtra("KEY_STORE_ID"))
        // A category the app does not list opens the alert screen with type LOW_VERSION.
        val unknown = open("NOTICE_OF_A_LATER_VERSION", "X1")
        assertTrue(unknown is OverallSituationAlertDialog)
        assertEquals("LOW_VERSION", unknown.intent.getStringExtra("type"))
    }

    @Test
    fun vendorPushClickStartsTheAppAndOpensTheTask() { // B8
        backend.login("DEMO", "demo", "Secret-1")
        // With appRunning false, the click is expected to bring up MainActivity before the task,
        // as the history assert shows.
        DataManager.getInstance().appRunning = false
        // The payload has the vendor-channel shape: msg_id, title and content, rom_type and
        // n_extras carrying the same NOTICE content as a JPush open.
        val payload = Gson().toJson(mapOf("msg_id" to "58", "n_title" to "New task", "n_content" to "You were given a task", "rom_type" to 2,
            "n_extras" to mapOf("msgContent" to pushContent("NOTICE_RECEIVE_TASK", "TK1"), "noticeType" to "NOTICE_RECEIVE_TASK", "type" to "NOTICE")))
        screens.start(Intent(app, PushReceiverActivity::class.java).putExtra("JMessageExtra", payload))
        // The opened message id 58 must be reported to JPushInterface.
        assertTrue("58" in JPushInterface.recordedOpenedMessages().toString())
        assertTrue(screens.history.any { it is MainActivity })
        val task = screens.history.last { it is NewTaskDetailsActivity }
        assertEquals("TK1", task.intent.getStringExtra("TaskId"))
        until { readMarks() == 1 }
        assertEquals(1, readMarks())
    }

    @Test
    fun aColdDeviceAlarmPushListsEachStoreOnce() { // B8 / D: the new Main refreshes the stores again under the open list
        loggedIn() // the process ran the app before; its stores were loaded once
        DataManager.getInstance().appRunning = false
        val payload = Gson().toJson(mapOf("msg_id" to "59", "n_title" to "Device alert", "n_content" to "A camera is offline", "rom_type" to 2,
            "n_extras" to mapOf("msgContent" to pushContent("NOTICE_DEVICE_ABNORMAL", "S1"), "noticeType" to "NOTICE_DEVICE_ABNORMAL", "type" to "NOTICE")))
        screens.start(Intent(app, PushReceiverActivity::class.java).putExtra("JMessageExtra", payload))
        val list = screens.history.last { it is DeviceListSummaryActivity } as DeviceListSummaryActivity
        // Follows for 3000 ms so the new Main's second store refresh also arrives under the list.
        screens.follow(3000)
        val rows = screens.texts(list.window.decorView)
        // A duplicated store would show two rows starting with "Airport Store".
        assertEquals(rows.toString(), 1, rows.count { it.startsWith("Airport Store") })
        assertEquals(1, list.hasOfflineStoreCount)
        screens.leave(list)
    }

    @Test
    fun vendorPushClickWithoutContentClosesAtOnce() { // B8: no payload
        backend.login("DEMO", "demo", "Secret-1")
        // No JMessageExtra: the screen must finish at once, and a history of size 1 means it
        // started nothing.
        val screen = screens.start(Intent(app, PushReceiverActivity::class.java))
        assertTrue(screen.isFinishing)
        assertEquals(1, screens.history.size)
    }
}
