/*
 * Builds a home screen with a collapsing app bar, a grid of feature shortcuts that open other
 * screens, a list of at most five notices, and a horizontal bar chart of issue counts per store.
 * Data is fetched through `doAsync`, and every loader receives the fragment itself;
 * `showNoContentView`, `dealIssueData`, `accTypeClick` and `getNesUnreadNum` are internal, so code
 * outside this class can call them. A main-looper `Handler` is published in
 * `MyApp.mContext.newHomeAppConfigHandler`, which lets other code post `REFRESH` or
 * `REFRESH_NEWS`, and `onDestroy` clears that reference. Tapping a notice either marks it read
 * through `SignReadLoader` or routes it through `accTypeClick` by its category. `onResume` reloads
 * flow, sales and shop statistics every time the fragment resumes.
 */
package com.norbetro.online.fragment.homefragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.activity.CustomerListActivity
import com.norbetro.online.activity.DeviceListActivityNew
import com.norbetro.online.activity.HomePageConfigActivity
import com.norbetro.online.activity.LocalVideoListActivity
import com.norbetro.online.activity.MemberDetailActivity
import com.norbetro.online.activity.MemberListActivity
import com.norbetro.online.activity.MultiDevicePlayActivity
import com.norbetro.online.activity.PatrolStatisticsActivity
import com.norbetro.online.activity.RegularDetailActivity
import com.norbetro.online.activity.RegularListActivity
import com.norbetro.online.activity.ShopListActivity
import com.norbetro.online.activity.ToStoreInformActivity
import com.norbetro.online.activity.VipAnalyActivity
import com.norbetro.online.activity.WaitRevisitTodayActivity
import com.norbetro.online.activity.dashboard.CusFlowActivity
import com.norbetro.online.activity.newactivity.CashierPollingActivity
import com.norbetro.online.activity.newactivity.CashierReportSubmitActivity
import com.norbetro.online.activity.newactivity.CustomerTrackingActivity
import com.norbetro.online.activity.newactivity.DealRecordDetailActivity
import com.norbetro.online.activity.newactivity.DynamicActivity
import com.norbetro.online.activity.newactivity.NewShopReportActivity
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity
import com.norbetro.online.activity.newactivity.NewSpotActivity
import com.norbetro.online.activity.newactivity.NewTaskDetailsActivity
import com.norbetro.online.activity.newactivity.TaskCollectReportActivity
import com.norbetro.online.activity.newactivity.TimeCaptureActivity
import com.norbetro.online.activity.newactivity.VideoGalleryActivity
import com.norbetro.online.activity.newactivity.VideoShopActivity
import com.norbetro.online.activity.task.NewTaskListActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.MenuTypes
import com.norbetro.online.data.DataManager
import com.norbetro.online.fragment.ShopListFragment
import com.norbetro.online.mpchart.ChartTools
import com.norbetro.online.mpchart.HorizontalBarChartItem
import com.norbetro.online.mpchart.MPHelper
import com.norbetro.online.mpchart.StackedBarDataModel
import com.norbetro.online.retrofit.model.CashierPollModel
import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.retrofit.model.NewsModel
import com.norbetro.online.retrofit.model.ShopStatisticsStoreModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.appowner.AppHomeConfigModel
import com.norbetro.online.retrofit.model.passenger.xyChartModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.HmDensityUti
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.kotFloatRound
import com.norbetro.online.util.koToast
import com.norbetro.online.view.HomeFunModuleView
import com.norbetro.online.widget.NoContentLoadView

import java.io.Serializable

import kotlin.math.abs

import kotlinx.android.synthetic.main.fragment_newhome.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

class NewHomeFragment : BaseFragment(), HomeFunModuleView.GridClickCallBack {
    /**
     * Starts at 0, and every news request made in this class passes it unchanged.
     */
    var pageNum: Int = 0
    /**
     * Created in `initView` and attached to `mListView`; it reads `mNewsModels` directly, so any
     * change to that list shows up only after the adapter is told to redraw.
     */
    var mNewHomeListAdapter: NewHomeListAdapter? = null
    /**
     * Backing list shared by the adapter and the item click handler; a list position is used as an
     * index into this list without any mapping.
     */
    var mNewsModels: ArrayList<NewsModel> = java.util.ArrayList()
    var mAppConfigModels: ArrayList<AppHomeConfigModel> = java.util.ArrayList()//首页编辑功能项
    var mTCxyCharModel: xyChartModel? = null
    var mPFSxyCharModel: xyChartModel? = null

    /**
     * Set in `initView` from `currntChoosenDate`, so it holds the current month's start and end
     * bounds once the view exists.
     */
    var startDateTime: Long? = null
    var endDateTime: Long? = null

    /**
     * Replaced in `initView` by a clone of `DateToolModel.getPastMonth(0)`; its end bound is then
     * pulled back by one second.
     */
    private var currntChoosenDate: DateToolModel = DateToolModel()

    var strs: Array<String> = arrayOf("")

