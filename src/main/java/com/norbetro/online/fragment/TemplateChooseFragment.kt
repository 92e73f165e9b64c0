/*
 * Lets the user walk a flat list of patrol template nodes, passed in the activity intent, level by
 * level through a tab strip and check score items at the bottom level. initData turns the list
 * into ScoreTemplateModel rows linked by parentId and guid, and seeds one root tab. initView and
 * initListener then wire the tab strip and the two list views. Each tab position indexes an entry
 * of currentChoosenList, and oncheckeChange fills currentShowList with that entry's level, which
 * both adapters render. Checked guids collect in scoreSelectionSet and are handed to
 * onChooseListener on confirm.
 */
package com.norbetro.online.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.model.ScoreTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.HorizontalTabView
import kotlinx.android.synthetic.main.template_choose_frag.*

class TemplateChooseFragment: BaseFragment(), HorizontalTabView.HorzOncheckedListener {

    // Tab titles, kept the same length and order as currentChoosenList, since a tab position is
    // used as an index into that list.
    var titleList = ArrayList<String>()
    // The chosen path, one model per tab: the picked nodes followed by a hint entry whose parentId
    // is the last picked guid.
    var currentChoosenList = ArrayList<ScoreTemplateModel>()
    // Every node as a flat model; the hierarchy exists only through the parentId and guid links.
    var scoreTempLateList = ArrayList<ScoreTemplateModel>()
    // Rows of the level currently shown, read by position in both adapters and both item click
    // listeners.
    var currentShowList = ArrayList<ScoreTemplateModel>()
    var patrolTemplateNodeTree = java.util.ArrayList<PatrolTemplateNode>()
    var pidMap = HashMap<String, Int>()

    // Index in currentShowList of the node list row drawn in the theme colour, or -1 for none.
    var currentSelection: Int = -1
    // Guids of checked score items. It is not cleared on tab changes, so checks made under
    // different branches accumulate.
    var scoreSelectionSet: HashSet<String> = HashSet()

    var nodeListAdapter: NodeListAdapter? = null
    var scoreItemAdapter: ScoreItemAdapter? = null
    var onChooseListener: OntemplateChoosenListener? = null

    var currentChoosenNodeList = ArrayList<PatrolTemplateNode>()

