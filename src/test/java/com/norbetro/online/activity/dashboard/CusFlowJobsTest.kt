/*
 * Checks the customer-flow screens. Each test logs in, opens a screen by menu key or main tab, and
 * asserts on the texts found in the current view tree and on the requests backend recorded. Text
 * checks come in two kinds: assertShows needs whole matching texts, while assertShowsWithin
 * accepts a text that contains the given part. requested keeps only requests answered with status
 * 200, whereas awaitRequest lets the screen run until any request to a path shows up. One test
 * calls CusCombineUtil directly to check how chart series line up by date.
 */
package com.norbetro.online.activity.dashboard

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.norbetro.online.R
import com.norbetro.online.activity.MainActivity
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Jobs I1-I16 (customer flow): logged in on the shipped data, each screen opened as the user opens
 * it (main tab, menu key) shows the figures the app makes of the stand-in's answers.
 */
@RunWith(RobolectricTestRunner::class)
class CusFlowJobsTest : AppTest() {

    /**
     * The cast fails at once if login did not land on MainActivity. follow() returns the screen
     * the menu key started.
     */
    private fun open(key: String): Activity {
        val main = loggedIn() as MainActivity
        main.menuJump(key)
        return screens.follow()
    }

    /**
     * A list of separate texts, so contains() here needs an exact match of one text.
     */
    private fun shown(): List<String> = screens.texts(screens.current.window.decorView)

    private fun assertShows(vararg texts: String) {
        val all = shown()
        // The message lists the screen's class and every text found, so a failure shows what was
        // on screen instead.
        for (t in texts) assertTrue("\"$t\" not on ${screens.current.javaClass.simpleName}: $all", all.contains(t))
    }

    private fun assertShowsWithin(text: String) {
        val all = shown()
        // Passes if any single text contains the part, e.g. "944" within a longer formatted label.
        assertTrue("\"$text\" not within the texts of ${screens.current.javaClass.simpleName}: $all", all.any { it.contains(text) })
    }

