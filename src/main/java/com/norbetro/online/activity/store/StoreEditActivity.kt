/*
 * Lets the user view and edit one store's details, using the id passed in the launching intent.
 * loadData fetches the store and the tag catalog together, fills storeModel, and then draws eight
 * form rows and groups of tag chips. Tapping a row opens an editor, picker or selector. Some of
 * these return through ResultLauncher callbacks; the selectors reply through EventBus subscribers
 * that keep only results tagged with TAG. Each result is written straight into storeModel, and
 * then that row is rebound. Save checks the required fields, copies the checked chip ids into
 * storeModel and sends the whole model in a modify request. storeModel stays unset until loading
 * succeeds, so the entry points check it before use.
 */
package com.norbetro.online.activity.store

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mapapi.search.core.PoiInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.util.ResultLauncher
import com.norbetro.online.activity.EditAdditionInfoActivity
import com.norbetro.online.activity.newactivity.MapLocationActivity
import com.norbetro.online.activity.newactivity.MapLocationSelectorActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.BusinessTimeInfo
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.ShoppingMallModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.StoreTagModel
import com.norbetro.online.retrofit.model.StoreTagWrapper
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.EditTextInputFilter
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.AutoWrapLayout

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_storeedit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalPadding

/**
 * Shared state is storeModel, which the rows read live, plus the tag and shopping-mall lists; a
 * row's type doubles as its adapter position, so notifyItemChanged(type) refreshes exactly that
 * row.
 */
class StoreEditActivity : BaseAppCompatActivity() {
    // Registered as the screen is made: a row tap launches it (registering then would throw).
    private val forResult = ResultLauncher(this)

    /**
     * Index of the picked mall; it indexes shopMallList and shopMallOptions alike, which are
     * always rebuilt together so their positions match.
     */
    private var shopMallIndex: Int = 0
    /**
     * Server status codes, lined up by position with the display strings in businessStateOptions.
     */
    private lateinit var businessStateParams: List<String>
    /**
     * Display names for the mall picker, one per entry of shopMallList; it stays empty until an
     * area mall lookup succeeds, and row 4 refuses to open while it is empty.
     */
    val shopMallOptions = ArrayList<String>()
    private var businessStateIndex: Int = 0
    private var businessStateOptions: List<String>? = null

    /**
     * Falls back to an empty string when the intent carries no id.
     */
    private lateinit var storeId: String

    /**
     * Assigned only when the store info request succeeds; btn_save, doAction, the row content
     * getter and the area watcher all check isInitialized first.
     */
    lateinit var storeModel: StoreModel

    val shopMallList = ArrayList<ShoppingMallModel>()

    private lateinit var adapter: RecAdapter

    private lateinit var titleList: List<String>

    /**
     * Full tag catalog from getStoreTagsNew; refreshStoreTags groups it for display.
     */
    private val allStoreTags = ArrayList<StoreTagModel>()
    /**
     * One inner list per tag group, in the same order as the group titles built in
     * refreshStoreTags; chip taps flip isChecked here, and save reads it back.
     */
    private val tagWrapperList = ArrayList<ArrayList<StoreTagWrapper>>()

    /**
     * Eight rows whose list index equals their type, which the adapter and every notifyItemChanged
     * call depend on.
     */
    private val itemList = ArrayList<StoreInputItem>()

    companion object {
        const val TAG = "StoreEditActivity"
    }

