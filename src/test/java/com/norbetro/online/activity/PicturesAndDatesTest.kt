/*
 * Drives the app's picture and date screens under Robolectric from a logged-in start, using the
 * shared screens helper to start activities, follow the intents they fire and hand results back to
 * their callers. Outside apps such as the camera and the gallery never run: their intents collect
 * in screens.outside, and the test writes the file such an app would leave, then feeds a result
 * back through the activity's shadow. Outcomes are read from the finishing activity's result
 * intent, from the recorded share actions, from toasts and from the fake backend's request log.
 * Each test grants its permissions before started(). Date tests tap real calendar cells and
 * compare against local-midnight dates.
 */
package com.norbetro.online.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.SharePhotoViewActivity
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.patrol.CashierInspectPicModel
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.PickerViewHelper
import com.squareup.timessquare.CalendarCellView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import me.kareluo.imaging.IMGEditActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date

/** Jobs R4 (pick/shoot/watermark/edit a picture), R5 (view/share/edit pictures), R6 (date range picker). */
@RunWith(RobolectricTestRunner::class)
class PicturesAndDatesTest : AppTest() {

    /** The app started (its start marks it running) and logged in, as the screens' callers run. */
    private fun started() {
        // The first screen after launch must be the login screen. The company code given here,
        // DEMO, is the prefix the upload tests later expect on upload keys.
        assertTrue(launch() is LoginActivity)
        backend.login("DEMO", "demo", "Secret-1")
    }

    /**
     * Grants through the application's shadow, so later permission checks pass without a dialog.
     * Tests that need a refusal deny afterwards instead.
     */
    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /**
     * The read/write pair is spread into grant() by most tests, with the camera permission added
     * where a photo is shot.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A plain photo as a camera or the gallery app would leave it. */
    private fun photo(file: File): File {
        // The !! holds because every caller passes a path inside a directory.
        file.parentFile!!.mkdirs()
        // The 240×160 size is what the watermark test checks: the width stays 240 while the height
        // grows past 160.
        val bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888)
        // The fill is blue-heavy (blue 200), so a dark pixel found later can only come from
        // something drawn onto the picture.
        bitmap.eraseColor(Color.rgb(40, 120, 200))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** The chooser's intent as KotPicChooseActivity.chooseImg / chooseImgWithExtra build it. */
    private fun chooser(type: Int, uploadType: Int = 101) = Intent(app, KotPicChooseActivity::class.java)
        .putExtra("CHOOSEN_TYPE", type).putExtra("maxSelectCount", 1).putExtra("UPLOAD_TYPE", uploadType)

    /**
     * This is the intent the activity passed to setResult. It is null when the activity set no
     * result data.
     */
    private fun answer(activity: Activity): Intent? = shadowOf(activity).resultIntent

    // ---- R4 pick / shoot / watermark / edit --------------------------------------------------

