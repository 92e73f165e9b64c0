/*
 * Shows a paged, pull-to-refresh list of head images fetched from the server, lets the user tick
 * entries, and hands the ticked ones back to the caller. Intent extras supply the mode, the uuids
 * already chosen as members and as followers, and store ids. requestData runs the request on a
 * background thread, then on the UI thread merges the page into mDataList and pre-ticks entries
 * found in the current mode's uuid list. The adapter reads the same mDataList and disables rows
 * whose uuid is in the other mode's list, and the click handler skips disabled rows. confirm
 * returns the ticked entries under a key chosen by mode.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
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
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.CustomerMemberModel
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.activity_add_head.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 选择头像页
 */
class MemberEditHeadActivity : BaseActivity() {

    private lateinit var mAdapter: HeadAdapter
    var mContentView: NoContentManager? = null
    /**
     * Passed to NoContentManager with each result; it becomes 1 once any data is loaded and 3 on a
     * failure that has no server description.
     */
    var CONTENT_TYPE = 1
    /**
     * Shared by reference with the adapter, so in-place edits here show after
     * notifyDataSetChanged; its size divided by the page size of 20 gives the next page number.
     */
    private var mDataList = ArrayList<HeadModel>()
    var mType: Int = 0//1 成员  2跟随者
    private var mMemberModel: CustomerMemberModel? = null
    /**
     * Uuids from the intent; stays null when the extra is missing, not an ArrayList, or empty.
     */
    private var mMembersList: List<String>? = null
    private var mFollowersList: List<String>? = null
    /**
     * Starts at the number of preselected uuids and moves by one on each tap that toggles a row.
     */
    private var mMemberSelectedCount = 0
    private var mFollowerSelectedCount = 0
    private var storeIds: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_head)
        initView()
    }

    private fun initView() {
        // Defaults to 1; any value other than 1 takes the follower branches in the click handler
        // and adapter, while requestData sends store ids only for exactly 2.
        mType = intent.getIntExtra("type", 1)
        if (mType == 2) {
            try {
                storeIds = intent.getStringExtra("STORE_IDS")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        var list: ArrayList<String>? = intent.getSerializableExtra("members") as? ArrayList<String>
        if (list != null && list.isNotEmpty()) {
            this.mMembersList = list
        }
        mMemberSelectedCount = mMembersList?.size ?: 0
        list = intent.getSerializableExtra("followers") as? ArrayList<String>
        if (list != null && list.isNotEmpty()) {
            this.mFollowersList = list
        }
        mFollowerSelectedCount = mFollowersList?.size ?: 0
        mMemberModel = intent.getSerializableExtra("data") as? CustomerMemberModel
        mContentView = NoContentManager(this)

        mContentView?.setOnclickListener {
            // Retries the page after those already loaded, e.g. 40 loaded items request page 2.
            requestData(mDataList.size / 20)
        }

        mAdapter = HeadAdapter()
        list_view.setAdapter(mAdapter)
        list_view.setOnItemClickListener(AdapterView.OnItemClickListener { _, view, i, _ ->
            if (view.isEnabled) {
                if (mType == 1) {
                    // Click positions are offset by one from mDataList indices, so i - 1 picks the
                    // tapped model.
                    mDataList[i - 1].isChecked = !mDataList[i - 1].isChecked
                    if (mDataList[i - 1].isChecked) {
                        mMemberSelectedCount++
                    } else {
                        mMemberSelectedCount--
                    }
                } else {
                    mDataList[i - 1].isChecked = !mDataList[i - 1].isChecked
                    if (mDataList[i - 1].isChecked) {
                        mFollowerSelectedCount++
                    } else {
                        mFollowerSelectedCount--
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
        })
        list_view.mode = PullToRefreshBase.Mode.BOTH
        list_view.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                requestData(0)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // A full page holds 20 items, so a size that is 0 or not a multiple of 20 means
                // the last page was short: 35 items gives remainder 15 and stops, while 40
                // requests page 2, which may come back empty and show the no-more-data toast.
                if (mDataList.size == 0 || mDataList.size % 20 != 0) {
                    //不可以继续加载数据
                    koToast(resources.getString(R.string.toast_no_more_data))
                    // No request is made here, so the pull indicator has to be stopped directly.
                    list_view.onRefreshComplete()
                } else {
                    requestData(mDataList.size / 20)
                }
            }
        })
        requestData(0)
    }

    fun requestData(page: Int) {
        // The dialog is cancelled in the uiThread block on both success and failure.
        showWaitDialog()
        doAsync {
            val retrofitService = RetrofitManager.getRetrofitService()
            val addHeadBody = AddHeadBody()
            // Mode 1 filters by the member being edited and its store; mode 2 sends the STORE_IDS
            // extra only when it is non-empty.
            if (mType == 1) {
                addHeadBody.currentCustomerId = mMemberModel?.id
                addHeadBody.storeIds = mMemberModel?.storeId
            } else if (mType == 2) {
                if (!TextUtils.isEmpty(storeIds)) {
                    addHeadBody.storeIds = storeIds
                }
            }
            // Only builds the call; execute below runs it synchronously on this background thread.
            val memberHeads = retrofitService.getMemberHeads(addHeadBody, page, 20)
            var resp: CommonResp<PageListContainer<HeadModel>>? = null
            var code = 0
            var isSuc = false
            try {
                // Any exception leaves resp null and isSuc false, which leads to the failure
                // branch with the generic message.
                resp = RetrofitManager.transFormer(memberHeads.execute())
                isSuc = resp.isSucceed()
            } catch(e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                try {
                    cancelDialog()
                    if (isSuc) {
                        //获取数据成功
                        if (page == 0) {
                            // Page 0 replaces the list, as on pull-down; later pages append. Taps
                            // on replaced objects are lost, since only uuids in the preselected
                            // lists are ticked again.
                            mDataList.clear()
                        }
                        val list = resp?.data?.content as? ArrayList<HeadModel>
                        if (list != null && list.isNotEmpty()) {
                            if (mType == 1) {
                                for (headModel in list) {
                                    if (mMembersList?.contains(headModel.uuid) == true) {
                                        headModel.isChecked = true
                                    }
                                }
                            } else {
                                for (headModel in list) {
                                    if (mFollowersList?.contains(headModel.uuid) == true) {
                                        headModel.isChecked = true
                                    }
                                }
                            }
                            mDataList.addAll(list)
                            mAdapter.notifyDataSetChanged()
                        } else {
                            //暂无数据
                            if (page != 0) {
                                koToast(resources.getString(R.string.toast_no_more_data))
                            }
                        }
                        if (mDataList.size > 0) {
                            CONTENT_TYPE = 1
                        }
                    } else {
                        //获取数据失败
                        var des: String? = resp?.errorDescription
                        // A description that is the text "null" or empty is replaced by the
                        // generic message with type 3 and code 1000; otherwise the server text is
                        // shown and CONTENT_TYPE keeps its previous value.
                        if ("null" == des || TextUtils.isEmpty(des)) {
                            des = resources.getString(R.string.toast_get_data_faild)
                            CONTENT_TYPE = 3
                            code = 1000
                        }
                        koToast(des.toString())
                    }
                    // Lets NoContentManager choose between the list and an empty or error view
                    // from the type, code and item count.
                    mContentView?.setContentView(CONTENT_TYPE, code, mDataList.size, list_view)
                    list_view.onRefreshComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    inner class HeadAdapter : DefaultAdapter<HeadModel>(this@MemberEditHeadActivity, mDataList) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_choose_avatar, parent, false)
            val holder = ViewHolder.getHolder(view)
            val headModel: HeadModel? = list?.get(position)
            if (!TextUtils.isEmpty(headModel?.faceImgUrl)) {
                commonImgLoad(holder.iv_head, headModel?.faceImgUrl, true)
            } else {
                commonImgLoad(holder.iv_head, R.mipmap.defalut_p_icon, true)
            }
            holder.tv_time.setText(timeFormat(headModel?.time ?: 0))
            holder.iv_chosen.setImageResource(if (headModel?.isChecked!!) R.mipmap.check_on else R.mipmap.ic_circle)
            if (mType == 1) {
                // Recycled views keep their old enabled state, so every row is set again: true
                // until a uuid matches, then false, with break keeping it false.
                if (mFollowersList?.size != null) {
                    for (i in 0 until mFollowersList!!.size) {
                        if (mFollowersList!![i] == headModel?.uuid) {
                            //这是一条跟随者的数据
                            view.isEnabled = false
                            break
                        } else {
                            view.isEnabled = true
                        }
                    }
                } else {
                    view.isEnabled = true
                }
            } else {
                if (mMembersList?.size != null) {
                    for (i in 0 until mMembersList!!.size) {
                        if (mMembersList!![i] == headModel?.uuid) {
                            //这是一条成员的数据
                            view.isEnabled = false
                            break
                        } else {
                            view.isEnabled = true
                        }
                    }
                } else {
                    view.isEnabled = true
                }
            }
            return view
        }

    }

    /**
     * Formats epoch milliseconds in the device's default time zone; a missing time becomes 0 and
     * shows the epoch.
     */
    fun timeFormat(timeStamp: Long): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val timeString = formatter.format(Date(timeStamp))
        return timeString
    }

    /**
     * Result code -1 equals Activity.RESULT_OK; only ticked entries from loaded pages are
     * returned, under a key that depends on the mode.
     */
    fun confirm(view: View) {
        //回传数据
        val mSelectHeadList = mDataList.filter { it.isChecked } as ArrayList<HeadModel>
        if (mType == 1) {
            setResult(-1, Intent().putExtra("member_head_list", mSelectHeadList))
        } else {
            setResult(-1, Intent().putExtra("follower_head_list", mSelectHeadList))
        }
        finish()
    }

    class ViewHolder(convertView: View) {
        var iv_head: ImageView
        var iv_chosen: ImageView
        var tv_time: TextView

        init {
            this.iv_head = convertView!!.findViewById(R.id.iv_head) as ImageView
            this.iv_chosen = convertView!!.findViewById(R.id.iv_chosen) as ImageView
            this.tv_time = convertView!!.findViewById(R.id.tv_time) as TextView
        }

        companion object {
            @JvmStatic
            fun getHolder(convertView: View): ViewHolder {
                // The holder is cached in the view's tag so a recycled view skips the findViewById
                // lookups.
                var holder = convertView.tag as? ViewHolder
                if (holder == null) {
                    holder = ViewHolder(convertView)
                    convertView.tag = holder
                }
                return holder
            }
        }
    }

    companion object {
        const val MAX_SELECT_COUNT = 5
    }
}
