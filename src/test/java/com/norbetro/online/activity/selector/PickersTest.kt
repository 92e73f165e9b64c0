/*
 * Robolectric tests for the store/area, people and template pickers. Each test posts a sticky
 * SelectorRequestEvent and then starts the picker activity. It taps rows through the screens
 * helper and reads the SelectorResultParam that the picker posts back. Those answers arrive in the
 * Answers subscriber, which is registered when the test instance is built and unregistered after
 * each test. Some tests also check the request bodies the stubbed backend received.
 */
package com.norbetro.online.activity.selector

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.TemplateSelectorResultEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.activityparam.SelectorResultParam
import com.norbetro.online.testing.AppTest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs R1 (store/area picker), R2 (people picker), R3 (template picker). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp") // a tall phone: every row of the short lists is on screen
class PickersTest : AppTest() {

    /** The caller's side: the answers the pickers post. */
    class Answers {
        /**
         * Answers are kept in arrival order. Most assertions call single(), so a picker that posts
         * twice, or never posts, fails the test.
         */
        val got = mutableListOf<SelectorResultParam>()
        /**
         * The three result event classes all feed the same list, so a test does not need to know
         * which event class its picker posts.
         */
        @Subscribe fun store(e: StoreSelectorResultEvent) { got.add(e.param) }
        @Subscribe fun user(e: UserSelectorResultEvent) { got.add(e.param) }
        @Subscribe fun template(e: TemplateSelectorResultEvent) { got.add(e.param) }
    }

    /**
     * JUnit builds a new test instance for every test, so each test registers its own Answers
     * here. An answer left over from another test cannot reach this list.
     */
    private val answers = Answers().also { EventBus.getDefault().register(it) }

    @After
    fun forget() {
        // Without unregistering, an earlier instance would stay subscribed to the default bus and
        // keep collecting answers.
        EventBus.getDefault().unregister(answers)
        // Sticky requests outlive the test that posted them. Clearing them stops the next picker
        // from reading a stale request.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /** Posts the sticky request and starts the picker, as its callers do. */
    private fun open(picker: Class<*>, request: SelectorRequestParam) {
        // The request is posted before the activity starts. Being sticky, it is still held by the
        // bus when the picker comes up.
        EventBus.getDefault().postSticky(SelectorRequestEvent(request))
        screens.start(Intent(app, picker))
    }

    /**
     * Names are tapped one after another, in the order given. The result is later sorted, so that
     * order does not affect the chosen ids.
     */
    private fun choose(vararg names: String) = names.forEach { screens.tap(pickerRow(it), 300) }

    private fun stepInto(name: String) {
        // Two parents up from the row's text view is the whole row. Its arrow_lay opens the node's
        // children instead of selecting the node.
        screens.tap((pickerRow(name).parent.parent as View).findViewById<View>(R.id.arrow_lay))
    }

    private fun shown() = screens.texts(screens.current.window.decorView)

    /**
     * The leaf ids are sorted, so a test can compare them to a fixed list whatever order they were
     * chosen in.
     */
    private fun chosenIds() = answers.got.single().rootNode.getSelectedLeaveNodeIdList().sorted()

    @Test
    fun storesOfAGroupAreChosenAndSentBack() { // R1, multi choice as the draft list's store filter asks
        loggedIn()
        open(StoreSelectorActivity::class.java, SelectorRequestParam(emptyList(), requestCode = 101,
            filterParam = StoreSelectorActivity.StoreSlectorFilterParam(filterNoStore = true)))
        // Group rows show their name, two spaces, then their child count in brackets.
        assertTrue(screens.describe(), shown().containsAll(listOf("East Region  [2]", "West Region  [1]")))
        choose("East Region")
        stepInto("West Region")
        choose("Airport Store")
        // The two stores under East Region plus Airport Store give a count of 3. That matches S1,
        // S2 and S3 below.
        assertEquals(app.getString(R.string.str_selected, 3), (screens.view("tv_choose") as TextView).text.toString())
        val picker = screens.current
        // Keep a reference to the picker before submitting, so the test can check that this picker
        // is the one that finishes.
        screens.click("btn_submit")
        assertTrue(picker.isFinishing)
        assertEquals(101, answers.got.single().requestCode)
        assertEquals(listOf("S1", "S2", "S3"), chosenIds())
        val tree = body(backend.requestsTo("/webapp/stores/native/tree", "POST").last())
        assertEquals("IN_BUSINESS", tree["status"].asString)
        assertEquals(false, tree["showEmptyStoreGroup"].asBoolean)
    }

    @Test
    fun anInStoreAreaIsChosenUnderItsStore() { // R1, single choice as the batch-flow board asks
        loggedIn()
        open(StoreSelectorActivity::class.java, SelectorRequestParam(emptyList(), requestCode = 16711682,
            filterParam = StoreSelectorActivity.StoreSlectorFilterParam(filterNoStore = true, filterNoDeviceGroup = true,
                singleChoose = true, showInStoreArea = true, selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP,
                    CommonSelectorNodeType.NODE_STORE, CommonSelectorNodeType.NODE_IN_STORE_AREA))))
        // No submit happens in this test. With singleChoose, tapping an allowed node posts the
        // answer at once.
        stepInto("East Region")
        stepInto("Central Plaza Store")
        assertTrue(shown().containsAll(listOf("Entrance", "Checkout")))
        choose("Checkout")
        val answer = answers.got.single()
        // The in-store area itself comes back as the root node, typed NODE_IN_STORE_AREA, not as
        // its parent store.
        assertEquals("A2", answer.rootNode.nodeId)
        assertEquals(CommonSelectorNodeType.NODE_IN_STORE_AREA, answer.rootNode.nodeType)
        // The request code is returned unchanged, whatever its value.
        assertEquals(16711682, answer.requestCode)
        assertTrue(backend.requestsTo("/webapp/stores/area/all", "GET").isNotEmpty())
    }