    @Test
    fun aPhotoFromTheCameraGoesThroughTheEditorBackToTheCaller() { // R4, as IssueGZListActivity (8888)
        grant(*storage, Manifest.permission.CAMERA)
        started()
        val chooser = screens.start(chooser(KotPicChooseActivity.REQUEST_CAMERA_IMAGE))
        val camera = screens.outside.last()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The output URI must be a content URI from the app's file provider, named after the
        // package, rather than a bare file URI.
        assertEquals(app.packageName + ".fileprovider", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        // The photo is written to the cache file the test expects the chooser to read, before the
        // camera result arrives.
        val shot = photo(File(FileHelper.getImgCacheDir("origin_camera_.jpg")))

        // A camera result carries no data intent, because the shot was written to the output file.
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null)
        assertTrue(screens.follow() is IMGEditLocalActivity)
        screens.returnResult()
        assertTrue(chooser.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        // With the editor returning unchanged, the path handed back holds exactly the shot's
        // bytes.
        assertArrayEquals(shot.readBytes(), File(answer(chooser)!!.getStringExtra("ANS_IMG_PATH")!!).readBytes())
    }

    @Test
    fun aGalleryPictureIsEditedAndItsPathReturned() { // R4, as EditDataActivity (6666, upload type 103)
        grant(*storage)
        started()
        val chooser = screens.start(chooser(KotPicChooseActivity.REQUEST_GALLEY_IMAGE, 103))
        val gallery = screens.outside.last()
        // The gallery request is a content pick limited to image types.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        assertEquals("image/*", gallery.type)
        val picked = photo(File(tmp.root, "DCIM/picked.jpg"))

        shadowOf(chooser).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val editor = screens.follow()
        // The editor receives the picked picture's URI as it came back from the gallery.
        assertEquals(Uri.fromFile(picked), editor.intent.getParcelableExtra<Uri>("IMAGE_URI"))
        screens.returnResult()
        assertArrayEquals(picked.readBytes(), File(answer(chooser)!!.getStringExtra("ANS_IMG_PATH")!!).readBytes())
    }

    @Test
    fun aPhotoWithWaterMarkGetsTheTimeBandBeforeTheEditor() { // R4, KotPicChooseActivity.takePhotoWithWaterMark
        grant(*storage, Manifest.permission.CAMERA)
        started()
        val chooser = screens.start(Intent(app, KotPicChooseActivity::class.java).putExtra("WATER_MARK_STRING", "门店A")
            .putExtra("CHOOSEN_TYPE", KotPicChooseActivity.REQUEST_CAMERA_WITH_WATERMARK))
        // No output URI is read here. The photo sits at the cache path the chooser is expected to
        // read.
        photo(File(FileHelper.getImgCacheDir("origin_camera_.jpg")))
        shadowOf(chooser).receiveResult(screens.outside.last(), Activity.RESULT_OK, null)
        val watermark = screens.follow()
        assertTrue(watermark is PicWaterMarkActivity)
        // The watermark screen is already finishing as soon as it is followed, so its result is
        // collected next.
        assertTrue(watermark.isFinishing)

        // Handing its result back makes the chooser open the editor.
        assertTrue(screens.returnResult(watermark) is IMGEditLocalActivity)
        screens.returnResult()
        val result = BitmapFactory.decodeFile(answer(chooser)!!.getStringExtra("ANS_IMG_PATH"))
        assertEquals(240, result.width)
        // The result is taller than 160, so the time band is added below the photo rather than
        // over it.
        assertTrue(result.height > 160)
        // The sampled pixel is two rows above the bottom edge, inside the band. Red and blue below
        // 60 rule out the photo's own colour (red 40, blue 200).
        val band = result.getPixel(120, result.height - 2)
        assertTrue(Color.red(band) < 60 && Color.blue(band) < 60)
    }

    @Test
    fun aCancelledCameraOrRefusedPermissionClosesTheChooser() { // R4 error paths
        grant(*storage, Manifest.permission.CAMERA)
        started()
        val chooser = screens.start(chooser(KotPicChooseActivity.REQUEST_CAMERA_IMAGE))
        // A cancelled camera closes the chooser and passes the cancellation on.
        shadowOf(chooser).receiveResult(screens.outside.last(), Activity.RESULT_CANCELED, null)
        assertTrue(chooser.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).resultCode)

        // The refusal applies only to the second chooser, which has to ask for the camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val asking = screens.start(chooser(KotPicChooseActivity.REQUEST_CAMERA_IMAGE))
        val request = shadowOf(asking).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        // -1 is the platform's denied result.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertEquals(app.getString(R.string.pls_authority_permission), toast())
        assertTrue(asking.isFinishing)
        // Only the first chooser reached the camera, so the refused one fired no capture intent.
        assertEquals(1, screens.outside.count { it.action == MediaStore.ACTION_IMAGE_CAPTURE })
    }

    // ---- R5 view / share / edit pictures -----------------------------------------------------

    private fun url(name: String) = backend.server.baseUrl() + "/files/shop/$name.png"

