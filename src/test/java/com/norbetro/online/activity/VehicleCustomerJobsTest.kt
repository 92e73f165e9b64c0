/*
 * Walks the vehicle-trade customer screens reached through menuJump: the customer list and its
 * filter, the member detail, the member edit and its revisit records, the reception list and
 * detail, and archive creation with tags. The list helpers find a list by id name, unwrap
 * pull-to-refresh wrappers and count past ListView headers, so row indexes and counts cover data
 * rows only. memberDetail and receptionDetail bring a test to a loaded detail screen. Because
 * lists and requests fill in later, each test waits with until on a text, a row count or a
 * recorded request before it reads request bodies and raw queries from the backend log.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.widget.AdapterView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase
import com.norbetro.online.R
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
 * Jobs K9-K15 (vehicle trade customers): customer list, reception list and detail, member
 * archive, vehicle member detail, its edit and its revisit records, on the shipped stand-in data.
 */
@RunWith(RobolectricTestRunner::class)
class VehicleCustomerJobsTest : AppTest() {

    /**
     * The match is a substring test over every text in the current window, so "Gold" also matches
     * any longer text that contains it.
     */
    private fun shown(text: String) = screens.texts(screens.current.window.decorView).any { it.contains(text) }

    private fun open(key: String): Activity {
        // Each open logs in afresh on the same test and then jumps by menu key. follow() returns
        // the screen the jump opened.
        loggedIn().menuJump(key)
        return screens.follow()
    }

    private fun clickRow(idName: String, index: Int): Activity {
        val v = screens.view(idName)
        // A pull-to-refresh wrapper is replaced by its inner list. Any other view must already be
        // an AdapterView, or the cast fails.
        val list = (v as? PullToRefreshAdapterViewBase<*>)?.refreshableView ?: v as AdapterView<*>
        // Header rows come first, so a data index is shifted by their count. For example, index 1
        // under one header taps position 2. AdapterViews that are not ListViews get no shift.
        val position = index + ((list as? ListView)?.headerViewsCount ?: 0)
        return screens.tapRow(list, position)
    }

    private fun rows(idName: String): Int {
        val v = screens.view(idName)
        val list = (v as? PullToRefreshAdapterViewBase<*>)?.refreshableView ?: v as AdapterView<*>
        val headers = (list as? ListView)?.let { it.headerViewsCount + it.footerViewsCount } ?: 0
        // A ListView's adapter count includes its headers and footers, so both are subtracted. For
        // example, 5 adapter rows with one header and one footer give 3 data rows.
        return (list.adapter?.count ?: 0) - headers
    }

    /**
     * ShadowToast.showedToast matches any toast shown during the test, not only the latest one.
     */
    private fun toasted(id: Int) = ShadowToast.showedToast(app.getString(id))

    /** The vehicle member V1 opened from the customer list. */
    private fun memberDetail(): MemberDetailActivity {
        open("VehicleCumstmerList")
        until { shown("Zhao Lei") }
        val detail = screens.clickText("Zhao Lei") as MemberDetailActivity
        // Waiting for the member's phone number makes sure the detail has loaded, not only opened.
        until { shown("13900000011") }
        return detail
    }

    @Test
    fun carCustomerListShowsTheMembersAndTheirTotals() { // K9
        assertTrue(open("VehicleCumstmerList") is CustomerListActivity)
        until { rows("member_list") == 3 }
        assertTrue(shown("Zhao Lei") && shown("Gold") && shown("Central Plaza Store"))
        // The totals line is the resource formatted with 3, 2 and 1.
        until { shown(app.getString(R.string.person_numbers_details_info, "3", "2", "1")) }
        // The three store ids are joined with a comma, which the query encodes as %2C. Either the
        // member-list request or the count-by-sex request may carry them.
        assertTrue(backend.requestsTo("/webapp/vehicle/member/all").last()["rawQuery"].asString.contains("storeId=S1%2CS2%2CS3")
            || backend.requestsTo("/webapp/vehicle/member/count/sex").last()["rawQuery"].asString.contains("storeId=S1%2CS2%2CS3"))
        assertTrue(clickRow("member_list", 1) is MemberDetailActivity)
        // Data row 1 opens member V2, whose id travels in the uuid extra.
        assertEquals("V2", screens.current.intent.getStringExtra("uuid"))
    }

