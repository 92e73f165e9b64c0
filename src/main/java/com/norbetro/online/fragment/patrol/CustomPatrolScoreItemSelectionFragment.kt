/*
 * Lets the user pick patrol score items under either a score or a deduction strategy and hands the
 * chosen nodes back to the host activity. After the view is created, the fragment reads the intent
 * extras, sets up the radio group and list, and then loads both node lists in the background. The
 * shared state is selectedIdSet, whose ids are hidden from the list; nodeSelectIdList, the chosen
 * nodes, which the adapters also write to; and ruleNodeMap, the chosen regulation ids for each
 * node. onConfirm trims each chosen node's regulations to the ticked ones and returns the result
 * through setResult.
 */
package com.norbetro.online.fragment.patrol

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.PatrolScoreNodeChooseActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PatrolScoreCustomSimpleNode
import com.norbetro.online.util.koToast
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import kotlinx.android.synthetic.main.custom_patrol_score_selection.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Implements TextWatcher so the search box filters the list, and OnConfirmListener so the host
 * activity's confirm action ends up in onConfirm.
 */
class CustomPatrolScoreItemSelectionFragment : BaseFragment(), TextWatcher, PatrolScoreNodeChooseActivity.OnConfirmListener {
    companion object {
        /**
         * These values are the adapter's view types, which getDefItemViewType chooses from each
         * node's regulations and nodeScoreType.
         */
        const val TYPE_SELECT_ITEM = 0
        const val TYPE_SELECT_RULE = 1
        const val TYPE_SHOW_RULE = 2
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.custom_patrol_score_selection, container, false)
    }

    /**
     * The order matters: iniView reads the markStrategy that initData sets and creates the
     * adapter, and getItems fills the lists only after that adapter exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        iniView()
        initListener()
        getItems()
    }

    private var keyword: String? = null
    /**
     * Number of items the caller reports as already chosen; zero when the extra is absent.
     */
    private var selectedSize = 0
    /**
     * Both lists hold the full fetched results and are never filtered; refreshItemListView copies
     * from one of them into itemShowList.
     */
    var scoreModeList = ArrayList<PatrolScoreCustomSimpleNode>()
    var deductModeList = ArrayList<PatrolScoreCustomSimpleNode>()

    /**
     * The same instance is handed to RecAdapter, so it is cleared and refilled in place and never
     * replaced.
     */
    var itemShowList = ArrayList<PatrolScoreCustomSimpleNode>()
    var totalScoreItemList = ArrayList<PatrolScoreCustomSimpleNode>()
    var selectedIdSet = HashSet<String>()
    /**
     * Holds "SCORE", "DEDUCTION", "UN_DEFINE" or, when the extra is missing, an empty string.
     */
    private var markStrategy = "UN_DEFINE"

    private fun initData() {
        try {
            selectedSize = activity?.intent?.getIntExtra("KEY_PATROL_ITEM_COUNT", 0) ?: 0
            markStrategy = activity?.intent?.getStringExtra("KEY_MARK_STRATEGY") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With nothing chosen yet, both radio buttons stay enabled because neither case in iniView
        // matches "UN_DEFINE".
        if (selectedIdSet.isEmpty() && selectedSize == 0) markStrategy = "UN_DEFINE"
    }

    /**
     * Chosen top-level nodes, filled by the click handlers in RecAdapter and RuleRecAdapter and
     * returned by onConfirm.
     */
    val nodeSelectIdList = ArrayList<PatrolScoreCustomSimpleNode>()

    private fun iniView() {
        // Once a strategy is fixed, the opposite radio button is disabled so the user cannot mix
        // score and deduction items.
        when (markStrategy) {
            "SCORE" -> {
                rg_time_shop.check(R.id.rb_2)
                rb_1.isEnabled = false
            }
            "DEDUCTION" -> {
                rg_time_shop.check(R.id.rb_1)
                rb_2.isEnabled = false
            }
        }
        score_item_rv.layoutManager = LinearLayoutManager(context)
        mAdapter = RecAdapter(itemShowList, nodeSelectIdList)
        score_item_rv.adapter = mAdapter
        no_content_view.initNocentView()
        resetEv()
    }

    /**
     * Called after loading; it drops any node selection before rebuilding the visible list.
     */
    internal fun refreshView() {
        nodeSelectIdList.clear()

        refreshItemListView()
    }

    private fun refreshItemListView() {
        itemShowList.clear()
        val list = ArrayList<PatrolScoreCustomSimpleNode>()
        // Any value other than "SCORE" (deduction, "UN_DEFINE" or empty) shows the deduction list.
        if (markStrategy != "SCORE") {//扣分模式
            list.addAll(deductModeList)
        } else {
            list.addAll(scoreModeList)
        }
        for (node in list) {
            // A rule-sum node stays visible while at least one of its regulations is still
            // unchosen; a node whose regulations are null or all chosen is skipped. For example,
            // with regulations r1 and r2 and only r1 in selectedIdSet, the node is still listed.
            if (node.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                if (node.detailRegulations?.run {
                            var bool = false
                            for (rule in this) {
                                if (!selectedIdSet.contains(rule.id)) {
                                    bool = true
                                }
                            }
                            bool
                        } == true) {
                    if (!TextUtils.isEmpty(keyword)) {
                        // The keyword match is a case-sensitive substring test, and a node with a
                        // null name is skipped whenever a keyword is set.
                        if (!(node.name?.contains(keyword ?: "") ?: continue)) {
                            continue
                        }
                    }
                    if (!selectedIdSet.contains(node.id)) {
                        itemShowList.add(node)
                    }
                }
            } else {
                if (!selectedIdSet.contains(node.id)) {
                    if (!TextUtils.isEmpty(keyword)) {
                        if (!(node.name?.contains(keyword ?: "") ?: continue)) {
                            continue
                        }
                    }
                    if (!selectedIdSet.contains(node.id)) {
                        itemShowList.add(node)
                    }
                }
            }
        }

        // Swaps the list for the empty placeholder, so a search with no match shows the no-content
        // view.
        if (itemShowList.isEmpty()) {
            no_content_view.visibility = View.VISIBLE
            score_item_rv.visibility = View.GONE
        } else {
            no_content_view.visibility = View.GONE
            score_item_rv.visibility = View.VISIBLE
        }
        mAdapter?.notifyDataSetChanged()
    }

    private val ruleNodeMap = HashMap<String, ArrayList<String>>()//此处存的是所选节点的所选成员<nodeId,List<RuleId>>

    /**
     * Builds the nested rule rows for a rule-sum node, leaving out regulations whose ids are
     * already in selectedIdSet.
     */
    private fun parseRegulation(node: PatrolScoreCustomSimpleNode): List<PatrolScoreCustomSimpleNode> {
        val list = ArrayList<PatrolScoreCustomSimpleNode>()
        node.detailRegulations?.run {
            for (regulation in this) {
                if (!selectedIdSet.contains(regulation.id)) {
                    list.add(ReportHelper.convertRegulationToTemplateCustomNode(regulation))
                }
            }
        }
        return list
    }

    /**
     * selectList is the fragment's nodeSelectIdList, so a tick in any row changes the result
     * directly; when canSelect is false, plain rows show only the name.
     */
    inner class RecAdapter(data: List<PatrolScoreCustomSimpleNode>, var selectList: ArrayList<PatrolScoreCustomSimpleNode>, var canSelect: Boolean = true) : BaseQuickAdapter<PatrolScoreCustomSimpleNode, BaseViewHolder>(data) {
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return when (viewType) {
                TYPE_SHOW_RULE -> RuleShowItem(parent.context)
                TYPE_SELECT_RULE -> RuleSelectItem(parent.context)
                else -> SelectorItem(parent.context)
            }
        }

        override fun convert(helper: BaseViewHolder, item: PatrolScoreCustomSimpleNode) {
            when (helper) {
                is RuleSelectItem -> {
                    helper.nodeName.text = item.name
                    val list = parseRegulation(item)
                    // Creates the per-node id list on first bind and reuses it after that, so
                    // ticked rules survive recycling. A node with a null id uses the "" key and
                    // shares that list.
                    if (!ruleNodeMap.containsKey(item.id ?: "")) {
                        ruleNodeMap[item.id ?: ""] = ArrayList()
                    }
                    helper.ruleSelRv.adapter = RuleRecAdapter(item, list, ruleNodeMap[item.id ?: ""]!!)
                }
                is RuleShowItem -> {
                    // A node with regulations but no rule-sum type is chosen as a whole; its
                    // regulations are only listed as text.
                    helper.selectCb.isChecked = selectList.contains(item)
                    helper.nodeName.text = item.name
                    helper.selectLay.setOnClickListener {
                        helper.selectCb.isChecked = !helper.selectCb.isChecked
                        if (item.id != null) {
                            if (helper.selectCb.isChecked) {
                                selectList.add(item)
                            } else {
                                selectList.remove(item)
                            }
                        }
                    }
                    //添加条例
                    helper.ruleLay.removeAllViews()
                    item.detailRegulations?.run {
                        for (regulation in this) {
                            val ruleNameTv = TextView(context)
                            ruleNameTv.text = regulation.name
                            ruleNameTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_title_color))
                            helper.ruleLay.addView(ruleNameTv)
                        }
                    }
                }
                is SelectorItem -> {
                    if (canSelect) {
                        helper.selectCb.isVisible = true
                        helper.selectCb.isChecked = selectList.contains(item)
                        helper.nodeName.text = item.name
                        helper.selectLay.setOnClickListener {
                            helper.selectCb.isChecked = !helper.selectCb.isChecked
                            // A node with a null id can still be ticked visually but is never
                            // added to the selection.
                            if (item.id != null) {
                                if (helper.selectCb.isChecked) {
                                    selectList.add(item)
                                } else {
                                    selectList.remove(item)
                                }
                            }
                        }
                    } else {
                        helper.selectCb.isVisible = false
                        helper.nodeName.text = item.name
                    }
                }
            }
        }

        /**
         * This is the rule that picks the holder in onCreateDefViewHolder: a non-empty regulation
         * list plus the rule-sum type gives nested selection, a non-empty list alone gives a
         * read-only rule list, and no regulations gives a plain checkbox row.
         */
        override fun getDefItemViewType(position: Int): Int {
            //计算节点中是否含有 条例
            data[position]?.run {
                if (!detailRegulations.isNullOrEmpty()) {
                    if (data[position].nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {//节点下拥有成员
                        return TYPE_SELECT_RULE
                    }
                    return TYPE_SHOW_RULE //节点下不拥有成员
                }
            }
            return TYPE_SELECT_ITEM//普通节点
        }
    }

    /**
     * selectList is the parent's entry in ruleNodeMap, and the parent node is kept in
     * nodeSelectIdList exactly while that entry is non-empty.
     */
    inner class RuleRecAdapter(var parentItem: PatrolScoreCustomSimpleNode, data: List<PatrolScoreCustomSimpleNode>, var selectList: ArrayList<String>) : BaseQuickAdapter<PatrolScoreCustomSimpleNode, BaseViewHolder>(R.layout.item_selector, data) {
        override fun convert(helper: BaseViewHolder, item: PatrolScoreCustomSimpleNode) {
            val select = helper.getView<View>(R.id.select_lay)
            val selectCb = helper.getView<CheckBox>(R.id.select_icon)
            val txt = helper.getView<TextView>(R.id.tv_name)
            selectCb.isChecked = selectList.contains(item.id)
            txt.text = item.name
            select.setOnClickListener {
                selectCb.isChecked = !selectCb.isChecked
                if (item.id != null) {
                    if (selectCb.isChecked) {
                        selectList.add(item.id!!)
                        // The contains check keeps the parent from being added twice when several
                        // of its rules are ticked.
                        if (!nodeSelectIdList.contains(parentItem)) {
                            nodeSelectIdList.add(parentItem)
                        }
                    } else {
                        selectList.remove(item.id!!)
                        // Unticking the last rule removes the parent, so a node with no ticked
                        // rules is never returned.
                        if (selectList.isEmpty()) nodeSelectIdList.remove(parentItem)
                    }
                }
            }
        }
    }

    /**
     * Inflated with a null parent, so the layout's root layout parameters are not applied.
     */
    class SelectorItem(context: Context) : BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_selector, null)) {
        val selectLay = itemView.findViewById<View>(R.id.select_lay)!!
        val selectCb = itemView.findViewById<CheckBox>(R.id.select_icon)!!
        val nodeName = itemView.findViewById<TextView>(R.id.tv_name)
    }

    class RuleSelectItem(context: Context) : BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ruleselect, null)) {
        val nodeName = itemView.findViewById<TextView>(R.id.tv_name_select_rule)
        val ruleSelRv = itemView.findViewById<RecyclerView>(R.id.rv_rule_select)

        init {
            // The nested list needs its own layout manager before RuleRecAdapter is attached in
            // convert.
            ruleSelRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }

    class RuleShowItem(context: Context) : BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ruleshow, null)) {
        val selectLay = itemView.findViewById<View>(R.id.rule_select_lay)!!
        val selectCb = itemView.findViewById<CheckBox>(R.id.rule_select_icon)!!
        val nodeName = itemView.findViewById<TextView>(R.id.tv_name_rule)
        val ruleLay = itemView.findViewById<LinearLayout>(R.id.ll_rules)
    }

    private fun initListener() {
        // Switching strategy shows the other list, so earlier node and rule choices and the search
        // text are dropped before the rebuild, and the list scrolls back to the top.
        rg_time_shop.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.rb_1 -> {
                    markStrategy = "DEDUCTION"
                }
                R.id.rb_2 -> {
                    markStrategy = "SCORE"
                }
            }
            nodeSelectIdList.clear()
            ruleNodeMap.clear()
            resetEv()
            refreshItemListView()
            score_item_rv.scrollToPosition(0)
        }
    }

    /**
     * The watcher is detached while the text is cleared so that setText does not start a refresh
     * through afterTextChanged; keyword is reset by hand for the same reason.
     */
    private fun resetEv() {
        edit_txt.removeTextChangedListener(this)
        edit_txt.setText("")
        keyword = ""
        edit_txt.addTextChangedListener(this)
    }

    private var mAdapter: RecAdapter? = null

    /**
     * Ids in this set are hidden from the list. If the set is filled before onViewCreated, it also
     * affects the "UN_DEFINE" reset in initData.
     */
    fun setSelectionItemIdSet(idSet: HashSet<String>) {
        selectedIdSet.clear()
        selectedIdSet.addAll(idSet)
    }

    override fun onConfirm() {
        // Every per-node list is counted, including empty ones created only by binding, so the
        // emptiness check looks at the merged ids.
        var regulationIdList = ArrayList<String>()
        ruleNodeMap.entries.forEach {
            regulationIdList.addAll(it.value)
        }
        if (nodeSelectIdList.isEmpty() && regulationIdList.isEmpty()) {
            context?.koToast(getString(R.string.pls_select_score_item))
            return
        }
        // Only rule-sum nodes have a ruleNodeMap entry, so only they are trimmed. For example, a
        // node with r1, r2 and r3 where the user ticked r1 and r3 leaves with r1 and r3. The trim
        // changes the node object that the fetched list also holds.
        nodeSelectIdList.forEach {
            val idList = ruleNodeMap[it.id]
            if (idList != null) {
                it.detailRegulations?.run {
                    val iterator = this.iterator()
                    while (iterator.hasNext()) {
                        if (!idList.contains(iterator.next().id))
                            iterator.remove()
                    }
                }
            }
        }
        val intent = Intent()
        // If the user never chose a strategy, the result is reported as a deduction.
        if (markStrategy == "UN_DEFINE") markStrategy = "DEDUCTION"
        intent.putExtra("KEY_MARK_STRATEGY", markStrategy)
        intent.putExtra("SELECT_NODE_LIST", nodeSelectIdList)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    private fun getItems() {
        showWaitDialog()
        doAsync {
            // Both requests run one after the other on the background thread. If the first one
            // throws, the second is never executed and deductModeList stays empty.
            val call = RetrofitManager.retrofitService.getPatrolScoreRoot(null, null, null, null,  "SCORE")
            val call2 = RetrofitManager.retrofitService.getPatrolScoreRoot(null, null, null, null,  "DEDUCTION")
            try {
                val resp = call.execute()
                // addAll appends, so the lists hold one fetch only because getItems runs once per
                // view creation.
                scoreModeList.addAll(resp.body() ?: emptyList())
                val resp2 = call2.execute()
                deductModeList.addAll(resp2.body() ?: emptyList())
                RetrofitManager.transFormer(resp)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                // The fragment's view may be gone by the time the requests finish, so views are
                // touched only while the activity is alive.
                if (!isActivityAlive()) return@uiThread
                cancleDialog()
                refreshView()
            }
        }
    }

    /**
     * Every edit re-runs the whole filter on the current strategy's list.
     */
    override fun afterTextChanged(s: Editable?) {
        keyword = s.toString()
        refreshItemListView()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