    /**
     * Pairs the last share's platform with the image source it was given. The cast fails if the
     * share carried anything but an image.
     */
    private fun lastShare(): Pair<SHARE_MEDIA, Any> = ShareAction.recordedShares().last().let { it.platform to (it.media as UMImage).source }

    @Test
    fun photoViewPagesThroughThePicturesSharesAndSavesTheShownOne() { // R5, PhotoViewActivity.gotoPhotoView
        grant(*storage)
        started()
        val pics = arrayListOf(url("a"), url("b"), url("c"))
        screens.start(Intent(app, PhotoViewActivity::class.java).putExtra("index", 1).putExtra("pics", pics))
        // The pager's index is 0-based but the counter is 1-based: index 1 of 3 shows "2/3".
        assertEquals("2/3", (screens.view("text") as TextView).text.toString())
        (screens.view("ViewPager") as ViewPager).currentItem = 2
        // Paging updates the counter, and the share below uses the page now shown, not the
        // starting index.
        assertEquals("3/3", (screens.view("text") as TextView).text.toString())

        screens.click("iv_share_wx")
        assertEquals(SHARE_MEDIA.WEIXIN to url("c"), lastShare())
        screens.click("iv_download")
        assertEquals(app.getString(R.string.str_saved_to_album), toast())
    }

    /**
     * The uuid reuses the URL, so each model gets a distinct id.
     */
    private fun reportPics(vararg urls: String) = ArrayList(urls.map { u -> PatrolReportPicModel().apply { imgUrl = u; uuid = u } })

    @Test
    fun scannerEditsTheShownReportPictureUploadsItAndReturnsTheList() { // R5, as PatrolRectifyFragment
        grant(*storage)
        backend.server.installTrust()
        started()
        val scanner = screens.start(Intent(app, PicScannerActivity::class.java).putExtra("index", 1)
            .putExtra("PICMODEL_LIST", reportPics(url("a"), url("b")) as Serializable).putExtra("IMG_EDITABLE", true))
        assertEquals("2/2", (screens.view("index_text") as TextView).text.toString())
        screens.click("iv_share_dd")
        assertEquals(SHARE_MEDIA.DINGTALK to url("b"), lastShare())

        // The scanner already fetched the picture once to show it, so the count is taken before
        // editing.
        val shownLoads = backend.requestsTo("/files/shop/b.png", "GET").size // the scanner shows it too
        assertTrue(screens.click("iv_edit") is IMGEditLocalActivity)
        // Opening the editor costs exactly one more download of the shown picture.
        assertEquals(shownLoads + 1, backend.requestsTo("/files/shop/b.png", "GET").size)
        screens.returnResult()
        scanner.onBackPressed()
        // The edited list comes back only on back press, under PICEDIT_RESULT.
        val list = answer(scanner)!!.getSerializableExtra("PICEDIT_RESULT") as List<*>
        val edited = list[1] as PatrolReportPicModel
        // The upload key starts with the login's company code and a patrol folder.
        assertTrue(edited.imgUploadKey.startsWith("DEMO/patrol/"))
        // The edited picture was PUT once to its upload key.
        assertEquals(1, backend.requestsTo("/" + edited.imgUploadKey, "PUT").size)
        // After editing, the model's URL points at a local file.
        assertTrue(File(edited.imgUrl!!).exists())
        // The other picture in the list is left untouched.
        assertEquals(url("a"), (list[0] as PatrolReportPicModel).imgUrl)
    }

    @Test
    fun scannerShowsAFailedDownloadAndHidesEditingWhenNotEditable() { // R5 error paths
        grant(*storage)
        started()
        val list = reportPics(backend.server.baseUrl() + "/files/gone.jpg") as Serializable
        val scanner = screens.start(Intent(app, PicScannerActivity::class.java).putExtra("PICMODEL_LIST", list))
        // With the download failed, the click opens nothing and the scanner stays on top.
        assertTrue(screens.click("iv_edit") === scanner)
        assertEquals(app.getString(R.string.str_download_fail), toast())

        val shown = arrayListOf(CashierInspectPicModel().apply { imgRemoteUrl = url("a") }) as Serializable
        screens.start(Intent(app, PicScannerActivityCommon::class.java).putExtra("PICMODEL_LIST", shown).putExtra("IMG_EDITABLE", false))
        // When not editable, the edit button is hidden rather than disabled.
        assertEquals(View.GONE, screens.view("iv_edit").visibility)
    }

