/*
 * Robolectric tests of the member and customer screens. Each test opens a screen from the main
 * menu through open, waits with until for the asynchronous loads, then checks what is shown and
 * which requests reached backend. The private helpers smooth over list kinds: clickRow and rows
 * unwrap a pull-to-refresh list to its inner AdapterView and allow for ListView headers, clickItem
 * taps a RecyclerView position, and shown searches every text in the current window.
 * filterByMemberType chains openMemberTypes and tapMemberType, then confirms the drawer and
 * returns the typeId of the member page request that the confirmation triggers.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.MemberAutoRegisterActivity
import com.norbetro.online.activity.newactivity.ToStoreInformRegisterActivity
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import com.norbetro.online.mpchart.ChartContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Jobs K1-K8 (members and customers): member list and detail, arrival records, visitor history
 * and its filter marks, registering and editing a member, avatar association, member analysis
 * and today's revisits, on the shipped stand-in data.
 */
@RunWith(RobolectricTestRunner::class)
class MemberJobsTest : AppTest() {

    /**
     * A substring match over all texts under the decor view, so a value also counts when it sits
     * inside a longer label.
     */
    private fun shown(text: String) = screens.texts(screens.current.window.decorView).any { it.contains(text) }

    /** Logs in and opens the menu entry [key] from the main screen. */
    private fun open(key: String): Activity {
        // loggedIn() is expected to return the main screen. menuJump opens the entry for the key,
        // and follow returns the activity that this started.
        loggedIn().menuJump(key)
        return screens.follow()
    }

    /** Taps row [index] of the list [idName] (a ListView or a pull-to-refresh list), past its headers. */
    private fun clickRow(idName: String, index: Int): Activity {
        val v = screens.view(idName)
        // A PullToRefreshAdapterViewBase is unwrapped to its refreshableView. Any other view must
        // itself be an AdapterView, or the cast throws.
        val list = (v as? PullToRefreshAdapterViewBase<*>)?.refreshableView ?: v as AdapterView<*>
        // ListView headers take the first adapter positions, so row 1 below one header is position
        // 2. Other AdapterViews, such as a grid, add nothing.
        val position = index + ((list as? ListView)?.headerViewsCount ?: 0)
        return screens.tapRow(list, position)
    }

    /** The number of items of the list [idName] (a ListView or a pull-to-refresh list), headers left out. */
    private fun rows(idName: String): Int {
        val v = screens.view(idName)
        val list = (v as? PullToRefreshAdapterViewBase<*>)?.refreshableView ?: v as AdapterView<*>
        // A ListView adapter counts headers and footers as items: 4 items with one header and no
        // footer give 3 rows.
        val headers = (list as? ListView)?.let { it.headerViewsCount + it.footerViewsCount } ?: 0
        return (list.adapter?.count ?: 0) - headers
    }

    /** Taps item [index] of the RecyclerView [idName]. */
    private fun clickItem(idName: String, index: Int): Activity = screens.tapRow(screens.view(idName) as RecyclerView, index)

    /**
     * Compares against the exact text of the string resource, and is true if that toast appeared
     * at any point in the test.
     */
    private fun toasted(id: Int) = ShadowToast.showedToast(app.getString(id))

    @Test
    fun memberListShowsTheMembersOfTheStoresAndTheirTotals() { // K1
        assertTrue(open("MemberList") is MemberListActivity)
        // Waits for exactly three rows. The totals are checked with the count 3, and both the page
        // and the sex-count requests must ask for stores S1,S2,S3.
        until { rows("member_list") == 3 }
        assertTrue(shown("VIP0001") && shown("Zhang Min") && shown("Central Plaza Store") && shown("Gold"))
        assertTrue(shown(app.getString(R.string.str_total_person_count).format("3")))
        assertTrue(shown(app.getString(R.string.str_total_store_count).format("3")))
        val query = body(backend.requestsTo("/webapp/customers/members/page", "POST").last())
        assertEquals("S1,S2,S3", query["storeIds"].asString)
        assertEquals("S1,S2,S3", body(backend.requestsTo("/webapp/customers/members/count/sex", "POST").last())["storeIds"].asString)
    }

