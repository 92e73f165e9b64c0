/*
 * Drives the realtime video patrol screen end to end under Robolectric, and checks scoring,
 * drafts, snapshots, the item chooser, screenshot sharing and the error paths. Each test reaches
 * the patrol through the menu, the device list and the inspection-way screen, then taps, types and
 * returns results through the `screens` driver inherited from AppTest. Assertions read the
 * requests the backend recorded (POST and PATCH bodies, PUT picture uploads), toasts, shown texts,
 * and the reports posted on EventBus to the Previews subscriber. The view helpers walk only shown
 * views, so a hidden copy of an id or a text never matches. State that outlives a test, the tap
 * guard's clock and sticky EventBus events, is reset before and after each test.
 */
package com.norbetro.online.activity.video

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norbetro.online.R
import com.norbetro.online.activity.CaptureScoreActivityV2
import com.norbetro.online.activity.PatrolScoreNodeChooseActivity
import com.norbetro.online.activity.ReportPreviewActivity
import com.norbetro.online.activity.TemplateChildrenChooseActivity
import com.norbetro.online.activity.TemplateChildrenChooseActivityV2
import com.norbetro.online.activity.newactivity.ScreenShotShareActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.data.TemplateDataManager
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.menuJump
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** Jobs E2, E8, E9, E12: the realtime video patrol, its snapshots, score items and shared screenshots. */
// A tall phone: the patrol screen shows the video and all its score items at once.
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class VideoPatrolJobsTest : AppTest() {

    /** What the patrol hands to its preview. */
    class Previews {
        /**
         * Events are kept in arrival order; the tests expect exactly one per accepted submit and
         * none when a submit is refused.
         */
        val got = mutableListOf<ReportPreviewActivity.PreViewEvent>()
        @Subscribe fun preview(e: ReportPreviewActivity.PreViewEvent) { got.add(e) }
    }

    /**
     * Registered while the test instance is built, so it is on the bus before any screen starts;
     * JUnit builds a new instance per test, and the After method unregisters it.
     */
    private val previews = Previews().also { EventBus.getDefault().register(it) }

    /** The app-wide double-tap guard keeps the last tap's clock time; each test is a new start. */
    @Before
    fun forgetLastTap() {
        // Sets the private field to zero through reflection, with the ClickHelper object as
        // receiver, so that the first tap of a test is never dropped as a repeat of the previous
        // test's last tap.
        ClickHelper::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ClickHelper, 0L)
    }

    @After
    fun forgetStickyRequests() {
        EventBus.getDefault().unregister(previews)
        // Without this, sticky events left by one test would be delivered to the screens the next
        // test starts.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * All texts of the current window; callers test them with contains, containsAll and any.
     */
    private fun shown() = screens.texts(screens.current.window.decorView)

    /** The shown views with the id [idName] under [root] (the current screen), in layout order. */
    private fun all(idName: String, root: View = screens.current.window.decorView): List<View> {
        // The id name is resolved at run time from the app's package, so a test can name a view
        // that the test class has no R import for.
        val id = root.resources.getIdentifier(idName, "id", app.packageName)
        val out = mutableListOf<View>()
        fun walk(v: View) {
            // isShown is false when the view or any of its ancestors is hidden, so returning here
            // skips the whole subtree.
            if (!v.isShown) return
            if (v.id == id) out.add(v)
            // Depth-first and parents first, which is layout order; index n in score() therefore
            // means the nth item as laid out.
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The shown text view with [text] under [root]. */
    private fun textView(text: String, root: View = screens.current.window.decorView): View {
        fun find(v: View): View? = when {
            !v.isShown -> null
            // Matches the trimmed text exactly, or that text followed by two spaces and more:
            // "Shelves are tidy" matches "Shelves are tidy" and "Shelves are tidy  x", but not
            // "Shelves are tidy!".
            v is TextView && v.text.toString().trim().let { it == text || it.startsWith("$text  ") } -> v
            // The sequence is lazy, so the search stops at the first match in depth-first order.
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        // The failure message carries the driver's description of the current screens, to show
        // what was on screen instead.
        return find(root) ?: error("no \"$text\" on\n${screens.describe()}")
    }

    /** Taps the nearest tappable view around the text [text] (a row of a list, a person). */
    private fun tapRow(text: String, root: View = screens.current.window.decorView): Activity {
        var v = textView(text, root)
        // Climbs the parents until one has a click listener. If nothing up to the decor view has
        // one, the decor view's parent is not a View, and the cast throws.
        while (!v.hasOnClickListeners()) v = v.parent as View
        return tap(v)
    }

    private fun tap(v: View): Activity = screens.tap(v)

    /** The score field of the [n]th score item of the current screen. */
    private fun score(n: Int, value: String) {
        (all("score_add_et")[n] as EditText).setText(value)
        screens.follow(300)
    }

    /**
     * The realtime patrol of the first camera: RealTimeShopTour, a channel, then the patrol on the
     * template Store hygiene, started with the extras InspectionWayActivity.onTemplateChoose gives
     * it for the realtime way (its template choice is another helper's work).
     */
    private fun realtimePatrol(playing: Boolean = false): Activity {
        // Only the playing variant sets up network and storage, which the video frames and picture
        // uploads need.
        if (playing) {
            onWifiWithStorage()
            backend.server.installTrust() // pictures go to the stand-in's HTTPS side, as OSS does
        }
        loggedIn().menuJump("RealTimeShopTour")
        screens.follow()
        // The first device row leads to the inspection-way screen, whose intent carries the store,
        // device and channel.
        tap(all("device_lay").first())
        val way = screens.history.last()
        assertEquals("com.norbetro.online.activity.newactivity.InspectionWayActivity", way.javaClass.name)
        // Starts the patrol directly with the way screen's extras. The channel defaults to 0 and
        // the patrol type to 1 when the way screen's intent lacks them; plan, batch and task are
        // sent empty.
        val intent = Intent(way, VideoPlayActivityV4::class.java)
            .putExtra("TEMPLATE_ID", "T1")
            .putExtra("TEMPLATE_NAME", "Store hygiene")
            .putExtra("KEY_STORE_ID", way.intent.getStringExtra("KEY_STORE_ID"))
            .putExtra("KEY_DEVICE_ID", way.intent.getStringExtra("KEY_DEVICE_ID"))
            .putExtra("KEY_CHANNEL_ID", way.intent.getIntExtra("KEY_CHANNEL_ID", 0))
            .putExtra("VIDEO_PATROL_TYPE", way.intent.getIntExtra("VIDEO_PATROL_TYPE", 1))
            .putExtra("PLAN_ID", "").putExtra("BATCH_ID", "").putExtra("TASK_ID", "")
        val patrol = screens.start(intent)
        // Waits until both the template's items and the logged-in user's name are on screen,
        // meaning both loads have finished.
        until { shown().contains("Floor is dry") && shown().contains("Demo Manager") }
        return patrol
    }

    /** Taps [idName] and lets the screen work until it starts another screen, which is not opened. */
    private fun startedBy(idName: String): Intent {
        val activity = screens.current
        screens.tap(screens.view(idName), 0)
        // A 15-second wall-clock limit, so a screen that never starts anything fails the test
        // instead of hanging it.
        val deadline = System.currentTimeMillis() + 15_000
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            // Each round advances the main looper by 100 ms and then sleeps 20 ms in real time, so
            // that work on other threads can post its results back to the looper.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // nextStartedActivity takes the intent off the shadow's queue, so the started screen is
        // inspected but never opened.
        return shadowOf(activity).nextStartedActivity ?: error("nothing started\n${screens.describe()}")
    }

    /** The node [id] of a report's node tree (as JSON). */
    private fun node(nodes: JsonArray, id: String): JsonObject? {
        // Searches depth first through every "children" array and returns the first node with the
        // id. Elements whose children is not an array are not descended into, and the inner return
        // leaves node as soon as a match is found.
        for (n in nodes) {
            val o = n.asJsonObject
            if (o["id"]?.asString == id) return o
            o["children"]?.takeIf { it.isJsonArray }?.let { c -> node(c.asJsonArray, id)?.let { return it } }
        }
        return null
    }

    /** Takes a snapshot of the live video: the screenshot screen opens on it. */
    private fun snapshot(): Activity {
        // Storage permissions are granted up front, so the capture and the screenshot screen find
        // them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The control bar shows for a few seconds after the video opens; once hidden, a tap on the video shows it again.
        if (all("capture_icon").isEmpty()) {
            val video = all("player_gl_view").first()
            val t = android.os.SystemClock.uptimeMillis()
            // A down event and an up event 50 ms later at the same point make a tap on the video.
            video.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            video.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10f, 10f, 0))
            // Gives the control bar 400 ms of looper time to appear before it is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        }
        val shot = tap(all("capture_icon").firstOrNull() ?: error("no control bar\n${screens.describe()}"))
        assertTrue(screens.describe(), shot is ScreenShotShareActivity)
        return shot
    }

    @Test
    fun aRealtimePatrolIsScoredWithNotifierAndRectifierAndGoesToPreview() { // E2
        // Plays the video, so that a frame can be taken for the entrance picture.
        val patrol = realtimePatrol(playing = true)
        // The entrance item shows its picture mark after the name.
        assertTrue(screens.describe(), shown().any { it.startsWith("Entrance is clean") } && shown().containsAll(listOf("Shelves are tidy", "Floor is dry")))
        // Scores the first three items in layout order.
        score(0, "4")
        score(1, "10")
        score(2, "9")
        // Waits for one score calculation per score change, three in all.
        until { backend.requestsTo("/webapp/patrol_reports/calculate_score", "POST").size >= 3 }
        // Details opens the score popup, which names each figure: 4 + 10 + 9 earned of 30.
        screens.click("tv_show_details")
        // The popup is a private field of the patrol screen, so it is read through reflection.
        val popup = org.robolectric.util.ReflectionHelpers.getField<android.widget.PopupWindow>(patrol, "patrolScorePopup")
        val figures = screens.texts(popup.contentView)
        // 4 + 10 + 9 = 23 earned of 30, so the deductions are 30 − 23 = 7, shown with the grade
        // unit string.
        assertTrue(figures.toString(), popup.isShowing && figures.containsAll(listOf("Total deductions", "7" + app.getString(R.string.txt_garade))))
        screens.tap(popup.contentView.findViewById(R.id.btn_close))
        // The entrance needs a picture: a frame of the video is taken for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The first picture slot of the first item's horizontal picture list, which is the
        // entrance item.
        tap(all("img_view", all("hor_pic_list")[0]).first())
        // The taken frame is uploaded with a PUT before the test goes on.
        until { backend.requests().any { it["method"].asString == "PUT" } }
        screens.follow()
        // The notifier: Chen Jing of Operations.
        tapRow(app.getString(R.string.add), screens.view("notifier_choose_view"))
        assertTrue(screens.describe(), screens.current is UserSelectorActivity)
        // The department text's grandparent holds the arrow that expands its members.
        tap((textView("Operations").parent.parent as View).findViewById(R.id.arrow_lay))
        tapRow("Chen Jing")
        screens.click("btn_submit")
        assertTrue(screens.texts(screens.view("notifier_choose_view")).contains("Chen Jing"))
        // Submitting goes to the preview with the report to send.
        val preview = startedBy("upload_btn")
        assertEquals(ReportPreviewActivity::class.java.name, preview.component!!.className)
        // single() also asserts that exactly one preview event was posted.
        val report = previews.got.single().reportModel
        assertEquals("CORRECTING", report.status)
        assertEquals("PATROL_REALTIME", report.patrolType)
        assertEquals("S1", report.storeId)
        assertEquals("PI9", report.processInstanceId)
        assertEquals("u-1", report.rectifyPerson)
        assertEquals("u-3", report.handler)
        val nodes = Gson().toJsonTree(report.detail!!.nodes).asJsonArray
        // The entrance item keeps its score of 4 and is marked HAS_PROBLEM in the sent report.
        assertEquals(4f, node(nodes, "T1-N1")!!["context"].asJsonObject["patrolScore"].asFloat)
        assertEquals("HAS_PROBLEM", node(nodes, "T1-N1")!!["context"].asJsonObject["reportRectifyResult"].asString)
        assertEquals(9f, node(nodes, "T1-N3")!!["context"].asJsonObject["patrolScore"].asFloat)
        // Handing over to the preview does not finish the patrol.
        assertFalse(patrol.isFinishing)
    }

    @Test
    fun aPatrolIsSavedAsDraftByHandAndAgainWhenTheAppGoesToTheBackground() { // E2 drafts and auto-save
        val patrol = realtimePatrol()
        score(0, "8")
        screens.click("save_to_draft")
        until { backend.requestsTo("/webapp/patrol_reports", "POST").isNotEmpty() }
        // single() also asserts that the manual save sent exactly one POST.
        val draft = body(backend.requestsTo("/webapp/patrol_reports", "POST").single())
        assertEquals("UNCOMMITTED", draft["status"].asString)
        assertEquals("PI9", draft["processInstanceId"].asString)
        assertEquals("T1", draft["detail"].asJsonObject["id"].asString)
        assertEquals(8f, node(draft["detail"].asJsonObject["nodes"].asJsonArray, "T1-N1")!!["context"].asJsonObject["patrolScore"].asFloat)
        assertEquals(app.getString(R.string.txt_save_sucess), toast())
        // The app goes to the background with a new score (its screens are paused and stopped, as
        // the home key does; the driver left each one started): the draft RP8 is saved again.
        score(1, "6")
        // Robolectric's ActivityController for a screen is kept in its shadow's private field
        // "controller".
        fun controller(a: Activity) = ReflectionHelpers.getField<ActivityController<*>>(shadowOf(a), "controller")
        // Newest screens first, each paused and then stopped, as the lifecycle runs when the home
        // key sends the app away.
        screens.history.asReversed().forEach { controller(it).pause().stop() }
        // The second save is a PATCH to the draft RP8, not a new POST.
        until { backend.requestsTo("/webapp/patrol_reports/RP8", "PATCH").isNotEmpty() }
        val saved = body(backend.requestsTo("/webapp/patrol_reports/RP8", "PATCH").single())
        assertEquals(6f, node(saved["detail"].asJsonObject["nodes"].asJsonArray, "T1-N2")!!["context"].asJsonObject["patrolScore"].asFloat)
        // Back in the foreground the patrol says it was saved.
        controller(patrol).restart().resume()
        // Runs the UI work posted by restart and resume before the notice is read.
        shadowOf(Looper.getMainLooper()).idle()
        val notice = (screens.view("auto_save_notice_tv") as TextView)
        assertTrue(notice.text.toString(), notice.text.endsWith(app.getString(R.string.str_patrol_auto_save_to_draft_box)))
    }

    @Test
    fun aSnapshotIsAnnotatedAndScoredOnAnItem() { // E8, E9
        val patrol = realtimePatrol(playing = true)
        // The snapshot opens the screenshot screen, on which the item is chosen.
        snapshot()
        screens.click("add_check_item_lay")
        screens.returnResult()
        // Waits until the node chooser is the newest screen.
        until { screens.history.last() is PatrolScoreNodeChooseActivity }
        val chooser = screens.history.last()
        assertTrue(screens.describe(), chooser is PatrolScoreNodeChooseActivity)
        until { shown().contains("Shelves are tidy") }
        tapRow("Shelves are tidy")
        screens.click("tv_confirm")
        // Confirming the chosen item returns to the capture score screen.
        val scoring = screens.returnResult()
        assertTrue(screens.describe(), scoring is CaptureScoreActivityV2)
        assertTrue(shown().contains("Shelves are tidy"))
        // The snapshot is annotated (the editor saves it) and uploaded again.
        val puts = backend.requests().count { it["method"].asString == "PUT" }
        tap(all("iv_preview_item").first())
        screens.returnResult()
        until { backend.requests().count { it["method"].asString == "PUT" } > puts }
        score(0, "3")
        screens.type("comments_edit", "Dusty shelves")
        screens.click("confirm_txt")
        // Finishing the scoring screen returns its result to the patrol.
        screens.returnResult(scoring)
        assertTrue(screens.current === patrol)
        // Index 1 is the second item in layout order, the one scored through the snapshot.
        assertEquals("3", (all("score_add_et")[1] as EditText).text.toString())
        assertEquals("Dusty shelves", (all("comments_edit")[1] as EditText).text.toString())
        screens.click("save_to_draft")
        until { backend.requestsTo("/webapp/patrol_reports", "POST").isNotEmpty() }
        val detail = body(backend.requestsTo("/webapp/patrol_reports", "POST").single())["detail"].asJsonObject
        // single() asserts that the snapshot is the report's only picture mapping.
        val picture = detail["mapping"].asJsonArray.single().asJsonObject
        assertEquals("T1-N2", picture["itemId"].asString)
        val key = picture["key"].asString
        // The mapped key must match a PUT to "/" followed by the key, proving the picture was
        // uploaded.
        assertTrue(key, backend.requests().any { it["method"].asString == "PUT" && it["path"].asString == "/$key" })
        assertEquals("Dusty shelves", node(detail["nodes"].asJsonArray, "T1-N2")!!["context"].asJsonObject["remark"].asString)
    }

    @Test
    fun theItemListJumpsToAGroupOfTheTemplate() { // E9: the template's groups and items
        realtimePatrol()
        // The widget opens the V2 chooser, which lists the template's groups first.
        screens.click("template_widget")
        assertTrue(screens.describe(), screens.current is TemplateChildrenChooseActivityV2)
        assertTrue(shown().contains("Hygiene"))
        // The first next arrow goes into the group and shows its items.
        tap(all("next_").first())
        assertTrue(screens.describe(), shown().any { it.startsWith("Entrance is clean") } && shown().contains("Floor is dry"))
        val chooser = screens.current
        tap(textView("Shelves are tidy"))
        assertTrue(chooser.isFinishing)
        // Tapping an item finishes the chooser with that item's id as its result.
        assertEquals("T1-N2", shadowOf(chooser).resultIntent.getStringExtra("LAST_SECOND_ID"))
        screens.returnResult(chooser)
        // The recorded-video patrol's chooser (its extras) picks the group the items are in.
        val nodes = ArrayList(TemplateDataManager.getTemplateNodeBy("T1"))
        val second = screens.start(Intent(app, TemplateChildrenChooseActivity::class.java)
            .putExtra("KEY_TEMPLATE_NODE_TREE_LIST", nodes)
            .putExtra("CHOOSEN_TYPE", TemplateChildrenChooseActivity.CHOOSEN_SECOND_GRADE))
        // In second-grade mode, tapping a group returns the group's id, T1-G1, instead of an
        // item's.
        screens.clickText("Hygiene")
        assertTrue(second.isFinishing)
        assertEquals("T1-G1", shadowOf(second).resultIntent.getStringExtra("LAST_SECOND_ID"))
    }

    @Test
    fun aScreenshotIsEditedAndSharedAsALink() { // E12
        realtimePatrol(playing = true)
        val shot = snapshot()
        tap(screens.view("ll_share_edit"))
        // The edit screen is opened and returned from before sharing.
        screens.returnResult()
        // The number of shares recorded before the tap, so that a new share can be detected.
        val shares = ShareAction.recordedShares().size
        tap(screens.view("ll_share_wexin"))
        until { ShareAction.recordedShares().size > shares }
        // single() asserts that exactly one share was posted to the backend.
        val sent = body(backend.requestsTo("/webapp/share", "POST").single())["content"].asJsonObject
        assertEquals("Central Plaza Store", sent["storeName"].asString)
        val key = sent["imageKey"].asString
        assertTrue(key, backend.requests().any { it["method"].asString == "PUT" && it["path"].asString == "/$key" })
        val share = ShareAction.recordedShares().last()
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform)
        // The shared web link ends with the share id SH1.
        assertTrue((share.media as UMWeb).url, (share.media as UMWeb).url.endsWith("id=SH1"))
        // The screenshot screen finishes once the share is sent.
        assertTrue(shot.isFinishing)
    }

    @Test
    fun submittingNeedsAChangeNotAllNotApplicableAndAFailedSaveSaysWhy() { // E2 rules and error path
        realtimePatrol()
        screens.click("upload_btn")
        // A patrol with no change cannot be submitted.
        assertEquals(app.getString(R.string.str_patrol_cannot_commit_tip), toast())
        // Marks every shown item as not applicable, one tap at a time.
        all("deficiency_issue_lay").forEach { screens.tap(it, 300) }
        screens.click("upload_btn")
        assertEquals(app.getString(R.string.str_all_not_apply_tip), toast())
        // Neither refusal posted a preview.
        assertTrue(previews.got.isEmpty())
        // A 500 answer carrying errorDescription: the save shows that description as its toast.
        backend.answer("POST", "/webapp/patrol_reports", """{"errorDescription":"busy"}""", 500)
        screens.click("save_to_draft")
        until { toast() == "busy" }
        assertEquals("busy", toast())
    }

    @Test
    fun aPatrolWhoseProcessCannotStartOffersRetryOrExit() { // E2 error path
        // Set before the patrol opens, so its workflow start request fails.
        backend.answer("POST", "/webapp/workflow/process/instance/start", """{"errorDescription":"busy"}""", 500)
        loggedIn().menuJump("RealTimeShopTour")
        screens.follow()
        tap(all("device_lay").first())
        val way = screens.history.last()
        // Started without channel or patrol-type extras, unlike realtimePatrol().
        val patrol = screens.start(Intent(way, VideoPlayActivityV4::class.java)
            .putExtra("TEMPLATE_ID", "T1").putExtra("TEMPLATE_NAME", "Store hygiene")
            .putExtra("KEY_STORE_ID", way.intent.getStringExtra("KEY_STORE_ID"))
            .putExtra("KEY_DEVICE_ID", way.intent.getStringExtra("KEY_DEVICE_ID")))
        until { screens.describe().contains(app.getString(R.string.str_start_process_patrol_fail)) }
        assertTrue(screens.describe(), screens.describe().contains(app.getString(R.string.str_start_process_patrol_fail)))
        screens.clickText(app.getString(R.string.str_start_process_patrol_retry))
        // Retry sends a second start request.
        until { backend.requestsTo("/webapp/workflow/process/instance/start", "POST").size >= 2 }
        screens.clickText(app.getString(R.string.str_exit_patrol))
        // Exit finishes the patrol.
        assertTrue(patrol.isFinishing)
    }

    @Test
    fun aTemplateWithDutyItemsAsksForTheStoreDutyPersons() { // E2 variant: items needing a duty person
        // Edits the backend's template tree file before the patrol loads it, flagging one item as
        // needing a duty person.
        val tree = java.io.File(tmp.root, "data/GET/webapp/patrol_template_nodes/tree@templateId=T1.json")
        tree.writeText(tree.readText().replaceFirst("\"name\": \"Floor is dry\",", "\"name\": \"Floor is dry\", \"relDutyPerson\": true,"))
        realtimePatrol()
        // The flagged item makes the patrol open a dialog, whose add row opens the user selector.
        tapRow(app.getString(R.string.add), ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(screens.describe(), screens.current is UserSelectorActivity)
        tap((textView("Operations").parent.parent as View).findViewById(R.id.arrow_lay))
        tapRow("Li Wei")
        screens.click("btn_submit")
        val widget = screens.view("duty_person_widget")
        // After one person is chosen, the widget shows the selected count formatted with 1.
        assertTrue(screens.texts(widget).contains(String.format(app.getString(R.string.str_selected), 1)))
    }
}
