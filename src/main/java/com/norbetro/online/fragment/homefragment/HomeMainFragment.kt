/*
 * Drives the home screen: a header with customer-flow figures, a menu grid, a message row and a
 * child container of modules. onViewCreated registers with EventBus, takes the activity-scoped
 * MainViewModel, sets up views and listeners, then calls initData, which starts background work
 * through anko's doAsync or lifecycleScope and picks a flow source from the login modules and
 * authorities. caculateData and calcAccFlowData take figures that are already fetched and write
 * means, percentage comparisons and arrows into the header. Pull-to-refresh posts
 * HomeRefreshEvent, which this fragment also receives and answers by rerunning initData, while
 * HomeMainModuleGetEvent decides whether the top flow block is shown.
 */
package com.norbetro.online.fragment.homefragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.activity.MemberDetailActivity
import com.norbetro.online.activity.RegularDetailActivity
import com.norbetro.online.activity.WaitRevisitTodayActivity
import com.norbetro.online.activity.newactivity.CashierReportSubmitActivity
import com.norbetro.online.activity.newactivity.DealRecordDetailActivity
import com.norbetro.online.activity.newactivity.DynamicActivity
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity
import com.norbetro.online.activity.newactivity.NewTaskDetailsActivity
import com.norbetro.online.activity.newactivity.TaskCollectReportActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.MainPageRecordBaseFragment
import com.norbetro.online.constant.MenuTypes
import com.norbetro.online.constant.NoticeType
import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import com.norbetro.online.cusflow.model.resp.CusFlowCountResp
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.HomeMainModuleGetEvent
import com.norbetro.online.event.HomeRefreshEvent
import com.norbetro.online.retrofit.model.CashierPollModel
import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.retrofit.model.NewsModel
import com.norbetro.online.retrofit.model.appowner.MenuBean
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.menuJump
import com.norbetro.online.util.setGone
import com.norbetro.online.view.HomeFunModuleView
import com.norbetro.online.viewmodel.MainViewModel
import java.io.Serializable
import kotlinx.android.synthetic.main.home_main_fragment.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

/**
 * Implements GridClickCallBack so that menu_view can report taps back here; the listener is
 * attached in initLiseners.
 */
class HomeMainFragment : MainPageRecordBaseFragment(), HomeFunModuleView.GridClickCallBack {


    /**
     * Obtained with requireActivity() as owner, so the instance is shared with the host activity
     * and its other fragments rather than owned by this fragment.
     */
    internal lateinit var mainVM: MainViewModel
    /**
     * True when the app language is English, set once in initView; both flow methods read it to
     * decide whether compare_last_week_icon may appear after a non-zero change.
     */
    private var showSecondStyle = false
    val menuData = ArrayList<MenuBean>()
    /** The newest message shown in the message row (NewsDataTask); a tap opens what it points at. */
    internal var newestNews: NewsModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registration is paired with unregister in onDestroyView. Both subscribers touch views, so
        // they run on the main thread.
        EventBus.getDefault().register(this)

        // Must be assigned before observeData, which reads mainVM.businessCountMap.
        mainVM = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

