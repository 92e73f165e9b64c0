/*
 * Shows sale contacts fetched from the server for the store IDs passed in, and lets the user
 * narrow them by typing part of a nickname. Tapping a row returns that entry's id and nickname to
 * the caller as an OK result and finishes the screen. onCreate reads the intent extras in initView
 * before requestData runs, so the store IDs are set when the request is built. The full server
 * result stays in mDataList, while mShowDataList holds the filtered subset that the adapter shows
 * and the click handler indexes.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.entity.SaleAssociatedModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast

import kotlinx.android.synthetic.main.activity_sale_associated.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 销售绑定列表页
 */
class SaleAssociatedActivity : BaseActivity() {

    private var mAdapter: Adapter? = null
    /**
     * Backing list of the adapter, rebuilt from mDataList on every keyword change, so click
     * positions refer to this list and not to mDataList.
     */
    private var mShowDataList = ArrayList<SaleAssociatedModel>()
    /**
     * Unfiltered server result, used as the source for each refilter.
     */
    private var mDataList = ArrayList<SaleAssociatedModel>()
    /**
     * Id of the currently chosen entry, taken from the launching intent; the row with the same id
     * is drawn with a check mark.
     */
    var mSaleAssociatedId: String? = null
    /**
     * Comma-separated store IDs, split into the storeIds request parameter.
     */
    private var mStoreId: String? = null
    private var nickname: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sale_associated)
        initView()
        initLisener()
        requestData()
    }

    private fun initView() {

        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter = Adapter(mShowDataList).apply {
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val intent = Intent()
                intent.putExtra("sale_associated_id", mShowDataList[position].id)
                intent.putExtra("sale_associated_nick_name", mShowDataList[position].nickname)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        mRecyclerView.adapter = mAdapter

        mStoreId = intent.getStringExtra("storeId")
        mSaleAssociatedId = intent.getStringExtra("sale_associated_id")

    }

    private fun initLisener() {
        edit_txt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            // Each edit, including clearing the box, refilters the whole list from scratch.
            override fun afterTextChanged(et: Editable) {
                val text = et.toString()
                onKeyWordChange(text)
            }
        })
    }

    /**
     * Rebuilds mShowDataList from mDataList. An empty keyword keeps every model; otherwise only
     * nicknames containing the keyword survive, case-sensitively, and a null nickname never
     * matches. For example, with nicknames Anna, Dan and null, the keyword "an" keeps only Dan.
     */
    fun onKeyWordChange(keyWord: String) {

        mShowDataList.clear()
        for (model in mDataList) {

            if (!TextUtils.isEmpty(keyWord) && model.nickname?.contains(keyWord) != true) {
                continue
            }
            mShowDataList.add(model)
        }
        mAdapter?.notifyDataSetChanged()

    }

    private fun searchList() {
        val searchText = edit_txt.text.toString()

        val str = searchText.trim()
        if (!TextUtils.isEmpty(str) && mDataList.isNotEmpty()) {
            val len = mDataList.size
            for (index in 0..(len - 1)) {
                if (str == mDataList[index].nickname) {
                    mRecyclerView.scrollToPosition(index)
                    break
                }

                if (index == len - 1) {
                    koToast(resources.getString(R.string.toast_no_assign_person))
                }
            }
        }
    }

    inner class Adapter(list: List<SaleAssociatedModel>) : BaseQuickAdapter<SaleAssociatedModel, BaseViewHolder>(R.layout.item_sale_associated, list) {
        override fun convert(helper: BaseViewHolder?, item: SaleAssociatedModel?) {
            helper?.setText(R.id.tv_name, item?.nickname)
            val ivHead = helper?.getView<ImageView>(R.id.iv_head)

            // A blank avatar URL falls back to the default head icon.
            if(!TextUtils.isEmpty(item?.faviconUrl)){
                this@SaleAssociatedActivity.commonImgLoad(ivHead, item?.faviconUrl, true)
            }else{
                this@SaleAssociatedActivity.commonImgLoad(ivHead, R.mipmap.defalut_p_icon, true)
            }

            val iv = helper?.getView<ImageView>(R.id.iv_chosen)
            // The checked state is recomputed on every bind from mSaleAssociatedId, so the mark
            // always follows that field.
            item?.isChecked = item?.id == mSaleAssociatedId
            iv?.setImageResource(if (item?.isChecked!!) R.mipmap.check_on else R.mipmap.ic_circle)

        }
    }

    /**
     * Shows a wait dialog, runs the call synchronously on a background thread, then updates the
     * views on the main thread. Any exception during the call leaves isSuccess false, which leads
     * to the error toast.
     */
    fun requestData() {
        showWaitDialog(false)
        doAsync {
            val mRetrofitService = RetrofitManager.getRetrofitService()
            // "12,34" becomes ["12","34"]; a null store id gives an empty list, and the storeIds
            // key is left out.
            val editStr = mStoreId?.split(",") ?: emptyList<String>()
            val map = HashMap<String, Any?>()
            if (editStr.isNotEmpty()) {
                map["storeIds"] = editStr
            }
            val call = mRetrofitService.getSaleAssociated(map)

            var commonResp: CommonResp<PageListContainer<SaleAssociatedModel>>? = null
            var isSuccess = false
            var respCode = 0

            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                isSuccess = commonResp.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                try {
                    cancelDialog()
                    if (isSuccess) {
                        // Results are appended to both lists without clearing them, and all of
                        // them are shown regardless of the current keyword.
                        commonResp?.data?.content?.forEach {
                            mShowDataList.add(it)
                            mDataList.add(it)
                        }
                        mAdapter?.notifyDataSetChanged()

                    } else {
                        var errorDes: CharSequence? = commonResp?.errorDescription
                        // A missing, empty or literal "null" description is replaced by the
                        // generic load-failure message.
                        if ("null" == errorDes || TextUtils.isEmpty(errorDes)) {
                            errorDes = resources.getString(R.string.toast_get_data_faild)
                            respCode = 1000
                        }
                        this@SaleAssociatedActivity.koToast(errorDes.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
