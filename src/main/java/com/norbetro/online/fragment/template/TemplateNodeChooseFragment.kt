/*
 * Lets the user browse a patrol template's node tree one level at a time and pick a node,
 * returning its id to the host activity. Nodes arrive as a TemplateNodeEvent, either the sticky
 * one consumed in initData or later ones sent to refreshTemplateNodes, and makeData turns them
 * into CommonListNode objects under a synthetic root named after the template. currentRoot marks
 * the level on screen. refreshListContent copies its children into itemShowList, and the next
 * button and the CommonListHeader breadcrumb move currentRoot down or back up.
 */
package com.norbetro.online.fragment.template

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.widget.CommonListHeader
import com.norbetro.online.widget.NoContentLoadView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 切换问题点父节点(第二个节点点击后，不可以查看下级节点) fragment v2
 */
class TemplateNodeChooseFragment : BaseFragment() {
    /**
     * When true, nodes scored by DETAIL_RULES_SUM also get their detail regulations added to the
     * tree as extra nodes.
     */
    private var supportRuleScore = false

    private val templateNodeList = mutableListOf<PatrolTemplateNode>()
    /**
     * Nullable because initData, and so makeData and refreshListContent, runs before initView
     * creates the adapter.
     */
    private var adapter: RecyclerItemAdapter? = null

    private var currentRoot = CommonListNode()
    private var rootParent = CommonListNode() //根节点父亲节点 这个节点最终设置为模板节点的名字
    /**
     * Id-to-node lookup used to link children to parents. It holds the synthetic root and the
     * template and rule nodes that have a non-null id.
     */
    private var nodeMap = HashMap<String, CommonListNode>()
    private var nodeList = ArrayList<CommonListNode>()

    private var itemShowList = ArrayList<CommonListNode>()
    /**
     * Null ids are stored under an empty key. Rule nodes and the synthetic root get no entry, so
     * convert finds no finished state for them.
     */
    private var templateMap = HashMap<String, PatrolTemplateNode>() //模板节点里的数据 (除去根节点父节点)

