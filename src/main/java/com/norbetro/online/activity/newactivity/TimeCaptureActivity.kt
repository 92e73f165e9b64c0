/*
 * Shows a paged grid of capture plans and a header with the plan count and picture total, filled
 * by two background Retrofit calls run on Anko's doAsync. getPlanLists loads one page of 20 and
 * returns to the UI thread to replace or extend timeCapModes, which the inner adapter reads
 * directly. getSummaryInfos separately stores snapTotalSum for the header. Keyword edits, area
 * picks from the drawer fragment, pull gestures and retry views each change pageNum, kerword or
 * groupId and then call getPlanLists. planRequestSeq makes sure only the newest plan response is
 * shown, and tapping a plan checks store permissions before opening PlanCaptureActivity.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.view.GravityCompat

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.fragment.secondfragment.ChooseAreaFragment
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.TimeCaptureModel
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_timecapture.*
import org.json.JSONObject
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Implements AreaChangeListener so the ChooseAreaFragment in the drawer can send its area choice
 * back to onAreaChange and trigger a reload.
 */
class TimeCaptureActivity : BaseFragmentActivity(), ChooseAreaFragment.AreaChangeListener {

    var gridWidth = 0
    var mContentView: NoContentManager? = null

    var mTimeCaptureAdapter: TimeCaptureAdapter? = null
    var numColumns = 2
    var areaSelectFragment = ChooseAreaFragment()
    var timeCapModes = ArrayList<TimeCaptureModel>()
    /**
     * Zero-based index of the last requested page. Pull-up raises it before the request, and
     * getPlanLists lowers it again if that request fails.
     */
    var pageNum = 0
    var kerword: String? = null
    var groupId: String? = null
    var areaId: String? = null
    var startDateTime: Long? = null
    var endDateTime: Long? = null
    /**
     * Passed to NoContentLoadView.setTxtVis. It is set to 1 after a load that returns rows, 2
     * after a keyword change, and 3 when a load fails and the server sends no message.
     */
    var contentType = 1
    /**
     * Written only by getSummaryInfos and read when the header is built. The two requests finish
     * independently, so the header shows whatever value has arrived by then, which is empty before
     * the first summary returns.
     */
    var snapTotalSum = ""
    /**
     * Each getPlanLists call raises this counter and remembers its own value. A response is
     * applied only if its value still matches, so a slower answer to an older keyword or area
     * request is dropped.
     */
    private var planRequestSeq = 0

