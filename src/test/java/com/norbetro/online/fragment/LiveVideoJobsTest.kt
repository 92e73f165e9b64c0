/*
 * Drives the Live Video tab and the store, camera and device screens end to end under Robolectric.
 * Each test logs in through AppTest and reaches a screen by tapping views or through menuJump or
 * moduleJump. It then types, clicks and follows started activities with the screens helpers, and
 * has backend answer or count HTTP calls. The helpers all, rowOf and shown read views and texts
 * from the current window. watchFirstCamera must run before recordDoorClip, because recording
 * needs a stream that is already playing. Two pieces of process-wide state are reset around each
 * test: ClickHelper's last tap time before it and EventBus sticky events after it.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.norbetro.online.R
import com.norbetro.online.activity.DeviceInfoActivity
import com.norbetro.online.activity.DeviceListActivityNew
import com.norbetro.online.activity.DeviceListSummaryActivity
import com.norbetro.online.activity.FullVideoActivity
import com.norbetro.online.activity.MultiDevicePlayActivity
import com.norbetro.online.activity.StoreSummaryActivity
import com.norbetro.online.activity.store.AddDeviceActivity
import com.norbetro.online.activity.store.StoreEditActivity
import com.norbetro.online.activity.video.FourScreenVideoActivity
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.constant.MenuConfigConstant
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.menuJump
import com.norbetro.online.util.moduleJump
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** Jobs D1-D14: the Live Video tab, stores, cameras and devices. */
@RunWith(RobolectricTestRunner::class)
class LiveVideoJobsTest : AppTest() {

