/*
 * Store picker: loads the district and store tree from the server, turns it into a three-level
 * list and hands the chosen store's id and name back to the caller as the activity result.
 * initView sets the title from the caller, binds the adapter to mDataList and calls requestData,
 * which fetches on a background thread and passes the result to processData on the UI thread.
 * processData appends items to the list the adapter reads and then notifies it, and a tap on a
 * store row finishes with RESULT_OK and the "store_id" and "store_name" extras.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norbetro.online.R
import com.norbetro.online.adapter.DistrictStoresAdapter
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.entity.LevelOneItem
import com.norbetro.online.entity.LevelThreeItem
import com.norbetro.online.entity.LevelTwoItem
import com.norbetro.online.model.DistrictShopModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.activity_district_store.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * description: 门店选择
 */
class DistrictStoreActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra naming the launching screen; only the two names matched in initView change
         * the title, and any other value keeps the layout's default.
         */
        const val FROM_TYPE = "from_type"
    }

    /**
     * Shared with the adapter; processData only appends to it and never clears it.
     */
    private val mDataList = kotlin.collections.ArrayList<MultiItemEntity>()
    private var mAdapter: DistrictStoresAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_district_store)
        initView()
    }

    private fun initView() {
        intent.getStringExtra(FROM_TYPE)?.let {
            when (it) {
               "CreateArchiveActivity" ->
                   top_action_bar.setTitle(resources.getString(R.string.district_store))
               "CustomerFilterActivity" ->
                   top_action_bar.setTitle(resources.getString(R.string.inputting_stores_title))
            }
        }
        mRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter = DistrictStoresAdapter(mDataList)
        mAdapter?.setOnItemClickListener { _, _, position ->
            when (mDataList[position].itemType) {
                1 -> {
                    val item = mDataList[position] as LevelTwoItem
                    // Rows for child districts carry no store id and are not selectable.
                    if (item.id?.toString().isNullOrEmpty()) return@setOnItemClickListener
                    val intent = Intent()
                    intent.putExtra("store_id", item.id)
                    intent.putExtra("store_name", item.info)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                2 -> {
                    // Level-three rows are only built from store entries, so no id check is made
                    // before returning the result.
                    val item = mDataList[position] as LevelThreeItem
                    val intent = Intent()
                    intent.putExtra("store_id", item.id)
                    intent.putExtra("store_name", item.info)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        mRecyclerView.adapter = mAdapter
        requestData()
    }

    fun requestData() {
        // The wait dialog stays up until cancelDialog runs in the UI block, whether the request
        // succeeds or fails.
        showWaitDialog(false)
        doAsync {
            val getDistrictModel = RetrofitManager.getRetrofitService().getDistrictModel()
            var isSuccess = false
            var response: CommonResp<*>? = null
            try {
                response = RetrofitManager.transFormer(getDistrictModel.execute())
                // isSuccess turns true only when the parsed response reports success; a thrown
                // exception leaves it false.
                if (response!!.isSucceed) {
                    isSuccess = true
                }
            } catch (error: Exception) {
                error.printStackTrace()
            }
            uiThread {
                try {
                    cancelDialog()
                    when (isSuccess) {
                        true -> {
                            // A null data value reaches processData, which then adds nothing and
                            // only notifies the adapter.
                            processData(response?.data as List<DistrictShopModel>?)
                        }
                        false -> {
                            var errorMsg = response?.getErrorDescription()
                            // A missing, empty or literal "null" description is replaced by the
                            // generic load-failure text.
                            if ("null" == errorMsg || TextUtils.isEmpty(errorMsg)) errorMsg = resources.getString(R.string.toast_get_data_faild)
                            koToast(errorMsg.toString())
                        }
                    }

                } catch (e : Exception){
                    // This catch keeps a failure in processData or in the cast from escaping the
                    // UI callback.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * For each district: a LevelOneItem, then one LevelTwoItem without an id per child district
     * holding its stores as LevelThreeItems, then the district's own stores as LevelTwoItems with
     * ids. Example: district A with child B (stores s1, s2) and own store s3 gives A[B[s1, s2],
     * s3]; tapping B does nothing, while tapping s1 or s3 returns that store.
     */
    internal fun processData(data: List<DistrictShopModel>?) {
        if (data != null) {
            val list = data
            for (bean in list) {
                val level0Item = LevelOneItem()
                bean.context?.let { it ->
                    level0Item.info = it.name
                }

                if (bean.children != null) {
                    for (cbean in bean.children!!) {
                        val level1Item = LevelTwoItem()
                        cbean.context?.let {
                            level1Item.info = it.name
                        }

                        cbean.context?.stores?.let {
                            for (sbean in it) {
                                val level2Item = LevelThreeItem()
                                level2Item.info = sbean.name
                                level2Item.id = sbean.id
                                level1Item.addSubItem(level2Item)
                            }
                        }

                        level0Item.addSubItem(level1Item)
                    }
                }

                // The district's own stores are added after all child districts, so they come last
                // under the level-one row.
                bean.context?.let {
                    it.stores?.let {
                        for (cbean in it) {
                            val level1Item = LevelTwoItem()
                            level1Item.info = cbean.name
                            level1Item.id = cbean.id
                            level0Item.addSubItem(level1Item)
                        }
                    }
                }

                // Only the level-one item goes into mDataList; lower levels reach the adapter
                // through the sub-item chain.
                mDataList.add(level0Item)
            }
        }
        //刷新列表
        mAdapter!!.notifyDataSetChanged()
    }

}