    /**
     * The fragment, adapter and listeners are set up before the first two loads, because the load
     * callbacks use the adapter and views that these steps prepare.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_timecapture)
        initFrag()
        initView()
        initListener()
        getSummaryInfos()
        getPlanLists(pageNum)
    }

    private fun initFrag() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(com.kunteng.eye.R.id.frag_lay, areaSelectFragment)
        transaction.commit()

        // Registers this activity so the fragment's area selections reach onAreaChange.
        areaSelectFragment.setAreaChangeListener(this)
    }

    private fun initView() {
        mContentView = NoContentManager(this)
        mTimeCaptureAdapter = TimeCaptureAdapter()
        time_gridview.adapter = mTimeCaptureAdapter
    }

    private fun initListener() {
        filter_icon.setOnClickListener {
            if (!drawer_root_view.isDrawerOpen(GravityCompat.END)) {
                drawer_root_view.openDrawer(GravityCompat.END) //打开右侧侧滑菜单
            }
        }

        edit_txt.setTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            // Every edit reloads page 0 with the new keyword, so typing sends one request per
            // change. The sequence check in getPlanLists keeps only the result of the last one.
            override fun afterTextChanged(et: Editable) {
                kerword = et.toString()
                pageNum = 0
                contentType = 2
                getPlanLists(pageNum)
            }
        })

        time_gridview.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                try {
                    // The grid position indexes timeCapModes directly, which matches the adapter's
                    // getCount. Any exception, including the Serializable cast below, is caught
                    // and the tap is ignored.
                    val model = timeCapModes.get(i)
                    //鉴权
                    if (!AuthModulesUtil.hasAuthModulesUnion(model.storeId, AuthModules.INSPECTION_MANAGEMENT.name, AuthModules.PROCESS_INSPECTION_COMMON.name)) {
                        // If the auth check for the plan's store fails, a toast is shown and no
                        // screen is opened.
                        this@TimeCaptureActivity.koToast(getString(R.string.str_no_service_store))
                        return
                    }
                    val intent = Intent(this@TimeCaptureActivity, PlanCaptureActivity::class.java)
                    // The whole model is passed under the key "TimeCapMode", so TimeCaptureModel
                    // must implement Serializable.
                    intent.putExtra("TimeCapMode", model as Serializable)
                    startActivity(intent)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }

        pull_scrollView.mode = PullToRefreshBase.Mode.BOTH // 设置可上拉加载，同时可下拉刷新
        pull_scrollView.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ScrollView> {

            // Pull-down starts again from page 0 and also refreshes the summary total.
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ScrollView>) {
                pageNum = 0
                getSummaryInfos()
                getPlanLists(pageNum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ScrollView>) {
                // Pull-up asks for the next page. For example, with pageNum at 1 it requests page
                // 2, and if that fails pageNum goes back to 1 so the next pull retries page 2.
                pageNum++
                getPlanLists(pageNum)
            }
        })

        mContentView?.setOnclickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pageNum = 0
                getSummaryInfos()
                getPlanLists(pageNum)
            }
        })
    }

    private fun getPlanLists(page: Int) {
        // Captured before the background work starts, and compared with planRequestSeq on the UI
        // thread.
        val seq = ++planRequestSeq
        doAsync {
            val retrofitService = RetrofitManager.getRetrofitService()

            val groupIds = ArrayList<String>()
            // No area, whether groupId is null or empty, sends an empty groupIds list.
            if (groupId != null && !TextUtils.isEmpty(groupId)) {
                groupIds.add(groupId!!)
            }

            val call = retrofitService.getPlanLists(kerword, null, null, null, groupIds, page, 20)
            var commonResp: CommonResp<PageListContainer<TimeCaptureModel>>? = null
            var isSucceed = false
            try {
                val resp = call.execute()
                commonResp = RetrofitManager.transFormer(resp)
                // A network error, a failing transFormer or a null response all leave isSucceed
                // false. In those cases commonResp may still be null.
                isSucceed = commonResp!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                // Stale responses are dropped here, so neither the list nor pageNum nor the views
                // change for them.
                if (seq != planRequestSeq) return@uiThread
                if (isSucceed) {
                    if (page == 0) {
                        // Page 0 replaces the whole list. Because the adapter reads the field on
                        // each call, it sees the new list object. Content that is null or not an
                        // ArrayList becomes an empty list.
                        timeCapModes = commonResp?.data?.content as? ArrayList<TimeCaptureModel> ?: ArrayList()
                    } else {
                        var tempList = commonResp?.data?.content as? ArrayList<TimeCaptureModel> ?: ArrayList()
                        // An empty later page keeps the current rows and shows a "no more data"
                        // toast.
                        if (tempList.size == 0) {
                            this@TimeCaptureActivity.koToast(getResources().getString(R.string.no_more_data))
                        }
                        timeCapModes.addAll(tempList)
                    }
                    mTimeCaptureAdapter?.notifyDataSetChanged()

                    if (timeCapModes.size > 0) {
                        contentType = 1
                    }
                } else {
                    // Undoes the pull-up increment, so a failed page is requested again next time.
                    if (page > 0) pageNum = page - 1
                    var tip = commonResp?.errorDescription
                    // A missing message, or the literal text "null", is replaced by the generic
                    // failure text and marks contentType 3.
                    if ("null".equals(tip) || TextUtils.isEmpty(tip)) {
                        tip = resources.getString(R.string.toast_get_data_faild)
                        contentType = 3
                    }
                    this@TimeCaptureActivity.koToast(tip.toString())
                }
                try {
                    // With rows, the list and header are shown. Otherwise the no-content view
                    // replaces it and uses contentType to pick its text.
                    if (timeCapModes.size > 0) {
                        pull_scrollView!!.visibility = View.VISIBLE
                        re_view!!.visibility = View.GONE

                        var str = StringBuilder()
                        // The plan total comes from the page metadata of this response, not from
                        // the number of rows loaded.
                        var planCount = commonResp?.data?.metadata?.totalElements
                        str.append(String.format(getString(R.string.str_plan_count), planCount.toString()))
                                .append("    ")
                                .append(String.format(getString(R.string.str_pic_count), snapTotalSum))
                        top_view?.setData(str.toString(), "")
                    } else {
                        pull_scrollView!!.visibility = View.GONE
                        re_view!!.visibility = View.VISIBLE
                        showNoContentView()
                    }

                    // Stops the pull-to-refresh indicator after both success and failure, unless
                    // an exception was thrown above.
                    pull_scrollView?.onRefreshComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 显示无内容提示
     */
    internal fun showNoContentView() {
        // Clears List_lay and adds a new NoContentLoadView on each call. The local mContentView
        // hides the field of the same name.
        List_lay!!.removeAllViews()
        var mContentView = NoContentLoadView(this)
        mContentView.setBgColor(0)
        mContentView.setTxtVis(contentType)
        List_lay.addView(mContentView)
        mContentView.setOnClick(object : View.OnClickListener {

            // Tapping either the text or the picture retries the way pull-down does.
            override fun onClick(v: View) {
                pageNum = 0
                getSummaryInfos()
                getPlanLists(pageNum)
            }
        })
        mContentView.setOnPicClick(object : View.OnClickListener {

            override fun onClick(v: View) {
                pageNum = 0
                getSummaryInfos()
                getPlanLists(pageNum)
            }
        })

    }

