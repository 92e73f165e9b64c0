/*
 * Shows a paged list of members awaiting a revisit, optionally filtered by a group id taken from
 * the intent. onCreate builds the list, its count header and the empty-state manager, wires the
 * listeners, then loads page 0. requestData runs the Retrofit call on a background thread with
 * Anko doAsync. Back on the UI thread it either replaces (page 0) or extends mMembersDatas, then
 * refreshes the header, the adapter and the empty-state view. pageNum is shared by the pull-down,
 * pull-up and retry handlers, and MemberAdapter reads mMembersDatas directly, so the list changes
 * only inside the uiThread block.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import co.lujun.androidtagview.TagContainerLayout

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.CustomerMemberModel
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import com.norbetro.online.view.ToStoreInfoView

import kotlinx.android.synthetic.main.activity_wait_revisit_today.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 待回访的会员列表
 */
class WaitRevisitTodayActivity : BaseActivity() {
    /**
     * List header that shows the total member count; it is updated after each successful load.
     */
    var mToStoreInfoView: ToStoreInfoView? = null
    /**
     * Zero-based page index sent with a page size of 10; page 0 replaces the list and higher pages
     * append to it.
     */
    var pageNum = 0
    /**
     * Read from the "groupId" intent extra and passed to the request unchanged, so it may be null.
     */
    var groupId: String? = null


    /**
     * Empty and error state helper; tapping it reloads from page 0.
     */
    var mContentView: NoContentManager?=null

    /**
     * State code handed to NoContentManager: 1 after a successful load that leaves rows, 3 after a
     * failure with no server message, otherwise the previous value.
     */
    var CONTENT_TYPE: Int = 1

    /**
     * Adapter data; page 0 swaps in a new list, which works because the adapter reads this field
     * on each call rather than keeping its own reference.
     */
    var mMembersDatas = ArrayList<CustomerMemberModel>()
    var mMemberAdapter: MemberAdapter? = null

