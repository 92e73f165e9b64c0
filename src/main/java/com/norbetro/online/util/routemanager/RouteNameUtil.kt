/*
 * Turns screen class names into route keys, route keys into localized page titles, and route keys
 * into permission module codes. Three tables drive this. routNameMap maps a class name, sometimes
 * with a mode suffix such as _check_in or _STANDARD, to a route key. routNameMap2 maps that route
 * key to a string resource id, and routerAuthCodeMap maps a route key to a comma-separated list of
 * module codes. The title lookups chain the first two tables and fall back to a marker text
 * holding the class name when either step misses. The permission lookup reads only the third table
 * and narrows the inspection pair using PatrolProcessManager.processInspectionCommon.
 */
package com.norbetro.online.util.routemanager

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import java.util.HashMap
import java.util.Locale

/**
 * Kotlin runs this object's property initializers and its init block in source order on first
 * access. Both HashMaps and routerAuthCodeMap are declared above the init block, so they already
 * exist when it fills them, and every method sees the tables complete.
 */
object RouteNameUtil {
    /**
     * Maps a class name, or a class name plus a mode suffix, to a route key. Lookups are exact,
     * case-sensitive string matches, and many classes share one key; for example, twelve filter
     * screens all map to filter. The field is a public var, so code elsewhere can add, overwrite
     * or replace entries after init.
     */
    var routNameMap = HashMap<String, String>()
    /**
     * Maps a route key to the string resource id of its title. It is private, so only the init
     * block fills it. If a route key is missing here, both title lookups return the unlabeled-page
     * fallback even when routNameMap knows the class.
     */
    private var routNameMap2 = HashMap<String, Int>()

    /**
     *
     * title:获取指定语言的路由名
     * @param locale
     */
    fun getMultiLanguageRouterName(locale: Locale, className: String): String {
        // Fallback for a class with no route key, or a route key with no title resource. It embeds
        // the raw class name, so FooActivity gives 未标注页面:FooActivity.
        var routerName = "未标注页面:$className"
        // Two-step lookup: class name to route key, then route key to resource id. A missing class
        // becomes the empty key, which routNameMap2 never holds, so let is skipped and the
        // fallback stays. Example: HomeMainFragment gives home, which gives R.string.home.
        routNameMap2[routNameMap[className] ?: ""]?.let {
            // The id is resolved against resources built for the locale passed in, not the one
            // currently shown. This lets a title be produced in another language.
            routerName = MultiLanguageManager.getLocaleResource(MyApp.mContext, locale)
                .getString(it)
        }
        // The result is either the localized title or the fallback text; it is never null.
        return routerName
    }

    /**
     * 巡店相关权限按流程巡店开关返回对应的模块编码
     */
    fun getAuthModuleCode(router: String): String? {
        // The table is keyed by route key, not class name, so pass a route string such as the
        // output of getRouterKey. Routes absent from the table, such as preview or snapPatrol,
        // make authCode null.
        val authCode = routerAuthCodeMap[router]
        // TextUtils.isEmpty is true for both null and the empty string. Unknown routes and routes
        // stored as "" (home, login, setting and others) therefore all return null.
        if (TextUtils.isEmpty(authCode)) {
            return null
        }
        // authCode is non-empty at this point; the let only narrows its nullable type.
        authCode?.let {
            // Substring test on the whole comma-separated value. Every entry in the table that
            // contains INSPECTION_MANAGEMENT is the pair
            // INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON, and this branch reduces that pair
            // to a single code.
            if (it.contains("INSPECTION_MANAGEMENT")) {
                // The flag is read on each call, so the result follows its current value. Example:
                // tasklist returns PROCESS_INSPECTION_COMMON when processInspectionCommon is true
                // and INSPECTION_MANAGEMENT when it is false.
                return if (PatrolProcessManager.processInspectionCommon)
                    "PROCESS_INSPECTION_COMMON" else "INSPECTION_MANAGEMENT"
            }
        }
        // All other routes return the stored text unchanged, and it may hold several codes.
        // realtime returns three flow codes joined by commas, so callers that need single codes
        // must split on the comma.
        return authCode
    }