        // initView runs first so that showSecondStyle and the layout visibilities are set before
        // initData fills the labels and starts the fetches.
        initView()
        initModulesFrag()
        initLiseners()
        observeData()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Because onResume follows onViewCreated, the first display fetches the unread count
        // twice: once through initData and once here.
        getNesUnreadNum()
    }

    override fun onDestroyView() {
        // Unregistering before super keeps both subscribers from running against views that are
        // being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }


    private fun initModulesFrag() {
        val manager = childFragmentManager
        val transaction = manager.beginTransaction()
        // replace rather than add drops any fragment already in modules_frag_lay, so a recreated
        // view holds a single module container.
        transaction.replace(R.id.modules_frag_lay, HomeMainModuleContainerFragment())
        transaction.commit()
    }

    private fun initView() {

        menu_view.setColum(5)
        menu_view.setMax(10)
        store_name_txt.text = DataManager.getInstance().loginResp?.enterprise?.abbrName ?: ""

        val language = MultiLanguageManager.getLanguageLocale().displayLanguage
        showSecondStyle = MultiLanguageManager.isEnglish(requireContext())
        // en_data_lay is always set to the opposite state of the three compare-last-week views
        // below.
        en_data_lay.setGone(showSecondStyle)
        compare_last_week_left_stub.setGone(!showSecondStyle)
        compare_last_week_txt.setGone(!showSecondStyle)
        compare_last_week_icon.setGone(!showSecondStyle)

        currentFragmentName = "HomeMainFragment"
    }

    private fun initData() {

        // The 30-day window from DateToolModel is copied into the query as start and end millis,
        // and both objects use "DAY" granularity.
        val last30 = DateToolModel.getPastDay(30)
        last30.timeType = "DAY"

        val queryLast30 = CusFlowQueryByDate()
        queryLast30.startTime = last30.startDateLong
        queryLast30.endTime = last30.samedayEndlLongDate
        queryLast30.timeType = "DAY"

        getNesUnreadNum()
        getAppConfigData()

        // Placeholder ending in "--" until caculateData or calcAccFlowData writes a real
        // comparison.
        val compareLastWeek = resources.getString(R.string.compare_last_week) + "--"
        compare_last_week_txt.text = compareLastWeek

        // The first authority that matches chooses the unit shown in the three labels; if none
        // matches, the labels keep their layout text.
        if (AuthorityHelper.checkAuthoritiesMust(AuthorityTypes.accurate_passenger_flow_detail_store)) {
            tv_indoor_description.text = "${getString(R.string.str_today_indoor)}(${getString(R.string.to_store_person)})"
            tv_indoor_last7_label.text = "${getString(R.string.str_mean_indoor_7_day)}(${getString(R.string.to_store_person)})"
            tv_indoor_last30_label.text = "${getString(R.string.str_mean_indoor_30_day)}(${getString(R.string.to_store_person)})"
        } else if (AuthorityHelper.checkAuthoritiesMust(AuthorityTypes.standard_passenger_flow_detail_store)) {
            tv_indoor_description.text = "${getString(R.string.str_today_indoor)}(${getString(R.string.str_person_times)})"
            tv_indoor_last7_label.text = "${getString(R.string.str_mean_indoor_7_day)}(${getString(R.string.str_person_times)})"
            tv_indoor_last30_label.text = "${getString(R.string.str_mean_indoor_30_day)}(${getString(R.string.str_person_times)})"
        } else if (AuthorityHelper.checkAuthoritiesMust(AuthorityTypes.storeFlowJz, AuthorityTypes.storeFlowPt)) {
            tv_indoor_description.text = "${getString(R.string.str_yesterday_indoor_no_unit)}(${getString(R.string.to_store_person)})"
            tv_indoor_last7_label.text = "${getString(R.string.str_mean_indoor_7_day)}(${getString(R.string.to_store_person)})"
            tv_indoor_last30_label.text = "${getString(R.string.str_mean_indoor_30_day)}(${getString(R.string.to_store_person)})"
        }

        // Operator precedence makes this (no standard and no individual module) OR (none of the
        // three detail authorities); the standard flow branch in the else therefore needs one of
        // those modules and one of those authorities.
        if (!LoginHelper.getInstance().hasStandardFlowModule() &&
                !LoginHelper.getInstance().hasIndividualFlowModule() ||
                !AuthorityHelper.checkAuthorities(listOf(AuthorityTypes.standard_passenger_flow_detail_store,
                        AuthorityTypes.accurate_passenger_flow_detail_store, AuthorityTypes.passenger_flow_detail_store))
                ) {
            // Fallback to accurate flow, which reports the previous day, so the description and
            // comparison label are switched to yesterday wording.
            if (LoginHelper.getInstance().hasAccurateFlowModule() &&
                    AuthorityHelper.checkAuthorities(listOf(AuthorityTypes.storeFlowJz, AuthorityTypes.storeFlowPt))) {

                val compareDay = resources.getString(R.string.compare_last_day) + "--"
                compare_yesterday_txt.text = compareDay

                tv_indoor_description.text = getString(R.string.str_yesterday_indoor)

                // If this check also fails, no flow data is requested and the header keeps its
                // "--" placeholders.
                getAccFlowData(queryLast30)
            }
        } else {

            val compareDay = resources.getString(R.string.compare_yesterday) + "--"
            compare_yesterday_txt.text = compareDay

            getCusFlowData(last30, queryLast30)
        }

        // News is requested whichever flow branch was taken, or if none was.
        getNewsData()
    }

    override fun onGridClick(itemKey: String) {
        // The grid reports only an item key; menuJump on the host activity decides which screen
        // opens.
        activity?.menuJump(itemKey)
    }

    private fun initLiseners() {
        flow_data_lay.setOnClickListener { }

        // Both the new-message icon and its row open the message centre.
        new_msg.setOnClickListener { activity?.startActivity<DynamicActivity>() }

        new_message_lay.setOnClickListener {
            activity?.startActivity<DynamicActivity>()
        }

        // The newest message opens its target, marked read first when it is unread; without one
        // the message centre opens.
        newest_notify_txt.setOnClickListener {
            val news = newestNews
            if (news == null) {
                activity?.startActivity<DynamicActivity>()
                return@setOnClickListener
            }
            // Gson returns null for a null or empty content string, in which case the tap does
            // nothing.
            val content = Gson().fromJson(news.content, NewsContentModel::class.java) ?: return@setOnClickListener
            if (news.isRead) accTypeClick(content) else signRead(news, content)
        }

        module_config.setOnClickListener {
            activity?.menuJump(MenuTypes.HOME_PAGE_CONFIG)
        }

        menu_view.listener = this

        // The listener does not reload anything itself; the event reaches onHomeRefreshEvent
        // below, which reruns initData.
        main_refresh.setOnRefreshListener {
            EventBus.getDefault().post(HomeRefreshEvent())
        }

        main_sv.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->

            val headerH = main_top_layout.height

            // With a header 200 px tall the title stays gone below a scroll of 100, fades in
            // between 100 and 199, and is fully opaque from 200 on.
            if (scrollY >= headerH / 2) {
                // 标题渐现
                if (main_title.visibility != View.VISIBLE) {
                    main_title.visibility = View.VISIBLE
                }

                // For example scrollY 150 with headerH 200 gives alpha 0.75.
                val alpha = if (scrollY < headerH) scrollY.toFloat() / headerH.toFloat() else 1f

                main_title.alpha = alpha
            } else {
                if (main_title.visibility == View.VISIBLE) {
                    main_title.visibility = View.GONE
                }
            }

        }
    }

    private fun observeData() {
        // Observed with the view lifecycle as owner, so the observer is removed with the view;
        // the safe call on menu_view is kept as well.
        mainVM.businessCountMap.observe(viewLifecycleOwner, Observer<Map<String, Int>> {
            // A mutable copy of the count map is passed to the grid on each change.
            menu_view?.refreshBusinessCount(it.toMutableMap())
        })
    }

    fun refreshNewMessageView(msg: String) {
        newest_notify_txt.text = msg
    }

    /**
     * 标记已读后，通过accType跳转打开不同类型的信息
     */
    fun accTypeClick(newsModel: NewsContentModel) {

        // extras is parsed once for every category, including those whose branches never read it.
        val extras = Gson().fromJson<NewsContentModel.ExtrasBean>(newsModel.extras, NewsContentModel.ExtrasBean::class.java)
        // Categories not listed here, and NOTICE_ARRIVE_STORE, open nothing. Task screens take the
        // id under "TaskId" and report screens under "rePortId".
        when (newsModel.objectCategory) {

            "NOTICE_RECEIVE_TASK_DELETE" -> {
                ToastUtils.show(activity, resources.getString(R.string.toast_task_delete))
            }
            "NOTICE_CREATE_TASK_DONE" -> {
                val intent = Intent(activity, NewTaskDetailsActivity::class.java).apply {
                    putExtra("TaskId", newsModel.objectId)
                }
                startActivity(intent)
            }

            "NOTICE_PATROL_REPORT_COMMITTED",
            "NOTICE_PATROL_REPORT_VALIDATING",
            "NOTICE_PATROL_REPORT_CORRECTING" -> {
                val intent = Intent(activity, NewShopReportDetailsActivity::class.java).apply {
                    putExtra("rePortId", newsModel.objectId)
                }
                startActivity(intent)
            }

            "NOTICE_TASK_GATHER_CREATE" -> {
                val intent = Intent(activity, TaskCollectReportActivity::class.java).apply {
                    putExtra("rePortId", newsModel.objectId)
                }
                startActivity(intent)
            }

            "NOTICE_RECTIFY_TASK_DONE" -> {
                val intent = Intent(activity, NewShopReportDetailsActivity::class.java).apply {
                    putExtra("rePortId", newsModel.objectId)
                }
                startActivity(intent)
            }
            "NOTICE_RECEIVE_TASK", "NOTICE_TASK_ABOUT_TO_EXPIRE" -> {
                val intent = Intent(activity, NewTaskDetailsActivity::class.java).apply {
                    putExtra("TaskId", newsModel.objectId)
                }
                startActivity(intent)
            }
            "NOTICE_ARRIVE_STORE" -> {
            }

            "NOTICE_CUSTOMER_ARRIVE_STORE" -> {
                // Passes the whole parsed extras bean to the regular-customer screen with type 1.
                activity?.startActivity<RegularDetailActivity>("type" to 1, "extras" to extras!!)
            }
            "NOTICE_WAIT_REVISIT" -> {
                activity?.startActivity<WaitRevisitTodayActivity>("groupId" to extras.groupId!!)
            }
            "POS_ABNORMAL_WARNING" -> {
                //跳收银检查
                val model = CashierPollModel().apply {
                    // The cashier check screen gets a CashierPollModel built from the store id,
                    // the notice's object id and the purchase time from extras, passed as
                    // Serializable.
                    this.storeId = newsModel.storeId
                    this.purchaseTime = extras?.purchaseTime
                    this.id = newsModel.objectId
                }
                val intent = Intent(activity, CashierReportSubmitActivity::class.java).apply {
                    putExtra("CashierPollModel", model as Serializable)
                }
                startActivity(intent)
            }
            "SNAP_PATROL_ISSUE_MSH_PUSH" -> {
                //抓拍消息
                val intent = Intent(activity, DealRecordDetailActivity::class.java).apply {
                    putExtra("imageId", extras.snapImageId)
                    putExtra("recordId", extras.id)
                }
                startActivity(intent)
            }
            "NOTICE_MEMBER_ARRIVE_STORE" -> {
                //来店会员消息
                activity?.startActivity<MemberDetailActivity>("uuid" to extras.customerId!!)
            }
        }
    }

    /**
     * Sums indoor counts from the daily list for the 7- and 30-day means, then compares today with
     * yesterday and with the same day last week.
     */
    fun caculateData(beans: CusFlowUtils.CusDataBundle, todayIndoor: Double = 0.0, yesterdayIndoor: Double = 0.0, lastWeekIndoor: Double = 0.0) {
        var total30 = 0.0
        var total7 = 0.0

        for (i in 0 until beans.cusSimpleDataList.size) {
            val flowCountResp = beans.cusSimpleDataList[i].dataContainer as CusFlowCountResp
            // Only the last seven entries count toward total7: with 30 entries the test is i > 22,
            // so indexes 23 to 29 are added.
            if (i > beans.cusSimpleDataList.size - 1 - 7) {
                total7 += flowCountResp.indoor
            }
            total30 += flowCountResp.indoor
        }

        // The divisors are fixed at 30 and 7, whatever the list length; a list of 20 days is still
        // divided by 30.
        val mean30 = kotDivideStrWithExceptionStr(total30, 30.0, "", 0)
        val mean7 = kotDivideStrWithExceptionStr(total7, 7.0, "", 0)

        // With today 120 and yesterday 100 the numerator is 2000 and the denominator 100, passed
        // with the "%" suffix and 2 as the last argument.
        val compareYesterday = kotDivideStrWithExceptionStr((todayIndoor - yesterdayIndoor).times(100), yesterdayIndoor, "%", 2)
        val compareLastWeek = kotDivideStrWithExceptionStr((todayIndoor - lastWeekIndoor).times(100), lastWeekIndoor, "%", 2)

        last_7days_count.text = mean7
        last_30days_count.text = mean30

        val comparePastDay = resources.getString(R.string.compare_yesterday) + compareYesterday
        compare_yesterday_txt.text = comparePastDay
        val compareLastWeek2 = resources.getString(R.string.compare_last_week) + compareLastWeek
        compare_last_week_txt.text = compareLastWeek2

        // The English-layout text gets the same last-week string as compare_last_week_txt.
        val compareLastWeek3 = resources.getString(R.string.compare_last_week) + compareLastWeek
        compare_last_week_en_txt.text = compareLastWeek3

        // A zero change also gets the up arrow, but the next check hides the icon in that case.
        if (todayIndoor - yesterdayIndoor >= 0) {
            compare_yesterday_icon.setImageResource(R.mipmap.arrow_up)
        } else {
            compare_yesterday_icon.setImageResource(R.mipmap.arrow_down)
        }

        // The icon is hidden when there is no base value or no change, so a comparison with
        // nothing has no arrow.
        if (yesterdayIndoor == 0.0 || (todayIndoor - yesterdayIndoor) == 0.0) {
            compare_yesterday_icon.visibility = View.GONE
        } else {
            compare_yesterday_icon.visibility = View.VISIBLE
        }

        if (todayIndoor - lastWeekIndoor >= 0) {
            compare_last_week_icon.setImageResource(R.mipmap.arrow_up)
            compare_last_week_en_icon.setImageResource(R.mipmap.arrow_up)
        } else {
            compare_last_week_icon.setImageResource(R.mipmap.arrow_down)
            compare_last_week_en_icon.setImageResource(R.mipmap.arrow_down)
        }

        if (lastWeekIndoor == 0.0 || (todayIndoor - lastWeekIndoor) == 0.0) {
            compare_last_week_icon.visibility = View.GONE
        } else {
            // Even with a non-zero change the icon shows only in the second style;
            // compare_last_week_en_icon is never hidden here.
            compare_last_week_icon.setGone(!showSecondStyle)
        }
        // toInt truncates, so 12.9 is shown as 12.
        today_indoor_txt.text = todayIndoor.toInt().toString()
    }

    /**
     * Variant for accurate flow: the 7- and 30-day figures arrive already summed, and
     * lastDayAllPerson plays the role that today's count plays in caculateData.
     */
    fun calcAccFlowData(last7Person: Double = 0.0, last30Person: Double = 0.0, lastDayAllPerson: Double = 0.0, yesterdayAllPerson: Double = 0.0, lastWeekAllPerson: Double = 0.0) {
        val mean30 = kotDivideStrWithExceptionStr(last30Person, 30.0, "", 0)
        val mean7 = kotDivideStrWithExceptionStr(last7Person, 7.0, "", 0)
        val compareLastDay = kotDivideStrWithExceptionStr((lastDayAllPerson - yesterdayAllPerson).times(100), yesterdayAllPerson, "%", 2)
        val compareLastWeek = kotDivideStrWithExceptionStr((lastDayAllPerson - lastWeekAllPerson).times(100), lastWeekAllPerson, "%", 2)

        last_7days_count.text = mean7
        last_30days_count.text = mean30

        // Uses the compare_last_day label where caculateData uses compare_yesterday, matching the
        // labels initData sets for each branch.
        val compareLastDayStr = resources.getString(R.string.compare_last_day) + compareLastDay
        compare_yesterday_txt.text = compareLastDayStr
        val compareLastWeekStr = resources.getString(R.string.compare_last_week) + compareLastWeek
        compare_last_week_txt.text = compareLastWeekStr

        val compareLastWeekEnStr = resources.getString(R.string.compare_last_week) + compareLastWeek
        compare_last_week_en_txt.text = compareLastWeekEnStr

        if (lastDayAllPerson - yesterdayAllPerson >= 0) {
            compare_yesterday_icon.setImageResource(R.mipmap.arrow_up)
        } else {
            compare_yesterday_icon.setImageResource(R.mipmap.arrow_down)
        }

        if (yesterdayAllPerson == 0.0 || (lastDayAllPerson - yesterdayAllPerson) == 0.0) {
            compare_yesterday_icon.visibility = View.GONE
        } else {
            compare_yesterday_icon.visibility = View.VISIBLE
        }

        if (lastDayAllPerson - lastWeekAllPerson >= 0) {
            compare_last_week_icon.setImageResource(R.mipmap.arrow_up)
            compare_last_week_en_icon.setImageResource(R.mipmap.arrow_up)
        } else {
            compare_last_week_icon.setImageResource(R.mipmap.arrow_down)
            compare_last_week_en_icon.setImageResource(R.mipmap.arrow_down)
        }

        if (lastWeekAllPerson == 0.0 || (lastDayAllPerson - lastWeekAllPerson) == 0.0) {
            compare_last_week_icon.visibility = View.GONE
        } else {
            compare_last_week_icon.setGone(!showSecondStyle)
        }

        // The main figure is the previous day's total, truncated to an integer.
        today_indoor_txt.text = (lastDayAllPerson.toInt().toString())
    }

    internal fun getNesUnreadNum() {
        // The unread count is skipped entirely when MyApp.currentBranch equals "chehemei_version".
        if (MyApp.currentBranch == "chehemei_version") {
            return
        }

        doAsync(task = NesUnreadNumTask(this))
    }

    private fun getAccFlowData(queryLast30: CusFlowQueryByDate) {
        // lifecycleScope belongs to the fragment, not its view, so the coroutine can still be
        // running after onDestroyView.
        lifecycleScope.launch(block = GetAccFlowDataTask(thiz = this@HomeMainFragment, queryModel = queryLast30))
    }

    private fun getCusFlowData(last30Menu: DateToolModel, queryLast30: CusFlowQueryByDate) {
        doAsync(task = CusFlowDataLambda(fragment = this@HomeMainFragment, queryModel = queryLast30, last30Menu = last30Menu))

    }

    private fun getAppConfigData() {
        // Requests app configuration for the single key "USER".
        doAsync(task = AppConfigAsyncLambda(this, arrayOf("USER"))
        )
    }

    private fun signRead(newsModel: NewsModel, caseType: NewsContentModel) {
        // The user id comes from SPHelper under "USERID", as in getNewsData.
        doAsync(task = SignReadTask(this, SPHelper.getStringValue("USERID"), newsModel, caseType))
    }

    private fun getNewsData() {
        val id = SPHelper.getStringValue("USERID")
        doAsync(task = NewsDataTask(thiz = this@HomeMainFragment, userId = id))
    }

    /**
     * Five notice categories are replaced by localized text; for example a NOTICE_RECEIVE_TASK
     * message returns str_inspection_task_notify, while any other category returns msg unchanged.
     */
    fun findMsgByMsg(msgCategory: String, msg: String): String {
        val categoryMap = hashMapOf(
                NoticeType.NOTICE_RECEIVE_TASK_DELETE.name to R.string.str_delete_task_notify,
                NoticeType.NOTICE_RECEIVE_TASK.name to R.string.str_inspection_task_notify,
                NoticeType.NOTICE_PATROL_REPORT_COMMITTED.name to R.string.str_report_generation_notify,
                NoticeType.NOTICE_PATROL_REPORT_CORRECTING.name to R.string.str_inspection_rectification_notify,
                NoticeType.NOTICE_PATROL_REPORT_VALIDATING.name to R.string.str_inspection_audit_notify
        )

        return if (categoryMap.containsKey(msgCategory)) {
            resources.getString(categoryMap[msgCategory]!!)
        } else {
            msg
        }
    }

    private fun refreshTopLay(showTopFlowModule: Boolean) {
        // stub_view and flow_data_lay are always set to opposite states; the header background
        // switches between the home_main image and the theme color.
        stub_view.setGone(!showTopFlowModule)
        flow_data_lay.setGone(showTopFlowModule)
        if (showTopFlowModule) {
            top_data_lay.setBackgroundResource(R.mipmap.home_main)
        } else {
            top_data_lay.setBackgroundResource(R.color.theme_color)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModuleRefreshEvent(event: HomeMainModuleGetEvent) {
        var hasCusOverview = false
        // One item with code "CUSTOMER_OVERVIEW" anywhere in the module list is enough to show the
        // top flow block.
        event.data.forEach {
            if (it.code == "CUSTOMER_OVERVIEW") {
                hasCusOverview = true
            }
        }
        refreshTopLay(hasCusOverview)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeRefreshEvent(event: HomeRefreshEvent) {
        // Pull-to-refresh reaches here and rebuilds labels and restarts every fetch that initData
        // starts.
        initData()
    }
}
