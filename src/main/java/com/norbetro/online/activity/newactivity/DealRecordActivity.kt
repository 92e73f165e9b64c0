/*
 * Shows a paged list of deal records for the image whose id arrives in the launching intent, and
 * opens a detail screen when a record is tapped. setUpViewAndData sets the layout, then initView
 * adds the total header and the adapter, and initListener wires clicks and pull gestures; only
 * after that is the first page requested, so the header and views exist before results arrive.
 * getDealRecords runs the blocking request on a background thread and applies the result on the UI
 * thread. For page 0 it replaces the shared list, and for later pages it appends to it. The inner
 * adapter reads that list field directly, so each notifyDataSetChanged redraws from whatever list
 * the field currently holds.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DealRecordModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.view.TotalInfoView

import kotlinx.android.synthetic.main.activity_dealrecord.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DealRecordActivity: BaseFragmentActivity(){
    private var mDealRecordAdapter = DealRecordAdapter()
    /**
     * Shared by the loader and the adapter; it is replaced as a whole when page 0 loads and grown
     * in place for later pages.
     */
    var mDealRecordModels = ArrayList<DealRecordModel>()

    /**
     * Read from the intent once and sent with every page request and with every detail-screen
     * launch.
     */
    var imageId: String? = null
    private var mTotalInfoView: TotalInfoView? = null
    /**
     * Zero-based page index of the last page requested; pull-down and the retry click reset it to
     * 0, and pull-up increments it.
     */
    var pageNum = 0
    /**
     * Passed to the empty-state manager on every load; no code here sets it to anything but 1.
     */
    var contentType = 1

    var mContentView: NoContentManager? = null

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_dealrecord)
        initView()
        initListener()
        getDealRecords(pageNum)
    }

    private fun initView(){
        imageId = intent.getStringExtra("imageId")

        //添加头部total标记
        mTotalInfoView = TotalInfoView(this)
        mTotalInfoView?.apply {
            // The header goes into the inner ListView (refreshableView), so the rows shown above
            // the records must be skipped when a click is mapped to a record.
            deal_recrod_list.refreshableView.addHeaderView(this)
        }
        mContentView = NoContentManager(this)

        mDealRecordAdapter = DealRecordAdapter()
        deal_recrod_list.adapter = mDealRecordAdapter
    }

    private fun initListener(){

        deal_recrod_list.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                try {
                    val intent = Intent(this@DealRecordActivity, DealRecordDetailActivity::class.java)
                    intent.putExtra("imageId", imageId)
                    // Subtracting 2 maps the clicked row to a record index, so a tap on the first
                    // record, at position 2, opens record 0. A tap above the records gives a
                    // negative index, and the catch below swallows the resulting exception.
                    intent.putExtra("recordId", mDealRecordModels[position - 2].id)

                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

        // BOTH enables pull-down to reload from page 0 and pull-up to fetch the next page.
        deal_recrod_list.mode = PullToRefreshBase.Mode.BOTH
        deal_recrod_list?.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView>{
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                pageNum = 0
                getDealRecords(pageNum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                pageNum += 1
                getDealRecords(pageNum)
            }
        })

        mContentView?.setOnclickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pageNum = 0
                getDealRecords(pageNum)
            }
        })

    }

    private fun getDealRecords(page: Int){
        doAsync {
            // Requests pages of 20 records each; the call is executed synchronously, which is why
            // it runs inside doAsync.
            val call = RetrofitManager.getRetrofitService().getDealRecords(imageId, page, 20)
            var resp: CommonResp<PageListContainer<DealRecordModel>>? = null
            var success = false
            var respCode = 0

            try {
                val response = call.execute()
                resp = RetrofitManager.transFormer(response)
                // Network or parsing failures leave success false and resp possibly null, so they
                // take the same path as a server-reported failure.
                success = resp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (success) {
                    if(page == 0) {
                        // A first page replaces the list object itself; this works because the
                        // adapter reads the field on each call rather than holding its own
                        // reference.
                        mDealRecordModels = resp?.data?.content as ArrayList<DealRecordModel>
                    }else{
                        val dealRecordModels = resp?.data?.content as ArrayList<DealRecordModel>
                        // An empty later page still leaves pageNum advanced, so the next pull-up
                        // asks for the page after it.
                        if(dealRecordModels.size == 0) {
                            koToast(resources.getString(R.string.no_more_data))
                        }
                        mDealRecordModels.addAll(dealRecordModels)
                    }
                    mDealRecordAdapter.notifyDataSetChanged()

                    respCode = resp!!.respCode!!

                    // The total comes from the response metadata, not from the number of loaded
                    // rows, so it shows the server's full count even when only one page is loaded.
                    mTotalInfoView?.setData(resources.getString(R.string.to_store_total) + resp?.data?.metadata?.totalElements + resources.getString(R.string.to_strip), "")

                    if (mDealRecordModels.size > 0) {
                        contentType = 1
                    }

                } else {
                    // Rolls back a failed page so it is requested again, for example a failed
                    // pull-up from 2 to 3 returns pageNum to 2. The equality check leaves pageNum
                    // alone if a newer request has already changed it.
                    if (page > 0 && pageNum == page) pageNum = page - 1
                    var msg = resp?.errorDescription
                    // A missing message, an empty one, or the literal text "null" is treated
                    // alike: the generic failure text is shown and code 1000 is passed on.
                    if ("null" == msg || TextUtils.isEmpty(msg)) {
                        msg = resources.getString(R.string.toast_get_data_faild)
                        respCode = 1000
                    }else{
                        respCode = resp?.respCode!!
                    }

                    koToast(msg.toString())
                }

                try {
                    // Runs after both success and failure, so the empty-state view and the refresh
                    // indicator are updated either way; onRefreshComplete ends the pull-to-refresh
                    // spinner.
                    mContentView?.setContentView(contentType, respCode, mDealRecordModels.size, deal_recrod_list)

                    deal_recrod_list?.onRefreshComplete()
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

        }
    }


    /**
     * Only getCount and getView read data; getItem and getItemId return fixed values, so click
     * handling takes records from the list by index instead.
     */
    internal inner class DealRecordAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return mDealRecordModels.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            var holder: ViewHolder? = null
            // Rows are inflated once and then recycled; the holder cached in the tag avoids
            // repeated findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(this@DealRecordActivity).inflate(R.layout.item_dealrecord, parent, false)
                holder = ViewHolder()

                holder.ivBack = convertView!!.findViewById(R.id.iv_back)
                holder.tvIssue = convertView.findViewById(com.kunteng.eye.R.id.tv_issue)
                holder.tvRemark = convertView.findViewById(com.kunteng.eye.R.id.tv_remark)
                holder.tvName = convertView.findViewById(com.kunteng.eye.R.id.tv_name)
                holder.tvTime = convertView.findViewById(com.kunteng.eye.R.id.tv_time)

                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            try {
                val model = mDealRecordModels[position]

                // Falls back to defaultImageUrl when the record has no image. Both branches cache
                // the image on disk and fit it centered.
                if (model.imageUrl != null) {
                    val builder = Glide.with(this@DealRecordActivity).load(model.imageUrl)
                    builder.apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().encodeQuality(90))
                    holder.ivBack?.let { builder.into(it) }
                }else{
                    val builder = Glide.with(this@DealRecordActivity).load(model.defaultImageUrl)
                    builder.apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().encodeQuality(90))
                    holder.ivBack?.let { builder.into(it) }
                }

                // markType values other than these two clear the issue label.
                when(model.markType){
                    "HAD_ISSUE" -> {
                        // The color is set on every bind because recycled rows keep the color from
                        // their previous record.
                        holder?.tvIssue?.text = resources.getString(R.string.has_problem)
                        holder?.tvIssue?.setTextColor(ContextCompat.getColor(this@DealRecordActivity, R.color.txt_color_FF4F26))
                    }
                    "NO_ISSUE" -> {
                        holder?.tvIssue?.text = resources.getString(R.string.no_problem)
                        holder?.tvIssue?.setTextColor(ContextCompat.getColor(this@DealRecordActivity, R.color.txt_color_71C02A))
                    }
                    else -> holder?.tvIssue?.text = ""
                }

                holder?.tvRemark?.text = model.msg

                // The name is shown only when both the map and the creator are present.
                if(model.nameMap != null && model.creator !=null) {
                    holder?.tvName?.text =
                            model?.let { getKeyByValue(it?.nameMap!!, it.creator!!) }
                } else {
                    holder?.tvName?.text = ""
                }

                // Missing fields are blanked explicitly so a recycled row never shows the previous
                // record's name or time.
                if(model.createdTime != null) {
                    holder?.tvTime?.text =
                            model?.let { longToFormedstr(it.createdTime!!) }
                } else {
                    holder?.tvTime?.text = ""
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return convertView
        }

        internal inner class ViewHolder {
            var ivBack: ImageView? = null
            var tvIssue: TextView? = null
            var tvRemark: TextView? = null
            var tvName: TextView? = null
            var tvTime: TextView? = null
        }

    }
}