    @Test
    fun theCustomerFilterWantsAStoreBeforeItSubmits() { // K9 filter rule
        open("VehicleCumstmerList")
        val filter = screens.click("filter_icon")
        assertTrue(filter is com.norbetro.online.activity.CustomerFilterActivity)
        // The filter rows stand from the top; Submit is a whole control at the bottom.
        assertTrue(screens.view("tv_store").isShown && screens.view("submit").height > 0)
        screens.click("submit")
        assertEquals(app.getString(R.string.toast_choose_task_shop), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // Without a store chosen, submit only shows the choose-store toast and the filter stays
        // open.
        assertFalse(filter.isFinishing)
    }

    @Test
    fun vehicleMemberDetailShowsTheProfileVisitsAndPurchases() { // K13
        memberDetail()
        val detail = screens.current as MemberDetailActivity
        assertTrue(shown("Zhao Lei") && shown("Gold"))
        // The visit summary must read the total-times text formatted with 3.
        until { detail.mToStoreInfoView!!.findViewById<TextView>(R.id.tv_store).text.toString() == app.getString(R.string.sum_times_info).format("3") }
        screens.click("rb_sales")
        // One row of the adapter count is not a purchase, so a count of 2 means a single purchase.
        until { detail.findViewById<ListView>(R.id.mPullToRefreshListView).adapter.count - 1 == 1 }
        // A purchase's date and its store stand apart.
        val list = detail.findViewById<ListView>(R.id.mPullToRefreshListView)
        // The last laid-out row that shows both a time and a store is taken as the purchase row.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.last { it.findViewById<View>(R.id.tv_time)?.isShown == true && it.findViewById<View>(R.id.tv_store)?.isShown == true }
        // The store text must start at least 8 dp after the time text ends. At density 1.5, that
        // is 12 px.
        assertTrue(row.findViewById<View>(R.id.tv_store).left >= row.findViewById<View>(R.id.tv_time).right + 8 * app.resources.displayMetrics.density)
        assertEquals("memberId=V1", backend.requestsTo("/webapp/vehicle/member/purchase/record/sum").last()["rawQuery"].asString)
    }

    @Test
    fun aVehicleMemberIsEditedAsEntered() { // K14
        memberDetail()
        assertTrue(screens.click("tv_edit") is MemberEditActivity)
        // Typing starts only after the form shows the loaded name.
        until { (screens.view("et_name") as TextView).text.toString() == "Zhao Lei" }
        screens.type("et_name", "Zhao Leiming")
        screens.type("et_phone", "13900000099")
        // The edit screen is kept in a variable because saving changes which screen is current.
        val edit = screens.current
        screens.click("tv_save")
        until { backend.requestsTo("/webapp/vehicle/member", "PATCH").isNotEmpty() }
        val member = body(backend.requestsTo("/webapp/vehicle/member", "PATCH").single())
        assertEquals("V1", member["memberId"].asString)
        assertEquals("Zhao Leiming", member["name"].asString)
        assertEquals("13900000099", member["mobile"].asString)
        assertEquals("S1", member["storeId"].asString)
        assertEquals("u-2", member["enterpriseUserId"].asString)
        // Along with the edited name and phone, the PATCH sends the unchanged store, user and tag
        // ids. The tags are compared as a set, so their order does not matter.
        assertEquals(setOf("ST1", "ST2"), member["standardTagUpdates"].asJsonObject["tradeTagIds"].asJsonArray.map { it.asString }.toSet())
        until { edit.isFinishing }
        assertTrue(toasted(R.string.toast_customer_information_updated_successfully))
    }

    @Test
    fun theVehicleMemberEditChecksThePhoneAndShowsTheServersRefusal() { // K14 rules
        memberDetail()
        screens.click("tv_edit")
        until { (screens.view("et_name") as TextView).text.toString() == "Zhao Lei" }
        screens.type("et_phone", "1390")
        screens.click("tv_save")
        assertEquals(app.getString(R.string.login_txt_right_phone), toast())
        screens.type("et_name", " ")
        screens.click("tv_save")
        // The phone is still 1390 here, yet the name toast appears, so a blank name is checked
        // before the phone. Neither refusal sends a PATCH.
        assertEquals(app.getString(R.string.input_name), toast())
        assertTrue(backend.requestsTo("/webapp/vehicle/member", "PATCH").isEmpty())

        // A 409 answer's errorDescription is shown as a toast, and the edit screen stays open.
        backend.answer("PATCH", "/webapp/vehicle/member", """{"errorDescription":"member locked"}""", 409)
        screens.type("et_name", "Zhao Lei")
        screens.type("et_phone", "13900000011")
        screens.click("tv_save")
        until { ShadowToast.showedToast("member locked") }
        assertFalse(screens.current.isFinishing)
    }

    @Test
    fun revisitRecordsAreListedAddedAndDeleted() { // K15
        memberDetail()
        screens.click("tv_edit")
        until { (screens.view("et_name") as TextView).text.toString() == "Zhao Lei" }
        assertTrue(screens.click("tv_revisit_record") is MemberRevisitRecordActivity)
        until { shown("Norda X5 2.0T") }
        // Both query strings are split into sets, so the order of the parameters does not matter.
        assertEquals("storeId=S1&page=0&size=1000".split("&").toSet(),
            backend.requestsTo("/webapp/vehicle/store/vehicle/page").last()["rawQuery"].asString.split("&").toSet())
        screens.click("tv_create_record")
        // The choices made here lead to the record fields asserted below: RC2, REVISITED and CM2.
        screens.pick(1, 0, 1)
        until { backend.requestsTo("/webapp/vehicle/member/returnVisit/record", "POST").isNotEmpty() }
        val record = body(backend.requestsTo("/webapp/vehicle/member/returnVisit/record", "POST").single())
        assertEquals("V1", record["memberId"].asString)
        val rel = record["revisitRels"].asJsonArray[0].asJsonObject
        assertEquals("RC2", rel["revisitConfigId"].asString)
        assertEquals("REVISITED", rel["revisitStatus"].asString)
        assertEquals("CM2", rel["vehicleModelId"].asString)
        until { toasted(R.string.toast_return_visit_add_success) }

        val rv = screens.view("mRecyclerView") as RecyclerView
        // The wait lasts until the adapter has bound a view for position 1.
        until { rv.findViewHolderForAdapterPosition(1) != null }
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<android.view.View>(R.id.btnDelete) != null }
        screens.swipeLeft(row) // the delete button lies beside the row until it is swiped open
        screens.tap(row.findViewById<android.view.View>(R.id.btnDelete))
        // The delete request names record RV1 in its path.
        until { backend.requestsTo("/webapp/vehicle/member/returnVisit/record/RV1", "DELETE").isNotEmpty() }
        until { toasted(R.string.toast_return_visit_record_has_been_deleted) }
    }

