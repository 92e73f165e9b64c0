package com.norbetro.online.activity.patrol

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.cjt2325.cameralibrary.JCameraView
import com.norbetro.online.R
import com.norbetro.online.activity.ReportPreviewActivity
import com.norbetro.online.activity.newactivity.InspectionWayActivity
import com.norbetro.online.activity.newactivity.NewSpotActivity
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.activity.videorecord.VideoPreviewActivity
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import com.norbetro.online.widget.patrol.PatrolScoreItemV2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Jobs E5 (on-site patrol scoring), E7 (preview and submit a report), E10 (record a patrol photo or video). */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class OnSitePatrolJobsTest : AppTest() {

    /** The app was granted what an on-site patrol asks for (the first start asks for it). */
    @Before
    fun granted() {
        cameraWithUploads() // photos and videos
    }

    @After
    fun noFix() = LocationClient.setDeviceLocation(null)

    /** The phone stands [metres] north of the Central Plaza Store (31.2304, 121.4737). */
    private fun standNearCentralPlaza(metres: Double = 20.0) {
        LocationClient.setDeviceLocation(BDLocation().apply {
            latitude = 31.2304 + metres / 111_000.0
            longitude = 121.4737
            radius = 10f
            addrStr = "1 Central Plaza, Shanghai"
        })
    }

    private fun shown() = screens.describe()

    private fun all(root: View, match: (View) -> Boolean): List<View> {
        val out = mutableListOf<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (match(v)) out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The score row of the current screen whose title holds [name]. */
    private fun item(name: String): PatrolScoreItemV2 =
        all(screens.current.window.decorView) { v -> v is PatrolScoreItemV2 && all(v) { it is TextView && it.text.contains(name) }.isNotEmpty() }
            .last() as PatrolScoreItemV2

    private fun score(name: String, value: String) {
        (item(name).findViewById<View>(R.id.score_add_wt).findViewById<EditText>(R.id.score_add_et)).setText(value)
        screens.follow(300)
    }

    /** Taps the add-picture tile of the row [name]: the camera opens. */
    private fun addMedia(name: String): VideoRecordV2 {
        return screens.tap(item(name).findViewById<View>(R.id.hor_pic_list).findViewById<View>(R.id.img_view)) as VideoRecordV2
    }

    private fun captureButton(camera: Activity): View {
        val jCamera = all(camera.window.decorView) { it is JCameraView }.single() as JCameraView
        return (jCamera.captureLayout as ViewGroup).getChildAt(1)
    }

    /** A phone stops the screen that a full-screen one covers (this host leaves it resumed). */
    private fun covered(activity: Activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity)
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, activity, "performStop",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "covered"))
    }

    /** Takes a photo for the row [name] (the editor keeps it as it is); the key it was uploaded under. */
    private fun takePhoto(patrol: NewSpotShopActivity, name: String): String {
        val puts = backend.requests().count { it["method"].asString == "PUT" }
        val camera = addMedia(name)
        screens.tap(captureButton(camera))
        screens.returnResult(screens.history.last())
        until { screens.current === patrol && backend.requests().count { it["method"].asString == "PUT" } > puts }
        assertTrue(camera.isFinishing)
        return backend.requests().last { it["method"].asString == "PUT" }["path"].asString.removePrefix("/")
    }

    /**
     * From the main screen: the "LiveShopTour" menu lists the stores near the phone, the Central Plaza
     * Store opens the patrol ways, and a template patrol with Store hygiene starts on site.
     */
    private fun onSitePatrol(): NewSpotShopActivity {
        standNearCentralPlaza()
        loggedIn().menuJump("LiveShopTour")
        assertTrue(screens.follow() is NewSpotActivity)
        until { shown().contains("Central Plaza Store") }
        screens.clickText("Central Plaza Store")
        until { screens.current is InspectionWayActivity }
        val way = screens.current
        assertTrue(shown(), way is InspectionWayActivity)
        screens.click("re_template")
        until { shown().contains("Store hygiene") }
        covered(way)
        screens.tap(all(screens.current.window.decorView) { it.id == R.id.item_name && (it as TextView).text.toString().trim() == "Store hygiene" }
            .single())
        until { screens.current is NewSpotShopActivity && shown().contains("Entrance is clean") }
        assertTrue(shown(), screens.current is NewSpotShopActivity)
        return screens.current as NewSpotShopActivity
    }

    @Test
    fun anOnSitePatrolIsScoredWithAPhotoPreviewedAndSubmitted() { // E5, E7
        val patrol = onSitePatrol()
        until { shown().contains("1 Central Plaza, Shanghai") }
        assertTrue(shown(), shown().contains("Store hygiene"))
        // The store manager is a call away.
        screens.click("call_leader_iv")
        assertEquals("tel:13800138000", screens.outside.last().data.toString())

        // The entrance wants a photo: the camera takes one, the editor keeps it, and it is uploaded.
        takePhoto(patrol, "Entrance is clean")
        score("Entrance is clean", "6")
        score("Shelves are tidy", "10")
        score("Floor is dry", "9")
        // The server totals the scores given: 6 + 10 + 9.
        until { (screens.view("current_score") as TextView).text == String.format(app.getString(R.string.score), "25") }
        assertEquals(String.format(app.getString(R.string.score), "25"), (screens.view("current_score") as TextView).text.toString())
        // Details opens the score popup: its rows and formula show above the bottom bar, and it closes.
        screens.click("tv_show_details")
        val popup = org.robolectric.util.ReflectionHelpers.getField<android.widget.PopupWindow>(patrol, "patrolScorePopup")
        assertTrue(popup.isShowing)
        val details = popup.contentView
        val formula = details.findViewById<TextView>(R.id.tv_score_formula)
        assertTrue(formula.text.toString(), formula.height > 0 && formula.text.endsWith("=25" + app.getString(R.string.txt_garade)))
        val rows = details.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_score_details)
        assertTrue(rows.height > 0 && rows.childCount > 0)
        // Each row names its figure, worked out from the scores given (6 + 10 + 9 earned of 30), and
        // the template's rule makes the formula.
        val pts = app.getString(R.string.txt_garade)
        val named = (0 until rows.childCount).map { screens.texts(rows.getChildAt(it)).joinToString(" ") }
        assertTrue(named.toString(), named.containsAll(listOf("Total score 25$pts", "Total deductions 5$pts", "Total check items 3")))
        assertEquals("25$pts + 0$pts =25$pts", formula.text.toString())
        screens.tap(details.findViewById(R.id.btn_close))
        assertFalse(popup.isShowing)
        // Saved as a draft first (RP8): the submit then updates that report.
        screens.click("save_to_draft")
        // The draft is taken (RP8) once the app says it is saved.
        until { ShadowToast.showedToast(app.getString(R.string.txt_save_sucess)) }
        assertEquals("UNCOMMITTED", body(backend.requestsTo("/webapp/patrol_reports", "POST").single())["status"].asString)

        screens.click("upload_btn")
        until { screens.current is ReportPreviewActivity }
        assertTrue(shown(), screens.current is ReportPreviewActivity)
        assertTrue(shown(), shown().contains("Central Plaza Store"))
        assertEquals("25", (screens.view("score_tv") as TextView).text.toString())
        screens.click("rb_no_problem")
        assertTrue(shown(), shown().contains("Floor is dry") && shown().contains("Shelves are tidy"))
        screens.click("btn_confirm")
        until { backend.requestsTo("/webapp/patrol_reports/RP8", "PATCH").isNotEmpty() }
        val sent = body(backend.requestsTo("/webapp/patrol_reports/RP8", "PATCH").single())
        assertEquals("RP8", sent["id"].asString)
        assertEquals("S1", sent["storeId"].asString)
        assertEquals("PI9", sent["processInstanceId"].asString)
        assertEquals(25.0, sent["score"].asDouble, 0.0)
        assertTrue(sent.toString(), sent["status"].asString in listOf("COMMITTED", "CORRECTING"))
        val nodes = sent["detail"].asJsonObject["nodes"].toString()
        assertTrue(nodes, nodes.contains("\"patrolScore\":6.0") && nodes.contains("\"patrolScore\":9.0"))
        val mapping = sent["detail"].asJsonObject["mapping"].asJsonArray.single().asJsonObject
        // The key is that of the photo uploaded (the picture may go up more than once before the submit).
        assertTrue(mapping.toString(), backend.requests().any { it["method"].asString == "PUT" && it["path"].asString.removePrefix("/") == mapping["key"].asString })
        assertEquals("T1-N1", mapping["itemId"].asString)
        until { screens.history.last { it is ReportPreviewActivity }.isFinishing }
        assertTrue(backend.requestsTo("/webapp/workflow/process/instance/PI9/do_next", "POST").isNotEmpty())
        assertTrue(screens.history.last { it is ReportPreviewActivity }.isFinishing)
    }

    @Test
    fun aPatrolVideoIsRecordedPreviewedAndUploaded() { // E10
        val patrol = onSitePatrol()
        val camera = addMedia("Shelves are tidy")
        captureButton(camera).performLongClick()
        val preview = screens.follow()
        assertTrue(shown(), preview is VideoPreviewActivity)
        screens.click("confirm")
        // The upload is taken once the item shows its video.
        until { screens.current === patrol && all(item("Shelves are tidy")) { it.id == R.id.video_play_btn_iv && it.isShown }.isNotEmpty() }
        val put = backend.requests().last { it["method"].asString == "PUT" }
        assertTrue(put.toString(), put["bodyLength"].asInt > 0)
        assertTrue(camera.isFinishing)
        screens.click("save_to_draft")
        until { backend.requestsTo("/webapp/patrol_reports", "POST").isNotEmpty() }
        val mapping = body(backend.requestsTo("/webapp/patrol_reports", "POST").last())["detail"].asJsonObject["mapping"].asJsonArray.single().asJsonObject
        assertEquals("VIDEO", mapping["mediaType"].asString)
        assertEquals("T1-N2", mapping["itemId"].asString)
    }

    @Test
    fun aPatrolAwayFromTheStoreOrWithoutItsPhotoIsHeldBackAndAFailedSubmitStaysOnThePreview() { // E5, E7 error paths
        val patrol = onSitePatrol()
        score("Entrance is clean", "10")
        score("Shelves are tidy", "10")
        score("Floor is dry", "10")
        // Two kilometres away the patrol is out of the store's area.
        standNearCentralPlaza(2000.0)
        screens.follow()
        screens.click("upload_btn")
        assertTrue(shown(), shown().contains(app.getString(R.string.str_onsite_commit_report)))

        standNearCentralPlaza()
        screens.follow()
        screens.click("upload_btn")
        assertEquals(app.getString(R.string.str_no_patrol_image_tip), toast())
        assertFalse(screens.current is ReportPreviewActivity)

        takePhoto(patrol, "Entrance is clean")
        backend.answer("POST", "/webapp/patrol_reports", """{"errorDescription":"report closed"}""", 500)
        screens.click("upload_btn")
        until { screens.current is ReportPreviewActivity }
        screens.click("btn_confirm")
        until { ShadowToast.showedToast("report closed") }
        assertTrue(ShadowToast.showedToast("report closed"))
        assertTrue(screens.current is ReportPreviewActivity)
        assertFalse(screens.current.isFinishing)
    }
}