    @Test
    fun nothingChosenIsRefusedAndAFailedTreeShowsNoStores() { // R1 error paths
        loggedIn()
        // The tree request fails with a 500 response. The picker then lists no groups at all.
        backend.answer("POST", "/webapp/stores/native/tree", """{"errorDescription":"busy"}""", 500)
        open(StoreSelectorActivity::class.java, SelectorRequestParam(emptyList(),
            filterParam = StoreSelectorActivity.StoreSlectorFilterParam()))
        assertTrue(shown().none { it.startsWith("East Region") })
        screens.click("btn_submit")
        // Submitting with nothing selected only shows the hint toast, and no answer is posted.
        assertEquals(app.getString(R.string.txt_please_choose_hint), toast())
        assertTrue(answers.got.isEmpty())
    }

    @Test
    fun notifiersArePickedFromTheirDepartment() { // R2, as task creation asks for notifiers
        loggedIn()
        // u-1 comes in already selected. After one more person is chosen, the selected count reads
        // 2.
        open(UserSelectorActivity::class.java, SelectorRequestParam(listOf("u-1"), requestCode = 305,
            requestClassName = "TaskCreateActivity"))
        stepInto("Operations")
        choose("Li Wei")
        assertEquals(app.getString(R.string.str_selected, 2), (screens.view("tv_choose") as TextView).text.toString())
        screens.click("btn_submit")
        assertEquals("TaskCreateActivity", answers.got.single().requestClassName)
        assertEquals(listOf("u-1", "u-2"), chosenIds())
        assertTrue(body(backend.requestsTo("/webapp/users/summary/stores", "POST").last())["showRoleIds"].asBoolean)
    }

    @Test
    fun peopleAreFilteredByPostAndAFailedListIsReported() { // R2 rules and error path
        loggedIn()
        open(UserSelectorActivity::class.java, SelectorRequestParam(emptyList(),
            filterParam = UserSelectorActivity.UserSlectorFilterParam(singleChoose = true)))
        screens.click("tv_option_filter")
        // Option index 2 of the post filter, which the trailing comment calls Shop assistant. Only
        // people holding that post stay listed.
        screens.pick(2) // Shop assistant
        assertTrue(screens.describe(), shown().containsAll(listOf("Li Wei", "Chen Jing")))
        assertTrue(shown().none { it == "Demo Manager" })
        // With singleChoose, this tap alone sends the answer.
        choose("Chen Jing")
        assertEquals(screens.describe(), "u-3", answers.got.single().rootNode.nodeId)

        // A second open in the same test. postSticky replaces the earlier sticky request of the
        // same class. The failing people list shows the backend's errorDescription as a toast,
        // word for word.
        backend.answer("POST", "/webapp/users/summary/stores", """{"errorDescription":"无权限"}""", 403)
        open(UserSelectorActivity::class.java, SelectorRequestParam(emptyList()))
        assertEquals("无权限", toast())
    }

    @Test
    fun anEnabledTemplateIsPicked() { // R3, single choice as task creation asks
        // The template list is stubbed before the picker opens. T3 is disabled, so
        // filterDisableTemplate must hide it.
        backend.answer("GET", "/webapp/patrol_templates", """{"content":[
            {"id":"T1","name":"Store hygiene","enabled":true},{"id":"T2","name":"Opening checklist","enabled":true},
            {"id":"T3","name":"Old audit","enabled":false}]}""")
        loggedIn()
        open(TemplateSelectorActivity::class.java, SelectorRequestParam(emptyList(),
            TemplateSelectorActivity.TemplateFilterParam(isSingleChoose = true, filterDisableTemplate = true), requestCode = 7))
        assertTrue(shown().none { it == "Old audit" })
        choose("Opening checklist")
        assertEquals("T2", answers.got.single().rootNode.nodeId)
        assertEquals(7, answers.got.single().requestCode)
    }

    @Test
    fun templatesAreChosenOnTopOfTheEarlierChoice() { // R3, multi choice as the patrol statistics filter asks
        loggedIn()
        // No filter parameter is given, so the picker runs in multi choice, which is why a submit
        // is needed. T1 comes in preselected and is kept alongside the new pick.
        open(TemplateSelectorActivity::class.java, SelectorRequestParam(listOf("T1")))
        choose("Opening checklist")
        screens.click("btn_submit")
        assertEquals(listOf("T1", "T2"), chosenIds())
    }
}
