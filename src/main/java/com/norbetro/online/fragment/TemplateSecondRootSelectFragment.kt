/*
 * Lets the user walk a template tree one level at a time and returns the chosen
 * second-to-last-level node to the calling activity. initData turns the node list from the
 * activity intent into a flat list of ScoreTemplateModel entries and marks which entries are
 * leaves and which are parents of leaves. A horizontal tab strip shows one tab per level chosen so
 * far, backed by currentChoosenList and titleList. Selecting a tab fills currentShowList with the
 * non-leaf entries at that level for NodeListAdapter. Tapping a row either extends the tab path
 * or, for a parent of leaves, ends the activity with that row's guid.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.model.ScoreTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.ClickEffectTextView
import com.norbetro.online.widget.HorizontalTabView

/**
 * Acts as the tab strip's listener, so tab changes arrive through oncheckeChange.
 */
class TemplateSecondRootSelectFragment : BaseFragment(), HorizontalTabView.HorzOncheckedListener {
    var currentPosition = 0
    var isLastGrade = false
    var nodeListAdapter: NodeListAdapter? = null
    var onChooseListener: OntemplateChoosenListener? = null
    var titleList: ArrayList<String> = ArrayList()
    /**
     * One model per tab. Each tab's entries are the models whose parentId equals that tab model's
     * parentId. The last model is a hint whose parentId is the guid of the node picked in the tab
     * before it.
     */
    var currentChoosenList = ArrayList<ScoreTemplateModel>()
    /**
     * Every node from the intent, flattened in input order. initData sets the grade flags on each
     * one.
     */
    var scoreTempLateList = ArrayList<ScoreTemplateModel>()
    /**
     * Rows of the tab now shown. It is rebuilt on each tab change and read by the adapter and the
     * item click handler.
     */
    var currentShowList = ArrayList<ScoreTemplateModel>()
    var patrolTemplateNodeTree = ArrayList<PatrolTemplateNode>()
    var pidMap = HashMap<String, Int>()
    /**
     * Index in currentShowList of the row drawn in the theme colour; -1 means no row is
     * highlighted.
     */
    var currentSelection = -1
    var scoreSelectionSet = HashSet<String>()