    /**
     * Fetches the summary, whose data is a JSON string, and keeps only its snapTotalSum. It has no
     * sequence check and does not redraw the header, so the new value appears the next time
     * getPlanLists succeeds.
     */
    private fun getSummaryInfos() {
        doAsync {
            val retrofitService = RetrofitManager.getRetrofitService()

            val call = retrofitService.getSummaryInfos(null, null, null,
                    null, null, null, null, null)

            var commonResp: CommonResp<String>? = null
            var isSucceed = false
            try {
                val resp = call.execute()
                commonResp = RetrofitManager.transFormer(resp)
                isSucceed = commonResp!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSucceed) {
                    try {
                        commonResp?.data?.let {
                            var jsonObject = JSONObject(it)
                            // getString throws if the key is absent. The catch below then leaves
                            // the previous value in place.
                            snapTotalSum = jsonObject.getString("snapTotalSum")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Keeps the current keyword, applies the new area, reloads from page 0 and closes the drawer.
     */
    override fun onAreaChange(groupId: String, groupName: String, selectPath: MutableList<Int>) {
        this.groupId = groupId
        pageNum = 0
        getPlanLists(pageNum)
        drawer_root_view.closeDrawer(GravityCompat.END)         //关闭右侧侧滑菜单
    }

    /**
     * Has no list of its own and reads the activity's timeCapModes. getItem and getItemId are not
     * used by the click handler, which indexes the list itself.
     */
    inner class TimeCaptureAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return timeCapModes.size
        }

        override fun getItem(i: Int): Any? {
            return null
        }

        override fun getItemId(i: Int): Long {
            return 0
        }

        override fun getView(i: Int, inView: View?, parent: ViewGroup?): View? {
            var convertView: View
            var holder: ViewHolder
            // A new row is inflated only when no recycled view is passed in. Its views are looked
            // up once and kept in a ViewHolder stored as the tag.
            if (inView == null) {
                convertView = LayoutInflater.from(this@TimeCaptureActivity).inflate(R.layout.item_timecapture, parent, false)
                holder = ViewHolder()
                holder.ivBack = convertView!!.findViewById(R.id.iv_back) as ImageView
                holder.tvNum = convertView.findViewById(R.id.tv_num) as TextView
                holder.tvPlanName = convertView.findViewById(com.kunteng.eye.R.id.tv_plan_name) as TextView
                holder.tvAreaName = convertView.findViewById(R.id.tv_area_name) as TextView
                holder.tvDeviceName = convertView.findViewById(com.kunteng.eye.R.id.tv_device_name) as TextView

                convertView.tag = holder
            } else {
                convertView = inView
                holder = convertView.tag as ViewHolder
            }
            try {
                var model = timeCapModes.get(i)
                // Without an image URL the row shows the default plan icon, so a recycled row does
                // not keep an old picture.
                if (model.latestImgUrl != null) {
                    this@TimeCaptureActivity.commonImgLoad(holder.ivBack, model.latestImgUrl, false)
                } else {
                    holder.ivBack?.setImageResource(R.mipmap.plan_default_icon)
                }

                // Shown as "inspected/total". For example, inspectedNum "3" and a null snapTotal
                // give "3/0".
                val inspectNum = model.inspectedNum ?: "0"
                val planCount = model.snapTotal ?: "0"
                holder.tvNum?.text = "${inspectNum}/${planCount}"

                holder.tvPlanName?.text = model.planName
                // The area name is found by a reverse lookup of storeId in nameMap. If either is
                // null, the area text is not updated for this row.
                if (model.storeId != null && model.nameMap != null) {
                    holder.tvAreaName?.text = getKeyByValue(model.nameMap!!, model.storeId!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return convertView
        }

        inner class ViewHolder {
            var ivBack: ImageView? = null
            var tvNum: TextView? = null
            var tvPlanName: TextView? = null
            var tvAreaName: TextView? = null
            var tvDeviceName: TextView? = null
        }
    }
}
