/*
 * Lets a user check in or check out at a store. It shows a Baidu map with the device position and
 * a circle of the allowed radius, tracks whether the current fix is within that radius of the
 * store, optionally takes a photo, and posts the attendance record. Intent extras set the store,
 * the AttendanceConfig, the mode and the earlier check-in time before any view is built. Two
 * location feeds run side by side: MyLocationListener drives the map dot and range circle, while
 * the LocationObserver feeds refreshLocationView, which sets the inLocation and checkLocation
 * values that the commit step reads. Photos come back through EventBus as MediaInfo and are
 * uploaded to set imageUrl, and the commit button checks range, day and photo rules before
 * commitAttendance sends the request and closes the screen on success.
 */
package com.norbetro.online.activity.checkin

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdate
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.MediaType
import com.norbetro.online.data.DataManager
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.lbs.LocationDO
import com.norbetro.online.lbs.LocationObserver
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.api.AttendanceApi
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.attendance.AttendanceConfig
import com.norbetro.online.retrofit.model.attendance.CheckInParams
import com.norbetro.online.retrofit.model.attendance.CheckOutParams
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.NotificationsUtils
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.TopActionBar
import com.norbetro.online.widget.lerrycalendar.CalendarTool

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CheckInCommitActivity : BaseAppCompatActivity(), SensorEventListener {

    companion object {
        /**
         * Intent extra with the earlier check-in time, read as a Long; when checking out,
         * isCheckInOverTime compares it with System.currentTimeMillis().
         */
        const val KEY_CHECK_IN_TIME: String = "KEY_CHECK_IN_TIME"
        /**
         * Intent extra choosing the mode: true, the default when absent, sends a check-in, and
         * false sends a check-out.
         */
        const val KEY_IS_CHECK_IN: String = "KEY_IS_CHECK_IN"
    }

    private var currentStore: StoreModel? = null
    var mBaiduMap: BaiduMap? = null
    /**
     * True until the first Baidu fix, which then centres and zooms the map once.
     */
    private var isFirst = true
    private var mCurrentDirection: Float = 0.toFloat()
    private var mCurrentAccracy: Float = 0.toFloat() // 定位精度
    private var mCurrentLat: Double = 0.toDouble()
    private var mCurrentLon: Double = 0.toDouble()
    private var mSensorManager: SensorManager? = null
    private var lastX: Float = 0.toFloat() // 上一次传感器的旋转方向
    /**
     * Latest device position from MyLocationListener; while it is null, update skips both the
     * distance check and reverse geocoding.
     */
    private var center: LatLng? = null
    private var mSearch: GeoCoder? = null
    private var mLocationClient: LocationClient? = null // 声明LocationClient类
    private var myListener: BDLocationListener? = null // 自定义的定位监听器
    private var canmove = false // 默认不可以移动
    private var bdA: BitmapDescriptor? = null // 标记点图标
    /**
     * Whether the last LocationObserver fix lies within locationFilterDistance of the store; its
     * inverse is sent as the exceeded flag.
     */
    private var inLocation: Boolean = false
    /**
     * Last fix from LocationObserver; commitAttendance refuses to submit while it is null.
     */
    private var checkLocation: LocationDO? = null
    private var isCheckIn: Boolean = true
    /**
     * -1 means no check-in time was passed, which turns off the over-day check.
     */
    private var checkInTime: Long = -1L
    private var storeId: String = ""
    /**
     * Set only after a successful upload; null means no photo, which blocks commit when the config
     * requires one.
     */
    private var imageUrl: String? = null
    private var remark: String? = null

    private lateinit var attendanceConfig: AttendanceConfig

    /**
     * Allowed radius around the store, also used as the circle radius; the config's distance
     * replaces this default of 500 when present.
     */
    private var locationFilterDistance: Int = 500

    private val attendanceApi: AttendanceApi = AttendanceApi()

    /**
     * The order matters: initData must fill currentStore and attendanceConfig before initView
     * titles the bar and the listeners read the config, and initView must create mBaiduMap before
     * initListener attaches the map click listener.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_checkincommit)

        EventBus.getDefault().register(this)

        initData()

        initView()

        initListener()

        observeData()

        loadData()
    }

    private fun initData() {
        // A missing store id becomes an empty string that is still passed to findStoreAuto; a null
        // currentStore later keeps inLocation false.
        storeId = intent.getStringExtra("KEY_STORE_ID") ?: ""
        currentStore = DataManager.instance.findStoreAuto(storeId)

        // This extra must be present, because every commit check reads the lateinit config.
        attendanceConfig = intent.getSerializableExtra("KEY_ATTENDANCE_CONFIG") as AttendanceConfig

        locationFilterDistance = attendanceConfig.distance ?: locationFilterDistance

        checkInTime = intent.getLongExtra(KEY_CHECK_IN_TIME, -1L)

        isCheckIn = intent.getBooleanExtra(KEY_IS_CHECK_IN, true)
    }

    private fun initView() {
        val topBar = findViewById<TopActionBar>(R.id.top_action_bar)
        topBar.setTitle(currentStore?.name ?: "")

        //获取BaiduMap
        mBaiduMap = findViewById<TextureMapView>(R.id.map_view).map
        //默认为普通地图
        mBaiduMap?.mapType = BaiduMap.MAP_TYPE_NORMAL
        //开启定位图层
        mBaiduMap?.isMyLocationEnabled = true
        //设置定位图层配置
        val configuration = MyLocationConfiguration(
            MyLocationConfiguration.LocationMode.NORMAL, true, null)
        mBaiduMap?.setMyLocationConfiguration(configuration)
        // Kept so that onResume and onPause can add and remove the orientation listener.
        mSensorManager = this.getSystemService(Context.SENSOR_SERVICE) as SensorManager // 获取传感器管理服务
        // 定位初始化
        mLocationClient = LocationClient(applicationContext)
        myListener = MyLocationListener()
        //注册监听函数
        mLocationClient?.registerLocationListener(myListener)
        // Options are set before start() so the client begins with high accuracy and one-second
        // updates.
        initLocation()
        mLocationClient?.start()

        // Reused by update and by the first fix to reverse-geocode a point.
        mSearch = GeoCoder.newInstance()
    }

    private fun initListener() {
        val topBar = findViewById<TopActionBar>(R.id.top_action_bar)
        // The bar's right-hand text opens the check-in history screen.
        topBar.findViewById<TextView>(R.id.action_right_txt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@CheckInCommitActivity, CheckInRecordsActivity::class.java)
                startActivity(intent)
            }
        })

        // Tapping the map or a POI sends the point to update, which may move the marker.
        mBaiduMap?.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng?) {
                update(latLng)
            }

            override fun onMapPoiClick(poi: MapPoi?) {
                update(poi?.position)
            }
        })

        val takePhotoLay = findViewById<LinearLayout>(R.id.take_photo_lay)
        // The request is posted sticky before VideoRecordV2 starts, so that screen finds it when
        // created: photo only, location requested, gallery off. The photo comes back through
        // onMediaGet.
        takePhotoLay.setOnClickListener {
            val intent = Intent(this@CheckInCommitActivity, VideoRecordV2::class.java)
            val recordRequestEvent = VideoRecordV2.VideoRecordRequestEvent()
            recordRequestEvent.recordAble = false
            recordRequestEvent.requestLocation = true
            recordRequestEvent.enableGallery = false
            recordRequestEvent.recordWarningTips = getString(R.string.str_click_take_photo)
            EventBus.getDefault().postSticky(recordRequestEvent)
            startActivity(intent)
        }
        val etRemark = findViewById<EditText>(R.id.et_check_in_remark)
        etRemark.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The trimmed text is kept in remark and sent as the description on commit.
                remark = s?.trim().toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        val commitAttendanceBtn = findViewById<Button>(R.id.btn_check_in_commit)
        commitAttendanceBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!ClickHelper.isFastClick(v, 2000)) {
                    return
                }
                // Checks run in order and stop at the first failure: out of range when the config
                // forbids it, a check-out on a later day, then a missing required photo. A null
                // config flag blocks nothing here, because only an explicit false or true matches.
                if (attendanceConfig.isExceededIsAllowSignIn == false && !inLocation) {
                    koToast(this@CheckInCommitActivity, getString(R.string.toast_outof_range))
                    return
                }
                if (isCheckInOverTime()) {
                    koToast(this@CheckInCommitActivity,
                        getString(R.string.str_not_support_over_day))
                    return
                }

                if (attendanceConfig.isMustSnap == true && imageUrl == null) {
                    koToast(this@CheckInCommitActivity, getString(R.string.str_pls_upload_photo))
                    return
                }

                // The wait dialog stays up for the whole suspend call, including its early return
                // when no location is known.
                lifecycleScope.launch {
                    showWaitDialog()
                    commitAttendance()
                    cancleDialog()
                }

            }

        })
    }

    private fun initLocation() {
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy // 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.coorType = "bd09ll" // 可选，默认gcj02，设置返回的定位结果坐标系
        option.setScanSpan(1000) // 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.isNeedAddress = true // 可选，设置是否需要地址信息，默认不需要
        option.isOpenGps = true // 可选，默认false,设置是否使用gps
        option.setLocationNotify(true) // 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.isNeedLocationDescribe = true // 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true) // 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(true) // 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setEnableSimulateGps(false) // 可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient!!.locOption = option
    }

    private fun observeData() {
        // LocationObserver follows the activity lifecycle and hands each position to
        // refreshLocationView; this feed, not MyLocationListener, decides whether the user is in
        // range.
        lifecycle.addObserver(LocationObserver { latLng, location ->
            refreshLocationView(latLng, location)
        })
    }

    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        findViewById<TextureMapView>(R.id.map_view).onResume()

        //为系统的方向传感器注册监听器
        mSensorManager!!.registerListener(this,
            mSensorManager!!.getDefaultSensor(Sensor.TYPE_ORIENTATION),
            SensorManager.SENSOR_DELAY_UI)
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        findViewById<TextureMapView>(R.id.map_view).onPause()
        // 取消方向传感器监听，onResume时重新注册
        mSensorManager?.unregisterListener(this)
    }

    /**
     * Unregisters from EventBus, which setUpViewAndData registered, so no MediaInfo arrives after
     * destruction; the location client stops here, matching its start in initView.
     */
    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)

        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        findViewById<TextureMapView>(R.id.map_view).onDestroy()
        // 退出时销毁定位
        mLocationClient!!.unRegisterLocationListener(myListener)
        mLocationClient!!.stop()
    }

    /**
     * Receives the capture screen's media result on the main thread; only images are handled, and
     * each upload runs under the wait dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaGet(mediaInfo: NewSpotShopActivity.MediaInfo) {
        lifecycleScope.launch {
            when (mediaInfo.mediaType) {
                MediaType.IMAGE -> {
                    // 上传图片
                    showWaitDialog()
                    uploadFile(mediaInfo.imgPath)
                    cancleDialog()
                }
                else -> Unit
            }
        }
    }

    /**
     * Works in two IO steps: the file goes to OSS and yields a key, then the key is exchanged for
     * a URL. A null key ends with an upload-failure toast. The URL is kept only when the response
     * succeeds with non-empty data, and then the placeholder text is cleared and the photo shown;
     * otherwise the server message or a generic error is shown.
     */
    suspend fun uploadFile(filePath: String) {
        val fileKey = withContext(Dispatchers.IO) {
            OssHelper.instance.uploadImg(filePath)
        }
        if (fileKey == null) {
            koToast(this@CheckInCommitActivity, getString(R.string.str_upload_fail))
            return
        }

        val commonResp = withContext(Dispatchers.IO) {
            getUploadImageUrl(fileKey)
        }
        if (commonResp?.isSucceed == true && !TextUtils.isEmpty(commonResp.data)) {
            imageUrl = commonResp.data
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent.text = ""
            findViewById<ImageView>(R.id.iv_photo).visibility = View.VISIBLE
            commonImgLoad(this@CheckInCommitActivity,
                findViewById<ImageView>(R.id.iv_photo),
                imageUrl)
        } else {
            koToast(this@CheckInCommitActivity,
                commonResp?.errorDescription ?: this@CheckInCommitActivity.getString(
                    R.string.str_request_error))
        }
    }

    /**
     * Runs the Retrofit call synchronously, so callers must stay off the main thread, as
     * uploadFile does with Dispatchers.IO; any exception is printed and becomes a null result.
     */
    fun getUploadImageUrl(key: String?): CommonResp<String>? {
        val call = RetrofitManager.retrofitService.getUrlByOss(key)
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Redraws the location dot only when the heading moves more than one degree, reusing the
     * accuracy and coordinates of the last fix. Because lastX is updated on every event, the
     * change is measured between consecutive readings: 10.0 to 10.8 is skipped, and 10.8 to 12.0
     * redraws with direction 12.0.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        val x = event!!.values[SensorManager.DATA_X]
        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = x
            val locData = MyLocationData.Builder()
                .accuracy(mCurrentAccracy) // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(mCurrentDirection).latitude(mCurrentLat)
                .longitude(mCurrentLon).build()
            mBaiduMap!!.setMyLocationData(locData)
        }
        lastX = x
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Draws a filled, outlined circle of radius locationFilterDistance around the point, and does
     * nothing when canmove is true.
     */
    private fun showRange(point: LatLng?) {
        if (canmove) {
            return
        }
        val options = CircleOptions().fillColor(
            ContextCompat.getColor(this@CheckInCommitActivity,
                R.color.map_sign_color)).center(point)
            .stroke(Stroke(2,
                ContextCompat.getColor(this@CheckInCommitActivity, R.color.primary_color))).radius(locationFilterDistance)
        //在地图上添加圆形覆盖物
        mBaiduMap?.addOverlay(options)
    }

    /**
     * Handles a tapped point. While center is known and canmove is false, a point more than 500
     * from the device position is refused with a toast; otherwise the point is reverse-geocoded,
     * the map is cleared and a marker is placed. Clearing also removes the range circle, so
     * showRange redraws it around center. Any exception is printed and ignored.
     */
    private fun update(point: LatLng?) {
        try {
            if (center != null) {
                //判断是否可以移动
                if (!canmove) {
                    //计算距离
                    val distance = BaiduLBSManager.getDistance(center!!, point!!)
                    if (distance > 500) {
                        koToast(this, resources.getString(R.string.toast_outof_range))
                        return
                    }
                }
                mSearch?.reverseGeoCode(ReverseGeoCodeOption().location(point))
            }

            //构建Marker图标
            bdA = BitmapDescriptorFactory.fromResource(R.mipmap.report_shop_area_icon)
            //构建MarkerOption，用于在地图上添加Marker
            val option = MarkerOptions().position(point).icon(bdA)
            //清除上一次添加的覆盖物
            mBaiduMap?.clear()
            //在地图上添加Marker，并显示
            mBaiduMap?.addOverlay(option)
            // 显示范围圈
            showRange(center)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called for each LocationObserver fix. The user is in range when the fix, its LocationDO and
     * the store are all known and the distance to the store's coordinates is at most
     * locationFilterDistance; with 500, a distance of 320 is in range and 620 is not.
     * checkLocation always takes the new fix, but the label is redrawn only when the range state
     * flips or the label is still empty.
     */
    private fun refreshLocationView(latLng: LatLng?, locationDO: LocationDO?) {
        val inLocation = if (latLng == null || locationDO == null || currentStore == null) {
            false
        } else {
            val latitude = currentStore!!.latitude
            val longitude = currentStore!!.longitude
            val destLatLng = LatLng(latitude, longitude)
            val distance = BaiduLBSManager.getDistance(latLng, destLatLng)
            distance <= locationFilterDistance
        }
        checkLocation = locationDO
        if (inLocation != this.inLocation || TextUtils.isEmpty(findViewById<TextView>(R.id.tv_location).text)) {
            this.inLocation = inLocation
            findViewById<TextView>(R.id.tv_location).text = locationDO?.strAddr ?: ""
            // In range shows the theme colour with the normal pin; out of range shows red text
            // with the red pin.
            if (this.inLocation) {
                findViewById<TextView>(R.id.tv_location).setTextColor(findColorByColorId(R.color.theme_color))
                findViewById<TextView>(R.id.tv_location).setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this@CheckInCommitActivity,
                        R.mipmap.map_location),
                    null,
                    null,
                    null)
            } else {
                findViewById<TextView>(R.id.tv_location).setTextColor(findColorByColorId(R.color.red_color_1))
                findViewById<TextView>(R.id.tv_location).setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this@CheckInCommitActivity,
                        R.mipmap.map_location_red),
                    null,
                    null,
                    null)
            }
        }
    }

    /**
     * Only a check-out with a known check-in time can be over time. It is over time when the
     * config sets isOverDay to false and CalendarTool.isOneDay reports that now and checkInTime
     * are not on one day; a null isOverDay never refuses.
     */
    fun isCheckInOverTime(): Boolean {
        return if (!isCheckIn && checkInTime > 0) {
            attendanceConfig.isOverDay == false && !CalendarTool.isOneDay(System.currentTimeMillis(),
                checkInTime)
        } else {
            false
        }
    }

    /**
     * Needs checkLocation from the lifecycle observer; without it, the user is told they are out
     * of range. The request is built and sent on IO, with sign-in or sign-out fields chosen by
     * isCheckIn, and the exceeded flag is the inverse of inLocation.
     */
    suspend fun commitAttendance() {
        if (checkLocation == null) {
            koToast(this@CheckInCommitActivity, getString(R.string.str_out_of_range_check_in))
            return
        }

        val result = withContext(Dispatchers.IO) {
            if (isCheckIn) {
                val checkInParams = CheckInParams().apply {
                    storeId = currentStore?.id
                    signInLat = checkLocation?.latitude
                    signInLng = checkLocation?.longitude
                    signInAddress = checkLocation?.strAddr
                    signInIsExceeded = !inLocation
                    signInDesc = remark
                    signInImage = imageUrl
                }
                attendanceApi.signInAttendance(checkInParams)
            } else {
                val checkOutParams = CheckOutParams().apply {
                    storeId = currentStore?.id
                    signOutLat = checkLocation?.latitude
                    signOutLng = checkLocation?.longitude
                    signOutAddress = checkLocation?.strAddr
                    signOutIsExceeded = !inLocation
                    signOutDesc = remark
                    signOutImage = imageUrl
                }
                attendanceApi.signOutAttendance(checkOutParams)
            }
        }

        // On success, a check-in registers a check-out reminder for this store, while a check-out
        // removes that reminder and its notification, and then the screen closes. On failure the
        // screen stays open and shows the server's message or a generic one.
        if (result?.isSucceed == true) {
            if (isCheckIn) {
                DataManager.instance.addCheckOutNotify(storeId)
            } else {
                DataManager.instance.removeCheckOutNotify(storeId)
                NotificationsUtils.removeCheckOutNotification()
            }
            finish()
        } else {
            koToast(
                this@CheckInCommitActivity,
                result?.errorDescription ?: this.getString(R.string.str_request_error)
            )
        }
    }

    private fun loadData() {

    }

    /**
     * 定位SDK监听函数
     */
    inner class MyLocationListener : BDLocationListener {

        /**
         * Handles each Baidu fix. It stores accuracy and coordinates for onSensorChanged, moves
         * the dot and refreshes center for update. Only the first fix animates the map to zoom 15,
         * draws the range circle around the device and reverse-geocodes that position.
         */
        override fun onReceiveLocation(location: BDLocation?) {
            // map view 销毁后不再处理新接收的位置
            if (location == null || findViewById<TextureMapView>(R.id.map_view) == null) {
                return
            }

            mCurrentAccracy = location.radius
            mCurrentLat = location.latitude
            mCurrentLon = location.longitude

            val locData = MyLocationData.Builder()
                .accuracy(location.radius) // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(mCurrentDirection).latitude(location.latitude)
                .longitude(location.longitude).build()

            mBaiduMap!!.setMyLocationData(locData)
            //还原中心点
            center = LatLng(location.latitude, location.longitude)
            if (isFirst) {
                isFirst = false
                // 首次定位时将地图移到当前位置
                val mapStatusUpdate: MapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                    MapStatus.Builder().target(center).zoom(15.0f).build())
                mBaiduMap?.animateMapStatus(mapStatusUpdate)
                showRange(center)
                mSearch?.reverseGeoCode(ReverseGeoCodeOption().location(center))
            }
        }
    }
}
