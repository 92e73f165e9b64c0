/*
 * Shows a searchable list of root score nodes and returns the one the user taps to the hosting
 * activity. The node list is fetched on a background thread, and any id already in selectedIdSet
 * is dropped from it. The result is kept in totalScoreItemList. Each text change rebuilds
 * scoreItemShowList from that full list, and the adapter reads only scoreItemShowList. A tap puts
 * the node's id, name and parentId into the activity result and finishes the activity.
 */
package com.norbetro.online.fragment

import android.app.Activity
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
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PatrolScoreCustomSimpleNode
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.fragInflate
import com.norbetro.online.util.koToast

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread

class PatrolScoreRootSelectionFragment: BaseFragment() {

    /**源数据List*/
    var totalScoreItemList= ArrayList<PatrolScoreCustomSimpleNode>()
    /**
     * This is the filtered subset that the adapter draws, so list positions index into it and not
     * into totalScoreItemList.
     */
    var scoreItemShowList = arrayListOf<PatrolScoreCustomSimpleNode>()
    /**
     * These ids are read only when the fetch result arrives, so changes made after that take
     * effect on the next fetch.
     */
    var selectedIdSet =HashSet<String>()//自己已经选的东西

    var myAdapter: ChildrenAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requires a non-null container, because the !! throws otherwise.
        return container!!.fragInflate(R.layout.patrol_score_root_selection)
    }
    /**
     * The adapter is attached before getAllRoots starts, so the notifyDataSetChanged in the fetch
     * callback reaches the list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initData()
        initListener()
        getAllRoots()
    }

    private fun initView() {
        myAdapter = ChildrenAdapter()
        val childrenList = requireView().findViewById<ListView>(R.id.children_list)
        childrenList.adapter = myAdapter
    }

    private fun initData() {
        // totalScoreItemList is empty here, so refreshChildren adds nothing yet.
        totalScoreItemList.clear()
        refreshChildren()
    }
    private fun refreshChildren() {
        // Appends without clearing scoreItemShowList first.
        scoreItemShowList.addAll(totalScoreItemList)
    }

    private fun initListener() {
        val edit_txt = requireView().findViewById<EditText>(R.id.edit_txt)
        edit_txt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The shown list is rebuilt from the full list on every change, so deleting text
                // brings items back. For example, with names "Floor A" and "Floor B", typing "A"
                // keeps only "Floor A". The match is case-sensitive, and a null name counts as an
                // empty string.
                scoreItemShowList.clear()
                totalScoreItemList.onEach {
                    if(TextUtils.isEmpty(s.toString())){
                        scoreItemShowList.add(it)
                    }else{
                        if((it.name?:"").contains(s.toString())){
                            scoreItemShowList.add(it)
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

        val lv_children = requireView().findViewById<ListView>(R.id.children_list)
        lv_children.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position is valid for scoreItemShowList because getCount returns that list's
                // size.
                val item = scoreItemShowList[position]
                val intent = Intent()
                intent.putExtra("CHOOSEN_NODE_ID",item.id)
                intent.putExtra("CHOOSEN_NODE_NAME",item.name)
                intent.putExtra("CHOOSEN_PARENT_ID",item.parentId)
                // The result is set before finish so that the caller receives it with RESULT_OK.
                activity?.setResult(Activity.RESULT_OK,intent)
                activity?.finish()
            }

        }
    }

    /**
     * 获取项目下的根节点
     */
    private fun getAllRoots(){
        // The dialog is cancelled on the UI thread in both outcomes.
        showWaitDialog()
        doAsync {
            val call = RetrofitManager.retrofitService.getPatrolScoreRoot(null, null, null, null, null)
            var resp: CommonResp<*>? = null
            // An exception leaves resp null, which leads to the else branch. There,
            // errorDescription.toString() on a null resp shows the text "null".
            try {
                val response  = call.execute()
                resp = RetrofitManager.transFormer(response)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                cancleDialog()
                if (resp?.isSucceed() == true) {
                    totalScoreItemList.clear()
                    // Null data becomes an empty list, and the element type is not checked by the
                    // cast.
                    val responseData = resp?.data as List<PatrolScoreCustomSimpleNode>? ?: listOf()
                    responseData.forEach {
                        if(!selectedIdSet.contains(it.id)){
                            totalScoreItemList.add(it)
                        }
                    }
                    // This resets the shown list to everything, ignoring any text already typed in
                    // the search box.
                    scoreItemShowList.clear()
                    scoreItemShowList.addAll(totalScoreItemList)
                } else {
                    koToast(resp?.errorDescription.toString())
                }
                // Runs in both branches, so a failure still redraws the current lists.
                myAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Copies the given ids into selectedIdSet, so later changes to the caller's set do not affect
     * it.
     */
    fun setSelectionItemIdSet(idSet: HashSet<String>){
        selectedIdSet.clear()
        selectedIdSet.addAll(idSet)
    }



    /**
     * 子节点Adapter
     */
    inner class ChildrenAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return scoreItemShowList.size
        }

        /**
         * getItem and getItemId carry no data, because the click handler reads scoreItemShowList
         * directly.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val textView: TextView
            val view = convertView
            // Padding is set only when a new row is created, and a recycled convertView keeps the
            // padding it already has.
            if (view == null) {
                textView = TextView(context)
                textView.setPadding(resources.getDimension(R.dimen.text_size_big15).toInt(), resources.getDimension(R.dimen.text_size_big5).toInt(), resources.getDimension(R.dimen.text_size_big15).toInt(), resources.getDimension(R.dimen.text_size_big5).toInt())

            } else {
                textView = view as TextView
            }
            val treeItemBean = scoreItemShowList[position]
            textView.text = treeItemBean.name
            textView.textColor = Color.parseColor("#333333")
            textView.textSize = 14f
            textView.gravity = Gravity.CENTER_VERTICAL
            // Each row is given a fixed height of 45 converted through dip2px.
            textView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,context!!.dip2px(45f))
            return textView
        }
    }
}
