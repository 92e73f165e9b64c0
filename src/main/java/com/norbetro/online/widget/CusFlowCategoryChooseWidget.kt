/*
 * Shows customer-flow categories as a three-column grid of tiles, and tracks which tile is
 * selected. Each tile has a label, a main value and an optional second value. The constructor
 * inflates the layout, attaches RecAdapter to the RecyclerView and seeds placeholder tiles.
 * Callers then change the values through refreshData or refreshContent, and both rebind the whole
 * grid. The shared categoryDataList and currentChoosen drive every bind, and a tap on an
 * unselected tile notifies lis and moves the highlight.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.widgetInflate

/**
 *  客流分类选择部件
 */
class CusFlowCategoryChooseWidget : LinearLayout {
    /**
     * Assigned in initView before initData runs, so it is already set when initData and every
     * later refresh notify it.
     */
    private var recAdapter: RecAdapter? = null
    /**
     * Backing list for the adapter; a position in this list is the category index used by
     * refreshData and passed to the listener.
     */
    private var categoryDataList = ArrayList<CusFlowCategoryItem>()
    /**
     * Receives the new position when the user taps a different tile; when null, taps still move
     * the highlight but notify nobody.
     */
    var lis: OncategoryChangedListener? = null
    /**
     * Index of the highlighted tile; it starts at 0, so the first tile is selected before any tap,
     * and a change made from outside shows only at the next rebind.
     */
    var currentChoosen = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        widgetInflate(R.layout.cus_flow_category_choose)
        // Three columns, so the three seeded tiles fill one row.
        val recManager = GridLayoutManager(context, 3)
        recAdapter = RecAdapter()
        findViewById<RecyclerView>(R.id.category_recycler_view).layoutManager = recManager
        findViewById<RecyclerView>(R.id.category_recycler_view).adapter = recAdapter
        // Must run after the adapter is attached, since it ends by notifying that adapter.
        initData()
    }

    private fun initData() {
        val catItem0 = CusFlowCategoryItem()
        catItem0.describ = findStrByResId(R.string.txt_ridership_label)
        // Two placeholder lines give the traffic tile a visible second value row from the start.
        catItem0.data1 = "过：-"
        catItem0.data2 = "进：-"

        val catItem = CusFlowCategoryItem()
        catItem.describ = findStrByResId(R.string.sales_amount)
        catItem.data1 = "--"

        val catItem2 = CusFlowCategoryItem()
        catItem2.describ = findStrByResId(R.string.sales_trade)
        catItem2.data1 = "--"

        val catItem3 = CusFlowCategoryItem()
        catItem3.describ = findStrByResId(R.string.sales_conversion_rate)
        catItem3.data1 = "--"

        categoryDataList.add(catItem0)
        categoryDataList.add(catItem)
        categoryDataList.add(catItem2)
        recAdapter?.notifyDataSetChanged()
    }

    /**
     * 刷新不同的分类数据
     * @param category  Int 数据分类
     * @param content List<String> 数据内容
     */
    public fun refreshData(category: Int, content: List<String>) {
        // category is a list index, and a value outside 0 until categoryDataList.size throws; for
        // example refreshData(0, listOf("12", "30")) sets 12 as the main value and 30 as the
        // second, while refreshData(1, listOf("5")) clears the second value so its row is hidden
        // on bind.
        val item = categoryDataList[category]
        if (content.size > 1) {
            item.data2 = content[1]
        } else {
            item.data2 = null
        }
        // An empty content list throws here, after data2 has already been cleared.
        item.data1 = content[0]
        recAdapter?.notifyDataSetChanged()
    }

    public fun refreshContent(dataList: List<CusFlowCategoryItem>) {
        // Replaces all tiles at once while keeping currentChoosen, so the same index stays
        // highlighted.
        categoryDataList.clear()
        categoryDataList.addAll(dataList)
        recAdapter?.notifyDataSetChanged()
    }

    fun setCategoryChangeListener(categoryChangeLis: OncategoryChangedListener) {
        lis = categoryChangeLis
    }

    inner class RecAdapter : RecyclerView.Adapter<CategoryHolder>() {
        /**
         * Marks title text for getTxtColor, while typeData marks value text.
         */
        var typeTitle = 0
            private set
        val typeData: Int = 1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.cus_flow_category_item, parent, false)
            return CategoryHolder(view)
        }

        override fun getItemCount(): Int {
            return categoryDataList.size
        }

        override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
            val catItem = categoryDataList[position]
            // Colors, text and visibility are set on every bind because a recycled holder keeps
            // the previous tile's state.
            holder.divider?.visibility = getDividerVisiblity(position)
            holder.categoryBg?.setBackgroundColor(getBgColor(position))
            holder.categoryDescrib?.setTextColor(getTxtColor(position, typeTitle))
            holder.categoryDescrib?.text = catItem.describ
            holder.categoryData1?.setTextColor(getTxtColor(position, typeData))
            holder.categoryData2?.setTextColor(getTxtColor(position, typeData))
            // A null or empty data2 hides the second line, which is what refreshData produces for
            // single-value content.
            if (TextUtils.isEmpty(catItem.data2)) {
                holder.categoryData2?.visibility = View.GONE
            } else {
                holder.categoryData2?.visibility = View.VISIBLE
                holder.categoryData2?.text = catItem.data2
            }
            holder.categoryData1?.text = catItem.data1
            // The listener captures the bound position, and the full notifyDataSetChanged after a
            // change rebinds every tile, so both the old and new selection repaint and each
            // listener gets a fresh position.
            holder.categoryBg?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Tapping the tile that is already selected does nothing; the listener runs
                    // before currentChoosen is updated, so it can still read the old selection.
                    if (currentChoosen != position) {
                        lis?.onCategoryChanged(position)
                        currentChoosen = position
                        notifyDataSetChanged()
                    }
                }
            })
        }

        /**
         * On the selected tile all text is white against the theme background; otherwise titles
         * are #333333 and values #666666.
         */
        private fun getTxtColor(position: Int, type: Int): Int {
            if (position == currentChoosen) {
                return Color.WHITE
            } else {
                if (type == typeTitle) {
                    return Color.parseColor("#333333")
                } else {
                    return Color.parseColor("#666666")
                }
            }
        }

        private fun getBgColor(position: Int): Int {
            if (position == currentChoosen) {
                return findColorByColorId(R.color.theme_color)
            } else {
                return Color.WHITE
            }
        }

        /**
         * Hides the divider after the last tile, for example at position 2 of 3.
         */
        private fun getDividerVisiblity(position: Int): Int {
            if (position == categoryDataList.size - 1) {
                return GONE
            }
            return VISIBLE
        }
    }

    inner class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each cast requires that id to exist in cus_flow_category_item with that view type,
         * otherwise creating the holder throws.
         */
        var categoryBg: LinearLayout? = itemView.findViewById<View>(R.id.category_bg) as LinearLayout
        var categoryDescrib: TextView? = itemView.findViewById<View>(R.id.category_describ) as TextView
        var categoryData1: TextView? = itemView.findViewById<View>(R.id.content_data1) as TextView
        var categoryData2: TextView? = itemView.findViewById<View>(R.id.content_data2) as TextView
        var divider: ImageView? = itemView.findViewById<View>(R.id.divider) as ImageView
    }

    /**
     * Plain mutable model; a null or empty data2 makes a single-value tile.
     */
    class CusFlowCategoryItem {
        var describ = ""
        var data1: String? = null
        var data2: String? = null
    }

    /**
     * Called with the tapped position, which indexes the current list.
     */
    interface OncategoryChangedListener {
        fun onCategoryChanged(category: Int)
    }
}