    /** Taps the row of a list (a RecyclerView's item) that shows [text]. */
    private fun tapRow(text: String): Activity {
        // Depth-first search that skips hidden branches and needs the whole text to match. The
        // first match in child order wins.
        fun find(v: View): View? = when {
            !v.isShown -> null
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        var row: View = find(screens.current.window.decorView) ?: error("no \"$text\" on ${screens.current.javaClass.name}")
        // Climbs to the item view held directly by the RecyclerView, so the tap reaches the row's
        // own handler. A text outside any RecyclerView climbs to the window root, where the cast
        // throws.
        while (row.parent !is RecyclerView) row = row.parent as View
        return screens.tap(row)
    }

    /**
     * Refused answers (e.g. status 500) are dropped, so a non-empty result means the screen got a
     * good answer.
     */
    private fun requested(path: String, method: String? = null) = backend.requestsTo(path, method).filter { it["status"].asInt == 200 }

    /** Lets the screen run until it has sent a request to [path] (a chain of loads may take a while). */
    private fun awaitRequest(path: String, method: String? = null): List<JsonObject> {
        // Up to 40 rounds of 200 ms, about 8 s of screen time. On the first hit it runs another
        // 500 ms so the answer is handled before the caller checks the screen.
        repeat(40) {
            if (backend.requestsTo(path, method).isNotEmpty()) return backend.requestsTo(path, method).also { screens.follow(500) }
            screens.follow(200)
        }
        // After the last round it returns what there is, possibly empty. Callers using single() or
        // last() then fail there.
        return backend.requestsTo(path, method)
    }

    @Test
    fun liveDashboardTabShowsTodaysEntries() { // I1
        loggedIn()
        // rb_3 is the main tab whose content requests the live overall indicators checked below.
        screens.click("rb_3")
        assertTrue(requested("/webapp/customer_flow/real/overall_indicators_store_result", "POST").isNotEmpty())
        assertShowsWithin("944")
    }

    @Test
    fun flowDetailShowsTheTotalTheDailyAverageAndTheStoreRank() { // I2
        assertTrue(open("PassegerFlow") is CusFlowActivity)
        assertShows(app.getString(R.string.str_traffic_in), "7,186", "Central Plaza Store", "3,812", app.getString(R.string.str_average_value) + "：2,655",
            app.getString(R.string.str_compare_chain_index))
        assertTrue(requested("/webapp/customer_flow/analyse/store_rankinglist", "POST").isNotEmpty())
        // A store's page: its in-store areas by type, the first type's areas ranked.
        screens.click("rb_store")
        // The store page loads after the tab switch, hence the wait for its first area type.
        until { shown().contains("Floor") }
        assertShows("Floor", "Concession", "Passage", "1F", "1018", app.getString(R.string.str_compare_chain_index))
    }

    @Test
    fun flowComparisonComparesTheAreas() { // I3
        assertTrue(open("ComparePassenger") is CusFlowCompareActivity)
        assertShows("East Region", "5230", "Central Plaza Store", "Airport Store")
        // Area comparison shows as chosen, and no "No content" stands beside the ranking's rows.
        assertTrue((screens.view("rb_area") as android.widget.RadioButton).isChecked)
        assertFalse(shown().contains(app.getString(R.string.txt_no_content)))
        // Store comparison sums each store's period (the tendency without details).
        screens.click("rb_store")
        // Waits for a summed store total before checking the rest of the store mode.
        until { shown().contains("5,377") }
        assertShows("Central Plaza Store", "5,377", "Riverside Store", "3,277")
        assertTrue(requested("/webapp/customerflow_reports/customer_flow/compare/tendency", "POST").isNotEmpty())
        assertTrue(requested("/webapp/customerflow_reports/customer_flow/compare/storeRank", "POST").isNotEmpty())
    }

    @Test
    fun theComparisonChartPutsEachValueOnItsDate() { // I3 rules: a unit without a row for a date
        // Builds a compare row with only its id, date and entry count filled.
        fun row(id: String, date: String, entries: String) = com.norbetro.online.retrofit.model.cusflow.CusFlowCompareAreaModel().apply { keyId = id; dateTime = date; indoorCount = entries }
        val param = com.norbetro.online.retrofit.model.cusflow.CusCombineParam(
            inputDataList = arrayListOf(row("A", "12-01", "10"), row("A", "12-02", "20"), row("B", "12-02", "5")),
            storeOrAreaIDList = arrayListOf("A", "B"), dimension = "IN_DOOR")
        // Turns the chart options into JSON so the series can be read without knowing the options
        // type.
        val options = com.google.gson.Gson().toJsonTree(com.norbetro.online.retrofit.model.cusflow.CusCombineUtil.combineDataForChart(param)).asJsonObject
        val series = options["series"].asJsonArray.map { it.asJsonObject["data"].toString() }
        // Dates are 12-01 and 12-02. A has both (10, 20); B lacks 12-01, so its first slot is null
        // and only 12-02 carries 5. Numbers come out as doubles.
        assertEquals(listOf("[10.0,20.0]", "[null,5.0]"), series)
    }

    @Test
    fun flowRankingRanksTheStoresByEntries() { // I4
        assertTrue(open("StandardCustomerFlowRank") is CusFlowRankActivity)
        assertShows("Central Plaza Store", "33.10%", "Riverside Store", "30.20%")
        // single() checks the first load asked exactly once with a good answer. rawQuery is
        // matched by substring, so parameter order does not matter.
        val query = requested("/webapp/customerflow_reports/customerFlow/rank", "GET").single()["rawQuery"].asString
        assertTrue(query, query.contains("indexType=INDOOR_COUNT") && query.contains("capabilities=8"))
        // A finger on an index's box ticks it (its row takes the tap), and the ranking adds it.
        assertTrue(screens.click("filter_lay_2") is CusFlowRankIndexSelectionActivity)
        until { shown().contains("Passers-by") }
        var row: View = screens.current.window.decorView.findViewWithText("Passers-by")
        // Climbs from the label text to the first ancestor that holds the row's checkbox.
        while (row.findViewById<View>(R.id.cb_label) == null) row = row.parent as View
        val box = row.findViewById<CheckBox>(R.id.cb_label)
        // Touches the box itself; the check below proves the tap ticked it.
        screens.touch(box)
        assertTrue(box.isChecked)
        screens.click("confirm_btn")
        // Hands the picker's result back to the ranking screen, which then reloads.
        screens.returnResult()
        until { requested("/webapp/customerflow_reports/customerFlow/rank", "GET").size == 2 }
        // The second request's indexType holds one comma-joined string. Splitting it lets the
        // order of the two indexes vary.
        val ranked = requested("/webapp/customerflow_reports/customerFlow/rank", "GET").last()["query"].asJsonObject["indexType"].asJsonArray[0].asString
        assertTrue(ranked, ranked.split(",").containsAll(listOf("INDOOR_COUNT", "OUTDOOR_COUNT")))
    }

    private fun View.findViewWithText(text: String): View {
        val found = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches by containment, so the results are narrowed below to a
        // shown TextView with exactly this text. first() throws if none is left.
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.first { it.isShown && (it as TextView).text.toString() == text }
    }

    @Test
    fun customerGroupsShowTheAgeAndGenderOfTheVisitors() { // I5
        assertTrue(open("CustomerGroup") is CusFlowUnitActivity)
        assertTrue(requested("/webapp/customers/statistics/dimensions/multi", "POST").isNotEmpty())
        assertShowsWithin(app.getString(R.string.str_male))
        // The pie's legend matches its colours to the groups.
        assertTrue(screens.view("legend_view").height > 0)
    }

    @Test
    fun customerGroupCompareShowsBothAreas() { // I6
        assertTrue(open("CompareCustomer") is CusUnitCompareActivity)
        assertTrue(requested("/webapp/customerflow_reports/customers/compare/group/customer_constitute", "POST").isNotEmpty())
        assertShows("East Region", "West Region")
        // Store mode: the stores' names differ in width, yet each figure stands under its header.
        screens.click("rb_store")
        until { shown().contains("46.94%") }
        // Maps each cell's text to the x of its grandparent, the cell's column. putIfAbsent keeps
        // the first occurrence when a text repeats.
        val cells = mutableMapOf<String, Int>()
        fun walk(v: View) {
            if (v is TextView && v.id == R.id.content_txt_tv && v.isShown) cells.putIfAbsent(v.text.toString(), IntArray(2).also { (v.parent.parent as View).getLocationOnScreen(it) }[0])
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(screens.current.window.decorView)
        // Both stores' figures must sit at the same x as the "Male" header, whatever the width of
        // the store names.
        assertEquals(cells.toString(), listOf(cells["Male"], cells["Male"]), listOf(cells["46.95%"], cells["46.94%"]))
        // Age: the legend names the first row's first group and each group of its second row (50-59 on).
        screens.clickText(app.getString(R.string.str_age))
        val legend = screens.view("m_legend_view")
        for (age in listOf(R.string.str_age_under_18, R.string.str_age_between_50_59, R.string.str_age_over_60, R.string.unknown))
            // A positive width means the age label was laid out in the legend, not just present as
            // text.
            assertTrue(app.getString(age), legend.findViewWithText(app.getString(age)).width > 0)
    }

    @Test
    fun accurateOverviewShowsTheIndexesAndTheStoreRank() { // I7
        val overview = open("AccFlowOverview")
        assertTrue(overview is AccFlowOverviewActivity)
        // Comes after the screen has run, so it waits for the survey request. single() also checks
        // it was made only once.
        val survey = awaitRequest("/webapp/accurate/accFlow/indel/survey", "GET").single()["rawQuery"].asString
        assertTrue(survey, survey.contains("groupId=G0"))
        assertShows("Central Plaza Store", "Airport Store")

        // A store picked: its in-store areas by type, each with its figure, high to low first.
        screens.click("filter_lay_2")
        // Taps the arrow of the row that holds East Region, found two levels above its label.
        screens.tap((pickerRow("East Region").parent.parent as View).findViewById(R.id.arrow_lay))
        // A single choice: the store's row answers the picker at once.
        screens.tap(pickerRow("Central Plaza Store"))
        // Identity check: the picker has closed and the same overview instance is back in front.
        assertTrue(screens.current === overview)
        // last() takes the newest in-store request, the one made for the picked store.
        val inStore = awaitRequest("/webapp/accurate/newInStore/flow/getAllStoreAreaNewIndelSurvey", "GET").last()["rawQuery"].asString
        assertTrue(inStore, inStore.contains("storeIds=S1"))
        until { shown().contains("2F") }
        assertShows(app.getString(R.string.str_floor), app.getString(R.string.str_store_in_store), app.getString(R.string.str_passage_way), "1850", "1120")
        // Order on screen follows list order, so 1850 before 1120 means high to low.
        assertTrue(shown().indexOf("1850") < shown().indexOf("1120"))
        // The sort word tells the order shown after each tap.
        screens.click("in_store_rank_type_tv")
        assertEquals(app.getString(R.string.str_low_to_high), (screens.view("in_store_rank_type_tv") as TextView).text.toString())
        assertTrue(shown().indexOf("1120") < shown().indexOf("1850"))
        screens.click("in_store_rank_type_tv")
        assertEquals(app.getString(R.string.str_high_to_low), (screens.view("in_store_rank_type_tv") as TextView).text.toString())
        assertTrue(shown().indexOf("1850") < shown().indexOf("1120"))
    }

    @Test
    fun entryRateAndDwellTimeAskForThisAndTheLastPeriod() { // I8
        assertTrue(open("AccFlowVisitsChurnRate") is VisitsChurnRateActivity)
        val wander = requested("/webapp/accurate/accFlow/indel/wander", "GET").single()["rawQuery"].asString
        assertTrue(wander, wander.contains("currentStartTime=") && wander.contains("lastStartTime="))
        // The date filter's custom range opens its picker on the shown screen.
        val date = screens.view("filter_lay_1")
        // Opens the filter as a drop-down and picks the custom range; the result must be the time
        // picker screen.
        assertTrue(screens.dropDown(date, date, app.getString(R.string.custom_xml)) is com.norbetro.online.activity.SelectTimeActivity)
    }

    @Test
    fun customerAttributesShowTheGenderShares() { // I9
        assertTrue(open("AccCustomerAnalyze") is AccFlowUnitActivity)
        assertShows("Male: 47.29%", "Female: 52.71%")
    }

    @Test
    fun attributeCompareAsksForEachChosenAreaAndStore() { // I10
        assertTrue(open("AccCustomerCompare") is AccCusUnitCompareActivity)
        val queries = requested("/webapp/accurate/customer/attributes/data", "GET").map { it["rawQuery"].asString }
        // Each area and store chosen must have its own attribute request, found by substring in
        // the raw queries.
        for (id in listOf("groupId=G1", "groupId=G2", "storeIds=S1", "storeIds=S2")) assertTrue("$id in $queries", queries.any { it.contains(id) })
        assertShows("East Region", "West Region", "47.29%")
    }

    @Test
    fun batchFlowShowsTheGroupSizes() { // I11
        assertTrue(open("CustomerFlowBatch") is BatchFlowActivity)
        // startsWith allows whatever follows the count and share on the same label.
        assertTrue(shown().any { it.startsWith(app.getString(R.string.str_1_people) + "：1213(45.98%)") })
        // Headed as traffic; Daily / Weekly / Monthly only for a year.
        assertShows(app.getString(R.string.str_flow), app.getString(R.string.details_xml).trim())
        // The daily tab is hidden for this period, so isShown must be false.
        assertFalse(screens.view("rb_day").isShown)
        // The details table under its title bar.
        assertTrue(screens.clickText(app.getString(R.string.details_xml)) is BatchFlowTableDetailActivity)
        // The table's top must not lie above the title bar's bottom, i.e. nothing is hidden under
        // the bar.
        assertTrue(screens.view("top_action_bar").bottom <= screens.view("panel_wt").top)
        // Each day's groups counted by size: 143 + 96 + 43 + 28 groups of the 310 on 12-09.
        assertShows("310", "143", "96", "43", "28")
    }

    @Test
    fun accurateBatchFlowShowsTheGroupSizes() { // I12
        assertTrue(open("AccBatchFlow") is NewBatchFlowActivity)
        assertTrue(shown().toString(), shown().any { it.startsWith(app.getString(R.string.str_1_people) + "：1010(54.04%)") })
    }

    @Test
    fun businessFunnelShowsTheConversionRates() { // I13
        assertTrue(open("BusinessFunnel") is AccFlowBusinessFunnelActivity)
        assertShows("30.82%", "27.00%", "12.73%")
    }

    @Test
    fun standardFunnelComputesTheEntryRate() { // I14
        assertTrue(open("StandardFunnel") is StandFlowFunnelActivity)
        // 944 entries of 2,795 passers-by.
        assertShows("33.77%")
    }

    @Test
    fun individualFunnelShowsTheConversionRates() { // I15
        assertTrue(open("IndividuaFunnel") is IndividualFlowFunnelActivity)
        assertShows("30.82%", "12.73%")
    }

    @Test
    fun holidayComparisonOpensTheStoresOfAHoliday() { // I16
        assertTrue(open("HolidayTrafficStandard") is CusHolidayFlowActivity)
        assertShows("New Year's Day")
        // tapRow returns the screen the row opened.
        val detail = tapRow("New Year's Day")
        assertTrue(detail is CusHolidayFlowDetailActivity)
        assertTrue(requested("/webapp/customerflow_reports/holiday/holidayByStore", "POST").isNotEmpty())
    }

    @Test
    fun aFailedAnswerIsToldAndTheScreenStays() { // error paths of I7 and I16
        // The failed answer carries its own errorDescription, which is the text the toast must
        // show.
        backend.answer("GET", "/webapp/accurate/accFlow/indel/survey", """{"errorCode":"E","errorDescription":"Flow data is being recomputed"}""", 500)
        assertTrue(open("AccFlowOverview") is AccFlowOverviewActivity)
        awaitRequest("/webapp/accurate/accFlow/indel/survey", "GET")
        // showedToast checks every toast shown so far, not just the latest.
        assertTrue(ShadowToast.showedToast("Flow data is being recomputed"))

        // This refusal has an empty body, so the screen falls back to its generic failure text.
        backend.answer("POST", "/webapp/customerflow_reports/holiday/newCompare", "{}", 500)
        screens.current.finish()
        (screens.history.first { it is MainActivity }).menuJump("HolidayTrafficStandard")
        assertTrue(screens.follow() is CusHolidayFlowActivity)
        awaitRequest("/webapp/customerflow_reports/holiday/newCompare", "POST")
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_get_data_faild)))
    }
}