    /**
     * Views and the adapter must exist before requestData, because its UI callback touches them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wait_revisit_today)
        initView()
        initListener()
        requestData(pageNum)
    }

    private fun initView() {
        groupId = intent.getStringExtra("groupId")
        mContentView= NoContentManager(this)
        mContentView?.setOnclickListener(View.OnClickListener {
            pageNum = 0
            requestData(pageNum)
        })
        mToStoreInfoView = ToStoreInfoView(this)
        // With the pull-to-refresh header this makes two rows ahead of the members, which the
        // click handler subtracts.
        member_list.refreshableView.addHeaderView(mToStoreInfoView)
        mMemberAdapter = MemberAdapter()
        member_list.setAdapter(mMemberAdapter)
    }

    private fun initListener(){
        member_list.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            // 列表前有下拉刷新头部和统计头部两个头部
            if (position - 2 !in mMembersDatas.indices) {
                return@OnItemClickListener
            }
            // Example: the first member row arrives as position 2 and maps to index 0.
            val model = mMembersDatas[position - 2]
            val intent = Intent(this, MemberDetailActivity::class.java)
            intent.putExtra("uuid",model.uuid)
            startActivity(intent)
        })

        // BOTH enables pull-down to reload and pull-up to load the next page.
        member_list.mode = PullToRefreshBase.Mode.BOTH
        member_list.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                pageNum=0
                requestData(pageNum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // Incremented before the request; a failed load rolls it back in requestData.
                pageNum++
                requestData(pageNum)
            }
        })
    }

    /**
     * The call runs synchronously on the background thread; any exception leaves isSucceed false,
     * so the UI block takes the failure branch.
     */
    private fun requestData(page:Int) {
        showWaitDialog()
        doAsync {
            val call = RetrofitManager.retrofitService.getWaitRevisitToday(page,10,groupId)
            var commonResp: CommonResp<PageListContainer<CustomerMemberModel>>? = null
            var isSucceed = false
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                // A null result from transFormer throws here and is caught, so it counts as a
                // failure.
                isSucceed = commonResp!!.isSucceed()
            }catch (e:Exception){
                e.printStackTrace()
            }

            //数据在UI线程执行
            uiThread {
                try {
                    cancelDialog()
                    // Stays 0 unless set from the response code or the fallback 1000 below.
                    var mStatusCode = 0
                    if (isSucceed) {
                        if(page==0){
                            // Page 0 uses the response's content list itself as the new data list.
                            mMembersDatas = commonResp?.data?.content as ArrayList<CustomerMemberModel>
                        }else{
                            var datas = commonResp?.data?.content as ArrayList<CustomerMemberModel>
                            // An empty later page only shows a toast; pageNum is not rolled back
                            // in this branch.
                            if(datas.size == 0){
                                koToast(resources.getString(R.string.no_more_data))
                            }
                            mMembersDatas.addAll(datas)
                        }

                        // The count comes from the server's totalElements, not from the number of
                        // rows loaded so far.
                        mToStoreInfoView?.setData(String.format(getString(R.string.str_items_num), "${commonResp!!.data?.metadata?.totalElements}"))
                        mMemberAdapter?.notifyDataSetChanged()

                        mStatusCode = commonResp!!.respCode
                        if (mMembersDatas.size > 0) {
                            CONTENT_TYPE = 1
                        }
                    }else{
                        // Lets the next pull-up ask for the same page again. Example: the pull-up
                        // requested page 3 and failed, so pageNum returns to 2.
                        if (page > 0) pageNum = page - 1
                        var message: String? = commonResp?.errorDescription
                        // The literal string "null" is treated like an empty message. Only this
                        // fallback path sets CONTENT_TYPE 3 and status 1000; a server message
                        // keeps status 0.
                        if ("null"==message ||TextUtils.isEmpty(message)) {
                            message = resources.getString(R.string.toast_get_data_faild)
                            CONTENT_TYPE = 3
                            mStatusCode = 1000
                        }
                        koToast("$message")
                    }
                    // Runs on both branches so the empty or error view matches the current row
                    // count.
                    mContentView?.setContentView(CONTENT_TYPE,mStatusCode,mMembersDatas.size,member_list)

                    // Ends the pull indicator for whichever direction started the load.
                    member_list?.onRefreshComplete()
                } catch (e:Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * getItem returns the position and getItemId returns 0, so callers index mMembersDatas
     * directly, as the click handler does.
     */
    inner class MemberAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return mMembersDatas.size
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val viewHolder: ViewHolder
            // Holder pattern: views are looked up once per inflated row and reused when the row is
            // recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(this@WaitRevisitTodayActivity).inflate(R.layout.item_ember_list, null)
                viewHolder = ViewHolder()
                viewHolder.iv_head = convertView!!.findViewById(R.id.iv_head)
                viewHolder.iv_member = convertView.findViewById(R.id.iv_member)
                viewHolder.tv_name = convertView.findViewById(R.id.tv_name)
                viewHolder.tv_vip= convertView.findViewById(R.id.tv_vip)
                viewHolder.tv_age = convertView.findViewById(R.id.tv_age)
                viewHolder.iv_sex = convertView.findViewById(R.id.iv_sex)
                viewHolder.tv_time = convertView.findViewById(R.id.tv_time)
                viewHolder.tv_tag = convertView.findViewById(R.id.tv_Tag)
                viewHolder.tv_phone = convertView.findViewById(R.id.tv_phone)
                viewHolder.tv_address= convertView.findViewById(R.id.tv_address)
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            try {
                val item = mMembersDatas[position]
                // Only the first icon is used; the default avatar is shown when there are no icons
                // or the URL is blank.
                if(item.icons!=null && item.icons!!.size>0){
                    val iconModel = item.icons!![0]
                    if(!TextUtils.isEmpty(iconModel.iconUrl)){
                        commonImgLoad(viewHolder.iv_head,iconModel.iconUrl,true)
                    }else{
                        commonImgLoad(viewHolder.iv_head, R.mipmap.defalut_p_icon,true)
                    }
                }else{
                    commonImgLoad(viewHolder.iv_head, R.mipmap.defalut_p_icon,true)
                }

                viewHolder.iv_member?.setImageResource(R.mipmap.member_vip_icon)
                viewHolder.tv_name?.text = item.name
                viewHolder.tv_vip?.text = item.memberType?.name
                if(item.age==null){
                    viewHolder.tv_age?.text = ""
                }else{
                    // Age followed by the localized suffix string; a null age clears the field.
                    viewHolder.tv_age?.text = "${item.age}${resources.getString(R.string.to_store_years)}"
                }
                viewHolder.tv_phone?.text = item.mobile

                // Any sex value other than "MALE" or "FEMALE", including null, hides the icon.
                if(item.sex.equals("MALE")){
                    viewHolder.iv_sex?.visibility = View.VISIBLE
                    viewHolder.iv_sex?.setImageResource(R.mipmap.man_icon)
                }else  if(item.sex.equals("FEMALE")){
                    viewHolder.iv_sex?.visibility = View.VISIBLE
                    viewHolder.iv_sex?.setImageResource(R.mipmap.woman_icon)
                }else{
                 viewHolder.iv_sex?.visibility = View.GONE
                }

                // Holds at most the first six tag names; later tags are skipped.
                val list = ArrayList<String>()
                if(item.tags!=null &&item.tags!!.size>0){
                    for(i in 0 until  item.tags!!.size ){
                        if(i<6){
                            list.add(item.tags!![i].name!!)
                        }
                    }
                }

                viewHolder.tv_tag?.tags = list

                // This field shows the revisit interval text from formatRevisitTime.
                viewHolder.tv_address?.text = formatRevisitTime(item.revisitTime)

                if (item.createdTime != null) {
                    // The creation time is shown as a year and month through the getYearMonth
                    // helper.
                    viewHolder.tv_time?.text = item.createdTime!!.getYearMonth()
                } else {
                    viewHolder.tv_time?.text = ""
                }

            } catch (e:Exception) {
                // A binding error is logged and the row view is still returned.
                e.printStackTrace()
            }
            return convertView
        }

        inner class ViewHolder{
            var iv_head: ImageView? = null
            var iv_member: ImageView? = null
            var tv_name: TextView? = null
            var tv_vip: TextView? = null
            var tv_age: TextView? = null
            var iv_sex: ImageView? = null
            var tv_time: TextView? = null
            var tv_tag:TagContainerLayout? = null
            var tv_phone: TextView? = null
            var tv_address:TextView? = null
            var ll_user: LinearLayout? = null

        }
    }

    /**
     * Replaces unit tokens with Chinese suffixes in the order HOUR, DAY, MONTH; for example "3DAY"
     * becomes "3日回访". Null or empty input gives "".
     */
    private fun formatRevisitTime(time: String?):String{
        var result = ""
        if (!TextUtils.isEmpty(time)) {
            result = time!!.replace("HOUR","时回访")
                .replace("DAY","日回访")
                .replace("MONTH","月回访")
        }
        return result
    }

    /**
     * Scans every entry and returns the value whose key equals the key argument, or "" if no key
     * matches.
     */
    fun getKeyByValue(map: Map<String, String>, key: String): String {
        var value = ""
        for (entry in map.entries) {
            if (key == entry.key) {
                value = entry.value
            }
        }
        return value
    }
}