    /**
     * Maps a route key to its permission module codes. Multiple codes are joined by commas with no
     * spaces, and "" marks a route with no code. Keys are matched exactly, including ones with a
     * space or slash such as Add avatar and store/executor. The map is read-only and built once
     * when the object initializes.
     */
    private val routerAuthCodeMap: Map<String, String> = mapOf(
        //路由对应的权限模块编码，多个以逗号分隔
        "DepartmentSelector" to "",
        "timedCaptureDealHistory" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "PassengerFlowContrast" to "STANDARD_FLOW_ANALYSE_COMMON,INDIVIDUA_FLOW_ANALYSE_COMMON",
        "newHotspot" to "HOTS_ANALYSIS",
        "videoPatrol" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "CheckRecord" to "ATTENDANCE_COMMON",
        "home" to "",
        "DeviceAlarmAnalyzeDetails" to "",
        "LogisticsOverlayDetail" to "LOGISTICS_OVERLAY_COMMON",
        "AccCustomerAnalyze" to "ACCURATE_PASS_FLOW_COMMON",
        "patroVideoList" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "AccInStoreArea" to "ACCURATE_PASS_FLOW_COMMON",
        "individualPassengerFlowContrast" to "INDIVIDUA_FLOW_ANALYSE_COMMON",
        "shopReportdetails" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "feedback" to "",
        "visitRecord" to "",
        "cashierAlarm" to "POS_BILL_MANAGER_COMMON",
        "changePassWord" to "",
        "AccBatchFlow" to "ACCURATE_PASS_FLOW_COMMON",
        "IndividuaFunnel" to "INDIVIDUA_BUSINESS_ANALYSE_COMMON",
        "videoUpload" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "onsitePatrolNearbyShops" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "customerDetails" to "",
        "draftList" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "onlineStoreSnapshot" to "VIDEO_MONITORING",
        "StaffPatrolOverdueDetailList" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "patrolBehaviorDurationDetail" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "ACCHoliDayList" to "ACCURATE_PASS_FLOW_COMMON",
        "OperationAlarmAnalyzeTypeDetails" to "",
        "selectPatrolType" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "storeList" to "",
        "CheckCommit" to "ATTENDANCE_COMMON",
        "AccCustomerCompare" to "ACCURATE_PASS_FLOW_COMMON",
        "carArchive" to "",
        "login" to "",
        "customerAnalysis" to "INDIVIDUA_CUSTOMERS_ANALYSIS_COMMON",
        "movementLineAnalysis" to "HOTS_ANALYSIS",
        "taskDetail" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "snapPatrolTaskList" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "patrolBehaviorStoreCoverageDetail" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "AccFlowTableDetails" to "ACCURATE_PASS_FLOW_COMMON",
        "STDINVShopDetail" to "STANDARD_FLOW_ANALYSE_COMMON,INDIVIDUA_FLOW_ANALYSE_COMMON",
        "editTask" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "oldVideoAlbum" to "",
        "patrolSelf" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "EditAdditionalInformation" to "",
        "treeUserSelector" to "",
        "TodayToWaiting" to "",
        "CheckMain" to "ATTENDANCE_COMMON",
        "StoreContactFilter" to "",
        "AccFlowOverview" to "ACCURATE_PASS_FLOW_COMMON",
        "carCustomerList" to "",
        "batchPassengerFlow" to "INDIVIDUA_FLOW_ANALYSE_COMMON",
        "deviceInfomation" to "",
        "realtime" to "STANDARD_FLOW_ANALYSE_COMMON,INDIVIDUA_FLOW_ANALYSE_COMMON,ACCURATE_PASS_FLOW_COMMON",
        "videoUploadPlay" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "patrolbeahaviorTask" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "reportComment" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "aboutNorbeTro" to "",
        "guidepage" to "",
        "treeTemplateSelector" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "messageNotificationSettings" to "",
        "acknowledgmentMessage" to "",
        "work" to "",
        "rectifyVerifyDetail" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "StoreSummary" to "",
        "RedYellowLineScoreStat" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "AccCustomerFlowBatchDetail" to "ACCURATE_PASS_FLOW_COMMON",
        "TaskPersonnelStatisticalDetail" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "data" to "",
        "findPassword" to "",
        "snapPatrolPictureList" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "LogisticsOverlayList" to "LOGISTICS_OVERLAY_COMMON",
        "treeAreaSelector" to "",
        "patrolStatistics" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "patrolTaskFinishDetails" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "selfCheckNearbyShops" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "homeMessages" to "",
        "location" to "",
        "associatedSalesList" to "",
        "AccFlowRank" to "ACCURATE_PASS_FLOW_COMMON",
        "memberAvatarAssociate" to "",
        "AreaCompareDetail" to "INDIVIDUA_FLOW_ANALYSE_COMMON,STANDARD_FLOW_ANALYSE_COMMON",
        "patrolReport" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "selectAvatar" to "",
        "cashierSnapshot" to "POS_BILL_MANAGER_COMMON",
        "otherPathrolStatisDetails" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "multiVideoPlay" to "",
        "STDShopDetail" to "STANDARD_FLOW_ANALYSE_COMMON",
        "patrolStatisticsCheckItemDetail" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "scoreSnapshotAssociation" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "AreaMap" to "HOTS_ANALYSIS",
        "inputNote" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "memberRegister" to "",
        "standCustomerFlowRank" to "STANDARD_FLOW_ANALYSE_COMMON",
        "ReportFinishOnTimeDetailList" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "attendanceNearbyShops" to "ATTENDANCE_COMMON",
        "cashierReportAlarm" to "POS_BILL_MANAGER_COMMON",
        "localVideoList" to "VIDEO_MONITORING",
        "memberEdit" to "",
        "reportPreview" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "taskStatistical" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "setting" to "",
        "OfflineDeviceStatDetail" to "",
        "photoEdit" to "",
        "templateSelect" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "individualPassengerFlowDetail" to "INDIVIDUA_FLOW_ANALYSE_COMMON",
        "cashierReport" to "POS_BILL_MANAGER_COMMON",
        "BusinessFunnel" to "ACCURATE_PASS_FLOW_COMMON",
        "reportProgress" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "PassengerFlowDetail" to "INDIVIDUA_FLOW_ANALYSE_COMMON,STANDARD_FLOW_ANALYSE_COMMON",
        "INVAreaDetail" to "INDIVIDUA_FLOW_ANALYSE_COMMON",
        "StandFunnel" to "STANDARD_BUSINESS_ANALYSE_COMMON",
        "FillForm" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "tasklist" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "StoreEdit" to "",
        "treeShopSelector" to "",
        "standPassengerFlow" to "STANDARD_FLOW_ANALYSE_COMMON",
        "memberList" to "",
        "ACCHoliDayDetail" to "ACCURATE_PASS_FLOW_COMMON",
        "realtimeVideoPatrol" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "AttentionLevel" to "HOTS_ANALYSIS",
        "selectTime" to "",
        "videoPhotoShooting" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "onsitePatrolVideo" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "taskSummaryReport" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "STDAreaDetail" to "STANDARD_FLOW_ANALYSE_COMMON",
        "selectRectifyPersion" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "BusinessTimeSelector" to "",
        "inputtaskName" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "realtimeVideoList" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "returnVisitRecord" to "",
        "interestedCarType" to "",
        "privacy" to "",
        "mine" to "",
        "shop" to "VIDEO_MONITORING",
        "INVHoliDayList" to "INDIVIDUA_FLOW_ANALYSE_COMMON",
        "Device" to "",
        "HeatMap" to "HOTS_ANALYSIS",
        "INVHoliDayDetail" to "INDIVIDUA_FLOW_ANALYSE_COMMON",
        "INVShopDetail" to "INDIVIDUA_FLOW_ANALYSE_COMMON",
        "IndexSelection" to "STANDARD_FLOW_ANALYSE_COMMON,INDIVIDUA_FLOW_ANALYSE_COMMON,ACCURATE_PASS_FLOW_COMMON",
        "LogisticsFilterActivity" to "LOGISTICS_OVERLAY_COMMON",
        "OperationAlarmAnalyze" to "",
        "filter" to "",
        "memberStatistics" to "",
        "patrolRectify" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "receptionList" to "",
        "patrolImageAlbum" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "chooseScore" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "recordedVideoPatrolList" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "pictureView" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "individualCustomerFlowRank" to "INDIVIDUA_FLOW_ANALYSE_COMMON",
        "store/executor" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "cashierPatrolList" to "POS_BILL_MANAGER_COMMON",
        "snapPatrolPictureReview" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "DutyPersonScoreStat" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "playLocalVideo" to "VIDEO_MONITORING",
        "timedCaptureDealHistoryDetail" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "videoPreview" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "AccFlowDwellTimeDistribution" to "ACCURATE_PASS_FLOW_COMMON",
        "editTag" to "",
        "STDHoliDayList" to "STANDARD_FLOW_ANALYSE_COMMON",
        "cashierPatrolDetail" to "POS_BILL_MANAGER_COMMON",
        "STDINVAreaDetail" to "STANDARD_FLOW_ANALYSE_COMMON,INDIVIDUA_FLOW_ANALYSE_COMMON",
        "ReportFinishOnTimeDetailListFilter" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "chooseHeat" to "HOTS_ANALYSIS",
        "OnlineDeviceManage" to "",
        "customerTrackingList" to "",
        "audit" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "patrolSelfPersonnelSetting" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "DeviceAlarmAnalyze" to "",
        "OperationAlarmAnalyzeTypes" to "",
        "Add avatar" to "",
        "customerContrast" to "INDIVIDUA_CUSTOMERS_ANALYSIS_COMMON",
        "netVideoPlay" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "OperationAlarmAnalyzeDetails" to "",
        "createTask" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "SimpleUserSelector" to "",
        "onsitePatrol" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "passengerFlowZoneDetail" to "STANDARD_FLOW_ANALYSE_COMMON,INDIVIDUA_FLOW_ANALYSE_COMMON",
        "patrolStatisticsStoreProblemDetail" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "StoreCompareDetail" to "STANDARD_FLOW_ANALYSE_COMMON,INDIVIDUA_FLOW_ANALYSE_COMMON",
        "Signature" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "patrolSelfScore" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "createTaskPreview" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "homeSettings" to "",
        "appFeatures" to "",
        "STDHoliDayDetail" to "STANDARD_FLOW_ANALYSE_COMMON",
        "patrolShopDetail" to "INSPECTION_MANAGEMENT,PROCESS_INSPECTION_COMMON",
        "standPassengerContrast" to "STANDARD_FLOW_ANALYSE_COMMON",
        "customerFlowBatchDetail" to "INDIVIDUA_FLOW_ANALYSE_COMMON",
        "StoreTagsFilter" to ""
    )

    /**
     * 类名对应的路由名，未配置时返回未标注提示
     */
    fun getRouterKey(className: String): String {
        // Looks up only the route key, with no resource access, so this works without a Context or
        // locale.
        val s = routNameMap[className]
        // For an unknown class, the marker text is returned in place of a key. No table holds that
        // text as a key, so passing it on to getAuthModuleCode gives null and to routNameMap2
        // gives nothing.
        return if (s == null) {
            "未标注页面:$className"
        } else s
    }

    fun getRealRouterName(className: String): String {
        // Same fallback as getMultiLanguageRouterName. The difference is that the locale comes
        // from MultiLanguageManager.getLanguageLocale() at call time instead of from the caller.
        var routerName = "未标注页面:$className"
        // Example: NewSpotActivity_check_in resolves through attendanceNearbyShops to
        // R.string.str_attendance_nearby_stores. An unregistered class becomes the empty key,
        // misses routNameMap2 and keeps the fallback.
        routNameMap2[routNameMap[className] ?: ""]?.let {
            // The resource id comes from R, and getString reads it from the Resources returned for
            // the language locale.
            routerName = MultiLanguageManager.getLocaleResource(
                MyApp.mContext,
                MultiLanguageManager.getLanguageLocale()
            )
                .getString(it)
        }
        // Like the other title lookup, this never returns null; callers detect an unmapped page
        // only by the marker prefix.
        return routerName
    }

