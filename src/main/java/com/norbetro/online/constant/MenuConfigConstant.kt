/*
 * Maps the router key of each menu entry to an icon resource and a display-name string resource,
 * and lets the menu UI look them up. Every entry is put into menuResMap once, in the object's
 * initializer. isMenuAvailable, findIconResByRouter and findNameByRouter only read that table, so
 * a new menu entry must be registered here before it gets an icon or a translated name. A null key
 * is looked up as the empty string. A key with no entry gives false, or resource id 0, or the
 * caller's default name.
 */
package com.norbetro.online.constant

import android.content.Context
import com.norbetro.online.R
import com.norbetro.online.util.multilanguage.MultiLanguageManager

/**
 * 根据每个子模块类型配置对应的按钮的icon资源. 初始化和更新都需要在这里配置
 */
object MenuConfigConstant {
    private val iconMap = HashMap<String, Int>()
    /**
     * Keys are either MenuTypes constants or string literals. A later put under an equal key
     * replaces the earlier entry.
     */
    private val menuResMap = HashMap<String, MenuModule>()
    /**
     * Runs once, the first time the object is accessed, so every lookup sees the full table.
     */
    init {
        /**
         * 参数一：icon
         * 参数二：资源名称id
         */
        menuResMap[MenuTypes.REALTIMESHOPTOUR] = MenuModule(R.mipmap.newhome_config_realtime_icon,R.string.str_live_tour)
        menuResMap[MenuTypes.LIVESHOPTOUR] = MenuModule(R.mipmap.newhome_config_spot_icon,R.string.str_on_site_inspection)
        menuResMap[MenuTypes.RANDOMVIST] = MenuModule(R.mipmap.image_work_random,R.string.str_random_visit)
        menuResMap[MenuTypes.PATROLREPORT] = MenuModule(R.mipmap.newhome_config_report_icon,R.string.str_inspection_report)
        menuResMap[MenuTypes.VIDEOPLAYBACKLOCAL] = MenuModule(R.mipmap.newhome_config_local_video_icon,R.string.str_local_recordings)
        // Shares its icon with the StandardCustomerFlowDetail and AccurateCustomerFlowDetail
        // entries below; only their name resources tell them apart.
        menuResMap[MenuTypes.PASSEGERFLOW] = MenuModule(R.mipmap.newhome_config_keliu_icon,R.string.txt_passenger_flow_detail)
        menuResMap[MenuTypes.MEMBERANALYSIS] = MenuModule(R.mipmap.newhome_config_vip_icon,R.string.str_member_statistics)
        menuResMap[MenuTypes.CUSTOMERNOTIFICATION] = MenuModule(R.mipmap.newhome_config_tostore_icon,R.string.str_visit_record)
        menuResMap[MenuTypes.MEMBERLIST] = MenuModule(R.mipmap.newhome_config_memberlist_icon,R.string.str_member_list)
        menuResMap[MenuTypes.DEVICETEMPERATURE] = MenuModule(R.mipmap.newhome_config_hot_icon,R.string.str_device_hot_spot)
        menuResMap[MenuTypes.TASKLIST] = MenuModule(R.mipmap.newhome_config_task_icon,R.string.str_task_list)
        menuResMap[MenuTypes.PATROLSHOPSTATISTICS] = MenuModule(R.mipmap.shop_statistics_icon,R.string.patrol_statistics_str)
        menuResMap[MenuTypes.VIDEOVISIT] = MenuModule(R.mipmap.newhome_videotourshop_icon,R.string.str_video_inspection)
        menuResMap[MenuTypes.CUSTOMERTRACKING] = MenuModule(R.mipmap.newhome_customertracking_icon,R.string.str_customer_tracking)
        menuResMap[MenuTypes.VIDEOGALLERY] = MenuModule(R.mipmap.newhome_videogallery_icon,R.string.str_video_gallery)
        menuResMap[MenuTypes.MOVINGLINEANALYSIS] = MenuModule(R.mipmap.newhome_config_moveline_icon,R.string.line_analysis_title)
        menuResMap[MenuTypes.VEHICLECUMSTMERLIST] = MenuModule(R.mipmap.newhome_config_customerlist_icon,R.string.str_customer_list)
        menuResMap[MenuTypes.VEHICLERECEIVELIST] = MenuModule(R.mipmap.newhome_config_receptionlist_icon,R.string.str_reception_list)
        // Uses the same title resource that HomeModuleType gives POS_WARNING, so the menu entry
        // and the home module show the same text.
        menuResMap[MenuTypes.CASHREGISTERINSPECTION] = MenuModule(R.mipmap.newhome_cashier_icon,R.string.str_cashier_warning)
        menuResMap[MenuTypes.TIMEDCAPTURE] = MenuModule(R.mipmap.newhome_config_time_capture_icon,R.string.str_timing_capture)
        menuResMap[MenuTypes.CUSTOMERGROUP] = MenuModule(R.drawable.group_unit_statistics,R.string.patrol_customers_to_analysiss)
        menuResMap[MenuTypes.AVATARASSOCIATION] = MenuModule(R.drawable.auto_register,R.string.str_member_avatar_associate)

        menuResMap[MenuTypes.CUSTOMERFLOWBATCH] = MenuModule(R.drawable.batch_flow,R.string.str_batch_traffic)

        menuResMap[MenuTypes.Drafts] = MenuModule(R.drawable.menu_icon_drafts,R.string.str_draft_box)
        menuResMap[MenuTypes.CashierInspectionReport] = MenuModule(R.drawable.menu_icon_casher_report,R.string.str_cashier_inspection_report)

        menuResMap[MenuTypes.ComparePassenger] = MenuModule(R.drawable.cus_flow_compare,R.string.str_compare_passenger)
        menuResMap[MenuTypes.CompareCustomer] = MenuModule(R.drawable.cus_unit_compare,R.string.str_compare_customer)

        menuResMap[MenuTypes.StandardCustomerFlowDetail] = MenuModule(R.mipmap.newhome_config_keliu_icon, R.string.txt_passenger_flow_detail_standard)
        menuResMap[MenuTypes.AccurateCustomerFlowDetail] = MenuModule(R.mipmap.newhome_config_keliu_icon, R.string.txt_passenger_flow_detail_individual)
        menuResMap[MenuTypes.StandardCustomerFlowCompare] = MenuModule(R.drawable.cus_flow_compare,R.string.str_compare_passenger_standard)
        menuResMap[MenuTypes.AccurateCustomerFlowCompare] = MenuModule(R.drawable.cus_flow_compare,R.string.str_compare_passenger_individual)

        menuResMap[MenuTypes.VideoUpload] = MenuModule(R.drawable.video_upload_new,R.string.txt_video_upload_new)
        menuResMap[MenuTypes.CustomerTrackingVideo] = MenuModule(R.drawable.customer_tracking_new,R.string.str_customer_tracking_video)
        menuResMap[MenuTypes.LocalVideo] = MenuModule(R.drawable.local_video_new,R.string.txt_local_video)
        menuResMap[MenuTypes.LivePatrolShopVideo] = MenuModule(R.drawable.live_patrol_videol_new,R.string.str_live_patrol_shop_video)
        menuResMap[MenuTypes.PatrolShopImage] = MenuModule(R.drawable.patrol_gallery_new,R.string.title_shop_gallery)

        menuResMap[MenuTypes.StoreSelfInspection] = MenuModule(R.mipmap.store_self_inspection,R.string.str_store_self_inspection)
        menuResMap[MenuTypes.CashierCapture] = MenuModule(R.drawable.cash_capture_new,R.string.txt_cashier_capture)
        menuResMap[MenuTypes.OnlineShopCapture] = MenuModule(R.drawable.online_capture_new,R.string.str_online_shop_capture)

        menuResMap[MenuTypes.HeatMap] = MenuModule(R.drawable.store_heat,R.string.str_heat_map)
        menuResMap[MenuTypes.AreaMap] = MenuModule(R.drawable.area_attention,R.string.str_area_map)
        menuResMap[MenuTypes.AttentionLevel] = MenuModule(R.drawable.area_compare,R.string.str_attention_compare)
        menuResMap[MenuTypes.Logistics] = MenuModule(R.drawable.menu_logistics,R.string.str_logistics_overlay_list)

        menuResMap[MenuTypes.StandardCustomerFlowRank] = MenuModule(R.drawable.menu_flow_rank,R.string.str_flow_rank_standard)
        menuResMap[MenuTypes.AccurateCustomerFlowRank] = MenuModule(R.drawable.menu_flow_rank,R.string.str_flow_rank_accurate)

        // From here on, keys are string literals rather than MenuTypes constants. A key that
        // differs by even one character from the router key passed in misses silently:
        // isMenuAvailable returns false and the icon is 0.
        menuResMap["AccFlowOverview"] = MenuModule(R.mipmap.ic_overview,R.string.str_acc_flow_summary)
        menuResMap["AccFlowVisitsChurnRate"] = MenuModule(R.mipmap.ic_visits,R.string.str_acc_flow_tendency)
        menuResMap["AccFlowRank"] = MenuModule(R.drawable.menu_flow_rank,R.string.str_acc_flow_rank)
        menuResMap["ClockIn"] = MenuModule(R.mipmap.iv_clock_in,R.string.str_clock_in)
        menuResMap["ClockInRecord"] = MenuModule(R.mipmap.iv_clock_in_record,R.string.str_clock_in_record)
        // Same name resource that HomeModuleType maps ENTER_AND_TURNOVER_RATE to.
        menuResMap["BusinessFunnel"] = MenuModule(R.mipmap.ic_business_funnel,R.string.str_business_funnel)
        menuResMap["AccBatchFlow"] = MenuModule(R.drawable.batch_flow,R.string.str_accurate_batch_flow)
        menuResMap["AccCustomerAnalyze"] = MenuModule(R.drawable.group_unit_statistics,R.string.str_customer_portrait)
        menuResMap["AccCustomerCompare"] = MenuModule(R.drawable.cus_unit_compare,R.string.str_compare_customer_accurate)
        menuResMap["OnlineDeviceManage"] = MenuModule(R.mipmap.ic_device_manage,R.string.str_online_device)
        menuResMap["DeviceAlarmAnalyze"] = MenuModule(R.mipmap.ic_device_alarm_analyze,R.string.str_device_alarm_analyze)
        menuResMap["OperationAlarmAnalyze"] = MenuModule(R.mipmap.ic_operation_alram_analyze,R.string.str_operation_alarm_analyze)

        // These keys share an icon; each has a name of its own.
        menuResMap["StandardFunnel"] = MenuModule(R.mipmap.ic_business_funnel,R.string.str_funnel_standard)
        // The key is matched exactly as written here.
        menuResMap["IndividuaFunnel"] = MenuModule(R.mipmap.ic_business_funnel,R.string.str_funnel_individual)

        // These three entries also share one icon and differ only in their name resource.
        menuResMap["HolidayTrafficIndiv"] = MenuModule(R.mipmap.ic_holiday_flow,R.string.str_holiday_flow_individual)
        menuResMap["HolidayTrafficStandard"] = MenuModule(R.mipmap.ic_holiday_flow,R.string.str_holiday_flow_standard)
        menuResMap["HolidayTrafficJz"] = MenuModule(R.mipmap.ic_holiday_flow,R.string.str_holiday_flow_accurate)

        menuResMap["DeviceWifiConfig"] = MenuModule(R.mipmap.ic_device_wifi_config,R.string.str_device_wifi_config)
        menuResMap["AddDevice"] = MenuModule(R.mipmap.ic_add_device,R.string.str_add_device)

        //=====================测试使用 Begin =====================
        menuResMap[MenuTypes.TEST_1] = MenuModule(R.mipmap.newhome_config_hot_icon)
        // Like the entry above, this one passes only an icon, so menuNameRes stays 0. Outside a
        // Chinese locale, findNameByRouter then calls getString(0), which throws; the exception is
        // caught and the caller's default is returned.
        menuResMap[MenuTypes.TEST_2] = MenuModule(R.mipmap.newhome_config_hot_icon)
        //=====================测试使用 End =====================
    }

