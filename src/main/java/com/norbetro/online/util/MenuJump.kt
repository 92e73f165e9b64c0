/*
 * Turns string keys from home-page cards and the customizable menu into navigation, as two
 * extension functions on Activity, so each launch starts from the calling activity. moduleJump
 * does one of two things: for chart keys that pass an authority check, it posts a
 * HomeMainModuleEvent on the default EventBus; for the other keys, it starts a screen directly.
 * menuJump turns each menu key into one activity launch. Some launches carry extras that choose a
 * mode or a capability. For a random patrol, it first picks a shop from the store list held by
 * DataManager. Keys that match no branch do nothing, and neither function reports them.
 */
package com.norbetro.online.util

import android.app.Activity
import android.content.Intent
import com.norbetro.online.activity.CustomerListActivity
import com.norbetro.online.activity.DeviceListActivityNew
import com.norbetro.online.activity.DeviceListSummaryActivity
import com.norbetro.online.activity.HomePageConfigActivity
import com.norbetro.online.activity.LocalVideoListActivity
import com.norbetro.online.activity.MemberAutoRegisterListActivity
import com.norbetro.online.activity.MemberListActivity
import com.norbetro.online.activity.MultiDevicePlayActivity
import com.norbetro.online.activity.PatrolStatisticsActivity
import com.norbetro.online.activity.RegularListActivity
import com.norbetro.online.activity.ShopListActivity
import com.norbetro.online.activity.ToStoreInformActivity
import com.norbetro.online.activity.UserMenuConfigActivity
import com.norbetro.online.activity.VipAnalyActivity
import com.norbetro.online.activity.checkin.CheckInRecordsActivity
import com.norbetro.online.activity.dashboard.AccCusUnitCompareActivity
import com.norbetro.online.activity.dashboard.AccFlowBusinessFunnelActivity
import com.norbetro.online.activity.dashboard.AccFlowOverviewActivity
import com.norbetro.online.activity.dashboard.AccFlowUnitActivity
import com.norbetro.online.activity.dashboard.BatchFlowActivity
import com.norbetro.online.activity.dashboard.CusFlowActivity
import com.norbetro.online.activity.dashboard.CusFlowCompareActivity
import com.norbetro.online.activity.dashboard.CusFlowRankActivity
import com.norbetro.online.activity.dashboard.CusFlowUnitActivity
import com.norbetro.online.activity.dashboard.CusHolidayFlowActivity
import com.norbetro.online.activity.dashboard.CusUnitCompareActivity
import com.norbetro.online.activity.dashboard.IndividualFlowFunnelActivity
import com.norbetro.online.activity.dashboard.NewBatchFlowActivity
import com.norbetro.online.activity.dashboard.StandFlowFunnelActivity
import com.norbetro.online.activity.dashboard.VisitsChurnRateActivity
import com.norbetro.online.activity.hotspot.HotSpotAreaActivity
import com.norbetro.online.activity.hotspot.HotSpotCompareActivity
import com.norbetro.online.activity.hotspot.HotSpotStoreActivity
import com.norbetro.online.activity.logistics.LogisticsListActivity
import com.norbetro.online.activity.maintenance.DeviceAlarmAnalyzeActivity
import com.norbetro.online.activity.maintenance.OnlineDeviceManageActivity
import com.norbetro.online.activity.maintenance.OperationAlarmAnalyzeActivity
import com.norbetro.online.activity.newactivity.CashierPicActivity
import com.norbetro.online.activity.newactivity.CashierPollingActivity
import com.norbetro.online.activity.newactivity.CustomerTrackingActivity
import com.norbetro.online.activity.newactivity.DraftListActivity
import com.norbetro.online.activity.newactivity.DynamicActivity
import com.norbetro.online.activity.newactivity.NewShopReportActivity
import com.norbetro.online.activity.newactivity.NewSpotActivity
import com.norbetro.online.activity.newactivity.PhotoGalleryActivity
import com.norbetro.online.activity.newactivity.ShopGalleryActivity
import com.norbetro.online.activity.newactivity.TimeCaptureActivity
import com.norbetro.online.activity.newactivity.UploadVideoActivity
import com.norbetro.online.activity.newactivity.VideoGalleryActivity
import com.norbetro.online.activity.newactivity.VideoShopActivity
import com.norbetro.online.activity.patrolreport.CashierInspectionReportListActivity
import com.norbetro.online.activity.store.AddDeviceActivity
import com.norbetro.online.activity.store.ConfigDevicePrepareActivity
import com.norbetro.online.activity.task.NewTaskListActivity
import com.norbetro.online.activity.videorecord.PatrolVideoReportListActivity
import com.norbetro.online.constant.MenuTypes
import com.norbetro.online.constant.NoticeType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.HomeMainModuleEvent
import com.norbetro.online.fragment.ShopListFragment
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