    @Test
    fun receptionListShowsTheArrivalsAndOpensAMembersDetail() { // K10
        assertTrue(open("VehicleReceiveList") is RegularListActivity)
        until { rows("to_store_list") == 3 }
        // The store count reads the total-and-arrival text formatted with 3 and 8.
        assertEquals(app.getString(R.string.str_total_and_arrival).format("3", "8"), (screens.view("tv_store_count") as TextView).text.toString())
        val query = body(backend.requestsTo("/webapp/vehicle/customer/arrive/page", "POST").last())
        assertEquals(listOf("REGULAR", "NEW"), query["customerType"].asJsonArray.map { it.asString })
        // In this POST body, the store ids are a plain comma-joined string, not an encoded query.
        assertEquals("S1,S2,S3", query["storeIds"].asString)
        // Row 0 opens member V1's detail. In receptionDetail, row 1 opens a RegularDetailActivity
        // instead.
        assertTrue(clickRow("to_store_list", 0) is MemberDetailActivity)
        assertEquals("V1", screens.current.intent.getStringExtra("uuid"))
    }

    /** The reception detail of the visitor R2, opened from the reception list. */
    private fun receptionDetail(): RegularDetailActivity {
        open("VehicleReceiveList")
        until { rows("to_store_list") == 3 }
        val detail = clickRow("to_store_list", 1) as RegularDetailActivity
        // The detail counts as loaded once the times text for 3 is shown.
        until { shown(app.getString(R.string.times_info, 3)) }
        return detail
    }

