/*
 * Lets the user pick ranking indexes grouped by category and hands the picks back to the caller as
 * JSON. initData gives the view model the enterprise id and the preselected types. Its data
 * LiveData then refills the list the adapter shows, after group and index names are swapped for
 * localized text. The view model is chosen by the Capability extra. On confirm, an empty selection
 * is refused with a toast; otherwise the selection becomes the activity result and the screen
 * closes.
 */
package com.norbetro.online.activity.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.adapter.dashboard.CusFlowRankIndexSelectAdapter
import com.norbetro.online.base.BaseAndroidXActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.cusflow.CusFlowIndexUtil
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.viewmodel.AccFlowRankIndexSelectionVM
import com.norbetro.online.viewmodel.CusFlowIndexLabelModel
import com.norbetro.online.viewmodel.CusFlowIndexModel
import com.norbetro.online.viewmodel.CusFlowRankIndexSelectionVM
import com.norbetro.online.widget.NoContentLoadView

/**
 * 客流指标排行-指标选择
 *
 */
class CusFlowRankIndexSelectionActivity : BaseAndroidXActivity<CusFlowRankIndexSelectionVM>() {
    /**
     * Empty string when the intent has no enterpriseId extra; passed to the view model as is.
     */
    lateinit var enterpriseId: String
    /**
     * Index types preselected by the caller, from the indexTypes extra; an empty list when the
     * extra is absent.
     */
    private lateinit var selectedTypes: List<String>
    /**
     * Shared by reference with selectAdapter and refilled in place, so the adapter shows new rows
     * after notifyDataSetChanged without being rebuilt.
     */
    private val data = mutableListOf<CusFlowIndexModel>()
    private lateinit var selectAdapter: CusFlowRankIndexSelectAdapter

    companion object {
        /**
         * Passed to setResult instead of RESULT_OK, so callers must check for this value.
         */
        const val RESULT_CODE = 10002
        /**
         * Extra key for the selected index models, serialized by Gson as a JSON array.
         */
        const val SELECT_RESULTS = "SelectResults"
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_cus_flow_rank_index_selection)
    }


    override fun initVM() {
        // Capability 215 picks AccFlowRankIndexSelectionVM; any other value, or a missing extra
        // (default 8), picks CusFlowRankIndexSelectionVM.
        val viewModel = when (intent.getIntExtra("Capability", 8)) {
            215 -> ViewModelProvider(this).get(AccFlowRankIndexSelectionVM::class.java)
            else -> ViewModelProvider(this).get(CusFlowRankIndexSelectionVM::class.java)
        }

        this.viewModel = viewModel
    }

    override fun initView() {
        findViewById<NoContentLoadView>(R.id.no_content_view).initNocentView()

        // The adapter must exist before the data observer fires, because the observer calls
        // notifyDataSetChanged on it.
        selectAdapter = CusFlowRankIndexSelectAdapter(data, this)
        findViewById<RecyclerView>(R.id.rv_cus_flow_rank_check).apply {
            layoutManager = LinearLayoutManager(this@CusFlowRankIndexSelectionActivity)
            adapter = selectAdapter
        }

        findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            // At least one index must be chosen; otherwise a toast asks for one and the screen
            // stays open.
            if (selectAdapter.getSelectResults().isEmpty()) {
                koToast(resources.getString(R.string.toast_index_select))
                return@setOnClickListener
            }
            // Only the AccFlowRankIndexSelectionVM variant stores the chosen ids, comma-joined,
            // under a key that ends in the login user id. For example ids a and b are stored as
            // "a,b". A null loginResp makes the key end in "null".
            if (viewModel is AccFlowRankIndexSelectionVM) {
                val selectedIds = arrayListOf<String>()
                selectAdapter.getSelectResults().forEach {
                    selectedIds.add(it.id)
                }
                SPHelper.putStringValue("KEY_CUS_FLOW_RANK_INDEX_${DataManager.getInstance().loginResp?.userId}",selectedIds.joinToString(","))


            }

            // The whole selected models are returned, not only their ids.
            setResult(RESULT_CODE,Intent().apply {
                putExtra(SELECT_RESULTS,Gson().toJson(selectAdapter.getSelectResults()))
            })
            finish()
        }

    }

    override fun initData() {
        selectedTypes = intent.getStringArrayListExtra("indexTypes") ?: listOf()
        enterpriseId = intent.getStringExtra("enterpriseId") ?: ""
        viewModel.initData(enterpriseId, selectedTypes)
        viewModel.data.observe(this) {
            data.clear()
            data.addAll(it)

            // A name is replaced only when getIndexResId returns non-null; otherwise the delivered
            // text stays. The objects are shared with the emitted list, so that list changes too.
            data.forEach { category ->
                CusFlowIndexUtil.getIndexResId(this, category.indexTypeGroupName)
                    ?.let { category.indexTypeGroupName = it }
                category.index.forEach { index ->
                    CusFlowIndexUtil.getIndexResId(this, index.id)?.let { index.name = it }
                }
            }

            selectAdapter.notifyDataSetChanged()
            // An empty emission shows the no-content view and hides the list; a non-empty one does
            // the reverse.
            if (it.isNotEmpty()) {
                findViewById<NoContentLoadView>(R.id.no_content_view).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_cus_flow_rank_check).visibility = View.VISIBLE
            } else {
                findViewById<NoContentLoadView>(R.id.no_content_view).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_cus_flow_rank_check).visibility = View.GONE
            }
        }
    }
}
