/*
 * Shows a live clock and a check-in/check-out button for one store, choosing the button's label
 * and whether it is enabled from the latest attendance record, the device's distance to the store
 * and the attendance config. The config comes from the intent extra or is fetched from the server.
 * Once it is present, initData, initView, initListener, observeData and loadData run in that
 * order, and loadCompleted then lets onResume reload. loadData fetches the last record, repaints
 * the times and the button, and starts a one-second timer that redraws the clock. Location
 * callbacks set inLocation and distance, which the button, the update-check-out link and the
 * spot-patrol link all read.
 */
package com.norbetro.online.activity.checkin

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.baidu.mapapi.model.LatLng
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.InspectionWayActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.config.AppConfig
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.lbs.LocationDO
import com.norbetro.online.lbs.LocationObserver
import com.norbetro.online.retrofit.api.AttendanceApi
import com.norbetro.online.retrofit.api.PatrolReportApi
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.attendance.AttendanceConfig
import com.norbetro.online.retrofit.model.attendance.AttendanceRecord
import com.norbetro.online.retrofit.model.attendance.CheckInParams
import com.norbetro.online.retrofit.model.attendance.CheckOutParams
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.TopActionBar
import com.norbetro.online.widget.lerrycalendar.CalendarTool
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Description 打卡
 */

class CheckInActivity : BaseAppCompatActivity() {

    /**
     * Reused by every timer tick, which resets it to the current time before formatting the clock
     * and weekday.
     */
    internal lateinit var calendar: Calendar
    /**
     * Built in initData and scheduled in loadData; a java.util.TimerTask can be scheduled only
     * once, which is why loadData schedules it only while timer is null.
     */
    private lateinit var timerTask: TimerTask
    private var timer: Timer? = null
    /**
     * Empty string when the intent carries no store id; findStoreAuto is then asked for that empty
     * id.
     */
    private lateinit var storeId: String
    internal var currentStore: StoreModel? = null
    /**
     * Cross-day anchor: the sign-in time of the last record, or the moment of a successful
     * check-in; null when no sign-in is known, which makes isCheckInOverTime compare now with now
     * and return false.
     */
    private var checkInCalendar: Calendar? = null
    /**
     * Latest record from the server; its signInTime and signOutTime decide the button label, the
     * shown times and isCheckIn.
     */
    private var lastRecord: AttendanceRecord? = null
    /**
     * Last location passed to refreshLocationView, null included; commitAttendance refuses to send
     * while it is null.
     */
    internal var checkLocation: LocationDO? = null
    internal lateinit var attendanceConfig: AttendanceConfig
    /**
     * True when the last computed distance is within locationFilterDistance; sent as the inverse
     * in the exceeded flags of check-in and check-out.
     */
    internal var inLocation = false
    /**
     * Range for inLocation; replaced by attendanceConfig.distance when that is non-null.
     */
    private var locationFilterDistance = 500
    /**
     * Starts at 1000 so the spot-patrol check against 500 fails until a position has been
     * measured; it keeps its last value when a callback lacks a position.
     */
    internal var distance = 1000
    /**
     * Keeps onResume from calling loadData before attendanceConfig and timerTask are initialised;
     * it stays false when fetching the settings fails.
     */
    private var loadCompleted = false
    /**
     * Anchor value for which a cross-day reload was already started, so the every-second refresh
     * triggers at most one reload per anchor.
     */
    private var reloadedOverDayAnchor: Long? = null

    private val attendanceApi = AttendanceApi()

    /**
     * With the config in the intent the settings request is skipped; otherwise setup waits for
     * getAttendanceSettings.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_checkin)
        if (intent.hasExtra("KEY_ATTENDANCE_CONFIG")) {
            attendanceConfig = intent.getSerializableExtra("KEY_ATTENDANCE_CONFIG") as AttendanceConfig
            initData()
            initView()
            initListener()
            observeData()
            loadData()
            loadCompleted = true
        } else {
            getAttendanceSettings()
        }
    }

    /**
     * On a failed or empty response only a toast is shown, so none of the setup runs and the
     * screen stays empty; the wait dialog is cancelled on both paths.
     */
    private fun getAttendanceSettings() {
        lifecycleScope.launch {
            showWaitDialog()
            val resp = withContext(Dispatchers.IO) {
                AttendanceApi().getAttendanceSettings()
            }
            if (resp?.isSucceed == true && resp.data != null) {
                attendanceConfig = resp.data!!
                initData()
                initView()
                initListener()
                observeData()
                loadData()
                loadCompleted = true
            } else {
                koToast(getString(R.string.str_request_error))
            }
            cancleDialog()
        }
    }

