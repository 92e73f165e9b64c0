/*
 * Opens the heat-map and movement screens from their menu keys and checks the requests sent to
 * backend and what the screens show. The heat-map pages are checked by the last URL their WebView
 * loaded. Camera and movement screens go through the store list first, then open for the picked
 * store.
 */
package com.norbetro.online.activity.hotspot

import android.app.Activity
import android.webkit.WebView
import com.norbetro.online.R
import com.norbetro.online.activity.MainActivity
import com.norbetro.online.activity.ShopListActivity
import com.norbetro.online.activity.newactivity.MovingAnalyzeActivity
import com.norbetro.online.activity.newactivity.NewHotSpotActivity
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Jobs J1-J5 (heat maps and movement): logged in on the shipped data, each screen opened from its
 * menu key (and the store list where the key leads there) asks the stand-in for its store and
 * device and shows the answer.
 */
@RunWith(RobolectricTestRunner::class)
class HeatMapJobsTest : AppTest() {

    private fun open(key: String): Activity {
        val main = loggedIn() as MainActivity
        main.menuJump(key)
        return screens.follow()
    }

    private fun shown(): List<String> = screens.texts(screens.current.window.decorView)

    /**
     * Reads the last URL Robolectric recorded for the heat-map WebView. It is null if nothing was
     * loaded, and the !! at the call sites then fails the test.
     */
    private fun loadedUrl(): String? = shadowOf(screens.view("heat_map_web_view") as WebView).lastLoadedUrl

    @Test
    fun storeHeatMapLoadsThePageOfTheFirstStore() { // J1
        assertTrue(open("HeatMap") is HotSpotStoreActivity)
        // The trailing 1 in the path and the siteKey of the first store are both checked; single()
        // also proves only one request was made.
        val query = backend.requestsTo("/webapp/customerflow_reports/attention/iframeUrl/1/en-US", "GET").single()["rawQuery"].asString
        assertTrue(query, query.contains("siteKey=S1"))
        assertTrue(loadedUrl().toString(), loadedUrl()!!.endsWith("/files/heatmap/store.html"))
        assertTrue(shown().contains("Central Plaza Store"))
    }

    @Test
    fun areaHeatAsksForTheVisitsOfTheAreas() { // J2
        assertTrue(open("AreaMap") is HotSpotAreaActivity)
        // Same endpoint with 0 in the path, which carries the FLOW attention attribute.
        val query = backend.requestsTo("/webapp/customerflow_reports/attention/iframeUrl/0/en-US", "GET").single()["rawQuery"].asString
        assertTrue(query, query.contains("attenAttribute=FLOW") && query.contains("siteKey=S1"))
        assertTrue(loadedUrl()!!.endsWith("/files/heatmap/store.html"))
    }

    @Test
    fun attentionLevelRanksTheAreasByVisits() { // J3
        assertTrue(open("AttentionLevel") is HotSpotCompareActivity)
        // Exactly one request for S1: the screen must not ask again for the same store.
        assertEquals(1, backend.requestsTo("/webapp/customerflow_reports/attention/analyse/store/S1", "GET").size)
        val texts = shown()
        assertTrue(texts.toString(), texts.contains("Entrance") && texts.contains("Checkout"))
    }

    @Test
    fun cameraHeatMapOfAPickedStore() { // J4
        assertTrue(open("DeviceTemperature") is ShopListActivity)
        assertTrue(screens.clickText("Central Plaza Store") is NewHotSpotActivity)
        assertTrue(shown().toString(), shown().containsAll(listOf(app.getString(R.string.deviceActivity), app.getString(R.string.str_last_30d))))
        // Counts only good answers, so a failed first try followed by a retry would still give 1.
        assertEquals(1, backend.requestsTo("/webapp/hotspot/heatmap/S1/DV1", "GET").count { it["status"].asInt == 200 })
        assertTrue(backend.requestsTo("/webapp/hotspot/chart", "POST").isNotEmpty())
    }

    @Test
    fun cameraHeatMapThatFailsIsTold() { // J4 error path
        // The refusal is set before the screen opens, so the picture request of the picked store
        // fails.
        backend.answer("GET", "/webapp/hotspot/heatmap/_/_", "{}", 500)
        open("DeviceTemperature")
        screens.clickText("Central Plaza Store")
        // toast() reads the toast text right after the tap, so the failure must be reported at
        // once.
        assertEquals(app.getString(R.string.toast_get_hotspot_pic_faild), toast())
    }

    @Test
    fun movementLinesOfAPickedStore() { // J5
        assertTrue(open("MovingLineAnalysis") is ShopListActivity)
        assertTrue(screens.clickText("Central Plaza Store") is MovingAnalyzeActivity)
        // Both movement requests must have been answered with 200 for the screen to have data.
        assertTrue(backend.requestsTo("/webapp/flow_direction/count", "POST").any { it["status"].asInt == 200 })
        assertTrue(backend.requestsTo("/webapp/hotspot/configs/flow_direction/devices/DV1/-1", "GET").any { it["status"].asInt == 200 })
    }
}
