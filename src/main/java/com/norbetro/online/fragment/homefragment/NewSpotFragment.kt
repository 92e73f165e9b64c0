/*
 * Lists the stores held by DataManager and sends a tap on an authorised store to the flow picked
 * by choosenType. When location filtering is on, only stores within locationFilterDistance of the
 * current Baidu location, or of a place picked on a map, are kept. initView reads the mode from
 * the host intent before onViewCreated either starts location polling or fills the list at once.
 * refreshLocation rebuilds storeList through refrshStoreList until a location and the full store
 * set are both available. storeList is shared by the adapter and the click handler, so each
 * rebuild is followed by notifyDataSetChanged. Selector screens are driven by sticky EventBus
 * requests, and their results come back as events while the view exists.
 */
package com.norbetro.online.fragment.homefragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.norbetro.online.R
import com.norbetro.online.activity.checkin.CheckInActivity
import com.norbetro.online.activity.newactivity.InspectionWayActivity
import com.norbetro.online.activity.newactivity.MapLocationActivity
import com.norbetro.online.activity.patrol.SelfCheckingActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.TemplateSelectorActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.config.AppConfig
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.TemplateSelectorResultEvent
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.model.CustomizedConfig
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.permission.PermissionUtils
import com.norbetro.online.permission.request.RequestPermissions
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.attendance.AttendanceConfig
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.fragInflate
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.util.sortListByDefault
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * All the state below belongs to one screen instance, and the selector events are routed back to
 * it by TAG.
 */
class NewSpotFragment : BaseFragment() {

    /**
     * The same list object is cleared and refilled in place, so the adapter and the click handler,
     * which index it by position, always see the current rows.
     */
    var storeList = arrayListOf<StoreModel>()

    companion object {
        // These are compared with the KEY_CHOOSE_TYPE intent extra. The default 0
        // (TYPE_SINGLE_CHOOSE) matches no branch in the click handler, so taps do nothing in that
        // mode.
        const val TYPE_SELF_CHECK_PATROL = 7
        const val TYPE_SINGLE_CHOOSE = 0
        const val TYPE_SPOT_HOME_PATROL = 5
        const val TYPE_SPOT_SHOP_PATROL = 6
        const val TYPE_CHECK_IN = 8

        // These are extra keys read by the activities launched from this screen and by the caller
        // that receives the shop-patrol result.
        const val KEY_STORE_ID = "KEY_STORE_ID"
        const val KEY_STORE_NAME = "KEY_STORE_NAME"
        const val KEY_STORE_MOBILE = "KEY_STORE_MOBILE"
        const val KEY_WITH_LOCATION_FILTER = "KEY_WITH_LOCATION_FILTER"
        const val KEY_CHOOSE_TYPE = "KEY_CHOOSE_TYPE"
        // This value is stamped into the store selector request as requestClassName, so
        // onStoreSelected can ignore results meant for other requesters.
        const val TAG = "NewSpotFragment"
        // These are request codes: LOCATION_REQUEST for the map picker and OPEN_GPS for the system
        // location settings screen.
        const val LOCATION_REQUEST = 10001
        const val OPEN_GPS = 100

    }

