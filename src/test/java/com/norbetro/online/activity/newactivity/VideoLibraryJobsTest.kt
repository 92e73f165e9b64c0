/*
 * Runs the video-library jobs against the recorded backend: each test reaches a screen through
 * menu, which makes Wi-Fi the active network, logs in, jumps to a menu key and follows the screen
 * that started. Tests then click rows by text and check the query parameters and request counts
 * the backend logged, together with texts read from the current screen. The last test sets failing
 * answers before the lists load and checks that the server's errorDescription appears as a toast
 * and that no rows show.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import com.norbetro.online.R
import com.norbetro.online.activity.CloudVideoFullScreenActivit
import com.norbetro.online.activity.CloudVideoScannerActivity
import com.norbetro.online.activity.LocalVideoListActivity
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Jobs M1-M5: the video library, recorded-video patrol tasks, the cloud video player, customer tracking, uploads. */
@RunWith(RobolectricTestRunner::class)
class VideoLibraryJobsTest : AppTest() {

    /**
     * Returns the screen the menu key opened; the network is set first so every screen opened
     * after it sees Wi-Fi.
     */
    private fun menu(key: String): Activity {
        // The phone is on Wi-Fi, the network the player streams on without asking.
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        val main = loggedIn()
        main.menuJump(key)
        return screens.follow()
    }

    /**
     * Reads the texts under the current screen's decor view at the time of the call, with no
     * waiting.
     */
    private fun shows(text: String) = screens.texts(screens.current.window.decorView).contains(text)

    @Test
    fun theLibraryOpensUploadsTrackingAndLocalVideos() { // M1
        val library = menu("VideoGallery")
        assertTrue(library is VideoGalleryActivity)
        assertTrue(screens.clickText(app.getString(R.string.txt_video_uploud)) is UploadVideoActivity)
        // Each opened screen is finished so the next text is clicked on the library again.
        screens.current.finish()
        assertTrue(screens.clickText(app.getString(R.string.str_customer_tracking)) is CustomerTrackingActivity)
        screens.current.finish()
        assertTrue(screens.clickText(app.getString(R.string.txt_local_video)) is LocalVideoListActivity)
    }

    @Test
    fun aRecordedPatrolTaskPlaysItsVideos() { // M2, M3
        assertTrue(menu("VideoVisit") is VideoShopActivity)
        assertTrue(shows("Morning display check"))
        assertTrue(shows("Riverside Store"))
        val player = screens.clickText("Morning display check")
        assertTrue(player is CloudVideoScannerActivity)
        // single: the player asks for the task's videos once, filtered by cycle task, store and
        // batch.
        val asked = backend.requestsTo("/webapp/videos/upload_tasks").single()["query"].asJsonObject
        assertEquals("VC1", asked["cycleTaskId"].asJsonArray[0].asString)
        assertEquals("S1", asked["storeIds"].asJsonArray[0].asString)
        assertEquals("VB1", asked["batchId"].asJsonArray[0].asString)
        assertTrue(shows("Entrance 09:00"))
        assertTrue(shows("1/3"))
    }

    @Test
    fun theAreaChosenForRecordedPatrolTasksStaysWhenTheFilterIsConfirmedAgain() { // M2 filter
        menu("VideoVisit")
        val tasks = "/webapp/videos/batch_tasks"
        // Confirms the filter, returns to the list, waits for a new batch-task request and reads
        // the first groupIds value of its query, or null when the query has none.
        fun confirmFilter(): String? {
            val asked = backend.requestsTo(tasks).size
            screens.click("btn_confirm")
            screens.returnResult()
            // The count is taken before confirming and must grow, so an older request is never
            // read by mistake.
            until { backend.requestsTo(tasks).size > asked }
            return backend.requestsTo(tasks).last()["query"].asJsonObject["groupIds"]?.asJsonArray?.get(0)?.asString
        }
        screens.click("filter_icon")
        screens.click("video_choose_area")
        screens.frames()
        val drawer = screens.view("second_frame_lay")
        // Picks the second row of the area grid inside the drawer's second frame, then confirms
        // that frame.
        screens.tapRow(drawer.findViewById<android.widget.AdapterView<*>>(R.id.gridView), 1)
        screens.tap(drawer.findViewById(R.id.btn_confirm))
        val area = confirmFilter()
        assertTrue(area != null)
        // The filter opens on that area; confirmed as it stands, it asks for the same area.
        screens.click("filter_icon")
        // Confirming again without changes must send the same group id, which shows the filter
        // kept the chosen area.
        assertEquals(area, confirmFilter())
    }

    @Test
    fun aTrackedCustomerShowsTheVideosOfTheTrack() { // M4, M3
        assertTrue(menu("CustomerTracking") is CustomerTrackingActivity)
        assertTrue(shows("Zhang Min"))
        assertTrue(screens.clickText("Zhang Min") is CloudVideoScannerActivity)
        // Opening the customer fetches the track's videos by its id, exactly once.
        assertEquals(1, backend.requestsTo("/webapp/videos/upload_tasks/find/trackTask/TT1", "GET").size)
        assertTrue(shows("Entrance 09:00"))
        assertTrue(shows("1/2"))
    }

    @Test
    fun anUploadedVideoPlaysFullScreen() { // M5
        assertTrue(menu("VideoUpload") is UploadVideoActivity)
        assertTrue(shows("Riverside Store"))
        val full = screens.clickText("Riverside Store")
        assertTrue(full is CloudVideoFullScreenActivit)
        // The full-screen player gets a video address ending in the upload's file path, and the
        // device's name.
        assertTrue(full.intent.getStringExtra("LODD_KEY")!!.endsWith("/files/videos/upload-3.mp4"))
        assertEquals("Riverside NVR", full.intent.getStringExtra("DEVICE_NAME"))
    }

    @Test
    fun failedListsShowTheServersWordAndNoRows() { // M2, M4 error paths
        // Answered before the menu opens, so the first load of the batch list fails with 500.
        backend.answer("GET", "/webapp/videos/batch_tasks", """{"errorCode":"BUSY","errorDescription":"videos busy"}""", 500)
        menu("VideoVisit")
        assertTrue(ShadowToast.showedToast("videos busy"))
        assertFalse(shows("Morning display check"))

        // The track-video request is set to fail with 410 before the customer is tapped.
        backend.answer("GET", "/webapp/videos/upload_tasks/find/trackTask/_", """{"errorCode":"GONE","errorDescription":"track gone"}""", 410)
        screens.current.finish()
        (screens.history.first { it is com.norbetro.online.activity.MainActivity }).menuJump("CustomerTracking")
        screens.follow()
        screens.clickText("Zhang Min")
        assertTrue(ShadowToast.showedToast("track gone"))
        // The counter of the track's videos must not appear when its request failed.
        assertFalse(shows("1/2"))
    }
}