    @Test
    fun theMemberListIsFilteredBySex() { // K1 filter
        open("MemberList")
        until { shown("VIP0001") }
        // Chooses female in the filter screen and returns its result to the list.
        assertTrue(screens.click("filter_icon") is ToStoreInformFilterActivity)
        screens.click("tv_sex")
        screens.clickText(app.getString(R.string.str_female))
        screens.click("submit")
        screens.returnResult()
        // Earlier page requests carry no sex field, so the test waits for, and then reads, the
        // last request that has one.
        until { backend.requestsTo("/webapp/customers/members/page").any { body(it).has("sex") } }
        val query = body(backend.requestsTo("/webapp/customers/members/page").last { body(it).has("sex") })
        assertEquals("FEMALE", query["sex"].asString)
        assertEquals("S1,S2,S3", query["storeIds"].asString)
    }

    /** Taps the member type [name] in the grids of the member-type drawer. */
    private fun tapMemberType(name: String) {
        val found = ArrayList<android.view.View>()
        screens.view("second_frame").findViewsWithText(found, name, android.view.View.FIND_VIEWS_WITH_TEXT)
        // Several views can hold the name, so only a visible one whose whole text equals it is
        // taken.
        var row = found.first { (it as TextView).text.toString() == name && it.isShown }
        // Climbs from the text view to the child that sits directly in an AdapterView, since
        // tapRow expects that row view.
        while (row.parent !is AdapterView<*>) row = row.parent as android.view.View
        screens.tapRow(row.parent as AdapterView<*>, row)
    }

    /** Opens the filter and slides its member-type drawer open, once the types are in it. */
    private fun openMemberTypes() {
        screens.click("filter_icon")
        screens.click("tv_vip_type")
        screens.frames()
        // Waits until the drawer frame shows the parent type "Member" before anything is tapped in
        // it.
        until { "Member" in screens.texts(screens.view("second_frame")) }
    }

    /**
     * Opens the filter and its member-type drawer, taps [words] there (a type, or the reset),
     * then confirms the drawer and the filter; gives the type the list then asks for.
     */
    private fun filterByMemberType(vararg words: String): String? {
        openMemberTypes()
        // The word "reset" taps btn_reset; every other word taps the member type with that name.
        for (word in words) if (word == "reset") screens.click("btn_reset") else tapMemberType(word)
        screens.click("btn_confirm")
        // The page requests are counted before submitting, so the wait below finishes only on the
        // request this filter causes.
        val asked = backend.requestsTo("/webapp/customers/members/page").size
        screens.click("submit")
        screens.returnResult()
        until { backend.requestsTo("/webapp/customers/members/page").size > asked }
        // JsonObject.get returns null for an absent field, so "no typeId" comes back as null
        // rather than failing.
        return body(backend.requestsTo("/webapp/customers/members/page").last()).get("typeId")?.asString
    }

    @Test
    fun theMemberListIsFilteredByAMemberTypeWithItsSubtypes() { // K1 filter: member types
        open("MemberList")
        until { shown("VIP0001") }
        // Choosing a parent type is expected to send it together with its subtypes, comma-joined.
        assertEquals("VT0,VT1,VT2", filterByMemberType("Member"))
        // The type comes back chosen; confirming it as it stands asks for the same types.
        assertEquals("VT0,VT1,VT2", filterByMemberType())
        // Reset in the drawer goes back to every type.
        assertEquals(null, filterByMemberType("reset"))
        // Choosing the subtype Gold sends only VT1.
        assertEquals("VT1", filterByMemberType("Member", "Gold"))
        // Another subtype tapped and the filter left: the next filter still takes a tap.
        openMemberTypes()
        // Silver is tapped and the filter is then closed without confirming. The next filter, with
        // only Gold tapped, must still send VT1.
        tapMemberType("Silver")
        screens.current.finish()
        screens.follow()
        assertEquals("VT1", filterByMemberType("Gold"))
    }

