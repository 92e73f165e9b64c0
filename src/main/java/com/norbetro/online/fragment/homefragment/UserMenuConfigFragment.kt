/*
 * Shows a page of menu groups that the user can browse or, in edit mode, use to pick up to ten
 * shortcuts. getAppConfigData fetches the USER and SYSTEM configs on a background thread. On the
 * UI thread it first records the user's saved routers, then builds SYSTEM groups whose models are
 * marked selected from that record, and in edit mode puts a USER group on top. Each group becomes
 * a MenuRecyclerItem that reports clicks back here. menuMap, selectedRouter and selectionList
 * share the same model objects, and saveConfig sends selectionList to the server.
 */
package com.norbetro.online.fragment.homefragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.norbetro.online.R
import com.norbetro.online.constant.MenuConfigConstant
import com.norbetro.online.model.MenuRecyclerModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.appowner.AppHomeConfigModel
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.menuJump
import com.norbetro.online.viewmodel.MainViewModel
import com.norbetro.online.data.DataManager
import com.norbetro.online.widget.MenuRecyclerItem
import kotlinx.android.synthetic.main.user_menu_config_fragment.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Response

/**
 * 自定义功能页菜单
 */
class UserMenuConfigFragment : ConfigAbleFragment(), MenuRecyclerItem.RecycleClickListener {
    /**
     * Router to display model, filled by makeData. The same instances sit in the SYSTEM groups and
     * in selectionList, so changing selectionState or the red-dot fields here changes what every
     * row holds. A reload overwrites entries that have the same router.
     */
    var menuMap:HashMap<String, MenuRecyclerModel> = HashMap<String, MenuRecyclerModel>()
    /**
     * Ordered current picks, whose ids saveConfig sends. In edit mode this exact list object
     * becomes the USER group's menuList, so onConfigClick's add and remove also change that
     * group's data.
     */
    var selectionList:ArrayList<MenuRecyclerModel> = ArrayList()
    var recList: ArrayList<MenuRecyclerItem> = ArrayList()
    var moduleBeanList:ArrayList<ModuleBean> = ArrayList()
    var menuList:ArrayList<AppHomeConfigModel> = ArrayList()
    /**
     * Routers counted as selected. They are seeded from the USER config before makeData runs, and
     * onConfigClick uses them to decide whether a tap adds or removes.
     */
    var selectedRouter = HashSet<String>()
    // 1 为非编辑模式，0 为编辑模式
    var currentMode:Int = 1

