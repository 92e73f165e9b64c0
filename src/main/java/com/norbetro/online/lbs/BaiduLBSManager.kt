/*
 * Keeps one Baidu LocationClient in a lazily created singleton and turns its callbacks into
 * updates on one shared LocationDO. The client is set up once for high-accuracy bd09ll fixes every
 * 1000 ms, with address and description. After start(), each fix is checked for range. A valid fix
 * is written into currentLocation, whose setters cache each value, and is passed to the function
 * listener. The weakly held OnLocationChangedListener is told about every non-null fix.
 * LocationObserver drives start and stop from the lifecycle.
 */
package com.norbetro.online.lbs

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.model.LatLng
import com.norbetro.online.app.MyApp
import java.lang.ref.WeakReference

class BaiduLBSManager : BDAbstractLocationListener(), ILBSManager {


    private var mLocationClient: LocationClient? = null
    /**
     * This one instance is mutated on every fix, so any caller holding it from getLocation sees
     * later updates.
     */
    private var currentLocation: LocationDO? = LocationDO()
    /**
     * A weak reference, so a registered observer is not kept alive by the singleton.
     */
    private var mListener: WeakReference<OnLocationChangedListener>? = null

    var latLng: LatLng? = null
        get() = field
        set(value) { field=value }

    /** The screen that asked for the location (NewTaskDetailsActivity: TASKLIST). */
    var lbsEntrance: LBSEntrance? = null
    /**
     * The JVM name avoids a clash with the setter the property already generates under the same
     * signature.
     */
    @JvmName("lbsEntranceTo") fun setLbsEntrance(entrance: LBSEntrance?) { lbsEntrance = entrance }

    /** Told every fix: the location and its point, or both null for a fix out of range. */
    private var locationListener: ((LocationDO?, LatLng?) -> Unit)? = null

    fun setLocationListener(listener: ((LocationDO?, LatLng?) -> Unit)?) {
        locationListener = listener
    }

    interface OnLocationChangedListener {
        fun onLocationChanged()
    }
    companion object {
        private var mBLBSMan: BaiduLBSManager? = null
        /**
         * Synchronized so that concurrent first calls cannot build two clients, each registering
         * itself as a listener.
         */
        @Synchronized
        fun getInstance(): BaiduLBSManager {
            if( mBLBSMan==null ) {
                mBLBSMan = BaiduLBSManager()
            }
            return mBLBSMan!!
        }

        /**
         * Renamed for the JVM because this property's getter would clash with getInstance().
         */
        @get:JvmName("instanceOf") val instance: BaiduLBSManager get() = getInstance()

        /**
         * Uses the spherical law of cosines on a 6371 km sphere. Example: (0,0) to (0,1) gives
         * acos(cos(π/180))·6371 ≈ 111.19 km, which becomes 111194 m.
         */
        fun getDistance(start: LatLng, end: LatLng): Int {
            val lat1 = (Math.PI / 180) * start.latitude
            val lat2 = (Math.PI / 180) * end.latitude
            val lon1 = (Math.PI / 180) * start.longitude
            val lon2 = (Math.PI / 180) * end.longitude
            //地球半径
            val R = 6371.0
            //两点间距离 Km
            val d =
                Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R
            // Kilometres become metres, truncated toward zero.
            return (d * 1_000).toInt()
        }
    }

    init {
        mLocationClient = LocationClient(MyApp.mContext)
        //注册监听函数
        mLocationClient?.registerLocationListener(this)
        // The options are in place before any start(), so the first request already uses them.
        initLocation()
    }


    private fun initLocation() {
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        //设置定位模式
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode.Battery_Saving：低功耗；
        //LocationMode.Device_Sensors：仅使用设备；
        option.coorType = "bd09ll"
        //设置返回经纬度坐标类型
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        option.scanSpan = 1000
        //设置发起定位请求的间隔，int类型，单位ms
        option.isNeedAddress = true
        option.isNeedLocationDescribe = true
        mLocationClient?.locOption = option
    }

    override fun start() {
        mLocationClient?.start()
    }

    override fun stop() {
        mLocationClient?.stop()
    }

    override fun getLocation(): LocationDO {
        return currentLocation!!
    }

    override fun onReceiveLocation(location: BDLocation?) {
        if (location == null) {
            return
        }
        val longitude = location.longitude
        val latitude = location.latitude
        // An out-of-range fix leaves latLng and the cached location unchanged and sends null, null
        // to the function listener.
        if (longitude < -180 || longitude > 180 || latitude < -90 || latitude > 90) {
            locationListener?.invoke(null, null)
        } else {
            latLng = LatLng(location.latitude, location.longitude)

            // Each assignment goes through a LocationDO setter that also writes the value to the
            // cache.
            currentLocation?.time = System.currentTimeMillis()
            currentLocation?.longitude = location.longitude
            currentLocation?.latitude = location.latitude
            // The address and description are joined with a space: "A" and "B" give "A B", and a
            // null address with "B" gives " B".
            currentLocation?.strAddr = (location.addrStr ?: "") + if (location.locationDescribe == null) "" else " " + location.locationDescribe
            locationListener?.invoke(currentLocation, latLng)
        }

        // This runs for in-range and out-of-range fixes alike; a collected or null listener is
        // skipped.
        mListener?.apply {
            val l = this.get()
            l?.onLocationChanged()
        }
    }

    fun isStarted(): Boolean {
        return mLocationClient?.isStarted == true
    }
    /**
     * The property is renamed for the JVM so its getter does not clash with the isStarted()
     * function.
     */
    val isStarted: Boolean @JvmName("isStartedOf") get() = isStarted()

    fun setOnLocationChangedListener(listener: OnLocationChangedListener?) {
        // Passing null still stores a reference, one whose get() returns null, which silences
        // notifications.
        mListener = WeakReference<OnLocationChangedListener>(listener)
    }

}