    /**
     * initData must run before initView because the adapter wraps itemList; loadData comes last
     * because its results touch the adapter and the tag layout.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_storeedit)
        EventBus.getDefault().register(this)

        initData()
        initView()
        initListener()

        loadData()
    }

    /**
     * Matches the register call in setUpViewAndData so the bus holds no reference to a finished
     * screen.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initData() {
        storeId = intent.getStringExtra("KEY_STORE_ID") ?: ""

        businessStateOptions = listOf(getString(R.string.txt_in_operation),getString(R.string.txt_suspend),getString(R.string.txt_close))
        businessStateParams = listOf("IN_BUSINESS", "SUSPEND", "CLOSING")

        // Eight titles; a title's position becomes its row type, and checkMustInput uses the same
        // positions in its toasts.
        titleList = listOf(getString(R.string.store_name_xml), getString(R.string.str_txt_store_number), getString(R.string.area_xml), getString(R.string.txt_address), getString(R.string.str_belong_shop_mall), getString(R.string.str_txt_business_hours), getString(R.string.str_store_contact), getString(R.string.str_txt_area))
        for ((index, item) in titleList.withIndex()) {
            // Rows 0, 1 and 2 (name, number and area group) get the required flag.
            val requiredList = listOf(0, 1, 2)
            itemList.add(StoreInputItem(index, item, required = requiredList.contains(index)))
        }
    }

    private fun initView() {
        adapter = RecAdapter(itemList)
        rv_content.layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rv_content.adapter = adapter
        rv_content.isFocusable = false
        rv_content.isFocusableInTouchMode = false
    }

    private fun initListener() {
        btn_save.setOnClickListener {
            // Save does nothing until the store has loaded and every required check passes.
            if (!::storeModel.isInitialized || !checkMustInput()) {
                return@setOnClickListener
            }

            // Gathers ids of checked chips from every group, skipping chips whose tag id is null
            // or empty.
            val tags = ArrayList<String>()
            for (iterator in tagWrapperList) {
                for (storeTagWrapper in iterator) {
                    if (storeTagWrapper.isChecked && !TextUtils.isEmpty(storeTagWrapper.tag.id)) {
                        tags.add(storeTagWrapper.tag.id!!)
                    }
                }
            }
            // The selection travels only as storeTagIds; both nested tag lists are nulled first,
            // so the model sent by commitEditStore holds tags as ids alone.
            storeModel.storeTagIds = tags
            storeModel.storeTagsNew = null
            storeModel.storeTags = null
            commitEditStore()
        }

        btn_cancel.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows "please input" plus that
     * row's title and returns false.
     */
    private fun checkMustInput(): Boolean {
        if (TextUtils.isEmpty(storeModel.name)) {
            koToast(getString(R.string.txt_please_input_hint) + titleList[0])
            return false
        }

        // code is turned into text first; a null code gives null, which TextUtils.isEmpty treats
        // as empty.
        if (TextUtils.isEmpty(storeModel.code?.toString())) {
            koToast(getString(R.string.txt_please_input_hint) + titleList[1])
            return false
        }

        if (TextUtils.isEmpty(storeModel.groupId)) {
            koToast(getString(R.string.txt_please_input_hint) + titleList[2])
            return false
        }

        // A missing status is reported with the title at position 5.
        if (TextUtils.isEmpty(storeModel.status)) {
            koToast(getString(R.string.txt_please_input_hint) + titleList[5])
            return false
        }

        // A null area passes; otherwise the value is truncated, so 0.7 becomes 0 and is rejected,
        // while 1.2 becomes 1 and passes.
        storeModel.area?.let {
            if (it.toInt() == 0) {
                koToast(getString(R.string.str_store_area_tip))
                return false
            }
        }
        return true
    }

