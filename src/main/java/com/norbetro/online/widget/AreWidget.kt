/*
 * Shows a cascading picker of up to six area levels and reports the chosen path to a listener.
 * Level one comes from DataManager, either the area list or the barrio list depending on
 * chooseType, with a generated "all" entry in front, and each deeper level is the children list of
 * the entry tapped above it. Every level is a row inflated into ll_add, holding a
 * NoneScrollGridView bound to its own TxtChooseAdapter, while mLevel1 to mLevel6 hold the lists
 * those rows show. A tap checks the entry, drops deeper rows, adds the next row when the entry has
 * children, and updates groupId or areaId, areaName and areaSelectPath. The constructor only
 * inflates and wires the buttons, and only setSelectPath adds the level-one row, so callers must
 * call it before the picker is usable.
 */
package com.norbetro.online.widget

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
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.area_widget_view.view.*

class AreWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Id of the deepest tapped entry while chooseType is 1; removeView sets it back to null, and
    // the confirm button sends it, or an empty string when null, to the listener.
    var groupId: String? = null
    // Name of the deepest tapped or restored entry, written in both modes and cleared to null by
    // removeView.
    var areaName: String? = null
    /**
     * 一级用来存放数据
     */
    private var mLevel1 = ArrayList<AreaListModel>()
    /**
     * 二级用来存放数据
     */
    private var mLevel2 = ArrayList<AreaListModel>()
    /**
     * 三级用来存放数据
     */
    private var mLevel3 = ArrayList<AreaListModel>()
    /**
     * 四级用来存放数据
     */
    private var mLevel4 = ArrayList<AreaListModel>()
    /**
     * 五级用来存放数据
     */
    private var mLevel5 = ArrayList<AreaListModel>()
    /**
     * 六级用来存放数据
     */
    private var mLevel6 = ArrayList<AreaListModel>()
    /**
     * 各区域对应的ID
     */
    var areaId: String? = null
    /**
     * 一级
     */
    private var mTxtChooseAdapter1 = TxtChooseAdapter()
    /**
     * 二级
     */
    private var mTxtChooseAdapter2 = TxtChooseAdapter()
    /**
     * 三级
     */
    private var mTxtChooseAdapter3 = TxtChooseAdapter()
    /**
     * 四级
     */
    private var mTxtChooseAdapter4 = TxtChooseAdapter()
    /**
     * 五级
     */
    private var mTxtChooseAdapter5 = TxtChooseAdapter()
    /**
     * 六级
     */
    private var mTxtChooseAdapter6 = TxtChooseAdapter()

    // Notified only from the confirm button; nothing is sent while it is null.
    var areaChangeListener: AreaChangeListener? = null

    // Decides which field a tap writes: 1 writes groupId and loads level one from getAreaList, 2
    // writes areaId and loads it from areabarrioList.
    private var chooseType = 1//1：辖区；2：街道

    // Index of the tapped entry at each level, from level one down, so its length is the depth
    // reached. The same list object is given to the listener, and setSelectPath may adopt the
    // caller's list, so later taps change the list both sides hold.
    private var areaSelectPath: MutableList<Int> = arrayListOf()

    // Runs for every constructor overload generated by JvmOverloads.
    init {
        initView()
    }

    // Leaves mLevel1 empty and ll_add without rows; setSelectPath fills both.
    private fun initView() {
        // Must come before initClick, because the buttons it wires belong to the inflated layout.
        widgetInflate(R.layout.area_widget_view)
        chooseType = 1
        initClick()
    }

    // Puts the screening title on the header and hides the barrio tab, so chooseType can then only
    // change through btn_custom.
    fun setVisibility() {
        tv_title.text = context.resources.getString(R.string.tostore_srceen_title)
        btn_barrio.visibility = View.GONE
    }

    // Rebuilds the rows from a stored path of indices, one per level, and restores the ids and
    // name of the deepest entry. Example with chooseType 1 and path [2, 0]: row one checks
    // mLevel1[2]; if that entry has children they become mLevel2 and row two is added with nothing
    // checked; the next pass checks mLevel2[0] and sets groupId and areaName from it. An index
    // past the end of its level's list throws, and entries after the sixth are ignored.
    fun setSelectPath(selectPath: MutableList<Int>) {
        // setType refills mLevel1 and resets the path to [0], so the stored path below replaces
        // that reset. It resets a new list, as selectPath may be the list this widget handed out.
        areaSelectPath = arrayListOf()
        // Reloads level one for the current mode and checks the "all" entry.
        setType(chooseType)
        // addItem picks a row by the current child count, so with no rows yet it adds the
        // level-one row.
        if (selectPath.isEmpty()) {
            addItem()
        } else {
            // From here on the widget edits the caller's list in place.
            areaSelectPath = selectPath
            // Clears every row so that the loop below can add rows in level order; each row's
            // child index then equals its level minus one, which setClick relies on.
            ll_add.removeAllViews()
            for (index in 0..selectPath.size - 1) {
                if (index == 0) {
                    val view = View.inflate(context, R.layout.item_area_listview_choose, null)
                    (view.findViewById(R.id.tv_level_name) as TextView).setText(context.resources.getString(R.string.txt_one_partition))
                    (view.findViewById(R.id.gridView) as NoneScrollGridView).setAdapter(mTxtChooseAdapter1)
                    (view.findViewById(R.id.gridView) as NoneScrollGridView).getAdapter()
                    ll_add.addView(view)
                    // Checks the stored entry in row one, replacing the "all" check that setType
                    // made.
                    mTxtChooseAdapter1.setData(selectPath[index], mLevel1)
                    if (chooseType == 1) {
                        groupId = mLevel1[selectPath[index]].context?.id
                    } else {
                        areaId = mLevel1[selectPath[index]].context?.id
                    }
                    areaName = mLevel1[selectPath[index]].context?.name
                    // The next row is added only when this entry has children, and it shows
                    // nothing checked (-1) until the next path index checks it.
                    if (mLevel1[selectPath[index]].children.size > 0) {
                        mLevel2 = mLevel1[selectPath[index]].children
                        val view = View.inflate(context, R.layout.item_area_listview_choose, null)
                        (view.findViewById(R.id.tv_level_name) as TextView).setText(context.resources.getString(R.string.txt_two_partition))
                        (view.findViewById(R.id.gridView) as NoneScrollGridView).setAdapter(mTxtChooseAdapter2)
                        ll_add.addView(view)
                        mTxtChooseAdapter2.setData(-1, mLevel2)
                    }
                } else if (index == 1) {
                    // Index 1 reads mLevel2, which the pass for index 0 set only if that entry had
                    // children.
                    mTxtChooseAdapter2.setData(selectPath[index], mLevel2)
                    if (chooseType == 1) {
                        groupId = mLevel2[selectPath[index]].context?.id
                    } else {
                        areaId = mLevel2[selectPath[index]].context?.id
                    }
                    areaName = mLevel2[selectPath[index]].context?.name
                    if (mLevel2[selectPath[index]].children.size > 0) {
                        mLevel3 = mLevel2[selectPath[index]].children
                        val view = View.inflate(context, R.layout.item_area_listview_choose, null)
                        (view.findViewById(R.id.tv_level_name) as TextView).setText(context.resources.getString(R.string.txt_three_partition))
                        (view.findViewById(R.id.gridView) as NoneScrollGridView).setAdapter(mTxtChooseAdapter3)
                        ll_add.addView(view)
                        mTxtChooseAdapter3.setData(-1, mLevel3)
                    }
                } else if (index == 2) {
                    // Same step for level three: the stored index is checked, and a non-empty
                    // children list becomes mLevel4 with a fresh row.
                    mTxtChooseAdapter3.setData(selectPath[index], mLevel3)
                    if (chooseType == 1) {
                        groupId = mLevel3[selectPath[index]].context?.id
                    } else {
                        areaId = mLevel3[selectPath[index]].context?.id
                    }
                    areaName = mLevel3[selectPath[index]].context?.name
                    if (mLevel3[selectPath[index]].children.size > 0) {
                        mLevel4 = mLevel3[selectPath[index]].children
                        val view = View.inflate(context, R.layout.item_area_listview_choose, null)
                        (view.findViewById(R.id.tv_level_name) as TextView).setText(context.resources.getString(R.string.txt_four_partition))
                        (view.findViewById(R.id.gridView) as NoneScrollGridView).setAdapter(mTxtChooseAdapter4)
                        ll_add.addView(view)
                        mTxtChooseAdapter4.setData(-1, mLevel4)
                    }
                } else if (index == 3) {
                    // Level four: checks the stored index and opens level five when the entry has
                    // children.
                    mTxtChooseAdapter4.setData(selectPath[index], mLevel4)
                    if (chooseType == 1) {
                        groupId = mLevel4[selectPath[index]].context?.id
                    } else {
                        areaId = mLevel4[selectPath[index]].context?.id
                    }
                    areaName = mLevel4[selectPath[index]].context?.name
                    if (mLevel4[selectPath[index]].children.size > 0) {
                        mLevel5 = mLevel4[selectPath[index]].children
                        val view = View.inflate(context, R.layout.item_area_listview_choose, null)
                        (view.findViewById(R.id.tv_level_name) as TextView).setText(context.resources.getString(R.string.txt_five_partition))
                        (view.findViewById(R.id.gridView) as NoneScrollGridView).setAdapter(mTxtChooseAdapter5)
                        ll_add.addView(view)
                        mTxtChooseAdapter5.setData(-1, mLevel5)
                    }
                } else if (index == 4) {
                    // Level five: checks the stored index and opens level six when the entry has
                    // children.
                    mTxtChooseAdapter5.setData(selectPath[index], mLevel5)
                    if (chooseType == 1) {
                        groupId = mLevel5[selectPath[index]].context?.id
                    } else {
                        areaId = mLevel5[selectPath[index]].context?.id
                    }
                    areaName = mLevel5[selectPath[index]].context?.name
                    if (mLevel5[selectPath[index]].children.size > 0) {
                        mLevel6 = mLevel5[selectPath[index]].children
                        val view = View.inflate(context, R.layout.item_area_listview_choose, null)
                        (view.findViewById(R.id.tv_level_name) as TextView).setText(context.resources.getString(R.string.txt_six_partition))
                        (view.findViewById(R.id.gridView) as NoneScrollGridView).setAdapter(
                                mTxtChooseAdapter6)
                        ll_add.addView(view)
                        mTxtChooseAdapter6.setData(-1, mLevel6)
                    }
                } else if (index == 5) {
                    // Level six is the deepest level, so it only records the selection and never
                    // adds a row.
                    mTxtChooseAdapter6.setData(selectPath[index], mLevel6)
                    if (chooseType == 1) {
                        groupId = mLevel6[selectPath[index]].context?.id
                    } else {
                        areaId = mLevel6[selectPath[index]].context?.id
                    }
                    areaName = mLevel6[selectPath[index]].context?.name
                }
            }
            // Tap listeners are attached only after all rows exist, because setClick captures the
            // rows present when it runs.
            setClick()
        }
    }

    // Reloads mLevel1 in place, so mTxtChooseAdapter1, which holds this same list object, shows
    // the new entries after setData. Either branch leaves the "all" entry at index 0 and checked.
    private fun initData(type: Int) {//初始化第一级列表
        if (type == 1) {
            // Highlights the area tab with the theme color and greys the barrio tab; the else
            // branch does the reverse.
            btn_custom.setBackgorundColor(context.resources.getColor(R.color.theme_color))
            btn_custom.setTextColor(context.resources.getColor(R.color.white))
            btn_barrio.setBackgorundColor(context.resources.getColor(R.color.common_bg_color))
            btn_barrio.setTextColor(context.resources.getColor(R.color.app_text_gray))
            mLevel1.clear()
            for (bean in DataManager.getInstance().getAreaList()) {
                // Only area entries with a non-empty id are kept; the barrio branch below adds its
                // list without this filter.
                if (!TextUtils.isEmpty(bean.context?.id)) {
                    mLevel1.add(bean)
                }
            }
            // The "all" entry goes in front after filtering, which shifts every real entry one
            // index up. For example, with two area entries the level-one list becomes [all, first,
            // second].
            mLevel1.add(0, addAreaListModel())
            mTxtChooseAdapter1.setData(0, mLevel1)
        } else {
            btn_custom.setBackgorundColor(context.resources.getColor(R.color.common_bg_color))
            btn_custom.setTextColor(context.resources.getColor(R.color.app_text_gray))
            btn_barrio.setBackgorundColor(context.resources.getColor(R.color.theme_color))
            btn_barrio.setTextColor(context.resources.getColor(R.color.white))
            mLevel1.clear()
            mLevel1.addAll(DataManager.getInstance().areabarrioList)
            mLevel1.add(0, addAreaListModel())
            mTxtChooseAdapter1.setData(0, mLevel1)
        }

        // The path is reset to [0], the "all" entry, whatever path was held before.
        areaSelectPath.clear()
        areaSelectPath.add(0)
    }

    /**
     * 动态添加一条栏目
     */
    private fun addItem() {
        // Rows are only appended, so a child count of n means levels 1 to n are shown and the new
        // row is level n + 1; with six rows already present nothing is added.
        when (ll_add.getChildCount()) {
            0 -> {
                val view = View.inflate(context, R.layout.item_area_listview_choose, null)
                (view.findViewById(R.id.tv_level_name) as TextView).setText(context.resources.getString(R.string.txt_one_partition))
                (view.findViewById(R.id.gridView) as NoneScrollGridView).setAdapter(mTxtChooseAdapter1)
                ll_add.addView(view)
            }
            1 -> {
                val view = View.inflate(context, R.layout.item_area_listview_choose, null)
                (view.findViewById(R.id.tv_level_name) as TextView).setText(context.resources.getString(R.string.txt_two_partition))
                (view.findViewById(R.id.gridView) as NoneScrollGridView).setAdapter(mTxtChooseAdapter2)
                ll_add.addView(view)
            }
            2 -> {
                val view = View.inflate(context, R.layout.item_area_listview_choose, null)
                (view.findViewById(R.id.tv_level_name) as TextView).setText(context.resources.getString(R.string.txt_three_partition))
                (view.findViewById(R.id.gridView) as NoneScrollGridView).setAdapter(mTxtChooseAdapter3)
                ll_add.addView(view)
            }
            3 -> {
                val view = View.inflate(context, R.layout.item_area_listview_choose, null)
                (view.findViewById(R.id.tv_level_name) as TextView).setText(context.resources.getString(R.string.txt_four_partition))
                (view.findViewById(R.id.gridView) as NoneScrollGridView).setAdapter(mTxtChooseAdapter4)
                ll_add.addView(view)
            }
            4 -> {
                val view = View.inflate(context, R.layout.item_area_listview_choose, null)
                (view.findViewById(R.id.tv_level_name) as TextView).setText(context.resources.getString(R.string.txt_five_partition))
                (view.findViewById(R.id.gridView) as NoneScrollGridView).setAdapter(mTxtChooseAdapter5)
                ll_add.addView(view)
            }
            5 -> {
                val view = View.inflate(context, R.layout.item_area_listview_choose, null)
                (view.findViewById(R.id.tv_level_name) as TextView).setText(context.resources.getString(R.string.txt_six_partition))
                (view.findViewById(R.id.gridView) as NoneScrollGridView).setAdapter(
                        mTxtChooseAdapter6)
                ll_add.addView(view)
            }
        }
        // Listeners are rebuilt after every append, so the new row gets its tap handling and the
        // handlers of earlier rows can reach it when they remove deeper rows.
        setClick()
    }

    /**
     * 给Item添加监听
     */
    private fun setClick() {
        // Each onItemClick below captures these locals, and Kotlin shares captured vars by
        // reference, so row one's handler sees item2 to item6 even though the loop assigns them
        // after it. Each setClick call makes a fresh set, which is why the listeners are replaced
        // after each change to the rows.
        var item1: View? = null
        var item2: View? = null
        var item3: View? = null
        var item4: View? = null
        var item5: View? = null
        var item6: View? = null
        // The child index is taken as the level, which holds while rows are only appended and
        // removed from the end.
        for (index in 0 until ll_add.getChildCount()) {
            when (index) {
                0 -> {
                    item1 = ll_add.getChildAt(index)
                    (item1!!.findViewById(
                            R.id.gridView) as NoneScrollGridView).setOnItemClickListener(
                            object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int,
                                                         id: Long) {
                                    // Checks the tapped entry in row one before the deeper rows
                                    // are rebuilt.
                                    mTxtChooseAdapter1.setData(position, mLevel1)
                                    // Removes every deeper row before a new level two is added, so
                                    // addItem sees one child and appends level two.
                                    ll_add.removeView(item2)
                                    ll_add.removeView(item3)
                                    ll_add.removeView(item4)
                                    ll_add.removeView(item5)
                                    ll_add.removeView(item6)
                                    // The "all" entry has an empty children list, so tapping it
                                    // shows no second row.
                                    if (mLevel1[position].children.size > 0) {
                                        mLevel2 = mLevel1[position].children
                                        if (mLevel2.size > 0) {
                                            addItem()
                                            mTxtChooseAdapter2.setData(-1, mLevel2)
                                        }
                                    }
                                    if (chooseType == 1) {
                                        // Uses a non-null assertion, unlike the deeper levels,
                                        // which use a safe call.
                                        groupId = mLevel1[position].context!!.id
                                    } else {
                                        areaId = mLevel1[position].context!!.id
                                    }
                                    areaName = mLevel1[position].context?.name
                                    // A tap on level one starts a new path holding only this
                                    // index.
                                    areaSelectPath.clear()
                                    areaSelectPath.add(position)
                                }
                            }
                    )
                }
                1 -> {
                    item2 = ll_add.getChildAt(index)
                    (item2!!.findViewById(
                            R.id.gridView) as NoneScrollGridView).setOnItemClickListener(
                            object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int,
                                                         id: Long) {
                                    // Level two follows the pattern of level one, one step deeper:
                                    // check the entry, drop rows three to six, then open level
                                    // three if there are children.
                                    mTxtChooseAdapter2.setData(position, mLevel2)
                                    ll_add.removeView(item3)
                                    ll_add.removeView(item4)
                                    ll_add.removeView(item5)
                                    ll_add.removeView(item6)
                                    if (mLevel2[position].children.size > 0) {
                                        mLevel3 = mLevel2[position].children
                                        if (mLevel3.size > 0) {
                                            addItem()
                                            mTxtChooseAdapter3.setData(-1, mLevel3)
                                        }
                                    }
                                    if (chooseType == 1) {
                                        groupId = mLevel2[position].context?.id
                                    } else {
                                        areaId = mLevel2[position].context?.id
                                    }
                                    areaName = mLevel2[position].context?.name
                                    // The path keeps the indices of the levels above, in the same
                                    // list, and appends this level's index. Each later level does
                                    // the same with a longer prefix (2, 3, 4, 5), so the path
                                    // length always equals the depth of the tapped row.
                                    areaSelectPath.subList(1, areaSelectPath.size).clear()
                                    areaSelectPath.add(position)
                                }

                            }
                    )
                }
                // Level-three row handler; it keeps the first two path entries.
                2 -> {
                    item3 = ll_add.getChildAt(index)
                    (item3!!.findViewById(
                            R.id.gridView) as NoneScrollGridView).setOnItemClickListener(
                            object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int,
                                                         id: Long) {
                                    // Marks the tapped entry as the checked one in row three.
                                    mTxtChooseAdapter3.setData(position, mLevel3)
                                    // Drops rows four to six before addItem runs, so that it sees
                                    // three children and appends level four.
                                    ll_add.removeView(item4)
                                    ll_add.removeView(item5)
                                    ll_add.removeView(item6)
                                    if (mLevel3[position].children.size > 0) {

                                        mLevel4 = mLevel3[position].children
                                        if (mLevel4.size > 0) {
                                            addItem()
                                            mTxtChooseAdapter4.setData(-1, mLevel4)
                                        }
                                    }
                                    if (chooseType == 1) {
                                        groupId = mLevel3[position].context?.id
                                    } else {
                                        areaId = mLevel3[position].context?.id
                                    }
                                    areaName = mLevel3[position].context?.name
                                    // Example: with path [1, 3, 0, 2], tapping index 4 here clears
                                    // from index 2 on, giving [1, 3], then appends 4 to give [1,
                                    // 3, 4].
                                    areaSelectPath.subList(2, areaSelectPath.size).clear()
                                    areaSelectPath.add(position)
                                }

                            }
                    )
                }
                // Level-four row handler; it keeps the first three path entries and can open level
                // five.
                3 -> {
                    item4 = ll_add.getChildAt(index)
                    (item4!!.findViewById(
                            R.id.gridView) as NoneScrollGridView).setOnItemClickListener(
                            object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int,
                                                         id: Long) {
                                    // Marks the tapped entry as the checked one in row four.
                                    mTxtChooseAdapter4.setData(position, mLevel4)
                                    // Drops rows five and six, so that addItem sees four children
                                    // and appends level five.
                                    ll_add.removeView(item5)
                                    ll_add.removeView(item6)
                                    if (mLevel4[position].children.size > 0) {
                                        mLevel5 = mLevel4[position].children
                                        if (mLevel5.size > 0) {
                                            addItem()
                                            mTxtChooseAdapter5.setData(-1, mLevel5)
                                        }
                                    }
                                    if (chooseType == 1) {
                                        groupId = mLevel4[position].context?.id
                                    } else {
                                        areaId = mLevel4[position].context?.id
                                    }
                                    areaName = mLevel4[position].context?.name
                                    // Example: with path [0, 2, 1] and the tapped index 5, nothing
                                    // is cleared from index 3 on, and the path becomes [0, 2, 1,
                                    // 5].
                                    areaSelectPath.subList(3, areaSelectPath.size).clear()
                                    areaSelectPath.add(position)
                                }

                            }
                    )
                }
                // Level-five row handler; it can open the sixth and last level.
                4 -> {
                    item5 = ll_add.getChildAt(index)
                    (item5!!.findViewById(
                            R.id.gridView) as NoneScrollGridView).setOnItemClickListener(
                            object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int,
                                                         id: Long) {
                                    // Marks the tapped entry as the checked one in row five.
                                    mTxtChooseAdapter5.setData(position, mLevel5)
                                    // Only row six can lie below, so it is the only row removed.
                                    ll_add.removeView(item6)
                                    if (mLevel5[position].children.size > 0) {
                                        mLevel6 = mLevel5[position].children
                                        if (mLevel6.size > 0) {
                                            addItem()
                                            mTxtChooseAdapter6.setData(-1, mLevel6)
                                        }
                                    }
                                    if (chooseType == 1) {
                                        groupId = mLevel5[position].context?.id
                                    } else {
                                        areaId = mLevel5[position].context?.id
                                    }
                                    areaName = mLevel5[position].context?.name
                                    // Keeps the first four path entries and appends this tap,
                                    // giving a path of length five.
                                    areaSelectPath.subList(4, areaSelectPath.size).clear()
                                    areaSelectPath.add(position)
                                }

                            }
                    )
                }
                // Level-six row handler; there is no deeper level, so it removes and adds no rows.
                5 -> {
                    item6 = ll_add.getChildAt(index)
                    (item6!!.findViewById(
                            R.id.gridView) as NoneScrollGridView).setOnItemClickListener(
                            object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int,
                                                         id: Long) {
                                    // Marks the tapped entry as the checked one in row six.
                                    mTxtChooseAdapter6.setData(position, mLevel6)
                                    if (chooseType == 1) {
                                        groupId = mLevel6[position].context?.id
                                    } else {
                                        areaId = mLevel6[position].context?.id
                                    }
                                    areaName = mLevel6[position].context?.name
                                    // Keeps the first five path entries, so a repeated tap at this
                                    // level replaces the sixth entry instead of growing the path.
                                    areaSelectPath.subList(5, areaSelectPath.size).clear()
                                    areaSelectPath.add(position)
                                }

                            }
                    )
                }
            }
        }
    }

    // Builds the "all" entry that heads level one: it has a localized name, no id set here, and an
    // empty children list, so selecting it never opens a deeper level.
    private fun addAreaListModel(): AreaListModel {
        val model = AreaListModel()
        val bean = AreaListModel.AreaListBean()
        bean.name = resources.getString(R.string.txt_all)
        val list = ArrayList<AreaListModel>()
        model.context = bean
        model.children = list
        return model
    }

    /**
     * 初始化点击事件
     */
    private fun initClick() {
        // Sends groupId whichever mode is active, so in mode 2, where taps write areaId, the
        // listener receives an empty string unless groupId was set earlier.
        btn_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (areaChangeListener != null) {
                    areaChangeListener?.areaSelect(groupId ?: "", areaName ?: "", areaSelectPath)
                }
            }

        })
        // Reset returns the picker to level one with "all" checked, without reloading data or
        // changing chooseType.
        btn_reset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                removeView()
            }

        })
        // Switches to the area source: removeView clears the deeper rows and the selection, then
        // setType reloads mLevel1, checks "all" and resets the path to [0].
        btn_custom.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                chooseType = 1
                removeView()
                // Runs before mLevel1 is refilled; setType checks index 0 again afterward.
                mTxtChooseAdapter1.setData(0, mLevel1)
                setType(chooseType)
            }

        })
        // Switches to the barrio source the same way, after which taps write areaId instead of
        // groupId.
        btn_barrio.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                chooseType = 2
                removeView()
                setType(chooseType)
            }

        })
    }

    /**
     * 删除除第一条外的子View
     */
    private fun removeView() {
        // All five rows are looked up before any is removed, because removing a child shifts the
        // later children's indices down; getChildAt gives null for a position with no row.
        val view2 = ll_add.getChildAt(1)
        val view3 = ll_add.getChildAt(2)
        val view4 = ll_add.getChildAt(3)
        val view5 = ll_add.getChildAt(4)
        val view6 = ll_add.getChildAt(5)
        ll_add.removeView(view2)
        ll_add.removeView(view3)
        ll_add.removeView(view4)
        ll_add.removeView(view5)
        ll_add.removeView(view6)

        // Checks the "all" entry again and clears the ids, the name and the path, so that a
        // confirm right after a reset reports empty values and the path [0].
        mTxtChooseAdapter1.setData(0, mLevel1)
        areaId = null
        groupId = null
        areaName = null
        areaSelectPath.clear()
        areaSelectPath.add(0)
    }

    /**
     * 初始化设置区域类型
     */
    private fun setType(type: Int) {
        // Loads level one for the given mode and resets the path; it adds no rows.
        initData(type)
    }

    // Inner class, so it can read the widget's resources; each instance serves one level's grid,
    // and a widget holds six of them.
    inner class TxtChooseAdapter : BaseAdapter() {
        private var mDatas = ArrayList<AreaListModel>()
        /**
         * Position drawn as checked; -1 matches no row, so a newly opened level shows nothing
         * selected.
         */
        var index = 0
        /**
         * These hold the view and holder from the most recent getView call and are overwritten on
         * each call.
         */
        var baseView: View? = null
        var myHolder: ViewHolder? = null

        override fun getCount(): Int {
            return mDatas.size
        }

        /**
         * Taps are handled by position against the level lists, not through getItem or getItemId.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Keeps a reference to the given list, not a copy, so changes made to it later show up on
         * the next redraw.
         */
        fun setData(position: Int, mDatas: ArrayList<AreaListModel>) {
            this.index = position
            this.mDatas = mDatas
            notifyDataSetChanged()
        }

        override fun getView(
                position: Int,
                convertView: View?,
                parent: ViewGroup?
        ): View? {
            // A new row is inflated and tagged with its holder; a recycled row gets its holder
            // back from the tag.
            if (convertView == null) {
                myHolder = ViewHolder()
                baseView = parent?.adapterInflate(R.layout.item_group)
                if (myHolder != null) {
                    myHolder!!.cbName = baseView?.let { it.findViewById<View>(R.id.cb_name) as CheckBox }
                }
                baseView?.tag = myHolder
            } else {
                baseView = convertView
                myHolder = baseView?.tag as ViewHolder
            }
            // Throws when position is past the end of the list, so setData must receive the list
            // the grid is showing.
            val bean = mDatas[position]
            myHolder?.cbName!!.text = bean.context?.name
            // Not clickable, so a tap on the checkbox is handled by the grid's item click
            // listener, and the checked state comes only from index.
            myHolder?.cbName!!.isClickable = false
            // Only the row whose position equals index is checked, so at most one entry per level
            // appears selected.
            myHolder?.cbName!!.isChecked = (index == position)

            return baseView
        }

        /**
         * Holds the row's checkbox so that recycled rows skip findViewById.
         */
        inner class ViewHolder {
            var cbName: CheckBox? = null
        }
    }

    // Implemented by the screen hosting the picker to receive the chosen id, the chosen name and
    // the list of indices per level when confirm is pressed.
    interface AreaChangeListener {
        fun areaSelect(groupId: String, groupName: String, selectPath: MutableList<Int>)
    }
}
