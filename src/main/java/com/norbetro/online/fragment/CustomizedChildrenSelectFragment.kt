/*
 * Lets the user pick score nodes of one patrol template and returns their ids to the host
 * activity. Once the view exists, prepareNodes reads the template id from the host intent and
 * loads the nodes off the main thread. initData then fills itemShowList, and iniView binds that
 * list to a RecAdapter. Typing in the search box re-filters templateNodeList into itemShowList
 * through afterTextChanged. The fragment and adapter share one nodeSelectIdList instance, so the
 * rows ticked are what onConfirm sends back, while ids in selectedIdSet are left out of the list.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.PatrolScoreNodeChooseActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PatrolScoreCustomSimpleNode
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.HashSet

class CustomizedChildrenSelectFragment : BaseFragment(), TextWatcher , PatrolScoreNodeChooseActivity.OnConfirmListener{
    private var selectedSize = 0
    var currentTemplateId : String? = null
    var templateNodeList = ArrayList<PatrolScoreCustomSimpleNode>()
    var itemShowList = ArrayList<PatrolScoreCustomSimpleNode>()
    /**
     * Ids that are kept out of the list; filled through setSelectionItemIdSet.
     */
    var selectedIdSet = HashSet<String>()

    private var keyword: String? = null
    private var mAdapter : CustomizedChildrenSelectFragment.RecAdapter?= null
    private var markStrategy  :String? = "UN_DEFINE"
    /**
     * This is passed by reference to RecAdapter, which adds and removes ids on row taps, so it
     * keeps ticks across re-filtering.
     */
    private val nodeSelectIdList = ArrayList<String>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate( R.layout.custom_patrol_score_selection, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>( R.id.choose_title ).visibility =View.GONE
        requireView().findViewById<RadioGroup>(R.id.rg_time_shop).visibility = View.GONE
        // The watcher is attached before any adapter exists; text typed during loading rebuilds
        // itemShowList from the still-empty templateNodeList, and notifyDataSetChanged is skipped
        // because mAdapter is null.
        resetEv()
        prepareNodes()
    }

    private fun prepareNodes(){
        currentTemplateId = activity?.intent?.getStringExtra("TEMPLATE_ID")
        // Without a template id nothing is loaded and no adapter is ever attached, so the list
        // stays unbound.
        if (currentTemplateId == null) {
            return
        }
        // The request runs on the IO dispatcher. A failure is logged and its message shown;
        // templateNodeList stays empty and the empty list is still shown.
        lifecycleScope.launch {
            showWaitDialog()
            var loadError: String? = null
            withContext(Dispatchers.IO){
                var call =
                    RetrofitManager.retrofitService.getCustomizedPatrolScoreRoot(
                        null,
                        null,
                        null,
                        currentTemplateId,
                        null
                    )
                try {
                    val response = call.execute()
                    var resp = RetrofitManager.transFormer(response)
                    resp.isSucceed()
                    // A response with null data adds nothing, so the list stays empty.
                    templateNodeList.addAll(resp?.data ?: emptyList())
                }catch (e: Exception){
                    e.printStackTrace()
                    loadError = e.message ?: e.toString()
                }

            }
            // The dialog, views and toast are touched only when isActivityAlive() reports true.
            if( isActivityAlive() ) {
                cancleDialog()
                initData()
                iniView()
                initListener()
                loadError?.let { context?.koToast(it) }
            }
        }
    }

    internal fun initData() {
        try {
            // A missing extra becomes an empty string; the catch only logs.
            markStrategy = activity?.intent?.getStringExtra("KEY_MARK_STRATEGY") ?: ""
        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }
        // Builds the first visible list with no keyword applied; itemShowList is appended to here,
        // not cleared.
        for (node in templateNodeList) {
            if (!selectedIdSet.contains(node.id)) {
                itemShowList.add(node)
            }
        }

        if( selectedIdSet.isEmpty() && selectedSize == 0 ){
            markStrategy = "UN_DEFINE"
        }
    }

    internal fun initListener() {
    }

    internal fun iniView() {
        requireView().findViewById<TextView>(R.id.choose_title).visibility =View.GONE
        requireView().findViewById<RadioGroup>(R.id.rg_time_shop).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.score_item_rv).layoutManager = LinearLayoutManager(context)
        // The adapter holds the same itemShowList that refreshItemListView clears and refills, so
        // notifyDataSetChanged is enough to redraw it.
        mAdapter = RecAdapter(itemShowList,nodeSelectIdList)
        requireView().findViewById<RecyclerView>(R.id.score_item_rv).adapter = mAdapter
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).initNocentView()
        // Clears any text typed while loading without firing a refresh, so the box is empty when
        // the full list is bound.
        resetEv()
    }

    private fun refreshView() {
        refreshItemListView()
    }

    /**
     * A node is kept when its name contains the keyword and its id is not in selectedIdSet. The
     * match is case-sensitive: with keyword "Door", "Front Door" is kept and "door lock" is
     * dropped.
     */
    private fun refreshItemListView() {
        itemShowList.clear()
        for (node in templateNodeList) {
            // nodes without a name never match a non-empty keyword
            if (!TextUtils.isEmpty(keyword) && node.name?.contains(keyword ?: "" , false) != true) {
                continue
            }

            if (!selectedIdSet.contains(node.id)) {
                itemShowList.add(node)
            }
        }
        // An empty result, whether from the keyword or an empty template, swaps the RecyclerView
        // for the no-content view.
        if (itemShowList.isEmpty()) {
            requireView().findViewById<NoContentLoadView>(R.id.no_content_view).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.score_item_rv).visibility = View.GONE
        }
        else {
            requireView().findViewById<NoContentLoadView>(R.id.no_content_view).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.score_item_rv).visibility = View.VISIBLE
        }
        mAdapter?.notifyDataSetChanged()
    }

    private fun resetEv() {
        // The watcher is detached while the text is cleared, so setText does not call
        // afterTextChanged and rebuild the list.
        requireView().findViewById<EditText>(R.id.edit_txt).removeTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.edit_txt).setText("")
        keyword = ""
        requireView().findViewById<EditText>(R.id.edit_txt).addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        keyword = s.toString()
        refreshItemListView()
    }

    /**
     * Called by the host activity through its OnConfirmListener; an empty selection shows a toast
     * and keeps the screen open.
     */
    override fun onConfirm() {
        if (nodeSelectIdList.isEmpty() ){
            context?.koToast( getString( R.string.pls_select_score_item ) )
            //下面不在处理
            return
        }else{
            val intent = Intent()
            // 封装对象到 切换页面返回上一页面的 intent 中.
            // 获取勾选的 list
            intent.putExtra("SELECT_NODE_LIST", nodeSelectIdList)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()

        }
    }

    /**
     * Copies the ids rather than keeping the caller's set, and affects only lists built after the
     * call.
     */
    fun setSelectionItemIdSet(idSet: HashSet<String>) {
        selectedIdSet.clear()
        selectedIdSet.addAll(idSet)
    }

    /**
     * Binds each node to a checkbox row and records ticks in the selectList it is given, which is
     * the fragment's nodeSelectIdList.
     */
    class RecAdapter(data: List<PatrolScoreCustomSimpleNode>, selectList:ArrayList<String>) : BaseQuickAdapter<PatrolScoreCustomSimpleNode, BaseViewHolder>(R.layout.item_selector, data){
        var selectList = ArrayList<String>()
        init {
            this.selectList = selectList
        }
        override fun convert(helper: BaseViewHolder, item: PatrolScoreCustomSimpleNode) {
            val view = helper.getView<View>( R.id.select_lay)
            val selectCb =  helper.getView<CheckBox>(R.id.select_icon)
            val view2 =  helper.getView<TextView>(com.kunteng.eye.R.id.tv_name);
            // The tick comes from selectList, not from the recycled view, so reused rows show the
            // correct state.
            selectCb.isChecked = selectList.contains(item.id)
            view2.text = item.name
            view.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    selectCb.isChecked = !selectCb.isChecked
                    // A node without an id still toggles its box but is not recorded, and it shows
                    // unchecked again when rebound.
                    if (item.id != null) {
                        if( selectCb.isChecked ){
                            // The box state mirrors list membership, so an id is added only when
                            // it is absent and removed only when present.
                            selectList.add(item.id!!)
                        }else{
                            selectList.remove(item.id!!)
                        }
                    }
                }

            })
        }

    }
}
