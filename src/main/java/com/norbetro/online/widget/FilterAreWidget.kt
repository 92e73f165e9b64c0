/*
 * Shows a cascading picker of up to six levels of area entries, each level a titled grid appended
 * to ll_add, and stores the id of the last picked entry in groupId when chooseType is 1 or in
 * areaId otherwise. initData fills the first level from DataManager and puts an "all" entry in
 * front. A click in any level's grid marks that cell, removes every deeper level and, when the
 * picked entry has children, calls addItem to append the next level, which then calls setClick to
 * rebind every level's listener. List N and adapter N back the grid at child index N-1 of ll_add.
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
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.area_filter_widget_view.view.*
import kotlinx.android.synthetic.main.item_area_listview_choose.view.*
import org.jetbrains.anko.textColor

class FilterAreWidget : LinearLayout {


    //通过区域进行查询传电区域id，
    //通过组团id进行查询转入组团id
    var areaId: String? = null
    var groupId: String? = null


    /**
     * mLevel1 is rebuilt by initData; mLevel2 to mLevel6 are reassigned to the children list of
     * the entry picked one level up, so they refer to that same list instead of holding a copy.
     */
    private var mLevel1 = ArrayList<AreaListModel>()
    private var mLevel2 = ArrayList<AreaListModel>()
    private var mLevel3 = ArrayList<AreaListModel>()
    private var mLevel4 = ArrayList<AreaListModel>()
    private var mLevel5 = ArrayList<AreaListModel>()
    private var mLevel6 = ArrayList<AreaListModel>()

    /**
     * Each adapter is created once and reused: whenever level N is added again, addItem attaches
     * adapter N to a freshly inflated grid, and setData swaps its list and checked position.
     */
    private var mTxtChooseAdapter1 = TxtChooseAdapter()
    private var mTxtChooseAdapter2 = TxtChooseAdapter()
    private var mTxtChooseAdapter3 = TxtChooseAdapter()
    private var mTxtChooseAdapter4 = TxtChooseAdapter()
    private var mTxtChooseAdapter5 = TxtChooseAdapter()
    private var mTxtChooseAdapter6 = TxtChooseAdapter()

    /**
     * 1 selects the area list source and routes picks into groupId; any other value selects
     * areabarrioList and routes picks into areaId.
     */
    var chooseType = 1


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The shorter constructors delegate here, so initView runs however the widget is created.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Inflation must come first because addItem, initData and initClick reach ll_add and the
     * buttons through it; addItem runs while ll_add is empty, so it builds the first-level grid
     * that initData then fills.
     */
    private fun initView() {
        widgetInflate(R.layout.area_filter_widget_view)
        addItem()
        chooseType = 1
        setType(chooseType)
        initClick()

    }

    /**
     * Hides the btn_barrio switch, so the user can no longer reach chooseType 2 through it.
     */
    fun setvisibility() {
        btn_barrio.visibility = View.GONE
    }

    /**
     * Hides the re and ll views of the inflated layout; the picker levels and the stored ids are
     * left as they are.
     */
    fun setTimecaptrueVis() {
        re.visibility = View.GONE
        ll.visibility = View.GONE
    }

    /**
     * Type 1 highlights btn_custom and fills level one from the area list, skipping entries whose
     * context id is null or empty; any other type highlights btn_barrio and copies areabarrioList
     * without filtering. Both paths put the "all" entry at index 0 and check it, so three usable
     * source entries give a four-cell grid with cell 0 selected.
     */
    private fun initData(type: Int) {
        if (type == 1) {
            btn_custom.setBackgorundColor(ContextCompat.getColor(context, R.color.theme_color))
            btn_custom.textColor = ContextCompat.getColor(context, R.color.white)
            btn_barrio.textColor = ContextCompat.getColor(context, R.color.app_text_gray)
            btn_barrio.setBackgorundColor(ContextCompat.getColor(context, R.color.common_bg_color))

            mLevel1.clear()
            DataManager.instance.getAreaList().forEach {
                if (!TextUtils.isEmpty(it.context?.id)) {
                    mLevel1.add(it)
                }
            }

            //添加全部区域
            mLevel1.add(0, addAreaListModel())
            mTxtChooseAdapter1.setData(0, mLevel1)
        } else {

            btn_custom.setBackgorundColor(ContextCompat.getColor(context, R.color.common_bg_color))
            btn_custom.textColor = ContextCompat.getColor(context, R.color.app_text_gray)
            btn_barrio.setBackgorundColor(ContextCompat.getColor(context, R.color.theme_color))
            btn_barrio.textColor = ContextCompat.getColor(context, R.color.white)

            mLevel1.clear()
            mLevel1.addAll(DataManager.instance.areabarrioList)
            //添加全部区域
            mLevel1.add(0, addAreaListModel())
            mTxtChooseAdapter1.setData(0, mLevel1)
        }
    }

    /**
     * Appends only the next level, chosen by how many level views ll_add holds: with 2 children it
     * inflates the third-level grid, titles it and attaches mTxtChooseAdapter3. With 6 or more
     * children nothing is added. setClick runs in every case, so the new grid gets a listener and
     * the older listeners learn its reference.
     */
    private fun addItem() {
        when (ll_add.childCount) {
            0 -> {
                val addView1 = View.inflate(context, R.layout.item_area_listview_choose, null)
                addView1.tv_level_name.text = context.resources.getString(R.string.txt_one_partition)
                addView1.gridView.adapter = mTxtChooseAdapter1
                ll_add.addView(addView1)
            }
            1 -> {
                val addView2 = View.inflate(context, R.layout.item_area_listview_choose, null)
                addView2.tv_level_name.text = context.resources.getString(R.string.txt_two_partition)
                addView2.gridView.adapter = mTxtChooseAdapter2
                ll_add.addView(addView2)
            }
            2 -> {
                val addView3 = View.inflate(context, R.layout.item_area_listview_choose, null)
                addView3.tv_level_name.text = context.resources.getString(R.string.txt_three_partition)
                addView3.gridView.adapter = mTxtChooseAdapter3
                ll_add.addView(addView3)
            }
            3 -> {
                val addView4 = View.inflate(context, R.layout.item_area_listview_choose, null)
                addView4.tv_level_name.text = context.resources.getString(R.string.txt_four_partition)
                addView4.gridView.adapter = mTxtChooseAdapter4
                ll_add.addView(addView4)
            }
            4 -> {
                val addView5 = View.inflate(context, R.layout.item_area_listview_choose, null)
                addView5.tv_level_name.text = context.resources.getString(R.string.txt_five_partition)
                addView5.gridView.adapter = mTxtChooseAdapter5
                ll_add.addView(addView5)
            }
            5 -> {
                val addView6 = View.inflate(context, R.layout.item_area_listview_choose, null)
                addView6.tv_level_name.text = context.resources.getString(R.string.txt_six_partition)
                addView6.gridView.adapter = mTxtChooseAdapter6
                ll_add.addView(addView6)
            }
        }
        setClick()
    }

    /**
     * Each listener captures the local childAt variables by reference, not their current value, so
     * the level-one listener set in the first iteration still sees childAt2 to childAt6 as
     * assigned by later iterations of this same pass.
     */
    private fun setClick() {
        // 各级view在本次设置时的引用，供点击时移除下级view
        var childAt2: View? = null
        var childAt3: View? = null
        var childAt4: View? = null
        var childAt5: View? = null
        var childAt6: View? = null
        // The count is read once, before any listener can add or remove views.
        val count = ll_add.childCount
        for (i in 0 until count) {
            when (i) {
                0 -> {
                    val index0 = ll_add.getChildAt(i)
                    index0.gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                        override fun onItemClick(p0: AdapterView<*>?, p1: View?, ii: Int, p3: Long) {
                            // 刷新一级view
                            mTxtChooseAdapter1.setData(ii, mLevel1)
                            //移除二级到六级区域
                            ll_add.removeView(childAt2)
                            ll_add.removeView(childAt3)
                            ll_add.removeView(childAt4)
                            ll_add.removeView(childAt5)
                            ll_add.removeView(childAt6)
                            //有子集团，就添加二级view
                            if (mLevel1[ii].children.size > 0) {
                                mLevel2 = mLevel1[ii].children
                                if (mLevel2.size > 0) {
                                    addItem()
                                    // -1 matches no position, so the new level appears with no
                                    // cell checked until the user picks one.
                                    mTxtChooseAdapter2.setData(-1, mLevel2)
                                }
                            }
                            // Every pick overwrites the id, including one that opens a deeper
                            // level, so the stored value is the id of the entry clicked last.
                            // Picking "all" stores its context id, which addAreaListModel never
                            // sets.
                            if (chooseType == 1) {
                                groupId = mLevel1[ii].context?.id
                            } else {
                                areaId = mLevel1[ii].context?.id
                            }
                        }
                    })
                }
                1 -> {
                    val index1 = ll_add.getChildAt(i)
                    // Kept so the level-one listener, which reads this variable, can remove this
                    // grid when level one is clicked again.
                    childAt2 = index1
                    index1.gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                        override fun onItemClick(p0: AdapterView<*>?, p1: View?, ii: Int, p3: Long) {
                            // 刷新二级view
                            mTxtChooseAdapter2.setData(ii, mLevel2)
                            //移除三级到六级组团
                            ll_add.removeView(childAt3)
                            ll_add.removeView(childAt4)
                            ll_add.removeView(childAt5)
                            ll_add.removeView(childAt6)
                            //有子集团，就添加三级view
                            if (mLevel2[ii].children.size > 0) {
                                mLevel3 = mLevel2[ii].children
                                if (mLevel3.size > 0) {
                                    addItem()
                                    mTxtChooseAdapter3.setData(-1, mLevel3)
                                }
                            }
                            if (chooseType == 1) {
                                groupId = mLevel2[ii].context?.id
                            } else {
                                areaId = mLevel2[ii].context?.id
                            }
                        }
                    })
                }
                2 -> {
                    val index2 = ll_add.getChildAt(i)
                    childAt3 = index2
                    index2.gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                        override fun onItemClick(p0: AdapterView<*>?, p1: View?, ii: Int, p3: Long) {
                            // 刷新三级view
                            mTxtChooseAdapter3.setData(ii, mLevel3)
                            //移除四级到六级组团
                            ll_add.removeView(childAt4)
                            ll_add.removeView(childAt5)
                            ll_add.removeView(childAt6)
                            //有子集团，就添加四级view
                            if (mLevel3[ii].children.size > 0) {
                                mLevel4 = mLevel3[ii].children
                                if (mLevel4.size > 0) {
                                    addItem()
                                    mTxtChooseAdapter4.setData(-1, mLevel4)
                                }
                            }
                            if (chooseType == 1) {
                                groupId = mLevel3[ii].context?.id
                            } else {
                                areaId = mLevel3[ii].context?.id
                            }
                        }
                    })
                }
                3 -> {
                    val index3 = ll_add.getChildAt(i)
                    childAt4 = index3
                    index3.gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                        override fun onItemClick(p0: AdapterView<*>?, p1: View?, ii: Int, p3: Long) {
                            // 刷新四级view
                            mTxtChooseAdapter4.setData(ii, mLevel4)
                            //移除5，6级组团
                            ll_add.removeView(childAt5)
                            ll_add.removeView(childAt6)
                            //有子集团，就添加五级view
                            if (mLevel4[ii].children.size > 0) {
                                mLevel5 = mLevel4[ii].children
                                if (mLevel5.size > 0) {
                                    addItem()
                                    mTxtChooseAdapter5.setData(-1, mLevel5)
                                }
                            }
                            if (chooseType == 1) {
                                groupId = mLevel4[ii].context?.id
                            } else {
                                areaId = mLevel4[ii].context?.id
                            }
                        }
                    })
                }
                4 -> {
                    val index4 = ll_add.getChildAt(i)
                    childAt5 = index4
                    index4.gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                        override fun onItemClick(p0: AdapterView<*>?, p1: View?, ii: Int, p3: Long) {
                            // 刷新五级view
                            mTxtChooseAdapter5.setData(ii, mLevel5)
                            // Only level six can lie below level five, so it is the only view
                            // removed here.
                            ll_add.removeView(childAt6)
                            //有子集团，就添加六级view
                            if (mLevel5[ii].children.size > 0) {
                                mLevel6 = mLevel5[ii].children
                                if (mLevel6.size > 0) {
                                    addItem()
                                    mTxtChooseAdapter6.setData(-1, mLevel6)
                                }
                            }
                            if (chooseType == 1) {
                                groupId = mLevel5[ii].context?.id
                            } else {
                                areaId = mLevel5[ii].context?.id
                            }
                        }
                    })
                }
                5 -> {
                    val index5 = ll_add.getChildAt(i)
                    childAt6 = index5
                    index5.gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                        override fun onItemClick(p0: AdapterView<*>?, p1: View?, ii: Int, p3: Long) {
                            // 刷新六级view
                            mTxtChooseAdapter6.setData(ii, mLevel6)

                            if (chooseType == 1) {
                                groupId = mLevel6[ii].context?.id
                            } else {
                                areaId = mLevel6[ii].context?.id
                            }
                        }
                    })
                }
            }
        }


    }

    /**
     * Builds the leading "all" entry: only its name is set, from txt_all, and its children list is
     * new and empty, so it never opens a deeper level.
     */
    private fun addAreaListModel(): AreaListModel {
        val mAreaListModel = AreaListModel()
        val areaListBean = AreaListModel.AreaListBean()
        areaListBean.name = findStrByResId(R.string.txt_all)
        val areaList = ArrayList<AreaListModel>()
        mAreaListModel.context = areaListBean
        mAreaListModel.children = areaList
        return mAreaListModel
    }

    private fun initClick() {
        // Either button resets the view to the all entry, so it clears both ids and no hidden
        // choice carries over.
        btn_custom.setOnClickListener {
            chooseType = 1
            areaId = null
            groupId = null
            reMoveView()
            setType(chooseType)
        }
        btn_barrio.setOnClickListener {
            chooseType = 2
            areaId = null
            groupId = null
            reMoveView()
            setType(chooseType)
        }
    }

    /**
     * Returns to the chooseType 1 source with level one alone and its first cell checked, as after
     * initView, and clears both ids; setType does not read the ids, so clearing them afterwards
     * gives the same result.
     */
    fun resetData() {
        chooseType = 1
        reMoveView()
        setType(chooseType)
        areaId = null
        groupId = null
    }

    /**
     * All five deeper views are fetched before any removal because each removal shifts the later
     * indices down; with three children, getChildAt(3) to getChildAt(5) return null. The setData
     * call rechecks cell 0 on the current mLevel1, which setType then rebuilds.
     */
    private fun reMoveView() {
        val view1 = ll_add.getChildAt(1)
        val view2 = ll_add.getChildAt(2)
        val view3 = ll_add.getChildAt(3)
        val view4 = ll_add.getChildAt(4)
        val view5 = ll_add.getChildAt(5)

        //移除一级以下的所有区域
        ll_add.removeView(view1)
        ll_add.removeView(view2)
        ll_add.removeView(view3)
        ll_add.removeView(view4)
        ll_add.removeView(view5)
        mTxtChooseAdapter1.setData(0, mLevel1)
    }

    private fun setType(type: Int) {
        initData(type)
    }


    /**
     * Backs one level's grid; it shows mDatas and checks only the cell at index.
     */
    inner class TxtChooseAdapter : BaseAdapter() {
        /**
         * Position of the checked cell; setData sets it, and -1 checks no cell.
         */
        var index = 0

        var mDatas = ArrayList<AreaListModel>()

        /**
         * Hold the view and holder of the most recent getView call only.
         */
        var baseView: View? = null
        var myHolder: ViewHolder? = null

        override fun getCount(): Int {
            return mDatas.size
        }

        /**
         * Items and ids are not served through the adapter, so the click listeners index the
         * mLevel lists by position directly.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Replaces the shown list by reference and the checked position in one step, then redraws
         * the grid.
         */
        fun setData(position: Int, mDatas: ArrayList<AreaListModel>) {
            this.index = position
            this.mDatas = mDatas
            notifyDataSetChanged()
        }

        /**
         * Reuses convertView with the ViewHolder kept in its tag. The checked state is set on
         * every bind because a recycled cell keeps the previous one.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            if (convertView == null) {
                myHolder = ViewHolder()
                baseView = parent?.adapterInflate(R.layout.item_group)
                myHolder?.cbName = baseView?.run { findViewById<View>(R.id.cb_name) as CheckBox }
                baseView?.tag = myHolder
            } else {
                baseView = convertView
                myHolder = baseView?.tag as ViewHolder
            }
            val areaListModel = mDatas[position]
            myHolder?.cbName?.text = areaListModel.context?.name
            // A non-clickable CheckBox lets the touch reach the grid's item click listener, which
            // then decides the checked cell through setData.
            myHolder?.cbName?.isClickable = false
            myHolder?.cbName?.isChecked = index == position
            return baseView
        }

        inner class ViewHolder {
            var cbName: CheckBox? = null
        }

    }


}
