/*
 * Shows a Baidu MapView zoomed to level 16 and centred on a store point read from the "TaskDetail"
 * extra, and hands navigation off to an installed map app. Location updates arrive through
 * mHandler: each message records the device position and recentres the map on the store
 * coordinates. The navigation button scans installed packages for three known map apps and lists
 * the ones it finds in KotMapDialog. The dialog calls back into onChoose, which builds an
 * app-specific URI and opens that app's market page if the launch throws. The MapView lifecycle
 * calls are forwarded from the matching activity callbacks.
 */
package com.norbetro.online.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.jpush.ExampleUtil
import com.norbetro.online.model.Location
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.util.LBSUtils
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.view.KotMapDialog

class LookMapActivity : BaseActivity(), KotMapDialog.OnChooseListener {

    /**
     * Stays null until initView obtains it, so every use goes through a safe call.
     */
    var mBaiduMap: BaiduMap? = null

    //网点位置
    var mCurLang: Double = 0.toDouble()
    /**
     * mCurLang holds the store latitude and mCurLong the store longitude, both 0.0 by default;
     * together they are the navigation destination.
     */
    var mCurLong: Double = 0.toDouble()

    var TaskDetail: TaskListModel? = null
    var location = Location()
    /**
     * Device position from the latest location message; this class only writes these fields.
     */
    var mCurLon: Double = 0.toDouble()
    var mCurLan: Double = 0.toDouble()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lookmap)
        initView()
        initLisener()
    }

    override fun onResume() {
        super.onResume()
        // The MapView must receive onResume, onPause and onDestroy in step with the activity.
        findViewById<MapView>(R.id.bmapView).onResume()
    }

    override fun onPause() {
        findViewById<MapView>(R.id.bmapView).onPause()
        super.onPause()
    }

    override fun onDestroy() {
        findViewById<MapView>(R.id.bmapView).onDestroy()
        super.onDestroy()
    }

    private fun initView() {
        // Any exception during setup is printed and the remaining steps are skipped. A failure
        // while reading the extra, for example, leaves the map unzoomed and location never
        // started.
        try {
            // A null longitude or latitude leaves that coordinate at 0.0.
            TaskDetail = intent.getSerializableExtra("TaskDetail") as TaskListModel?

            if (null != TaskDetail) {
                TaskDetail!!.longitude?.toDouble()?.let { mCurLong = it }
                TaskDetail!!.latitude?.toDouble()?.let { mCurLang = it }
            }

            mBaiduMap = findViewById<MapView>(R.id.bmapView).map
            val msu = MapStatusUpdateFactory.zoomTo(16f)
            mBaiduMap?.setMapStatus(msu)

            // 开启定位
            LBSUtils.getInstance(this@LookMapActivity).startLocation(null, mHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, here the main
     * thread. msg.obj must be a Location, or the cast throws.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            location = msg.obj as Location
            mCurLan = location.lat
            mCurLon = location.lng
            // 地图中心移动到网点位置
            mBaiduMap?.setMapStatus(MapStatusUpdateFactory.newLatLng(LatLng(mCurLang, mCurLong)))
        }
    }




    private fun initLisener() {
        findViewById<TextView>(R.id.btn_navigation).setOnClickListener {
            // An empty list only shows a toast. getMapApk scans the installed packages again when
            // it fills the dialog.
            if (getMapApk().size <= 0) {
                ToastUtils.show(this@LookMapActivity, resources.getString(R.string.toast_nomap_app_installed_on_your_phone))
            } else {
                val dialog = KotMapDialog(this@LookMapActivity)
                // Setting lis routes the user's selection back to onChoose.
                dialog.lis = this
                val mapApkList = getMapApk()
                dialog.setData(mapApkList)
                dialog.show()
            }
        }
    }

    /**
     * 获取本地已安装应用的包名列表
     */
    private fun getApkList(): ArrayList<String> {
        val apkList = ArrayList<String>()
        val pm = packageManager
        val installedPackages = pm.getInstalledPackages(0)
        if (installedPackages != null) {
            for (i in installedPackages.indices) {
                val pn = installedPackages[i].packageName
                apkList.add(pn)
            }
        }
        return apkList
    }

    private fun getMapApk(): MutableList<MapBean> {
        // Entries are added in the fixed order Baidu, Amap, Tencent, and the TYPE_B/TYPE_G/TYPE_T
        // tags are what onChoose dispatches on.
        val mapApkList = ArrayList<MapBean>()
        val list = getApkList()
        if (list.contains("com.baidu.BaiduMap")) {
            val mapBean = MapBean()
            mapBean.mapName = resources.getString(R.string.txt_baidu_map)
            mapBean.mapPackage = "com.baidu.BaiduMap"
            mapBean.mapType = "TYPE_B"
            mapApkList.add(mapBean)
        }
        if (list.contains("com.autonavi.minimap")) {
            val mapBean = MapBean()
            mapBean.mapName = resources.getString(R.string.txt_gaode_map)
            mapBean.mapPackage = "com.autonavi.minimap"
            mapBean.mapType = "TYPE_G"
            mapApkList.add(mapBean)
        }
        if (list.contains("com.tencent.map")) {
            val mapBean = MapBean()
            mapBean.mapName = resources.getString(R.string.txt_tengxun_map)
            mapBean.mapPackage = "com.tencent.map"
            mapBean.mapType = "TYPE_T"
            mapApkList.add(mapBean)
        }
        return mapApkList
    }

    class MapBean {
        var mapName: String? = null
        var mapPackage: String? = null
        var mapType: String? = null
    }

    /**
     * 百度坐标转换为高德坐标
     * @return [0]是纬度,[1]是经度
     */
    fun bdToGaoDe(bd_lat: Double, bd_lon: Double): DoubleArray {
        var bd_lat = bd_lat
        var bd_lon = bd_lon
        val gg_lat: Double
        val gg_lon: Double
        val x_pi = 3.14159265358979324 * 3000.0 / 180.0
        val x = bd_lon - 0.0065
        val y = bd_lat - 0.006
        val z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi)
        val theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi)
        gg_lon = z * Math.cos(theta)
        gg_lat = z * Math.sin(theta)
        bd_lat = gg_lat
        bd_lon = gg_lon

        return doubleArrayOf(bd_lat, bd_lon)
    }


    /**
     * 高德坐标转换为百度坐标
     * @return [0]是纬度,[1]是经度
     */
    fun gaoDeToBaidu(gd_lat: Double, gd_lon: Double): DoubleArray {
        var gd_lat = gd_lat
        var gd_lon = gd_lon
        val tt_lat: Double
        val tt_lon: Double
        val x = gd_lon
        val y = gd_lat
        val x_pi = 3.14159265358979324 * 3000.0 / 180.0
        val z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi)
        val theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi)
        tt_lon = z * Math.cos(theta) + 0.0065
        tt_lat = z * Math.sin(theta) + 0.006
        // The two reassignments swap names, so the returned array is still [latitude, longitude].
        gd_lat = tt_lon
        gd_lon = tt_lat

        return doubleArrayOf(gd_lon, gd_lat)
    }

    /**
     * Any mapType other than the three tags does nothing.
     */
    override fun onChoose(params: MapBean) {
        if (params.mapType.equals("TYPE_B")) {
            try {
                val intent1 = Intent()
                //将GD转换为Baidu坐标
                val doubles = gaoDeToBaidu(mCurLang, mCurLong)
                intent1.setData(Uri.parse("baidumap://map/marker?location=" + doubles[0] + "," + doubles[1] + "&title=" + Uri.encode(if (TaskDetail != null) TaskDetail!!.storeAddress else null) + "&traffic=on"))

                // If no app handles the URI, the catch shows a toast and opens the Baidu Map
                // market page; a failure of that fallback is only printed.
                startActivity(intent1) //启动调用
            } catch (e: Exception) {
                ExampleUtil.showToast(resources.getString(R.string.dialog_uninstall_baidu_map), this)
                val uri = Uri.parse("market://details?id=com.baidu.BaiduMap")
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e2: ActivityNotFoundException) {
                    e2.printStackTrace()
                }
                e.printStackTrace()
            }

        } else if (params.mapType.equals("TYPE_G")) {
            try {
                // Intent.getIntent parses the URI string, so a parse error lands in the same catch
                // as a failed launch.
                val intent = Intent.getIntent("androidamap://route?sourceApplication=" + resources.getString(R.string.app_name) + "&sname=我的位置&dlat=" + this@LookMapActivity.mCurLang + "&dlon=" + this@LookMapActivity.mCurLong + "&dname=" + Uri.encode(if (TaskDetail != null) TaskDetail!!.storeAddress else null) + "&dev=1&m=2&t=3")

                    startActivity(intent) //启动调用
            } catch (e: Exception) {
                ExampleUtil.showToast(resources.getString(R.string.dialog_uninstall_gaode_map), this)
                val uri = Uri.parse("market://details?id=com.autonavi.minimap")
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e2: ActivityNotFoundException) {
                    e2.printStackTrace()
                }
                e.printStackTrace()
            }

        } else if (params.mapType.equals("TYPE_T")) {
            try {
                //终点
                val intent2 = Intent()
                intent2.setAction(Intent.ACTION_VIEW)
                intent2.addCategory(Intent.CATEGORY_DEFAULT)
                // tocoord is written as latitude,longitude.
                intent2.setData(Uri.parse("qqmap://map/routeplan?type=drive&to=" + Uri.encode(if (TaskDetail != null) TaskDetail!!.storeAddress else null) + "&tocoord=" + mCurLang + "," + mCurLong))
                startActivity(intent2) //启动调用
            } catch (e: Exception) {
                ExampleUtil.showToast(resources.getString(R.string.dialog_uninstall_tengxun_map), this)
                val uri = Uri.parse("market://details?id=com.tencent.map")
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e2: ActivityNotFoundException) {
                    e2.printStackTrace()
                }
                e.printStackTrace()
            }

        }
    }
}