    /**
     * Fills routNameMap first and routNameMap2 second. A later put on a key already in the same
     * map replaces the earlier value, so within each block the last entry for a key wins.
     */
    init {
        // 关键路由名
        routNameMap.put("HomePageConfigActivity", "homeSettings")
        routNameMap.put("DraftListActivity", "draftList")
        // DeviceListContainerFragment maps to shop, whose routerAuthCodeMap entry is
        // VIDEO_MONITORING.
        routNameMap.put("DeviceListContainerFragment", "shop")
        routNameMap.put("HomeDesktopFragment", "work")
        routNameMap.put("MineFragment", "mine")
        routNameMap.put("NewTaskListActivity", "tasklist")
        routNameMap.put("HomeMainFragment", "home")
        routNameMap.put("MainActivity", "home")
        // DeviceListActivityNew maps to realtimeVideoList, whose permission entry is the
        // inspection pair. The result therefore depends on processInspectionCommon.
        routNameMap.put("DeviceListActivityNew", "realtimeVideoList")
        // NewSpotActivity appears three times: bare, and with the _check_in and _selfcheck
        // suffixes. A plain class-name lookup hits only the bare entry, so callers must append the
        // suffix to reach the attendance or self-check route.
        routNameMap.put("NewSpotActivity", "onsitePatrolNearbyShops")
        routNameMap.put("NewSpotActivity_check_in", "attendanceNearbyShops")
        routNameMap.put("NewSpotActivity_selfcheck", "selfCheckNearbyShops")
        // Suffix spelling matters. NewSpotShopActivity_spotShop and the later
        // NewSpotShopActivity_selfCheck differ in case from NewSpotActivity_selfcheck, and all
        // lookups are case-sensitive.
        routNameMap.put("NewSpotShopActivity_spotShop", "onsitePatrol")
        routNameMap.put("NewShopReportActivity", "patrolReport")
        routNameMap.put("PatrolStatisticsActivity", "patrolStatistics")
        // VideoShopActivity maps to recordedVideoPatrolList, which has its own title resource and
        // the inspection permission pair.
        routNameMap.put("VideoShopActivity", "recordedVideoPatrolList")

        // CustomerTrackingActivity maps to customerTrackingList, which has a title resource and an
        // empty permission entry.
        routNameMap.put("CustomerTrackingActivity", "customerTrackingList")
        routNameMap.put("UploadVideoActivity", "videoUpload")
        routNameMap.put("LocalVideoListActivity", "localVideoList")
        routNameMap.put("PatrolVideoReportListActivity", "onsitePatrolVideo")
        routNameMap.put("ShopGalleryActivity", "patrolImageAlbum")
        routNameMap.put("CashierPicActivity", "cashierSnapshot")
        routNameMap.put("PhotoGalleryActivity", "onlineStoreSnapshot")
        // CusFlowActivity is keyed by flow mode: _STANDARD_ACCURATE, _STANDARD and _ACCURATE each
        // get their own route, and the bare name later maps to cusFlowActivity. Example:
        // CusFlowActivity_STANDARD gives standPassengerFlow, whose permission code is
        // STANDARD_FLOW_ANALYSE_COMMON.
        routNameMap.put("CusFlowActivity_STANDARD_ACCURATE", "PassengerFlowDetail")
        routNameMap.put("CusFlowActivity_STANDARD", "standPassengerFlow")
        routNameMap.put("CusFlowActivity_ACCURATE", "individualPassengerFlowDetail")
        // CusFlowCompareActivity_NORMAL maps to PassengerFlowContrast, whose permission entry
        // lists two flow codes. The bare CusFlowCompareActivity later maps to
        // standPassengerContrast, a single-code route.
        routNameMap.put("CusFlowCompareActivity_NORMAL", "PassengerFlowContrast")
        routNameMap.put("CusFlowCompareActivity_STANDARD", "standPassengerContrast")
        routNameMap.put("CusFlowCompareActivity_ACCURATE", "individualPassengerFlowContrast")

        // Member screens. Their route keys all have title resources and empty permission entries,
        // so getAuthModuleCode returns null for them.
        routNameMap.put("MemberListActivity", "memberList")
        routNameMap.put("VipAnalyActivity", "memberStatistics")
        routNameMap.put("ToStoreInformActivity", "visitRecord")
        routNameMap.put("MemberAutoRegisterListActivity", "memberAvatarAssociate")


        // DynamicActivity maps to homeMessages, and EditDataActivity to data. Each has a title
        // resource and an empty permission entry.
        routNameMap.put("DynamicActivity", "homeMessages")
        routNameMap.put("AlterPwdActivity", "changePassWord")
        routNameMap.put("IdeaActivity", "feedback")
        routNameMap.put("AboutActivity", "aboutNorbeTro")
        routNameMap.put("EditDataActivity", "data")
        routNameMap.put("ConfigActivity", "setting")
        // LiveDashboardFragment maps to realtime. Its permission entry lists the standard,
        // individual and accurate flow codes together.
        routNameMap.put("LiveDashboardFragment", "realtime")
        routNameMap.put("InspectionWayActivity", "selectPatrolType")
        routNameMap.put("TemplateSelectorActivity", "treeTemplateSelector")
        routNameMap.put("MemberAutoRegisterActivity", "acknowledgmentMessage")
        // Both map screens share location, so they get the same title and the same empty
        // permission entry.
        routNameMap.put("MapLocationActivity", "location")
        routNameMap.put("MapLocationSelectorActivity", "location")
        routNameMap.put("VideoGalleryActivity", "oldVideoAlbum")
        // VideoPlayActivityV3 maps to videoPatrol, while VideoPlayActivityV4 later maps to
        // realtimeVideoPatrol. Both carry the inspection permission pair.
        routNameMap.put("VideoPlayActivityV3", "videoPatrol")
        // Cashier screens map to routes whose permission entry is POS_BILL_MANAGER_COMMON, a
        // single code returned unchanged.
        routNameMap.put("PosWarningListActivity", "cashierAlarm")
        routNameMap.put("CashierPollingActivity", "cashierPatrolList")
        routNameMap.put("CashierInspectionReportListActivity", "cashierReportAlarm")
        // The bare CusFlowCompareActivity maps to standPassengerContrast, whose only permission
        // code is STANDARD_FLOW_ANALYSE_COMMON.
        routNameMap.put("CusFlowCompareActivity", "standPassengerContrast")
        routNameMap.put("CusFlowUnitActivity", "customerAnalysis")
        routNameMap.put("CusUnitCompareActivity", "customerContrast")
        routNameMap.put("BatchFlowActivity", "batchPassengerFlow")
        routNameMap.put("CreateTaskActivity", "createTask")
        routNameMap.put("DeviceInfoActivity", "deviceInfomation")
        // IMGGalleryActivity maps to preview, which has a title resource but no routerAuthCodeMap
        // entry, so getAuthModuleCode returns null for it.
        routNameMap.put("IMGGalleryActivity", "preview")
        routNameMap.put("ShopListActivity", "storeList")
        routNameMap.put("RegisterActivity", "memberRegister")

        // Twelve filter screens, counting StoreSelfCheckScreenActivity further down, all map to
        // filter. They share one title and the empty permission entry.
        routNameMap.put("CustomerFilterActivity", "filter")
        routNameMap.put("ToStoreInformFilterActivity", "filter")
        routNameMap.put("StoreArrivalFilterActivity", "filter")
        routNameMap.put("VideoGalleryFilterActivityV2", "filter")
        routNameMap.put("CashierInspectionReportFilterActivity", "filter")
        routNameMap.put("PatrolOnceReportFilterActivity", "filter")
        routNameMap.put("CashierPollingFilterActivity", "filter")
        routNameMap.put("VideoGalleryFilterActivity", "filter")
        routNameMap.put("TaskFilterActivity", "filter")
        routNameMap.put("FilterActivity", "filter")
        routNameMap.put("PatrilStatisticsScreenActivity", "filter")
        // PatrolBehaviorStoreCoverageDetailActivity maps to a route that has both a title resource
        // and the inspection permission pair.
        routNameMap.put("PatrolBehaviorStoreCoverageDetailActivity", "patrolBehaviorStoreCoverageDetail")
        routNameMap.put("PatrolStatisticsIndicationDetailActivity", "patrolShopDetail")
        routNameMap.put("TimeCaptureActivity", "snapPatrolTaskList")
        routNameMap.put("MemberEditActivity", "memberEdit")
        routNameMap.put("CloudVideoScannerActivity", "netVideoPlay")//云端视频播放

        // snapPatrol has a title resource but no routerAuthCodeMap entry.
        routNameMap.put("PicWaterMarkActivity", "snapPatrol")


        // LoginActivity maps to login, whose permission entry is empty.
        // InputEnterpriseCodeActivity maps to forgotpsw, which has a title resource but no
        // permission entry.
        routNameMap.put("LoginActivity", "login")
        routNameMap.put("InputEnterpriseCodeActivity", "forgotpsw")
        routNameMap.put("PrivacyActivity", "privacy")
        routNameMap.put("PlanCaptureActivity", "snapPatrolPictureList")
        routNameMap.put("TimeSnapshotActivity", "snapPatrolPictureReview")
        routNameMap.put("StoreSelectorActivity", "treeShopSelector")
        // The _Area suffix selects the area-tree route, while the bare StoreSelectorActivity
        // selects the shop tree.
        routNameMap.put("StoreSelectorActivity_Area", "treeAreaSelector")
        // storeinforRegis and memberDetails have title resources but no permission entries.
        routNameMap.put("ToStoreInformRegisterActivity", "storeinforRegis")
        routNameMap.put("MemberCommonDetailActivity", "memberDetails")
        routNameMap.put("PhotoViewActivity", "pictureView")
        routNameMap.put("PicScannerActivity", "pictureView")
        // VideoPlayActivityV4 maps to realtimeVideoPatrol, titled by
        // R.string.str_realtime_VideoPatrol.
        routNameMap.put("VideoPlayActivityV4", "realtimeVideoPatrol")
        routNameMap.put("ReturnCustomerInfoActivity", "returnCustomerinfo")
        routNameMap.put("HeadRegisterActivity", "headRegister")
        routNameMap.put("NewHotSpotActivity", "newHotspot")
        routNameMap.put("SelectTimeActivity", "selectTime")
        routNameMap.put("MovingAnalyzeActivity", "movementLineAnalysis")
        routNameMap.put("NewShopReportDetailsActivity", "shopReportdetails")

        // PatrolReportDetailActivityV2 shares shopReportdetails with NewShopReportDetailsActivity.
        // ReportPreviewActivity and ReportPreviewActivityOrigin likewise share reportPreview.
        routNameMap.put("PatrolReportDetailActivityV2", "shopReportdetails")
        routNameMap.put("InPutTaskNameActivity", "inputtaskName")
        routNameMap.put("CashierReportSubmitActivity", "cashierPatrolDetail")
        routNameMap.put("PatrolBehaviorTaskCategoryDetailActivity", "patrolbeahaviorTask")
        routNameMap.put("ReportPreviewActivity", "reportPreview")
        routNameMap.put("ReportPreviewActivityOrigin", "reportPreview")
        // kotPicchoose has a title resource and no permission entry.
        routNameMap.put("KotPicChooseActivity", "kotPicchoose")
        routNameMap.put(
            "CashierInspectionReportDetailsActivity", "cashierReport"
        )
        routNameMap.put("RegularListActivityBak", "receptionList")
        routNameMap.put("IMGEditLocalActivity", "photoEdit")
        routNameMap.put("AddRemarkActivity", "inputNote")
        routNameMap.put("CheckPeopleActivity", "treeUserSelector")
        // InSpectionWayDialogActivitty shares selectPatrolType with InspectionWayActivity, so both
        // resolve to one title and one permission result.
        routNameMap.put("InSpectionWayDialogActivitty", "selectPatrolType")
        routNameMap.put("NewTaskDetailsActivity", "taskDetail")
        routNameMap.put("ConfirmMemberAvatarActivity", "memberAvatarConfirm")
        routNameMap.put("PersonSelectionActivity", "selectRectifyPersion")//巡店整改选择负责人
        // FourScreenVideoActivity maps to multiVideoPlay, whose permission entry is empty.
        routNameMap.put("FourScreenVideoActivity", "multiVideoPlay")
        routNameMap.put("WebViewPdfActivity", "appFeatures")
        routNameMap.put(
            "TemplateChildrenChooseActivityV2", "chooseScore"
        )//巡店模版扣分项多级选择
        routNameMap.put("GuideActivity", "guidepage")
        routNameMap.put("PatrolBehaviorTaskFinishDetailActivity", "patrolTaskFinishDetails")
        routNameMap.put("PatrolStatisticsOtherDetailActivity", "otherPathrolStatisDetails")
        // CusFlowCompareDetailActivity is split by scope suffix: _GROUP gives AreaCompareDetail
        // and _STORE gives StoreCompareDetail. Both list two flow permission codes.
        routNameMap.put("CusFlowCompareDetailActivity_GROUP", "AreaCompareDetail")
        routNameMap.put("CusFlowCompareDetailActivity_STORE", "StoreCompareDetail")
        routNameMap.put("PatrolVideoListActivity", "patroVideoList")//模版巡店视频列表
        routNameMap.put("VideoPreviewActivity", "videoPreview")//模版预览视频
        // CusFlowTableDetailActivity keys combine a mode (_STANDARD_ACCURATE, _STANDARD,
        // _ACCURATE) with a scope (_GROUP, _STORE), six keys in all. Example: _ACCURATE_STORE
        // gives INVShopDetail, titled by R.string.str_indivi_shop_flow_detail, with permission
        // INDIVIDUA_FLOW_ANALYSE_COMMON.
        routNameMap.put("CusFlowTableDetailActivity_STANDARD_ACCURATE_GROUP", "STDINVAreaDetail")
        routNameMap.put("CusFlowTableDetailActivity_STANDARD_GROUP", "STDAreaDetail")
        routNameMap.put("CusFlowTableDetailActivity_ACCURATE_GROUP", "INVAreaDetail")
        routNameMap.put("CusFlowTableDetailActivity_STANDARD_ACCURATE_STORE", "STDINVShopDetail")
        routNameMap.put("CusFlowTableDetailActivity_STANDARD_STORE", "STDShopDetail")
        routNameMap.put("CusFlowTableDetailActivity_ACCURATE_STORE", "INVShopDetail")
        // BatchFlowTableDetailActivity is split by _ACCURATE and _ACC_FLOW, which map to
        // individual-flow and accurate-flow batch detail routes respectively.
        routNameMap.put("BatchFlowTableDetailActivity_ACCURATE", "customerFlowBatchDetail")

        routNameMap.put(
            "BatchFlowTableDetailActivity_ACC_FLOW", "AccCustomerFlowBatchDetail"
        )

        // VideoRecordV2 maps to videoPhotoShooting, titled by R.string.viedeoRecord.
        routNameMap.put("VideoRecordV2", "videoPhotoShooting")
        routNameMap.put("ChooseHeatActivity", "chooseHeat")
        routNameMap.put("CustomerListActivity", "carCustomerList")
        routNameMap.put("LocalVideoPlayActivity", "localVideoPlay")
        // CloudVideoFullScreenActivit is split by source, _local and _url, and each suffix has its
        // own title resource.
        routNameMap.put(
            "CloudVideoFullScreenActivit_local", "playLocalVideo"
        )
        routNameMap.put(
            "CloudVideoFullScreenActivit_url", "videoUploadPlay"
        )
        routNameMap.put(
            "CaptureScoreActivityV2", "scoreSnapshotAssociation"
        )
        routNameMap.put("UserSelectorActivity", "treeUserSelector")
        routNameMap.put("CusUnitInStoreDetailActivity", "cusUnitInStoreDetail")
        routNameMap.put(
            "PatrolBehaviorDurationDetailActivity", "patrolBehaviorDurationDetail"
        )
        // The bare CusFlowActivity key maps to cusFlowActivity and is used when no mode suffix is
        // appended. It has a title resource but no permission entry.
        routNameMap.put(
            "CusFlowActivity", "cusFlowActivity"
        )

        routNameMap.put("PatrolRectifyActivity", "patrolRectify")
        // Three audit screens share audit, so they resolve to one title and the inspection
        // permission pair.
        routNameMap.put("RePortAuditActivity", "audit")
        routNameMap.put("ReportAuditWithVideoActivity", "audit")
        routNameMap.put("CruiseShopAuditActivity", "audit")
        routNameMap.put("RectifyVerifyDetailActivity", "rectifyVerifyDetail")
        routNameMap.put(
            "PatrolStatisticsCheckItemDetailActivity", "patrolStatisticsCheckItemDetail"
        )
        routNameMap.put(
            "PatrolStatisticsStoreProblemDetailActivity", "patrolStatisticsStoreProblemDetail"
        )
        routNameMap.put("TagsActivity", "editTag")
        routNameMap.put("SaleAssociatedActivity", "associatedSalesList")
        routNameMap.put(
            "MemberRevisitRecordActivity", "returnVisitRecord"
        )//会员回访记录

        routNameMap.put("CarModelListActivity", "interestedCarType")//意向车型
        routNameMap.put("TaskCollectReportActivity", "taskSummaryReport")//任务汇总上报
        routNameMap.put(
            "TemplateListDialogActivity", "templateSelect"
        )//巡店-模板选择弹框
        routNameMap.put("CreateArchiveActivity", "carArchive")//新增车辆档案
        routNameMap.put(
            "DealRecordActivity", "timedCaptureDealHistory"
        )//提成截屏参与记录
        routNameMap.put(
            "DealRecordDetailActivity", "timedCaptureDealHistoryDetail"
        )//提成截屏参与记录详情
        // The three hotspot screens map to AreaMap, HeatMap and AttentionLevel, each with
        // HOTS_ANALYSIS as its only permission code.
        routNameMap.put("HotSpotAreaActivity", "AreaMap")//热点地图分区
        routNameMap.put("HotSpotStoreActivity", "HeatMap")//热点地图客流变化
        routNameMap.put("HotSpotCompareActivity", "AttentionLevel")//热点地图关注度比较
        routNameMap.put("WaitRevisitTodayActivity", "TodayToWaiting")//待回访列表
        routNameMap.put("LogisticsDetailActivity", "LogisticsOverlayDetail")//通知详情
        routNameMap.put("LogisticsListActivity", "LogisticsOverlayList")//通知列表
        // Key and value are the same string here. The route LogisticsFilterActivity has its own
        // title resource and the permission code LOGISTICS_OVERLAY_COMMON.
        routNameMap.put(
            "LogisticsFilterActivity", "LogisticsFilterActivity"
        )//通知过滤页面
        // CusFlowRankActivity suffixes are spelled _individual, _stand and, further down,
        // _Accurate. Each must match exactly to reach its rank route.
        routNameMap.put(
            "CusFlowRankActivity_individual", "individualCustomerFlowRank"
        )//个体客流排行
        routNameMap.put(
            "CusFlowRankActivity_stand", "standCustomerFlowRank"
        )//标准客流排行


        routNameMap.put(
            "CusFlowRankIndexSelectionActivity", "IndexSelection"
        )//客流排行指标选择

        // EditAdditionInfoActivity maps to EditAdditionalInformation, whose permission entry is
        // empty.
        routNameMap.put("EditAdditionInfoActivity", "EditAdditionalInformation")

        routNameMap.put("CommentActivity", "reportComment")

        routNameMap.put("StoreSummaryActivity", "StoreSummary")
        routNameMap.put("PatrolScoreMarkActivity", "patrolSelfScore")
        // NewSpotShopActivity_selfCheck and the later SelfCheckingActivity both resolve to
        // patrolSelf.
        routNameMap.put("NewSpotShopActivity_selfCheck", "patrolSelf")

        routNameMap.put("StoreStatisticsActivity", "taskStatistical")
        routNameMap.put("TaskPreviewActivity", "createTaskPreview")
        // Both user selectors share patrolSelfPersonnelSetting.
        routNameMap.put("MultiUserSelectorActivity", "patrolSelfPersonnelSetting")
        routNameMap.put("BatchUserSelectorActivity", "patrolSelfPersonnelSetting")
        // TaskDetailsActivity shares taskDetail with NewTaskDetailsActivity.
        routNameMap.put("TaskDetailsActivity", "taskDetail")
        routNameMap.put("PersonnelDetailsActivity", "TaskPersonnelStatisticalDetail")
        routNameMap.put("StoreSelfCheckScreenActivity", "filter")

        // TaskCreateActivity gives createTask, the same route as CreateTaskActivity, while its
        // _edit variant gives editTask with its own title.
        routNameMap.put("TaskCreateActivity", "createTask")
        routNameMap.put("TaskCreateActivity_edit", "editTask")
        // The route key store/executor contains a slash. It is an ordinary string key and is
        // matched as is in all three tables.
        routNameMap.put("StoreStatisticsActivity_executors", "store/executor")

        routNameMap.put("StoreContactFilterActivity", "StoreContactFilter")
        routNameMap.put("AccFlowOverviewActivity", "AccFlowOverview")
        routNameMap.put("AccFlowTableDetailsActivity", "AccFlowTableDetails")
        routNameMap.put("VisitsChurnRateActivity", "AccFlowDwellTimeDistribution")
        routNameMap.put("CusFlowRankActivity_Accurate", "AccFlowRank")
        // PatrolFormActivity maps to FillForm and SignatureActivity to Signature. Both carry the
        // inspection permission pair.
        routNameMap.put("PatrolFormActivity", "FillForm")

        routNameMap.put("SignatureActivity", "Signature")

        routNameMap.put("DeviceListSummaryActivity", "Device")

        routNameMap.put("SelfCheckingActivity", "patrolSelf")

        // Attendance screens map to CheckMain, CheckCommit and CheckRecord, each with
        // ATTENDANCE_COMMON as its only permission code.
        routNameMap.put("CheckInActivity", "CheckMain")
        routNameMap.put("CheckInCommitActivity", "CheckCommit")
        routNameMap.put("CheckInRecordsActivity", "CheckRecord")
        routNameMap.put("PatrolLiablePersonDetailsActivity", "DutyPersonScoreStat")
        routNameMap.put("PatrolScoreImportanceDetailsActivity", "RedYellowLineScoreStat")


        // AccFlowBusinessFunnelActivity maps to BusinessFunnel, whose permission code is
        // ACCURATE_PASS_FLOW_COMMON, unlike the standard and individual funnels below.
        routNameMap.put("AccFlowBusinessFunnelActivity", "BusinessFunnel")
        routNameMap.put("SimpleUserSelectorActivity", "SimpleUserSelector")
        routNameMap.put("DepartmentSelectorActivity", "DepartmentSelector")
        routNameMap.put("NewBatchFlowActivity", "AccBatchFlow")
        routNameMap.put("AccFlowUnitActivity", "AccCustomerAnalyze")
        routNameMap.put("AccCusUnitCompareActivity", "AccCustomerCompare")
        routNameMap.put("OnlineDeviceManageActivity", "OnlineDeviceManage")
        routNameMap.put("DeviceAlarmAnalyzeActivity", "DeviceAlarmAnalyze")
        routNameMap.put("DeviceAlarmTableDetailActivity", "DeviceAlarmAnalyzeDetails")
        routNameMap.put("OperationAlarmAnalyzeActivity", "OperationAlarmAnalyze")
        routNameMap.put(
            "OperationAlarmTableActivity", "OperationAlarmAnalyzeDetails"
        )
        routNameMap.put(
            "OperationAlarmTypeTableActivity", "OperationAlarmAnalyzeTypes"
        )

        routNameMap.put("OperationAlarmDetailTableActivity",
            "OperationAlarmAnalyzeTypeDetails"
        )
        // StandFunnel and IndividuaFunnel carry the business-analysis codes
        // STANDARD_BUSINESS_ANALYSE_COMMON and INDIVIDUA_BUSINESS_ANALYSE_COMMON.
        routNameMap.put("StandFlowFunnelActivity", "StandFunnel")
        routNameMap.put("IndividualFlowFunnelActivity", "IndividuaFunnel")
        routNameMap.put("InStoreAreaFlowActivity", "AccInStoreArea")
        routNameMap.put("PatrolReportStatFilterActivity", "ReportFinishOnTimeDetailListFilter")
        routNameMap.put("PatrolReportStatListActivity", "ReportFinishOnTimeDetailList")
        routNameMap.put("StaffPatrolOverdueListActivity", "StaffPatrolOverdueDetailList")
        routNameMap.put("DeviceStatListActivity", "OfflineDeviceStatDetail")
        routNameMap.put("StoreEditActivity", "StoreEdit")
        routNameMap.put("BusinessTimeSelectorActivity", "BusinessTimeSelector")
        routNameMap.put("StoreFilterTagActivity", "StoreTagsFilter")
        //区域人流分类详情
        routNameMap.put("IndoorAreaFlowActivity", "passengerFlowZoneDetail")

        // CusHolidayFlowActivity and its detail screen are split by _FLOW, _ACCURATE and
        // _ACC_FLOW_HEAT into the STD, INV and ACC holiday routes. Example:
        // CusHolidayFlowDetailActivity_ACC_FLOW_HEAT gives ACCHoliDayDetail, with permission
        // ACCURATE_PASS_FLOW_COMMON.
        routNameMap.put("CusHolidayFlowActivity_FLOW", "STDHoliDayList")
        routNameMap.put("CusHolidayFlowActivity_ACCURATE", "INVHoliDayList")
        routNameMap.put("CusHolidayFlowActivity_ACC_FLOW_HEAT", "ACCHoliDayList")
        routNameMap.put("CusHolidayFlowDetailActivity_FLOW", "STDHoliDayDetail")
        routNameMap.put("CusHolidayFlowDetailActivity_ACCURATE", "INVHoliDayDetail")
        routNameMap.put("CusHolidayFlowDetailActivity_ACC_FLOW_HEAT", "ACCHoliDayDetail")
        routNameMap.put("MessageNotificationActivity", "messageNotificationSettings")
        routNameMap.put("ReportScheduleActivity", "reportProgress")
        // AddDeviceSelectorActivity reuses the treeShopSelector route, so it gets the shop-tree
        // title.
        routNameMap.put("AddDeviceSelectorActivity", "treeShopSelector")
        // The device-setup routes from here down (bindDevice, readyDevice, linkNetWork,
        // configSuccess, configError) have title resources but no routerAuthCodeMap entries.
        // getAuthModuleCode returns null for them.
        routNameMap.put("AddDeviceActivity", "bindDevice")

        routNameMap.put("ConfigDevicePrepareActivity", "readyDevice")
        routNameMap.put("ConfigDeviceMainActivity", "linkNetWork")
        routNameMap.put("ConfigDeviceSuccessActivity", "configSuccess")
        routNameMap.put("ConfigDeviceFailActivity", "configError")
        // 多语言路由名
        routNameMap2.put("readyDevice", R.string.router_prepare_config_device)
        routNameMap2.put("linkNetWork", R.string.router_link_device)
        routNameMap2.put("configSuccess", R.string.router_config_device_ok)
        routNameMap2.put("configError", R.string.router_config_device_fail)

        routNameMap2.put("bindDevice", R.string.str_add_device)
        routNameMap2.put("reportProgress", R.string.str_report_schedule)
        routNameMap2.put("messageNotificationSettings", R.string.msg_notification_settings)
        routNameMap2.put("STDHoliDayList", R.string.stand_holiday_flow_list)//标准流量：节假日人流分时列表
        routNameMap2.put("INVHoliDayList", R.string.accurate_holiday_flow_list)//个体人流：节假日人流分时列表
        routNameMap2.put("ACCHoliDayList", R.string.acc_holiday_flow_list)//准确客流：节假日人流分时列表
        routNameMap2.put("STDHoliDayDetail", R.string.stand_holiday_flow_details)//节假日客流详情--标准客流
        routNameMap2.put("INVHoliDayDetail", R.string.accurate_holiday_flow_details)//节假日客流详情--个体模式
        routNameMap2.put("ACCHoliDayDetail", R.string.acc_holiday_flow_details)//节假日客流详情--准确客流

        routNameMap2.put("StoreEdit", R.string.store_edit)//店铺编辑
        routNameMap2.put("BusinessTimeSelector", R.string.business_time_select)//营业时间选择
        routNameMap2.put("StoreTagsFilter", R.string.store_tags_filter)//门店标签筛选

        routNameMap2.put("OfflineDeviceStatDetail", R.string.offline_device_stat_detail)//离线设备统计明细
        routNameMap2.put("StaffPatrolOverdueDetailList", R.string.staff_patrol_overdue_detail_list)//员工巡店逾期明细列表
        routNameMap2.put("ReportFinishOnTimeDetailList", R.string.report_finish_on_time_detail_list)//提交及时完成情况明细列表
        routNameMap2.put(
            "ReportFinishOnTimeDetailListFilter",
            R.string.report_finish_on_time_detail_list_filter
        )//提交及时完成情况明细列表筛选弹层
        // Accurate-flow routes in this block pair with routerAuthCodeMap entries that hold the
        // single code ACCURATE_PASS_FLOW_COMMON.
        routNameMap2.put("AccInStoreArea", R.string.acc_instore_area)//准确客流店內区域流量
        routNameMap2.put("IndividuaFunnel", R.string.individua_funnel)//个体客流漏斗
        routNameMap2.put("StandFunnel", R.string.stand_funnel)//标准客流漏斗
        routNameMap2.put(
            "OperationAlarmAnalyzeTypeDetails",
            R.string.operation_alarm_analyze_type_details
        )  //运营告警分析类型明细
        routNameMap2.put(
            "OperationAlarmAnalyzeTypes",
            R.string.operation_alarm_analyze_types
        ) //运营告警分析类型
        routNameMap2.put(
            "OperationAlarmAnalyzeDetails",
            R.string.operation_alarm_analyze_details
        )//运营告警分析明细
        routNameMap2.put(
            "OperationAlarmAnalyze",
            R.string.operation_alarm_analyze
        )//运营告警分析
        routNameMap2.put(
            "DeviceAlarmAnalyzeDetails",
            R.string.device_alarm_analyze_details
        )//设备告警分析明细
        // DeviceAlarmAnalyze and the operation-alarm routes around it have titles here and empty
        // permission entries.
        routNameMap2.put("DeviceAlarmAnalyze", R.string.device_alarm_analyze)//设备告警分析
        routNameMap2.put("OnlineDeviceManage", R.string.online_device_manage)//在线设备管理
        routNameMap2.put("AccCustomerCompare", R.string.acc_customer_compare)//准确模式客流分析-店铺对比
        routNameMap2.put("AccCustomerAnalyze", R.string.acc_customer_analyze)//准确模式客流分析
        routNameMap2.put("AccBatchFlow", R.string.acc_batch_flow)//准确模式多店客流
        routNameMap2.put("DepartmentSelector", R.string.department_selector)//部门选择
        routNameMap2.put("SimpleUserSelector", R.string.simple_user_selector)//人员选择
        routNameMap2.put("BusinessFunnel", R.string.business_funnel)//业务漏斗
        routNameMap2.put(
            "RedYellowLineScoreStat",
            R.string.red_yellow_line_score_stat
        )//巡店管理-红 黄 线问题条数统计
        routNameMap2.put("DutyPersonScoreStat", R.string.duty_person_score_stat)//巡店管理-责任人红 黄 线问题条数统计
        routNameMap2.put("CheckRecord", R.string.check_record)//考勤-打卡记录
        routNameMap2.put("CheckCommit", R.string.check_commit)//考勤-打卡提交
        routNameMap2.put("CheckMain", R.string.check_main)//考勤-考勤助手
        routNameMap2.put("onsitePatrolNearbyShops", R.string.nearby_stores)//巡店-实地巡店-附近门店
        routNameMap2.put("selfCheckNearbyShops", R.string.str_self_check_nearby_stores)//附近门店
        routNameMap2.put("attendanceNearbyShops", R.string.str_attendance_nearby_stores)//附近门店

        // Device is the route of DeviceListSummaryActivity, and its permission entry is empty.
        routNameMap2.put("Device", R.string.device_list_summary)


        routNameMap2.put("FillForm", R.string.patrol_fill_form)
        routNameMap2.put("Signature", R.string.patrol_signature)
        routNameMap2.put("AccFlowRank", R.string.acc_flow_rank)//准确模式-客流排行
        routNameMap2.put(
            "AccFlowDwellTimeDistribution",
            R.string.acc_flow_dwell_time_distribution
        )//准确模式停留时间分布
        routNameMap2.put("AccFlowTableDetails", R.string.acc_flow_table_details)//准确客流-客流明细
        routNameMap2.put("AccFlowOverview", R.string.acc_flow_overview)//准确客流-概况
        // store/executor gets its title here, matching the route that
        // StoreStatisticsActivity_executors maps to.
        routNameMap2.put("store/executor", R.string.router_store_executor)

        routNameMap2.put(
            "TaskPersonnelStatisticalDetail",
            R.string.personnel_details
        )//巡店-任务巡店统计-人员明细
        // patrolSelf serves both NewSpotShopActivity_selfCheck and SelfCheckingActivity.
        routNameMap2.put("patrolSelf", R.string.patrol_self_check)//巡店-自查
        routNameMap2.put("patrolSelfScore", R.string.patrol_self_score)//巡店自查打分
        routNameMap2.put("StoreSummary", R.string.store_info)//巡店-门店汇总
        routNameMap2.put("LogisticsFilterActivity", R.string.router_name_logistics_filter)//通知筛选
        routNameMap2.put("LogisticsOverlayDetail", R.string.router_name_logistics_overlay)//通知
        routNameMap2.put("LogisticsOverlayList", R.string.router_name_logistics_overlay_list)//通知列表页面
        routNameMap2.put("TodayToWaiting", R.string.Waiting_visit_today_xml)
        routNameMap2.put("HeatMap", R.string.str_heat_map_router)
        routNameMap2.put("AreaMap", R.string.str_area_map_router)
        routNameMap2.put("AttentionLevel", R.string.str_attention_compare_router)
        routNameMap2.put(
            "timedCaptureDealHistory",
            R.string.timedCaptureDealHistory
        )//提成截屏参与记录
        routNameMap2.put(
            "timedCaptureDealHistoryDetail",
            R.string.timedCaptureDealHistoryDetail
        )//提成截屏参与记录详情


        // netVideoPlay is the route of CloudVideoScannerActivity and carries the inspection
        // permission pair.
        routNameMap2.put("netVideoPlay", R.string.netVideoPlay)//云端视频播放


        routNameMap2.put("carArchive", R.string.carArchive)//新增车辆档案

        routNameMap2.put("taskSummaryReport", R.string.taskSummaryReport)//任务汇总上报
        routNameMap2.put("recordedVideoPatrolList", R.string.recordedVideoPatrolList) //录屏巡店
        routNameMap2.put("editTag", R.string.editTag)//标签管理


        routNameMap2.put("associatedSalesList", R.string.associatedSalesList)//跟进销售列表
        routNameMap2.put("returnVisitRecord", R.string.returnVisitRecord)

        routNameMap2.put("interestedCarType", R.string.interestedCarType)//意向车型

        routNameMap2.put(
            "patrolStatisticsStoreProblemDetail",
            R.string.patrolStatisticsStoreProblemDetail
        )
        routNameMap2.put("rectifyVerifyDetail", R.string.rectifyVerifyDetail)

        routNameMap2.put(
            "patrolStatisticsCheckItemDetail",
            R.string.patrolStatisticsCheckItemDetail
        )
        // cusFlowActivity gives the bare CusFlowActivity class a title when no mode suffix is
        // used.
        routNameMap2.put("cusFlowActivity", R.string.cusFlowActivity)
        routNameMap2.put("patrolRectify", R.string.patrolRectify)

        routNameMap2.put("audit", R.string.audit)
        routNameMap2.put("cusUnitInStoreDetail", R.string.cusUnitInStoreDetail)
        routNameMap2.put(
            "scoreSnapshotAssociation",
            R.string.scoreSnapshotAssociation
        )
        routNameMap2.put(
            "patrolBehaviorDurationDetail",
            R.string.patrolBehaviorDurationDetail
        )

        // localVideoPlay is the route of LocalVideoPlayActivity. playLocalVideo and
        // videoUploadPlay below serve the two CloudVideoFullScreenActivit variants.
        routNameMap2.put("localVideoPlay", R.string.localVideoPlay)
        routNameMap2.put("videoUploadPlay", R.string.str_video_upload_play)
        routNameMap2.put("playLocalVideo", R.string.str_play_local_video)
        routNameMap2.put("chooseHeat", R.string.chooseHeat)
        routNameMap2.put("customerFlowBatchDetail", R.string.batchFlowTableDetails)
        routNameMap2.put(
            "AccCustomerFlowBatchDetail",
            R.string.str_acc_batch_flow_table_detail
        )
        routNameMap2.put("passengerFlowZoneDetail", R.string.passengerFlowZoneDetail)

        routNameMap2.put("STDINVAreaDetail", R.string.str_normal_area_flow_detail)
        routNameMap2.put("STDAreaDetail", R.string.str_stand_area_flow_detail)
        routNameMap2.put("INVAreaDetail", R.string.str_indivi_area_flow_detail)
        routNameMap2.put("STDINVShopDetail", R.string.str_normal_shop_flow_detail)
        routNameMap2.put("STDShopDetail", R.string.str_stand_shop_flow_detail)
        routNameMap2.put("INVShopDetail", R.string.str_indivi_shop_flow_detail)

        // videoPhotoShooting takes its title from R.string.viedeoRecord.
        routNameMap2.put("videoPhotoShooting", R.string.viedeoRecord)
        routNameMap2.put(
            "AreaCompareDetail", R.string.cusFlowGroupCompareDetails
        )//集团对比页面
        routNameMap2.put(
            "StoreCompareDetail", R.string.cusFlowStoreCompareDetails
        )//门店对比页面
        routNameMap2.put("patroVideoList", R.string.patroVideoList)
        routNameMap2.put("videoPreview", R.string.videoPreview)
        routNameMap2.put("otherPathrolStatisDetails", R.string.otherPathrolStatisDetails)
        routNameMap2.put("patrolTaskFinishDetails", R.string.patrolTaskFinishDetails)
        routNameMap2.put("guidepage", R.string.guidepage)
        routNameMap2.put("chooseScore", R.string.chooseScore)
        routNameMap2.put("appFeatures", R.string.appFeatures)
        routNameMap2.put("multiVideoPlay", R.string.multiVideoPlay)
        routNameMap2.put("memberAvatarConfirm", R.string.memberAvatarConfirm)
        routNameMap2.put("selectRectifyPersion", R.string.selectRectifyPersion)
        routNameMap2.put("inputNote", R.string.inputNote)
        routNameMap2.put("taskDetail", R.string.taskDetails)
        routNameMap2.put("receptionList", R.string.receptionList)
        // cashierReport, the route of CashierInspectionReportDetailsActivity, takes its title from
        // R.string.patrolReportflutter.
        routNameMap2.put("cashierReport", R.string.patrolReportflutter)
        routNameMap2.put("photoEdit", R.string.pictureEdit)
        routNameMap2.put("storeinforRegis", R.string.storeinforRegis)
        routNameMap2.put("memberDetails", R.string.memberDetails)
        routNameMap2.put("pictureView", R.string.pictureView)
        routNameMap2.put("returnCustomerinfo", R.string.returnCustomerinfo)
        routNameMap2.put("headRegister", R.string.headRegister)
        routNameMap2.put("newHotspot", R.string.deviceActivity)
        routNameMap2.put("selectTime", R.string.selectTime)

        // movementLineAnalysis is put twice in this block. The later put with
        // R.string.movementLineAnalysis replaces this one, so MovingAnalyzeActivity is titled from
        // that resource.
        routNameMap2.put("movementLineAnalysis", R.string.movinganalayze)
        routNameMap2.put("shopReportdetails", R.string.newShopreportdetails)
        routNameMap2.put("inputtaskName", R.string.inputtaskName)
        routNameMap2.put("cashierPatrolList", R.string.cashierPatrol)
        routNameMap2.put("cashierPatrolDetail", R.string.str_cashier_patrol_detail)
        routNameMap2.put("patrolbeahaviorTask", R.string.patrolbeahaviorTask)
        routNameMap2.put("reportPreview", R.string.reportPreview)
        routNameMap2.put("kotPicchoose", R.string.kotPicchoose)
        // The snapPatrol picture routes come from PlanCaptureActivity and TimeSnapshotActivity,
        // and both carry the inspection permission pair.
        routNameMap2.put("snapPatrolPictureList", R.string.snapPatrolPictureList)
        routNameMap2.put("snapPatrolPictureReview", R.string.snapPatrolPictureReview)
        routNameMap2.put("login", R.string.login)
        routNameMap2.put("forgotpsw", R.string.forgotpsw)
        routNameMap2.put("privacy", R.string.privatePo)
        routNameMap2.put("videoPatrol", R.string.videoPatrol)
        routNameMap2.put("memberEdit", R.string.memberEdit)
        routNameMap2.put("memberRegister", R.string.memberRegister)
        routNameMap2.put("snapPatrolTaskList", R.string.snapPatrolTime)
        routNameMap2.put(
            "patrolBehaviorStoreCoverageDetail", R.string.patrolBehaviorStoreCoverageDetail
        )
        // One filter title serves every screen mapped to filter.
        routNameMap2.put("filter", R.string.filter)
        routNameMap2.put("preview", R.string.preview)
        routNameMap2.put("deviceInfomation", R.string.deviceInfomation)
        routNameMap2.put("createTask", R.string.createTask)
        routNameMap2.put("editTask", R.string.task_edit_title)
        // home is the title for both MainActivity and HomeMainFragment.
        routNameMap2.put("home", R.string.home)
        routNameMap2.put("location", R.string.location)
        routNameMap2.put(
            "acknowledgmentMessage", R.string.acknowledgmentMessage
        )
        routNameMap2.put("templateSelect", R.string.templateSelect)
        routNameMap2.put("treeTemplateSelector", R.string.treeTemplateSelector)

        // realtime is titled by R.string.realtime_customer_flow.
        routNameMap2.put("realtime", R.string.realtime_customer_flow)
        routNameMap2.put("setting", R.string.setting)
        routNameMap2.put("customerTrackingList", R.string.customerTackingVideo)//客户跟进

        routNameMap2.put("data", R.string.data)

        routNameMap2.put("aboutNorbeTro", R.string.aboutNorbeTro)
        routNameMap2.put("feedback", R.string.feedback)
        routNameMap2.put("changePassWord", R.string.changePassWord)
        routNameMap2.put("shop", R.string.shop)
        routNameMap2.put("work", R.string.work)
        routNameMap2.put("mine", R.string.mine)
        routNameMap2.put("tasklist", R.string.tasklist)
        routNameMap2.put("PassengerFlowDetail", R.string.PassengerFlowDetail)
        routNameMap2.put("PassengerFlowContrast", R.string.PassengerFlowContrast)
        // Replaces the movementLineAnalysis entry set earlier in this block, so this id is the one
        // both title lookups return.
        routNameMap2.put("movementLineAnalysis", R.string.movementLineAnalysis)
        routNameMap2.put("oldVideoAlbum", R.string.oldVideoAlbum)
        routNameMap2.put("localVideoList", R.string.localVideo)
        routNameMap2.put("onlineStoreSnapshot", R.string.onlineStoreSnapshot)
        routNameMap2.put("realtimeVideoList", R.string.realtimeVideoList)
        routNameMap2.put("onsitePatrol", R.string.onsitePatrol)
        routNameMap2.put("snapPatrol", R.string.snapPatrol)
        routNameMap2.put("patrolReport", R.string.patrolReport)
        routNameMap2.put("patrolStatistics", R.string.patrolStatistics)
        routNameMap2.put("draftList", R.string.draftList)
        routNameMap2.put("videoUpload", R.string.videoUpload)
        routNameMap2.put("onsitePatrolVideo", R.string.onsitePatrolVideo)
        routNameMap2.put("patrolImageAlbum", R.string.patrolImageAlbum)
        routNameMap2.put("cashierReportAlarm", R.string.cashierReportAlarm)
        // cashierSnapshot is the route of CashierPicActivity, with permission
        // POS_BILL_MANAGER_COMMON.
        routNameMap2.put("cashierSnapshot", R.string.cashierSnapshot)
        routNameMap2.put("standPassengerFlow", R.string.standPassengerFlow)
        routNameMap2.put("standPassengerContrast", R.string.standPassengerContrast)
        routNameMap2.put("individualPassengerFlowDetail", R.string.individualPassengerFlowDetail)
        routNameMap2.put(
            "individualPassengerFlowContrast", R.string.individualPassengerFlowContrast
        )
        routNameMap2.put("customerAnalysis", R.string.customerAnalysis)
        routNameMap2.put("customerContrast", R.string.customerContrast)
        routNameMap2.put("batchPassengerFlow", R.string.batchPassengerFlow)
        routNameMap2.put("memberStatistics", R.string.memberStatistics)
        routNameMap2.put("memberList", R.string.memberList)
        routNameMap2.put("visitRecord", R.string.visitRecord)
        routNameMap2.put("memberAvatarAssociate", R.string.memberAvatarAssociate)
        routNameMap2.put("treeShopSelector", R.string.treeShopSelector)
        routNameMap2.put("treeAreaSelector", R.string.str_treeAreaSelector)
        routNameMap2.put("storeList", R.string.storeList)
        routNameMap2.put("homeSettings", R.string.homeSettings)
        routNameMap2.put("homeMessages", R.string.homeMessages)
        routNameMap2.put("selectPatrolType", R.string.selectPatrolType)
        routNameMap2.put("cashierAlarm", R.string.cashierAlarm)
        routNameMap2.put("carCustomerList", R.string.customer_list)
        routNameMap2.put("treeUserSelector", R.string.str_treeUserSelector)
        // realtimeVideoPatrol and patrolShopDetail both carry the inspection permission pair in
        // routerAuthCodeMap.
        routNameMap2.put("realtimeVideoPatrol", R.string.str_realtime_VideoPatrol)
        routNameMap2.put("patrolShopDetail", R.string.str_patrolShopDetail)

        routNameMap2.put("standCustomerFlowRank", R.string.str_flow_rank_standard)
        routNameMap2.put("individualCustomerFlowRank", R.string.str_flow_rank_accurate)
        routNameMap2.put("IndexSelection", R.string.index_selection_title)
        routNameMap2.put(
            "EditAdditionalInformation", R.string.str_editAdditionInfo
        )
        routNameMap2.put("reportComment", R.string.str_report_comment)
        routNameMap2.put("taskStatistical", R.string.str_store_statistical)

        routNameMap2.put("createTaskPreview", R.string.create_task_preview)
        routNameMap2.put("patrolSelfPersonnelSetting", R.string.select_self_check_person)

        // A new route needs three things: a put in routNameMap for its class, a put here for its
        // title, and an entry in routerAuthCodeMap for its codes. If one is missing, the lookups
        // return the fallback text or null.
        routNameMap2.put("StoreContactFilter", R.string.store_contact_filter)

    }
}
