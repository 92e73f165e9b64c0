/*
 * Lets the user choose score items from a patrol template's node tree and sends the chosen ids
 * back to the host activity. Nodes come from a serialized intent extra, or, when a template id is
 * given, are refreshed and read from TemplateDataManager on the IO dispatcher. After loading,
 * initData, initView and initListener run in that order. refreshChildren builds the list of
 * selectable items, the search box narrows it into templateShowList, and RecAdapter shows it.
 * Every row's checkbox writes into the shared nodeSelectIdList, which onConfirm returns as the
 * result.
 */
package com.norbetro.online.fragment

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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.PatrolScoreNodeChooseActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.TemplateDataManager
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.util.fragInflate
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @className TemplateChildrenSelectFragment
 * @Description 选择子项目
 **/
class TemplateChildrenSelectFragment: BaseFragment(), PatrolScoreNodeChooseActivity.OnConfirmListener {

    /**
     * View types returned by getDefItemViewType and mapped to view holder classes in
     * onCreateDefViewHolder.
     */
    companion object{

        //普通选择子项目
        const val TYPE_SELECT_ITEM = 0
        //加/减扣 模式
        const val TYPE_SELECT_RULE = 1
        //子项下多分值
        const val TYPE_SHOW_RULE = 2
    }

    //需要显示的子项目节点
    var childrenTemplateList: ArrayList<PatrolTemplateNode> = ArrayList()
    //需要显示的子项目节点 与childrenTemplateList的区别：childrenTemplateList为全量的数据，而templateShowList则为根据搜索条件进行过过滤的数据
    var templateShowList: ArrayList<PatrolTemplateNode> = ArrayList()
    /**
     * Assigned only in initView; the search watcher calls notifyDataSetChanged on it.
     */
    private lateinit var myAdapter: RecAdapter
    /**
     * Full node list for the template, from the intent or from TemplateDataManager;
     * refreshChildren reads it.
     */
    var currentNodeList: ArrayList<PatrolTemplateNode> = ArrayList()
    //子项目已经布置的数据Set
    private var selectedIdSet: HashSet<String> = HashSet()
    var currentTemplateId: String? = null
    var currentTemplate: PatrolTemplateModel? = null
    /**
     * Ids the user has checked. The top-level adapter and every nested RecAdapter are given this
     * same list, so checks made in nested rule lists land here too. onConfirm returns it.
     */
    private val nodeSelectIdList: ArrayList<String> = ArrayList()
    /**
     * A SELF_CHECK value turns off the rule-based row types and the per-rule filtering.
     */
    var patrolType: String? = null
    /**
     * Defaults to true when the intent lacks the extra. When false, every row is a plain
     * selectable item and is filtered by its own id.
     */
    private var enableRule = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return container!!.fragInflate(R.layout.template_children_selected_fragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Loading may finish later in a coroutine; the list, adapter and listener are set up only
        // after the nodes are in place.
        prepareNodes()
    }

    private fun prepareNodes() {
        currentTemplateId = activity?.intent?.getStringExtra("TEMPLATE_ID")
        patrolType = activity?.intent?.getStringExtra("KEY_PATROL_TASK_TYPE")
        enableRule = activity?.intent?.getBooleanExtra("KEY_ENABLE_RULE", true)?:true

        // With no template id, the caller must pass the node list as a serializable extra; the
        // cast to List<PatrolTemplateNode> is unchecked.
        if (currentTemplateId == null) {
            val nodeList = activity?.intent?.getSerializableExtra("KEY_TEMPLATE_NODE_TREE_LIST") as List<PatrolTemplateNode>
            currentNodeList.clear()
            currentNodeList.addAll(nodeList)
            initData()
            initView()
            initListener()
        } else {
            // The init calls run after withContext returns, so they see the filled
            // currentNodeList. The wait dialog covers the IO refresh and read.
            mainScope.launch {
                showWaitDialog()
                withContext(Dispatchers.IO) {
                    currentTemplateId?.let {
                        TemplateDataManager.refreshTemplateNodeData(it)
                        currentNodeList.clear()
                        currentNodeList.addAll(
                            TemplateDataManager.getTemplateNodeBy(it)
                        )
                    }
                }
                currentTemplate = DataManager.instance.findTemplateById(currentTemplateId ?:"")
                cancleDialog()
                initData()
                initView()
                initListener()
            }
        }
    }

