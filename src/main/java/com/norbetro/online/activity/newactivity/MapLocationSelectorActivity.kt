/*
 * Lets the user pick a place on a map and returns it to the caller as a POI plus an area code. The
 * location client reports device fixes every second. The first fix centres the map on the stored
 * coordinates from the intent, or else on the device position, and starts a reverse geocode whose
 * POI list feeds the list adapter. Map taps, suggestion picks and list clicks move the marker
 * through update or refreshLocationMap, and each reverse geocode refills poiInfoList and resets
 * curPoiPos. Unless the can_move extra is true, taps more than 500 m from the last fix are
 * rejected and a 500 m circle is drawn.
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
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.PopupWindow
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
import com.baidu.mapapi.search.sug.SuggestionResult
import com.baidu.mapapi.search.sug.SuggestionSearch
import com.baidu.mapapi.search.sug.SuggestionSearchOption
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.EditTextWithClearBtn
import com.norbetro.online.widget.popup.ListPopupWindow
import kotlinx.android.synthetic.main.activity_maplocationselector.*

import java.io.Serializable

class MapLocationSelectorActivity : BaseAppCompatActivity(), SensorEventListener {

    /**
     * Read from the can_move extra; when true, taps are not limited to 500 m from the device fix
     * and no range circle is drawn.
     */
    private var canmove = false

    /**
     * Cleared on the first location callback, so the initial centring and reverse geocode happen
     * once, while later fixes only move the location dot.
     */
    private var isFirst = true
    /**
     * Last device fix; it stays null until the first callback, and while it is null update skips
     * both the range check and the reverse geocode.
     */
    private var center: LatLng? = null
    /**
     * Stored coordinates from the intent, 0.0 by default; unless both are above zero, the first
     * fix falls back to the device position.
     */
    private var mStoreLat = 0.0
    private var mStoreLon = 0.0
    /**
     * Area code of the last reverse geocode, returned as the adCode extra; it stays null until a
     * result arrives.
     */
    private var adCode : Int? = null
    /**
     * Backs MyAdapter; each reverse geocode result replaces its contents, and every entry is given
     * that result's province.
     */
    private val poiInfoList = arrayListOf<PoiInfo>()
    /**
     * Index of the list row chosen since the last reverse geocode, or -1 when none was; on
     * confirm, -1 falls back to index 0.
     */
    private var curPoiPos = -1

    private lateinit var suggestionSearch: SuggestionSearch

    private lateinit var promptWindow: ListPopupWindow

    /**
     * Kept index-aligned with promptList: both receive only suggestions with a non-empty address,
     * in the same order, so a popup row position indexes suggestions directly.
     */
    private val suggestions = arrayListOf<SuggestionResult.SuggestionInfo>()
    private val promptList = arrayListOf<String>()

    private lateinit var promptAdapter: ArrayAdapter<String>
    /**
     * Last keyword sent to the suggestion search, used to skip a repeat request while the popup is
     * open.
     */
    private var curPrompt = ""

    private lateinit var bdA : BitmapDescriptor

    /**
     * Radius of the last fix, reused when sensor updates rebuild the location data.
     */
    private var mCurrentAccracy: Float = 0f

    private var mSearch: GeoCoder? = null

    private var mLocationClient: LocationClient? = null
    private var myListener: BDLocationListener? = null

    /**
     * Last device position, 0.0 before the first fix; the locate button and sensor updates read
     * these values.
     */
    private var mCurrentLat: Double = 0.toDouble()
    private var mCurrentLon: Double = 0.toDouble()

    private var mCurrentDirection = 0f

    /**
     * Previous orientation reading; a new heading is pushed only when the next reading differs
     * from it by more than 1.0.
     */
    private var lastX = 0f

    var mBaiduMap: BaiduMap? = null

    /**
     * Position of the current marker; when confirming with no row chosen, it replaces the location
     * of the first POI.
     */
    private var selectLatLng : LatLng? = null

    private var mSensorManager : SensorManager? =null

    companion object {
        const val LOC_LATITUDE = "LOC_LATITUDE"
        const val LOC_LONGITUDE = "LOC_LONGITUDE"
        const val CHOOSE_ADDRESS = "can_move"
    }

    var mMyAdapter : MyAdapter? = null


    /**
     * Order matters: initData reads canmove and the stored coordinates before initView starts the
     * location client, and initListener needs mBaiduMap, which initView sets.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_maplocationselector)

        initData()
        initView()
        initListener()
    }

    private fun initData() {
        canmove = intent.getBooleanExtra(CHOOSE_ADDRESS, false)
        mStoreLat = intent.getDoubleExtra(LOC_LATITUDE, 0.0)
        mStoreLon = intent.getDoubleExtra(LOC_LONGITUDE, 0.0)
    }

    private fun initView() {
        filter_icon.text = getString(R.string.btn_confirm)

        mMyAdapter = MyAdapter()
        list_location.adapter = mMyAdapter

        map_view.showZoomControls(false)

        mBaiduMap = map_view.map

        mBaiduMap?.mapType = BaiduMap.MAP_TYPE_NORMAL
        mBaiduMap?.isMyLocationEnabled = true
        // Turns on the device location dot in normal mode with direction shown and the default
        // icon.
        mBaiduMap?.setMyLocationConfiguration(MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null))

        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // The listener is registered and the options are set before start, so the first fix
        // already uses the one-second scan with address and POI data.
        mLocationClient = LocationClient(applicationContext)
        myListener = MyLocationListener()
        mLocationClient?.registerLocationListener(myListener)     //注册监听函数

        initLocation()

        mLocationClient?.start()

        mSearch = GeoCoder.newInstance()
        mSearch?.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {

            }

            // Replaces the POI list with the result's nearby POIs and clears the row selection;
            // any exception is printed and skips the adapter refresh.
            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                try {
                    curPoiPos = -1
                    poiInfoList.clear()
                    poiInfoList.addAll(result!!.poiList)
                    for (poiInfo:PoiInfo in poiInfoList){
                        // Copies the province from the address detail into each POI, so the entry
                        // returned on confirm carries it.
                        poiInfo.province = result.addressDetail.province
                    }

                    adCode = result.addressDetail.adcode
                    mMyAdapter?.notifyDataSetChanged()

                } catch (e : Exception){
                    e.printStackTrace()

                }
            }
        })

        suggestionSearch = SuggestionSearch.newInstance()
        // Rebuilds both prompt lists from the response, dropping suggestions without an address;
        // the popup is shown under the title view only when something is left.
        suggestionSearch.setOnGetSuggestionResultListener {
            promptList.clear()
            suggestions.clear()
            it.allSuggestions?.forEach { info ->
                if (!TextUtils.isEmpty(info.address)) {
                    promptList.add(info.key)
                    suggestions.add(info)
                }
            }
            if (promptList.isNotEmpty()) {
                if (!promptWindow.isShowing) {
                    promptWindow.showAsDropDown(view_title)
                }
                promptWindow.notifyDataChanged()
            } else {
                promptWindow.dismiss()
            }
        }

        // The suggestion listener and the text handlers use the lateinit promptWindow, which is
        // created here.
        initPopupMenu()
    }

    private fun initListener() {
        iv_loc.setOnClickListener {
            // Recentres on the last device fix and reverse geocodes it; before the first fix this
            // position is (0, 0).
            refreshLocationMap(LatLng(mCurrentLat, mCurrentLon), true)
        }
        mBaiduMap?.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapClick(p0: LatLng?) {
                update(p0)
            }

            override fun onMapPoiClick(p0: MapPoi?) {
                update(p0?.position)
            }
        })

        edit_txt.setTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Each edit schedules a lookup 300 ms later; loadPromptList drops an unchanged
                // keyword only while the popup is open.
                edit_txt.postDelayed(object : Runnable {
                    override fun run() {
                        loadPromptList(s.toString())
                    }
                }, 300)
            }
        })

        edit_txt.setOnSearchActionListener(object : EditTextWithClearBtn.EditStatusChangeListener {
            override fun onActionSearch(key: String) {
                if (!TextUtils.isEmpty(edit_txt.getContenText())) {
                    loadPromptList(edit_txt.getContenText())
                }
            }

            override fun onContentClear() {
                promptWindow.dismiss()
            }
        })

        // Does nothing until a reverse geocode has filled the list. With no row chosen, the first
        // POI is returned with its location replaced by the marker position, so a bare tap returns
        // the first listed POI name with the tapped coordinates.
        filter_icon.setOnClickListener {
            if (curPoiPos < poiInfoList.size && poiInfoList.isNotEmpty()) {
                if (curPoiPos == -1){
                    curPoiPos = 0
                    if (selectLatLng != null){
                        poiInfoList.get(curPoiPos).location = selectLatLng
                    }
                }
                val intent = Intent()
                // The cast selects the Parcelable overload of putExtra; adCode is passed as a
                // nullable Serializable.
                intent.putExtra("address", poiInfoList.get(curPoiPos) as Parcelable)
                intent.putExtra("adCode", adCode as Serializable?)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        // A row click only moves the map and marker to that POI without a new reverse geocode, so
        // the list and curPoiPos stay in step.
        list_location.setOnItemClickListener { parent, view, position, id ->
            curPoiPos = position
            refreshLocationMap(poiInfoList[curPoiPos].location)
        }
    }

    /**
     * Handles map and POI taps. When a device fix is known and canmove is false, a tap farther
     * than 500 m from it shows a toast and changes nothing: with the fix at center, a tap 600 m
     * away is rejected and one 400 m away is reverse geocoded. Then all overlays are cleared, the
     * marker is drawn and the range circle is added back.
     */
    private fun update(p0: LatLng?) {
        try {
            if (center != null){
                if (!canmove && BaiduLBSManager.getDistance(center!!, p0!!) > 500){
                    koToast(resources.getString(R.string.toast_outof_range))
                    return
                }
                mSearch?.reverseGeoCode(ReverseGeoCodeOption().location(p0))
            }
            // Before the first fix center is null, so a tap only places the marker; no reverse
            // geocode runs and the list is unchanged.
            selectLatLng = p0
            bdA = BitmapDescriptorFactory.fromResource(R.mipmap.report_shop_area_icon)
                        val ooB = MarkerOptions().position(p0).icon(bdA)
                // clear also removes the previous range circle, which showRange then redraws
                // around center.
                mBaiduMap?.clear()
                    mBaiduMap?.addOverlay(ooB)
                    showRange(center)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Places the marker as update does, but without the range check, geocoding or circle;
     * refreshLocationMap calls it when the map is moved by code.
     */
    private fun updateLoc(p0: LatLng?) {
        try {
            selectLatLng = p0
            bdA = BitmapDescriptorFactory.fromResource(R.mipmap.report_shop_area_icon)
            val ooB = MarkerOptions().position(p0).icon(bdA)
            mBaiduMap?.clear()
            mBaiduMap?.addOverlay(ooB)
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * Draws a 500 m circle around the given point, matching the tap limit in update; skipped when
     * canmove is true.
     */
    private fun showRange(center : LatLng?) {
        if (canmove) {
            return
        }
        val circle = CircleOptions().fillColor(ContextCompat.getColor(this@MapLocationSelectorActivity, R.color.map_sign_color)).center(center)
                .stroke(Stroke(2, ContextCompat.getColor(this@MapLocationSelectorActivity, R.color.primary_color))).radius(500)
        mBaiduMap?.addOverlay(circle)
    }

    /**
     * Called from initView after the listener is registered and before start; mLocationClient must
     * already exist, as it is dereferenced with !!.
     */
    private fun initLocation() {
        val option = LocationClientOption()
        //定位模式：高精度
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy

        //坐标类型：bd09ll，百度经纬度坐标
        option.setCoorType("bd09ll")

        //定位请求的间隔，单位ms
        option.setScanSpan(1000)

        //需要地址信息
        option.setIsNeedAddress(true)
        //使用gps
        option.isOpenGps = true

        option.setLocationNotify(true)

        //需要位置描述和周边POI
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedLocationPoiList(true)

        option.setIgnoreKillProcess(true)

        //不允许模拟GPS
        option.setEnableSimulateGps(false)

        mLocationClient!!.setLocOption(option)
    }

    /**
     * Animates to the point at zoom 15 and moves the marker; with updateList true it also reverse
     * geocodes the point, which refills the POI list. A null point does nothing.
     */
    private fun refreshLocationMap(location: LatLng?, updateList: Boolean = false) {
        if (location != null) {
            val builder = MapStatus.Builder().target(location).zoom(15.0f)
            val update = MapStatusUpdateFactory.newMapStatus(builder.build())
            mBaiduMap?.animateMapStatus(update)
            updateLoc(location)
            if (updateList) {
                mSearch?.reverseGeoCode(ReverseGeoCodeOption().location(location))
            }
        }
    }

    /**
     * Empty text closes the popup; otherwise a new keyword is queried within a fixed city, and
     * results arrive through the suggestion listener set in initView.
     */
    fun loadPromptList(prompt: String) {
        if (TextUtils.isEmpty(prompt)) {
            promptWindow.dismiss()
        } else {
            if (curPrompt == prompt && promptWindow.isShowing)
                return
            curPrompt = prompt
            suggestionSearch.requestSuggestion(SuggestionSearchOption().city("成都").keyword(curPrompt))
        }
    }

    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        map_view.onResume()
        // Orientation updates last only while resumed: registered here, removed in onPause. The
        // first value of this sensor is the heading read in onSensorChanged.
        mSensorManager!!.registerListener(this, mSensorManager!!.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI)
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        map_view.onPause()
        mSensorManager!!.unregisterListener(this)
    }

    /**
     * Destroys both search objects and the map, then detaches the listener and stops the location
     * client so no more fixes arrive.
     */
    override fun onDestroy() {
        super.onDestroy()
        suggestionSearch.destroy()
        mSearch?.destroy()
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        map_view.onDestroy()
        mLocationClient!!.unRegisterLocationListener(myListener)
        mLocationClient!!.stop()
    }

    /**
     * Rebuilds the location data from the last fix and the new heading. Jitter of 1.0 or less
     * between readings is ignored: 90.0 then 90.8 keeps the old heading, and 90.0 then 91.5
     * updates it.
     */
    override fun onSensorChanged(event: SensorEvent) {

        val x = event.values[SensorManager.DATA_X]

        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = x
            val locData = MyLocationData.Builder()
                    .accuracy(mCurrentAccracy)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(mCurrentLat)
                    .longitude(mCurrentLon).build()
            mBaiduMap!!.setMyLocationData(locData)
        }

        lastX = x
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    private fun initPopupMenu() {
        // Built over promptList itself, so the suggestion listener only has to refresh the popup
        // after changing that list.
        promptWindow = ListPopupWindow(this, promptList)
        promptWindow.isOutsideTouchable = false
        promptWindow.isTouchable = true
        // Not focusable, so focus stays with the edit text while the popup is shown.
        promptWindow.isFocusable = false
        promptWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        promptWindow.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                promptWindow.dismiss()
                // The position indexes suggestions because both lists were filled together; a
                // suggestion without a point only closes the popup.
                suggestions[position].pt?.let {
                    refreshLocationMap(it, true)
                }
            }

        })
    }

    /**
     * Handles each fix: stores it for the locate button and sensor updates, moves the location
     * dot, and updates center, which the tap range check uses.
     */
    inner class MyLocationListener : BDLocationListener {
        override fun onReceiveLocation(bdLocation: BDLocation?) {
            if (bdLocation == null || map_view == null)
                return
            mCurrentAccracy = bdLocation.radius
            mCurrentLat = bdLocation.latitude
            mCurrentLon = bdLocation.longitude

            val locData = MyLocationData.Builder()
                    .accuracy(bdLocation.radius)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(bdLocation.latitude)
                    .longitude(bdLocation.longitude).build()
            mBaiduMap!!.setMyLocationData(locData)

            center = LatLng(bdLocation.latitude, bdLocation.longitude)

            if (isFirst){
                isFirst = false
                // Stored coordinates win when both are positive; otherwise the map starts at the
                // device fix. Either way, the list is then filled by reverse geocoding.
                selectLatLng = if (mStoreLat > 0 && mStoreLon > 0){
                    LatLng(mStoreLat, mStoreLon)
                } else center
                refreshLocationMap(selectLatLng, true)
            }
        }
    }

    /**
     * Shows the name and address of each POI in poiInfoList, keeping an AddressHolder in each row
     * view's tag so the views are looked up once per inflated row.
     */
    public inner class MyAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view: View? = convertView
            val holder: AddressHolder
            if (view == null) {
                holder = AddressHolder()
                view = parent?.adapterInflate(R.layout.item_address_list)
                holder.name = view?.findViewById(R.id.text_name)
                holder.address = view?.findViewById(R.id.text_address)

                view?.tag = holder
            } else {
                // A recycled row already carries its holder, so no findViewById calls are needed.
                holder = view.tag as AddressHolder
            }

            holder.name?.text = poiInfoList[position].name
            holder.address?.text = poiInfoList[position].address

            return view!!
        }

        override fun getCount(): Int {
            return poiInfoList.size
        }


        override fun getItem(position: Int): Any? {
            return null
        }


        override fun getItemId(position: Int): Long {
            return 0
        }

        inner class AddressHolder {
            var name: TextView? = null
            var address: TextView? = null
        }
    }
}