    var loadedListener: (() -> Unit?)? = null
    private var vibRater: Vibrator? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_menu_config_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vibRater = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        initView()
        initListener()
        // Views are set up before the request because its UI-thread callback shows or hides
        // no_content_view and fills icon_linear_lay.
        getAppConfigData()

    }

    /**
     * Meant to be called before the view is created, so that getAppConfigData knows whether to add
     * the USER group. It returns this so the call can be chained.
     */
    fun setMenuConfigMode(mode:Int = 1): UserMenuConfigFragment? {
        currentMode = mode
        return this
    }

    private fun initListener() {
        // Tapping the empty view, which is shown after a failed load, runs the fetch again.
        no_content_view.setOnClickListener {
            getAppConfigData()
        }
    }

    private fun refreshEditState() {
        currentMode = (currentMode + 1) % 2
        refreshRecycler()
    }

    private fun initView() {
        no_content_view.setBgColor(Color.TRANSPARENT)
        no_content_view.setImage(R.mipmap.no_content)
        no_content_view.setTxtVis(1)
    }

    /**
     * 初始化显示的recyclers
     */
    internal fun initRecyclers() {
        // Rows and views are cleared first so each successful load rebuilds the groups instead of
        // appending duplicates.
        recList.clear()
        icon_linear_lay.removeAllViews()
        for (bean in moduleBeanList) {
            val item = MenuRecyclerItem(context)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, 0, 0, dip2px(10f))
            item.layoutParams = params
            // Only the USER group gets dragging, the vibrator and fixed titles. SYSTEM groups get
            // a translated title, and any other type gets no title.
            if (bean.moduleType == "USER") {
                item.enableDrag()
                item.mVibrator = vibRater
                item.setFirstTitle(resources.getString(R.string.user_menu))
                item.setSecondTitle(resources.getString(R.string.user_menu_drag))
            } else if (bean.moduleType == "SYSTEM") {
                item.setFirstTitle(replaceModuleName(bean.moduleBeanName ?:""))
            }
            item.addContent(bean.menuList)
            // Routes the row's clicks to onConfigClick and onIconClick.
            item.cfgLis = this
            item.setEditState(currentMode)
            recList.add(item)
            icon_linear_lay.addView(item)
        }


    }


    /**
     * Turns known Chinese module names into localized strings and returns any other name
     * unchanged. For example, "视频监控" resolves to str_video_surveillance, while a name not in the
     * table is shown as the server sent it.
     */
    private fun replaceModuleName(moduleName: String): String {
        val nameMap = HashMap<String, Int>()
        nameMap["巡店管理"] = R.string.str_patrol_manage
        nameMap["收银巡检"] = R.string.cashier_polling_title
        nameMap["客流分析"] = R.string.txt_passenger_flow_analysis
        nameMap["顾客分析"] = R.string.txt_customer_analysis
        nameMap["在店行为分析"] = R.string.str_instore_behavior
        nameMap["热区关注度"] = R.string.str_hotspot_analysis
        nameMap["其他"] = R.string.txt_rest
        nameMap["视频监控"] = R.string.str_video_surveillance
        nameMap["标准客流"] = R.string.str_live_flow_standard
        nameMap["个体客流"] = R.string.str_live_flow_accurate
        nameMap["热区分析"] = R.string.str_hot_zone_analysis
        nameMap["物流叠加"] = R.string.str_logistics_overlay
        nameMap["精准客流"] = R.string.str_accurate_flow
        nameMap["考勤打卡"] = R.string.str_attendance_system
        nameMap["运维管理"] = R.string.str_operation_maintenance_manage
        if(nameMap.containsKey(moduleName)){
            return resources.getString(nameMap[moduleName]!!)
        }
        return moduleName
    }

    /**
     * 刷新recyclerview
     */
    internal fun refreshRecycler() {
        for(item in recList) {
            item.refreshContent()
        }
    }

    /**
     * recycler点击
     */
    override fun onConfigClick(key: String, currentState: Int) {
        // Caps picks at ten. With ten picked, tapping an unpicked key shows the tip and stops.
        // Tapping a picked key still passes, because removing it brings the count back to nine.
        val limit = 10
        if(selectionList.size >= limit && !selectedRouter.contains(key)) {
            val tip = String.format(findStrByResId(R.string.user_menu_max), limit)
            koToast(tip)
            return
        }
        // The new state is written on the shared model, so every row that holds it sees the change
        // after refreshRecycler.
        menuMap[key]?.selectionState = currentState
        // The toggle direction comes from selectedRouter, not from currentState.
        if(selectedRouter.contains(key)) {
            selectedRouter.remove(key)
            selectionList.remove(menuMap[key])
        } else {
            selectedRouter.add(key)
            selectionList.add(menuMap[key]!!)
        }

        refreshRecycler()
    }

    /**
     * item点击
     */
    override fun onIconClick(key: String) {
        // In edit mode taps only change the selection, so navigation happens only in mode 1.
        if(currentMode == 1) {
            activity?.menuJump(key)
        }
    }

    /**
     * 保存用户菜单配置
     */
    override fun saveConfig(): CommonResp<*> {
        // Builds one map per pick, in selectionList order, with menuId (empty if the id is null)
        // and a fixed sort of "0". execute() blocks the calling thread.
        val api = RetrofitManager.retrofitService
        val choice = ArrayList<HashMap<String, String>>()
        for (i in selectionList.indices) {
            val choi = HashMap<String, String>()
            choi["menuId"] = selectionList.get(i).id ?: ""
            choi["sort"] = "0"
            choice.add(choi)
        }
        var call: Call<String> ?= null
        // The stored NAVIGATIONSTATUS preference picks the endpoint, and an unset value counts as
        // "OLD".
        if(SPHelper.getStringValue("NAVIGATIONSTATUS", "OLD") == "NEW") {
            call = api.saveUserMenuConfigNew(RetrofitManager.switchModelToBody(choice), false)
        } else {
            call = api.saveUserMenuConfig(RetrofitManager.switchModelToBody(choice), false)
        }
        // If the request throws, the trace is printed and this empty CommonResp is returned.
        var result = CommonResp<String>()
        try {
            val response: Response<String>? = call?.execute()
            result = RetrofitManager.transFormer(response)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return result
    }

    private fun getAppConfigData() {
        val appType = arrayOf("USER", "SYSTEM")
        showWaitDialog()
        doAsync {
            // Runs on the doAsync background thread. menuList is replaced here and read later
            // inside uiThread.
            val call:Call<List<AppHomeConfigModel>> = RetrofitManager.retrofitService.getAppHomeConfig("V7", appType, DataManager.instance.menuVersion)
            var menuData:CommonResp<List<AppHomeConfigModel>>? = null
            try {
                val response: Response<List<AppHomeConfigModel>>? = call.execute()
                menuData = RetrofitManager.transFormer(response)
                menuList.clear()
                menuList.addAll(menuData?.data ?: emptyList())
            }catch (e:Exception){
                e.printStackTrace()
            }
            uiThread {
                // If the activity is gone, no view is touched, and the wait dialog is left as it
                // is.
                if(!isActivityAlive()) {
                    return@uiThread
                }
                cancleDialog()
                // Cleared even on failure, so an old group list is never shown again.
                moduleBeanList.clear()
                if (menuData?.isSucceed() == true) {
                    var userModel: AppHomeConfigModel ?= null
                    selectionList.clear()
                    // Only the first USER config is used. Its routers enter selectedRouter before
                    // any SYSTEM model is built, so makeData can mark them selected. A null router
                    // is added as "".
                    for (model in menuList) {
                        if(model.type == "USER") {
                            userModel = model
                            for (bean in (model.menus ?: emptyList())) {
                                selectedRouter.add(bean.router ?: "")
                            }
                            break
                        }
                    }

                    // One group per SYSTEM config, and groups left with no available menu are
                    // skipped.
                    for (model1 in menuList) {
                        val bean = ModuleBean()
                        if(model1.type == "SYSTEM") {
                            bean.moduleType = model1.type
                            bean.moduleBeanName = model1.name
                            bean.menuList.addAll(makeData(model1))
                            if (bean.menuList.isNotEmpty()){
                                moduleBeanList.add(bean)
                            }
                        }
                    }

                    // 编辑模式插入用户的自定义菜单
                    if(currentMode == 0) {
                        // In edit mode a group is inserted at index 0 even without a USER config.
                        // Such a group has no type and an empty list, so initRecyclers gives it no
                        // title. With a USER config, selectionList is rebuilt through menuMap, so
                        // only routers found among SYSTEM menus stay, in the user's order.
                        val bean = ModuleBean()

                        if (userModel?.type == "USER") {
                            bean.moduleType = userModel.type
                            bean.moduleBeanName = userModel.name
                            selectionList = refreshSelection(userModel)
                            bean.menuList = selectionList
                        }
                        moduleBeanList.add(0, bean)

                    }
                    // Builds the rows first, then refreshes their content.
                    initRecyclers()
                    refreshRecycler()
                    no_content_view.isVisible = false
                    menu_lay.isVisible = true
                    // 展示各菜单的业务消息数目
                    if (currentMode == 1) {
                        // The observer is scoped to this fragment's view lifecycle.
                        val mainViewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
                        // Counts come from the activity-scoped MainViewModel and are shown only in
                        // browse mode.
                        mainViewModel.businessCountMap.observe(viewLifecycleOwner) {
                            refreshBusinessCount(it)
                        }
                    }
                } else {
                    // On failure the empty view is shown, and tapping it retries.
                    no_content_view.isVisible = true
                    menu_lay.isVisible = false
                }
            }
        }
    }
    // 展示各菜单的业务消息数目
    internal fun refreshBusinessCount(countMap: Map<String, Int>) {
        // For example, {"a":3,"b":0} shows a dot of 3 on a and clears b's dot. Keys missing from
        // menuMap are ignored. Then every row redraws its dots.
        for (entry in countMap.entries) {
            // Counts of zero or less clear an existing dot.
            if (entry.value > 0) {
                menuMap.get(entry.key)?.isShowRedDot = true
                menuMap.get(entry.key)?.redDotNum = entry.value
            } else {
                menuMap.get(entry.key)?.isShowRedDot = false
                menuMap.get(entry.key)?.redDotNum = 0
            }
        }
        for(item in recList) {
            item.refreshRedDotNum()
        }
    }
    /**
     * Keeps the USER menus whose router is in menuMap, in USER order, so menuMap must already be
     * filled by makeData.
     */
    internal fun refreshSelection(configModel: AppHomeConfigModel?): ArrayList<MenuRecyclerModel> {
        val selectedList = ArrayList<MenuRecyclerModel>()
        for (bean in configModel?.menus ?: emptyList()) {
            if (menuMap.containsKey(bean.router)) {
                selectedList.add(menuMap[bean.router]!!)
            }
        }
        return selectedList
    }
    /**
     * Only SYSTEM configs give models, and only for routers that MenuConfigConstant accepts. The
     * name falls back to bean.name. An icon lookup that throws is printed and leaves the default
     * icon. Each model is registered in menuMap under its router, or under "" if the router is
     * null.
     */
    internal fun makeData(configModel: AppHomeConfigModel): ArrayList<MenuRecyclerModel>{
        val dataList = ArrayList<MenuRecyclerModel>()
        if (configModel.type == "SYSTEM") {
            for (bean in configModel.menus ?: emptyList()) {
                if (MenuConfigConstant.isMenuAvailable(bean.router)) {
                    val model = MenuRecyclerModel()
                    model.menuName = MenuConfigConstant.findNameByRouter(bean.router ?: "", requireContext(), bean.name ?: "")
                    model.menuKey = bean.router
                    model.id = (bean.id)
                    try {
                        model.menuIcon = MenuConfigConstant.findIconResByRouter(bean.router ?: "")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if(selectedRouter.contains(bean.router)) {
                        model.selectionState = 1
                    } else {
                        model.selectionState = 0
                    }
                    dataList.add(model)
                    menuMap[bean.router ?:""] = model
                }
            }
        }
        return dataList
    }



    /**
     * One displayed group. Its moduleType ("USER" or "SYSTEM") decides dragging and title in
     * initRecyclers.
     */
    inner class ModuleBean() {
        var moduleType:String? = null
        var moduleBeanName:String? = null
        var menuList:ArrayList<MenuRecyclerModel> = ArrayList()
    }

    private fun buildTestData(td:AppHomeConfigModel) {
    }

}