    /** The app-wide double-tap guard keeps the last tap's clock time; each test is a new start. */
    @Before
    fun forgetLastTap() {
        // Reflection sets the private field to zero on the ClickHelper object itself, which is the
        // receiver of setLong. The first tap of this test is then measured against zero, not
        // against the last tap of the test before it.
        ClickHelper::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ClickHelper, 0L)
    }

    @After
    fun forgetStickyRequests() {
        // The default EventBus is a single instance shared by the whole process, and sticky events
        // stay in it after their screens are gone. Clearing them keeps an event posted in one test
        // from reaching a screen that registers in the next test.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Taps the second child (index 1) of the bottom tab group. It then waits until at least one
     * shown camera row with id device_lay exists. It answers the logged-in main screen, which
     * later steps use for menu jumps and tab taps.
     */
    private fun liveTab(): Activity {
        val main = loggedIn()
        screens.tap((screens.view("rg_tabs") as RadioGroup).getChildAt(1))
        until { all("device_lay").isNotEmpty() }
        return main
    }

    /** The shown views with the id [idName] on the current screen, in layout order. */
    private fun all(idName: String, root: View = screens.current.window.decorView): List<View> {
        // An unknown name makes getIdentifier answer 0, so a misspelt id normally gives an empty
        // list, not an exception.
        val id = root.resources.getIdentifier(idName, "id", app.packageName)
        val out = mutableListOf<View>()
        fun walk(v: View) {
            // isShown fails when this view or any ancestor is not VISIBLE, so returning here skips
            // the whole hidden subtree.
            if (!v.isShown) return
            if (v.id == id) out.add(v)
            // The walk is depth first and visits a parent before its children, which gives the
            // layout order the callers rely on.
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The row of the store list (or a view in it) that shows [text]. */
    private fun rowOf(text: String, idName: String): View {
        // Matches the whole label text exactly; first throws NoSuchElementException when no shown
        // row carries that name.
        var v: View = all("name_txt").first { (it as TextView).text.toString() == text }
        // Climbs the parents of the label until one contains a view with idName (findViewById also
        // checks the view itself). The nearest such ancestor is taken, so when several rows hold
        // the id, the label's own row is found first.
        while (v.findViewById<View>(v.resources.getIdentifier(idName, "id", app.packageName)) == null) v = v.parent as View
        return v.findViewById(v.resources.getIdentifier(idName, "id", app.packageName))
    }

    /**
     * The texts of the whole current window; callers only test containment, so their order does
     * not matter here.
     */
    private fun shown() = screens.texts(screens.current.window.decorView)

    private fun tap(v: View): Activity = screens.tap(v)

    @Test
    fun theLiveTabListsStoresSearchesTagsAndStars() { // D1
        liveTab()
        assertTrue(shown().containsAll(listOf("Central Plaza Store", "Entrance camera", "Riverside Store", "Cash desk")))
        // Typing part of a name and letting the queued work run through follow filters the list
        // down to the matching stores.
        screens.type("edit_txt", "River")
        screens.follow()
        assertTrue(shown().contains("Riverside Store"))
        assertFalse(shown().contains("Central Plaza Store"))
        // Clearing the search brings the full list back, so the Central Plaza row can be found for
        // the star tap.
        screens.type("edit_txt", "")
        screens.follow()
        // Central Plaza starts out starred in the backend data, so a tap on its star sends exactly
        // one DELETE to the collection path of its id, S1.
        tap(rowOf("Central Plaza Store", "iv_collection"))
        assertEquals(1, backend.requestsTo("/webapp/stores/collection/S1", "DELETE").size)
        // tab_4 switches the list to tags: the tag names appear and they were loaded with one POST
        // to store_tag/all.
        screens.click("tab_4")
        assertTrue(shown().containsAll(listOf("Format", "Opening")))
        assertEquals(1, backend.requestsTo("/webapp/store_tag/all", "POST").size)
    }

    @Test
    fun aCameraOpensLiveAndItsDeviceIsRenamed() { // D2, D14
        liveTab()
        // The first camera row starts the player. The describe() message shows which screen opened
        // instead if the type check fails.
        val player = tap(all("device_lay").first())
        assertTrue(screens.describe(), player is VideoPlayActivityV4)
        // The list starts the player with load_type 8 and with DV1, the id of the first camera in
        // the backend data.
        assertEquals(8, player.intent.getIntExtra("load_type", 0))
        assertEquals("DV1", player.intent.getStringExtra("KEY_DEVICE_ID"))
        // The store's figures under the player: the period word and its visitor count, then passers-by and sales, each figure beside its label.
        val today = screens.texts(player.findViewById(R.id.data_today))
        // Six texts, three labels each followed by its figure, so the labels sit at indexes 0, 2
        // and 4.
        assertEquals(today.toString(), 6, today.size)
        assertEquals(listOf(app.getString(R.string.today), app.getString(R.string.str_traffic_pass), app.getString(R.string.sales_amount)), listOf(today[0], today[2], today[4]))
        // control_more opens a PopupWindow, not an activity, so the popup comes from Robolectric's
        // record of the latest one and its menu_2 entry is tapped.
        screens.click("control_more")
        val popup = shadowOf(app).latestPopupWindow
        val info = tap(popup.contentView.findViewById(R.id.menu_2))
        assertTrue(info is DeviceInfoActivity)
        assertEquals("Entrance camera", (screens.view("device_name_txt") as TextView).text.toString())
        screens.click("device_name_txt")
        val dialog = ShadowDialog.getLatestDialog()
        // Searches the dialog depth first for the first EditText, which finds the rename field by
        // its type rather than by an id.
        fun editor(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editor(g.getChildAt(it)) } }
        editor(dialog.window!!.decorView)!!.setText("Front door")
        // button1 is the positive button of a platform dialog. Confirming sends a single PATCH
        // carrying the new name, and the info screen then shows that name.
        screens.tap(dialog.findViewById<View>(android.R.id.button1))
        assertEquals("Front door", body(backend.requestsTo("/webapp/devices/DV1", "PATCH").single())["name"].asString)
        assertEquals("Front door", (screens.view("device_name_txt") as TextView).text.toString())
    }

    @Test
    fun aStoreSummaryShowsItsInfoAndEditsIt() { // D3, D4
        liveTab()
        // name_count_lay is the part of the row whose tap opens the store summary.
        val summary = tap(rowOf("Central Plaza Store", "name_count_lay"))
        assertTrue(summary is StoreSummaryActivity)
        // The store info tab fetches the store with one GET and shows its address.
        screens.click("rb_store_info")
        assertTrue(shown().contains("1 Central Plaza"))
        assertEquals(1, backend.requestsTo("/webapp/stores/S1", "GET").size)
        val edit = screens.click("tv_edit_info")
        assertTrue(edit is StoreEditActivity)
        // A tap on the name row opens its editor; the name typed there comes back to the row.
        until { screens.texts(edit.window.decorView).contains("Central Plaza Store") }
        assertTrue(screens.clickText("Central Plaza Store") is com.norbetro.online.activity.EditAdditionInfoActivity)
        screens.type("task_name", "Central Plaza Flagship")
        screens.click("btn_ok")
        // Passes the editor's result back to StoreEditActivity, which writes the returned name
        // into its row.
        screens.returnResult()
        until { screens.texts(edit.window.decorView).contains("Central Plaza Flagship") }
        // Save sends exactly one PATCH with the new name and finishes the edit screen.
        // history.last picks the latest StoreEditActivity even if other screens were started after
        // it.
        screens.click("btn_save")
        val sent = body(backend.requestsTo("/webapp/stores/S1", "PATCH").single())
        assertEquals("Central Plaza Flagship", sent["name"].asString)
        assertTrue(screens.history.last { it is StoreEditActivity }.isFinishing)
    }

    @Test
    fun aStorePlaysOnFourScreensAndOnARandomTour() { // D5, D6, D13
        // Puts the emulated phone on Wi-Fi with free storage before any player opens.
        onWifiWithStorage()
        val main = liveTab()
        val grid = tap(rowOf("Central Plaza Store", "multi_video"))
        assertTrue(grid is FourScreenVideoActivity)
        assertEquals("S1", grid.intent.getStringExtra("CURRENT_SHOP_ID"))
        // Finishing the grid and then following lets the finish take effect, so the main screen is
        // current again.
        grid.finish()
        screens.follow()
        // The desktop tab is on the main screen kept from liveTab. The random tour's label is
        // looked up in the menu config under its router name, RandomVist, so the test does not
        // depend on the label's wording.
        tap(main.findViewById(R.id.rb_desktop))
        val item = MenuConfigConstant.findNameByRouter("RandomVist", main)
        until { shown().contains(item) }
        assertTrue(screens.clickText(item) is MultiDevicePlayActivity)
        // The tour's camera keeps playing: its view gets a frame.
        val camera = all("item_video").first().let { (it as ViewGroup).getChildAt(0) }
        // mframeLuma is read by reflection from the first child view of the tour's item_video. The
        // wait ends once it is zero or more, and the assertion then makes that condition part of
        // the test's result.
        until { ReflectionHelpers.getField<Int>(camera, "mframeLuma") >= 0 }
        assertTrue(ReflectionHelpers.getField<Int>(camera, "mframeLuma") >= 0)
        val full = tap(all("full_screen").first())
        assertTrue(full is FullVideoActivity)
    }

    @Test
    fun theRealtimePatrolListOpensTheInspectionOfACamera() { // D7
        // menuJump starts the realtime tour list from the main screen, and follow answers the
        // screen it started.
        loggedIn().menuJump("RealTimeShopTour")
        assertTrue(screens.follow() is DeviceListActivityNew)
        assertTrue(shown().contains("Entrance camera"))
        tap(all("device_lay").first())
        val started = screens.history.last()
        // The inspection screen is checked by class name. The device DV1 and the patrol type
        // PATROL_REALTIME arrive as extras.
        assertEquals("com.norbetro.online.activity.newactivity.InspectionWayActivity", started.javaClass.name)
        assertEquals("DV1", started.intent.getStringExtra("KEY_DEVICE_ID"))
        assertEquals("PATROL_REALTIME", started.intent.getStringExtra("KEY_PATROL_TASK_TYPE"))
    }

    /**
     * On a phone on Wi-Fi, with free storage, that lets the app use its storage and microphone:
     * the Live Video tab, then its first camera; answers the main screen and the player.
     */
    private fun watchFirstCamera(): Pair<Activity, Activity> {
        onWifiWithStorage()
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val main = liveTab()
        val player = tap(all("device_lay").first())
        // The video fragment is the first VideoBaseFragmentV2 held by the player's fragment
        // manager. Snapshot and recording steps are only tried once the wait sees both its play
        // status and an enabled record button.
        val video = (player as VideoPlayActivityV4).supportFragmentManager.fragments.filterIsInstance<com.norbetro.online.videobase.player.VideoBaseFragmentV2>().first()
        until { video.videoStatus.playStatus && screens.view("video_record_bt").isEnabled } // the stream plays
        return main to player
    }

    /** Records "Door clip" in the camera's [player], then opens the local recordings from [main]. */
    private fun recordDoorClip(main: Activity, player: Activity) {
        // The first press starts recording and shows a toast that begins with the start_record
        // text. The second press stops it and opens a dialog for naming the clip.
        screens.control("video_record_bt")
        assertTrue(toast()!!.startsWith(app.getString(R.string.start_record)))
        screens.control("video_record_bt")
        val naming = ShadowDialog.getLatestDialog()
        naming.findViewById<EditText>(R.id.record_name).setText("Door clip")
        // Confirming saves the clip under the typed name. The player is then finished, so the
        // local playback list opened next from main becomes the current screen.
        screens.tap(naming.findViewById<View>(R.id.configm_btn))
        player.finish()
        main.menuJump("VideoPlaybackLocal")
        screens.follow()
    }

    @Test
    fun aSnapshotAndARecordingOfACameraAreKeptOnThePhone() { // D2, D11, D12
        val (main, player) = watchFirstCamera()
        // capture_icon takes a snapshot of the live picture, which is reported by the
        // capture_succeed toast.
        screens.control("capture_icon")
        assertEquals(app.getString(R.string.capture_succeed), toast())
        // If the snapshot left another screen on top of the player, that screen is closed. takeIf
        // compares by identity, so the player itself stays open.
        screens.history.last().takeIf { it !== player }?.finish()
        recordDoorClip(main, player)
        assertTrue(screens.describe(), shown().containsAll(listOf("Central Plaza Store", "Door clip.mp4")))
        // The clip's row opens its full-screen player, which gets the file name in DEVICE_NAME.
        val played = screens.click("item_lay")
        assertEquals("com.norbetro.online.activity.CloudVideoFullScreenActivit", played.javaClass.name)
        assertEquals("Door clip.mp4", played.intent.getStringExtra("DEVICE_NAME"))
        played.finish()
        // A left swipe uncovers the row's delete button, and deletion asks for a confirmation
        // first.
        screens.swipeLeft(screens.view("swipe_lay"))
        screens.click("swip_delet")
        screens.clickText(app.getString(R.string.confirm))
        assertFalse(shown().contains("Door clip.mp4"))
        screens.current.finish()
        main.menuJump("OnlineShopCapture")
        screens.follow()
        // The snapshot list holds exactly one item, the snapshot taken at the start of this test.
        assertEquals(1, (screens.view("capture_rec") as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount)
        // A shown snapshot has no empty-state page with a reload button under it.
        assertFalse(screens.view("no_content_view").isShown)
    }

    @Test
    fun aCameraTurnsAndTalksAsPressed() { // D2 PTZ and talk
        watchFirstCamera()
        until { screens.view("open_ptz_ver").isEnabled }
        // PlayerImpl keeps every command it has been given. Counting them first lets the test
        // check only the commands sent by this test's presses.
        val before = com.yd.PlayerSdk.PlayerImpl.recordedCommands().size
        screens.click("open_ptz_ver")
        screens.click("zoomin")
        // Lets three seconds of scheduled work run, so commands sent after a delay are recorded
        // too.
        screens.follow(3000)
        screens.click("speaker_ver")
        assertEquals(app.getString(R.string.open_speaker), toast())
        val sent = com.yd.PlayerSdk.PlayerImpl.recordedCommands().drop(before)
        // Two ptz commands come first and then one talk command, in this order, each addressed to
        // channel 0 of device SN10001.
        assertEquals(listOf("yd://SN10001 ch0 ptz 9", "yd://SN10001 ch0 ptz 18", "yd://SN10001 ch0 talk"), sent)
    }

    @Test
    fun storeManagersOfOfflineDevicesAreReminded() { // D8
        loggedIn().moduleJump("DEVICE")
        assertTrue(screens.follow() is DeviceListSummaryActivity)
        // Opens on the offline devices, by store.
        val rows = screens.view("rv_devices")
        // The list's measured size goes into the failure message, so an empty list can be told
        // apart from one that was never laid out.
        assertTrue(screens.describe() + " list ${rows.width}x${rows.height}", shown().containsAll(listOf("Airport Store", "Gate camera")))
        assertFalse(shown().contains("Entrance camera"))
        screens.click("btn_warn")
        screens.clickText(app.getString(android.R.string.ok))
        // The reminder POST carries a body string holding a JSON array of user ids. It holds only
        // u-3, the manager of the store with the offline device.
        val ids = backend.requestsTo("/webapp/message/device_abnormal", "POST").single()["body"].asString
        assertEquals("[\"u-3\"]", ids)
        // The reminder waits ten minutes before the next one.
        screens.click("btn_warn")
        // A second press is refused with the tip toast and, unlike the first, sends no request
        // through the dialog.
        assertEquals(app.getString(R.string.str_warn_store_manager_tip), toast())
        // Leaving the page ends its countdown (its timer would tick on into the next test).
        screens.leave(screens.history.last { it is DeviceListSummaryActivity })
    }

    @Test
    fun aFailedReminderSaysSo() { // D8 error path
        // A 500 answer whose errorDescription is busy: the reminder shows the generic request
        // error toast, not the server's text.
        backend.answer("POST", "/webapp/message/device_abnormal", """{"errorDescription":"busy"}""", 500)
        loggedIn().moduleJump("DEVICE")
        screens.follow()
        screens.click("btn_warn")
        screens.clickText(app.getString(android.R.string.ok))
        assertEquals(app.getString(R.string.str_request_error), toast())
    }

    /** Opens the store picker of AddDevice and taps [store] of [group]: the bind screen opens. */
    private fun addDeviceFor(group: String, store: String): Activity {
        // Starts the add-device store picker from the main screen.
        loggedIn().menuJump("AddDevice")
        assertTrue(screens.follow() is AddDeviceActivity.AddDeviceSelectorActivity)
        // arrow_lay is looked up two parents above the group's picker row and tapped to open the
        // group. Then the store's row is tapped, and tap answers the screen that starts.
        screens.tap((pickerRow(group).parent.parent as View).findViewById(R.id.arrow_lay))
        return screens.tap(pickerRow(store))
    }

    @Test
    fun aDeviceIsBoundToAStoreBySerial() { // D9
        assertTrue(addDeviceFor("East Region", "Riverside Store") is AddDeviceActivity)
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        // ScanUtil is given the text the next scan will answer, and it is cleared right after the
        // scan. The bind screen keeps only the part before the colon, SN10004, as the serial.
        com.huawei.hms.hmsscankit.ScanUtil.setScanText("SN10004:QR-4")
        screens.click("iv_scan_code")
        com.huawei.hms.hmsscankit.ScanUtil.setScanText(null)
        assertEquals("SN10004", (screens.view("et_sn") as TextView).text.toString())
        screens.type("et_ip_camera", "Stockroom camera")
        screens.click("tv_add_device")
        // Exactly one PATCH to devices/bind sends the serial and S2, the id of Riverside Store.
        val sent = body(backend.requestsTo("/webapp/devices/bind", "PATCH").single())
        assertEquals("SN10004", sent["sn"].asString)
        assertEquals("S2", sent["storeId"].asString)
        assertEquals(app.getString(R.string.str_add_device_success), toast())
    }

    @Test
    fun bindingNeedsASerialAndShowsARefusal() { // D9 rules
        addDeviceFor("East Region", "Riverside Store")
        screens.type("et_ip_camera", "Stockroom camera")
        screens.click("tv_add_device")
        // Without a serial, tapping add sends no request to devices/bind with any method.
        assertTrue(backend.requestsTo("/webapp/devices/bind").isEmpty())
        // A 400 answer with an errorCode and errorDescription: the toast shows the server's
        // errorDescription text as it is.
        backend.answer("PATCH", "/webapp/devices/bind", """{"errorCode":"BOUND","errorDescription":"already bound"}""", 400)
        screens.type("et_sn", "SN10001")
        screens.click("tv_add_device")
        assertEquals("already bound", toast())
    }

    @Test
    fun aDeviceIsPointedAtTheShopWifi() { // D10
        val main = loggedIn()
        // The phone is on the device's access point (Wi-Fi), with location on.
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        val info = org.robolectric.shadows.ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("__WIFI_HOST_SET__")
        shadowOf(app.getSystemService(android.net.wifi.WifiManager::class.java)).setConnectionInfo(info)
        shadowOf(app).grantPermissions(android.Manifest.permission.CHANGE_WIFI_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        main.menuJump("DeviceWifiConfig")
        screens.follow()
        // The first next step leaves the intro page, and the second sends the typed Wi-Fi name and
        // password. follow(3000) runs the delayed steps of the exchange with the device.
        screens.click("tv_next_step")
        screens.type("et_wifi_name", "Shop-WiFi")
        screens.type("et_wifi_password", "pw-1234")
        screens.click("tv_next_step")
        screens.follow(3000)
        // The device is asked once for its sysinfo and then sent the Wi-Fi settings. The SSID goes
        // Base64-encoded and the password goes as plain text.
        assertEquals(1, backend.requestsTo("/cgi-bin/config/sysinfo", "GET").size)
        val sent = body(backend.requestsTo("/cgi-bin/config/wifi", "POST").single())
        assertEquals("Shop-WiFi", String(android.util.Base64.decode(sent["ssid"].asString, android.util.Base64.DEFAULT)))
        assertEquals("pw-1234", sent["pass"].asString)
        val done = screens.history.last()
        assertEquals("com.norbetro.online.activity.store.ConfigDeviceSuccessActivity", done.javaClass.name)
        // The success screen gets the serial SN20001, which the test never typed.
        assertEquals("SN20001", done.intent.getStringExtra("DEVICE_SN"))
    }

    @Test
    fun aRecordedClipIsSharedFromItsPlayer() { // D11 share, delete
        val wx = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
        shadowOf(app.packageManager).addActivityIfNotPresent(wx)
        shadowOf(app.packageManager).addIntentFilterForActivity(wx, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("video/*") })
        val (main, player) = watchFirstCamera()
        recordDoorClip(main, player)
        val played = screens.click("item_lay")
        // The clip plays and its controls (the more button among them) hide; a tap on the picture shows them.
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        val picture = views(played.window.decorView).first { it is TextureView }
        // A down and then an up at (1,1) on the TextureView form a tap, which brings the hidden
        // controls back.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // The more button is the one shown ImageView drawn from the platform's ic_menu_more
        // resource. single fails if no ImageView or more than one matches.
        val more = views(played.window.decorView).single { it is ImageView && it.isShown && shadowOf(it.drawable).createdFromResId == android.R.drawable.ic_menu_more }
        tap(more)
        // The share and delete menu is a DialogFragment added under the tag menu.
        val menu = (played as FragmentActivity).supportFragmentManager.findFragmentByTag("menu") as DialogFragment
        tap(menu.requireView().findViewById(R.id.btn_share_wx))
        // screens.outside holds intents that left the app. The last one carries the actual share
        // intent in EXTRA_INTENT.
        val sent = screens.outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video/*", sent.type)
        assertEquals(wx, sent.component)
        // The last segment of the shared URI equals the file name of the clip path given to the
        // player in LODD_KEY.
        assertEquals(java.io.File(played.intent.getStringExtra("LODD_KEY")!!).name, sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
        tap(menu.requireView().findViewById(R.id.btn_del_video))
        // Deleting finishes the player with a result, and returnResult hands it back to the list,
        // which then no longer shows the clip.
        screens.returnResult(played)
        assertFalse(shown().contains("Door clip.mp4"))
    }
}
