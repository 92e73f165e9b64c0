package com.norbetro.online.explore

import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import com.norbetro.online.testing.AppTest
import com.norbetro.online.testing.StubBackend
import com.norbetro.online.util.menuJump
import com.norbetro.online.util.moduleJump
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Temporary: walks the area's jobs and prints screens, missing answers and throws. */
@RunWith(RobolectricTestRunner::class)
class AreaDExplore : AppTest() {
    private fun all(idName: String): List<View> {
        val a = screens.current
        val id = a.resources.getIdentifier(idName, "id", a.packageName)
        val out = mutableListOf<View>()
        fun walk(v: View) { if (v.id == id && v.isShown) out.add(v); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(a.window.decorView)
        return out
    }

    private fun step(name: String, block: () -> Unit) {
        val seen = backend.requests().size
        try { block(); screens.follow() } catch (e: Throwable) { println("XX $name THREW"); e.printStackTrace(System.out) }
        StubBackend.uncaught.forEach { println("XX $name UNCAUGHT"); it.printStackTrace(System.out) }
        StubBackend.uncaught.clear()
        println("## $name\n" + screens.describe())
        backend.requests().drop(seen).forEach { r ->
            println("   REQ ${r["method"].asString} ${r["path"].asString}?${r["rawQuery"]} -> ${r["status"]} ${r["dataFile"]} body=${r["body"]?.toString()?.take(300)}")
        }
    }

    private fun main() = loggedIn()

    @Test fun liveTab() {
        val main = main()
        step("tab") { val tabs = screens.view("rg_tabs") as RadioGroup; tabs.getChildAt(1).performClick() }
        step("row") { all("device_lay").firstOrNull()?.performClick() ?: println("no device_lay") }
        screens.current.let { if (it !== main) { it.finish() } }
        step("info") { all("iv_store_info_data").first().performClick() }
        screens.current.let { if (it !== main) { it.finish() } }
        step("multi") { all("multi_video").first().performClick() }
        screens.current.let { if (it !== main) { it.finish() } }
        step("star") { all("iv_collection").first().performClick() }
    }

    @Test fun menus() {
        val main = main()
        for (k in listOf("RealTimeShopTour", "RandomVist", "AddDevice", "DeviceWifiConfig", "VideoPlaybackLocal", "OnlineShopCapture", "VideoGallery", "VideoVisit", "CustomerTracking", "VideoUpload", "CustomerTrackingVideo", "LocalVideo")) {
            step("menu $k") { main.menuJump(k) }
            screens.history.filter { it !== main }.forEach { it.finish() }
            screens.follow(200)
        }
        step("module DEVICE") { main.moduleJump("DEVICE") }
    }
}
