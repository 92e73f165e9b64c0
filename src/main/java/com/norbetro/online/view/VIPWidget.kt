/*
 * Shows a tree of member types as up to four stacked grids of checkboxes, one grid per level, and
 * reports the chosen entry when confirm is pressed. setData prepends an "All" entry to the top
 * level, then either shows only that level or rebuilds the grids along a stored path of chosen
 * indexes. addItem appends the next level's grid, and setClick then rebinds every grid's click
 * listener. A click checks the entry in that level's adapter, drops deeper grids and opens a grid
 * for the entry's children if it has any. It also updates the shared state: the chosen name, the
 * comma-joined id of the entry and all its descendants, and selectPath, which holds one index per
 * level.
 */
package com.norbetro.online.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.member.VIPTypeListModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.widget.NoneScrollGridView
import kotlinx.android.synthetic.main.vip_widget_view.view.*

class VIPWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Top-level entries: the caller's list with the "All" entry at index 0. This is the widget's
    // own list, refilled on each setData.
    private var mLevel1 = ArrayList<VIPTypeListModel>()
    // mLevel2 to mLevel4 hold no copies: each is set to the children list of the entry chosen one
    // level up, and that level's grid and click handler index into it.
    private var mLevel2 = ArrayList<VIPTypeListModel>()
    private var mLevel3 = ArrayList<VIPTypeListModel>()
    private var mLevel4 = ArrayList<VIPTypeListModel>()
    // Comma-joined ids of the chosen entry and its descendants, built by formatMemberTypeID. It is
    // null while no entry with an id is chosen and is sent as an empty string on confirm.
    private var memberTypeId: String? = null
    private var memberTypeName: String? = null
    // One adapter per level, made once and reused; grid views are re-inflated, but each new grid
    // at level n is bound to adapter n.
    private var mTxtChooseAdapter1: TxtChooseAdapter = TxtChooseAdapter()
    private var mTxtChooseAdapter2: TxtChooseAdapter = TxtChooseAdapter()
    private var mTxtChooseAdapter3: TxtChooseAdapter = TxtChooseAdapter()
    private var mTxtChooseAdapter4: TxtChooseAdapter = TxtChooseAdapter()
    // Chosen index per level. For example, [2, 0] is the second caller entry at level 1 (index 0
    // is "All") and its first child at level 2. After setData this is the caller's list, changed
    // in place by clicks and reset.
    private var selectPath = mutableListOf<Int>()
    // Scratch list filled by getIds and read by formatMemberTypeID; it is cleared before each
    // fill.
    private var memberTypeIds = ArrayList<String?>()

    // Called only from the confirm button; clicks and reset report nothing.
    var vipChangeListener: VipChangeListener? = null

    init {
        initView()
    }

    private fun initView() {
        // Inflating comes first because initClick reaches btn_confirm and btn_reset in this
        // layout.
        widgetInflate(R.layout.vip_widget_view)
        initClick()
    }

    // Replaces all grids. mList is copied into mLevel1 with "All" prepended, so each level-1 index
    // in selectPath is one more than the entry's index in mList. Path entries past the fourth are
    // ignored, and an index out of range at any level throws.
    fun setData(mList: ArrayList<VIPTypeListModel>, selectPath: MutableList<Int>) {
        ll_add.removeAllViews()
        mLevel1.clear()
        mLevel1.addAll(mList)
        mLevel1.add(0, addAreaListModel())
        // With an empty path, only the level-1 grid is built, with "All" checked. The empty list
        // becomes selectPath, and the first level-1 click fills it.
        if (selectPath.isEmpty()) {
            addItem()
            mTxtChooseAdapter1.setData(0, mLevel1)
            mTxtChooseAdapter1.notifyDataSetChanged()
            // Nothing chosen: no earlier id, name or path is reported.
            memberTypeId = null
            memberTypeName = null
            this.selectPath = selectPath
        } else {
            // The caller may pass back the list this widget already holds (it is the one the
            // confirm listener reports); that list is not cleared.
            if (this.selectPath !== selectPath) this.selectPath.clear()
            this.selectPath = selectPath
            // Rebuild the level grids along the stored selection path
            var i = 0
            // i is the depth, so path entry k is chosen at level k+1. Each level checks its entry
            // and recomputes id and name from it. If the entry has children, the next grid is
            // inflated with nothing checked (-1), and the next path entry then checks one of
            // those. Example: [3, 1] checks entry 3 at level 1 and opens level 2 from its
            // children. It then checks entry 1 there and opens level 3 unchecked if that entry has
            // children.
            for (index in selectPath) {
                when (i) {
                    0 -> {
                        val view1 =
                            View.inflate(context, R.layout.item_area_listview_choose, null)
                        view1.findViewById<TextView>(R.id.tv_level_name).text =
                            String.format(context.getString(R.string.str_member_level), "1")
                        val gridView1: NoneScrollGridView = view1.findViewById(R.id.gridView)
                        gridView1.adapter = mTxtChooseAdapter1
                        ll_add.addView(view1)
                        mTxtChooseAdapter1.setData(index, mLevel1)
                        // Throws if the chosen node has no context. As with a click, the id is the
                        // node's own followed by its descendants'.
                        memberTypeId = mLevel1[index].context!!.id
                        // Cleared first so that ids gathered for the level above are not kept.
                        memberTypeIds.clear()
                        getIds(mLevel1[index])
                        formatMemberTypeID()
                        memberTypeName = mLevel1[index].context!!.name
                        if (mLevel1[index].children.size > 0) {
                            mLevel2 = mLevel1[index].children
                            val view2 =
                                View.inflate(context, R.layout.item_area_listview_choose, null)
                            view2.findViewById<TextView>(R.id.tv_level_name).text =
                                String.format(context.getString(R.string.str_member_level), "2")
                            val gridView1: NoneScrollGridView = view2.findViewById(R.id.gridView)
                            gridView1.adapter = mTxtChooseAdapter2
                            ll_add.addView(view2)
                            mTxtChooseAdapter2.setData(-1, mLevel2)
                        }
                    }
                    1 -> {
                        mTxtChooseAdapter2.setData(index, mLevel2)
                        memberTypeId = mLevel2[index].context!!.id
                        memberTypeIds.clear()
                        getIds(mLevel2[index])
                        formatMemberTypeID()
                        memberTypeName = mLevel2[index].context!!.name
                        if (mLevel2[index!!].children.size > 0) {
                            mLevel3 = mLevel2[index].children
                            val view3 =
                                View.inflate(context, R.layout.item_area_listview_choose, null)
                            view3.findViewById<TextView>(R.id.tv_level_name).text =
                                String.format(context.getString(R.string.str_member_level), "3")
                            val gridView3: NoneScrollGridView = view3.findViewById(R.id.gridView)
                            gridView3.adapter = mTxtChooseAdapter3
                            ll_add.addView(view3)
                            mTxtChooseAdapter3.setData(-1, mLevel3)
                        }
                    }
                    2 -> {
                        mTxtChooseAdapter3.setData(index, mLevel3)
                        memberTypeId = mLevel3[index].context!!.id
                        memberTypeIds.clear()
                        getIds(mLevel3[index])
                        formatMemberTypeID()
                        memberTypeName = mLevel3[index].context!!.name
                        if (mLevel3[index].children.size > 0) {
                            mLevel4 = mLevel3[index].children
                            val view4 =
                                View.inflate(context, R.layout.item_area_listview_choose, null)
                            view4.findViewById<TextView>(R.id.tv_level_name).text =
                                String.format(context.getString(R.string.str_member_level), "4")
                            val gridView4: NoneScrollGridView = view4.findViewById(R.id.gridView)
                            gridView4.adapter = mTxtChooseAdapter4
                            ll_add.addView(view4)
                            mTxtChooseAdapter4.setData(-1, mLevel4)
                        }
                    }
                    // Level 4 is the last level; its children, if any, get no grid.
                    3 -> {
                        mTxtChooseAdapter4.setData(index, mLevel4)
                        memberTypeId = mLevel4[index].context!!.id
                        memberTypeIds.clear()
                        getIds(mLevel4[index])
                        formatMemberTypeID()
                        memberTypeName = mLevel4[index].context!!.name
                    }
                }
                i++
            }
            // Listeners are bound once, after every grid for the path exists, so each listener
            // knows the grids below it that it must remove.
            setClick()
        }
    }

    // Appends the grid for the level after the deepest one shown, chosen by the current child
    // count (0 gives level 1, 3 gives level 4). With four grids already shown, nothing is added.
    // The caller fills the new grid's adapter.
    private fun addItem() {
        when (ll_add.childCount) {
            0 -> {
                val view1 = View.inflate(context, R.layout.item_area_listview_choose, null)
                view1.findViewById<TextView>(R.id.tv_level_name).text =
                    String.format(context.getString(R.string.str_member_level), "1")
                val gridView1: NoneScrollGridView = view1.findViewById(R.id.gridView)
                gridView1.adapter = mTxtChooseAdapter1
                ll_add.addView(view1)
            }
            1 -> {
                val view2 = View.inflate(context, R.layout.item_area_listview_choose, null)
                view2.findViewById<TextView>(R.id.tv_level_name).text =
                    String.format(context.getString(R.string.str_member_level), "2")
                val gridView2: NoneScrollGridView = view2.findViewById(R.id.gridView)
                gridView2.adapter = mTxtChooseAdapter2
                ll_add.addView(view2)
            }
            2 -> {
                val view3 = View.inflate(context, R.layout.item_area_listview_choose, null)
                view3.findViewById<TextView>(R.id.tv_level_name).text =
                    String.format(context.getString(R.string.str_member_level), "3")
                val gridView3: NoneScrollGridView = view3.findViewById(R.id.gridView)
                gridView3.adapter = mTxtChooseAdapter3
                ll_add.addView(view3)
            }
            3 -> {
                val view4 = View.inflate(context, R.layout.item_area_listview_choose, null)
                view4.findViewById<TextView>(R.id.tv_level_name).text =
                    String.format(context.getString(R.string.str_member_level), "4")

                val gridView4: NoneScrollGridView = view4.findViewById(R.id.gridView)
                gridView4.adapter = mTxtChooseAdapter4
                ll_add.addView(view4)
            }
        }
        // Rebinds every grid so the listeners above learn of the new grid as one to remove.
        setClick()
    }

    // Sets an item click listener on each grid in ll_add by its position. A click at level n
    // checks the entry, removes the grids below n and adds a grid for the entry's children if any.
    // It then recomputes name and id, trims selectPath to n-1 entries and adds the clicked index.
    private fun setClick() {
        // Deeper level views are captured so a click on a higher level can remove them
        var childAt2: View? = null
        var childAt3: View? = null
        var childAt4: View? = null
        // The lambdas capture the variables childAt2 to childAt4 themselves, so the level-1
        // listener sees views assigned in later passes of this loop. Grids absent at that time
        // leave them null.
        for (i in 0 until ll_add.childCount) {
            when (i) {
                0 -> {
                    val childAt = ll_add.getChildAt(i)
                    childAt.findViewById<NoneScrollGridView>(R.id.gridView).onItemClickListener =
                        AdapterView.OnItemClickListener { _, _, index, _ ->
                            mTxtChooseAdapter1.setData(index, mLevel1)
                            ll_add.removeView(childAt2)
                            ll_add.removeView(childAt3)
                            ll_add.removeView(childAt4)
                            if (mLevel1[index].children.size > 0) {
                                mLevel2 = mLevel1[index].children
                                if (mLevel2.size > 0) {
                                    addItem()
                                    mTxtChooseAdapter2.setData(-1, mLevel2)
                                }
                            }
                            memberTypeName = mLevel1[index!!].context!!.name
                            // An entry with no id, such as "All", sets the id to null and leaves
                            // nothing for formatMemberTypeID to join. Otherwise the id is rebuilt
                            // from the entry and its descendants.
                            if (TextUtils.isEmpty(mLevel1[index].context?.id)) {
                                memberTypeId = null
                                memberTypeIds.clear()
                            } else {
                                memberTypeIds.clear()
                                getIds(mLevel1[index!!])
                            }
                            formatMemberTypeID()
                            // Level 1 starts the path over: a click on entry 2 gives [2].
                            selectPath.clear()
                            selectPath.add(index)
                        }
                }
                1 -> {
                    childAt2 = ll_add.getChildAt(i)
                    childAt2.findViewById<NoneScrollGridView>(R.id.gridView).onItemClickListener =
                        AdapterView.OnItemClickListener { _, _, index, _ ->
                            mTxtChooseAdapter2.setData(index, mLevel2)
                            ll_add.removeView(childAt3)
                            ll_add.removeView(childAt4)
                            if (mLevel2[index].children.size > 0) {
                                mLevel3 = mLevel2[index].children
                                if (mLevel3.size > 0) {
                                    addItem()
                                    mTxtChooseAdapter3.setData(-1, mLevel3)
                                }
                            }
                            memberTypeName = mLevel2[index!!].context!!.name
                            memberTypeIds.clear()
                            getIds(mLevel2[index!!])
                            formatMemberTypeID()
                            // Keeps the level-1 index and appends this one, in the same list.
                            // subList(1, size) throws if the path holds fewer than one entry.
                            this@VIPWidget.selectPath.subList(1, this@VIPWidget.selectPath.size).clear()
                            this@VIPWidget.selectPath.add(index)

                        }
                }
                2 -> {
                    childAt3 = ll_add.getChildAt(i)
                    childAt3.findViewById<NoneScrollGridView>(R.id.gridView).onItemClickListener =
                        AdapterView.OnItemClickListener { _, _, index, _ ->
                            mTxtChooseAdapter3.setData(index, mLevel3)
                            ll_add.removeView(childAt4)
                            if (mLevel3[index].children.size > 0) {
                                mLevel4 = mLevel3[index].children
                                if (mLevel4.size > 0) {
                                    addItem()
                                    mTxtChooseAdapter4.setData(-1, mLevel4)
                                }
                            }
                            memberTypeName = mLevel3[index!!].context!!.name
                            memberTypeIds.clear()
                            getIds(mLevel3[index])
                            formatMemberTypeID()
                            // Example: with path [1, 0, 4], a click on entry 2 here trims it to
                            // [1, 0] and then gives [1, 0, 2].
                            this@VIPWidget.selectPath.subList(2, this@VIPWidget.selectPath.size).clear()
                            this@VIPWidget.selectPath.add(index)
                        }
                }
                3 -> {
                    childAt4 = ll_add.getChildAt(i)
                    childAt4.findViewById<NoneScrollGridView>(R.id.gridView).onItemClickListener =
                        AdapterView.OnItemClickListener { _, _, index, _ ->
                            mTxtChooseAdapter4.setData(index, mLevel4)
                            // Level 4 is the deepest grid, so this click neither adds nor removes
                            // grids.
                            memberTypeName = mLevel4[index!!].context!!.name
                            memberTypeIds.clear()
                            getIds(mLevel4[index])
                            formatMemberTypeID()
                            this@VIPWidget.selectPath.subList(3, this@VIPWidget.selectPath.size).clear()
                            this@VIPWidget.selectPath.add(index)
                        }

                }
            }
        }
    }

    // Builds the "All" entry. Its name comes from txt_all, its id is left unset and its children
    // list is empty, so choosing it opens no lower grid and adds no id.
    private fun addAreaListModel(): VIPTypeListModel {
        val memberTypeListModel = VIPTypeListModel()
        val vipListBean = VIPTypeListModel.VipListBean()
        vipListBean.name = findStrByResId(R.string.txt_all)
        val list = ArrayList<VIPTypeListModel>()
        memberTypeListModel.context = vipListBean
        memberTypeListModel.children = list
        return memberTypeListModel
    }

    // Confirm reports the current id and name, with null turned into an empty string. It also
    // passes the live selectPath list itself, which later clicks keep changing.
    private fun initClick() {
        btn_confirm.setOnClickListener {
            vipChangeListener?.setVipId(memberTypeId ?: "", memberTypeName ?: "", selectPath)
        }
        // Reset changes only the widget's state; the listener hears of it only on the next
        // confirm.
        btn_reset.setOnClickListener {
            removeView()
        }
    }

    private fun removeView() {
        // All three children are fetched before any removal, since removing one shifts the rest
        // down; positions with no child give null.
        val childAt1 = ll_add.getChildAt(1)
        val childAt2 = ll_add.getChildAt(2)
        val childAt3 = ll_add.getChildAt(3)
        ll_add.removeView(childAt1)
        ll_add.removeView(childAt2)
        ll_add.removeView(childAt3)
        // Resets to the "All" entry and the path [0], and reports "All" as a click on it does.
        mTxtChooseAdapter1.setData(0, mLevel1)
        memberTypeId = null
        memberTypeName = mLevel1[0].context?.name
        selectPath.clear()
        selectPath.add(0)
    }

    // Collects the id of the model and of all its descendants
    private fun getIds(memberType: VIPTypeListModel) {
        // Walks depth first, parent before children. An entry with id 5 whose children have ids 6
        // and 7 yields [5, 6, 7]; null ids are added here and skipped when joined.
        memberTypeIds.add(memberType.context?.id)
        if (memberType.children.isNotEmpty()) {
            memberType.children.forEach {
                getIds(it)
            }
        }
    }

    // Joins the collected ids with commas, starting from the first, so [5, 6, 7] gives "5,6,7".
    // Null or empty ids add nothing.
    private fun formatMemberTypeID() {
        memberTypeIds.forEachIndexed { index, str ->
            if (!TextUtils.isEmpty(str)) {
                if (index == 0) {
                    memberTypeId = str
                } else {
                    memberTypeId += ",$str"
                }
            }
        }
    }

    // Adapter for one level's grid. It shows each entry's name in a checkbox and checks only the
    // entry at index, so -1 checks none. setData swaps in the list by reference and refreshes the
    // grid.
    inner class TxtChooseAdapter : BaseAdapter() {
        var myHolder: ViewHolder? = null
        var index: Int = 0
        var mDatas: ArrayList<VIPTypeListModel> = ArrayList()
        var baseView: View? = null
        fun setData(position: Int, mDatas: ArrayList<VIPTypeListModel>) {
            this.index = position
            this.mDatas = mDatas
            notifyDataSetChanged()
        }

        /**
         * Reuses a recycled view through the ViewHolder stored in its tag; otherwise it inflates
         * item_group and stores a new holder.
         */
        override fun getView(position: Int, converView: View?, parent: ViewGroup?): View? {
            when (converView) {
                null -> {
                    myHolder = ViewHolder()
                    baseView = parent?.adapterInflate(R.layout.item_group)
                    myHolder?.cbName = baseView?.let { it.findViewById<View>(R.id.cb_name) as CheckBox }
                    baseView?.tag = myHolder
                }
                else -> {
                    baseView = converView
                    myHolder = baseView?.tag as ViewHolder
                }
            }
            val areaListModel = mDatas[position]
            myHolder?.cbName?.text = areaListModel.context?.name
            // The checkbox does not take clicks itself; its checked state follows index alone,
            // which the widget sets on each item click.
            myHolder?.cbName?.isClickable = false
            myHolder?.cbName?.isChecked = index == position
            return baseView
        }

        /**
         * The widget reads entries from its level lists, not through getItem or getItemId.
         */
        override fun getItem(p0: Int): Any? {
            return null
        }

        override fun getItemId(p0: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mDatas.size
        }

        inner class ViewHolder {
            var cbName: CheckBox? = null
        }
    }

    // Receives the chosen id, name and path when confirm is pressed.
    interface VipChangeListener {
        fun setVipId(vipId: String, vipName: String, selectPath: MutableList<Int>)
    }

}
