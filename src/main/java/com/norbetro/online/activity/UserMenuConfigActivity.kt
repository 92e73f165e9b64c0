/*
 * Shows a screen where the user picks up to 8 home-menu shortcuts from server-provided system menu
 * categories, and saves that choice back to the server. On startup getAppConfigData loads the USER
 * and SYSTEM configs on a background thread. On the UI thread, makeData turns each system category
 * into MenuRecyclerModel items and registers them in menuMap. refreshSelection then maps the
 * user's saved routers onto those same objects to build selectionList. onConfigClick toggles items
 * in selectedRouter and selectionList, and saveAppConfigData posts selectionList. makeData must
 * run before refreshSelection, because refreshSelection only finds items already in menuMap.
 */
package com.norbetro.online.activity

import android.app.Service
import android.graphics.Color
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.MenuRecyclerModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.appowner.AppHomeConfigModel
import com.norbetro.online.util.koToast
import com.norbetro.online.util.menuJump
import com.norbetro.online.widget.MenuRecyclerItem
import com.norbetro.online.widget.NoContentLoadView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class UserMenuConfigActivity : BaseAppCompatActivity(), MenuRecyclerItem.RecycleClickListener {
    /**
     * refreshEditState flips the mode with (mode + 1) % 2, so these two values must stay 0 and 1.
     */
    companion object {
        val MODE_EDIT = 0
        val MODE_SHOW = 1
    }

    var vibRater: Vibrator? = null
    /**
     * Maps a router key to its model. The same instances sit in the category lists and in
     * selectionList, so changing selectionState on one changes what every list shows.
     */
    var menuMap: HashMap<String, MenuRecyclerModel> = HashMap()
    /**
     * Ordered user selection; this order is shown in system_category0 and sent on save.
     */
    var selectionList: ArrayList<MenuRecyclerModel> = ArrayList()
    var iconMap: HashMap<String, Int> = HashMap()
    /**
     * Raw server response; indexes 1 and 2 are read as the two system categories.
     */
    var menuList: ArrayList<AppHomeConfigModel> = ArrayList()
    /**
     * Routers currently chosen; used for the 8-item limit and by makeData to mark items as
     * selected.
     */
    var selectedRouter: HashSet<String> = HashSet()


    /**当前模式*/
    var currentMode = MODE_SHOW

    /**
     * initData must run before getAppConfigData because makeData reads iconMap, and initView hands
     * the vibrator obtained just above to the drag list.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.user_menuconfig_activity)
        vibRater = getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
        initData()
        initView()
        initListener()
        getAppConfigData()
    }

    private fun initListener() {
        val config_btn = findViewById<TextView>(R.id.config_btn)
        // In show mode the button enters edit mode; in edit mode it saves, and the screen only
        // goes back to show mode after a successful save.
        config_btn.setOnClickListener {
            if (currentMode == MODE_SHOW) {
                refreshEditState()
            } else {
                saveAppConfigData()
            }
        }

        // The no-content view appears only after a failed load, so tapping it retries the fetch.
        findViewById<NoContentLoadView>(R.id.no_content_view).setOnClickListener {
            getAppConfigData()
        }
    }


    private fun refreshEditState() {
        // Worked example: SHOW 1 becomes (1 + 1) % 2 = 0, which is EDIT; EDIT 0 becomes 1, which
        // is SHOW.
        currentMode = (currentMode + 1) % 2
        refreshRecyclers()
    }

    /**
     * 初始化数据,设置图标
     */
    private fun initData() {
        // Keys are menu routers; a router with no entry here gets icon 0 in makeData.
        iconMap?.put("RealTimeShopTour", R.mipmap.newhome_config_realtime_icon)
        iconMap?.put("LiveShopTour", R.mipmap.newhome_config_spot_icon)
        iconMap?.put("RandomVist", R.mipmap.image_work_random)
        iconMap?.put("PatrolReport", R.mipmap.newhome_config_report_icon)
        iconMap?.put("VideoPlaybackLocal", R.mipmap.newhome_config_local_video_icon)
        iconMap?.put("PassegerFlow", R.mipmap.newhome_config_keliu_icon)
        iconMap?.put("MemberAnalysis", R.mipmap.newhome_config_vip_icon)
        iconMap?.put("CustomerNotification", R.mipmap.newhome_config_tostore_icon)
        iconMap?.put("MemberList", R.mipmap.newhome_config_memberlist_icon)
        iconMap?.put("DeviceTemperature", R.mipmap.newhome_config_hot_icon)
        iconMap?.put("TaskList", R.mipmap.newhome_config_task_icon)
        iconMap?.put("PatrolShopStatistics", R.mipmap.shop_statistics_icon)
        iconMap?.put("VideoVisit", R.mipmap.newhome_videotourshop_icon)
        iconMap?.put("CustomerTracking", R.mipmap.newhome_customertracking_icon)
        iconMap?.put("VideoGallery", R.mipmap.newhome_videogallery_icon)
        iconMap?.put("MovingLineAnalysis", R.mipmap.newhome_config_moveline_icon)
        iconMap?.put("VideoGallery", R.mipmap.newhome_videogallery_icon)
        iconMap?.put("MovingLineAnalysis", R.mipmap.newhome_config_moveline_icon)
        iconMap?.put("VehicleCumstmerList", R.mipmap.newhome_config_customerlist_icon)
        iconMap?.put("VehicleReceiveList", R.mipmap.newhome_config_receptionlist_icon)
        iconMap?.put("CashRegisterInspection", R.mipmap.newhome_cashier_icon)
        iconMap?.put("TimedCapture", R.mipmap.newhome_config_time_capture_icon)
    }


    private fun initView() {
        findViewById<NoContentLoadView>(R.id.no_content_view).setBgColor(Color.TRANSPARENT)
        findViewById<NoContentLoadView>(R.id.no_content_view).setImage(R.mipmap.no_content)
        findViewById<NoContentLoadView>(R.id.no_content_view).setTxtVis(1)

        // system_category0 holds the user's own selection, and it is the only list given drag
        // support and the vibrator.
        findViewById<MenuRecyclerItem>(R.id.system_category0).enableDrag()
        findViewById<MenuRecyclerItem>(R.id.system_category0).mVibrator = vibRater
        findViewById<MenuRecyclerItem>(R.id.system_category0).cfgLis = this
        findViewById<MenuRecyclerItem>(R.id.system_category0).setFirstTitle(resources.getString(R.string.user_menu))
        findViewById<MenuRecyclerItem>(R.id.system_category0).setSecondTitle(resources.getString(R.string.user_menu_drag))
        findViewById<MenuRecyclerItem>(R.id.system_category1).cfgLis = this
        findViewById<MenuRecyclerItem>(R.id.system_category2).cfgLis = this
    }

    private fun refreshRecyclers() {
        // The selection list is hidden outside edit mode, and the button label switches between
        // edit and complete.
        when {
            currentMode == MODE_SHOW -> {
                findViewById<MenuRecyclerItem>(R.id.system_category0).visibility = View.GONE
                findViewById<TextView>(R.id.config_btn).text = resources.getString(R.string.btn_edit)
            }
            currentMode == MODE_EDIT -> {
                findViewById<MenuRecyclerItem>(R.id.system_category0).visibility = View.VISIBLE
                findViewById<TextView>(R.id.config_btn).text = resources.getString(R.string.btn_complete)
            }
        }
        // Every list gets the new state and is then redrawn, so selection marks set by
        // onConfigClick become visible.
        findViewById<MenuRecyclerItem>(R.id.system_category0).setEditState(currentMode)
        findViewById<MenuRecyclerItem>(R.id.system_category1).setEditState(currentMode)
        findViewById<MenuRecyclerItem>(R.id.system_category2).setEditState(currentMode)
        findViewById<MenuRecyclerItem>(R.id.system_category0).refreshContent()
        findViewById<MenuRecyclerItem>(R.id.system_category1).refreshContent()
        findViewById<MenuRecyclerItem>(R.id.system_category2).refreshContent()
    }

    /**
     * 菜单项点击的回调
     */
    override fun onConfigClick(key: String, currentState: Int) {
        // With 8 routers selected, adding a new key is refused with a toast, but a key that is
        // already selected can still be removed, which brings the count down to 7.
        if (selectedRouter.size >= 8 && !selectedRouter.contains(key)) {
            koToast(java.lang.String.format(getString(R.string.user_menu_max), 8))
            return
        }
        // Because the model is shared through menuMap, this one assignment updates the item in
        // both its category and the selection list.
        menuMap.get(key)?.selectionState = currentState
        // The click toggles the item: a known router is removed, and an unknown one is appended to
        // the end of selectionList.
        if (selectedRouter.contains(key)) {
            selectedRouter.remove(key)
            selectionList.remove(menuMap.get(key))
        } else {
            selectedRouter.add(key)
            // The !! throws if the key was never registered in menuMap by makeData.
            selectionList.add(menuMap.get(key)!!)
        }
        refreshRecyclers()
    }

    override fun onIconClick(key: String) {
        if (currentMode == MODE_SHOW) {
            this@UserMenuConfigActivity.menuJump(key)
        }
    }

    /**
     * 保存配置数据
     */
    private fun saveAppConfigData() {
        showWaitDialog()
        doAsync {
            // The body is a list of {menuId, sort} maps in selectionList order; every sort is "0",
            // and a null id is sent as an empty string.
            val resp = RetrofitManager.getRetrofitService().saveUserMenuConfig(RetrofitManager.switchModelToBody(ArrayList<HashMap<String, String>>().apply {
                selectionList.forEach {
                    add(HashMap<String, String>().apply {
                        put("menuId", it.id ?: "")
                        put("sort", "0")
                    })
                }
            }), false)
            // data stays null if the call or transFormer throws, and the failure branch then shows
            // an empty toast.
            var data: CommonResp<*>? = null
            try {
                data = RetrofitManager.transFormer(resp.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                cancleDialog()
                if (data?.isSucceed() == true) {
                    // Sends message 100 to the application's home-config handler; the safe calls
                    // skip this when no handler is set.
                    MyApp.getMContext().newHomeAppConfigHandler?.obtainMessage(100)?.sendToTarget()
                    refreshEditState()
                } else {
                    this@UserMenuConfigActivity.koToast(data?.errorDescription ?: "")
                }
            }
        }
    }


    /**
     * 拉取配置页数据
     */
    private fun getAppConfigData() {
        // Both scopes are requested in one call, and the reply holds the USER entry alongside the
        // SYSTEM categories.
        val impactRangeArray = arrayOf("USER", "SYSTEM")
        showWaitDialog()
        doAsync {
            val resp = RetrofitManager.getRetrofitService().getAppHomeConfig("V7", impactRangeArray, DataManager.getInstance().getMenuVersion())
            var data: CommonResp<*>? = null
            try {
                data = RetrofitManager.transFormer(resp.execute())
                // menuList is only replaced after transFormer returns; if it throws, the previous
                // content is kept.
                menuList.clear()
                menuList.addAll(data?.getData() as List<AppHomeConfigModel>? ?: emptyList())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                cancleDialog()
                var userConfig: AppHomeConfigModel? = null
                var itemList0: ArrayList<MenuRecyclerModel>
                var itemList1: ArrayList<MenuRecyclerModel>
                if (data?.isSucceed() == true) {
                    /*更新UI*/
                    selectionList.clear()
                    // The routers of a USER entry go into selectedRouter before makeData runs, so
                    // matching system items start with selectionState 1; if several USER entries
                    // exist, the last one becomes userConfig.
                    menuList.forEach {
                        if (it?.type == "USER") {
                            it.menus?.forEach {
                                selectedRouter.add(it?.router ?: "")
                            }
                            userConfig = it
                        }
                    }
                    itemList0 = ArrayList()
                    itemList1 = ArrayList()
                    // With fewer than 2 or 3 entries, the matching category stays hidden and is
                    // given an empty list.
                    if (menuList.size > 1) {
                        findViewById<MenuRecyclerItem>(R.id.system_category1).visibility = View.VISIBLE
                        itemList0 = makeData(menuList[1])
                        findViewById<MenuRecyclerItem>(R.id.system_category1).setFirstTitle(menuList[1].name)
                    }

                    if (menuList.size > 2) {
                        findViewById<MenuRecyclerItem>(R.id.system_category2).visibility = View.VISIBLE
                        itemList1 = makeData(menuList[2])
                        findViewById<MenuRecyclerItem>(R.id.system_category2).setFirstTitle(menuList[2].name)
                    }


                    // Routers the user saved that appear in no system category are dropped. For
                    // example, a saved A, B, X with a system menu of A and B gives [A, B].
                    // selectedRouter is then rebuilt so the 8-item limit counts exactly this list.
                    selectionList = refreshSelection(userConfig)
                    selectedRouter.clear()
                    selectionList.forEach { selectedRouter.add(it.menuKey ?: "") }

                    /*填充数据*/
                    findViewById<MenuRecyclerItem>(R.id.system_category1).addContent(itemList0)
                    findViewById<MenuRecyclerItem>(R.id.system_category2).addContent(itemList1)
                    findViewById<MenuRecyclerItem>(R.id.system_category0).addContent(selectionList)
                    refreshRecyclers()
                    findViewById<NoContentLoadView>(R.id.no_content_view).visibility = View.GONE
                    findViewById<NestedScrollView>(R.id.menu_lay).visibility = View.VISIBLE
                } else {
                    // On failure the menus are left as they were, and the retry view is shown.
                    findViewById<NoContentLoadView>(R.id.no_content_view).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 根据属性刷新被选择的view
     */
    private fun refreshSelection(configModel: AppHomeConfigModel?): ArrayList<MenuRecyclerModel> {
        // Keeps the order of the user's saved menus and skips routers that are not in menuMap.
        val list = ArrayList<MenuRecyclerModel>()
        configModel?.getMenus()?.forEach {
            if (menuMap.containsKey(it.router)) {
                list.add(menuMap.get(it.router)!!)
            }
        }

        return list
    }

    /**
     * 构建页view的数据
     */
    private fun makeData(configModel: AppHomeConfigModel): ArrayList<MenuRecyclerModel> {
        // Only SYSTEM entries produce items, so any other type yields an empty list. Each item is
        // also stored in menuMap, and an item for a router seen in an earlier category replaces
        // that earlier entry.
        val list = ArrayList<MenuRecyclerModel>()
        when {
            configModel.type == "SYSTEM" -> {
                configModel.menus?.forEach {
                    val menuItem: MenuRecyclerModel = MenuRecyclerModel().apply {
                        menuName = it.name
                        menuKey = it.router
                        id = it.id
                        try {
                            // A router with no icon in iconMap falls back to 0.
                            menuIcon = iconMap.get(it.router ?: "") ?: 0
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        when {
                            // selectionState 1 marks a selected item and 0 an unselected one,
                            // based on selectedRouter as it was filled from the USER entry.
                            selectedRouter.contains(it.router) -> {
                                selectionState = 1
                            }
                            else -> {
                                selectionState = 0
                            }
                        }
                    }
                    list.add(menuItem)
                    menuMap.put(it.router ?: "", menuItem)
                }
            }
        }
        return list
    }
}
