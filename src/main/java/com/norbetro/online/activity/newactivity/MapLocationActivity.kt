/*
 * Lets the user pick a nearby place on a Baidu map and returns it to the calling screen. onCreate
 * reads the CHOOSE_ADDRESS flag, then builds the map, the location client and the reverse
 * geocoder. MyLocationListener keeps the location dot and center up to date. On the first fix it
 * zooms in, draws the range circle and reverse-geocodes that point. Map taps go through update,
 * which reverse-geocodes the tapped point, so the results refill poiInfoList for MyAdapter, and
 * tapping a row returns that entry with adCode as RESULT_OK.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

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
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.koToast

import kotlinx.android.synthetic.main.activity_maplocation.*

class MapLocationActivity : BaseActivity(), SensorEventListener {

    companion object {
        /**
         * Intent extra key read in initData. When the extra is true, taps are not limited to the
         * range around center and no range circle is drawn.
         */
        val CHOOSE_ADDRESS = "can_move"
    }

    var mBaiduMap: BaiduMap? = null
    // UI相关
    private var isFirst = true
    private var mCurrentLat = 0.0
    private var mCurrentLon = 0.0
    // Last fix's accuracy and coordinates, kept so onSensorChanged can rebuild the location data
    // with only a new direction.
    private var mCurrentAccracy: Float = 0f

    // Administrative code from the latest reverse-geocode result. It is reset to null when
    // handling a result throws, and it is returned alongside the chosen entry.
    private var adCode: Int? = null

    private var mLocationClient: LocationClient? = null
    private var myListener: BDLocationListener? = null

    private var mCurrentDirection = 0f

    //方向传感器
    private var mSensorManager: SensorManager? = null

    // Previous orientation reading. onSensorChanged compares each new reading against it before it
    // redraws the location dot.
    private var lastX: Float = 0f

    private lateinit var bdA: BitmapDescriptor

    // Null until the first location fix arrives. While it is null, update neither checks the
    // distance nor reverse-geocodes, and only draws the marker.
    private var center: LatLng? = null

    var mMyAdapter: MyAdapter? = null

    // Backing list for MyAdapter and for the row click. Only the reverse-geocode callback replaces
    // its contents.
    private val poiInfoList = arrayListOf<PoiInfo>()

    private var mSearch: GeoCoder? = null

    private var canmove = false

    // initListener must run after initView, because the listeners are attached through mBaiduMap
    // and list_location, and both are set up in initView.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maplocation)
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        canmove = intent.getBooleanExtra(CHOOSE_ADDRESS, false)
    }

    private fun initView() {

        mMyAdapter = MyAdapter()
        list_location.adapter = mMyAdapter
        mBaiduMap = map_view.map

        mBaiduMap?.mapType = BaiduMap.MAP_TYPE_NORMAL
        // 开启定位图层
        mBaiduMap?.isMyLocationEnabled = true

        val mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL
        mBaiduMap?.setMyLocationConfiguration(MyLocationConfiguration(mCurrentMode, true, null))

        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // 定位初始化
        mLocationClient = LocationClient(applicationContext)
        myListener = MyLocationListener()
        mLocationClient?.registerLocationListener(myListener)
        initLocation()


        mLocationClient?.start()

        mSearch = GeoCoder.newInstance()
        mSearch?.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(result: GeoCodeResult?) {

            }

            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                //获取反向地理编码结果
                try {
                    // The list is emptied first, so a null result (which throws below) leaves it
                    // empty. The catch still notifies in that case.
                    poiInfoList.clear()
                    // A null result or POI list throws here, and the catch handles it. Each POI
                    // gets the result's province copied in, so a chosen entry carries it back to
                    // the caller.
                    poiInfoList.addAll(result!!.poiList)
                    poiInfoList.forEach {
                        it.province = result.addressDetail.province
                    }
                    adCode = result.addressDetail.adcode
                    mMyAdapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                    adCode = null
                    mMyAdapter?.notifyDataSetChanged()
                }
            }
        })


    }

    private fun initListener() {

        mBaiduMap?.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            override fun onMapClick(point: LatLng?) {
                update(point)
            }

            /**
             * 地图内 Poi 单击事件回调函数
             * @param mapPoi 点击的 poi 信息
             */
            override fun onMapPoiClick(mapPoi: MapPoi?) {
                update(mapPoi?.position)
            }
        })

        list_location.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val intent = Intent()
                // The row position indexes poiInfoList directly, because getItem in MyAdapter
                // always returns null. adCode may be null if the last geocode failed.
                intent.putExtra("address", poiInfoList[position])
                intent.putExtra("adCode", adCode)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

    }

    // Example with canmove false and center set: a tap whose getDistance from center exceeds 500
    // only shows a toast. A tap at 300 is reverse-geocoded, and then the old overlays are
    // replaced. A null point with center set throws at the !! and is swallowed by the catch.
    private fun update(point: LatLng?) {
        try {

            if (center != null) {
                if (!canmove && BaiduLBSManager.getDistance(center!!, point!!) > 500) {
                    this.koToast(resources.getString(R.string.toast_outof_range))
                    return
                }
                mSearch?.reverseGeoCode(ReverseGeoCodeOption().location(point))
            }
            //Marker
            bdA = BitmapDescriptorFactory.fromResource(R.mipmap.report_shop_area_icon)
            val option = MarkerOptions()
                    .position(point)
                    .icon(bdA)
            // clear removes every overlay, including the range circle, so showRange must redraw it
            // after the new marker is added.
            mBaiduMap?.clear()
            mBaiduMap?.addOverlay(option)
            // The circle is drawn around center, the latest fix, not around the tapped point. When
            // center is still null, it is passed as null.
            showRange(center)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Draws the allowed-area circle with a radius of 500, the same figure update uses as its
    // distance limit. It draws nothing in free-move mode.
    private fun showRange(point: LatLng?) {
        if (canmove) return

        //构建CircleOptions，用于在地图上添加范围圆
        val option = CircleOptions()
                .fillColor(ContextCompat.getColor(this, R.color.map_sign_color))
                .center(point)
                .stroke(Stroke(2, ContextCompat.getColor(this, R.color.primary_color)))
                .radius(500)

        //在地图上添加范围圆，并显示
        mBaiduMap?.addOverlay(option)
    }

    private fun initLocation() {
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy//设置定位模式，高精度，低功耗，仅设备
        option.coorType = "bd09ll"//设置返回的定位结果坐标系
        // Because fixes repeat at this interval, MyLocationListener uses isFirst to run its
        // one-time camera move and geocode.
        option.scanSpan = 1000//设置发起定位请求的间隔
        option.isNeedAddress = true//设置是否需要地址信息
        option.isOpenGps = true //设置是否使用gps
        option.isLocationNotify = true //设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.isNeedLocationDescribe = true //设置是否需要位置语义化结果
        option.isNeedLocationPoiList = true //设置是否需要POI结果
        option.setIgnoreKillProcess(true)
        option.setEnableSimulateGps(false)
        mLocationClient!!.setLocOption(option)
    }


    override fun onResume() {
        super.onResume()
        //MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        map_view.onResume()

        // Registered here and unregistered in onPause, so direction updates stop while the
        // activity is not in the foreground. mSensorManager is set in initView, which runs first.
        mSensorManager!!.registerListener(this, mSensorManager!!.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI)
    }

    override fun onPause() {
        super.onPause()
        //MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        map_view.onPause()
        mSensorManager?.unregisterListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        //MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
        map_view.onDestroy()
        // 退出时销毁定位
        mLocationClient!!.unRegisterLocationListener(myListener)
        mLocationClient!!.stop()
        mSearch?.destroy()
    }

    override fun onSensorChanged(event: SensorEvent?) {
        val x = event!!.values[SensorManager.DATA_X]
        // Example: lastX 10 and x 11.5 differ by 1.5, so the dot is redrawn facing 11.5. A reading
        // of 10.8 differs by only 0.8 and is skipped. lastX is updated either way.
        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = x
            val locData = MyLocationData.Builder()
                    .accuracy(mCurrentAccracy)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection)
                    .latitude(mCurrentLat)
                    .longitude(mCurrentLon)
                    .build()
            mBaiduMap!!.setMyLocationData(locData)
        }
        lastX = x
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    inner class MyLocationListener : BDLocationListener {

        /**
         * 定位请求回调函数
         * @param location 定位结果
         */
        override fun onReceiveLocation(location: BDLocation?) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || map_view == null) return

            // These fields are cached so that sensor updates between fixes can reuse the latest
            // position and accuracy.
            mCurrentAccracy = location.radius
            // 此处用于开发者获取纬度
            mCurrentLat = location.latitude
            // 此处用于开发者获取经度
            mCurrentLon = location.longitude

            val locData = MyLocationData.Builder()
                    .accuracy(location.radius)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection)
                    .latitude(location.latitude)
                    .longitude(location.longitude)
                    .build()
            mBaiduMap!!.setMyLocationData(locData)


            // center is updated on every fix, so the distance check in update always follows the
            // newest position.
            center = LatLng(location.latitude, location.longitude)

            // Runs only for the first fix. It zooms to level 15, draws the range and fills the
            // list with places around the user before any tap.
            if (isFirst) {
                isFirst = false
                // 把定位展示到当前位置
                val mth = MapStatusUpdateFactory.newMapStatus(
                        MapStatus.Builder().target(center).zoom(15f).build()
                )
                mBaiduMap?.animateMapStatus(mth)

                showRange(center)

                mSearch?.reverseGeoCode(ReverseGeoCodeOption().location(center))

            }
        }
    }

    inner class MyAdapter : BaseAdapter() {

        /**
         * Uses the view-holder pattern. A new row is inflated only when no recycled view is
         * offered, and it stores its two TextViews in the tag for later reuse.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val holder: AddressHolder

            val view: View?

            if (convertView == null) {
                holder = AddressHolder()
                view = parent?.adapterInflate(R.layout.item_address_list)
                holder.let {
                    it.name = view?.let { itemView -> itemView.findViewById<View>(R.id.text_name) as TextView }
                    it.address = view?.let { itemView -> itemView.findViewById<View>(R.id.text_address) as TextView }
                }
                view?.tag = holder
            } else {
                view = convertView
                // A recycled view always carries the holder that was set when it was inflated, so
                // this cast holds for views this adapter created.
                holder = convertView.tag as AddressHolder
            }

            holder.name?.text = poiInfoList[position].name
            holder.address?.text = poiInfoList[position].address

            // The view is null only if parent was null when inflating. That case throws here.
            return view!!
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * The row count follows poiInfoList, so notifyDataSetChanged in the geocode callback is
         * enough to refresh the list.
         */
        override fun getCount(): Int {
            return poiInfoList.size
        }

        inner class AddressHolder {
            var name: TextView? = null
            var address: TextView? = null
        }
    }
}