    @Test
    fun commonScannerEditsALocalPictureAndDropsItsDescription() { // R5, as CashierInspectionFragment
        grant(*storage)
        backend.server.installTrust()
        started()
        val local = photo(File(tmp.root, "cashier/desk.jpg"))
        val models = arrayListOf(CashierInspectPicModel().apply { imgLocalPath = local.path; picDescribe = "收银台" })
        val scanner = screens.start(Intent(app, PicScannerActivityCommon::class.java).putExtra("index", 0)
            .putExtra("PICMODEL_LIST", models as Serializable).putExtra("IMG_EDITABLE", true))
        // The shown model's description appears under the picture.
        assertEquals("收银台", (screens.view("describe_txt") as TextView).text.toString())

        assertTrue(screens.click("iv_edit") is IMGEditLocalActivity)
        screens.returnResult()
        // An edited picture's description is cleared.
        assertEquals("", (scanner.findViewById<TextView>(R.id.describe_txt)).text.toString())
        scanner.onBackPressed()
        val edited = (answer(scanner)!!.getSerializableExtra("PICEDIT_RESULT") as List<*>)[0] as CashierInspectPicModel
        // The returned model is flagged as edited and given an upload key with the same prefix as
        // a report picture.
        assertTrue(edited.isImgEdited)
        assertTrue(edited.getImageUploadKey().startsWith("DEMO/patrol/"))
        // The model's local path holds the edited file, and with no edits it matches the
        // original's bytes.
        assertArrayEquals(local.readBytes(), File(edited.localPath).readBytes())
    }

    @Test
    fun sharePhotoViewSharesTheAlarmPictureAndClosesOnAnOutsideTap() { // R5, as DeviceAlarmTableDetailActivity
        started()
        val share = screens.start(Intent(app, SharePhotoViewActivity::class.java)
            .putExtra(SharePhotoViewActivity.KEY_IMAGE_URL, url("alarm")).putExtra(SharePhotoViewActivity.KEY_WIDTH, 1920)
            .putExtra(SharePhotoViewActivity.KEY_HEIGHT, 1080))
        screens.click("ll_share_dd")
        assertEquals(SHARE_MEDIA.DINGTALK to url("alarm"), lastShare())
        screens.click("ll_share_wexin")
        assertEquals(SHARE_MEDIA.WEIXIN to url("alarm"), lastShare())
        screens.click("base_lay")
        // A tap on the inner layout keeps the screen open. Only a tap on the outer container
        // closes it.
        assertTrue(!share.isFinishing)
        screens.click("container_lay")
        assertTrue(share.isFinishing)
    }

    // ---- R6 date range picker ----------------------------------------------------------------