    var currentChoosenNodeList = ArrayList<PatrolTemplateNode>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.template_second_root_choose, null)
    }

    /**
     * initData must run before initView, because initView sets up the tabs and the adapter, which
     * read the lists that initData fills.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
    }

    interface OntemplateChoosenListener {
        fun onchoose(nodeIdSet: HashSet<String>)
    }

    /**
     * Keeps scoreTempLateList entries that share the tab model's parentId, skipping leaves. Leaves
     * are never listed, so the descent ends at a parent of leaves. For a tab whose model was
     * already picked (not the trailing hint), its guid matches one row, and that row becomes
     * currentSelection. This is how a user who goes back to an earlier tab sees their earlier
     * choice highlighted.
     */
    override fun oncheckeChange(posi: Int) {
        currentPosition = posi
        currentSelection = -1
        currentShowList.clear()
        val model = currentChoosenList[posi]
        for (m in scoreTempLateList) {
            if (m.parentId == model?.parentId) {
                if (!m.isLastGrade) {
                    if (m.guid == model.guid) {
                        currentSelection = currentShowList.size
                    }
                    isLastGrade = m.isLastGrade
                    currentShowList.add(m)
                }
            }

        }
        refreshView(isLastGrade, currentSelection)
    }

    /**
     * Copies each node into a model, using fallbacks for null fields; the score is truncated by
     * toInt, so 4.7 becomes 4.
     */
    private fun makeNodeByList() {
        for (node in currentChoosenNodeList) {
            val model = ScoreTemplateModel()
            model.parentId = node?.parentId ?: ""
            model.guid = node?.id ?: ""
            model.score = ((node?.context?.score) ?: 0.0).toInt()
            model.templatename = node?.context?.name ?: ""
            model.handleState = node.handleState
            scoreTempLateList.add(model)
        }
    }


    /**
     * Uses the view-holder pattern: the child views are looked up once per inflated row and then
     * reused through the tag.
     */
    inner class NodeListAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: MyHolder
            if (convertView == null) {
                view = parent!!.adapterInflate(R.layout.template_node_item)
                holder = MyHolder()
                holder.checkImg = view.findViewById(R.id.check_img) as ImageView
                holder.contentTxt = view.findViewById(R.id.content_txt) as TextView
                holder.scoreTxt = view.findViewById(R.id.score_txt) as TextView
                holder.stateImg = view.findViewById(R.id.state_img) as ImageView
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as MyHolder
            }

            // Score and check views are hidden on every bind, including for recycled rows.
            holder.scoreTxt?.visibility = View.GONE
            holder.checkImg?.visibility = View.GONE

            val model = currentShowList[position]

            val content = model.templatename


            holder.stateImg?.visibility = View.VISIBLE
            // handleState 0, 1 and 2 choose a gray, blue or yellow dot.
            when (model.handleState) {
                0 -> {
                    holder.stateImg?.setImageResource(R.drawable.circle_gray)
                }
                1 -> {
                    holder.stateImg?.setImageResource(R.drawable.circle_blue_new)
                }
                2 -> {
                    holder.stateImg?.setImageResource(R.drawable.circle_yellow)
                }
            }


            holder.contentTxt?.text = content
            if (currentSelection == position) {

                holder.contentTxt?.setTextColor(resources.getColor(R.color.theme_color))
            } else {
                holder.contentTxt?.setTextColor(
                    resources.getColor(R.color.text_title_color)
                )
            }

            return view
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return currentShowList.size
        }

        inner class MyHolder {
            var checkImg: ImageView? = null
            var contentTxt: TextView? = null
            var scoreTxt: TextView? = null
            var stateImg: ImageView? = null
        }
    }


    private fun initData() {
        // The extra must hold a serialized List<PatrolTemplateNode>; the cast is unchecked.
        val list = activity?.intent?.getSerializableExtra("KEY_TEMPLATE_NODE_TREE_LIST") as List<PatrolTemplateNode>
        currentChoosenNodeList.clear()
        currentChoosenNodeList.addAll(list)
        scoreTempLateList.clear()
        makeNodeByList()
        var setA = HashSet<String>()
        var setB = HashSet<String>()
        // setA collects every guid that is used as some node's parentId.
        for (m in scoreTempLateList) {
            setA.add(m.parentId)
        }
        // A node that is no one's parent is a leaf; the parents of leaves are second-to-last grade
        for (m in scoreTempLateList) {
            m.isLastGrade = !setA.contains(m.guid)
            if (m.isLastGrade) {
                setB.add(m.parentId)
            }
        }

        for (m in scoreTempLateList) {
            if (setB.contains(m.guid)) {
                m.isLastSecondGrade = true
            }
        }


        // Seed for the first tab: the first level shows the models whose parentId equals this
        // seed's parentId.
        val model = ScoreTemplateModel().apply {
            parentId = ""
            guid = ""
            isFinalChild = true
            templatename = resources.getString(R.string.txt_rest)
        }

        currentChoosenList.add(model)
        pidMap.put(model.parentId, 0)
    }

    private fun initView() {
        val word1 = resources.getString(R.string.txt_please_choose_hint)
        titleList.add(word1)
        // initData must already have added currentChoosenList[0], since oncheckeChange reads it
        // when a tab is checked.
        this.view?.findViewById<HorizontalTabView>(R.id.hor_tab)!!.setData(titleList)
        this.view?.findViewById<HorizontalTabView>(R.id.hor_tab)!!.listener = this
        nodeListAdapter = NodeListAdapter()
        this.view?.findViewById<ListView>(R.id.node_list)!!.adapter = nodeListAdapter
        this.view?.findViewById<HorizontalTabView>(R.id.hor_tab)!!.checkItem(0)

    }

    private fun initListener() {
        // Passes scoreSelectionSet to onChooseListener only when it is non-empty; otherwise it
        // shows a toast.
        this.view?.findViewById<ClickEffectTextView>(R.id.confirm_txt)!!.setOnClickListener {
            if (scoreSelectionSet.isEmpty()) {
                koToast(resources.getString(R.string.pls_select_score_item))
            } else {
                onChooseListener?.onchoose(scoreSelectionSet)
            }
        }

        this.view?.findViewById<ListView>(R.id.node_list)!!.setOnItemClickListener { parent, view, position, id ->

            val model = currentShowList[position]

            // A parent of leaves is the final pick: its guid is returned as LAST_SECOND_ID and the
            // activity closes.
            if (model.isLastSecondGrade) {

                val data = Intent()
                data.putExtra("LAST_SECOND_ID", model?.guid)
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            } else {
                // Builds the new tab path. It keeps tabs up to the first one at the tapped model's
                // level and puts the model in that slot, dropping the deeper tabs. If no tab
                // matches, the model replaces the last tab. For example, with [X, hint(parent X)],
                // tapping Y (a child of X) gives [X, Y]. Tapping Z (a sibling of X) from tab 0
                // gives [Z], dropping Y.
                var newList = ArrayList<ScoreTemplateModel>()

                for (i in 0 until currentChoosenList.size) {
                    val m = currentChoosenList[i]

                    if (model?.parentId == m?.parentId) {
                        newList.add(model)
                        break
                    } else {
                        if (i == currentChoosenList.size - 1) {
                            newList.add(model)
                            break
                        } else {
                            newList.add(m)
                        }
                    }
                }

                // Adds a hint tab whose level is the children of the model just tapped.
                val appendModel = ScoreTemplateModel()
                appendModel.parentId = model.guid
                appendModel.templatename = resources.getString(R.string.txt_please_choose_hint)
                newList.add(appendModel)

                currentChoosenList.clear()
                currentChoosenList.addAll(newList)
                titleList.clear()
                for (m1 in currentChoosenList) {
                    titleList.add(m1.templatename)
                }

                // Resets the strip to the new titles and checks the last tab, which is the new
                // hint tab.
                this.view?.findViewById<HorizontalTabView>(R.id.hor_tab)!!.setData(titleList,titleList.size-1)

            }
        }
    }

    /**
     * shouldAppendRest is not read. position scrolls the list to that row.
     */
    private fun refreshView(shouldAppendRest: Boolean, position: Int = 0) {
        nodeListAdapter?.notifyDataSetChanged()
        this.view?.findViewById<ListView>(R.id.node_list)!!.setSelection(position)
    }
}