    /**
     * Rebuilds the tag groups and chip views from allStoreTags. Both tagWrapperList and
     * store_label_lay are cleared first, so calling it again replaces the chips instead of adding
     * more.
     */
    private fun refreshStoreTags() {
        val allTags = ArrayList<String>()
        val title = ArrayList<String>()

        tagWrapperList.clear()
        // Ids of the tags the store already has; a null id becomes an empty string. These ids
        // decide which chips start checked.
        for (tag in storeModel.storeTagsNew ?: emptyList<StoreTagModel>()) {
            allTags.add(tag.id ?: "")
        }

        // tag names are "group:label"; group them by the part before the last ':'
        for (tag in allStoreTags) {
            // Tags with no name or no ':' are skipped, so they never appear and can never be
            // selected.
            val tagName = tag.name ?: continue
            val titleIndex = tagName.lastIndexOf(":")
            if (titleIndex == -1) {
                continue
            }

            // For "Area:Mall:Food" the title is "Area:Mall" and the label is "Food"; a name ending
            // in ':' gives an empty label.
            val titleText = tagName.substring(0, titleIndex)
            val labelText = tagName.substring(titleIndex + 1)

            // A title seen for the first time opens a new group, so groups follow first appearance
            // in the catalog and title indexes stay aligned with tagWrapperList.
            var labelTitleIndex = title.indexOf(titleText)
            if (labelTitleIndex == -1) {
                title.add(titleText)
                tagWrapperList.add(ArrayList())
                labelTitleIndex = title.size - 1
            }
            tagWrapperList[labelTitleIndex].add(StoreTagWrapper(tag, labelText).apply {
                isChecked = allTags.contains(tag.id)
            })
        }

        store_label_lay.removeAllViews()

        // Each group adds a title TextView followed by an AutoWrapLayout of chips, in group order.
        for ((index, text) in title.withIndex()) {
            val titleTv = TextView(this)
            titleTv.text = text
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
            titleTv.textColor = ContextCompat.getColor(this, R.color.black_666666)
            val titleLayoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            titleLayoutParams.bottomMargin = dip2px(10f)
            titleTv.layoutParams = titleLayoutParams

            val autoWrapLayout = AutoWrapLayout(this)
            autoWrapLayout.verticalPadding = dip2px(10f)
            for (storeTagWrapper in tagWrapperList[index]) {
                val labelTv = TextView(this)
                labelTv.text = storeTagWrapper.label
                labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
                val labelLayoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                labelLayoutParams.rightMargin = dip2px(10f)
                labelLayoutParams.bottomMargin = dip2px(10f)
                labelTv.layoutParams = labelLayoutParams
                labelTv.horizontalPadding = dip2px(25f)
                labelTv.verticalPadding = dip2px(9f)

                updateLabelState(storeTagWrapper, labelTv)

                // A tap only flips the wrapper's state and restyles the chip; nothing is sent
                // until save.
                labelTv.setOnClickListener {
                    storeTagWrapper.isChecked = !storeTagWrapper.isChecked
                    updateLabelState(storeTagWrapper, labelTv)
                }
                autoWrapLayout.addView(labelTv)
            }

            store_label_lay.addView(titleTv)
            store_label_lay.addView(autoWrapLayout)
        }
    }

    /**
     * Blue stroke and text for checked chips, gray stroke for unchecked ones.
     */
    fun updateLabelState(tag: StoreTagWrapper, tv: TextView) {
        if (tag.isChecked) {
            tv.setBackgroundResource(R.drawable.rectangle_blue_stroke)
            tv.textColor = ContextCompat.getColor(this, R.color.txt_color_2E89FA)
        } else {
            tv.setBackgroundResource(R.drawable.rectangle_gray_stroke_radius2)
            tv.textColor = ContextCompat.getColor(this, R.color.black_666666)
        }
    }

