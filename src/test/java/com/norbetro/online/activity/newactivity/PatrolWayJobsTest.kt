/*
 * Drives the patrol-way jobs end to end under Robolectric: each test logs in, opens a menu or
 * screen through the shared screens helper, taps views by id or text, and checks both the intents
 * the app asks to start and the requests the backend logged. The helpers build on one another:
 * onSiteWay runs nearbyStores, which places the device near the store before the menu jump, so the
 * list can locate at once. requested polls the main looper until a screen asks to start another,
 * so intents can be checked without opening other jobs' screens, and covered pauses and stops a
 * screen as a full-screen picker would. The @Before and @After steps reset process-wide state (the
 * tap guard, device location, places, the config flag and sticky events), so no test depends on
 * the order tests run in.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.mapapi.search.core.Places
import com.cjt2325.cameralibrary.JCameraView
import com.norbetro.online.R
import com.norbetro.online.activity.CaptureScoreActivityV2
import com.norbetro.online.activity.CloudVideoScannerActivity
import com.norbetro.online.activity.VideoPlayActivityV3
import com.norbetro.online.activity.selector.TemplateSelectorActivity
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.menuJump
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/**
 * Jobs E4 (a nearby store for an on-site patrol), E1 (the patrol way and template: on site, realtime,
 * recorded; a linked task or draft) and E14 (the template sheet of the live player). E13, the old
 * template list, is started by nothing in the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp") // a tall phone: the way screen shows its drafts and tasks
class PatrolWayJobsTest : AppTest() {

    /** The app-wide double-tap guard keeps the last tap's clock time; each test is a new start. */
    @Before
    fun forgetLastTap() {
        // Writes the field by reflection on the ClickHelper object, so the first tap of a test is
        // timed against zero and not against a tap from the previous test.
        ClickHelper::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ClickHelper, 0L)
    }

    @After
    fun forget() {
        // Drops the location set by standNearCentralPlaza, so a later test that sets none is not
        // located by accident.
        LocationClient.setDeviceLocation(null)
        // Forgets the map places registered by theMapPicksThePlaceTheStoresAreNear.
        Places.clear()
        com.norbetro.online.config.AppConfig.customizedConfig = false // a new start of the process
        // The default bus is a process-wide singleton, so sticky events would otherwise carry one
        // test's state into the next.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Describes the current screen afresh on each call, so checks always see the latest layout.
     */
    private fun shown() = screens.describe()

    private fun showsAll(vararg texts: String) {
        // Waits until every text is present, then asserts each one on its own, so a failure names
        // the missing text and prints the whole screen.
        until { texts.all { shown().contains(it) } }
        texts.forEach { assertTrue("\"$it\" on\n${shown()}", shown().contains(it)) }
    }

    /** The phone stands [metres] north of the Central Plaza Store (31.2304, 121.4737); location granted before. */
    private fun standNearCentralPlaza(metres: Double = 20.0) {
        // Granted before the location is set, so the store list finds permission already given and
        // does not stop to ask.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        LocationClient.setDeviceLocation(BDLocation().apply {
            // Takes one degree of latitude as about 111 km: the default 20 m adds about 0.00018
            // degrees, and 50_000 m adds about 0.45 degrees.
            latitude = 31.2304 + metres / 111_000.0
            longitude = 121.4737
            radius = 10f
            addrStr = "1 Central Plaza, Shanghai"
        })
    }

    /** The nearby stores of the "LiveShopTour" menu, once located. */
    private fun nearbyStores(): Activity {
        standNearCentralPlaza()
        loggedIn().menuJump("LiveShopTour")
        assertTrue(screens.follow() is NewSpotActivity)
        // Waiting for the store's name means the location has been used and the nearby list has
        // loaded.
        showsAll("Central Plaza Store")
        return screens.current
    }

    /** The way screen of the on-site patrol of the Central Plaza Store, its linked tasks loaded. */
    private fun onSiteWay(): InspectionWayActivity {
        nearbyStores()
        screens.clickText("Central Plaza Store")
        // Tapping a store sends a config request first, so the way screen opens later and has to
        // be waited for.
        until { screens.current is InspectionWayActivity }
        // A linked task's title; once it shows, the task list request has answered.
        showsAll("Central Plaza morning walk")
        return screens.current as InspectionWayActivity
    }

    /** The shown views with the id [idName] on the current screen, in layout order. */
    private fun all(idName: String): List<View> {
        // Resolves the layout id from its name at run time, so callers can pass ids as plain
        // strings.
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        val out = mutableListOf<View>()
        fun walk(v: View) {
            // A hidden view ends the walk of its subtree, since none of its children can be shown
            // either; this keeps rows of gone panels out of the result.
            if (!v.isShown) return
            if (v.id == id) out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // Starts at the decor view, so views in the window's own frame are included as well.
        walk(screens.current.window.decorView)
        return out
    }

    /**
     * The screen [from] asks to open next, as the app asked for it, not opened yet (the scoring and
     * player screens are other jobs': a test opens one only to see that it starts).
     */
    private fun requested(from: Activity): Intent {
        var next: Intent? = null
        // Gives up after 15 s of wall-clock time; each pass advances the main looper 100 ms and
        // sleeps 20 ms, giving background work time to post back.
        val deadline = System.currentTimeMillis() + 15_000
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            // Takes the next started intent from the shadow's queue without starting its activity.
            next = shadowOf(from).nextStartedActivity
        }
        // On a timeout the error names the screen that should have asked and prints what it shows.
        return next ?: error("nothing started from ${from.javaClass.name}:\n${shown()}")
    }

    /** A phone stops the screen that a full-screen one covers (this host leaves it resumed). */
    private fun covered(activity: Activity) {
        // Pause comes before stop, the order a covered activity goes through; performStop is
        // reached by reflection because no public call exists for it.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity)
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, activity, "performStop",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "covered"))
    }

    /** Opens the template picker of the way screen [way] and picks [name], as a user taps its row. */
    private fun pickTemplate(way: Activity, name: String) {
        // click returns the screen it opened, here the template selector.
        assertTrue(screens.click("re_template") is TemplateSelectorActivity)
        showsAll("Store hygiene", "Opening checklist")
        // The way screen is covered only once the picker's rows are shown, matching what a phone
        // does while the picker is on top.
        covered(way)
        // Compares the trimmed label as a whole, so a name that is the start of another does not
        // pick the wrong row; first throws if no row matches.
        val row = all("item_name").first { (it as TextView).text.toString().trim() == name }
        screens.tap(row, 0)
    }

    /**
     * Checks that only near stores are listed, that the address is shown, that the store tap sends
     * exactly one config request, and the extras the way screen opens with.
     */
    @Test
    fun aNearbyStoreStartsAnOnSitePatrol() { // E4
        nearbyStores()
        // Riverside lies beyond reach of the phone's position, so its absence shows the list
        // filters by distance.
        assertFalse("Riverside is 2 km away", shown().contains("Riverside Store"))
        assertEquals("1 Central Plaza, Shanghai", (screens.view("tv_location") as TextView).text.toString())
        // Counted before the tap because the main screen has already sent this request; afterwards
        // exactly one more is expected.
        val configAsked = backend.requestsTo("/webapp/patrol_reports/customized/config", "GET").size // the main screen asks too
        screens.clickText("Central Plaza Store")
        until { screens.current is InspectionWayActivity }
        val way = screens.current
        assertTrue(shown(), way is InspectionWayActivity)
        assertEquals(configAsked + 1, backend.requestsTo("/webapp/patrol_reports/customized/config", "GET").size)
        // The way screen gets the store's id and name, the on-site choose type and the live patrol
        // type as extras.
        assertEquals("S1", way.intent.getStringExtra("KEY_STORE_ID"))
        assertEquals("Central Plaza Store", way.intent.getStringExtra("KEY_STORE_NAME"))
        assertEquals(InspectionWayActivity.SPOT_TYPE, way.intent.getIntExtra("choose_type", 0))
        assertEquals("PATROL_LIVE", way.intent.getStringExtra("KEY_PATROL_TASK_TYPE"))
    }

    @Test
    fun farFromEveryStoreTheEmptyListSaysSo() { // E4 / Q1: no store within reach
        // 50 km north, about 0.45 degrees of latitude, leaves every store out of reach.
        standNearCentralPlaza(50_000.0)
        loggedIn().menuJump("LiveShopTour")
        screens.follow()
        showsAll(app.getString(R.string.txt_no_content))
        // A height above zero shows the empty-state view was laid out visible, not just present in
        // the tree.
        assertTrue(screens.view("ll_nodata").height > 0)
    }

    @Test
    fun theMapPicksThePlaceTheStoresAreNear() { // E4: adjust the location on the map
        // Both places are registered before the list opens so the map search can return them; only
        // the first is near the phone.
        Places.add("Plaza Mall", "3 Central Plaza", "Shanghai", "Shanghai", 310101, 31.2310, 121.4740)
        Places.add("River Road Mall", "90 River Road", "Shanghai", "Shanghai", 310101, 31.2405, 121.4901)
        nearbyStores()
        assertTrue(screens.click("tv_location") is MapLocationActivity)
        showsAll("Plaza Mall", "3 Central Plaza")
        assertFalse("2 km from the phone", shown().contains("River Road Mall"))
        // Picking a place finishes the map screen; returnResult then hands its result to the store
        // list.
        val map = screens.clickText("Plaza Mall")
        assertTrue(map.isFinishing)
        screens.returnResult(map)
        assertTrue(screens.current is NewSpotActivity)
        // The list shows the picked address and still finds the store near it.
        assertEquals("3 Central Plaza", (screens.view("tv_location") as TextView).text.toString())
        assertTrue(shown().contains("Central Plaza Store"))
    }

    /**
     * Checks the way screen's four sections, the task query and draft search it sent, then the
     * intent a picked template asks for.
     */
    @Test
    fun theWayScreenStartsAnOnSiteTemplatePatrol() { // E1 (SPOT)
        val way = onSiteWay()
        showsAll(app.getString(R.string.inspection_with_template), app.getString(R.string.custom_patrol_xml),
            app.getString(R.string.str_draft), app.getString(R.string.patrol_task_doing))
        // The query of the first task request; each parameter holds an array of values.
        val tasks = backend.requestsTo("/webapp/tasks/rel/user", "GET").first()["query"].asJsonObject
        assertEquals("S1", tasks["storeId"].asJsonArray[0].asString)
        assertEquals("PATROL_LIVE", tasks["taskSubType"].asJsonArray[0].asString)
        assertEquals("TODO", tasks["status"].asJsonArray[0].asString)
        // The draft search is a POST, so its store ids and patrol types sit in the body, not in
        // the query.
        val drafts = body(backend.requestsTo("/webapp/patrol_reports/drafts", "POST").first())
        assertEquals("S1", drafts["storeIds"].asJsonArray[0].asString)
        assertEquals("PATROL_LIVE", drafts["patrolType"].asJsonArray[0].asString)

        pickTemplate(way, "Store hygiene")
        val scoring = requested(way)
        assertEquals(NewSpotShopActivity::class.java.name, scoring.component!!.className)
        assertEquals("S1", scoring.getStringExtra("KEY_STORE_ID"))
        assertEquals("Central Plaza Store", scoring.getStringExtra("KEY_STORE_NAME"))
        assertEquals("T1", scoring.getStringExtra("TEMPLATE_ID"))
        assertEquals("Store hygiene", scoring.getStringExtra("TEMPLATE_NAME"))
        // Starting the intent shows that the scoring screen opens with these extras.
        assertTrue(screens.start(scoring) is NewSpotShopActivity)
    }

    @Test
    fun aCustomOnSitePatrolCapturesAnItemScoresItAndSavesADraft() { // E1 (SPOT, custom)
        val way = onSiteWay()
        // The custom section asks for the scoring screen with no template picked.
        screens.tap(screens.view("re_custom"), 0)
        val scoring = requested(way)
        assertEquals(NewSpotShopActivity::class.java.name, scoring.component!!.className)
        assertEquals(5, scoring.getIntExtra("load_type", 0))
        assertEquals("S1", scoring.getStringExtra("KEY_STORE_ID"))
        assertEquals("", scoring.getStringExtra("TEMPLATE_ID"))
        // The way screen finishes itself once it has asked for the custom scoring screen.
        assertTrue(way.isFinishing)
        // The custom patrol starts empty: its first item is a capture, scored on the capture screen.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        backend.server.installTrust() // the photo goes to the stand-in's HTTPS side, as OSS does
        val patrol = screens.start(scoring)
        // Saving stays disabled while the patrol holds no items; it is enabled only after the
        // scored capture is added.
        assertFalse(screens.view("save_to_draft").isEnabled)
        val camera = screens.click("ll_take")
        assertTrue(camera is VideoRecordV2)
        // Walks the camera screen level by level, each step replacing a level with all children of
        // its groups and stopping at an empty level; single fails unless exactly one camera view
        // is found.
        val jCamera = generateSequence(listOf(camera.window.decorView)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() }.takeIf { it.isNotEmpty() } }
            .flatten().filterIsInstance<JCameraView>().single()
        // Taps the capture layout's second child, the control this test uses to take the photo.
        screens.tap((jCamera.captureLayout as ViewGroup).getChildAt(1))
        screens.returnResult(screens.history.last()) // the editor keeps the photo
        // The capture-and-score screen opens only after the editor's result is handled, hence the
        // wait.
        until { screens.history.last() is CaptureScoreActivityV2 }
        val capture = screens.history.last()
        // The photo goes to an item of the enterprise's own list, scored 8 of its 10.
        screens.click("add_score_lay")
        showsAll("Expired goods on the shelf") // deductions first; the scored items on the other mode
        // Switches the item list from deductions to scored items, where the wanted item is found.
        screens.click("rb_2")
        showsAll("Fitting rooms are tidy")
        screens.clickText("Fitting rooms are tidy")
        screens.click("tv_confirm")
        // Hands the chosen item back to the capture screen.
        screens.returnResult()
        showsAll("Fitting rooms are tidy")
        // 8 points of the item's 10; the saved draft must carry 8.0.
        screens.type("score_add_et", "8")
        screens.click("confirm_txt")
        screens.returnResult(capture)
        // Waits for both the return to the patrol and the enabled save button, since the item can
        // arrive after the screen is current again.
        until { screens.current === patrol && screens.view("save_to_draft").isEnabled }
        screens.click("save_to_draft")
        until { backend.requestsTo("/webapp/patrol_reports", "POST").isNotEmpty() }
        // single requires that saving sent exactly one report.
        val draft = body(backend.requestsTo("/webapp/patrol_reports", "POST").single())
        assertEquals("UNCOMMITTED", draft["status"].asString)
        // single requires exactly one node, the captured item, in the draft's detail.
        val item = draft["detail"].asJsonObject["nodes"].asJsonArray.map { it.asJsonObject["context"].asJsonObject }.single()
        assertEquals(draft.toString(), "Fitting rooms are tidy", item["name"].asString)
        assertEquals(8.0, item["patrolScore"].asDouble, 0.0)
    }

    @Test
    fun aLinkedTaskOrDraftContinuesItsPatrol() { // E1: link an open task or a draft
        val way = onSiteWay()
        showsAll(app.getString(R.string.template_inspection_xml))
        // single: exactly one link button is shown, belonging to task OT-9.
        screens.tap(all("relevance_btn").single(), 0)
        val task = requested(way)
        // Linking fetches the task and its report and sets the task to PROCESSING, each exactly
        // once, before it asks for the scoring screen.
        assertEquals(1, backend.requestsTo("/webapp/tasks/OT-9", "GET").size)
        assertEquals(1, backend.requestsTo("/webapp/patrol_reports/task/OT-9", "GET").size)
        assertEquals(1, backend.requestsTo("/webapp/tasks/OT-9/status/PROCESSING", "PUT").size)
        assertEquals(NewSpotShopActivity::class.java.name, task.component!!.className)
        // The task path and the draft path below differ in load_type (1 and 3) and in which
        // serialized model they carry.
        assertEquals(1, task.getIntExtra("load_type", 0))
        assertEquals("OT-9", (task.getSerializableExtra("TASK_DETAIL") as TaskListModel).id)

        // The first resume button belongs to draft RP-D1, which is fetched in full before the
        // scoring screen is asked for.
        screens.tap(all("resume_patrol").first(), 0)
        val draft = requested(way)
        assertEquals(1, backend.requestsTo("/webapp/patrol_reports/RP-D1", "GET").size)
        assertEquals(NewSpotShopActivity::class.java.name, draft.component!!.className)
        assertEquals(3, draft.getIntExtra("load_type", 0))
        assertEquals("RP-D1", (draft.getSerializableExtra("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel).id)
    }

    @Test
    fun aCameraOfTheRealtimeListStartsALiveVideoPatrol() { // E1 (REAL), from D7
        loggedIn().menuJump("RealTimeShopTour")
        screens.follow()
        // The first camera row opens the way screen for that camera's device.
        val way = screens.tap(all("device_lay").first())
        assertTrue(shown(), way is InspectionWayActivity)
        showsAll("Weekly live-video patrol")
        pickTemplate(way, "Store hygiene")
        val player = requested(way)
        // The realtime path asks for the live player, passing the device id as well as the
        // template and store.
        assertEquals(VideoPlayActivityV4::class.java.name, player.component!!.className)
        assertEquals("T1", player.getStringExtra("TEMPLATE_ID"))
        assertEquals("Store hygiene", player.getStringExtra("TEMPLATE_NAME"))
        assertEquals("S1", player.getStringExtra("KEY_STORE_ID"))
        assertEquals("DV1", player.getStringExtra("KEY_DEVICE_ID"))
        assertTrue(screens.start(player) is VideoPlayActivityV4)
    }

    @Test
    fun aRecordedVideoStartsAVideoPatrol() { // E1 (RECORD), from M3
        // Wi-Fi is made the active network before the recorded videos are listed and played.
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        loggedIn().menuJump("VideoVisit")
        screens.follow()
        assertTrue(screens.clickText("Morning display check") is CloudVideoScannerActivity)
        // The cloud player's handle button opens the way screen for the recorded batch.
        val way = screens.click("handle_btn")
        assertTrue(shown(), way is InspectionWayActivity)
        pickTemplate(way, "Opening checklist")
        val player = requested(way)
        assertEquals(VideoPlayActivityV3::class.java.name, player.component!!.className)
        // The recorded path sends load_type 51 and VIDEO_PATROL_TYPE 0, whose default here is 1 so
        // a missing extra fails, plus the batch id.
        assertEquals(51, player.getIntExtra("load_type", 0))
        assertEquals("T2", player.getStringExtra("TEMPLATE_ID"))
        assertEquals("S1", player.getStringExtra("KEY_STORE_ID"))
        assertEquals(0, player.getIntExtra("VIDEO_PATROL_TYPE", 1))
        assertEquals("VB1", player.getStringExtra("BATCH_ID"))
        assertTrue(screens.start(player) is VideoPlayActivityV3)
    }

    @Test
    fun theWayFollowsTheServersConfigAndAnswers() { // E4/E1 rules: config refused; customized patrol only; tasks refused
        // A config failure shows the server's errorDescription as a toast and leaves the store
        // list current.
        backend.answer("GET", "/webapp/patrol_reports/customized/config", """{"errorDescription":"Config unavailable"}""", 500)
        nearbyStores()
        screens.clickText("Central Plaza Store")
        until { ShadowToast.showedToast("Config unavailable") }
        assertTrue(ShadowToast.showedToast("Config unavailable"))
        assertTrue(screens.current is NewSpotActivity)

        // Config now succeeds, but the task request for this store fails with 500.
        backend.answer("GET", "/webapp/patrol_reports/customized/config", """{"enterpriseCode":"DEMO","enable":true}""")
        backend.answer("GET", "/webapp/tasks/rel/user@page=0&storeId=S1&taskSubType=PATROL_LIVE", """{"errorDescription":"Tasks unavailable"}""", 500)
        screens.clickText("Central Plaza Store")
        until { screens.current is InspectionWayActivity }
        until { ShadowToast.showedToast("Tasks unavailable") }
        assertTrue(ShadowToast.showedToast("Tasks unavailable"))
        // With the task list failed the custom section stays hidden while the template section is
        // still offered.
        assertFalse(screens.view("re_custom").isShown)
        assertTrue(shown().contains(app.getString(R.string.inspection_with_template)))
    }

    @Test
    fun theLivePlayersTemplateSheetHandsTheTemplateBack() { // E14, E1's sheet from the live player
        onWifiWithStorage()
        loggedIn()
        // The main screen's second tab lists the device rows tapped next.
        screens.tap((screens.view("rg_tabs") as RadioGroup).getChildAt(1))
        assertTrue(screens.tap(all("device_lay").first()) is VideoPlayActivityV4)
        // Watching only, the player offers no patrol; a snapshot added as a check item starts one.
        until { screens.view("capture_icon").isEnabled } // the stream plays
        // The snapshot control opens the screenshot screen.
        val shot = screens.control("capture_icon")
        assertTrue(shown(), shot is ScreenShotShareActivity)
        screens.click("add_check_item_lay")
        // Adding the snapshot as a check item and returning its result is what lets the player
        // offer a patrol.
        screens.returnResult(shot)
        val sheet = screens.click("button_poll")
        assertTrue(shown(), sheet is InSpectionWayDialogActivitty)
        val templates = screens.click("re_template")
        assertTrue(templates is TemplateListDialogActivity)
        showsAll("Store hygiene", "Opening checklist")
        screens.clickText("Opening checklist")
        // Picking a template finishes the list screen, which hands its result back to the sheet.
        assertTrue(templates.isFinishing)
        screens.returnResult(templates)
        // The sheet then finishes too, returning its own result to the player instead of starting
        // anything.
        assertTrue(sheet.isFinishing)
        val result = shadowOf(sheet).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)
        // The result intent names the live player and carries the chosen template plus the store
        // and device of the stream.
        assertEquals(VideoPlayActivityV4::class.java.name, result.component!!.className)
        assertEquals("T2", result.getStringExtra("TEMPLATE_ID"))
        assertEquals("Opening checklist", result.getStringExtra("TEMPLATE_NAME"))
        assertEquals("S1", result.getStringExtra("KEY_STORE_ID"))
        assertEquals("DV1", result.getStringExtra("KEY_DEVICE_ID"))
    }
}
