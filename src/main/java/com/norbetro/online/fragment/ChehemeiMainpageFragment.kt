/*
 * Shows a home page of menu shortcuts in three sections: the user's own picks (section 0, visible
 * only while editing) and the second and third groups returned by the server. onViewCreated fills
 * the icon table, wires the three section views to this fragment as their click listener, then
 * loads the USER and SYSTEM configs in the background. On success it builds MenuRecyclerModel
 * items, records which routers the user chose, and fills the sections. menuMap, selectedRouter and
 * selectionList are shared state: makeData fills menuMap, then refreshSelection and onConfigClick
 * read it. Edit-mode toggles are capped at nine, and Complete posts the ordered picks before
 * returning to show mode.
 */
package com.norbetro.online.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.MainPageRecordBaseFragment
import com.norbetro.online.config.CheHeMeiConfig
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.MenuRecyclerModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.appowner.AppHomeConfigModel
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.menuJump
import com.norbetro.online.widget.MenuRecyclerItem

import kotlinx.android.synthetic.main.chehemei_main_page.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Receives onConfigClick and onIconClick from all three section views, which are registered as
 * listeners in initView.
 */
class ChehemeiMainpageFragment : MainPageRecordBaseFragment(), MenuRecyclerItem.RecycleClickListener {
    companion object{
        /**
         * These values are passed straight to each section's setEditState; currentMode starts as
         * MODE_SHOW.
         */
        val MODE_EDIT = 0
        val MODE_SHOW = 1
    }

