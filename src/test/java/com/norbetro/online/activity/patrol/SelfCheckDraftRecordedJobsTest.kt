/*
 * Drives the app under Robolectric through the patrol-draft list, reopening and saving a
 * recorded-video patrol, a cloud-video patrol up to its preview, a snapshot tied to a check item,
 * and the store self-check. Screens come from the main menu through `loggedIn().menuJump`, and
 * `screens`, `until`, `backend` and `body` from `AppTest` carry taps, waits and the recorded
 * server traffic. Each assertion reads the recorded request bodies, toasts or shared state such as
 * `DataManager` and sticky `EventBus` events. An error path calls `backend.answer` before the flow
 * starts, so the failing reply is already in place when the app sends that request.
 */
package com.norbetro.online.activity.patrol

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.norbetro.online.R
import com.norbetro.online.activity.CaptureScoreActivity
import com.norbetro.online.activity.ReportPreviewActivity
import com.norbetro.online.activity.ReportPreviewActivityOrigin
import com.norbetro.online.activity.VideoPlayActivityV3
import com.norbetro.online.activity.newactivity.DraftListActivity
import com.norbetro.online.activity.patrolreport.PatrolReportDetailActivityV2
import com.norbetro.online.activity.selector.TemplateSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.adapter.common.CommonListRecyclerAdapter
import com.norbetro.online.data.DataManager
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs E11 (patrol drafts), E6 (store self-check) and E3 (recorded-video patrol). */
@RunWith(RobolectricTestRunner::class)
class SelfCheckDraftRecordedJobsTest : AppTest() {

