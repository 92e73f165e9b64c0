/*
 * Lets the user pick a member type from a list loaded from the server and returns the chosen
 * item's `id` and `name` to the calling screen as an `Activity.RESULT_OK` result. `onCreate` sets
 * the layout, then `initView` attaches a vertical list and an adapter built over `mDataList`
 * before starting `requestData`. `requestData` shows a wait dialog and runs the request on a
 * background thread. It then switches to the UI thread, where it either passes the data to
 * `processData` or shows an error toast. `processData` appends each item's `context` to
 * `mDataList` and refreshes the adapter. Tapping a row finishes the screen with the result.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.entity.MemberTypeModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.activity_member_type.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MemberTypeActivity : BaseActivity() {
    /**
     * Backing list for the rows, handed to the adapter in `initView`; `processData` appends to
     * this same instance and then notifies the adapter.
     */
    private var mDataList = java.util.ArrayList<MemberTypeModel.ContextModel>()
    private var mAdapter: MemberTypeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_type)
        initView()
    }

    private fun initView() {
        mRecyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter = MemberTypeAdapter(mDataList)
        // `position` indexes `mDataList` directly, so the rows must stay in the same order as the
        // list.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            intent.putExtra("member_type_id", mDataList[position].id)
            intent.putExtra("member_type_name", mDataList[position].name)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        mRecyclerView.adapter = mAdapter
        // Runs after the adapter is created because `processData` dereferences `mAdapter` with
        // `!!`.
        requestData()
    }

    fun requestData() {
        showWaitDialog(false)
        doAsync {
            val task = RetrofitManager.getRetrofitService().getMemberType()
            var flag = false
            var commonResp: CommonResp<List<MemberTypeModel>>? = null
            var faildType = 0
            // An exception from the call, from the conversion, or from `!!` on a null result is
            // caught here and leaves `flag` false, so the UI branch shows the failure toast.
            try {
                val response = task.execute()
                commonResp = RetrofitManager.transFormer<List<MemberTypeModel>>(response)  //统一处理结果
                flag = commonResp!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The dialog is cancelled first so it closes on both the success path and the error
            // path.
            uiThread {
                try {
                    cancelDialog()
                    if (flag) {
                        val dataResult = commonResp?.data
                        processData(dataResult)
                    } else {
                        var alertInfo = commonResp?.getErrorDescription()
                        val unknownErrorType = 1000     //未知错误
                        // `TextUtils.isEmpty` is true for null, so a missing response, an empty
                        // description and the literal text "null" all fall back to the generic
                        // failure string.
                        if ("null" == alertInfo || TextUtils.isEmpty(alertInfo)) {
                            faildType = unknownErrorType
                            alertInfo = resources.getString(R.string.toast_get_data_faild)
                        }
                        koToast(alertInfo.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Appends without clearing, so a second call adds rows again. Example: three models, one with
     * a null `context`, add two rows.
     */
    internal fun processData(data: List<MemberTypeModel>?) {
        if (data != null) {
            for (item in data) {
                val context = item.context
                if (context != null) {
                    mDataList.add(context)
                }
            }
        }
        mAdapter!!.notifyDataSetChanged()
    }

    inner class MemberTypeAdapter     //主构造函数
        (list: List<MemberTypeModel.ContextModel>) //继承关系，和实现关系 :
        : BaseQuickAdapter<MemberTypeModel.ContextModel, BaseViewHolder>(
        R.layout.item_member_type,
        list
    ) {

        // Binds only the type name into `tv_type`; a null holder or item leaves the row unchanged.
        override fun convert(helper: BaseViewHolder?, item: MemberTypeModel.ContextModel?) {
            helper?.setText(R.id.tv_type, item?.name)
        }
    }

}