//跳转首页业务模块
fun Activity.moduleJump(key: String) {
    // Keys match by plain string equality. An unknown key does nothing, and so does a chart key
    // whose authority check fails. In both cases the user gets no message.
    when (key) {
        "GENDER_RATIO",
        "AGE_RATIO",
        "FLOW_RATIO" ->
            if (AuthorityHelper.checkAuthority(AuthorityTypes.customers_analysis_store)
                || AuthorityHelper.checkAuthority(AuthorityTypes.customers_analysis_group)) {
                // Nothing is opened here. The event carries the key to whatever subscriber is
                // registered on the default EventBus. If no subscriber is registered when it is
                // posted, nothing responds to it.
                EventBus.getDefault().post(HomeMainModuleEvent(key))
            }
        "ENTER_AND_TURNOVER_RATE",
        "VISITED_AND_SALE_VOLUME" -> if (AuthorityHelper.checkLiveAuthority()) {
            // These two keys use a separate check from the three ratio keys. Passing either
            // customer-analysis authority does not open them.
            EventBus.getDefault().post(HomeMainModuleEvent(key))
        }

        "POS_WARNING" -> {
            // No authority check is made here or for the direct launches below.
            // CashRegisterInspection in menuJump opens this same screen.
            startActivity<CashierPollingActivity>()
        }

        "TASK" -> startActivity<NewTaskListActivity>()
        "DEVICE" -> startActivity(Intent(this, DeviceListSummaryActivity::class.java))
        // The alarm card opens the message centre on its device-alarm tab.
        "ALARM_MESSAGE" -> startActivity(Intent(this, DynamicActivity::class.java)
            .putExtra("noticeType", NoticeType.NOTICE_DEVICE_TYPE.name))
    }
}