    var vibRater: Vibrator? = null
    /**
     * Maps a router to its model, filled by makeData. The same instances sit in the section lists
     * and selectionList, so changing selectionState here is seen by every list holding them.
     */
    var menuMap = HashMap<String, MenuRecyclerModel>()
    /**
     * Ordered user picks; this order is what saveAppConfigData sends and what section 0 displays.
     */
    var selectionList = ArrayList<MenuRecyclerModel>()
    /**
     * Maps a router to a mipmap id; a router with no entry gets icon 0 in makeData.
     */
    var iconMap = HashMap<String, Int>()
    /**
     * Server groups, written on the background thread in getAppConfigData; positions 1 and 2 feed
     * sections 1 and 2.
     */
    var menuList = ArrayList<AppHomeConfigModel>()
    /**
     * Routers currently chosen; its size enforces the nine-item cap in onConfigClick.
     */
    var selectedRouter = HashSet<String>()
    var currentMode = MODE_SHOW

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.chehemei_main_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before initView, which hands this vibrator to section 0.
        vibRater = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // initData has to run before getAppConfigData because makeData reads iconMap.
        initData()
        initView()
        initListener()
        getAppConfigData()
    }


    private fun initListener() {
        // Tapping the empty or error view retries the load.
        no_content_view.setOnClickListener {
            getAppConfigData()
        }
        // Edit shows the user's menus to add, remove and drag; Complete saves them.
        config_btn.setOnClickListener {
            // Entering edit mode saves nothing; it only switches the mode and redraws.
            if (currentMode == MODE_SHOW) {
                currentMode = MODE_EDIT
                refreshRecyclers()
            } else {
                // Edit mode lasts until the server confirms the save.
                saveAppConfigData()
            }
        }
    }

    /** Saves the user's menus in their order (as the all-functions page does); edit mode ends on success. */
    private fun saveAppConfigData() {
        showWaitDialog()
        // Each pick becomes a menuId plus a constant sort of "0", so list order alone carries the
        // user's order, and a null id is sent as an empty string. For example, picks with ids 5
        // then 9 give [{menuId 5, sort 0}, {menuId 9, sort 0}].
        val choice = selectionList.map { hashMapOf("menuId" to (it.id ?: ""), "sort" to "0") }
        doAsync {
            var resp: CommonResp<*>? = null
            var error: String? = null
            try {
                // execute runs synchronously on the background thread, and any exception is caught
                // below into error.
                resp = RetrofitManager.transFormer(RetrofitManager.getRetrofitService()
                    .saveUserMenuConfig(RetrofitManager.switchModelToBody(choice), false).execute())
            } catch (e: Exception) {
                e.printStackTrace()
                error = e.localizedMessage ?: e.toString()
            }
            uiThread {
                // The dialog closes on both success and failure.
                cancleDialog()
                if (resp?.isSucceed() == true) {
                    currentMode = MODE_SHOW
                    refreshRecyclers()
                } else {
                    // The server's description wins over the exception message; if both are null
                    // the toast is empty.
                    koToast(resp?.errorDescription ?: error ?: "")
                }
            }
        }
    }

    private fun initData() {
        iconMap["RealTimeShopTour"] = R.mipmap.newhome_config_realtime_icon
        iconMap["LiveShopTour"] = R.mipmap.newhome_config_spot_icon
        iconMap["RandomVist"] = R.mipmap.image_work_random
        iconMap["PatrolReport"] = R.mipmap.newhome_config_report_icon
        iconMap["VideoPlaybackLocal"] = R.mipmap.newhome_config_local_video_icon
        iconMap["PassegerFlow"] = R.mipmap.newhome_config_keliu_icon
        iconMap["MemberAnalysis"] = R.mipmap.newhome_config_vip_icon
        iconMap["CustomerNotification"] = R.mipmap.newhome_config_tostore_icon
        iconMap["MemberList"] = R.mipmap.newhome_config_memberlist_icon
        iconMap["DeviceTemperature"] = R.mipmap.newhome_config_hot_icon
        iconMap["TaskList"] = R.mipmap.newhome_config_task_icon
        iconMap["PatrolShopStatistics"] = R.mipmap.shop_statistics_icon
        iconMap["VideoVisit"] = R.mipmap.newhome_videotourshop_icon
        iconMap["CustomerTracking"] = R.mipmap.newhome_customertracking_icon
        iconMap["VideoGallery"] = R.mipmap.newhome_videogallery_icon
        iconMap["MovingLineAnalysis"] = R.mipmap.newhome_config_moveline_icon
        iconMap["VideoGallery"] = R.mipmap.newhome_videogallery_icon
        iconMap["MovingLineAnalysis"] = R.mipmap.newhome_config_moveline_icon
        iconMap["VehicleCumstmerList"] = R.mipmap.newhome_config_customerlist_icon
        iconMap["VehicleReceiveList"] = R.mipmap.newhome_config_receptionlist_icon
        iconMap["CashRegisterInspection"] = R.mipmap.newhome_cashier_icon
        iconMap["TimedCapture"] = R.mipmap.newhome_config_time_capture_icon
    }

    private fun initView() {
        no_content_view.setBgColor(Color.TRANSPARENT)
        no_content_view.setImage(R.mipmap.no_content)
        no_content_view.setTxtVis(1)

        // Only section 0 can be dragged and gets the vibrator; sections 1 and 2 only report
        // clicks.
        system_category0.enableDrag()
        system_category0.mVibrator = vibRater
        system_category0.cfgLis = this
        system_category0.setFirstTitle(resources.getString(R.string.user_menu))
        system_category0.setSecondTitle(resources.getString(R.string.user_menu_drag))

        system_category1.cfgLis = this
        system_category2.cfgLis = this
    }

    /**
     * Called after every mode change and every toggle. Section 0 is shown only in edit mode; all
     * three sections get the current mode and then redraw.
     */
    fun refreshRecyclers() {
        if (currentMode == MODE_SHOW) {
            system_category0.visibility = View.GONE
            config_btn.text = resources.getString(R.string.btn_edit)
        } else if (currentMode == MODE_EDIT) {
            system_category0.visibility = View.VISIBLE
            config_btn.text = resources.getString(R.string.btn_complete)
        }
        system_category0.setEditState(currentMode)
        system_category1.setEditState(currentMode)
        system_category2.setEditState(currentMode)


        system_category0.refreshContent()
        system_category1.refreshContent()
        system_category2.refreshContent()
    }

    override fun onConfigClick(key: String, currentState: Int) {
        // With nine picks already, adding a new key shows a toast and returns before anything
        // changes, while removing one is still allowed. For example, tapping a tenth item is
        // refused, but tapping one of the nine leaves eight.
        if (selectedRouter.size >= 9 && !selectedRouter.contains(key)) {
            val str = String.format(findStrByResId(R.string.user_menu_max), 9)
            koToast(str)
            return
        }
        // The state the item reports is stored on the shared model; a key missing from menuMap is
        // skipped here.
        menuMap[key]?.let {
            it.selectionState = currentState
        }
        if (selectedRouter.contains(key)) {
            selectedRouter.remove(key)
            // This lookup returns the same instance that was added, so remove finds it.
            selectionList.remove(menuMap[key])
        } else {
            selectedRouter.add(key)
            // Adding relies on makeData having registered this key in menuMap.
            selectionList.add(menuMap[key]!!)
        }
        refreshRecyclers()
    }

    override fun onIconClick(key: String) {
        // In edit mode, icon taps are ignored so they don't navigate away.
        if (currentMode == MODE_SHOW) {
            activity?.menuJump(key)
        }
    }

    // Loads the user and system menu configs in the background, then fills the menu lists on the UI thread
    private fun getAppConfigData() {
        // Both types are requested in one call, together with the stored menu version.
        val typeArray = arrayOf("USER", "SYSTEM")
        showWaitDialog()
        doAsync {
            var waitModel: CommonResp<*>? = null
            RetrofitManager.getRetrofitService()
                .getAppHomeConfig(
                    null,
                    typeArray,
                    DataManager.getInstance().getMenuVersion()
                )
                .let {
                    try {
                        // If this throws, waitModel stays null and the UI step shows the error
                        // view.
                        waitModel = RetrofitManager.transFormer(it.execute())
                        menuList.clear()
                        // Response data is cast to the group list; null data gives an empty list.
                        menuList.addAll(waitModel.let { md -> (md?.data as List<AppHomeConfigModel>?) ?: emptyList() })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            uiThread {
                cancleDialog()
                // On failure the no-content view is shown and the menu sections are left as they
                // were.
                if (waitModel?.isSucceed() != true) {
                    no_content_view.visibility = View.VISIBLE
                    no_content_view.setTxtVis(3)
                    return@uiThread
                } else {
                    selectionList.clear()
                    var userModel: AppHomeConfigModel? = null
                    // Routers from each USER group go into selectedRouter, with a null router
                    // stored as "", and the last USER group is kept for refreshSelection.
                    menuList.forEach {md ->
                        if (md.type == "USER") {
                            (md.menus?.let { menus -> menus } ?: emptyList())
                                .forEach {menu ->
                                    val router = menu?.router?.let { rt -> rt } ?: ""
                                    selectedRouter.add(router)
                                }
                            userModel = md
                        }
                    }
                    var hotModelList = ArrayList<MenuRecyclerModel>()
                    var systemModelList = ArrayList<MenuRecyclerModel>()
                    // Sections come from positions 1 and 2 of menuList, not from the group type.
                    // With only two groups, section 2 stays as it was and is given an empty list.
                    if (menuList.size > 1) {
                        system_category1.visibility = View.VISIBLE
                        // makeData must run before refreshSelection because it fills menuMap, and
                        // it needs selectedRouter, filled above, to preset each item's selection
                        // state.
                        hotModelList = makeData(menuList[1])
                        system_category1.setFirstTitle(menuList[1].name)
                    }
                    if (menuList.size > 2) {
                        system_category2.visibility = View.VISIBLE
                        systemModelList = makeData(menuList[2])
                        system_category2.setFirstTitle(menuList[2].name)
                    }
                    // Rebuilds the picks from shared menuMap objects in the USER group's order;
                    // routers not found in the system groups are dropped.
                    selectionList = refreshSelection(userModel)
                    system_category1.addContent(hotModelList)
                    system_category2.addContent(systemModelList)
                    system_category0.addContent(selectionList)
                    refreshRecyclers()
                    no_content_view.visibility = View.GONE
                    menu_lay.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Walks the user's menus in server order and keeps those whose router makeData registered; a
     * null model or null menus gives an empty list.
     */
    fun refreshSelection(configModel: AppHomeConfigModel?): ArrayList<MenuRecyclerModel> {
        val argList = ArrayList<MenuRecyclerModel>()
        (configModel?.menus?.let { it } ?: emptyList()).forEach {
            if (menuMap.containsKey(it.router)) {
                argList.add(menuMap[it.router]!!)
            }
        }
        return argList
    }

    fun makeData(configModel: AppHomeConfigModel): ArrayList<MenuRecyclerModel> {
        val argList = ArrayList<MenuRecyclerModel>()
        // Only SYSTEM groups produce items; any other type returns an empty list.
        if (configModel.type == "SYSTEM") {
            (configModel.menus?.let { it } ?: emptyList()).forEach {
                val data = MenuRecyclerModel()
                // On the "chehemei_version" branch the label comes from
                // CheHeMeiConfig.transformMenuName, with null router or name passed as ""; other
                // branches use the server name directly.
                when (MyApp.getCurrentBranch()) {
                    "chehemei_version" -> {
                        val router = it.router?.let {rt -> rt} ?: ""
                        val name = it.name?.let {rt -> rt} ?: ""
                        data.menuName = CheHeMeiConfig.transformMenuName(router, name)
                    }
                    else -> {
                        data.menuName = it.name
                    }
                }
                data.menuKey = it.router
                data.id = it.id
                try {
                    // A router missing from iconMap, or a null router, falls back to icon 0.
                    data.menuIcon = iconMap[it.router?.let {rt -> rt} ?: ""]?.let {ik -> ik} ?: 0
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Marked selected (1) if the user's config listed this router, otherwise 0.
                if (selectedRouter.contains(it.router)) {
                    data.selectionState = 1
                } else {
                    data.selectionState = 0
                }
                argList.add(data)
                // Registered under its router, with null stored as ""; a later menu with the same
                // router replaces the earlier entry.
                menuMap.put(it.router?.let { router -> router } ?: "", data)
            }
        }
        return argList
    }
}