    private var templateName: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered here but unregistered only in onDestroy, so events can arrive while no view
        // exists, which refreshTemplateNodes checks for.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.template_node_choose_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initListener() {
        requireView().findViewById<CommonListHeader>(R.id.header_view).setLis(object :
            CommonListHeader.HeaderClickListener {
            override fun onHeaderClick(currentRoot: CommonListNode) {
                this@TemplateNodeChooseFragment.currentRoot = currentRoot
                refreshListContent()
            }
        })
    }

    private fun initView() {
        adapter = RecyclerItemAdapter(itemShowList)
        requireView().findViewById<RecyclerView>(R.id.node_recycler_view).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.node_recycler_view).adapter = adapter
    }

    private fun initData() {
        templateName = activity?.intent?.getStringExtra("KEY_TEMPLATE_NAME")
        val templateNodeEvent =
            EventBus.getDefault().removeStickyEvent(TemplateNodeEvent::class.java)
        if (templateNodeEvent == null) {
            refreshListContent()
            return
        }
        val list = (templateNodeEvent).nodeList
        supportRuleScore = templateNodeEvent.supportRuleScore

        templateNodeList.clear()
        templateNodeList.addAll(list)
        makeData()
    }

    /**
     * This replaces the raw list and rebuilds the tree and the shown items while the view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshTemplateNodes(templateNodeEvent: TemplateNodeEvent) {
        val list = templateNodeEvent.nodeList
        templateNodeList.clear()
        templateNodeList.addAll(list)
        supportRuleScore = templateNodeEvent.supportRuleScore
        // A fresh root is needed because the old one still holds the previous top-level children,
        // which would otherwise stay next to the new ones.
        rootParent = CommonListNode()
        nodeMap.clear()
        nodeList.clear()
        templateMap.clear()
        if (view != null) {
            makeData()
        }
    }


    private fun makeData() {
        // A null templateName becomes the text "null" through toString.
        rootParent.nodeName = templateName.toString()
        rootParent.nodeId = "ROOT_PARENT_ID"
        currentRoot = rootParent
        nodeMap["ROOT_PARENT_ID"] = currentRoot //根节点父亲节点 这个节点最终设置为模板节点的名字
        nodeList.add(currentRoot)
        for (item in templateNodeList) {
            templateMap[item.id ?: ""] = item
            val commonListNode = CommonListNode()
            commonListNode.nodeName = item.context?.name ?: ""
            commonListNode.nodeId = item.id
            commonListNode.parentId = if (TextUtils.isEmpty(item.parentId)) {
                "ROOT_PARENT_ID"
            } else {
                item.parentId
            }
            // Nodes without an id are still listed and can be linked as children, but nothing can
            // be attached under them.
            commonListNode.nodeId?.let { nodeMap[it] = commonListNode }
            nodeList.add(commonListNode)
            if (supportRuleScore && item.context?.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                val regulations = item.context?.detailRegulations
                if (regulations != null && regulations.isNotEmpty()) {
                    addRuleScoreList(item)
                }
            }
        }

        // Linking runs as a second pass so a child may come before its parent in the list.
        // Example: A (id 1, no parent) and B (id 2, parent 1) end up as root, then A, then B. A
        // node whose parentId has no entry in nodeMap is never linked and cannot be reached.
        for (item in nodeList) {
            if (nodeMap.containsKey(item.parentId)) {
                nodeMap[item.parentId]?.childrenNodeList?.add(item)
            }
        }
        // Resets the breadcrumb so it starts at the template name before the top level is shown.
        requireView().findViewById<CommonListHeader>(R.id.header_view).resetRoot(rootParent)
        refreshListContent()
    }


    private fun addRuleScoreList(item: PatrolTemplateNode) {
        val regulations = item.context?.detailRegulations
        // map is used only for its side effects. Each regulation becomes a node meant to sit under
        // the node whose id equals the regulation's nodeId, and makeData's second pass links it
        // there.
        regulations?.map {
            val commonListNode = CommonListNode()
            commonListNode.nodeName = it.name
            commonListNode.nodeId = it.id
            commonListNode.parentId = it.nodeId
            commonListNode.nodeId?.let { nodeId -> nodeMap[nodeId] = commonListNode }
            nodeList.add(commonListNode)
        }
    }

    fun refreshListContent() {
        itemShowList.clear()
        itemShowList.addAll(currentRoot.childrenNodeList)
        adapter?.notifyDataSetChanged()
        refresNoContentView()
    }

    private fun refresNoContentView() {
        if (itemShowList.size > 0) {
            requireView().findViewById<NoContentLoadView>(R.id.no_content_view).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.node_recycler_view).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<NoContentLoadView>(R.id.no_content_view).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.node_recycler_view).visibility =
                View.GONE
        }
    }


    inner class RecyclerItemAdapter(
        nodeList: List<CommonListNode>,
    ) : BaseQuickAdapter<CommonListNode, BaseViewHolder>(R.layout.template_node_item_v2, nodeList) {
        override fun convert(helper: BaseViewHolder?, item: CommonListNode) {
            helper?.let {
                it.setText(com.kunteng.eye.R.id.name_txt, item.nodeName)
                // The arrow and icon appear only for nodes with children, so leaves show no way to
                // descend.
                it.setVisible(
                    R.id.next_,
                    item.childrenNodeList.isNotEmpty()
                )
                it.setVisible(
                    R.id.icon_next_grade,
                    item.childrenNodeList.isNotEmpty()
                )

                // The finished tag shows only for template nodes whose handleState is 1.
                val templateNode = templateMap[item.nodeId]
                it.setVisible(
                    R.id.finished_tag_icon,
                    templateNode != null && templateNode.handleState == 1
                )

                //名字区域处理点击事件
                it.getView<View>(com.kunteng.eye.R.id.name_txt).setOnClickListener {
                    // Any shown node, rule nodes included, can be picked. Its id goes back as
                    // LAST_SECOND_ID with RESULT_OK, and the host activity closes.
                    val intent = Intent()
                    //点击的是第二个节点
                    intent.putExtra("LAST_SECOND_ID", item.nodeId)

                    activity?.setResult(RESULT_OK, intent)
                    activity?.finish()
                }

                //下一层按钮处理点击事件
                it.getView<View>(R.id.next_).setOnClickListener {
                    // Descends one level: the tapped node becomes the shown root and is pushed
                    // onto the header, whose clicks later hand a node back through initListener.
                    currentRoot = item
                    requireView().findViewById<CommonListHeader>(R.id.header_view)
                        .pushParentNode(item)
                    refreshListContent()
                }
            }

        }
    }
}