    /**
     * A null key is turned into the empty string before the lookup rather than being passed to the
     * map.
     */
    fun isMenuAvailable(routerKey: String?) = menuResMap.containsKey(routerKey ?: "")

    /**
     * Returns 0 when the key, with null read as "", has no entry. 0 is not a valid resource id, so
     * callers must treat it as "no icon".
     */
    fun findIconResByRouter(routerKey: String?): Int {
        val gg = menuResMap[routerKey ?: ""]
        return gg?.menuIconRes ?: 0
    }

    /**
     * In a Chinese locale, returns default without consulting the table. Otherwise it returns the
     * string for the key's name resource. Example: in an English locale an unknown key leaves gg
     * null, getString(0) throws, the catch keeps name at default, and default is returned.
     */
    fun findNameByRouter(routerKey: String,ctx :Context,default: String = ""):String{
        var  name = default
        try{
            // Because this check comes first, the caller-supplied text is shown in Chinese even
            // for keys that have a name resource.
            if (MultiLanguageManager.isChinese(ctx)){
                //中文环境获取传入的名称
                return default
            }
            val gg = menuResMap[routerKey]
            // An unknown key, or an entry built without a name resource, produces id 0 here.
            // getString rejects that id by throwing, and the empty catch below turns that into
            // returning default.
            name =ctx.getString(gg?.menuNameRes ?: 0)
        }catch (e:Exception){
        }
        return name
    }

    /**
     * Both fields default to 0, meaning no resource. They are vars, so an entry can be changed in
     * place after it has been put in the map.
     */
    data class MenuModule(
            var menuIconRes : Int = 0,
            var menuNameRes : Int = 0)
}
