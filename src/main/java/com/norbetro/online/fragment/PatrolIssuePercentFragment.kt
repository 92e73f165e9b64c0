/*
 * Shows one of three paged statistics lists in a pull-to-refresh list: stores with their issue
 * counts, issues with proportional bars, or persons with proportional bars. Which one is shown
 * depends on fragType, which must be set through setFragType_2 or setFragmentType before the view
 * is created, because initView builds only the matching adapter and fires the first request for
 * that type. setData copies new filter values, resets pageNum to 0 and reloads. Pull-down also
 * resets to page 0, while pull-up advances pageNum. Each request runs on a background thread, then
 * on the UI thread either replaces the list (page 0) or appends to it, recomputes the bar scale
 * and notifies the adapter, whose notifyDataSetChanged toggles the empty-content overlay.
 */
package com.norbetro.online.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.ShopStatisticsPersonModel
import com.norbetro.online.retrofit.model.ShopStatisticsSssueModel
import com.norbetro.online.retrofit.model.ShopStatisticsStoreModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.fragInflate
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import java.util.Collections
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 巡店报表 问题数/百分比 Fragment
 */
class PatrolIssuePercentFragment : BaseFragment() {

    /**
     * Filter values copied from ShopScreenModel in setData and passed to every request. A non-null
     * groupId is sent as a one-element list, and a null one as an empty list.
     */
    var groupId: String? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var timeQueryType: String? = null
    var sortType: String? = null

    /**
     * Zero-based page index shared by all three request kinds, with a fixed page size of 10. Page
     * 0 replaces the current list and any higher page appends to it.
     */
    var pageNum = 0
    var childItemList = ArrayList<ShopStatisticsStoreModel>()

    /**
     * Pixel width of a full-length bar, set once in initData. For example, a 1080px-wide screen at
     * density 3 gives 1080 − 45·2 = 990.
     */
    var totalPercentWidth = 0
    /**
     * Largest count in childIssueItemList, used as the denominator for bar widths. It is only
     * assigned when the list is non-empty, so an empty result keeps the previous value.
     */
    var maxNum = 0

    /**
     * Only the adapter matching fragType is created in initView. The other two stay null, so the
     * ?. notify calls in the other loaders do nothing.
     */
    var mNormalAdapter: NormalAdapter? = null
    var mPerosnMyAdapter: PerosnMyAdapter? = null
    var mMyAdapter: MyAdapter? = null

    /**
     * Rows for the issue list, swapped for the server's list on page 0 and appended to on later
     * pages.
     */
    var childIssueItemList = ArrayList<ShopStatisticsSssueModel>()

    /**
     * Rows for the person list, with the same replace-or-append rule as the issue list.
     */
    var childPersonItemList = arrayListOf<ShopStatisticsPersonModel>()
    var fragType: Int = TYPE_NORMAL  //标识当前fragment类型：普通、饼状图问题、饼状图人员
    /**
     * Largest patrolNumber in childPersonItemList, the person-list counterpart of maxNum.
     */
    var maxNum_Person: Int = 0



    /**
     * Values accepted by fragType. Any value other than 0 or 1 falls into the person branch of
     * every when block.
     */
    companion object {
        val TYPE_NORMAL = 0
        val TYPE_PERCENT_ISSUE = 1
        val TYPE_PERCENT_PERSON = 2
    }