    @Test
    fun memberDetailShowsTheProfileVisitsAndPurchases() { // K2
        open("MemberList")
        until { shown("VIP0001") }
        assertTrue(screens.clickText("VIP0001") is MemberCommonDetailActivity)
        until { shown("310101199006150021") }
        assertTrue(shown("Demo Brand") && shown("13900000001") && shown("Central Plaza Store"))
        val detail = screens.current as MemberCommonDetailActivity
        // Waits until the visit label equals sum_times_info formatted with 3.
        until { detail.mToStoreInfoView!!.findViewById<TextView>(R.id.tv_store).text.toString() == app.getString(R.string.sum_times_info).format("3") }
        screens.click("rb_sales")
        until { backend.requestsTo("/webapp/customers/members/purchase/records/M1").isNotEmpty() }
        // The adapter count includes one extra item, so 3 means the two purchase records.
        until { detail.findViewById<ListView>(R.id.mPullToRefreshListView).adapter.count - 1 == 2 }
        // Switching to the sales tab must not fetch the member detail again.
        assertEquals(1, backend.requestsTo("/webapp/customers/members/M1").size)
        assertTrue(backend.requestsTo("/webapp/customers/members/purchase/records/M1/total").isNotEmpty())
    }

    @Test
    fun memberListShowsTheServersRefusal() { // K1 error path
        // A 500 with errorDescription must be toasted, and no member row is drawn.
        backend.answer("POST", "/webapp/customers/members/page", """{"errorDescription":"member service down"}""", 500)
        open("MemberList")
        until { ShadowToast.showedToast("member service down") }
        assertFalse(shown("VIP0001"))
    }

    @Test
    fun arrivalRecordsListTheVisitorsOfTheDayAndFilterByTab() { // K3
        assertTrue(open("CustomerNotification") is ToStoreInformActivity)
        until { rows("to_store_list") == 4 }
        assertTrue(shown("VIP0001") && shown("Central Plaza Store"))
        // The total label is str_total_and_arrival filled with 4 and 7.
        assertEquals(app.getString(R.string.str_total_and_arrival).format("4", "7"), (screens.view("tv_store_count") as TextView).text.toString())
        val query = body(backend.requestsTo("/webapp/customers/arrive/page", "POST").last())
        assertEquals("S1,S2,S3", query["storeIds"].asString)
        // The first query carries no customerType.
        assertFalse(query.has("customerType"))
        val before = backend.requestsTo("/webapp/customers/arrive/page").size
        (screens.view("tab_lay") as TabLayout).getTabAt(4)!!.select()
        // Selecting tab 4 sends EXCLUDE as the customerType. The test also expects the blacklist
        // type id to be stored under YDBLACKTYPEID.
        until { backend.requestsTo("/webapp/customers/arrive/page").size > before }
        assertEquals("EXCLUDE", body(backend.requestsTo("/webapp/customers/arrive/page").last())["customerType"].asString)
        assertEquals("FT-BLACK", com.norbetro.online.util.SPHelper.getStringValue("YDBLACKTYPEID"))
    }

    @Test
    fun aVisitorsHistoryOpensFromTheArrivalsAndTheVisitorIsMarkedWithAFilterType() { // K4
        open("CustomerNotification")
        until { shown("VIP0001") }
        // Arrival row 1 opens the history of visitor C2, whose profile is fetched once.
        assertTrue(clickRow("to_store_list", 1) is ReturnCustomerInfoActivity)
        until { screens.view("fast_filter_btn").isShown }
        until { rows("to_records_list") == 3 }
        assertEquals(1, backend.requestsTo("/webapp/customers/C2").size)
        val history = screens.current
        screens.click("fast_filter_btn")
        screens.clickText("Staff")
        until { backend.requestsTo("/webapp/customers/exclude/C2", "POST").isNotEmpty() }
        // The filter type travels in the query string, not the body. The history screen must then
        // close.
        assertEquals("excludeTypeId=FT-STAFF", backend.requestsTo("/webapp/customers/exclude/C2").single()["rawQuery"].asString)
        until { history.isFinishing }
    }