    /**
     * Must run before initView and loadData, because both read currentStore and loadData schedules
     * the timerTask created here.
     */
    private fun initData() {
        storeId = intent.getStringExtra("KEY_STORE_ID") ?: ""
        currentStore = DataManager.getInstance().findStoreAuto(storeId)
        locationFilterDistance = attendanceConfig.distance ?: locationFilterDistance
        calendar = Calendar.getInstance(Locale.getDefault())
        timerTask = object : TimerTask() {
            override fun run() {
                // TimerTask.run executes on the Timer's own thread, so the view updates are posted
                // to the main thread.
                window.decorView.post {
                    calendar.timeInMillis = System.currentTimeMillis()
                    findViewById<TextView>(R.id.tv_check_time).text = calendar.timeInMillis.longToString("HH:mm:ss")
                    findViewById<TextView>(R.id.tv_check_weekday).text = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
                    // While the day is crossed this repaints the button every second; the anchor
                    // check in refreshCheckInView limits the reload to one.
                    if (isCheckInOverTime()) {
                        refreshCheckInView()
                    }
                }
            }
        }
    }

    private fun initView() {
        val actionBar = findViewById<TopActionBar>(R.id.top_action_bar)
        actionBar.setTitle(currentStore?.name ?: "")

        // Visibility of the spot-patrol link follows the result of the app_patrol_manager
        // authority check.
        val txtDoSpot = findViewById<TextView>(R.id.tv_do_spot_patrol)
        txtDoSpot.setGone(AuthorityHelper.checkAuthority(AuthorityTypes.app_patrol_manager))
    }