    var currentPosition = 0
    // Level flag taken from the rows matched in oncheckeChange; it decides whether the node list
    // or the score list is shown.
    var isLastGrade = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.template_choose_frag, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
    }

    // Tab-selection callback from HorizontalTabView; posi indexes currentChoosenList.
    override fun oncheckeChange(posi: Int) {
        currentPosition = posi
        currentShowList.clear()
        val tempModel = currentChoosenList[posi]
        // Shows every model sharing the tab model's parentId, so the tab's own level is listed
        // with the tab's model as the highlighted row. If no model matches, no row is highlighted.
        currentSelection = -1
        for(model in scoreTempLateList) {
            if (model.parentId == tempModel.parentId) {
                if (model.guid == tempModel.guid) {
                    currentSelection = currentShowList.size
                }
                // Every match overwrites the flag, so the last matching row decides the level;
                // with no match the earlier value stays.
                isLastGrade = model.isLastGrade
                currentShowList.add(model)
            }
        }
        refreshView(isLastGrade, currentSelection)
    }

    private fun makeNode(rawTemplateId: String? = null, item: PatrolTemplateNode?) {
        val model = ScoreTemplateModel()
        model.parentId = item?.parentId?:""
        model.guid = item?.id?:""
        model.score = item?.context?.score?.toInt()?:0
        model.templatename = item?.context?.name?:""
        if(!TextUtils.isEmpty(rawTemplateId)) {
            if (rawTemplateId == item?.context?.templateId) {
                scoreTempLateList.add(model)
            }
        } else {
            scoreTempLateList.add(model)
        }
        for(node in item?.children?: emptyList()) {
            makeNode(rawTemplateId, node)
        }
    }

    // Converts only the entries of the intent list itself and does not visit an entry's children.
    // Null ids become "" and null scores become 0.
    private fun makeNodeByList() {
        for(node in currentChoosenNodeList) {
            val model = ScoreTemplateModel()
            model.parentId = node?.parentId?:""
            model.guid = node?.id?:""
            model.score = node?.context?.score?.toInt()?:0
            model.templatename = node?.context?.name?:""
            scoreTempLateList.add(model)
        }
    }

    private fun initData() {
        currentChoosenNodeList.clear()
        // The hosting activity's intent must carry this extra, because a missing one fails the
        // cast to a non-null List.
        currentChoosenNodeList.addAll(activity?.intent?.getSerializableExtra("KEY_TEMPLATE_NODE_TREE_LIST") as List<PatrolTemplateNode>)

        scoreTempLateList.clear()
        makeNodeByList()

        val set = HashSet<String>()

        // Example: A (guid a, parent "") and C (guid c, parent a) give the set {"", a}, so A is
        // not last grade and C is.
        for (model in scoreTempLateList) {
            set.add(model.parentId)
        }
        // a node is a last grade when no other node has it as parent
        for (model in scoreTempLateList) {
            model.isLastGrade = !set.contains(model.guid)!!
        }

        // The root entry's parentId "" makes its tab list the nodes whose parentId was null or
        // empty. Its guid "" highlights no row unless some node's id was null.
        val rootModel = ScoreTemplateModel()
        rootModel.parentId = ""
        rootModel.guid = ""
        rootModel.isFinalChild = true
        rootModel.templatename = resources.getString(R.string.txt_rest)
        currentChoosenList.add(rootModel)
        pidMap.put(rootModel.parentId, 0)
    }

    private fun initView() {
        // One hint title to match the single root entry in currentChoosenList.
        titleList.add(resources.getString(R.string.txt_please_choose_hint))
        hor_tab.setData(titleList)
        hor_tab.listener = this

        nodeListAdapter = NodeListAdapter()
        node_list.adapter = nodeListAdapter
        // refreshView reaches both adapters only through safe calls, so a refresh that arrives
        // before scoreItemAdapter is set simply skips it.
        hor_tab.checkItem(0)

        scoreItemAdapter = ScoreItemAdapter()
        item_list.adapter = scoreItemAdapter
    }

    private fun initListener() {
        confirm_txt.setOnClickListener{
            // Confirm requires at least one checked item. The listener receives the fragment's own
            // set, not a copy.
            if (scoreSelectionSet.isEmpty()) {
                koToast(resources.getString(R.string.pls_select_score_item))
                return@setOnClickListener
            }
            onChooseListener?.onchoose(scoreSelectionSet)
        }
        // Toggles the tapped row's guid, then redraws so its check image and colours follow.
        item_list.setOnItemClickListener{ parent, view, position, id ->
            currentShowList[position].let {
                if(scoreSelectionSet.contains(it.guid)) {
                    scoreSelectionSet.remove(it.guid)
                } else {
                    scoreSelectionSet.add(it.guid)
                }
                scoreItemAdapter?.notifyDataSetChanged()
            }
        }
        // Trace: with the path [A, hint(a)] and tab 0 showing A and B, tapping B matches A's
        // parentId "" at i=0, giving [B, hint(b)]. With the path [A, D, hint(d)], a tap on E
        // (parent d) copies A and D, matches the hint at i=2, and gives [A, D, E, hint(e)].
        node_list.setOnItemClickListener { parent, view, position, id ->
            currentShowList[position].let {
                // keep the chosen path up to the clicked node's level, then append a new hint tab
                val list = ArrayList<ScoreTemplateModel>()
                for((i, model) in currentChoosenList.withIndex()) {
                    if(it.parentId == model.parentId) {
                        list.add(it)
                        break
                    } else if(i == currentChoosenList.size - 1) {
                        list.add(it)
                        break
                    } else {
                        list.add(model)
                    }
                }
                val model = ScoreTemplateModel()
                model.parentId = it.guid
                model.templatename = resources.getString(R.string.txt_please_choose_hint)
                list.add(model)
                currentChoosenList.clear()
                currentChoosenList.addAll(list)
                titleList.clear()
                for(cmodel in currentChoosenList) {
                    titleList.add(cmodel.templatename)
                }
                // Titles are rebuilt from the new path. The second argument points the strip at
                // the new hint tab, whose rows are the tapped node's children.
                hor_tab.setData(titleList, titleList.size - 1)
            }
        }
    }

    private fun PitchScore(): Int {
        var count = 0
        if (currentShowList.isNotEmpty()) {
            for(tmodel in currentShowList) {
                if(scoreSelectionSet.contains(tmodel.guid)) {
                    count ++
                }
            }
        }
        return count
    }

    // Bottom-level rows go to the checkable item list. Other levels go to the node list, scrolled
    // to the highlighted row.
    private fun refreshView(isLastGrade: Boolean, position: Int = 0) {
        if (isLastGrade) {
            node_list.visibility = View.GONE
            item_list_lay.visibility = View.VISIBLE
            scoreItemAdapter?.notifyDataSetChanged()
        } else {
            node_list.visibility = View.VISIBLE
            item_list_lay.visibility = View.GONE
            nodeListAdapter?.notifyDataSetChanged()
            node_list.setSelection(position)
        }
    }

    // Renders currentShowList as checkable score rows, using the theme colour and a checked image
    // for guids in scoreSelectionSet.
    inner class ScoreItemAdapter: BaseAdapter() {

        override fun getView(position: Int, p1: View?, p2: ViewGroup?): View {
            var convertView = p1
            var holder: MyHolder
            // Inflated views keep their MyHolder in the tag, so recycled views skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = p2?.adapterInflate(R.layout.template_node_item)
                holder = MyHolder()
                holder.checkImg = convertView?.findViewById(R.id.check_img)
                holder.contentTxt = convertView?.findViewById(R.id.content_txt)
                holder.scoreTxt = convertView?.findViewById(R.id.score_txt)

                convertView?.tag = holder
            } else {
                holder = convertView.tag as MyHolder
            }
            currentShowList[position].let {
                holder.contentTxt?.text = it.templatename
                holder.scoreTxt?.text = it.score.toString()
                if(scoreSelectionSet.contains(it.guid)) {
                    holder.checkImg?.setImageResource(R.mipmap.check_rectangle)
                    holder.contentTxt?.setTextColor(resources.getColor(R.color.theme_color))
                    holder.scoreTxt?.setTextColor(resources.getColor(R.color.theme_color))
                } else {
                    holder.checkImg?.setImageResource(R.mipmap.no_check_rectangle)
                    holder.contentTxt?.setTextColor(resources.getColor(R.color.text_title_color))
                    holder.scoreTxt?.setTextColor(resources.getColor(R.color.text_title_color))
                }
            }

            return convertView!!
        }

        /**
         * Rows are read straight from currentShowList, so getItem and getItemId return fixed
         * values.
         */
        override fun getItem(p0: Int): Any? {
            return null
        }

        override fun getItemId(p0: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return currentShowList.size
        }

        inner class MyHolder {
            var checkImg: ImageView? = null
            var contentTxt: TextView? = null
            var scoreTxt: TextView? = null
        }
    }

    // Renders currentShowList as plain node names with the same row layout, hiding the score and
    // check views and colouring the row at currentSelection.
    inner class NodeListAdapter: BaseAdapter() {

        override fun getView(position: Int, p1: View?, p2: ViewGroup?): View {
            var convertView = p1
            var holder: MyHolder
            if (convertView == null) {
                convertView = p2?.adapterInflate(R.layout.template_node_item)
                holder = MyHolder()
                holder.checkImg = convertView?.findViewById(R.id.check_img)
                holder.contentTxt = convertView?.findViewById(R.id.content_txt)
                holder.scoreTxt = convertView?.findViewById(R.id.score_txt)

                convertView?.tag = holder
            } else {
                holder = convertView.tag as MyHolder
            }
            // Set on every bind, not only on inflation, since views are reused.
            holder.scoreTxt?.visibility = View.GONE
            holder.checkImg?.visibility = View.GONE
            currentShowList[position].let {
                holder.contentTxt?.text = it.templatename
                if(currentSelection == position) {
                    holder.contentTxt?.setTextColor(resources.getColor(R.color.theme_color))
                } else {
                    holder.contentTxt?.setTextColor(resources.getColor(R.color.text_title_color))
                }
            }

            return convertView!!
        }

        override fun getItem(p0: Int): Any? {
            return null
        }

        override fun getItemId(p0: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return currentShowList.size
        }

        inner class MyHolder {
            var checkImg: ImageView? = null
            var contentTxt: TextView? = null
            var scoreTxt: TextView? = null
        }
    }

    // Implemented by the host to receive the checked node guids on confirm.
    interface OntemplateChoosenListener {
        fun onchoose(nodeIdSet: HashSet<String>)
    }
}
