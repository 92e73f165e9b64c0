package com.norbetro.online.activity

import android.app.Activity
import android.widget.RadioGroup
import com.norbetro.online.constant.MenuConfigConstant
import com.norbetro.online.constant.MenuTypes
import com.norbetro.online.testing.AppTest
import com.norbetro.online.testing.StubBackend
import com.norbetro.online.util.menuJump
import com.norbetro.online.util.moduleJump
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Jobs A11, B1: logged in on the shipped data, each main tab and each key of util/MenuJump.kt
 * (menuJump and moduleJump) opens its first screen from the main screen without throwing, and the
 * shipped data answers each request of that screen (no 404). The keys that jobs start from are
 * tapped on the Workbench tab, where each has an item.
 */
@RunWith(RobolectricTestRunner::class)
class ShellRoutingTest : AppTest() {

    /** The keys of a `when` in MenuJump.kt: literal strings and MenuTypes constants. */
    private fun keysOf(function: String): List<String> {
        val source = File("src/main/java/com/norbetro/online/util/MenuJump.kt").readText()
        val body = source.substringAfter("fun Activity.$function(").substringBefore("\n}\n")
        val constants = MenuTypes::class.java.declaredFields.associate { f -> f.isAccessible = true; f.name to f.get(MenuTypes).toString() }
        return Regex("""^\s*(?:"(\w+)"|MenuTypes\.(\w+))\s*(?:,|->)""", RegexOption.MULTILINE).findAll(body)
            .map { m -> m.groupValues[1].ifEmpty { constants.getValue(m.groupValues[2]) } }.distinct().toList()
    }

    /** The menu keys the jobs of jobs.md start from. */
    private val jobKeys = listOf("RealTimeShopTour", "LiveShopTour", "RandomVist", "VideoVisit", "SelfCheck", "Drafts", "PatrolReport",
        "PatrolShopImage", "LivePatrolShopVideo", "TaskList", "PatrolShopStatistics", "VideoPlaybackLocal", "VideoGallery", "TimedCapture",
        "OnlineShopCapture", "AddDevice", "DeviceWifiConfig", "PassegerFlow", "ComparePassenger", "StandardCustomerFlowRank", "CustomerGroup",
        "CompareCustomer", "AccFlowOverview", "AccFlowVisitsChurnRate", "AccFlowRank", "AccCustomerAnalyze", "AccCustomerCompare",
        "CustomerFlowBatch", "AccBatchFlow", "BusinessFunnel", "StandardFunnel", "IndividuaFunnel", "HolidayTrafficStandard", "HeatMap",
        "AreaMap", "AttentionLevel", "DeviceTemperature", "MovingLineAnalysis", "MemberList", "CustomerNotification", "AvatarAssociation",
        "MemberAnalysis", "CustomerTracking", "VehicleCumstmerList", "VehicleReceiveList", "CashRegisterInspection", "CashierInspectionReport",
        "CashierCapture", "Logistics", "OnlineDeviceManage", "DeviceAlarmAnalyze", "OperationAlarmAnalyze", "ClockIn", "ClockInRecord")

    @Test
    fun eachTabAndEachMenuKeyOpensItsFirstScreen() {
        val main = loggedIn() as MainActivity
        val failed = mutableListOf<String>()
        fun attempt(name: String, open: () -> Unit) {
            val before = screens.history.size
            val asked = backend.requests().size
            try {
                open()
                screens.follow()
                // Back to the main screen.
                screens.history.drop(before).forEach { if (it !== main) it.finish() }
                screens.follow(200)
                StubBackend.uncaught.firstOrNull()?.let { throw it }
            } catch (e: Throwable) {
                failed.add("$name: ${e.javaClass.simpleName}: ${e.message?.lineSequence()?.first()}")
                e.printStackTrace()
                screens.history.drop(before).forEach { if (it !== main) it.finish() }
            }
            StubBackend.uncaught.clear()
            // Every request of the first screen has an answer in the shipped data.
            backend.requests().drop(asked).filter { it["status"].asInt == 404 }
                .map { "$name: 404 ${it["method"].asString} ${it["path"].asString}" }.distinct().forEach { failed.add(it) }
        }
        val tabs = main.findViewById<RadioGroup>(com.norbetro.online.R.id.rg_tabs)
        for (i in 0 until tabs.childCount) {
            val tab = tabs.getChildAt(i)
            attempt("tab ${main.resources.getResourceEntryName(tab.id)}") { screens.tap(tab) }
        }
        for (key in keysOf("moduleJump")) attempt("module $key") { main.moduleJump(key) }
        // The menu keys that jobs start from are opened as a finger does: a tap on their item of
        // the Workbench tab.
        screens.tap(main.findViewById(com.norbetro.online.R.id.rb_desktop))
        until { screens.texts(main.window.decorView).contains(MenuConfigConstant.findNameByRouter(jobKeys.first(), main)) }
        for (key in keysOf("menuJump")) attempt("menu $key") {
            if (key in jobKeys) screens.clickText(MenuConfigConstant.findNameByRouter(key, main)) else main.menuJump(key)
        }
        assertEquals("screens that throw or are not answered as they open", "", failed.joinToString("\n"))
    }
}