    @Test
    fun theBlacklistMarkTakesTheSpecialTypeAndAFilteredVisitorIsRecovered() { // K4 rules
        open("CustomerNotification")
        until { shown("VIP0001") }
        clickRow("to_store_list", 1)
        until { screens.view("mark_black_btn").isShown }
        screens.click("mark_black_btn")
        screens.clickText(app.getString(R.string.btn_confirm))
        until { backend.requestsTo("/webapp/customers/exclude/C2").isNotEmpty() }
        // The blacklist button uses the stored type FT-BLACK after the confirmation.
        assertEquals("excludeTypeId=FT-BLACK", backend.requestsTo("/webapp/customers/exclude/C2").single()["rawQuery"].asString)

        // Closes the history screen and returns to the arrivals.
        screens.history.last().finish()
        screens.follow()
        clickRow("to_store_list", 3)
        // Row 3 is visitor C4, already filtered. Its history offers only the cancel-mark action
        // and hides the register and filter buttons, and confirming posts a recovery for C4.
        until { screens.view("no_more_filter").isShown }
        assertEquals(app.getString(R.string.str_cancel_mark), (screens.view("no_more_filter") as TextView).text.toString())
        assertFalse(screens.view("register_and_filter_lay").isShown)
        screens.click("no_more_filter")
        screens.clickText(app.getString(R.string.btn_confirm))
        until { backend.requestsTo("/webapp/customers/recovery/C4", "POST").isNotEmpty() }
    }

    /** Opens the history of the visitor C2 and its registration form. */
    private fun registerForm(): ToStoreInformRegisterActivity {
        open("CustomerNotification")
        until { shown("VIP0001") }
        clickRow("to_store_list", 1)
        until { screens.view("register_btn").isShown }
        // The form loads the brand before it is handed back.
        val form = screens.click("register_btn") as ToStoreInformRegisterActivity
        until { shown("Demo Brand") }
        return form
    }

    @Test
    fun aVisitorIsRegisteredAsAMemberAsEntered() { // K5
        registerForm()
        assertTrue(shown("Central Plaza Store"))
        screens.type("et_vip_num", "VIP0100")
        screens.type("et_vip_name", "Zhou Ning")
        screens.type("et_phone", "13900000021")
        val form = screens.current
        screens.click("submit")
        until { backend.requestsTo("/webapp/customers/members", "POST").isNotEmpty() }
        val member = body(backend.requestsTo("/webapp/customers/members", "POST").single())
        // Only the card number, name and phone are typed. The test expects store, brand, sex and
        // the single face icon to be carried over from visitor C2.
        assertEquals("VIP0100", member["memberCode"].asString)
        assertEquals("Zhou Ning", member["name"].asString)
        assertEquals("13900000021", member["mobile"].asString)
        assertEquals("S1", member["storeId"].asString)
        assertEquals("B1", member["brandId"].asString)
        assertEquals("MALE", member["sex"].asString)
        val icons = member["icons"].asJsonArray
        assertEquals(1, icons.size())
        assertTrue(icons[0].asJsonObject["url"].asString.endsWith("/files/faces/c2.png"))
        // The form closes and the register toast appears.
        until { form.isFinishing }
        assertTrue(toasted(R.string.toast_register_sucess))
    }