//跳转首页自定义菜单模块
fun Activity.menuJump(key: String) {
    // Kotlin's when takes the first matching branch. If a MenuTypes constant ever equals a literal
    // key listed earlier, the later branch is never reached. Each branch starts at most one
    // screen.
    when (key) {
        "RealTimeShopTour" -> startActivity(Intent(this, DeviceListActivityNew::class.java))
        "LiveShopTour" -> {
            // The three NewSpotActivity branches put the same two extras. They differ only in the
            // KEY_CHOOSE_TYPE value (5, 7 or 8). All three turn the location filter on.
            val intent = Intent(this, NewSpotActivity::class.java)
            intent.putExtra("KEY_CHOOSE_TYPE", 5)
            intent.putExtra("KEY_WITH_LOCATION_FILTER", true)
            startActivity(intent)
        }
        // Same screen and location flag as LiveShopTour; only the choose-type value 7 differs.
        MenuTypes.StoreSelfInspection -> {
            val intent = Intent(this, NewSpotActivity::class.java)
            intent.putExtra("KEY_CHOOSE_TYPE", 7)
            intent.putExtra("KEY_WITH_LOCATION_FILTER", true)
            startActivity(intent)
        }
        "ClockIn" -> {
            // Choose-type 8, again with the location filter on.
            val intent = Intent(this, NewSpotActivity::class.java)
            intent.putExtra("KEY_CHOOSE_TYPE", 8)
            intent.putExtra("KEY_WITH_LOCATION_FILTER", true)
            startActivity(intent)
        }
        "ClockInRecord" -> startActivity(Intent(this, CheckInRecordsActivity::class.java))
        "BusinessFunnel" -> startActivity(Intent(this, AccFlowBusinessFunnelActivity::class.java))
        "RandomVist" -> {
            // 随机巡店
            val list = ArrayList<StoreModel>()
            // The candidate list is rebuilt on every tap from DataManager's store list. It uses
            // the online flags as they stand in that list at that moment.
            DataManager.instance.storeList.forEach { shop ->
                var onlineCount = 0
                // Each online device adds one. Below, only whether the total is above zero
                // matters.
                shop.deviceList.forEach { device ->
                    if (device.online) {
                        ++onlineCount
                    }
                }
                // A shop is kept only if at least one device is online. For example, devices
                // [offline, online] give a count of 1, so the shop is added. A shop whose devices
                // are all offline, or whose device list is empty, gives 0 and is skipped.
                if (onlineCount > 0) {
                    list.add(shop)
                }
            }

            val size = list.size
            // This point is reached in two cases: the store list is empty, or no shop in it has an
            // online device.
            if (size == 0) {
                koToast("暂无在线设备，无法进行随机巡店！")
                // This returns from menuJump itself, not just from the branch, so no screen is
                // started.
                return
            }
            // Math.random() is in [0, 1), so the product stays below size and, truncated, the index
            // stays inside the list; with one candidate shop it is always 0.
            val index = (Math.random() * size).toInt()
            // Every shop in the list passed the online filter. So the player always gets a shop
            // that had an online device when the list was built.
            val intent = Intent(this, MultiDevicePlayActivity::class.java)
            // Only the chosen shop's id is passed. For example, with three candidates and
            // Math.random() = 0.7: 0.7 × 3 = 2.1, which truncates to index 2, the last shop.
            intent.putExtra("CURRENT_SHOP_ID", list[index.toInt()].id)
            startActivity(intent)
        }
        "PatrolReport" -> startActivity<NewShopReportActivity>()
        "VideoPlaybackLocal" -> startActivity<LocalVideoListActivity>()
        "PassegerFlow" ->   // 客流明细
            startActivity<CusFlowActivity>("AUTHORITY_MODE_KEY" to AuthorityHelper.AUTHORITY_MODE.STANDARD_ACCURATE)
        "MemberAnalysis" -> startActivity<VipAnalyActivity>()
        // 到店通知
        "CustomerNotification" -> startActivity<ToStoreInformActivity>()
        // 会员列表
        "MemberList" -> startActivity<MemberListActivity>()
        // 热力在巡
        "DeviceTemperature" -> {// 门店选择
            // The shop list is opened with the hot-spot patrol choose type, using the key and
            // value constants from ShopListFragment. A change to those constants changes what this
            // menu entry sends.
            val intent1 = Intent(this, ShopListActivity::class.java)
            intent1.putExtra(ShopListFragment.KEY_CHOOSE_TYPE, ShopListFragment.TYPE_HOT_SPOT_PATROL)
            startActivity(intent1)
        }
        // 巡店任务
        "TaskList" -> startActivity<NewTaskListActivity>()
        // 巡店统计
        "PatrolShopStatistics" -> startActivity<PatrolStatisticsActivity>()
        // 视频巡店
        "VideoVisit" -> startActivity<VideoShopActivity>()
        // 客户追踪
        "CustomerTracking" -> startActivity<CustomerTrackingActivity>("PAGE_TYPE" to 1)
        //视频库
        "VideoGallery" -> startActivity<VideoGalleryActivity>()
        //移动轨迹
        "MovingLineAnalysis" -> {
            // Same shop-list route as DeviceTemperature, sending the moving-analysis choose type
            // instead.
            val intent = Intent(this, ShopListActivity::class.java)
            intent.putExtra(ShopListFragment.KEY_CHOOSE_TYPE, ShopListFragment.TYPE_MOVINGANALY_PATROL)
            startActivity(intent)
        }
        //到店名单
        "VehicleCumstmerList" -> startActivity<CustomerListActivity>()
        //定期收货
        "VehicleReceiveList" -> startActivity<RegularListActivity>()
        // 收银轮询
        "CashRegisterInspection" -> startActivity<CashierPollingActivity>()
        // 定时截屏
        "TimedCapture" -> startActivity<TimeCaptureActivity>()
        //更多
        MenuTypes.MORE_ITEMS -> startActivityForResult(Intent(this, UserMenuConfigActivity::class.java), 100)
        // Shares request code 100 with MORE_ITEMS. The calling activity's result handler cannot
        // tell these two screens apart by request code alone.
        MenuTypes.HOME_PAGE_CONFIG -> startActivityForResult(Intent(this, HomePageConfigActivity::class.java), 100)
        //物流
        MenuTypes.Logistics -> startActivity<LogisticsListActivity>()

        // Opens the rank screen with no Capability extra. The AccFlowRank and rank branches below
        // pass one.
        MenuTypes.TEST_1 -> startActivity<CusFlowRankActivity>()

        // Same target as HeatMap below, also without extras.
        MenuTypes.TEST_2 -> startActivity<HotSpotStoreActivity>()

        // Same target as AttentionLevel below, also without extras.
        MenuTypes.TEST_3 -> startActivity<HotSpotCompareActivity>()

        //热力图
        MenuTypes.HeatMap -> startActivity<HotSpotStoreActivity>()
        //区域图
        MenuTypes.AreaMap -> startActivity<HotSpotAreaActivity>()
        //关注度等级
        MenuTypes.AttentionLevel -> startActivity<HotSpotCompareActivity>()
        //进门客流横向对比
        MenuTypes.ComparePassenger -> startActivity<CusFlowCompareActivity>()
        //进门人群左右对比
        MenuTypes.CompareCustomer -> {
            // The ACCURATE mode extra is sent only when DataManager reports the new app version.
            // Otherwise the screen starts with no AUTHORITY_MODE_KEY, and any default is up to the
            // target.
            if (DataManager.instance.isAppNewVersion) {
                startActivity<CusUnitCompareActivity>("AUTHORITY_MODE_KEY" to AuthorityHelper.AUTHORITY_MODE.ACCURATE)
            } else {
                startActivity<CusUnitCompareActivity>()
            }
        }
        //进门人群分析
        "CustomerGroup" -> startActivity<CusFlowUnitActivity>()
        //avatar 关联
        "AvatarAssociation" -> startActivity<MemberAutoRegisterListActivity>()

        //客流批量比对
        MenuTypes.CUSTOMERFLOWBATCH ->
            startActivity(Intent(this, BatchFlowActivity::class.java))
        "AccBatchFlow" ->
            startActivity(Intent(this, NewBatchFlowActivity::class.java))
        // Extra keys differ in casing by target. The rank branches put "Capability" and the
        // holiday branches put "capability". A new branch must copy the exact key used for its
        // target.
        MenuTypes.Drafts -> startActivity<DraftListActivity>()
        //收银审核巡检报告
        MenuTypes.CashierInspectionReport -> startActivity<CashierInspectionReportListActivity>()

        //    -------其他-----
        //标准版-客流明细
        MenuTypes.StandardCustomerFlowDetail -> startActivity<CusFlowActivity>("AUTHORITY_MODE_KEY" to AuthorityHelper.AUTHORITY_MODE.STANDARD)
        //准确版-客流明细
        MenuTypes.AccurateCustomerFlowDetail -> startActivity<CusFlowActivity>("AUTHORITY_MODE_KEY" to AuthorityHelper.AUTHORITY_MODE.ACCURATE)
        //标准版-客流横向对比
        MenuTypes.StandardCustomerFlowCompare -> startActivity<CusFlowCompareActivity>("AUTHORITY_MODE_KEY" to AuthorityHelper.AUTHORITY_MODE.STANDARD)
        //准确版-客流横向对比
        MenuTypes.AccurateCustomerFlowCompare -> startActivity<CusFlowCompareActivity>("AUTHORITY_MODE_KEY" to AuthorityHelper.AUTHORITY_MODE.ACCURATE)
        //准确版-客流概览
        "AccFlowOverview" -> startActivity<AccFlowOverviewActivity>()
        //准确版-进店与到店率
        "AccFlowVisitsChurnRate" -> startActivity<VisitsChurnRateActivity>()
        //客流排行
        "AccFlowRank" -> startActivity<CusFlowRankActivity>("Capability" to 215)
        //视频上传
        MenuTypes.VideoUpload -> startActivity<UploadVideoActivity>()
        //客户追踪视频
        MenuTypes.CustomerTrackingVideo -> startActivity<CustomerTrackingActivity>("PAGE_TYPE" to 0)
        //本地视频
        MenuTypes.LocalVideo -> startActivity<LocalVideoListActivity>()
        //客视频巡店
        MenuTypes.LivePatrolShopVideo -> startActivity<PatrolVideoReportListActivity>()
        //巡店图片
        MenuTypes.PatrolShopImage -> startActivity<ShopGalleryActivity>()
        //收银截图
        MenuTypes.CashierCapture -> startActivity<CashierPicActivity>()
        //巡店截图
        MenuTypes.OnlineShopCapture -> startActivity<PhotoGalleryActivity>()
        //标准版-客流排行
        MenuTypes.StandardCustomerFlowRank -> startActivity<CusFlowRankActivity>("Capability" to 8)
        //准确版-客流排行
        MenuTypes.AccurateCustomerFlowRank -> startActivity<CusFlowRankActivity>("Capability" to 32)
        //准确版-客流归纳分析
        "AccCustomerAnalyze" -> startActivity<AccFlowUnitActivity>()
        "AccCustomerCompare" -> startActivity<AccCusUnitCompareActivity>()
        //在线设备管理
        "OnlineDeviceManage" -> startActivity<OnlineDeviceManageActivity>()
        //设备告警分析
        "DeviceAlarmAnalyze" -> startActivity<DeviceAlarmAnalyzeActivity>()
        //运营告警分析
        "OperationAlarmAnalyze" -> startActivity<OperationAlarmAnalyzeActivity>()
        //标准客流漏斗图
        "StandardFunnel" -> startActivity<StandFlowFunnelActivity>()
        //个人漏斗图
        "IndividuaFunnel" -> startActivity<IndividualFlowFunnelActivity>()
        //准确客流节假日对比-拿人
        "HolidayTrafficIndiv" -> startActivity<CusHolidayFlowActivity>("capability" to 32)
        //标准客流节假日对比-方向
        "HolidayTrafficStandard" -> startActivity<CusHolidayFlowActivity>("capability" to 8)
        //经纬客流节假日对比
        "HolidayTrafficJz" -> startActivity<CusHolidayFlowActivity>("capability" to 261)
        //设备网络配置
        "DeviceWifiConfig" -> startActivity<ConfigDevicePrepareActivity>()
        "AddDevice" -> AddDeviceActivity.selectStore(this)
        else -> {
        }
    }
}