    private var locationFilterTag = false //是否过滤近地的门店
    /**
     * This is compared directly with BaiduLBSManager.getDistance. In check-in mode it is replaced
     * by attendanceConfig.distance when that is non-null.
     */
    var locationFilterDistance = 500 //过滤距离
    /**
     * This holds the tapped store between the tap and the template result in onTemplateChoose.
     */
    private var selectedStore: StoreModel? = null // 自检需要用来保存选中的Store
    var choosenType = TYPE_SINGLE_CHOOSE
    /**
     * Only refrshStoreList sets this. The polling loop in refreshLocation stops only once it is
     * true.
     */
    private var locationObtained = false // 当前是否成功获取过定位


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration here is paired with unregister in onDestroyView. EventBus throws if the
        // same subscriber registers twice, so the two calls must stay paired.
        EventBus.getDefault().register(this)
        return container?.fragInflate(R.layout.fragment_newspot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView must run first, because it sets locationFilterTag and choosenType, which the
        // branch below reads.
        initView()
        if (locationFilterTag) {
            // When this returns false, nothing is loaded here, and onPermissionGet becomes the
            // entry that starts refreshLocation.
            if (requestPermissions()) {
                refreshLocation()
            }
        } else {
            refrshStoreList()
        }
        initListener()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initView() {
        // With no host activity or no extra, the screen falls back to no filtering and to
        // TYPE_SINGLE_CHOOSE.
        locationFilterTag = activity?.intent?.getBooleanExtra(KEY_WITH_LOCATION_FILTER, false) ?: false
        choosenType = activity?.intent?.getIntExtra(KEY_CHOOSE_TYPE, 0) ?: 0
        if (choosenType == TYPE_CHECK_IN) {
            // The lateinit attendanceConfig is assigned only on this path. It must therefore be
            // read only in check-in flows, such as the click branch and onStoreSelected.
            attendanceConfig = arguments?.getSerializable("KEY_ATTENDANCE_CONFIG") as AttendanceConfig
            locationFilterDistance = attendanceConfig.distance ?: locationFilterDistance
            requireView().findViewById<TextView>(R.id.tv_view_stores).setGone(attendanceConfig.isExceededIsAllowSignIn == true)
        } else {
            requireView().findViewById<TextView>(R.id.tv_view_stores).setGone(false)
        }
        // The adapter is kept in a field so that later rebuilds of storeList can notify it.
        mMyAdapter = MyAdapter()
        val LocalListView = requireView().findViewById<ListView>(R.id.LocalListView)
        LocalListView.adapter = mMyAdapter
    }

    private fun initListener() {

        requireView().findViewById<TextView>(R.id.tv_view_stores).setOnClickListener {
            // The sticky request is posted before the selector starts, so the selector can read it
            // whenever it subscribes.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(Intent(context, StoreSelectorActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_location).setOnClickListener {
            // Both the address text and the relocate button open the map picker. The picked place
            // comes back in onActivityResult under LOCATION_REQUEST.
            startActivityForResult(Intent(requireContext(), MapLocationActivity::class.java), LOCATION_REQUEST)
        }
        requireView().findViewById<TextView>(R.id.btn_anew_Local).setOnClickListener {

            startActivityForResult(Intent(requireContext(), MapLocationActivity::class.java), LOCATION_REQUEST)
        }

        requireView().findViewById<ListView>(R.id.LocalListView).setOnItemClickListener { parent, view, position, id ->
            // 检查该门店权限
            if (hasAuthModules(storeList[position].id)) {
                when (choosenType) {
                    TYPE_SPOT_HOME_PATROL -> {
                        // The coroutine belongs to the fragment lifecycle, and the blocking
                        // network call runs on the IO dispatcher.
                        lifecycleScope.launch {
                            showWaitDialog()
                            val resp = withContext(Dispatchers.IO) {
                                checkCustomizedConfig()
                            }
                            cancleDialog()
                            // A null resp counts as failure, because resp?.isSucceed is then null.
                            // On success the global flag is set before inspection starts.
                            if (resp?.isSucceed == true) {
                                AppConfig.customizedConfig = resp.data?.enable == true
                                // 这里就直接进巡检了
                                val intent = Intent(activity, InspectionWayActivity::class.java)

                                intent.putExtra(KEY_STORE_ID, storeList[position].id)
                                intent.putExtra(KEY_STORE_NAME, storeList[position].name)
                                intent.putExtra(KEY_STORE_MOBILE, storeList[position].storeManagerMobile)
                                intent.putExtra("choose_type", 1)
                                intent.putExtra("KEY_PATROL_TASK_TYPE", PatrolTaskSubType.PATROL_LIVE.name)

                                startActivity(intent)

                            } else {

                                // The generic error string is shown when the server gives no
                                // description.
                                if(TextUtils.isEmpty(resp?.errorDescription)) {
                                    ToastUtils.show(activity, getString(R.string.str_request_error))
                                } else {
                                    ToastUtils.show(activity, resp?.errorDescription)
                                }
                            }
                        }

                    }
                    // In this mode the screen acts as a picker. It returns id and name to the
                    // calling activity and finishes it.
                    TYPE_SPOT_SHOP_PATROL -> {
                        val storeModel = storeList[position]
                        val intent = Intent().apply {
                            putExtra(KEY_STORE_ID, storeModel.id)
                            putExtra(KEY_STORE_NAME, storeModel.name)
                        }

                        activity?.setResult(Activity.RESULT_OK, intent)
                        activity?.finish()
                    }
                    // Self-check takes two steps: this tap stores the store, and the template
                    // result later opens SelfCheckingActivity.
                    TYPE_SELF_CHECK_PATROL -> {
                        // 自检需要选中之后再展示模板列表, 选择模板后直接跳转自检页面
                        selectedStore = storeList[position]

                        EventBus.getDefault().postSticky(SelectorRequestEvent(
                                SelectorRequestParam(
                                        emptyList(),
                                        TemplateSelectorActivity.TemplateFilterParam(true, true)
                                )))
                        // 启动自检模板选择的ACtivity
                        val intent = Intent(activity, TemplateSelectorActivity::class.java)

                        startActivity(intent)
                    }
                    // The store and the same attendance config read in initView are passed
                    // straight on.
                    TYPE_CHECK_IN -> {
                        // 这里就直接进考勤打卡
                        val intent = Intent(activity, CheckInActivity::class.java)
                        intent.putExtra(KEY_STORE_ID, storeList[position].id)
                        intent.putExtra(KEY_STORE_NAME, storeList[position].name)
                        intent.putExtra("KEY_ATTENDANCE_CONFIG", attendanceConfig)
                        startActivity(intent)
                    }
                    else -> {
                    }
                }
            } else {

                val tip = getString(R.string.str_no_service_store)
                koToast(tip)
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreSelected(event: StoreSelectorResultEvent) {
        // Results from store selectors started by other classes are skipped.
        if (event.param.requestClassName != TAG) {
            return
        }

        // A null node id is passed on as an empty string.
        val storeId = event.param.rootNode.nodeId ?: ""
        val intent = Intent(activity, CheckInActivity::class.java)
        intent.putExtra(KEY_STORE_ID, storeId)
        intent.putExtra("KEY_ATTENDANCE_CONFIG", attendanceConfig)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTemplateEvent(event: TemplateSelectorResultEvent) {
        // There is no requester check here, so every template result reaches onTemplateChoose,
        // which acts only in self-check mode.
        val param = event.param.copy()
        val templateId = param.rootNode.nodeId ?: ""
        val templateName = param.rootNode.nodeName ?: ""

        onTemplateChoose(templateId, templateName)
    }

    /**
     * Nothing happens unless choosenType is self-check and a store was tapped earlier. Otherwise
     * selectedStore is null and apply is skipped.
     */
    private fun onTemplateChoose(templateId: String, templateName: String) {
        when (choosenType) {
            TYPE_SELF_CHECK_PATROL -> {
                selectedStore?.apply {
                    val intent = Intent(activity, SelfCheckingActivity::class.java)
                    intent.putExtra(KEY_STORE_ID, this.id)
                    intent.putExtra(KEY_STORE_NAME, this.name)
                    intent.putExtra(KEY_STORE_MOBILE, this.storeManagerMobile)
                    intent.putExtra("KEY_TEMPLATE_ID", templateId)
                    intent.putExtra("TEMPLATE_NAME", templateName)
                    intent.putExtra("PATROL_TYPE", PatrolTaskSubType.SELF_CHECK.name)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * This is a blocking Retrofit execute, so callers must run it off the main thread, as the
     * click handler does. Any exception is swallowed and yields null.
     */
    fun checkCustomizedConfig(): CommonResp<CustomizedConfig>? {
        val call = RetrofitManager.retrofitService.customizedConfig
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {

        }
        return null
    }


    override fun onDestroy() {
        super.onDestroy()
        // LBS is stopped here only if this screen could have started it, that is, with filtering
        // on.
        if (locationFilterTag && BaiduLBSManager.getInstance().isStarted) {
            BaiduLBSManager.getInstance().stop()
        }
    }

    /**
     * Each cycle starts LBS and sleeps 3000 ms on a background thread, then rebuilds the list on
     * the UI thread. If the location or the full store set is still missing, another cycle is
     * posted 600 ms later, so each retry takes about 3.6 s until both are ready.
     */
    fun refreshLocation() {
        showWaitDialog(false)
        doAsync {
            BaiduLBSManager.getInstance().start()
            Thread.sleep(3000)
            uiThread {

                // This check keeps requireView and the adapter from being touched after the host
                // activity is gone. In that case LBS is just stopped.
                if (isActivityAlive()) {
                    refrshStoreList()
                    mMyAdapter?.notifyDataSetChanged()
                    if (locationObtained && DataManager.getInstance().allStoreLoaded.get()) {
                        cancleDialog()
                        refreshLocationDescrib()
                        BaiduLBSManager.getInstance().stop()
                    } else {
                        // The retry is posted on a view of the layout. If that view is not found,
                        // polling ends quietly with the wait dialog still shown.
                        requireView().findViewById<LinearLayout>(R.id.current_location_lay)?.let {
                            it.postDelayed({ refreshLocation() }, 600)
                        }
                    }
                } else {
                    BaiduLBSManager.getInstance().stop()
                }
            }
        }
    }

    /**
     * This sets three states. With an address and nearby stores, it shows the list and the
     * address. With an address but no stores, it shows the no-data layout. With no address, it
     * shows the "can't get location" text and the no-data layout, plus the relocate row if any
     * store is listed.
     */
    fun refreshLocationDescrib(){
        try {
            if (locationFilterTag) {
                val location = BaiduLBSManager.getInstance().location

                // An address that is empty or equals the literal string "null" counts as no
                // location.
                if (!TextUtils.isEmpty(location.strAddr) && "null" != location.strAddr) {
                    if (storeList.isNotEmpty()){//有附近门店
                        requireView().findViewById<LinearLayout>(R.id.current_location_lay).visibility=View.VISIBLE//定位可见
                        requireView().findViewById<LinearLayout>(R.id.ll_have_data).visibility=View.VISIBLE//数据可见
                        requireView().findViewById<RelativeLayout>(R.id.re_local_shop).visibility=View.VISIBLE//重新获取定位按钮
                        requireView().findViewById<LinearLayout>(R.id.ll_nodata).visibility=View.GONE//无数据可见
                        requireView().findViewById<TextView>(R.id.tv_location).text = location.strAddr ?: ""  //详细地址
                    }else{//没有附近门店
                        requireView().findViewById<LinearLayout>(R.id.ll_have_data).visibility=View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.re_local_shop).visibility=View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_nodata).visibility=View.VISIBLE
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tv_location).text= resources.getString(R.string.cant_get_location)
                    requireView().findViewById<LinearLayout>(R.id.ll_have_data).visibility=View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_nodata).visibility=View.VISIBLE
                    if (storeList.isNotEmpty()){
                        requireView().findViewById<RelativeLayout>(R.id.re_local_shop).visibility=View.VISIBLE
                    }
                }
                // The list was rebuilt in refreshLocation: its rows are shown now.
                mMyAdapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            // Any exception, for example from requireView once the view is gone, is only printed.
            e.printStackTrace()
        }
    }

    /**
     * For example, with a distance limit of 500, a store 320 away is kept and one 780 away is
     * skipped. A plain return (not return@forEach) leaves the whole function. When location is
     * missing, the list stays empty, sorting is skipped and locationObtained becomes false. An
     * empty or null store list leaves locationObtained unchanged.
     */
    fun refrshStoreList() {
        storeList.clear()
        DataManager.getInstance().allStoreList?.forEach {
            // sortKey is filled from the name, or an empty string, before sortListByDefault runs
            // at the end.
            it.sortKey = it.name?: ""
            if (locationFilterTag) {
                // The same location is read for every store, so the first store decides whether
                // filtering can proceed at all.
                val mCurrentLatLng = BaiduLBSManager.getInstance().latLng
                val location = BaiduLBSManager.getInstance().location

                if (!TextUtils.isEmpty(location.strAddr) && "null" != location.strAddr) {
                    if (mCurrentLatLng == null) {
                        locationObtained = false
                        return

                    } else {
                        locationObtained = true
                    }

                    val distance = BaiduLBSManager.getDistance(mCurrentLatLng, LatLng(it.latitude, it.longitude))
                    if (distance > locationFilterDistance) {
                        //距离大于设置距离
                        return@forEach
                    }
                    storeList.add(it)
                } else {
                    locationObtained = false
                    return
                }
            } else {
                storeList.add(it)
            }
        }
        // 排序
        storeList.sortListByDefault()
    }

    /**
     * This builds a single-choice store selector request that filters by the auth modules of the
     * current mode. requestClassName is set to TAG so the result can be matched in
     * onStoreSelected.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val requestParam = SelectorRequestParam(emptyList())

        val paramF = StoreSelectorActivity.StoreSlectorFilterParam().apply {
            singleChoose = true
            filterNoStore = true
            filterNoLocation = true
            authModules = getAuthModules()
        }
        requestParam.requestClassName = TAG
        requestParam.filterParam = paramF

        return SelectorRequestEvent(requestParam)
    }

    // 检查当前门店是否有相应模块的权限
    fun hasAuthModules(storeId: String?): Boolean {
        // The check is delegated to AuthModulesUtil with the module list for the current mode. It
        // is shared by the adapter (to grey out rows) and the click handler.
        return AuthModulesUtil.hasAuthModulesUnion(storeId, getAuthModules())
    }

    /**
     * Check-in needs the attendance module. Every other mode, including TYPE_SINGLE_CHOOSE, uses
     * the two inspection modules.
     */
    private fun getAuthModules(): List<String> {
        return when (choosenType) {
            TYPE_CHECK_IN -> listOf(AuthModules.ATTENDANCE_COMMON.name)
            else -> listOf(AuthModules.INSPECTION_MANAGEMENT.name, AuthModules.PROCESS_INSPECTION_COMMON.name)
        }
    }

    /**
     * This stays null until initView, so refresh paths use safe calls on it.
     */
    var mMyAdapter: MyAdapter? = null
    /**
     * Reading this outside check-in mode throws UninitializedPropertyAccessException, because
     * initView assigns it only for TYPE_CHECK_IN.
     */
    private lateinit var attendanceConfig: AttendanceConfig


    /**
     * The adapter reads storeList directly, so getCount follows the live list, and any change must
     * be followed by notifyDataSetChanged.
     */
    inner class MyAdapter : BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ItemHolder
            val view: View?
            if (convertView == null) {
                holder = ItemHolder()
                view = parent?.adapterInflate(R.layout.item_newspot)
                holder.titleTxt = view?.findViewById<TextView>(R.id.titleTxt)
                holder.Tv_txt_decp = view?.findViewById<TextView>(R.id.Tv_txt_decp)
                view?.tag = holder
            } else {
                holder = convertView.tag as ItemHolder
                view = convertView
            }
            val storeModel = storeList[position]
            // An authorised store shows its plain name. Otherwise the name is grey (#999999),
            // followed by a red (#FF3636) "no service" label.
            if (hasAuthModules(storeModel.id)) {
                holder.titleTxt?.text = storeModel.name
            } else {
                val builder = SpannableStringBuilder()
                builder.append(buildColorfulStrSpan(storeModel.name ?: "", "#999999"))
                builder.append(" ")
                builder.append(buildColorfulStrSpan(getString(R.string.str_no_service), "#FF3636"))
                holder.titleTxt?.text = builder
            }

            DataManager.getInstance().findStoreById(storeModel.id ?: "")
            // The description is cleared on every bind, because a recycled row may carry text from
            // an earlier store.
            holder.Tv_txt_decp?.text = ""

            return view!!
        }

        /**
         * Items have no model or stable id, so the click handler works only from the position.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return storeList.size
        }

    }

    inner class ItemHolder {
        var titleTxt: TextView? = null
        var Tv_txt_decp: TextView? = null
    }

    /**
     * This counts online devices over the total. For example, 3 online out of 5 gives "3/5", and
     * an empty list gives "0/0".
     */
    private fun getOnlineDeivce(deviceList: ArrayList<DeviceModelNew>): String {
        var onlineSize = 0
        for (dmn in deviceList) {
            if (dmn.online) {
                onlineSize++
            }
        }
        return onlineSize.toString()+"/"+deviceList.size
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == LOCATION_REQUEST){
                // The map picker returns a PoiInfo under "address".
                var locationAdress = data?.getParcelableExtra<PoiInfo>("address")
                storeList.clear()
                DataManager.getInstance().allStoreList?.forEach {
                    if (locationFilterTag) {
                        // Without a usable address, this return leaves onActivityResult itself.
                        // storeList stays cleared, and neither the layouts nor the adapter are
                        // updated.
                        if (locationAdress == null || TextUtils.isEmpty(locationAdress.address) || "null" == locationAdress.address) {
                            return
                        }

                        // The picked PoiInfo must carry a location, because the !! operators throw
                        // NullPointerException when it is null.
                        val distance = BaiduLBSManager.getDistance(LatLng(locationAdress.location?.latitude!!, locationAdress.location?.longitude!!), LatLng(it.latitude, it.longitude))
                        if (distance > locationFilterDistance) {
                            //距离大于设置距离
                            return@forEach
                        }
                        storeList.add(it)
                    } else {
                        storeList.add(it)
                    }
                }
                // This mirrors refreshLocationDescrib, but shows the picked address instead of the
                // LBS one.
                if (storeList.isNotEmpty()){
                    requireView().findViewById<LinearLayout>(R.id.current_location_lay).visibility=View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_have_data).visibility=View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.re_local_shop).visibility=View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_nodata).visibility=View.GONE
                    requireView().findViewById<TextView>(R.id.tv_location).text = locationAdress?.address?:""
                }else{
                    requireView().findViewById<LinearLayout>(R.id.ll_have_data).visibility=View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.re_local_shop).visibility=View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_nodata).visibility=View.VISIBLE
                }

                mMyAdapter?.notifyDataSetChanged()
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {

            // Coming back from the location settings screen gives RESULT_CANCELED, so polling
            // restarts here when permission is held.
            if (requestCode == OPEN_GPS && requestPermissions()) {

                refreshLocation()
            }
        }
    }

    /**
     * This asks for fine and coarse location under PermissionUtils.ResultCode1. The Boolean result
     * is used as "can start locating now".
     */
    private fun requestPermissions(): Boolean {
        val permission = arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        return RequestPermissions.getInstance().requestPermissions(activity, permission, PermissionUtils.ResultCode1)
    }

    /**
     * This is the public entry that starts polling once location permission arrives.
     */
    fun onPermissionGet() {
        refreshLocation()
    }

    private fun openGPS() {
        val locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Location counts as on only when both the GPS and network providers are enabled.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            //定位服务已经开启
            refreshLocation()
        } else {
            //定位服务未开启，前往设置里面开启
            MyDialog.comfirm(requireActivity(), getString(R.string.notify), getString(R.string.please_open_gps), object : MyDialog.SureCallback {
                override fun onClick(tag: Int) {
                    // The left button closes the host activity. The other button opens location
                    // settings, and the return is handled under OPEN_GPS.
                    if (tag == MyDialog.SureCallback.LEFT) {
                        activity?.finish()
                    } else {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(intent, OPEN_GPS)
                    }
                }
            })
        }
    }


}