    @Test
    fun receptionDetailShowsTheVisitsAndMarksTheVisitor() { // K11
        receptionDetail()
        until { shown("Central Plaza Store") }
        assertTrue(shown("Central Plaza Store"))
        screens.click("fast_filter_btn")
        screens.clickText("Courier")
        until { backend.requestsTo("/webapp/customers/exclude/R2", "POST").isNotEmpty() }
        // Choosing Courier POSTs an exclusion for R2 with excludeTypeId FT-COURIER in its query.
        assertEquals("excludeTypeId=FT-COURIER", backend.requestsTo("/webapp/customers/exclude/R2").single()["rawQuery"].asString)
    }

    @Test
    fun aMemberArchiveIsCreatedFromAReceptionAsEntered() { // K12
        receptionDetail()
        assertTrue(screens.click("create_archive_btn") is CreateArchiveActivity)
        until { shown("Central Plaza Store") }
        screens.type("et_name", "Zhou Ning")
        screens.click("tv_sex")
        screens.clickText(app.getString(R.string.str_female))
        screens.type("et_phone", "13900000031")
        val archive = screens.current
        assertTrue(screens.click("tv_tags") is TagsActivity)
        // The tag screen is ready when ll_container has four children.
        until { (screens.view("ll_container") as android.view.ViewGroup).childCount == 4 }
        assertTrue(shown("Budget") && shown("Purchase") && shown("Usage"))
        screens.clickText(app.getString(R.string.confirm))
        // returnResult hands the tag screen's result back to the archive, whose tag field then
        // shows the count 3.
        screens.returnResult()
        assertEquals(app.getString(R.string.sum_tag_number, 3), (archive.findViewById<TextView>(R.id.tv_tags)).text.toString())
        screens.click("tv_save")
        until { backend.requestsTo("/webapp/vehicle/member", "POST").isNotEmpty() }
        val member = body(backend.requestsTo("/webapp/vehicle/member", "POST").single())
        assertEquals("Zhou Ning", member["name"].asString)
        assertEquals("FEMALE", member["sex"].asString)
        assertEquals("13900000031", member["mobile"].asString)
        assertEquals("S1", member["storeId"].asString)
        assertEquals("u-1", member["enterpriseUserId"].asString)
        // The three tag ids sent match the count shown on the form.
        assertEquals(setOf("ST1", "ST2", "ST5"), member["standardTagCreates"].asJsonObject["tradeTagIds"].asJsonArray.map { it.asString }.toSet())
        // The archive's icon is the reception's face image, r2.png.
        assertTrue(member["icons"].asJsonArray[0].asJsonObject["iconUrl"].asString.endsWith("/files/faces/r2.png"))
        until { archive.isFinishing }
        assertTrue(toasted(R.string.toast_save_successfully))
    }

    @Test
    fun theArchiveChecksTheNameAndTheTagsFirst() { // K12 rules
        receptionDetail()
        screens.click("create_archive_btn")
        until { shown("Central Plaza Store") }
        screens.click("tv_save")
        // Saving an empty form is refused with the name toast first.
        assertEquals(app.getString(R.string.input_name), toast())
        screens.type("et_name", "Zhou Ning")
        screens.click("tv_sex")
        screens.clickText(app.getString(R.string.str_female))
        screens.type("et_phone", "13900000031")
        screens.click("tv_save")
        // With a name, sex and phone filled in but no tags chosen, save asks for tags, and no POST
        // is sent.
        assertEquals(app.getString(R.string.choose_customer_label), toast())
        assertTrue(backend.requestsTo("/webapp/vehicle/member", "POST").isEmpty())
    }
}