    @Test
    fun theRegistrationTakesAnotherCapturedFaceATagAndARemark() { // K5 pickers
        val form = registerForm()
        // The remark screen hands its text back through a result.
        assertTrue(screens.click("view_remark") is AddRemarkActivity)
        screens.type("et_add_rmark", "Prefers evenings")
        screens.click("btn_confirm")
        screens.returnResult()

        assertTrue(screens.click("view_tags") is com.norbetro.online.activity.newactivity.CommonTagsActivity)
        val tags = screens.view("self_tags_layout") as ViewGroup
        // Waits for three tags, then taps the third, after which the form counts one tag.
        until { tags.childCount == 3 }
        screens.tap(tags.getChildAt(2))
        screens.click("btn_ok")
        screens.returnResult()
        assertEquals(app.getString(R.string.sum_tag_number, 1), form.findViewById<TextView>(R.id.tv_tags).text.toString())

        // Item 1 of the face row opens the captured-face picker. Tapping its first face sends a
        // snap detection request for store S1.
        assertTrue(clickItem("head_member", 1) is com.norbetro.online.activity.newactivity.HeadRegisterActivity)
        until { rows("gradview") == 3 }
        clickRow("gradview", 0)
        until { backend.requestsTo("/webapp/customers/members/icons/detect/snap", "POST").isNotEmpty() }
        assertEquals("storeId=S1", backend.requestsTo("/webapp/customers/members/icons/detect/snap").single()["rawQuery"].asString)
        screens.follow()
        screens.click("btn_ok")
        screens.returnResult()

        screens.type("et_vip_num", "VIP0101")
        screens.type("et_phone", "13900000022")
        screens.click("submit")
        until { backend.requestsTo("/webapp/customers/members", "POST").isNotEmpty() }
        val member = body(backend.requestsTo("/webapp/customers/members", "POST").single())
        assertEquals("Prefers evenings", member["desc"].asString)
        assertEquals(listOf("MT3"), member["tagIds"].asJsonArray.map { it.asString })
        // The original face stays first and the picked one is added after it;
        // substringAfter("/files") drops the host part.
        assertEquals(listOf("/faces/c2.png", "/faces/c2-a.png"),
            member["icons"].asJsonArray.map { it.asJsonObject["url"].asString.substringAfter("/files") })
    }

    @Test
    fun theRegistrationChecksTheCardNumberAndShowsTheServersRefusal() { // K5 rules
        registerForm()
        screens.type("et_phone", "13900000021")
        screens.click("submit")
        // A missing card number is checked first, then the phone: "1390000" has 7 digits and is
        // refused. Neither case sends a request.
        assertEquals(app.getString(R.string.txt_please_input_card_number_hint), toast())
        screens.type("et_vip_num", "VIP0100")
        screens.type("et_phone", "1390000")
        screens.click("submit")
        assertEquals(app.getString(R.string.login_txt_right_phone), toast())
        assertTrue(backend.requestsTo("/webapp/customers/members", "POST").isEmpty())

        // A 400 refusal is toasted, and the form stays open for another try.
        backend.answer("POST", "/webapp/customers/members", """{"errorDescription":"card number in use"}""", 400)
        screens.type("et_phone", "13900000021")
        screens.click("submit")
        until { ShadowToast.showedToast("card number in use") }
        assertFalse(screens.current.isFinishing)
    }

    @Test
    fun aMembersProfileIsEditedFromItsDetail() { // K2 + K5 (edit)
        open("MemberList")
        until { shown("VIP0001") }
        screens.clickText("VIP0001")
        until { shown("310101199006150021") }
        assertTrue(screens.click("tv_edit") is ToStoreInformRegisterActivity)
        // The edit form is ready once it shows the stored name.
        until { (screens.view("et_vip_name") as TextView).text.toString() == "Zhang Min" }
        screens.type("et_vip_name", "Zhang Minyi")
        screens.type("et_address", "20 Garden Road, Shanghai")
        screens.click("submit")
        until { backend.requestsTo("/webapp/customers/members/M1", "PATCH").isNotEmpty() }
        // The PATCH carries the edited fields and also keeps the unchanged code, type and tags.
        val member = body(backend.requestsTo("/webapp/customers/members/M1", "PATCH").single())
        assertEquals("Zhang Minyi", member["name"].asString)
        assertEquals("20 Garden Road, Shanghai", member["address"].asString)
        assertEquals("VIP0001", member["memberCode"].asString)
        assertEquals("VT1", member["typeId"].asString)
        // Tag order is not checked, only the set.
        assertEquals(setOf("MT1", "MT2"), member["tagIds"].asJsonArray.map { it.asString }.toSet())
        until { toasted(R.string.toast_eidt_sucess) }
    }