    private fun initListener() {
        val actionBar = findViewById<TopActionBar>(R.id.top_action_bar)
        val menuItem = actionBar.findViewById<TextView>(R.id.action_right_txt)
        menuItem.setOnClickListener {
            val intent = Intent(this, CheckInRecordsActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_update_check_out).setOnClickListener {
            // Only an explicit false forbids out-of-range actions; a null isExceededIsAllowSignIn
            // lets the update go through.
            if (attendanceConfig.isExceededIsAllowSignIn == false && !inLocation) {
                koToast(getString(R.string.toast_outof_range))
                return@setOnClickListener
            }

            if (isCheckInOverTime()) {
                koToast(getString(R.string.str_not_support_over_day))
                return@setOnClickListener
            }

            // Passing true forces the sign-out request even when isCheckIn() would choose sign-in.
            lifecycleScope.launch {
                showWaitDialog()
                commitAttendance(true)
                cancleDialog()
            }
        }
        findViewById<LinearLayout>(R.id.check_action_lay).setOnClickListener {
            // The click continues only when isFastClick returns true for this view with 2000.
            if (!ClickHelper.isFastClick(it, 2000)) return@setOnClickListener

            val intent = Intent(this, CheckInCommitActivity::class.java).apply {
                putExtra("KEY_STORE_ID", currentStore?.id)
                putExtra("KEY_STORE_NAME", currentStore?.name)
                putExtra("KEY_ATTENDANCE_CONFIG", attendanceConfig)
                // The commit screen receives the action chosen by isCheckIn(), and the anchor time
                // only when one exists.
                putExtra("KEY_IS_CHECK_IN", isCheckIn())
                if (checkInCalendar != null) {
                    checkInCalendar?.timeInMillis?.let {
                        putExtra("KEY_CHECK_IN_TIME", it)
                    }
                }
            }
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tv_do_spot_patrol).setOnClickListener {
            // Uses a fixed 500 rather than locationFilterDistance, so spot patrol can be refused
            // while the check-in button still counts as in range, or the other way round.
            if (checkLocation != null && distance <= 500) {
                lifecycleScope.launch {
                    showWaitDialog()
                    val response = withContext(Dispatchers.IO) {
                        PatrolReportApi.checkCustomizedConfig()
                    }
                    //加载完数据后再跳转到巡检页面
                    cancleDialog()
                    if (response?.isSucceed == true) {
                        val setting = response.data
                        // A null data object or enable flag stores false before the inspection
                        // screen opens.
                        AppConfig.customizedConfig = setting?.enable ?: false
                        Intent(this@CheckInActivity, InspectionWayActivity::class.java)
                            .apply {
                                putExtra("KEY_STORE_ID", currentStore!!.id)
                                putExtra("KEY_STORE_NAME", currentStore!!.name)
                                putExtra("KEY_STORE_MOBILE", currentStore!!.storeManagerMobile)
                                putExtra("choose_type", 1)
                                putExtra("KEY_PATROL_TASK_TYPE", PatrolTaskSubType.PATROL_LIVE.name)
                                startActivity(this)
                            }
                    } else {
                        // Shows the server's error text when it is present, else a generic
                        // request-error message.
                        if (TextUtils.isEmpty(response?.errorDescription)) {
                            ToastUtils.show(
                                this@CheckInActivity,
                                getString(R.string.str_request_error)
                            )
                        } else {
                            ToastUtils.show(this@CheckInActivity, response?.errorDescription)
                        }
                    }
                }
            } else {
                koToast(getString(R.string.str_exceed_distance_to_patrol))
            }
        }
    }

    /**
     * LocationObserver is tied to this lifecycle and forwards every position it reports to
     * refreshLocationView.
     */
    private fun observeData() {
        // 观察位置信息
        lifecycle.addObserver(LocationObserver { latLng, locationInfo ->
            refreshLocationView(latLng, locationInfo)
        })
    }

    /**
     * Called at setup, from onResume, after a successful commit and on crossing the day. The
     * button is disabled while the record loads and is enabled again, or left disabled, by
     * refreshCheckInView.
     */
    private fun loadData() {
        lifecycleScope.launch {
            findViewById<LinearLayout>(R.id.check_action_lay).isEnabled = false
            // 请求数据
            // 获取考勤数据前提是有门店数据
            getLastAttendanceRecord()
            // Runs only after getLastAttendanceRecord returns, so both repaints see the fresh
            // lastRecord and anchor.
            refreshAttendanceView()
            refreshCheckInView()
            if (timer == null) {
                timer = Timer()
                timer?.schedule(timerTask, 0, 1000)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (loadCompleted) {
            loadData()
        }
    }

    /**
     * Cancelling the timer stops the ticks from posting view updates to a destroyed window.
     */
    override fun onDestroy() {
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    // 更新打卡按钮
    internal fun refreshCheckInView() {
        var overTime = isCheckInOverTime()
        findViewById<TextView>(R.id.tv_out_of_range).setGone(!inLocation)
        if (!inLocation) {
            if (attendanceConfig.isExceededIsAllowSignIn == false) {
                findViewById<LinearLayout>(R.id.check_action_lay).isEnabled = false
                findViewById<LinearLayout>(R.id.check_action_lay).background = ContextCompat.getDrawable(this, R.drawable.circle_gray)
                findViewById<TextView>(R.id.tv_check_action).text = getString(R.string.str_cannot_check_in)
            } else {
                findViewById<LinearLayout>(R.id.check_action_lay).isEnabled = true
                findViewById<LinearLayout>(R.id.check_action_lay).background = ContextCompat.getDrawable(this, R.drawable.circle_green)
                if (lastRecord?.signInTime != null && !overTime) {
                    if (lastRecord?.signOutTime == null) {
                        findViewById<TextView>(R.id.tv_check_action).text = getString(R.string.str_check_out)
                    } else {
                        findViewById<TextView>(R.id.tv_check_action).text = getString(R.string.str_check_in)
                    }
                } else {
                    findViewById<TextView>(R.id.tv_check_action).text = getString(R.string.str_check_in)
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.check_action_lay).isEnabled = true
            findViewById<LinearLayout>(R.id.check_action_lay).background = ContextCompat.getDrawable(this, R.drawable.circle_blue_new)
            if (lastRecord?.signInTime != null && !overTime) {
                if (lastRecord?.signOutTime == null) {
                    findViewById<TextView>(R.id.tv_check_action).text = getString(R.string.str_check_out)
                } else {
                    findViewById<TextView>(R.id.tv_check_action).text = getString(R.string.str_check_in)
                }
            } else {
                findViewById<TextView>(R.id.tv_check_action).text = getString(R.string.str_check_in)
            }
        }
        // Once the day has been crossed, the record is fetched again, once per sign-in anchor, so
        // the button and the times reflect the new day.
        if (overTime && reloadedOverDayAnchor != checkInCalendar?.timeInMillis) {
            reloadedOverDayAnchor = checkInCalendar?.timeInMillis
            loadData()
        }
    }

    // 更新考勤时间
    private fun refreshAttendanceView() {
        if (lastRecord?.signInTime != null) {
            val drawable = ContextCompat.getDrawable(this, R.mipmap.check_icon)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_check_in_time).text = lastRecord?.signInTime!!.longToString("HH:mm:ss")
            findViewById<TextView>(R.id.tv_check_in_time).setCompoundDrawables(drawable, null, null, null)
            findViewById<TextView>(R.id.tv_check_in_time).compoundDrawablePadding = dip2px(this, 5f)
        } else {
            findViewById<TextView>(R.id.tv_check_in_time).text = ""
            findViewById<TextView>(R.id.tv_check_in_time).setCompoundDrawables(null, null, null, null)
        }
        if (lastRecord?.signOutTime != null) {
            val drawable = ContextCompat.getDrawable(this, R.mipmap.check_icon)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_check_out_time).text = lastRecord?.signOutTime!!.longToString("HH:mm:ss")
            findViewById<TextView>(R.id.tv_check_out_time).setCompoundDrawables(drawable, null, null, null)
            findViewById<TextView>(R.id.tv_check_out_time).compoundDrawablePadding = dip2px(this, 5f)
            findViewById<TextView>(R.id.tv_update_check_out).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_check_out_time).text = ""
            findViewById<TextView>(R.id.tv_check_out_time).setCompoundDrawables(null, null, null, null)
            findViewById<TextView>(R.id.tv_update_check_out).visibility = View.GONE
        }
    }

    // 更新位置
    private fun refreshLocationView(latLng: LatLng?, locationInfo: LocationDO?) {
        var state = false
        if (latLng != null && locationInfo != null && currentStore != null) {
            val storeLat = LatLng(currentStore!!.latitude, currentStore!!.longitude)
            distance = BaiduLBSManager.getDistance(latLng, storeLat)
            if (distance <= locationFilterDistance) {
                state = true
            }
        }
        // Stored before the early return, so commitAttendance uses the newest location even when
        // nothing is repainted.
        checkLocation = locationInfo
        // The address text, colour and icon are rewritten only when the in-range state changes or
        // the text is still empty.
        if (state == inLocation && !(findViewById<TextView>(R.id.tv_location).text.isNullOrEmpty())) return
        inLocation = state
        findViewById<TextView>(R.id.tv_location).text = locationInfo?.strAddr ?: ""
        if (inLocation) {
            findViewById<TextView>(R.id.tv_location).setTextColor(findColorByColorId(R.color.theme_color))
            findViewById<TextView>(R.id.tv_location).setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.mipmap.map_location), null, null, null)
        } else {
            findViewById<TextView>(R.id.tv_location).setTextColor(findColorByColorId(R.color.red_color_1))
            findViewById<TextView>(R.id.tv_location).setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.mipmap.map_location_red), null, null, null)
        }
        refreshCheckInView()
    }

    // 是否考勤跨天
    internal fun isCheckInOverTime(): Boolean {
        var overTime = false
        if (attendanceConfig.isOverDay == false) {
            overTime = !CalendarTool.isOneDay(System.currentTimeMillis(), checkInCalendar?.timeInMillis ?: System.currentTimeMillis())
        }
        return overTime
    }

    // 是否签到打卡
    private fun isCheckIn(): Boolean {
        return if (lastRecord?.signOutTime == null && lastRecord?.signInTime != null && !isCheckInOverTime()) false else true
    }

    // 上报签到打卡
    internal suspend fun commitAttendance(updateCheckOut: Boolean = false) {
        if (checkLocation == null) {
            koToast(getString(R.string.str_out_of_range_check_in))
            return
        }

        var resp = withContext(Dispatchers.IO) {
            val resp: CommonResp<Void>?
            if (isCheckIn() && !updateCheckOut) {
                // 上班打卡
                resp = attendanceApi.signInAttendance(CheckInParams().apply {
                    storeId = currentStore?.id
                    signInLat = checkLocation?.latitude
                    signInLng = checkLocation?.longitude
                    signInAddress = checkLocation?.strAddr
                    signInIsExceeded = !inLocation
                })
            } else {
                // 下班打卡
                resp = attendanceApi.signOutAttendance(CheckOutParams().apply {
                    storeId = currentStore?.id
                    signOutLat = checkLocation?.latitude
                    signOutLng = checkLocation?.longitude
                    signOutAddress = checkLocation?.strAddr
                    signOutIsExceeded = !inLocation
                })
            }
            resp
        }
        // lastRecord has not been reloaded yet, so isCheckIn(), together with updateCheckOut, still
        // describes the action just sent. A successful check-in stamps the current time as the cross-day anchor. loadData
        // then replaces it with the server's sign-in time. On a failed or null response nothing is
        // reloaded.
        if (resp?.isSucceed == true) {
            if (isCheckIn() && !updateCheckOut) {
                checkInCalendar = Calendar.getInstance(Locale.getDefault())
                checkInCalendar?.timeInMillis = System.currentTimeMillis()
            } else {
                checkInCalendar = null
            }
            loadData()
        }
    }

    // 获取最后打卡
    internal suspend fun getLastAttendanceRecord() {
        if (currentStore?.id == null) return

        var resp = withContext(Dispatchers.IO) {
            var resp = attendanceApi.getAttendanceLastRecord(currentStore?.id!!)
            resp
        }

        if (resp?.isSucceed == true) {
            // A success with null data clears lastRecord, and the branch below then clears the
            // anchor too.
            lastRecord = resp.data
            if (lastRecord?.signInTime != null) {
                checkInCalendar = Calendar.getInstance(Locale.getDefault())
                checkInCalendar?.timeInMillis = lastRecord?.signInTime!!
            } else {
                checkInCalendar = null
            }
        }
    }
}