    /**
     * Inflates patrol_issue_frag into the container. That layout supplies issue_list_view and
     * no_content_lay, which every later lookup relies on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.fragInflate(R.layout.patrol_issue_frag)!!
    }

    /**
     * initData runs first so totalPercentWidth is ready before any row can be laid out after
     * initView's request returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
    }

     /**
     * 设置数据
     */
    fun setData(bean: ShopStatisticsFragment.ShopScreenModel) {
        // Resetting pageNum first makes the reload replace the list rather than append to it. The
        // bean's areaId becomes groupId.
        pageNum = 0
        startTime = bean.startDateTime
        endTime = bean.endDateTime
        timeQueryType = bean.timeType
        sortType = bean.sortType
        groupId = bean.areaId

        // Same dispatch as pull-down: reloads page 0 of whichever list this fragment type shows.
        when (fragType) {
            TYPE_NORMAL ->        //普通fragnment请求
                getShopStatistics_Store(pageNum)
            TYPE_PERCENT_ISSUE ->       // 饼状图页面请求问题数据
                getShopStatistics_Issue(pageNum)
            else ->        // 饼状图页面请求人员数据
                getShopStatistics_Person(pageNum)
        }

    }
    /**
     * scollstrs is passed to the issue and person requests and strs to the store request. Nothing
     * in this class reassigns them after initialisation.
     */
    var Userstrs: Array<String> =  arrayOf("")
     var scollstrs: Array<String> =  arrayOf("")
     var strs: Array<String> =  arrayOf("")
    /**
     * 设置fragment类型
     */
    fun setFragType_2(type: Int): BaseFragment
    {
        // Returns this so the type can be set while constructing the fragment. It has to happen
        // before onViewCreated, since initView reads fragType only once.
        fragType = type
        return this
    }

    /**
     * 设置fragment类型
     */
    fun setFragmentType(type: Int) {
        // Sets fragType like setFragType_2 but returns nothing.
        fragType = type
        when (type) {
            TYPE_NORMAL -> {
            }
            else -> {}
        }
    }

    private fun initData() {
        with(MyApp.mDisplayMetrics) {
            // Subtracts a 15dp margin on each side from the full screen width taken from MyApp's
            // display metrics.
            totalPercentWidth = widthPixels - context!!.dip2px(15f) * 2
        }
    }

