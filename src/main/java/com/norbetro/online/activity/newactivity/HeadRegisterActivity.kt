/*
 * Lets the user pick up to five collected face images for one customer from a paged,
 * pull-to-refresh grid and hands the picks back to the calling screen. The "headers" extra seeds
 * mHeadList, the running selection. getHeadData loads pages of 20 into mDataList and marks each
 * item whose faceImgUrl matches a selected one. Tapping an unchecked cell sends it to the server
 * through checkHeadInfo before it is added, and tapping a checked cell removes it. Tapping an
 * image opens ChoosePictureViewActivity, and onActivityResult replaces both lists with what that
 * screen returns.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshGridView
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.entity.AddHeadBody
import com.norbetro.online.model.HeadModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.member.ToStoreModel
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstrs
import java.io.Serializable
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.uiThread

class HeadRegisterActivity : BaseActivity() {
    var mContentView: NoContentManager? = null

    var mType = 0
    /**
     * Kept equal to mHeadList.size and compared against MAX_SELECT_COUNT. Every path that changes
     * mHeadList also updates this count.
     */
    private var mHeadSelectedCount = 0
    var mHeadRegisterListAdapter: HeadRegisterListAdapter? = null

    /**
     * Zero-based page index sent to getMemberHeads. Pull-down sets it to 0, and pull-up adds one.
     */
    var pageNum = 0
    /**
     * Passed to setGradViewContentView. It starts at 1, is set back to 1 when a load returns rows,
     * and is set to 3 when a failure comes with no error text.
     */
    var contentType = 1
    /**
     * Items shown in the grid, in adapter order. Page 0 replaces the list, and later pages append
     * to it.
     */
    var mDataList = ArrayList<HeadModel>()
    /**
     * The current selection, which is returned as "head_list". Entries are matched to grid items
     * by faceImgUrl, not by identity.
     */
    var mHeadList = ArrayList<HeadModel>()

    /**
     * Supplies customerId and storeId for both server calls. If it is null, those fields are sent
     * as null.
     */
    var customerbean:ToStoreModel? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_headregister)
        initView()
        initLisener()
        getHeadData(pageNum)
    }


    /**
     * Must run before initLisener and getHeadData, because both use the adapter and the selection
     * list built here.
     */
    private fun initView() {

        try {
            // If the extra is missing or is not a list, the cast throws. The catch below then
            // leaves mHeadList empty, so the selected count starts at 0.
            val  headInfo = intent.getSerializableExtra("headers") as ArrayList<*>
            for (info in headInfo)
                mHeadList.add(info as HeadModel)
            // the last entry passed in is not a head, drop it
            mHeadList.removeAt(mHeadList.size - 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Nullable cast, so a missing extra gives null rather than an exception.
        customerbean = getIntent().getSerializableExtra("customerbean") as ToStoreModel?

        mHeadSelectedCount = mHeadList.size
        mContentView = NoContentManager(this)
        // The no-content view's reload asks for the first page again.
        mContentView?.setOnclickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pageNum = 0
                getHeadData(pageNum)
            }
        })
        // Mode.BOTH turns on pull-down (reload page 0) and pull-up (next page).
        findViewById<PullToRefreshGridView>(R.id.gradview).setMode(PullToRefreshBase.Mode.BOTH)
        mHeadRegisterListAdapter = HeadRegisterListAdapter()
        findViewById<PullToRefreshGridView>(R.id.gradview).setAdapter(mHeadRegisterListAdapter)
    }


    private fun initLisener() {
        //确定
        findViewById<TextView>(R.id.btn_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Returns the selection as it stands, whether or not any item changed.
                setResult(Activity.RESULT_OK, Intent().putExtra("head_list", mHeadList))
                finish()
            }
        })
        findViewById<PullToRefreshGridView>(R.id.gradview).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                try {
                    val bean = mDataList[i]
                    // Unchecking is purely local and makes no server call. Checking goes through
                    // checkHeadInfo, which updates state only after the server replies.
                    if (bean.isChecked) {
                        bean.isChecked = false
                        mHeadSelectedCount -= 1
                        // Removes every selected entry with the same image URL, so duplicates by
                        // URL all go at once.
                        mHeadList.removeAll { headModela -> headModela.faceImgUrl == bean.faceImgUrl }
                        mHeadRegisterListAdapter?.notifyDataSetChanged()
                    } else {
                        checkHeadInfo(bean)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        findViewById<PullToRefreshGridView>(R.id.gradview).setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<GridView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<GridView>?) {
                // Resyncs the count from the list before the first page is reloaded.
                mHeadSelectedCount = mHeadList.size
                pageNum = 0
                getHeadData(pageNum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<GridView>?) {
                // If this load fails, getHeadData steps pageNum back. For example, going from 2 to
                // 3 and failing returns it to 2, so the next pull-up asks for page 3 again.
                pageNum++
                getHeadData(pageNum)

            }

        })

    }


    /**
     * 获取采集过的头像数据
     *
     * @param page
     */
    private fun getHeadData(page: Int) {
        // The dialog is shown on the calling thread and closed in uiThread on both the success and
        // failure paths.
        showWaitDialog()
        doAsync {
            // Runs off the main thread with a blocking execute. The request asks for the given
            // page with a page size of 20.
            val call = RetrofitManager.getRetrofitService().getMemberHeads(AddHeadBody().apply {
                currentCustomerId = customerbean?.customerId
                storeIds = customerbean?.storeId
            }, page, 20)
            // A network or conversion error becomes null, and the code below treats it the same as
            // an unsuccessful response.
            val resp = try {
                RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val isSucceed = resp?.isSucceed ?: false
            uiThread {
                try {
                    cancelDialog()
                    var respCode = 0
                    if (isSucceed) {
                        // The branch reads pageNum, not the page argument. Both are equal here
                        // because each caller passes pageNum.
                        if (pageNum == 0) {
                            mDataList = resp?.data?.content as ArrayList<HeadModel>
                        } else {
                            // An empty later page shows a "no more data" toast and leaves the list
                            // unchanged.
                            val list =   resp?.data?.content as ArrayList<HeadModel>
                            if(list.size==0) koToast(resources.getString(R.string.no_more_data))
                            mDataList.addAll(list)
                        }
                        // Only sets isChecked to true for URLs found in mHeadList. It never clears
                        // a flag that is already set.
                        if (mDataList.isNotEmpty()) {
                            for (dataBean in mDataList) {
                                if (mHeadList.size > 0) {
                                    for (bean in mHeadList)
                                        if (bean.faceImgUrl == dataBean.faceImgUrl) {
                                            dataBean.isChecked = true

                                        }
                                }
                            }
                        }
                        mHeadRegisterListAdapter?.notifyDataSetChanged()
                        // Reached only when isSucceed is true, which implies resp was not null.
                        respCode = resp!!.respCode
                        if (mDataList.size > 0) contentType = 1
                    } else {
                        // Undoes the pull-up increment so a failed page is not skipped.
                        if (page > 0) pageNum = page - 1
                        var errorDescription = resp?.errorDescription
                        // The literal string "null" is treated like a missing description. Only in
                        // that case are contentType and respCode set to 3 and 1000; otherwise
                        // respCode stays 0.
                        if ("null" == errorDescription || TextUtils.isEmpty(errorDescription)) {
                            errorDescription = resources.getString(R.string.toast_get_data_faild)
                            contentType = 3
                            respCode = 1000
                        }
                        koToast(errorDescription.toString())
                    }
                    mContentView?.setGradViewContentView(contentType, respCode, mDataList.size, findViewById<PullToRefreshGridView>(R.id.gradview))
                    // Stops the pull-to-refresh spinner after both success and failure.
                    findViewById<PullToRefreshGridView>(R.id.gradview).onRefreshComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }


    /**
     * 设置头像
     */
    private fun checkHeadInfo(bean: HeadModel) {
        // Called only for an unchecked item. The item is marked only after the server call
        // succeeds.
        showWaitDialog()
        doAsync {
            // Sends the face key and URL as iconKey and iconUrl, with the customer's storeId as a
            // separate argument.
            val call = RetrofitManager.getRetrofitService().CheckHeadInfo(RetrofitManager.switchModelToBody(CheckHead().apply {
                iconKey = bean.faceKey
                iconUrl = bean.faceImgUrl
            }), customerbean?.storeId)
            val resp = try {
                RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val isSucceed = resp?.isSucceed ?: false
            uiThread {
                try {
                    cancelDialog()
                    if (isSucceed) {
                        // The limit is tested after the server accepts the image. At five
                        // selections the request is still made, and then only the toast is shown.
                        if (mHeadSelectedCount >= MAX_SELECT_COUNT) {
                            koToast(resources.getString(R.string.toast_choose_head_max))
                            return@uiThread
                        }
                        // Sets the flag, the count and the list together so that the count keeps
                        // matching mHeadList.size.
                        bean.isChecked = true
                        mHeadSelectedCount = mHeadSelectedCount + 1
                        mHeadList.add(bean)
                        findViewById<ImageView>(R.id.iv_choose)?.imageResource = R.mipmap.head_register_on
                        mHeadRegisterListAdapter?.notifyDataSetChanged()
                    } else {
                        var errorDescription = resp?.errorDescription
                        if ("null" == errorDescription || TextUtils.isEmpty(errorDescription)) {
                            errorDescription = resources.getString(R.string.toast_get_data_faild)
                        }
                        koToast(errorDescription.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Inner class so it can read mDataList, mHeadList and customerbean directly. getView is the
     * only non-trivial method.
     */
    inner class HeadRegisterListAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return mDataList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Reuses a recycled row through its ViewHolder tag and inflates a new one only when
         * convertView is null.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView = convertView
            val viewHolder: ViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(this@HeadRegisterActivity).inflate(R.layout.item_headregister, parent, false)
                viewHolder = ViewHolder()
                viewHolder.ivChoose = convertView!!.findViewById(com.kunteng.eye.R.id.iv_choose)
                viewHolder.ivHead = convertView.findViewById(com.kunteng.eye.R.id.iv_head)
                viewHolder.tvTime = convertView.findViewById(com.kunteng.eye.R.id.tv_time)
                convertView.tag = viewHolder

            } else viewHolder = convertView.tag as ViewHolder
                try {
                    val headModel = mDataList[position]

                    // An empty or null URL falls back to the default placeholder image.
                    if (!TextUtils.isEmpty(headModel.faceImgUrl))
                    this@HeadRegisterActivity.commonImgLoad(viewHolder.ivHead, headModel.faceImgUrl, true)
                    else
                        this@HeadRegisterActivity.commonImgLoad(viewHolder.ivHead, R.mipmap.defalut_p_icon, true)

                    viewHolder.tvTime?.text = headModel.time.longToFormedstrs()
                    // The indicator mirrors isChecked, so notifyDataSetChanged after any flag
                    // change redraws it.
                    viewHolder.ivChoose?.imageResource = if (headModel.isChecked) R.mipmap.head_register_on else R.mipmap.head_register_off
                    // Collects every non-null image URL and passes it, with both lists, the
                    // position and the customer, to the preview screen.
                    viewHolder.ivHead?.setOnClickListener{
                        val pics = ArrayList<String>()
                        if (mDataList.size > 0) {
                            for (model in mDataList) {
                                model.faceImgUrl?.run {
                                    pics.add(this)
                                }
                            }
                        }
                        var intent = Intent(this@HeadRegisterActivity, ChoosePictureViewActivity::class.java).apply {
                            putExtra("index", position)
                            putExtra("pics", pics as Serializable?)
                            putExtra("headers", mHeadList as Serializable?)
                            putExtra("headerdata", mDataList as Serializable?)
                            putExtra("customerbean", customerbean as Serializable?)
                        }
                        // The result comes back in onActivityResult under CHOOSE_CODE.
                        startActivityForResult(intent, CHOOSE_CODE)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            return convertView
        }

        inner class ViewHolder {
            var ivChoose: ImageView? = null
            var ivHead: ImageView? = null
            var tvTime: TextView? = null
        }
    }


     /**
      * Request body for CheckHeadInfo. checkHeadInfo fills only iconKey and iconUrl, so faceKey
      * stays null and isFav stays false.
      */
     class CheckHead {
        var faceKey: String? = null
        var iconKey: String? = null
        var iconUrl: String? = null
         var isFav:Boolean=false
    }

    /**
     * Applies changes made in ChoosePictureViewActivity only when that screen returns RESULT_OK
     * for CHOOSE_CODE.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_CODE) {
            // The grid list is cleared before reading the extra. If "data_list" is missing, the
            // grid ends up empty.
            mDataList.clear()
       val dataList = data?.getSerializableExtra("data_list") as? ArrayList<*>
                if (dataList != null) {
                    for (dataBean in dataList) {
                        mDataList.add(dataBean as HeadModel)
                    }
                }
            // data要refresh
            mHeadRegisterListAdapter?.notifyDataSetChanged()

            mHeadList.clear()

            // Replaces the whole selection. A missing "head_list" leaves it empty.
            val headerList = data?.getSerializableExtra("head_list") as? ArrayList<*>
                if (headerList != null) {
                    for (bean in headerList)
                        mHeadList.add(bean as HeadModel)
                }
            // Resyncs the counter used by the five-item limit.
            mHeadSelectedCount = mHeadList.size
            }

    }

    companion object {
        /**
         * Request code shared by startActivityForResult in the adapter and the check in
         * onActivityResult.
         */
        const val CHOOSE_CODE = 100
        /**
         * Upper bound on mHeadSelectedCount, enforced only in checkHeadInfo.
         */
        const val MAX_SELECT_COUNT = 5
    }

}