    @Test
    fun anAutoRegisteredMembersAvatarIsConfirmed() { // K6
        assertTrue(open("AvatarAssociation") is MemberAutoRegisterListActivity)
        // Item 2 of three opens the avatar check for M3.
        until { (screens.view("member_list_rv") as RecyclerView).adapter!!.itemCount == 3 }
        assertTrue(shown(app.getString(R.string.str_x_people).format("3")))
        assertTrue(clickItem("member_list_rv", 2) is ConfirmMemberAvatarActivity)
        until { shown("T20251216-0031") }
        assertEquals("memberId=M3", backend.requestsTo("/webapp/customers/confirmicons").single()["rawQuery"].asString)
        screens.click("confirm_btn")
        // Confirming without choosing an avatar is refused with a toast.
        assertEquals(app.getString(R.string.toast_please_header), toast())
        val avatars = (screens.view("avatar_widget") as ViewGroup).getChildAt(0) as RecyclerView
        // Taps the second child view currently attached in the avatar list.
        screens.tap(avatars.getChildAt(1))
        assertTrue(screens.click("confirm_btn") is MemberAutoRegisterActivity)
        // The register form that opens is filled with the member's card number.
        until { (screens.view("et_vip_num") as TextView).text.toString() == "VIP0003" }
        screens.click("submit")
        until { backend.requestsTo("/webapp/customers/members/M3", "PATCH").isNotEmpty() }
        val member = body(backend.requestsTo("/webapp/customers/members/M3", "PATCH").single())
        // The submit is expected to mark M3 as FINISHED with the chosen face as its icon.
        assertEquals("FINISHED", member["status"].asString)
        assertEquals("M3", member["customerId"].asString)
        assertEquals("B1", member["brandId"].asString)
        assertTrue(member["icons"].asJsonArray[0].asJsonObject["url"].asString.endsWith("/files/faces/m3-b.png"))
        // Any of three outcomes ends the test.
        until { toasted(R.string.toast_eidt_sucess) || toasted(R.string.toast_register_sucess) || screens.current !is MemberAutoRegisterActivity }
    }

    @Test
    fun memberAnalysisShowsTheSummaryAndTheFourCharts() { // K7
        assertTrue(open("MemberAnalysis") is VipAnalyActivity)
        // The quarterly repurchase request is waited for first, then the summary figure.
        until { backend.requestsTo("/webapp/member/analysis/chart/bar/repurchase/QUARTER").isNotEmpty() }
        until { shown("406.75") }
        // True once an MPAndroidChart Chart exists anywhere inside the container, found by a
        // recursive walk of the view tree.
        fun charted(id: String) = (screens.view(id) as ChartContainer).let { c ->
            fun walk(v: android.view.View): Boolean = v is com.github.mikephil.charting.charts.Chart<*> ||
                (v is ViewGroup && (0 until v.childCount).any { walk(v.getChildAt(it)) })
            walk(c)
        }
        // Waits until all four containers hold a chart.
        until { listOf("vip_age_gender_chart", "vip_age_trend_chart", "vip_rebuy_chart", "new_register_chart").all { charted(it) } }
        assertEquals("S1,S2,S3", body(backend.requestsTo("/webapp/member/analysis/chart/bar/register/QUARTER", "POST").last())["storeIds"].asString)
    }

    @Test
    fun todaysRevisitsListTheMembersDueAndOpenTheirDetail() { // K8
        loggedIn()
        screens.click("new_message_lay")
        val message = "1 member of East Region waits for a revisit today"
        // The revisit message appears in the message list opened from the main screen.
        until { shown(message) }
        assertTrue(screens.clickText(message) is WaitRevisitTodayActivity)
        until { rows("member_list") == 2 }
        assertTrue(shown("Zhao Lei") && shown("Gold"))
        // The query is compared as a set of pairs, so the order of its parameters does not matter.
        assertEquals("groupId=G1&page=0&size=10".split("&").toSet(),
            backend.requestsTo("/webapp/customers/member/waitRevisit/all").last()["rawQuery"].asString.split("&").toSet())
        // The member detail then loads the vehicle member V1.
        assertTrue(screens.clickText("Zhao Lei") is MemberDetailActivity)
        until { backend.requestsTo("/webapp/vehicle/member/V1").isNotEmpty() }
        until { shown("Zhao Lei") }
    }
}
