/*
 * Shows a paged, pull-to-refresh list of head images with timestamps from the member-heads
 * endpoint, lets the user tick rows, and returns the ticked rows to the caller. The "type" extra
 * picks the mode: 1 works on member selections, any other value on follower selections, and only 2
 * reads STORE_IDS. The caller's preselected uuids arrive as "members" and "followers" string
 * lists. The list for the current mode pre-ticks matching rows, and the other list disables rows
 * already taken there. initView reads the extras, wires the listeners and requests page 0;
 * requestData fetches in the background and merges the result on the UI thread; confirm returns
 * every checked row from mDataList.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.base.DefaultAdapter
import com.norbetro.online.entity.AddHeadBody
import com.norbetro.online.model.HeadModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.RegularModel
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.activity_add_head.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.uiThread
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class AddHeadActivity : BaseActivity() {
    /**
     * Each counter starts at the size of its preselected list and moves by one per tap in its own
     * mode; e.g. three members passed in gives 3, and ticking one more row gives 4.
     */
    private var mMemberSelectedCount: Int = 0
    private var mFollowerSelectedCount: Int = 0

    /**
     * These hold uuids from the intent and are null when the extra is missing or an empty list, so
     * they are never empty lists.
     */
    private var mFollowersList: MutableList<String>? = null
    private var mMembersList: MutableList<String>? = null

    /**
     * Passed to NoContentManager: it is set to 1 when rows exist, set to 3 after a failure without
     * a message, and otherwise keeps its previous value.
     */
    var contentType = 1

    var mType = 0   //2关注者

    /**
     * Source of the customer id; mRegularModel is only read from the intent when this is null.
     */
    var extras: NewsContentModel.ExtrasBean? = null

    private var mRegularModel: RegularModel? = null

    /**
     * Backing rows handed to the adapter; click handlers index into it directly, so it must stay
     * in step with what the list shows.
     */
    private var mDataList = ArrayList<HeadModel>()

    /**
     * Zero-based page index sent to the server.
     */
    var pagenum: Int = 0
    var mContentView: NoContentManager? = null

    private var storeIds : String?= null
    private lateinit var mAdapter: HeadAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_head)
        initView()
    }

    private fun initView() {
        // A missing "type" extra falls back to member mode.
        mType = intent.getIntExtra("type", 1)
        if (mType ==2) {
            try {
               storeIds =  intent.getStringExtra("STORE_IDS")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val arrayListExtra = intent.getSerializableExtra("members")
        // Every element is cast to String, so a non-string element would throw a
        // ClassCastException here.
        if (arrayListExtra is ArrayList<*> && arrayListExtra.isNotEmpty()) {
            mMembersList = ArrayList()
            arrayListExtra.forEach { s -> mMembersList?.add(s as String) }
        }
        mMemberSelectedCount = mMembersList?.size?:0

        val serializableExtra1 = intent.getSerializableExtra("followers")
        if (serializableExtra1 is ArrayList<*> && serializableExtra1.isNotEmpty()) {
            mFollowersList = ArrayList()
            serializableExtra1.forEach { s -> mFollowersList?.add(s as String) }
        }
        mFollowerSelectedCount = mFollowersList?.size ?: 0

        val serializableExtra = intent.getSerializableExtra("extras")
        // A safe cast, so an extra of another type simply leaves extras null.
        extras = serializableExtra as? NewsContentModel.ExtrasBean
        if (extras == null) {
            val data = intent.getSerializableExtra("data")
            mRegularModel = data as? RegularModel
        }


        mContentView = NoContentManager(this@AddHeadActivity)
        // The retry view reloads from the first page.
        mContentView?.setOnclickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pagenum = 0
                requestData(pagenum)
            }
        })
        mAdapter = HeadAdapter()
        list_view.setAdapter(mAdapter)

        // Rows disabled by the adapter, because they are taken in the other mode's list, ignore
        // taps.
        list_view.setOnItemClickListener { parent, view, position, id ->
            if (view.isEnabled){
                if (mType == 1) {
                    // Click positions are one ahead of mDataList indexes, so the first data row
                    // arrives as position 1 and maps to index 0.
                    mDataList[position - 1].isChecked = !mDataList[position - 1].isChecked
                    if (mDataList[position - 1].isChecked) {
                        mMemberSelectedCount += 1
                    } else {
                        mMemberSelectedCount -= 1
                    }
                } else {
                    mDataList[position - 1].isChecked = !mDataList[position - 1].isChecked
                    if (mDataList[position - 1].isChecked) {
                        mFollowerSelectedCount += 1
                    } else {
                        mFollowerSelectedCount--
                    }
                }
                mAdapter.notifyDataSetChanged()
            }

        }

        // 设置刷新属性
        list_view.setMode(PullToRefreshBase.Mode.BOTH)

        list_view.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {

            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                pagenum = 0
                requestData(pagenum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // The page number advances before the request returns; a failed page is rolled
                // back when the response arrives, an empty page is not.
                pagenum += 1
                requestData(pagenum)
            }
        })

        requestData(pagenum)
    }

    fun requestData(page: Int) {
        // The wait dialog opened here is closed in the uiThread block, whether the request fails
        // or succeeds.
        showWaitDialog()
        doAsync {
            var retrofitService = RetrofitManager.getRetrofitService()
            val headBody = AddHeadBody()
            // extras wins over mRegularModel; with neither present the body carries no customer
            // id.
            val customerId = when {
                extras != null -> extras!!.customerId
                mRegularModel != null -> mRegularModel!!.customerId
                else -> null
            }
            val storeId = mRegularModel?.storeId
            // Type 1 sends the customer and the model's store; type 2 sends only non-empty
            // STORE_IDS; any other type sends an empty body.
            if (mType ==1) {
                headBody.currentCustomerId =  customerId
                headBody.storeIds = storeId
            }else if (mType == 2){
                if (!TextUtils.isEmpty(storeIds)){
                    headBody.storeIds = storeIds
                }
            }

            // Pages hold 20 rows.
            val memberHeads = retrofitService.getMemberHeads(headBody, page, 20)
            var isSucceed = false
            var commonResp: CommonResp<PageListContainer<HeadModel>>? = null
            var code = 0

            // A thrown network or parse error leaves isSucceed false and commonResp null, so the
            // UI path below treats it as a failure.
            try {
                val execute = memberHeads.execute()
                commonResp = RetrofitManager.transFormer(execute)
                isSucceed = commonResp.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                try {
                    cancelDialog()
                    if (isSucceed) {
                         // Only page 0 clears, so pull-down replaces the list while pull-up
                         // appends to it.
                         if (page ==0)mDataList.clear()
                        val content = commonResp?.data?.content as? ArrayList<HeadModel>
                        if (content!=null&&content.isNotEmpty()) {
                            if (mType ==1) {
                                content.forEach {
                                    // Fresh rows are re-ticked from the caller's list, so a reload
                                    // keeps the preselection passed in.
                                    if (mMembersList != null && mMembersList!!.contains(it.uuid)) {
                                        it.isChecked = true
                                    }
                                }
                            }else{
                                content.forEach {
                                    if (mFollowersList != null && mFollowersList!!.contains(it.uuid)) {
                                        it.isChecked = true
                                    }
                                }
                            }
                            mDataList.addAll(content)
                            mAdapter.notifyDataSetChanged()
                        }else{
                            if (page!=0){
                                this@AddHeadActivity.koToast(resources.getString(R.string.toast_no_more_data))
                            }
                        }
                        if (mDataList.size>0) contentType = 1
                    } else {
                        // The rollback applies only when pagenum still equals this request's page;
                        // e.g. page 3 failing with pagenum 3 sets it to 2, so the next pull-up
                        // asks for 3 again.
                        if (page > 0 && page == pagenum) pagenum = page - 1
                        var msg = commonResp?.errorDescription
                        // The description may be the literal text "null", which counts as missing
                        // just as an empty one does; only then do the generic message, type 3 and
                        // code 1000 apply.
                        if ("null" == msg || TextUtils.isEmpty(msg)) {
                            msg = resources.getString(R.string.toast_get_data_faild)
                            contentType = 3
                            code = 1000
                        }
                        this@AddHeadActivity.koToast(msg.toString())
                    }
                    // code is 0 except on the no-message failure path.
                    mContentView?.setContentView(contentType, code, mDataList.size, list_view)
                    list_view.onRefreshComplete()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * The timestamp is in milliseconds and is formatted in the device's default locale and time
     * zone.
     */
    fun timeFormat(timeStamp: Long): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return simpleDateFormat.format(Date(timeStamp))
    }

    /**
     * Only rows loaded so far can be returned, and the result key depends on the mode.
     */
    fun confirm(view: View) {
        val selectedList = ArrayList<HeadModel>()
        for (model in mDataList) {
            if (model.isChecked) {
                selectedList.add(model)
            }
        }
        if (mType == 1) {
            setResult(Activity.RESULT_OK,Intent().putExtra("member_head_list", selectedList as Serializable))
        } else {
            setResult(Activity.RESULT_OK,Intent().putExtra("follower_head_list", selectedList as Serializable))
        }
        finish()
    }


    inner class HeadAdapter() :
        DefaultAdapter<HeadModel>(this@AddHeadActivity, mDataList) {

        override fun getView(position: Int, convertview: View?, parent: ViewGroup): View {
            // A recycled row view is reused; its cached holder comes from the view tag.
            val view = convertview ?: LayoutInflater.from(context).inflate(R.layout.item_choose_avatar, parent, false)
            val holder = ViewHolder.getHolder(view)
            val item = list?.get(position)
            if (!TextUtils.isEmpty(item?.faceImgUrl)){
                this@AddHeadActivity.commonImgLoad(holder.ivHead, item?.faceImgUrl, true)
            }else{
                this@AddHeadActivity.commonImgLoad(holder.ivHead, R.mipmap.defalut_p_icon, true)
            }
            // A missing time becomes 0, which prints the epoch in the local time zone.
            holder.tvTime.text = timeFormat(item?.time ?: 0L)

            holder.ivChosen.imageResource = if(item!!.isChecked) R.mipmap.check_on else R.mipmap.ic_circle
            // The view ends up disabled only when the item's uuid matches an entry: the loop
            // breaks at a match, leaving false, and otherwise the last comparison leaves true. The
            // list is null rather than empty when nothing was passed, so the loop always runs and
            // sets the flag, even on a recycled view.
            if (mType ==1){
                if (mFollowersList!=null){
                    for (list in 0 until mFollowersList!!.size){
                        view.isEnabled = mFollowersList!![list]!=item.uuid
                        if (mFollowersList!![list]==item.uuid){
                            break
                        }
                    }
                }else{
                    view.isEnabled = true
                }
            }else{
                // The same enablement rule applies in follower mode, checked against the members
                // list.
                if (mMembersList!=null){
                    for (list in 0 until mMembersList!!.size){
                        view.isEnabled = mMembersList!![list]!=item.uuid
                        if (mMembersList!![list]==item.uuid){
                            break
                        }
                    }
                }else{
                    view.isEnabled = true
                }
            }
            return view
        }

    }

    /**
     * Caches the three child views so findViewById runs once per inflated row.
     */
    class ViewHolder(convertview: View) {
        var tvTime: TextView = convertview.findViewById(R.id.tv_time) as TextView
        var ivHead: ImageView = convertview.findViewById(R.id.iv_head) as ImageView
        var ivChosen: ImageView = convertview.findViewById(R.id.iv_chosen) as ImageView

        companion object {

            @JvmStatic
            fun getHolder(convertview: View): ViewHolder {
                // The holder is stored as the view's tag, so a later call with the same view
                // returns it instead of looking the children up again.
                return convertview.tag as? ViewHolder ?: ViewHolder(convertview).apply {
                    convertview.setTag(this)
                }

            }
        }
    }


    companion object {
        const val MAX_SELECT_COUNT = 5
        /**
         * Integer.MAX_VALUE, 2147483647, the largest Int.
         */
        const val FOLLOWERS_MAX_SELECT_COUNT = Integer.MAX_VALUE
    }

}