    /**
     * Bound to the main looper, so `handleMessage` runs on the UI thread whichever thread sends
     * the message. `REFRESH` reloads the home config, and `REFRESH_NEWS` reloads the news page and
     * the unread count.
     */
    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                REFRESH -> {
                    getAppConfigData()
                }
                REFRESH_NEWS -> {
                    getNewsData(pageNum)
                    getNesUnreadNum()
                }
            }
        }
    }


    /**
     * `View.inflate` with a null root returns the layout's root view unattached, and that root's
     * own layout params are not resolved against `container`.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(requireContext(), R.layout.fragment_newhome, null)
    }

    /**
     * The order matters: `initView` and `initLisener` need the synthetic views, and the handler
     * must be published before `REFRESH` is posted. Config loading is queued as a message and runs
     * on a later loop pass, while the news and unread requests start at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initLisener()
        MyApp.mContext.newHomeAppConfigHandler = handler
        handler.obtainMessage(REFRESH).sendToTarget()
        getNewsData(pageNum)
        getNesUnreadNum()
    }

    /**
     * Sets up the chart header, seeds the date range, attaches the list adapter and registers this
     * fragment as the grid's click callback.
     */
    private fun initView() {
        shop_sisit_chart.setTitle(resources.getString(R.string.patrol_problem_distribute_title))
        shop_sisit_chart.showLeftIcon(false)
        // The chart is sized to 180 dp, converted to pixels for the current screen density.
        shop_sisit_chart.resizeChartView(HmDensityUti.dip2px(requireContext(), 180f))

        currntChoosenDate = FileHelper.deepClone(DateToolModel.getPastMonth(0)) as DateToolModel
        // Moves the end bound back 1000 ms; for example an end value of 1,000,000 becomes 999,000
        // before it is copied into `endDateTime`.
        currntChoosenDate.endDateLong -= 1000L
        startDateTime = currntChoosenDate.startDateLong
        endDateTime = currntChoosenDate.endDateLong

        mNewHomeListAdapter = NewHomeListAdapter()
        mListView.adapter = mNewHomeListAdapter

        // Makes `onGridClick` receive the key of each tapped grid item.
        gridview_fun.listener = this
    }

    /**
     * Returns without any request when `MyApp.currentBranch` equals that one literal; otherwise it
     * starts `NesUnreadNumTask` in the background.
     */
    internal fun getNesUnreadNum() {
        if (MyApp.currentBranch == "chehemei_version") {
            return
        }
        doAsync(task = NesUnreadNumTask(this@NewHomeFragment))
    }


    /**
     * Wires the app bar fade, the list click routing and three header shortcuts.
     */
    private fun initLisener() {
        // The offset arrives as zero or negative, so `abs` turns it into how far the bar has
        // collapsed. With a `totalScrollRange` of 400 the half point is 200: at 50 the toolbar
        // alpha is (200-50)/200 = 0.75 and the title bar is hidden, and at 300 the alpha is
        // (300-200)/200 = 0.5 and the title bar is shown.
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            val heightOffset = abs(i)
            toolbaretail.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.transparent))
            if (heightOffset < appBarLayout.totalScrollRange / 2) {
                re_title_layout.visibility = View.GONE
                toolbaretail.setAlpha((appBarLayout.totalScrollRange / 2 - heightOffset*1.0f) / (appBarLayout.totalScrollRange / 2))
            } else if (heightOffset > appBarLayout.totalScrollRange / 2) {
                val alph = (heightOffset - appBarLayout.totalScrollRange / 2) * 1.0f / (appBarLayout.totalScrollRange / 2)
                toolbaretail.setAlpha(alph)
                re_title_layout.visibility = View.VISIBLE
                re_title_layout.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.theme_color))
            } else {
                re_title_layout.visibility = View.GONE
            }
        })

        re_dynamic_layout.setOnClickListener { requireContext().startActivity<DynamicActivity>() }
        // Parses the tapped notice's `content` JSON. An unread notice goes to `signRead`, and a
        // read one opens its target through `accTypeClick`. Bad JSON or a bad position is caught
        // and printed, so the tap simply does nothing.
        mListView.setOnItemClickListener { parent, view, position, id ->
            try {
                val mModel = mNewsModels.get(position)
                val mContentsModel = Gson().fromJson(mModel.content, NewsContentModel::class.java)
                if (!mModel.isRead) {
                    signRead(mModel, mContentsModel)
                } else {
                    accTypeClick(mContentsModel)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        ll_collect.setOnClickListener {
            activity?.let {
                it.startActivity<CusFlowActivity>()
            }
        }
        re_more.setOnClickListener {
            val intent = Intent(activity, PatrolStatisticsActivity::class.java)
            intent.putExtra(PatrolStatisticsActivity.KEY_CHOOSE_TYPE, PatrolStatisticsActivity.TYPE_ISSUE)
            startActivity(intent)
        }

    }


    /**
     * Scales the alpha of `color` by `fraction` and keeps only that alpha; the RGB part of the
     * result is always (0, 128, 0). For example, alpha 255 with fraction 0.5 gives alpha 127.
     */
    fun changeAlpha(color: Int, fraction: Float): Int {
        val alpha = (Color.alpha(color) * fraction).toInt()
        return Color.argb(alpha, 0, 128, 0)
    }

    /**
     * Shrinks the whole alert to 0.8 of the text size and colours the text between the `txt_have`
     * and `txt_customer` strings.
     */
    private fun getFormatCharSequence(alert: String): CharSequence {
        var spannableString: SpannableString
        try {
            spannableString = SpannableString(alert)
            val indexHave: Int = alert.indexOf(resources.getString(R.string.txt_have))
            val indexCustomer: Int = alert.indexOf(resources.getString(R.string.txt_customer))
            spannableString.setSpan(  //总的alert字体为0.8倍
                RelativeSizeSpan(0.8f),
                0,
                alert.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            // The coloured range starts one character after where the `txt_have` text begins and
            // ends where `txt_customer` begins. With indices 3 and 7, characters 4 to 6 are
            // coloured. If `txt_customer` is missing, its index is -1 and `setSpan` throws, so the
            // catch returns the alert with no styling at all.
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#2E89FA")),
                indexHave + 1,
                indexCustomer,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        } catch (e: Exception) {
            spannableString = SpannableString(alert)
            e.printStackTrace()

        }
        return spannableString
    }

    private fun getBannerData() {
        doAsync(task = bannerDataTask(this@NewHomeFragment))
    }

    private fun getAppConfigData() {
        // The config request always carries one element, "USER".
        val stringArray = arrayOf("USER")
        doAsync(task = appConfigDataTask(this@NewHomeFragment, stringArray))
    }

    private fun getFlowData() {
        val day = DateToolModel.getDay(0)
        doAsync(task = PassengerFlowLoader(this@NewHomeFragment))
    }

    private fun getSalesData() {
        val day = DateToolModel.getDay(0)
        // `day` comes from `DateToolModel.getDay(0)` and is passed to `SalesDataLoader` together
        // with the fragment.
        doAsync(task = SalesDataLoader(this@NewHomeFragment, day))
    }

    private fun getPassengerflowstatistics() {
        doAsync(task = PassengerFlowLoader(this@NewHomeFragment))
    }

    private fun getTurnoverChart() {
        doAsync(task = TurnoverChartLoader(this@NewHomeFragment))
    }


    private fun getNewsData(pageNum: Int) {
        // The user id is read again from `SPHelper` on every call, so a changed login is picked up
        // on the next request.
        val userId = SPHelper.getStringValue("USERID")
        doAsync(task = NewsDataLoader(this@NewHomeFragment, pageNum, userId))
    }

    /**
     * Clears `News_lay` before adding the empty-state view, so repeated calls leave exactly one
     * placeholder.
     */
    internal fun showNoContentView() {
        News_lay.removeAllViews()
        val loadView = NoContentLoadView(requireContext())
        loadView.setBgColor(Color.TRANSPARENT)
        loadView.setImage(R.mipmap.no_content)
        loadView.setTxtVis(1)
        News_lay.addView(loadView)
    }

    private fun signRead(mModel: NewsModel, mContentsModel: NewsContentModel) {
        // Same user-id lookup as `getNewsData`; the model and its parsed content are handed to the
        // loader together.
        val userId = SPHelper.getStringValue("USERID")
        doAsync(task = SignReadLoader(this@NewHomeFragment, userId, mModel, mContentsModel))
    }

    /**
     * Opens the screen that matches the content's `objectCategory`. A null category,
     * `NOTICE_ARRIVE_STORE` and any unknown category do nothing. The extras JSON is parsed first,
     * so every branch can read `mOptionModel`.
     */
    internal fun accTypeClick(mModel: NewsContentModel) {
        val extras = mModel.extras
        val mOptionModel = Gson().fromJson(extras, NewsContentModel.ExtrasBean::class.java)
        val objectCategory = mModel.objectCategory
        if (objectCategory != null) {
            when (objectCategory) {
                "NOTICE_CREATE_TASK_DONE" -> {
                    // The task categories all open `NewTaskDetailsActivity` with the content's
                    // `objectId` as "TaskId"; a deleted task shows a toast instead.
                    val intent = Intent(activity, NewTaskDetailsActivity::class.java)
                    intent.putExtra("TaskId", mModel.objectId)
                    startActivity(intent)
                }
                "NOTICE_RECEIVE_TASK_DELETE" -> ToastUtils.show(
                    activity,
                    resources.getString(R.string.toast_task_delete)
                )
                "NOTICE_RECEIVE_TASK",
                "NOTICE_TASK_ABOUT_TO_EXPIRE" -> {
                    val intent = Intent(activity, NewTaskDetailsActivity::class.java)
                    intent.putExtra("TaskId", mModel.objectId)
                    startActivity(intent)
                }
                "NOTICE_RECTIFY_TASK_DONE" -> {
                    // The rectify and the three patrol-report categories all open
                    // `NewShopReportDetailsActivity`, passing `objectId` as "rePortId".
                    val mIntent = Intent(activity, NewShopReportDetailsActivity::class.java)
                    mIntent.putExtra("rePortId", mModel.objectId)
                    startActivity(mIntent)
                }
                "NOTICE_PATROL_REPORT_VALIDATING" -> {
                    val mIntent = Intent(activity, NewShopReportDetailsActivity::class.java)
                    mIntent.putExtra("rePortId", mModel.objectId)
                    startActivity(mIntent)
                }
                "NOTICE_PATROL_REPORT_COMMITTED" -> {
                    val mIntent = Intent(activity, NewShopReportDetailsActivity::class.java)
                    mIntent.putExtra("rePortId", mModel.objectId)
                    startActivity(mIntent)
                }
                "NOTICE_PATROL_REPORT_CORRECTING" -> {
                    val mIntent = Intent(activity, NewShopReportDetailsActivity::class.java)
                    mIntent.putExtra("rePortId", mModel.objectId)
                    startActivity(mIntent)
                }
                "NOTICE_TASK_GATHER_CREATE" -> {
                    val mIntent = Intent(activity, TaskCollectReportActivity::class.java)
                    mIntent.putExtra("rePortId", mModel.objectId)
                    startActivity(mIntent)
                }
                "NOTICE_WAIT_REVISIT" -> activity?.let {
                    // `groupId` must be present, because `!!` throws otherwise. When this is
                    // reached from the list click handler, that exception is caught there.
                    it.startActivity<WaitRevisitTodayActivity>("groupId" to mOptionModel.groupId!!)
                }
                "POS_ABNORMAL_WARNING" -> {
                    // Builds a `CashierPollModel` from the store id, the extras' purchase time and
                    // the object id, and passes it under "CashierPollModel".
                    val mCashierPollingModel = CashierPollModel()
                    mCashierPollingModel.storeId = mModel.storeId
                    mCashierPollingModel.purchaseTime = mOptionModel?.purchaseTime
                    mCashierPollingModel.id = mModel.objectId
                    val mIntent = Intent(activity, CashierReportSubmitActivity::class.java)
                    mIntent.putExtra("CashierPollModel", mCashierPollingModel as Serializable)
                    startActivity(mIntent)
                }
                "SNAP_PATROL_ISSUE_MSH_PUSH" -> {
                    //巡店问题待处理
                    val mIntent = Intent(activity, DealRecordDetailActivity::class.java)
                    // Both ids come from the extras, not from the content's `objectId`.
                    mIntent.putExtra("imageId", mOptionModel.snapImageId)
                    mIntent.putExtra("recordId", mOptionModel.id)
                    startActivity(mIntent)
                }
                "NOTICE_MEMBER_ARRIVE_STORE" -> {
                    activity?.let {
                        // `customerId` must be present in the extras, or `!!` throws.
                        it.startActivity<MemberDetailActivity>("uuid" to mOptionModel.customerId!!)
                    }
                }
                "NOTICE_CUSTOMER_ARRIVE_STORE" -> {
                    activity?.let {
                        // Passes the whole extras bean as "extras", along with "type" set to 1.
                        it.startActivity<RegularDetailActivity>("type" to 1,"extras" to mOptionModel!!)
                    }
                }
                "NOTICE_ARRIVE_STORE" -> {

                }
                else -> {

                }
            }
        }
    }


    /**
     * Compares `itemKey` against each known key in turn; a key that matches none opens nothing.
     * Most keys open a screen with no extras, and a few pass a screen type.
     */
    override fun onGridClick(itemKey: String) {
        if (itemKey == "RealTimeShopTour") {
            activity?.let {
                it.startActivity<DeviceListActivityNew>()
            }
        } else if (itemKey == "LiveShopTour") {
            // "LiveShopTour" and `StoreSelfInspection` open the same screen and differ only in
            // `KEY_CHOOSE_TYPE`, 5 versus 7.
            val intent = Intent(activity, NewSpotActivity::class.java)
            intent.putExtra("KEY_CHOOSE_TYPE", 5)
            intent.putExtra("KEY_WITH_LOCATION_FILTER", true)
            startActivity(intent)
        } else if (itemKey == MenuTypes.StoreSelfInspection) {
            val intent = Intent(activity, NewSpotActivity::class.java)
            intent.putExtra("KEY_CHOOSE_TYPE", 7)
            intent.putExtra("KEY_WITH_LOCATION_FILTER", true)
            startActivity(intent)
        } else if (itemKey == "RandomVist") {
            //随机巡店
            val mStoreModels = DataManager.getInstance().storeList
            val mLastMultShopModel: MutableList<StoreModel> = ArrayList()
            for (mStoreModel in mStoreModels) {
                var g_online = 0
                for (mDeviceModelNew in mStoreModel.deviceList) {
                    if (mDeviceModelNew.online) g_online += 1
                }
                if (g_online > 0) mLastMultShopModel.add(mStoreModel)
            }
            // When no store has an online device, a toast is shown and nothing opens.
            if (mLastMultShopModel.size == 0) {
                koToast(resources.getString(R.string.toast_no_device_online))
                return
            }
            // `Math.random()` is in [0, 1), so with 3 candidates the index is 0, 1 or 2 and never
            // out of range.
            val randomVist =
                (Math.random() * mLastMultShopModel.size).toInt()
            val intent = Intent(activity, MultiDevicePlayActivity::class.java)
            intent.putExtra("CURRENT_SHOP_ID", mLastMultShopModel[randomVist].id)
            activity?.let { activity -> activity.startActivity(intent) }
        } else if (itemKey == "PatrolReport") {
            activity?.let {
                it.startActivity<NewShopReportActivity>()
            }
        } else if (itemKey == "VideoPlaybackLocal") {
            activity?.let {
                it.startActivity<LocalVideoListActivity>()
            }
        } else if (itemKey == "PassegerFlow") {
            activity?.let {
                it.startActivity<CusFlowActivity>()
            }
        } else if (itemKey == "MemberAnalysis") {
            activity?.let {
                it.startActivity<VipAnalyActivity>()
            }
        } else if (itemKey == "CustomerNotification") {
            activity?.let {
                it.startActivity<ToStoreInformActivity>()
            }
        } else if (itemKey == "MemberList") {
            activity?.let {
                it.startActivity<MemberListActivity>()
            }
        } else if (itemKey == "DeviceTemperature") {
            val intent = Intent(activity, ShopListActivity::class.java)
            intent.putExtra(ShopListFragment.KEY_CHOOSE_TYPE, ShopListFragment.TYPE_HOT_SPOT_PATROL)
            startActivity(intent)
        } else if (itemKey == "TaskList") {
            activity?.let {
                it.startActivity<NewTaskListActivity>()
            }
        } else if (itemKey == "PatrolShopStatistics") {
            val mIntent = Intent(activity, PatrolStatisticsActivity::class.java)
            mIntent.putExtra(PatrolStatisticsActivity.KEY_CHOOSE_TYPE, PatrolStatisticsActivity.TYPE_MODULE)
            startActivity(mIntent)
        } else if (itemKey == "VideoVisit") {
            activity?.let {
                it.startActivity<VideoShopActivity>()
            }
        } else if (itemKey == "CustomerTracking") {
            activity?.let {
                it.startActivity<CustomerTrackingActivity>("PAGE_TYPE" to 1)
            }
        } else if (itemKey == "VideoGallery") {
            activity?.let {
                it.startActivity<VideoGalleryActivity>()
            }
        } else if ((itemKey == "MovingLineAnalysis")) {
            val mIntent = Intent(activity, ShopListActivity::class.java)
            mIntent.putExtra(ShopListFragment.KEY_CHOOSE_TYPE, ShopListFragment.TYPE_MOVINGANALY_PATROL)
            startActivity(mIntent)
        } else if ((itemKey == "VehicleCumstmerList")) {
            activity?.let {
                it.startActivity<CustomerListActivity>()
            }
        } else if ((itemKey == "VehicleReceiveList")) {
            activity?.let {
                it.startActivity<RegularListActivity>()
            }
        } else if ((itemKey == "CashRegisterInspection")) {
            activity?.let {
                it.startActivity<CashierPollingActivity>()
            }
        } else if ((itemKey == "TimedCapture")) {
            activity?.let {
                it.startActivity<TimeCaptureActivity>()
            }
        } else if ((itemKey == MenuTypes.MORE_ITEMS)) {
            // Opens the config screen for a result, using request code 100 (`RESULT_CODE`).
            startActivityForResult(
                Intent(
                    activity,
                    HomePageConfigActivity::class.java
                ), RESULT_CODE)

        }
    }

    //加载客流统计Data
    //加载今日营业额Data
    override fun onResume() {
        // These three loads run on every resume, including the first one right after
        // `onViewCreated`.
        super.onResume()
        getFlowData()
        getSalesData()
        getShopStatisticsStore()

    }

    /**
     * Removes the app-wide handler reference, so other code can no longer post refreshes through
     * it to this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (MyApp.mContext.newHomeAppConfigHandler != null) {
            MyApp.mContext.newHomeAppConfigHandler = null
        }
    }

    private fun getShopStatisticsStore() {
        doAsync(task = ShopStatisticsLoader(this@NewHomeFragment))

    }

    /**
     * Turns per-store issue counts into a one-series horizontal bar chart; an empty list shows the
     * chart's empty view instead.
     */
    internal fun dealIssueData(mLists: List<ShopStatisticsStoreModel>) {
        if (mLists.isEmpty()) {
            shop_sisit_chart.setShowNoContentView()
            return
        }
        val mStackedBarDataModel = StackedBarDataModel()
        val xAxisList = ArrayList<String>()
        val yAxisList = ArrayList<Float>()
        val lastXAxisList = ArrayList<FloatArray>()
        val lastColorList = ArrayList<Int>()
        // Only one colour is used, because every bar has a single stacked segment.
        lastColorList.add(ChartTools.getColorByPosi(0))
        if (mLists.isNotEmpty()) {
            for (mDataStoreModel in mLists) {
                var xname = ""
                try {
                    // The name is looked up in `nameMap` by `storeId`. A missing map, key or name
                    // gives "", and a null `storeId` throws inside the try and also leaves "".
                    xname = mDataStoreModel.nameMap?.get(mDataStoreModel.storeId!!) ?: ""
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                var yNumer = 0f
                //设置Y数据
                try {
                    // A null `issueCount` throws inside the try, and the bar falls back to 0.
                    yNumer =
                        mDataStoreModel.issueCount!!.toFloat()
                } catch (e: Exception) {
                }
                // Inserting at index 0 reverses the input order, so stores [A, B, C] become labels
                // [C, B, A], and the values are reversed the same way to stay aligned.
                xAxisList.add(0, xname)
                yAxisList.add(0, yNumer)
            }
        }
        // Wraps each value in a one-element array, which is the per-bar stack shape
        // `StackedBarDataModel.yValues` holds.
        for (y in yAxisList) {
            val listY = ArrayList<Float>()
            listY.add(y)
            lastXAxisList.add(listY.toFloatArray())
        }
        mStackedBarDataModel.yValues.addAll(lastXAxisList)
        mStackedBarDataModel.colors = lastColorList.toIntArray()

        val data = MPHelper.makeStackedBarData(mStackedBarDataModel)
        val horizontalBarChartItem = HorizontalBarChartItem(data)
        horizontalBarChartItem.setXAxisColor(ContextCompat.getColor(requireContext(), R.color.text_888888_color))
        horizontalBarChartItem.setLeftAxColor(ContextCompat.getColor(requireContext(), R.color.text_888888_color))
        horizontalBarChartItem.setTextSize(11f)
        horizontalBarChartItem.disableLegend()
        // The full names are kept alongside the shortened labels produced by `textLength`.
        horizontalBarChartItem.setWholeXAxisList(xAxisList)
        horizontalBarChartItem.setXAxisList(textLength(xAxisList))
        shop_sisit_chart.setChartView(horizontalBarChartItem.getView(requireContext()))
    }

    /**
     * 当文字大于4个字时，后面加上...
     */
    fun textLength(strs: ArrayList<String>): ArrayList<String> {
        // Builds a new list and leaves the input untouched; for example "Downtown" becomes
        // "Down..." and "Mall" stays "Mall".
        val newStrs = ArrayList<String>()
        for (str in strs) {
            if (str.length > 4) {
                val substring = str.substring(0, 4)
                newStrs.add("$substring...")
            } else {
                newStrs.add(str)
            }
        }
        return newStrs
    }

    /**
     * `REFRESH` and `RESULT_CODE` share the value 100, but one is a handler message code and the
     * other an activity request code, so they never meet.
     */
    companion object {
        const val REFRESH = 100
        const val REFRESH_NEWS = 101
        const val RESULT_CODE = 100
    }

    /**
     * Shows the first notices of `mNewsModels`, capped at five rows.
     */
    inner class NewHomeListAdapter : BaseAdapter() {
        override fun getCount(): Int {
            // For example, 12 notices show 5 rows and 3 notices show 3.
            return if (mNewsModels.size > 5) 5 else mNewsModels.size
        }

        /**
         * Neither the item nor its id is used here; the click handler reads `mNewsModels` by
         * position instead.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Reuses the recycled row through its `ViewHolder` tag, then fills it according to
         * `noticeType`. Each branch sets the visibility of the optional views itself, because a
         * recycled row keeps whatever the previous notice left there.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val mView: View?
            var mViewHolder: ViewHolder

            if (convertView == null) {
                // With a null parent nothing is inflated, and the method returns null.
                mView = parent?.adapterInflate(R.layout.item_dynamic_notice)
                mViewHolder = ViewHolder()
                mViewHolder.iv_dot = mView?.findViewById(R.id.iv_dot)
                mViewHolder.iv_icon = mView?.findViewById(com.kunteng.eye.R.id.iv_icon)
                mViewHolder.iv_head = mView?.findViewById(com.kunteng.eye.R.id.iv_head)
                mViewHolder.iv_sex = mView?.findViewById(com.kunteng.eye.R.id.iv_sex)
                mViewHolder.iv_vip_mark = mView?.findViewById(R.id.iv_vip_mark)
                mViewHolder.tv_name = mView?.findViewById(com.kunteng.eye.R.id.tv_name)
                mViewHolder.tv_title = mView?.findViewById(com.kunteng.eye.R.id.tv_title)
                mViewHolder.tv_vip = mView?.findViewById(com.kunteng.eye.R.id.tv_vip)
                mViewHolder.tv_time = mView?.findViewById(com.kunteng.eye.R.id.tv_time)
                mViewHolder.tv_time_duan = mView?.findViewById(R.id.tv_time_duan)
                mViewHolder.tv_age = mView?.findViewById(com.kunteng.eye.R.id.tv_age)
                mViewHolder.ll_age_sex = mView?.findViewById(R.id.ll_age_sex)
                mView?.tag = mViewHolder //将ViewHolder存储在View中
            } else {
                mViewHolder = convertView.tag as ViewHolder //读取保存在View中的Object
                mView = convertView
            }
            // Any parse or binding failure is printed, and the row keeps whatever it showed
            // before.
            try {
                val mNewsModel = mNewsModels.get(position)
                val gson = Gson()
                val mNewsContentsModel = gson.fromJson(mNewsModel.content, NewsContentModel::class.java)
                // The extras are a second JSON string nested inside the content JSON.
                val mOptionModel =
                    gson.fromJson(mNewsContentsModel?.extras, NewsContentModel.ExtrasBean::class.java)
                //动态赋值
                mNewsContentsModel?.let {
                    // `iv_icon` must exist in the row layout, or `!!` throws into the catch below.
                    setImage(it, mViewHolder.iv_icon!!)
                }
                // The layout is chosen by the notice's own `noticeType`, while the icon and the
                // tap target use the content's `objectCategory`.
                when (mNewsModel.noticeType) {
                    "POS_ABNORMAL_WARNING" -> {
                        mViewHolder.iv_head?.visibility = View.GONE
                        mViewHolder.iv_vip_mark?.visibility = View.GONE
                        mViewHolder.tv_vip?.visibility = View.GONE
                        mViewHolder.ll_age_sex?.visibility = View.VISIBLE
                        mViewHolder.tv_age?.visibility = View.VISIBLE
                        mViewHolder.iv_sex?.visibility = View.GONE
                        mViewHolder.tv_title?.text = mNewsModel.title
                        if (mNewsModel.nameMap != null && mNewsModel.nameMap!!.isNotEmpty()) {
                            // The store name is filled in only when nameMap has entries. Otherwise
                            // tv_name is cleared.
                            mViewHolder.tv_name?.text =
                                getKeyByValue(mNewsModel.nameMap!!, mNewsModel.storeId!!)
                        } else {
                            mViewHolder.tv_name?.text = ""
                        }
                        // For cashier warnings the age text view is reused to show the extras'
                        // description.
                        mViewHolder.tv_age?.text = mOptionModel.description
                    }
                    "NOTICE_WAIT_REVISIT" -> {
                        mViewHolder.tv_title?.text = resources.getString(R.string.txt_customer_return_visit)
                        mViewHolder.iv_head?.visibility = View.GONE
                        mViewHolder.tv_vip?.visibility = View.GONE
                        mViewHolder.iv_vip_mark?.visibility = View.GONE
                        mViewHolder.ll_age_sex?.visibility = View.GONE
                        // A null alert is styled as an empty string.
                        mViewHolder.tv_name?.text = getFormatCharSequence(mNewsModel.alert ?: "")
                    }
                    "NOTICE_MEMBER_ARRIVE_STORE" -> {
                        mViewHolder.iv_head?.visibility = View.VISIBLE
                        mViewHolder.tv_vip?.visibility = View.VISIBLE
                        mViewHolder.iv_vip_mark?.visibility = View.VISIBLE

                        mViewHolder.ll_age_sex?.visibility = View.VISIBLE
                        mViewHolder.tv_title?.text = resources.getString(R.string.txt_customer_visit)
                        mViewHolder.tv_vip?.text = "VIP"
                        mViewHolder.iv_vip_mark?.setImageResource(R.mipmap.member_vip_icon)
                        // An empty or missing avatar loads the default person image instead.
                        if (TextUtils.isEmpty(mOptionModel?.avatar)) {
                            context?.commonImgLoad(
                                mViewHolder.iv_head,
                                R.mipmap.defalut_p_icon, true
                            )
                        } else {
                            context?.commonImgLoad(
                                mViewHolder.iv_head,
                                mOptionModel?.avatar, true
                            )
                        }
                        mViewHolder.tv_name?.text = mOptionModel?.nickName
                        // When the extras parse to null, the age part becomes the text "null"
                        // followed by the suffix string.
                        mViewHolder.tv_age?.text =
                            mOptionModel?.age.toString() + resources.getString(R.string.to_store_years)
                        val sexType = mOptionModel?.sexType

                        @DrawableRes val mSexIcon: Int
                        // -1 marks an unknown or missing sex type, which hides the icon.
                        mSexIcon = when (sexType) {
                            "MALE" -> R.mipmap.man_icon
                            "FEMALE" -> R.mipmap.woman_icon
                            else -> -1
                        }
                        if (mSexIcon == -1) {
                            mViewHolder.iv_sex?.visibility = View.GONE
                        } else {
                            mViewHolder.iv_sex?.visibility = View.VISIBLE
                            mViewHolder.iv_sex?.setImageResource(mSexIcon)
                        }
                    }
                    "NOTICE_CUSTOMER_ARRIVE_STORE" -> {
                        mViewHolder.iv_head?.visibility = View.VISIBLE
                        mViewHolder.iv_vip_mark?.visibility = View.VISIBLE
                        mViewHolder.tv_title?.text = resources.getString(R.string.txt_customer_visit)

                        mViewHolder.tv_vip?.visibility = View.GONE
                        mViewHolder.ll_age_sex?.visibility = View.GONE
                        // An arriving customer gets a different mark icon and a fixed name string
                        // instead of a nickname.
                        mViewHolder.iv_vip_mark?.setImageResource(R.mipmap.member_re_icon)
                        mViewHolder.tv_name?.text = resources.getString(R.string.txt_intention_guest)
                        if (TextUtils.isEmpty(mOptionModel?.avatar)) {
                            context?.commonImgLoad(
                                mViewHolder.iv_head,
                                R.mipmap.defalut_p_icon, true
                            )
                        } else {
                            context?.commonImgLoad(
                                mViewHolder.iv_head,
                                mOptionModel?.avatar, true
                            )
                        }
                    }
                    else -> {
                        // Every other type shows the notice title and the store name, with the
                        // customer views hidden.
                        mViewHolder.iv_head?.visibility = View.GONE
                        mViewHolder.tv_vip?.visibility = View.GONE
                        mViewHolder.iv_vip_mark?.visibility = View.GONE
                        mViewHolder.ll_age_sex?.visibility = View.GONE
                        mViewHolder.tv_title?.text = mNewsModel.title
                        if (mNewsModel.nameMap != null && mNewsModel.nameMap!!.isNotEmpty()) {
                            mViewHolder.tv_name?.text =
                                getKeyByValue(mNewsModel.nameMap!!, mNewsModel.storeId!!)
                        } else {
                            mViewHolder.tv_name?.text = ""
                        }
                    }
                }
                //是否已读
                if (mNewsModel.isRead) {
                    mViewHolder.iv_dot?.visibility = View.GONE
                } else {
                    mViewHolder.iv_dot?.visibility = View.VISIBLE
                }
                //设置时间
                mViewHolder.tv_time?.text = mNewsModel.formatTime
                //任务时间
                if (mNewsModel.taskStartTime != null && mNewsModel.taskEndTime != null) {
                    // The range is shown only when both task times are present, each formatted by
                    // `getYearMonth` with "-" replaced by "."; for example "a-b" becomes "a.b".
                    mViewHolder.tv_time_duan?.visibility = View.VISIBLE
                    mViewHolder.tv_time_duan?.text = (getYearMonth(mNewsModel.taskStartTime!!.toLong()).replace("-", ".") +
                            " - "
                            + getYearMonth(mNewsModel.taskEndTime!!.toLong()).replace("-", "."))
                } else {
                    mViewHolder.tv_time_duan?.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return mView
        }

        /**
         * Returns the value stored under `key`, scanning every entry, or "" when the key is
         * absent. For example, {"s1": "North"} with "s1" gives "North".
         */
        fun getKeyByValue(map: Map<String, String>, key: String): String {
            var keyData = ""
            map.forEach { (key1, value) ->
                if (key == key1) {
                    keyData = value
                }
            }
            return keyData
        }

        /**
         * Picks the row icon from `objectCategory`, and unknown categories get the report icon.
         * `NOTICE_ARRIVE_STORE` loads nothing, so a recycled row keeps its previous icon.
         */
        private fun setImage(mModel: NewsContentModel, mImage: ImageView) {
            when (mModel.objectCategory) {
                "NOTICE_CUSTOMER_ARRIVE_STORE", "NOTICE_MEMBER_ARRIVE_STORE" ->
                    context?.commonImgLoad(mImage, R.mipmap.news_home_icon)
                "NOTICE_ARRIVE_STORE" -> {

                }
                "NOTICE_RECEIVE_TASK_DELETE", "NOTICE_RECEIVE_TASK", "NOTICE_TASK_ABOUT_TO_EXPIRE", "NOTICE_CREATE_TASK_DONE", "NOTICE_RECTIFY_TASK_DONE" -> {
                    context?.commonImgLoad(mImage, R.mipmap.news_item_task_icon)
                }

                "NOTICE_PATROL_REPORT_CORRECTING", "NOTICE_PATROL_REPORT_COMMITTED", "NOTICE_PATROL_REPORT_VALIDATING", "NOTICE_TASK_GATHER_CREATE"
                -> context?.commonImgLoad(mImage, R.mipmap.news_item_report_icon)

                "NOTICE_WAIT_REVISIT" -> context?.commonImgLoad(mImage, R.mipmap.ic_info)

                "POS_ABNORMAL_WARNING" -> context?.commonImgLoad(mImage, R.mipmap.news_cashier_icon)
                "SNAP_PATROL_ISSUE_MSH_PUSH" -> //巡店问题待处理
                    context?.commonImgLoad(mImage, R.mipmap.short_captrue_icon)


                else -> context?.commonImgLoad(mImage, R.mipmap.news_item_report_icon)
            }
        }

        /**
         * Caches the row's views, found once when the row is inflated. Every field is nullable
         * because a view missing from the layout, or a null row, yields null.
         */
        inner class ViewHolder {
            var tv_name: TextView? = null
            var tv_title: TextView? = null
            var tv_time: TextView? = null
            var tv_vip : TextView? = null
            var tv_time_duan: TextView? = null
            var tv_age : TextView? = null
            var iv_dot: ImageView? = null
            var iv_icon: ImageView? = null
            var iv_sex: ImageView? = null
            var iv_vip_mark : ImageView? = null
            var iv_head : ImageView? = null
            var ll_age_sex : View? = null
        }
    }

}
