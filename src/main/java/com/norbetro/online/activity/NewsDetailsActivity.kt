/*
 * Shows the details screen for one news item, passed in through the intent as a serialized
 * `NewsModel` under "ItemNewsBean". `initView` stores that item after the layout is set.
 * `getDetalis` requests that item's details by id on a background thread and records whether the
 * transformed response succeeded. It then hands that flag to the UI thread.
 */
package com.norbetro.online.activity

import android.os.Bundle
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.NewsModel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class NewsDetailsActivity : BaseActivity() {


    var mNewsDetails: NewsModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newsdetails)
        initView()
    }

    private fun initView() {

        // The nullable cast yields null when the extra is absent, but an object of another type
        // throws `ClassCastException`.
        mNewsDetails = intent.getSerializableExtra("ItemNewsBean") as NewsModel?
    }


    private fun getDetalis() {
        doAsync {
            val newsDetails = RetrofitManager.getRetrofitService()
                .getNewsDetails(mNewsDetails?.id)
            var flag = false
            var commonResp: CommonResp<*>? = null
            try {
                val response = newsDetails.execute()
                commonResp = RetrofitManager.transFormer<NewsModel>(response)  //统一处理结果
                flag = commonResp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (flag) {
                }
            }
        }
    }

}