    private fun day(daysAgo: Int): Date = Calendar.getInstance().apply {
        // Local midnight of the day, which is the value the calendar cells hold and the picker
        // reports as a start.
        add(Calendar.DATE, -daysAgo); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    /** Taps the calendar's cell of [date], scrolling the month list to it as a user would. */
    private fun tap(date: Date) {
        // The month list is a ListView, so only the rows laid out at the moment hold cells.
        val list = screens.view("calendar_view") as ListView
        fun cell(): CalendarCellView? {
            val cells = mutableListOf<CalendarCellView>()
            fun walk(v: View) {
                // Only shown cells of their own month count. A month grid also shows neighbouring
                // months' days, which would otherwise match the same date twice.
                if (v is CalendarCellView && v.isShown && v.isCurrentMonth) cells.add(v)
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(list)
            // The cell's tag is read through reflection for its getDate() result. It is compared
            // by equality, so [date] must be an exact midnight as day() gives.
            return cells.firstOrNull { c -> c.tag.javaClass.getMethod("getDate").also { it.isAccessible = true }.invoke(c.tag) == date }
        }
        var position = 0
        // Scrolls one row at a time, idling 100 ms so the list lays out the new rows, until the
        // cell appears or the list runs out.
        while (cell() == null && position < list.count) {
            list.setSelection(position++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // Fails the test if the date lies outside every month the picker lists.
        screens.tap((cell() ?: error("no day $date in the calendar")))
    }

    private fun shown(date: Date) = SimpleDateFormat("yyyy/MM/dd").format(date)

    @Test
    fun aRangeTappedInTheCalendarIsWhatTheCallerReadsBack() { // R6, PickerViewHelper.buildCustomIntent
        started()
        val picker = screens.start(PickerViewHelper.buildCustomIntent(app))
        tap(day(3))
        tap(day(0))
        screens.click("btn_ok")
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val range = PickerViewHelper.makeDate(answer(picker))
        // A range shows both days joined by "~", in year/month/day form.
        assertEquals(shown(day(3)) + "~" + shown(day(0)), range.customiseDateStr)
        // The end is the last second of the end day: midnight plus 86,400,000 ms minus 1,000 ms
        // gives 23:59:59.
        assertEquals(day(0).time + 24 * 3600_000L - 1000, range.endDateLong)
    }

    @Test
    fun theRangeIsCappedAndOneDayCoversTheWholeDay() { // R6 rules
        started()
        val picker = screens.start(PickerViewHelper.buildCustomIntent(app))
        tap(day(100))
        tap(day(0))
        screens.click("btn_ok")
        // A 100-day span is refused with a toast naming the 90-day limit, and the picker stays
        // open.
        assertEquals(String.format(app.getString(R.string.choose_time_no_greater), "90"), toast())
        assertTrue(!picker.isFinishing)

        // After the refused range, a single further tap gives a one-day range.
        tap(day(5))
        screens.click("btn_ok")
        val range = PickerViewHelper.makeDate(answer(picker))
        // A one-day range shows just that day, with no "~".
        assertEquals(shown(day(5)), range.customiseDateStr)
        assertEquals(day(5).time, range.startDateLong)
        // A single day still spans from its midnight to its 23:59:59.
        assertEquals(day(5).time + 24 * 3600_000L - 1000, range.endDateLong)
    }

    @Test
    fun theDaysOfAMonthWithAClockChangeEachStartAtMidnight() { // R6 rules, the natural-day picker's days
        val zone = java.util.TimeZone.getDefault()
        // The default zone is swapped for one with a clock change and restored in finally, so
        // later tests keep their own zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"))
        try {
            val month = Calendar.getInstance().apply { clear(); set(2026, Calendar.OCTOBER, 1) }
            val next = (month.clone() as Calendar).apply { add(Calendar.MONTH, 1) }
            // The end is one second before the next month starts, the same end-of-range convention
            // as the picker's.
            val days = PickerViewHelper.getDaysInOneMonth(month.timeInMillis, next.timeInMillis - 1000)
            assertEquals(31, days.size)
            val format = SimpleDateFormat("dd HH:mm")
            // The month holds the autumn clock change, so one of its days is 25 hours long. Every
            // day must still begin at 00:00 local time.
            days.forEachIndexed { i, day -> assertEquals(String.format("%02d 00:00", i + 1), format.format(Date(day.startDateLong))) }
        } finally {
            java.util.TimeZone.setDefault(zone)
        }
    }

    @Test
    fun withoutAStartTimeThePickerClosesAtOnce() { // R6 error path
        started()
        // Only an end time and a type are passed, with no start time.
        val picker = screens.start(Intent(app, SelectTimeActivity::class.java).putExtra("endTime", System.currentTimeMillis())
            .putExtra(SelectTimeActivity.TIME_TYPE, SelectTimeActivity.UNTIL_TODAY))
        assertTrue(picker.isFinishing)
        // The picker closes without reporting success.
        assertTrue(shadowOf(picker).resultCode != Activity.RESULT_OK)
    }
}