    @After
    fun forget() {
        // `standAtCentralPlaza` sets the device location for the whole process, so it is cleared
        // here and the next test starts with no fix.
        LocationClient.setDeviceLocation(null)
        // The self-check test leaves a sticky `PreViewEvent` on the default bus; without this it
        // would still be there for the next test's preview.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Defaults to the screen in front, and reads all texts under its decor view.
     */
    private fun shown(activity: Activity = screens.current) = screens.texts(activity.window.decorView)

    /** The screen [from] asks to open next, without opening it (it belongs to another job). */
    private fun nextStarted(from: Activity): Intent? {
        // Polls for at most 15 seconds of wall time and returns null if nothing was started by
        // then; callers apply `!!`, so a timeout fails at the call site.
        var next: Intent? = null
        val deadline = System.currentTimeMillis() + 15_000
        while (next == null && System.currentTimeMillis() < deadline) {
            // Each pass runs 100 ms of main-looper time, then sleeps 20 ms of real time so work on
            // other threads can post back before the next peek.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            // Peeking reads the intent that `from` started without launching its activity, so the
            // next screen never runs.
            next = shadowOf(from).peekNextStartedActivity()
        }
        return next
    }

    /**
     * A depth-first, pre-order search that can return the root itself; visibility counts only if
     * `match` checks it, and the unchecked cast means a wrong `T` fails where the caller uses the
     * result.
     */
    private fun <T : View> find(root: View, match: (View) -> Boolean): T? {
        if (match(root)) @Suppress("UNCHECKED_CAST") return root as T
        if (root is ViewGroup) for (i in 0 until root.childCount) find<T>(root.getChildAt(i), match)?.let { return it }
        return null
    }

    /**
     * Needs an exact match on the whole text of a shown view, and fails with the screen's
     * description instead of returning null.
     */
    private fun withText(root: View, text: String): View =
        find(root) { it.isShown && it is TextView && it.text.toString() == text } ?: error("no \"$text\" in\n${screens.describe()}")

    // ---- E11 drafts ----

    private fun drafts(): DraftListActivity {
        loggedIn().menuJump("Drafts")
        return screens.follow() as DraftListActivity
    }

    /**
     * The list lives in the draft fragment's view, so the fragment must already be attached or
     * `!!` and `requireView` throw.
     */
    private fun draftRows(list: DraftListActivity): RecyclerView = list.draftFragment!!.requireView().findViewById(R.id.report_list_recycler)

    private fun row(rv: RecyclerView, position: Int): View {
        // A RecyclerView only binds holders for positions near the screen, so it scrolls first and
        // waits 300 ms for layout before asking for the holder.
        rv.scrollToPosition(position)
        screens.follow(300)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Takes the latest drafts query, so after each filter or search it shows what was sent last.
     */
    private fun lastDraftQuery() = body(backend.requestsTo("/webapp/patrol_reports/drafts/list", "POST").last())

    @Test
    fun draftsAreFilteredSearchedAndDeleted() { // E11
        val list = drafts()
        val rv = draftRows(list)
        // The backend answers the first query with three drafts, sent as queryType ALL across
        // three store ids.
        assertEquals(3, list.draftFragment!!.mOnceReportListModel.size)
        assertTrue(shown().toString(), shown().contains("Central Plaza Store hygiene patrol"))
        assertTrue(screens.texts(row(rv, 2)).contains("Central Plaza Store video patrol"))
        val first = lastDraftQuery()
        assertEquals("ALL", first["queryType"].asString)
        assertEquals(3, first["storeIds"].asJsonArray.size())

        // The type filter: self-check drafts only.
        val filter = screens.view("filter_view")
        screens.tap(filter.findViewById<View>(R.id.filter_lay_1))
        // `typePW` is private, so it is read by reflection; index 1 of its adapter's data must be
        // the self-inspection option before row 1 is tapped.
        val typePopup = DraftListActivity::class.java.getDeclaredField("typePW").apply { isAccessible = true }.get(list) as PopupWindow
        assertTrue(typePopup.isShowing)
        val options = typePopup.contentView.findViewById<RecyclerView>(R.id.rv_popup)
        assertEquals(app.getString(R.string.str_store_self_inspection), ((options.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data[1] as com.norbetro.online.adapter.PopupData).content)
        screens.tapRow(options, 1)
        assertEquals("SELF_CHECK", lastDraftQuery()["queryType"].asString)

        // The search box.
        screens.type("edit_txt", "Riverside")
        // Waits 500 ms after typing so the keyword query has gone out before it is checked.
        screens.follow(500)
        assertEquals("Riverside", lastDraftQuery()["keyword"].asString)

        // Manage: pick the first draft and delete it.
        screens.click("filter_icon")
        screens.tap(row(rv, 0).findViewById<View>(R.id.selected_icon_iv))
        screens.tap(list.draftFragment!!.requireView().findViewById<View>(R.id.report_delete_btn))
        screens.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm))
        until { list.draftFragment!!.mOnceReportListModel.none { it.id == "DR1" } }
        val deleted = backend.requestsTo("/webapp/patrol_reports/drafts/delete/batch", "POST").single()
        // The batch delete body is a JSON array of the selected ids, here only the first draft,
        // DR1.
        assertEquals("[\"DR1\"]", deleted["body"].asString)
        assertFalse(list.draftFragment!!.mOnceReportListModel.any { it.id == "DR1" })
    }

    @Test
    fun aRefusedDeleteKeepsTheDraft() { // E11 error path
        // A 500 reply whose errorDescription the app shows as a toast; the draft must stay in the
        // fragment's model.
        backend.answer("POST", "/webapp/patrol_reports/drafts/delete/batch", """{"errorCode":"LOCKED","errorDescription":"Draft is locked"}""", 500)
        val list = drafts()
        screens.click("filter_icon")
        screens.tap(row(draftRows(list), 0).findViewById<View>(R.id.selected_icon_iv))
        screens.tap(list.draftFragment!!.requireView().findViewById<View>(R.id.report_delete_btn))
        screens.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm))
        until { ShadowToast.showedToast("Draft is locked") }
        assertTrue(ShadowToast.showedToast("Draft is locked"))
        assertTrue(list.draftFragment!!.mOnceReportListModel.any { it.id == "DR1" })
    }

    // ---- E11 reopen, E3 recorded-video patrol ----

    @Test
    fun aVideoDraftReopensInTheRecordedPatrolAndIsSavedAgain() { // E11 reopen, E3 (load_type 53)
        val list = drafts()
        // Row 2 is the video draft DR3, and tapping it opens its detail screen.
        val detail = screens.tap(row(draftRows(list), 2))
        assertTrue(detail is PatrolReportDetailActivityV2)
        until { shown(detail).contains(app.getString(R.string.btn_check_video)) }
        // The detail request for DR3 must carry isCheckDraft=true in its query.
        assertEquals("true", backend.requestsTo("/webapp/patrol_reports/DR3/details").first()["query"].asJsonObject["isCheckDraft"].asJsonArray[0].asString)
        screens.clickText(app.getString(R.string.btn_check_video))
        until { screens.current is VideoPlayActivityV3 }
        val player = screens.current as VideoPlayActivityV3
        // The draft's videos are those of its batch.
        val videos = backend.requestsTo("/webapp/videos/upload_tasks").last()["query"].asJsonObject
        assertEquals("VB1", videos["batchId"].asJsonArray[0].asString)
        assertEquals(53, player.intent.getIntExtra("load_type", 0))
        until { shown(player).contains("Entrance 09:00 (1/3)") }
        assertTrue(shown(player).toString(), shown(player).contains("Entrance is clean"))

        // More → Save draft updates the same report.
        screens.click("btn_more")
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // A popup menu's items are not views, so the click goes straight to the listener the
        // shadow records.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menu_save))
        until { ShadowToast.showedToast(app.getString(R.string.txt_save_sucess)) }
        // Exactly one PATCH to DR3, so saving a reopened draft updates it instead of posting a new
        // report.
        val saved = body(backend.requestsTo("/webapp/patrol_reports/DR3", "PATCH").single())
        assertEquals("UNCOMMITTED", saved["status"].asString)
        assertEquals("PATROL_VIDEO", saved["patrolType"].asString)
        assertEquals("VB1", saved["batchId"].asString)
        assertEquals("T1", saved["detail"].asJsonObject["id"].asString)
        assertTrue(ShadowToast.showedToast(app.getString(R.string.txt_save_sucess)))
    }

    @Test
    fun aCloudVideoIsPatrolledFreelyUpToThePreview() { // E3 from M3 (load_type 55)
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        // Marks a connected Wi-Fi network as active before the video visit is opened.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        loggedIn().menuJump("VideoVisit")
        screens.follow()
        screens.clickText("Morning display check")
        screens.click("handle_btn")
        // `screens.click` returns the activity that the tap opened, here the player.
        val player = screens.click("re_custom")
        assertTrue(player is VideoPlayActivityV3)
        until { shown(player).contains("Entrance 09:00 (1/3)") }
        // Opening the player starts exactly one workflow process, whose subType is PATROL_VIDEO.
        val start = backend.requestsTo("/webapp/workflow/process/instance/start", "POST").single()
        assertEquals("PATROL_VIDEO", start["query"].asJsonObject["subType"].asJsonArray[0].asString)
        assertFalse(shown(player).toString(), shown(player).contains(app.getString(R.string.str_start_process_patrol_fail)))

        // The preview's intent is read through `nextStarted` below, so the preview itself is never
        // run.
        screens.tap(screens.view("upload_btn"), 0)
        val preview = nextStarted(player)!!
        assertEquals(ReportPreviewActivityOrigin::class.java.name, preview.component!!.className)
        assertEquals(55, preview.getIntExtra("LOAD_TYPE", 0))
        assertEquals("PI9", preview.getStringExtra("processInstanceId"))
        // The player leaves the report for the preview in the `DataManager` singleton; `!!` fails
        // the test if it is absent.
        val report = DataManager.getInstance().tempReportUploadData!!
        assertEquals("VB1", report.batchId)
        assertEquals("PATROL_VIDEO", report.patrolType)
        assertEquals("PATROL_USER_DEFINED", report.patrolSubType)
        assertEquals("S1", report.storeId)
    }

    @Test
    fun aRecordedVideoSnapshotIsLinkedToACheckItemAndSavedWithTheDraft() { // E8 from E3 (CaptureScoreActivity)
        cameraWithUploads()
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        loggedIn().menuJump("VideoVisit")
        screens.follow()
        screens.clickText("Morning display check")
        screens.click("handle_btn")
        val player = screens.click("re_custom")
        until { shown(player).contains("Entrance 09:00 (1/3)") }
        screens.click("capture_icon")
        until { screens.current is CaptureScoreActivity }
        val capture = screens.current
        // The failure message adds the screen's description and the last toast, showing why the
        // capture screen did not open.
        assertTrue(screens.describe() + toast(), capture is CaptureScoreActivity)
        // The add row carries its word and a size a finger can hit.
        val add = screens.view("add_score_lay")
        assertTrue(add.height > 0 && screens.texts(add).contains(app.getString(R.string.str_add_score_item)))
        screens.tap(add)
        until { shown().contains("Window display is lit") }
        screens.clickText("Window display is lit")
        // Returns the chosen check item to the capture screen that asked for it.
        screens.returnResult()
        until { shown(capture).contains("Window display is lit") }
        screens.click("confirm_txt")
        // Hands the capture screen's result back to the player, which then lists the linked item.
        screens.returnResult(capture)
        until { shown(player).contains("Window display is lit") }
        assertTrue(shown(player).toString(), shown(player).contains("Window display is lit"))
        screens.click("btn_more")
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menu_save))
        until { backend.requestsTo("/webapp/patrol_reports", "POST").isNotEmpty() }
        val detail = body(backend.requestsTo("/webapp/patrol_reports", "POST").single())["detail"].asJsonObject
        // Saving a draft that was never posted sends a POST, and its only node is the linked item
        // CI-2.
        assertEquals("CI-2", detail["nodes"].asJsonArray.single().asJsonObject["id"].asString)
        val picture = detail["mapping"].asJsonArray.single().asJsonObject
        assertEquals("CI-2", picture["itemId"].asString)
        // The picture's key must equal the path of some recorded PUT once the leading slash is
        // removed.
        assertTrue(picture.toString(), backend.requests().any { it["method"].asString == "PUT" && it["path"].asString.removePrefix("/") == picture["key"].asString })
    }

    @Test
    fun aFailedDraftSaveShowsTheServersWord() { // E3 error path
        // The failing PATCH reply is registered before the draft is opened, so the save hits it.
        backend.answer("PATCH", "/webapp/patrol_reports/DR3", """{"errorCode":"BUSY","errorDescription":"Server busy"}""", 500)
        val list = drafts()
        val detail = screens.tap(row(draftRows(list), 2))
        until { shown(detail).contains(app.getString(R.string.btn_check_video)) }
        screens.clickText(app.getString(R.string.btn_check_video))
        until { screens.current is VideoPlayActivityV3 }
        screens.click("btn_more")
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menu_save))
        until { ShadowToast.showedToast("Server busy") }
        assertTrue(ShadowToast.showedToast("Server busy"))
        // After the error the player must stay open.
        assertFalse(screens.current.isFinishing)
    }

    // ---- E6 store self-check ----

    private fun standAtCentralPlaza() {
        // Grants location, camera, audio and storage at once, so the self-check flow goes on
        // without asking.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        LocationClient.setDeviceLocation(BDLocation().apply {
            // Twenty metres north of the store: a degree of latitude spans about 111 km, so 20 /
            // 111000 ≈ 0.00018 degrees.
            latitude = 31.2304 + 20 / 111_000.0
            longitude = 121.4737
            radius = 10f
            addrStr = "1 Central Plaza, Shanghai"
        })
    }

    /** SelfCheck → the Central Plaza Store → the Opening checklist. */
    private fun selfCheck(): SelfCheckingActivity {
        standAtCentralPlaza()
        loggedIn().menuJump("SelfCheck")
        screens.follow()
        until { shown().contains("Central Plaza Store") }
        assertTrue(screens.clickText("Central Plaza Store") is TemplateSelectorActivity)
        until { shown().contains("Opening checklist") }
        // The template's row (a row shows its name in item_name).
        screens.tap(find<View>(screens.current.window.decorView) { it.id == R.id.item_name && it.isShown && (it as TextView).text.trim().startsWith("Opening checklist") }!!)
        // The checklist screen counts as loaded only once its first item's text is shown.
        until { screens.current is SelfCheckingActivity && shown().contains("Lights on") }
        return screens.current as SelfCheckingActivity
    }

    private fun rows(screen: SelfCheckingActivity): RecyclerView = screen.findViewById(R.id.rv_self_check)

    @Test
    @Config(qualifiers = "w360dp-h800dp") // a common phone: the picker's list shares the screen with its bars
    fun aStoreSelfCheckWithAPhotoAndAScorerGoesToThePreview() { // E6
        backend.server.installTrust() // the photo goes to the stand-in's HTTPS side, as OSS does
        val screen = selfCheck()
        assertTrue(shown(screen).toString(), shown(screen).containsAll(listOf("Lights on", "Cash counted", "Doors unlocked")))

        // A photo for the first item: the item's add button opens the camera.
        val firstRow = rows(screen).findViewHolderForAdapterPosition(0)!!.itemView
        val pics = firstRow.findViewById<View>(R.id.hor_pic_list)
        // The first RecyclerView inside the row's picture strip holds the tiles, and position 0 is
        // the add tile.
        val add = find<RecyclerView>(pics) { it is RecyclerView }!!
        val camera = screens.tap(add.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_view))
        assertTrue(camera is VideoRecordV2)
        // The shutter is taken to be the first shown, clickable non-group view inside the camera
        // view.
        val shutter = find<View>(camera.findViewById(R.id.jCameraView)) { it.hasOnClickListeners() && it !is ViewGroup && it.isShown }!!
        screens.tap(shutter)
        screens.returnResult()
        // The capture appears in the item's list only after its upload, and its upload key is what
        // the saved draft must map.
        until { screen.scoreItemList[0].captureList.isNotEmpty() }
        assertEquals(1, screen.scoreItemList[0].captureList.size)
        val key = screen.scoreItemList[0].captureList[0].imgUploadKey!!
        // `endsWith` allows the PUT path to carry a prefix before the key.
        assertTrue(backend.requests().any { it["method"].asString == "PUT" && it["path"].asString.endsWith(key) })

        // The scorer: Li Wei.
        val scorer = screen.findViewById<View>(R.id.scoring_person_choose_view)
        var add2 = withText(scorer, app.getString(R.string.add))
        // Climbs from the "add" text to its `base_lay` ancestor, which is the view that takes the
        // tap; it throws if no such ancestor exists.
        while (add2.id != com.kunteng.eye.R.id.base_lay) add2 = add2.parent as View
        val users = screens.tap(add2)
        assertTrue(users is UserSelectorActivity)
        // People hang under their department: Operations, then Li Wei (a row's name is its item_name).
        fun person(name: String) = find<View>(users.window.decorView) { it.isShown && it.id == R.id.item_name && (it as TextView).text.toString().trim().let { t -> t == name || t.startsWith("$name  ") } }
        until { person("Operations") != null || person("Li Wei") != null }
        // When the person is not shown, their department is collapsed, so its arrow is tapped; the
        // error lists the user and department requests for diagnosis.
        if (person("Li Wei") == null) {
            val group = person("Operations") ?: error("${backend.requests().filter { it["path"].asString.contains("user") || it["path"].asString.contains("depart") }}\n${screens.describe()}")
            // The arrow sits in the department row's grandparent, not next to its name.
            screens.tap((group.parent.parent as View).findViewById<View>(R.id.arrow_lay))
        }
        // The user scrolls the department's people down to Li Wei.
        val people = users.findViewById<RecyclerView>(R.id.node_recycler_view)
        // Scrolls to the person's index in the shown list so a view exists for them; an absent
        // name gives -1.
        people.scrollToPosition((people.adapter as CommonListRecyclerAdapter).itemShowList.indexOfFirst { it.nodeName == "Li Wei" })
        screens.follow(300)
        screens.tap((person("Li Wei") ?: error(screens.describe())))
        until { screens.current === screen && screens.texts(scorer).contains("Li Wei") }
        assertTrue(screens.texts(scorer).toString(), screens.texts(scorer).contains("Li Wei"))

        // Save as a draft, then submit to the preview.
        screens.click("btn_save")
        until { backend.requestsTo("/webapp/patrol_reports/self_check", "POST").isNotEmpty() }
        val saved = body(backend.requestsTo("/webapp/patrol_reports/self_check", "POST").single())
        assertEquals("SELF_CHECKING", saved["status"].asString)
        assertEquals("S1", saved["storeId"].asString)
        // `rectifyPerson` carries the chosen scorer's id, u-2.
        assertEquals("u-2", saved["rectifyPerson"].asString)
        assertEquals(key, saved["detail"].asJsonObject["mapping"].asJsonArray[0].asJsonObject["key"].asString)

        // The submit works on the saved draft, and with two items lacking photos the reminder
        // dialog appears first.
        screens.tap(screens.view("btn_submit"))
        // Two of the three items have no photo: the user goes on past the reminder.
        assertEquals(app.getString(R.string.str_self_check_incomplete_hint), screens.texts(ShadowDialog.getLatestDialog().window!!.decorView).first { it == app.getString(R.string.str_self_check_incomplete_hint) })
        // Confirming with OK lets the submit go on to start the preview, which is then read
        // through `nextStarted`.
        screens.tap(withText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(android.R.string.ok)), 0)
        val preview = nextStarted(screen)!!
        assertEquals(ReportPreviewActivity::class.java.name, preview.component!!.className)
        // The self-check passes its report to the preview as a sticky event, with status SCORING
        // and id RP9.
        val event = EventBus.getDefault().getStickyEvent(ReportPreviewActivity.PreViewEvent::class.java)
        assertEquals("SCORING", event.reportModel.status)
        assertEquals("RP9", event.reportModel.id)
        assertEquals("u-2", event.reportModel.rectifyPerson)
    }

    @Test
    fun aSelfCheckWithoutPhotosIsRefused() { // E6 rule: at least one item photographed
        val screen = selfCheck()
        // With no photo on any item the submit is refused by a toast, and the screen stays in
        // front.
        screens.click("btn_submit")
        assertEquals(app.getString(R.string.str_self_check_not_apply_tip), toast())
        assertTrue(screens.current === screen)
    }

    @Test
    fun aFailedSelfCheckSaveShowsTheServersWord() { // E6 error path
        // A 500 on the self-check save must surface its errorDescription as a toast.
        backend.answer("POST", "/webapp/patrol_reports/self_check", """{"errorCode":"BUSY","errorDescription":"Server busy"}""", 500)
        selfCheck()
        screens.click("btn_save")
        until { ShadowToast.showedToast("Server busy") }
        assertTrue(ShadowToast.showedToast("Server busy"))
    }
}
