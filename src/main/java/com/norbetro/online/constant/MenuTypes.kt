/*
 * Gathers the string keys that name the app's menu entries and feature screens, grouped loosely by
 * area such as shop tours, customer flow, devices and dashboard reports. Each key is only a
 * string, so two features are told apart by exact, case-sensitive text. Most values repeat their
 * constant's name, but not all: StoreSelfInspection holds SelfCheck, so callers must use the
 * constant rather than retype its name.
 */
package com.norbetro.online.constant

/**
 * Being an object, it has one instance; members declared with plain val are read through a getter
 * at runtime, while const val members are inlined at compile time and may be used where Kotlin
 * demands a constant, such as annotation arguments.
 */
object MenuTypes {
    /**实时巡店 */
    val REALTIMESHOPTOUR = "RealTimeShopTour"
    /**视频巡店 */
    val LIVESHOPTOUR = "LiveShopTour"
    /**抽查视频 */
    val RANDOMVIST = "RandomVist"
    /**巡店报告 */
    val PATROLREPORT = "PatrolReport"
    /**视频回溯 */
    val VIDEOPLAYBACKLOCAL = "VideoPlaybackLocal"

    /**IPC客流 */
    val PASSEGERFLOW = "PassegerFlow"
    /**个体挖掘 */
    val MEMBERANALYSIS = "MemberAnalysis"
    /**黑名单通知 */
    val CUSTOMERNOTIFICATION = "CustomerNotification"
    /**黑名单列表 */
    val MEMBERLIST = "MemberList"
    /**保温柜监测 */
    val DEVICETEMPERATURE = "DeviceTemperature"
    /**工单列表 */
    val TASKLIST = "TaskList"
    /**巡店情况统计 */
    val PATROLSHOPSTATISTICS = "PatrolShopStatistics"

    /**新视频监控服务 */
    val VIDEOVISIT = "VideoVisit"
    /**轨迹查询 */
    val CUSTOMERTRACKING = "CustomerTracking"
    /**录像回放 */
    val VIDEOGALLERY = "VideoGallery"
    /**
     * Like most keys here it is a plain val, so unlike ClockIn below it cannot appear where a
     * compile-time constant is required.
     */
    val MOVINGLINEANALYSIS = "MovingLineAnalysis"

    /**车辆到店列表 */
    val VEHICLECUMSTMERLIST = "VehicleCumstmerList"
    /**车辆登记列表 */
    val VEHICLERECEIVELIST = "VehicleReceiveList"

    /**
     * CashierCapture and OnlineShopCapture carry no description; each value is identical to its
     * property name, which breaks from the upper-case naming used for most keys above.
     */
    val CashierCapture = "CashierCapture"
    val OnlineShopCapture = "OnlineShopCapture"

    // 打卡
    const val ClockIn = "ClockIn"
    // 打卡记录
    const val ClockInRecord = "ClockInRecord"




    /**收银巡检 */
    val CASHREGISTERINSPECTION = "CashRegisterInspection"

    /**点位拍照 */
    val TIMEDCAPTURE = "TimedCapture"

    /**草稿 */
    val Drafts = "Drafts"
    /**抽查结果 */
    val CashierInspectionReport = "CashierInspectionReport"

    /**客户分组 */
    val CUSTOMERGROUP = "CustomerGroup"
    /**头像关联 */
    val AVATARASSOCIATION = "AvatarAssociation"

    /** 客流快照 */
    val CUSTOMERFLOWBATCH = "CustomerFlowBatch"

    /** 客流对比 */
    val ComparePassenger = "ComparePassenger"
    /**
     * CompareCustomer pairs with ComparePassenger above; the two are distinct strings, so a check
     * for one never matches the other.
     */
    val CompareCustomer = "CompareCustomer"

    /**更多页面 */
    val MORE_ITEMS = "MORE_ITEMS"
    /**首页配置 */
    val HOME_PAGE_CONFIG = "HOME_PAGE_CONFIG"

    /**标准客流明细 */
    val StandardCustomerFlowDetail = "StandardCustomerFlowDetail"
    /**精准客流明细 */
    val AccurateCustomerFlowDetail = "AccurateCustomerFlowDetail"
    /**标准客流对比 */
    val StandardCustomerFlowCompare = "StandardCustomerFlowCompare"
    /**精准客流对比 */
    val AccurateCustomerFlowCompare = "AccurateCustomerFlowCompare"

    /** 视频上传 */
    val VideoUpload = "VideoUpload"
    /** 轨迹视频 **/
    val CustomerTrackingVideo = "CustomerTrackingVideo"
    /** 本地视频 **/
    val LocalVideo = "LocalVideo"
    /** 巡店摄像视频 **/
    val LivePatrolShopVideo = "LivePatrolShopVideo"

    /**巡店拍照 */
    val PatrolShopImage = "PatrolShopImage"

    /**门店自检 */
    val StoreSelfInspection = "SelfCheck"


    /** 热力分析 */
    val HeatMap = "HeatMap"

    /** 区域分析 */
    val AreaMap = "AreaMap"

    /** 关注度分析 */
    val AttentionLevel = "AttentionLevel"

    // 物流查询
    val Logistics = "Logistics"

    // 标准客流排行
    val StandardCustomerFlowRank = "StandardCustomerFlowRank"

    // 精准客流排行
    val AccurateCustomerFlowRank = "AccurateCustomerFlowRank"

    //仪表盘
    /** 标准客流概览 */
    const val AccFlowOverview = "AccFlowOverview"
    /** 标准客流巡店流失率 */
    const val AccFlowVisitsChurnRate = "AccFlowVisitsChurnRate"
    /** 标准客流排行榜 */
    const val AccFlowRank = "AccFlowRank"
    /** 标准客流批次分析 */
    const val AccBatchFlow = "AccBatchFlow"
    /** 精准客流分析 */
    const val AccCustomerAnalyze = "AccCustomerAnalyze"
    /** 精准客流同比环比 */
    const val AccCustomerCompare = "AccCustomerCompare"
    /** 在线设备管理 */
    const val OnlineDeviceManage = "OnlineDeviceManage"
    /** 添加设备 */
    const val AddDevice = "AddDevice"
    /** 设备自检信息 */
    const val DeviceWifiConfig = "DeviceWifiConfig"
    /** 设备告警报表 */
    const val DeviceAlarmAnalyze = "DeviceAlarmAnalyze"
    /** 运营事件报表 */
    const val OperationAlarmAnalyze = "OperationAlarmAnalyze"
    /** 标准客流漏斗 */
    const val StandardFunnel = "StandardFunnel"
    /** 个体客流漏斗 */
    const val IndividuaFunnel = "IndividuaFunnel"
    /** 黑名单频次漏斗 */
    const val BusinessFunnel = "BusinessFunnel"
    /** 假日客流 */
    const val HolidayTrafficJz = "HolidayTrafficJz"
    /** 个体假日客流 */
    const val HolidayTrafficIndiv = "HolidayTrafficIndiv"
    /** 标准假日客流 */
    const val HolidayTrafficStandard = "HolidayTrafficStandard"

    /** 测试 */
    val TEST_1 = "TEST_1"
    /**
     * TEST_2 and TEST_3 follow TEST_1: plain strings equal to their names, with no feature
     * description attached.
     */
    val TEST_2 = "TEST_2"
    val TEST_3 = "TEST_3"
}