    private fun initView() {
        // The empty-state view sits inside no_content_lay. Each adapter's notifyDataSetChanged
        // shows or hides that container.
        NoContentLoadView(context!!).apply {
            setBgColor(Color.TRANSPARENT)
            setImage(R.mipmap.no_content)
            setTxtVis(1)
            this@PatrolIssuePercentFragment.requireView().findViewById<FrameLayout>(R.id.no_content_lay).addView(this)
        }

        // Creates the single adapter for this type and loads the page held in pageNum, which is 0
        // on first creation.
        when (fragType) {
            TYPE_NORMAL ->{
                mNormalAdapter = NormalAdapter()
                requireView().findViewById<PullToRefreshListView>(R.id.issue_list_view).setAdapter(mNormalAdapter)
                getShopStatistics_Store(pageNum)

            }
            TYPE_PERCENT_ISSUE ->{
                mMyAdapter = MyAdapter()
                requireView().findViewById<PullToRefreshListView>(R.id.issue_list_view).setAdapter(mMyAdapter)
                getShopStatistics_Issue(pageNum)
            }
            else -> {
                mPerosnMyAdapter = PerosnMyAdapter()
                requireView().findViewById<PullToRefreshListView>(R.id.issue_list_view).setAdapter(mPerosnMyAdapter)
                getShopStatistics_Person(pageNum)
            }
        }

        requireView().findViewById<PullToRefreshListView>(R.id.issue_list_view).apply {
            // BOTH enables pull-down (reload from page 0) and pull-up (next page) at once.
            setMode(PullToRefreshBase.Mode.BOTH)
            setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
                override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                    // Pull-down always restarts from the first page, so the loaded result replaces
                    // the list.
                    pageNum = 0
                    when (fragType) {
                        TYPE_NORMAL ->        //普通fragnment请求
                            getShopStatistics_Store(pageNum)
                        TYPE_PERCENT_ISSUE ->       // 饼状图页面请求问题数据
                            getShopStatistics_Issue(pageNum)
                        else ->        // 饼状图页面请求人员数据
                            getShopStatistics_Person(pageNum)
                    }
                }

                override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                    // The index is advanced before the request, so the response is appended to the
                    // rows already shown.
                    pageNum ++
                    when (fragType) {
                        TYPE_NORMAL ->        //普通fragnment请求
                            getShopStatistics_Store(pageNum)
                        TYPE_PERCENT_ISSUE ->       // 饼状图页面请求问题数据
                            getShopStatistics_Issue(pageNum)
                        else ->        // 饼状图页面请求人员数据
                            getShopStatistics_Person(pageNum)
                    }
                }
            })
        }


    }
    /**
     * 获取店铺问题统计饼图问题列表
     */
    private fun getShopStatistics_Issue(page: Int) {
        // The network call runs off the main thread. All list and view changes wait until the
        // uiThread block.
        doAsync {
            // Arguments are page, page size 10, scollstrs, the groupId list, the time range, time
            // type, sort type and the fixed string "COUNT".
            val call = RetrofitManager.retrofitService.getShopStatisticsIssueList(page, 10, scollstrs,  arrayListOf<String>().apply{
                this@PatrolIssuePercentFragment.groupId?.let {
                    this.add(it)
                }
            },this@PatrolIssuePercentFragment.startTime,this@PatrolIssuePercentFragment.endTime,this@PatrolIssuePercentFragment.timeQueryType,this@PatrolIssuePercentFragment.sortType,"COUNT")
            var commonResp: CommonResp<*>? = null
            var isSucceed = false
            var respCode = 0
            // Any exception from the call, the transform or the null assertion leaves isSucceed
            // false, so the UI block takes the error branch. In that case commonResp may still be
            // null.
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                isSucceed = commonResp!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                // Drops the result when the activity is no longer alive, so nothing touches views
                // that have gone away.
                if (!isActivityAlive())return@uiThread
                if (isSucceed) {
                    // On page 0 the list reference itself is replaced by the server's content list
                    // instead of clearing and refilling the old one.
                    if (page == 0)childIssueItemList = (commonResp?.data as PageListContainer<ShopStatisticsSssueModel>?)?.content as ArrayList<ShopStatisticsSssueModel>
                    else {
                        val tempList = (commonResp?.data as PageListContainer<ShopStatisticsSssueModel>?)?.content as ArrayList<ShopStatisticsSssueModel>
                        // An empty later page only shows a no-more-data toast and leaves the
                        // loaded rows unchanged.
                        if (tempList.size==0)this@PatrolIssuePercentFragment.koToast(resources.getString( R.string.no_more_data))
                        childIssueItemList.addAll(tempList)
                    }
                    // Collects every row's count to find the bar scale. For example, counts 4, 10
                    // and 7 give maxNum 10.
                    val maxNumList = mutableListOf<Int>()
                    childIssueItemList.forEach { bean ->
                        maxNumList.add(bean.count!!.toInt())
                    }
                    // Guarded because Collections.max throws on an empty collection.
                    if (maxNumList.size>0)maxNum = Collections.max(maxNumList)
                    mMyAdapter?.notifyDataSetChanged()
                }else{
                    var errorDescription = commonResp?.errorDescription
                    // Shows the server's errorDescription unless it is empty or the literal text
                    // "null". Otherwise it falls back to the generic load-failed string.
                    if ("null" != errorDescription && !TextUtils.isEmpty(errorDescription)) {
                        respCode = commonResp?.respCode!!
                    } else {
                        errorDescription = resources.getString(R.string.toast_get_data_faild)
                        respCode = 1000
                    }
                    this@PatrolIssuePercentFragment.koToast(errorDescription.toString())
                }
                // Called on success and failure alike, so the pull-to-refresh indicator always
                // stops.
                requireView().findViewById<PullToRefreshListView>(R.id.issue_list_view)?.onRefreshComplete()
            }
        }
    }
    /**
     * 获取店铺问题统计饼图人员列表
     */
    private fun getShopStatistics_Person(page: Int) {
        // Same flow as the issue loader, but it sends no trailing sort-field string and scales
        // bars by patrolNumber.
        doAsync {

            val call = RetrofitManager.retrofitService.getShopStatisticsPersonList(page, 10, scollstrs,  arrayListOf<String>().apply{
                this@PatrolIssuePercentFragment.groupId?.let {
                    this.add(it)
                }
            },this@PatrolIssuePercentFragment.startTime,this@PatrolIssuePercentFragment.endTime,this@PatrolIssuePercentFragment.timeQueryType,this@PatrolIssuePercentFragment.sortType)
            var commonResp: CommonResp<*>? = null
            var isSucceed = false
            var respCode = 0
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                isSucceed = commonResp!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                // Also returns early when the fragment's view is null, because the block ends with
                // requireView().
                if (!isActivityAlive() || view == null)return@uiThread
                if (isSucceed) {
                    if (page == 0)childPersonItemList = (commonResp?.data as PageListContainer<ShopStatisticsPersonModel>?)?.content as ArrayList<ShopStatisticsPersonModel>
                    else {
                        val tempList = (commonResp?.data as PageListContainer<ShopStatisticsPersonModel>?)?.content as ArrayList<ShopStatisticsPersonModel>
                        if (tempList.size==0)this@PatrolIssuePercentFragment.koToast(resources.getString( R.string.no_more_data))
                        childPersonItemList.addAll(tempList)
                    }
                    val maxNumList = mutableListOf<Int>()
                    childPersonItemList.forEach { bean ->
                        maxNumList.add(bean.patrolNumber!!.toInt())
                    }
                    // Takes the maximum patrolNumber, mirroring the maxNum step of the issue
                    // loader.
                    if (maxNumList.size>0)maxNum_Person = Collections.max(maxNumList)
                    mPerosnMyAdapter?.notifyDataSetChanged()
                }else{
                    var errorDescription = commonResp?.errorDescription
                    if ("null" != errorDescription && !TextUtils.isEmpty(errorDescription)) {
                        respCode = commonResp?.respCode!!
                    } else {
                        errorDescription = resources.getString(R.string.toast_get_data_faild)
                        respCode = 1000
                    }
                    this@PatrolIssuePercentFragment.koToast(errorDescription.toString())
                }
                requireView().findViewById<PullToRefreshListView>(R.id.issue_list_view)?.onRefreshComplete()
            }
        }
    }

    /**
     * 获取店铺问题统计门店列表
     */
    private fun getShopStatistics_Store(page: Int) {
        // Store-list loader. It sends strs and "ISSUE_COUNT" as arguments, and computes no maximum
        // because store rows draw no bars.
        doAsync {
            val call = RetrofitManager.retrofitService.getShopStatisticsStoreList(page, 10, strs,  arrayListOf<String>().apply{
                this@PatrolIssuePercentFragment.groupId?.let {
                    this.add(it)
                }
            },this@PatrolIssuePercentFragment.startTime,this@PatrolIssuePercentFragment.endTime,this@PatrolIssuePercentFragment.timeQueryType,this@PatrolIssuePercentFragment.sortType,"ISSUE_COUNT")
            var commonResp: CommonResp<*>? = null
            var isSucceed = false
            var respCode = 0
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                isSucceed = commonResp!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                // Skips the update when the activity is gone or the view has been destroyed.
                if (!isActivityAlive() || view == null)return@uiThread
                if (isSucceed) {
                    // Page 0 replaces childItemList and later pages append, following the same
                    // pattern as the other loaders.
                    if (page == 0)childItemList = (commonResp?.data as PageListContainer<ShopStatisticsStoreModel>?)?.content as ArrayList<ShopStatisticsStoreModel>
                    else {
                        val tempList = (commonResp?.data as PageListContainer<ShopStatisticsStoreModel>?)?.content as ArrayList<ShopStatisticsStoreModel>
                        if (tempList.size==0)this@PatrolIssuePercentFragment.koToast(resources.getString( R.string.no_more_data))
                        childItemList.addAll(tempList)
                    }
                    mNormalAdapter?.notifyDataSetChanged()
                }else{
                    var errorDescription = commonResp?.errorDescription
                    if ("null" != errorDescription && !TextUtils.isEmpty(errorDescription)) {
                        respCode = commonResp?.respCode!!
                    } else {
                        errorDescription = resources.getString(R.string.toast_get_data_faild)
                        respCode = 1000
                    }
                    this@PatrolIssuePercentFragment.koToast(errorDescription.toString())
                }
                requireView().findViewById<PullToRefreshListView>(R.id.issue_list_view)?.onRefreshComplete()
            }
        }
    }
    /**
     * Adapter for issue rows. getItem and getItemId return placeholders; rows are read straight
     * from childIssueItemList by position.
     */
    inner class MyAdapter : BaseAdapter(){
        override fun getItem(position: Int): Any? = null

        override fun getItemId(position: Int): Long = 0L

        override fun getCount(): Int = childIssueItemList.size

        /**
         * Every successful issue load ends here, so the empty overlay always matches the current
         * list: visible when it holds no rows, gone otherwise.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            if (childIssueItemList.isEmpty()){
                requireView().findViewById<FrameLayout>(R.id.no_content_lay).visibility = View.VISIBLE
            }else{
                requireView().findViewById<FrameLayout>(R.id.no_content_lay).visibility = View.GONE
            }
        }
        /**
         * Uses the view-holder pattern: a new row stores its holder in tag, and a recycled
         * convertView reuses it instead of looking the views up again.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: PercentHolder
            val rst: View
            if (convertView == null) {
                holder = PercentHolder()
                rst = parent!!.adapterInflate(R.layout.patrol_issue_percent_item)
                // These ids come from com.kunteng.eye.R rather than this module's R class.
                holder.describTxt= rst.findViewById<View>(com.kunteng.eye.R.id.describ_txt) as TextView
                holder.numTxt = rst.findViewById<View>(com.kunteng.eye.R.id.num_txt) as TextView
                holder.percenTxt = rst.findViewById<View>(com.kunteng.eye.R.id.percent_txt) as TextView
                rst.tag = holder
            } else {
                holder = convertView.tag as PercentHolder
                rst = convertView
            }
            val bean = childIssueItemList[position]
            holder.describTxt?.text = bean.scoring
            // Shows the count followed by the to_store_next string resource.
            holder.numTxt?.text = "${bean.count}${resources.getString(R.string.to_store_next)}"

            // Bar width is proportional to the row's count against the maximum. For example, 990 ×
            // 4 / 10 = 396px. The multiplication happens before the integer division, which keeps
            // precision, and maxNum 0 gives width 0 instead of dividing by zero.
            val txtWidth : Int = if (maxNum > 0) totalPercentWidth * bean.count!! / maxNum else 0
            val params = LinearLayout.LayoutParams(txtWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
            // New layout params are set on every bind, so a recycled row never keeps the previous
            // row's width.
            holder.percenTxt?.layoutParams = params
            return rst
        }
        inner class PercentHolder{
            var describTxt : TextView ? = null
            var numTxt : TextView ?= null
            var percenTxt : TextView ? = null
        }
    }
    /**
     * Adapter for person rows, built like MyAdapter but reading childPersonItemList.
     */
    inner class PerosnMyAdapter : BaseAdapter(){
        override fun getItem(position: Int): Any? = null

        override fun getItemId(position: Int): Long = 0L

        override fun getCount(): Int = childPersonItemList.size

        /**
         * Toggles the empty overlay based on childPersonItemList after each successful person
         * load.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            if (childPersonItemList.isEmpty()){
                requireView().findViewById<FrameLayout>(R.id.no_content_lay).visibility = View.VISIBLE
            }else{
                requireView().findViewById<FrameLayout>(R.id.no_content_lay).visibility = View.GONE
            }
        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: PercentHolder
            val rst: View
            if (convertView == null) {
                holder = PercentHolder()
                rst = parent!!.adapterInflate(R.layout.patrol_issue_percent_item)
                holder.describTxt= rst.findViewById<View>(com.kunteng.eye.R.id.describ_txt) as TextView
                holder.numTxt = rst.findViewById<View>(com.kunteng.eye.R.id.num_txt) as TextView
                holder.percenTxt = rst.findViewById<View>(com.kunteng.eye.R.id.percent_txt) as TextView
                rst.tag = holder
            } else {
                holder = convertView.tag as PercentHolder
                rst = convertView
            }
            val bean = childPersonItemList[position]
            // The display name comes from getKeyByValue on nameMap using userId. The text is
            // cleared when either is missing, so a recycled row does not show a stale name.
            if (bean.nameMap!=null&&bean.userId!=null)holder.describTxt?.text = getKeyByValue(bean.nameMap!!, bean.userId!!)
            else holder.describTxt?.text = ""
            holder.numTxt?.text = "${bean.patrolNumber}${resources.getString(R.string.to_store_next)}"

            // Same scaling as the issue bar, using patrolNumber and maxNum_Person.
            val txtWidth : Int = if (maxNum_Person > 0) totalPercentWidth * bean.patrolNumber!! / maxNum_Person else 0
            val params = LinearLayout.LayoutParams(txtWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
            holder.percenTxt?.layoutParams = params
            return rst
        }
        inner class PercentHolder{
            var describTxt : TextView ? = null
            var numTxt : TextView ?= null
            var percenTxt : TextView ? = null
        }
    }
    /**
     * Adapter for store rows: a name and an issue count, with no bar.
     */
    inner class NormalAdapter : BaseAdapter(){
        override fun getItem(position: Int): Any? = null

        override fun getItemId(position: Int): Long = 0L

        override fun getCount(): Int = childItemList.size

        /**
         * Toggles the empty overlay based on childItemList after each successful store load.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            if (childItemList.isEmpty()){
                requireView().findViewById<FrameLayout>(R.id.no_content_lay).visibility = View.VISIBLE
            }else{
                requireView().findViewById<FrameLayout>(R.id.no_content_lay).visibility = View.GONE
            }
        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: NormalHolder
            val rst: View
            if (convertView == null) {
                holder = NormalHolder()
                rst = parent?.adapterInflate(R.layout.patrol_issue_normal_item)!!
                holder.leftTxt= rst.findViewById<View>(R.id.text_left) as TextView
                holder.rightTxt = rst.findViewById<View>(R.id.text_right) as TextView
                rst.tag = holder
            } else {
                holder = convertView.tag as NormalHolder
                rst = convertView
            }
            val bean =childItemList[position]
            // Resolves the store name by looking up storeId in nameMap. The text is blanked when
            // either value is null.
            if (bean.nameMap!=null&&bean.storeId!=null)holder.leftTxt?.text = getKeyByValue(bean.nameMap!!, bean.storeId!!)
            else holder.leftTxt?.text = ""
            // Shows issueCount followed by the txt_individual string resource.
            holder.rightTxt?.text = "${bean.issueCount}${resources.getString(R.string.txt_individual)}"
            return rst
        }
        inner class NormalHolder{
            var leftTxt : TextView ? = null
            var rightTxt : TextView ?= null
        }
    }
    /**
     * Plain holder of filter and sort fields with no behaviour of its own.
     */
    class IssueModel {
        var groupIds : List<String>? = null
        var groupId : String? = null
        var storeIds : List<String>? = null
        var endTime : Long? = null
        var startTime : Long? = null
        var timeQueryType : String? = null
        var scoring : Array<String>? = null
        var sortType : String? = null
        var sortField : String? = null
        var keyWord : String? = null
    }
}