    /**
     * Chooses the editor by row type. Types 0, 1 and 5 get results through forResult. Types 2 and
     * 6 post a sticky request and start a selector, whose answer comes back through onStoreChosen
     * or onUserChosen. Type 3 asks for location permission first, and type 4 opens a local picker.
     * Row 7 is edited inline and never reaches here.
     */
    fun doAction(item: StoreInputItem) {
        if (!::storeModel.isInitialized) {
            return
        }
        when (item.type) {
            0 -> {
                val intent = Intent(this, EditAdditionInfoActivity::class.java)
                intent.putExtra("edit_title", titleList[item.type])
                intent.putExtra("edit_content", item.content)
                // The name editor limits input to 50 characters; the number editor below uses 100.
                intent.putExtra("length_limit", 50)
                forResult.with { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        val editResult = result.data?.getStringExtra("edit_result")
                        // An empty or missing result leaves the current value unchanged.
                        if (!TextUtils.isEmpty(editResult)) {
                            storeModel.name = editResult
                            adapter.notifyItemChanged(item.type)
                        }
                    }
                }.launch(intent)
            }
            1 -> {
                val intent = Intent(this, EditAdditionInfoActivity::class.java)
                intent.putExtra("edit_title", titleList[item.type])
                intent.putExtra("edit_content", item.content)
                intent.putExtra("length_limit", 100)
                forResult.with { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        val editResult = result.data?.getStringExtra("edit_result")
                        if (!TextUtils.isEmpty(editResult)) {
                            storeModel.code = editResult
                            adapter.notifyItemChanged(item.type)
                        }
                    }
                }.launch(intent)
            }
            2 -> {
                val intent = Intent(this, StoreSelectorActivity::class.java)
                // Sticky so the selector can still read it after it starts; requestCode carries
                // the row type so the reply refreshes row 2.
                EventBus.getDefault().postSticky(packStoreRequestEvent(item.type))    //EventBus传递参数
                startActivity(intent)
            }
            3 -> {
                PermissionManager.with(this)
                        .permission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION))
                        .callback(object : PermissionManager.PermissionCallback() {
                            override fun onPermissionGranted() {
                                chooseAddress(item)
                            }
                        }).request()
            }
            4 -> {
                // The list is filled only by a successful getAreaShoppingMallList, which needs a
                // location and an area code first.
                if (shopMallOptions.isEmpty()) {
                    koToast(getString(R.string.str_no_shop_at_region))
                    return
                }
                // Only the first picker column is used; its index selects both the mall id and the
                // matching name.
                val pv = PickerViewHelper.buildPicker(this) { options1, options2, options3, v ->
                    shopMallIndex = options1
                    storeModel.shoppingMallId = shopMallList[shopMallIndex].id
                    storeModel.shoppingMallName = shopMallOptions[shopMallIndex]
                    adapter.notifyItemChanged(item.type)
                }
                pv.setPicker(shopMallOptions as MutableList<Any>?)
                pv.setSelectOptions(shopMallIndex)
                pv.show()
            }
            5 -> {
                val intent = Intent(this, BusinessTimeSelectorActivity::class.java)
                // The current times go in as the initial value; if they are not Serializable, null
                // is passed instead.
                intent.putExtra("BUSINESS_TIME", storeModel.businessTimeInfo as? Serializable)
                forResult.with { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        // A missing or empty list leaves the stored business times unchanged.
                        val businessTimeList = result.data?.getSerializableExtra("BUSINESS_TIME") as? List<BusinessTimeInfo>
                        if (businessTimeList != null && businessTimeList.isNotEmpty()) {
                            storeModel.businessTimeInfo = businessTimeList
                            adapter.notifyItemChanged(item.type)
                        }
                    }
                }.launch(intent)
            }
            6 -> {
                val intent = Intent(this, UserSelectorActivity::class.java)
                val param = UserSelectorActivity.UserSlectorFilterParam()
                param.singleChoose = true
                // Single choice, limited to users tied to this store; the reply is routed to row 6
                // by requestCode.
                param.storeIdsToFilterUser = arrayListOf(storeId)
                EventBus.getDefault().postSticky(SelectorRequestEvent(
                        SelectorRequestParam(
                                emptyList(),
                                filterParam = param,
                                requestCode = item.type,
                                requestClassName = TAG
                        )
                ))  //EventBus传递参数
                startActivity(intent)
            }
        }
    }

    /**
     * Opens the map picker in address mode, then applies the chosen place to storeModel.
     */
    private fun chooseAddress(item: StoreInputItem) {
        val intent = Intent(this, MapLocationSelectorActivity::class.java)
        intent.putExtra(MapLocationActivity.CHOOSE_ADDRESS, true)
        // The map starts at the saved point only when both coordinates are positive; a latitude of
        // -33, for example, counts as no saved point.
        if (storeModel.latitude > 0 && storeModel.longitude > 0) {
            intent.putExtra("LOC_LATITUDE", storeModel.latitude)
            intent.putExtra("LOC_LONGITUDE", storeModel.longitude)
        }

        forResult.with { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val poiInfo = result.data?.getParcelableExtra<PoiInfo>("address")
                poiInfo?.let {
                    storeModel.province = it.province
                    storeModel.city = it.city
                    storeModel.latitude = it.location.latitude
                    storeModel.longitude = it.location.longitude
                    storeModel.address = it.address
                    // A new address clears the mall choice, so row 4 is redrawn along with the
                    // address row.
                    storeModel.shoppingMallId = null
                    storeModel.shoppingMallName = null

                    adapter.notifyItemChanged(item.type)
                    adapter.notifyItemChanged(4)
                    // The mall list is reloaded for the new area only when the model reports a
                    // location and adCode is positive; a missing adCode defaults to -1 and skips
                    // the reload.
                    if (storeModel.hasLocation()) {
                        val adCode = result.data?.getIntExtra("adCode", -1) ?: -1
                        if (adCode > 0) {
                            storeModel.areaId = adCode.toString()
                            getAreaShoppingMallList(storeModel.latitude, storeModel.longitude, adCode.toString())
                        }
                    }
                }
            }
        }.launch(intent)
    }

    /**
     * Builds the sticky request for the store selector: single choice, store data hidden, and only
     * group nodes selectable.
     */
    private fun packStoreRequestEvent(type: Int): SelectorRequestEvent {
        val param = SelectorRequestParam(
                emptyList(),
                requestCode = type,
                requestClassName = TAG
        )
        val storeFilterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        storeFilterParam.singleChoose = true
        storeFilterParam.showStoreData = false
        storeFilterParam.filterNoDeviceGroup = true
        storeFilterParam.filterNoStore = true
        storeFilterParam.selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP)
        param.filterParam = storeFilterParam
        return SelectorRequestEvent(param)
    }

    /**
     * Results meant for other screens are ignored by comparing requestClassName with TAG;
     * requestCode gives the row to redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChosen(event: StoreSelectorResultEvent) {
        if (event.param.requestClassName != TAG) {
            return
        }
        val nodeId = event.param.rootNode.nodeId
        val nodeName = event.param.rootNode.nodeName
        storeModel.groupId = nodeId
        storeModel.groupName = nodeName

        adapter.notifyItemChanged(event.param.requestCode)
    }

    /**
     * Same filtering as onStoreChosen; the chosen user becomes the store manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {
        if (event.param.requestClassName != TAG) {
            return
        }
        val rootNode = event.param.rootNode
        storeModel.storeManagerId = rootNode.nodeId
        storeModel.storeManagerName =rootNode.nodeName

        adapter.notifyItemChanged(event.param.requestCode)
    }

    /**
     * The tag request runs on IO while the store info request is awaited, so both are in flight at
     * once. The wait dialog spans both requests and closes on success or failure.
     */
    private fun loadData() {
        lifecycleScope.launch {
            showWaitDialog()
            val storeTagsDeferred = async(Dispatchers.IO) {
                DataManager.getInstance().getStoreTagsNew()
            }
            val infoResp = getStoreInfo()
            val storeTagsResp = storeTagsDeferred.await()
            if (infoResp != null && infoResp.isSucceed()) {
                infoResp.data?.let { shopModel ->
                    storeModel = shopModel
                    // Display names are looked up in nameMap by id; a missing entry leaves null,
                    // which the row shows as an empty string.
                    storeModel.groupName = storeModel.nameMap[storeModel.groupId]
                    storeModel.shoppingMallName = storeModel.nameMap[storeModel.shoppingMallId]
                    storeModel.storeManagerName = storeModel.nameMap[storeModel.storeManagerId]

                    // "SUSPEND" gives index 1 and is kept; "IN_BUSINESS" (0) or an unknown status
                    // (-1) leaves businessStateIndex at its default of 0.
                    val stateIndex = businessStateParams.indexOf(shopModel.status)
                    if (stateIndex > 0) {
                        businessStateIndex = stateIndex
                    }
                    itemList[4].enabled = storeModel.hasLocation()
                    adapter.notifyDataSetChanged()

                    // Tags are drawn only if both requests succeeded; a failed tag request shows
                    // no message.
                    if (storeTagsResp != null && storeTagsResp.isSucceed() && storeTagsResp.data != null) {
                        allStoreTags.clear()
                        allStoreTags.addAll(storeTagsResp.data!!)
                        refreshStoreTags()
                    }

                    if (storeModel.hasLocation() && !TextUtils.isEmpty(storeModel.areaId)){
                        getAreaShoppingMallList(storeModel.latitude, storeModel.longitude, storeModel.areaId!!)
                    }
                }
            } else {
                // A null, empty or literal "null" error description is replaced with the generic
                // request-error text.
                var errMsg = infoResp?.errorDescription
                if ("null" == errMsg || TextUtils.isEmpty(errMsg)) {
                    errMsg = resources.getString(R.string.str_request_error)
                }
                koToast(errMsg.toString())
            }
            cancleDialog()
        }
    }

    /**
     * Any exception is logged and turned into null, which loadData treats as a failed request.
     */
    suspend fun getStoreInfo(): CommonResp<StoreModel>? {
        val service = RetrofitManager.getRetrofitServiceKt()
        return try {
            val response = service.getStoreInfo(storeId)
            RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Runs the blocking mall query on IO, then replaces shopMallList and shopMallOptions together.
     * A failure shows a toast and keeps the previous lists.
     */
    private fun getAreaShoppingMallList(latitude: Double, longitude: Double, areaCode: String) {
        lifecycleScope.launch {
            showWaitDialog()
            val resp = withContext(Dispatchers.IO) {
                getAreaShoppingMallListApi(latitude, longitude, areaCode)
            }
            if (resp != null && resp.isSucceed()) {
                shopMallList.clear()
                shopMallList.addAll(resp.data?.content ?: emptyList())
                shopMallOptions.clear()
                for (shoppingMallModel in shopMallList) {
                    // A null name becomes an empty string so both lists stay the same length.
                    val shopMallName = shoppingMallModel.name ?: ""
                    shopMallOptions.add(shopMallName)
                }
            } else {
                var errMsg = resp?.errorDescription
                if ("null" == errMsg || TextUtils.isEmpty(errMsg)) {
                    errMsg = resources.getString(R.string.str_request_error)
                }
                koToast(errMsg.toString())
            }
            cancleDialog()
        }
    }

    /**
     * Uses a blocking execute, so it must be called off the main thread, as
     * getAreaShoppingMallList does with withContext(Dispatchers.IO). Exceptions return null.
     */
    fun getAreaShoppingMallListApi(latitude: Double, longitude: Double, areaCode: String): CommonResp<PageListContainer<ShoppingMallModel>>? {
        val map = mapOf(
                "latitude" to latitude.toLong(),
                "longitude" to longitude.toLong(),
                "areaCode" to areaCode
        )
        val call = RetrofitManager.getRetrofitService().getAreaShoppingMallList(RetrofitManager.switchModelToBody(map), 0, 1000)
        return try {
            RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Sends the whole storeModel under its id, or an empty string if the id is null. Success
     * returns RESULT_OK and closes the screen; errors show a toast, and the dialog closes in
     * onComplete.
     */
    private fun commitEditStore() {
        lifecycleScope.launch {
            request {
                loader {
                    RetrofitManager.getRetrofitServiceKt().modifyStoreInfo(storeModel.id ?: "", RetrofitManager.switchModelToBody(storeModel))
                }
                onStart {
                    showWaitDialog()
                }
                onError { _, errorMsg ->
                    koToast(errorMsg)
                }
                onComplete {
                    cancleDialog()
                }
                onSuccess {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * Row 7 uses the editable layout and every other row uses the tappable input layout.
     */
    inner class RecAdapter(data: ArrayList<StoreInputItem>) : BaseQuickAdapter<StoreInputItem, BaseViewHolder>(data) {
        override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            return when (viewType) {
                0 -> BaseViewHolder(LayoutInflater.from(this@StoreEditActivity).inflate(R.layout.item_input_view, parent, false))
                else -> BaseViewHolder(LayoutInflater.from(this@StoreEditActivity).inflate(R.layout.item_edit_view, parent, false))
            }
        }

        /**
         * View type depends on position while convert branches on item.type; the two agree only
         * because each row's type equals its position.
         */
        override fun getDefItemViewType(position: Int): Int {
            return when (position) {
                7 -> 1
                else -> 0
            }
        }

        override fun convert(helper: BaseViewHolder, item: StoreInputItem) {
            when (item.type) {
                7 -> {
                    val areaTitleTv: TextView? = helper.getView(com.kunteng.eye.R.id.tv_title)
                    val areaUnitTv: TextView = helper.getView(R.id.tv_hint)
                    val areaEditText: TextView = helper.getView(R.id.et_content)
                    areaTitleTv?.text = item.title
                    areaUnitTv.text = "\u33a1"
                    areaEditText.filters = arrayOf(
                            EditTextInputFilter(1F, 99999F)
                    )
                    (areaEditText.tag as? TextWatcher)?.let { areaEditText.removeTextChangedListener(it) }
                    areaEditText.text = item.content
                    val areaWatcher = object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            if (!::storeModel.isInitialized) {
                                return
                            }
                            // Empty text clears the area to null, which passes validation; "120"
                            // is stored as 120.0.
                            storeModel.area = if (TextUtils.isEmpty(s.toString())) null else s.toString().toDouble()
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        }

                    }
                    areaEditText.addTextChangedListener(areaWatcher)
                    areaEditText.tag = areaWatcher
                    // Hides the keyboard when the area field loses focus.
                    areaEditText.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                        if (!hasFocus) {
                            val imm: InputMethodManager = this@StoreEditActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(areaEditText.windowToken, 0)
                        }
                    }
                }
                else -> {
                    val layout: View? = helper.getView(R.id.item_lay)
                    val mustIcon: TextView = helper.getView(R.id.field_required)
                    val title: TextView? = helper.getView(com.kunteng.eye.R.id.tv_title)
                    val hint: TextView = helper.getView(R.id.tv_hint)
                    val content: TextView = helper.getView(com.kunteng.eye.R.id.tv_content)

                    // The required flag from initData drives the marker on this row.
                    mustIcon.setGone(item.required)
                    title?.let { it.text = item.title }
                    hint.setGone(false)
                    content.text = item.content
                    // The address row shows a location icon and every other row shows an arrow.
                    if (item.type == 3) {
                        content.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this@StoreEditActivity, R.mipmap.ic_location), null)
                    }else{
                        content.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this@StoreEditActivity, R.mipmap.arrow_right_icon), null)
                    }
                    layout?.apply {
                        // The listener captures this row's item, so doAction receives the type of
                        // the row that was tapped.
                        setOnClickListener { doAction(item) }
                    }
                }
            }
        }
    }


    /**
     * Inner class, so content reads the activity's current storeModel every time a row is bound
     * instead of holding a copy.
     */
    inner class StoreInputItem(var type: Int, var title: String, var enabled: Boolean = true, var required: Boolean = false) {
        val content: String
            get() {
                if (!::storeModel.isInitialized) {
                    return ""
                }
                return when (type) {
                    0 -> storeModel.name
                    1 -> storeModel.code?.toString()
                    2 -> storeModel.groupName
                    3 -> storeModel.address
                    4 -> storeModel.shoppingMallName
                    5 -> storeModel.getBusinessTimeInfoStr(this@StoreEditActivity)
                    6 -> storeModel.storeManagerName
                    // The area is shown truncated, so 120.9 displays as "120"; any null value from
                    // these branches shows as an empty string.
                    7 -> storeModel.area?.toInt()?.toString()
                    else -> ""
                } ?: ""
            }
    }
}