     fun initView() {
        // Built from templateShowList and nodeSelectIdList, so the adapter shows the filtered rows
        // and records checks into the shared id list.
        myAdapter = RecAdapter(templateShowList, nodeSelectIdList)
        requireView().findViewById<RecyclerView>(R.id.children_list).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.children_list).adapter = myAdapter
    }

     fun initData(){
         refreshChildren()
    }

    /**
     * Keeps only nodes that have a context and are items, skipping anything already placed
     * according to selectedIdSet.
     */
    private fun refreshChildren(){
        childrenTemplateList.clear()
        currentNodeList.forEach {
            it.context?.let { node ->
                if (node.isItem) {
                    // For rule-summed items the node stays listed while at least one of its
                    // regulations is unselected. With rules r1 and r2 and only r1 already set, it
                    // is kept; with both set it is dropped. Items without regulations, and
                    // self-check tasks, are filtered by the item id below.
                    if (enableRule && patrolType != PatrolTaskSubType.SELF_CHECK.name && !it.context?.detailRegulations.isNullOrEmpty() && it.context?.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name){
                        // Set to true if any one of the node's regulations is missing from
                        // selectedIdSet.
                        var check = false
                        it.context?.detailRegulations?.forEach { rule ->
                            if (!selectedIdSet.contains(rule.id)){
                                check = true
                            }
                        }
                        if (check){childrenTemplateList.add(it)}
                    }
                    else{
                        if (!selectedIdSet.contains(it.id)) {
                            childrenTemplateList.add(it)
                        }
                    }
                }
            }
        }
        // Seeds the visible list with every kept item before any search text is entered.
        templateShowList.addAll(childrenTemplateList)
    }


    /**
     * Turns each regulation not yet in selectedIdSet into a template node, so a nested RecAdapter
     * can list the rules. It returns an empty list when the context or its regulations are null.
     */
    private fun parseRegulation(node: PatrolTemplateNode): List<PatrolTemplateNode>{
        val templateNodes = ArrayList<PatrolTemplateNode>()
        node.context?.detailRegulations?.forEach { r ->
            if (!selectedIdSet.contains(r.id)) {
                templateNodes.add(ReportHelper.convertRegulationToTemplateNode(r))
            }
        }
        return templateNodes
    }

     fun initListener(){
        requireView().findViewById<EditText>(R.id.edit_txt).addTextChangedListener(object : TextWatcher{
            // Rebuilds templateShowList from childrenTemplateList. Empty text keeps every item;
            // otherwise an item is kept only if its name contains the text, case-sensitively. For
            // example, "pump" matches "Water pump check" but not "Pump room". Items with a null
            // name are dropped while text is present.
            override fun afterTextChanged(s: Editable?) {
                templateShowList.clear()
                childrenTemplateList.forEach {
                    if(TextUtils.isEmpty(s.toString())) {
                        templateShowList.add(it)
                    }else {
                        it.context?.name?.let { it1 ->
                            if (it1.contains(s.toString())) {
                                templateShowList.add(it)
                            }
                        }}
                }
                myAdapter.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }
     /**
      * Replaces the already-placed ids. It only affects the list built by a later refreshChildren
      * call.
      */
     fun setSelectionItemIdSet(idSet:HashSet<String>){
         selectedIdSet.clear()
         selectedIdSet.addAll(idSet)
    }

    /**
     * Called by PatrolScoreNodeChooseActivity. With nothing checked, it shows a toast and keeps
     * the screen open. Otherwise it returns RESULT_OK with the ids under SELECT_NODE_LIST and
     * finishes the activity.
     */
    override fun onConfirm() {
        if (nodeSelectIdList.isEmpty()) {
            context?.koToast(getString(R.string.pls_select_score_item))
            return
        }
        activity?.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("SELECT_NODE_LIST", nodeSelectIdList)
        })
        activity?.finish()
    }

    /**
     * @className RecAdapter
     * @Description 通用Select子项目的Adapter
     **/
    inner class RecAdapter(data: List<PatrolTemplateNode>, var selectList: ArrayList<String>, var canSelect:Boolean = true)
        : BaseQuickAdapter<PatrolTemplateNode, BaseViewHolder>(data) {

            /**
             * Chooses the binding by holder class, which onCreateDefViewHolder picked from the
             * view type. A RuleSelectItem gets a new nested RecAdapter on every bind, holding this
             * item's unselected regulations and sharing selectList.
             */
            override fun convert(helper: BaseViewHolder, item: PatrolTemplateNode) {
                if(helper is RuleSelectItem){
                    helper.nodeName.text = item.context?.name
                    val adapter = RecAdapter(parseRegulation(item), selectList)
                    helper.ruleSelRv.adapter = adapter
                }
                else if(helper is RuleShowItem){
                    // Holders are reused, so the checked state is restored from selectList on each
                    // bind. A click then flips it and adds or removes the id to match.
                    helper.selectCb.isChecked = selectList.contains(item.id)
                    helper.nodeName.text = item.context?.name
                    helper.selectLay.setOnClickListener {
                        helper.selectCb.isChecked = !helper.selectCb.isChecked
                        item.id?.let {id->
                            if (helper.selectCb.isChecked) selectList.add(id) else selectList.remove(id)
                        }
                    }
                    // Clears rule labels left over from the item this reused holder showed before,
                    // then adds one TextView per regulation name.
                    helper.ruleLay.removeAllViews()
                    item.context?.detailRegulations?.forEach {
                        val rule = TextView(this@TemplateChildrenSelectFragment.context).apply {
                            text = it.name
                            setTextColor(
                                ContextCompat.getColor(requireContext(), R.color.text_title_color)
                            )
                        }
                        helper.ruleLay.addView(rule)
                    }
                }
                else if(helper is SelectorItem){
                    // canSelect defaults to true. When false, the checkbox is hidden and no click
                    // listener is set.
                    if (canSelect) {
                        helper.selectCb.visibility = View.VISIBLE
                        helper.nodeName.text = item.context?.name
                        helper.selectCb.isChecked = selectList.contains(item.id)
                        helper.selectLay.setOnClickListener {
                            helper.selectCb.isChecked = !helper.selectCb.isChecked
                            item.id?.let {id->
                                if (helper.selectCb.isChecked) selectList.add(id) else selectList.remove(id)
                            }
                        }
                    }
                    else{
                        helper.selectCb.visibility = View.GONE
                        helper.nodeName.text = item.context?.name
                    }
                }
            }

        /**
         * Maps the view types from getDefItemViewType to holders; any other value gets a plain
         * selector row.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int)
                = when (viewType){
            TYPE_SHOW_RULE -> RuleShowItem(parent.context)
            TYPE_SELECT_RULE -> RuleSelectItem(parent.context)
            else -> SelectorItem(parent.context)
        }

        override fun getItemCount() = data.size

        /**
         * Uses the same conditions as refreshChildren. Rules must be enabled, the task must not be
         * SELF_CHECK, and the node must have regulations. Then DETAIL_RULES_SUM gives a nested
         * per-rule picker, and any other score type shows the rules as text under one checkbox.
         * Everything else is a plain item.
         */
        override fun getDefItemViewType(position: Int): Int {
            val item = data[position]
            if (enableRule && patrolType != PatrolTaskSubType.SELF_CHECK.name && item.context != null && !item.context?.detailRegulations.isNullOrEmpty()){
                return if (item.context?.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name)
                    TYPE_SELECT_RULE
                else
                    TYPE_SHOW_RULE
            }
            return TYPE_SELECT_ITEM
        }
    }

    /**
     * Plain row holding a checkbox, a clickable area and the node name.
     */
    class SelectorItem(context: Context): BaseViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_selector, null)
    ) {
        val selectLay: View = itemView.findViewById(R.id.select_lay)
        val selectCb: CheckBox = itemView.findViewById(R.id.select_icon)
        val nodeName: TextView = itemView.findViewById(com.kunteng.eye.R.id.tv_name)
    }

    class RuleSelectItem(context: Context): BaseViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_ruleselect, null)
    ) {
        val nodeName: TextView = itemView.findViewById(R.id.tv_name_select_rule)
        /**
         * The nested list gets its vertical layout manager once, when the holder is created;
         * convert swaps in a new adapter per bind.
         */
        val ruleSelRv: RecyclerView = itemView.findViewById<RecyclerView>(R.id.rv_rule_select).apply {
            layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.VERTICAL, false
            )}
    }


    /**
     * Row with one checkbox for the whole item and a LinearLayout that convert fills with rule
     * names.
     */
    class RuleShowItem(context: Context): BaseViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_ruleshow, null)
    ) {
        val selectLay: View = itemView.findViewById(R.id.rule_select_lay)
        val selectCb: CheckBox = itemView.findViewById(R.id.rule_select_icon)
        val nodeName: TextView = itemView.findViewById(R.id.tv_name_rule)
        val ruleLay: LinearLayout = itemView.findViewById(com.kunteng.eye.R.id.ll_rules)
    }

}
