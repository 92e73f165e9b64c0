/*
 * Loads the nodes of the template whose id comes from the host activity's intent and lists only
 * leaf nodes whose ids are not in the excluded set. Loading runs on the IO dispatcher; list data,
 * adapter and listeners are then built on the main scope. childrenTemplateList holds every
 * eligible leaf, and templateShowList holds the subset matching the search text that the adapter
 * displays. Tapping a row returns that node's id and name as the activity result and finishes the
 * activity. Because the exclusion set is read only once, during loading, setSelectionItemIdSet
 * must be called before loading completes to take effect.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.TemplateDataManager
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.fragInflate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.textColor

/*
*
*选择子节点
*
* */
class TemplateSingleSelectFragment : BaseFragment() {
    var myAdapter: ChildrenAdapter? = null
    var childrenTemplateList = ArrayList<PatrolTemplateNode>()
    var currentTemplateId: String? = null//当前模板id
    var currentTemplate: PatrolTemplateModel? = null
    var templateShowList = ArrayList<PatrolTemplateNode>()
    var currentNodeList = ArrayList<PatrolTemplateNode>()
    /**
     * Ids of nodes to leave out of the list. It is filled by setSelectionItemIdSet and read only
     * by refreshChildren.
     */
    private var selectedIdSet = hashSetOf<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws if the fragment is added without a container.
        return container!!.fragInflate(R.layout.frag_template_single_select)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        prepareNodes()
    }

    //初始化子节点
    private fun prepareNodes() {
        // If the extra is absent the id is null, the IO block is skipped, currentNodeList stays
        // empty and the list shows nothing.
        currentTemplateId = activity?.intent?.getStringExtra("TEMPLATE_ID")

        // The three init calls run on the main thread only after the IO work returns, so the list
        // data exists before the adapter and filter use it.
        mainScope.launch {
            showWaitDialog()
            withContext(Dispatchers.IO) {
                currentTemplateId?.let {
                    TemplateDataManager.refreshTemplateNodeData(it)
                    currentNodeList.clear()
                    currentNodeList.addAll(TemplateDataManager.getTemplateNodeBy(it))
                }
            }
            currentTemplate = DataManager.instance.findTemplateById(currentTemplateId ?: "")
            cancleDialog()
            initData()
            initView()
            initListener()
        }
    }

    fun initView() {
        myAdapter = ChildrenAdapter()
        val listView = view!!.findViewById<ListView>(R.id.children_list)
        listView.adapter = myAdapter
    }

    fun initData() {
        refreshChildren()
    }

    /**
     * Appends to both lists without clearing them. A leaf is a node whose id is no other node's
     * parentId. For example, with A (no parent), B (parent A) and C (parent B), parentIdSet is
     * {"", A, B}, so only C is kept. A null parentId is stored as "".
     */
    private fun refreshChildren() {
        val parentIdSet = hashSetOf<String>()
        currentNodeList.forEach {
            parentIdSet.add(it.parentId ?: "")
        }

        currentNodeList.forEach {
            if (!parentIdSet.contains(it.id) && !selectedIdSet.contains(it.id)) {
                childrenTemplateList.add(it)
            }
        }
        templateShowList.addAll(childrenTemplateList)
    }

    fun initListener() {
        val editText = view!!.findViewById<EditText>(R.id.edit_txt)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Rebuilds the visible list from all eligible leaves on every edit. The match is a
                // case-sensitive substring test on the node name. Empty text shows every leaf,
                // while non-empty text hides nodes whose name is null.
                templateShowList.clear()
                childrenTemplateList.forEach {
                    if (TextUtils.isEmpty(s.toString())) {
                        templateShowList.add(it)
                    } else {
                        if (it.context?.name?.contains(s.toString()) == true) {
                            templateShowList.add(it)
                        }
                    }
                }
                myAdapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        val listView = view!!.findViewById<ListView>(R.id.children_list)
        listView.setOnItemClickListener { parent, view, position, id ->


            val childrenNode = templateShowList[position]

            val intent = Intent()
            intent.putExtra("CHOOSEN_NODE_ID", childrenNode.id)
            // The name extra is null when the node has no context or name.
            intent.putExtra("CHOOSEN_NODE_NAME", childrenNode.context?.name)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }


    inner class ChildrenAdapter : BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled TextView is reused; otherwise a new one is created. All styling below is
            // reapplied on each bind because recycled views keep old values.
            val textView = (convertView as? TextView
                ?: TextView(context).apply {
                    setPadding(5, 5, 5, 5)
                })


            val childrenItem = templateShowList[position]
            textView.text = childrenItem.context?.name
            textView.textColor = Color.parseColor("#333333")
            textView.textSize = 14f
            textView.gravity = Gravity.CENTER_VERTICAL
            // Overrides the left edge of the 5px padding set at creation.
            textView.leftPadding = dip2px(15f)
            textView.layoutParams =
                AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context!!.dip2px(45f))
            return textView
        }

        override fun getCount(): Int {
            return templateShowList.size
        }

        /**
         * Returns null, and getItemId returns 0; the click handler reads templateShowList directly
         * instead.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0L
        }

    }

    /**
     * Replaces any earlier set with a copy of the given ids.
     */
    fun setSelectionItemIdSet(idSet: HashSet<String>) {
        selectedIdSet.clear()
        selectedIdSet.addAll(idSet)
    }
}
