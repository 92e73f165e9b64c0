/*
 * Builds a horizontal bar of two to six equal-width filter cells, each with a label and a hidden
 * arrow, and thin dividers between them. initView reads the count and text size from the
 * FilterView styleable and fills three parallel lists whose positions match the cell index.
 * addPopupWindow attaches a ListPopupWindow to one cell index: it shows the arrow and the default
 * item as the label, and its callbacks update the label, call the listeners and rotate the arrow.
 * Tapping a cell toggles its popup and then calls the filter click listener. setFilterQuantity
 * rebuilds every cell, so labels and arrows set before it are reset.
 */
package com.norbetro.online.widget.filter

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norbetro.online.R
import com.norbetro.online.adapter.PopupAdapter

import org.jetbrains.anko.dip
import org.jetbrains.anko.setMargin

/**
 * 筛选栏控件，每个筛选项可关联一个弹框
 */
class FilterView(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {

    /**
     * Upper bound: a larger count from XML is clamped to it, while a larger value passed to
     * setFilterQuantity throws.
     */
    private val maxFilterNum = 6

    /**
     * Lower bound, and also the default count when the XML attribute is absent.
     */
    private val minFilterNum = 2

    /**
     * Number of cells currently built; both createPopupWindow overloads check filterPosition
     * against it.
     */
    private var filterQuantity = minFilterNum

    private val defaultTextSize = 13f

    /**
     * Used directly as the paint size in pixels, so the default of 13 means 13 px, not 13 sp.
     */
    private var filterTextSize = defaultTextSize

    /**
     * Holds one RelativeLayout per cell, without the dividers, so position i is always cell i.
     */
    private val filters: MutableList<RelativeLayout> = mutableListOf()

    /**
     * Arrow per cell, same indexing as filters; cleared and refilled together on rebuild.
     */
    private val imageViews: MutableList<ImageView> = mutableListOf()

    /**
     * Label per cell, same indexing as filters.
     */
    private val textViews: MutableList<TextView> = mutableListOf()

    /**
     * Popups keyed by cell index; a cell with no entry only calls filterViewListener when tapped.
     */
    private val popupWindows: LinkedHashMap<Int, ListPopupWindow> = linkedMapOf()

    /**
     * Receives every cell tap, whether or not the cell has a popup.
     */
    private var filterViewListener: ((view: TextView, index: Int) -> Unit)? = null

    /**
     * Bar-wide item click listener, called before the per-popup listener passed to addPopupWindow.
     */
    private var popupWindowListener: ((adapter: PopupAdapter, index: Int, position: Int) -> Unit)? = null

    /**
     * Once true, initView keeps filterQuantity instead of reading the XML count again.
     */
    private var isSetFilterQuantity: Boolean = false

    init {
        initView(attributeSet)
    }

    companion object{
        /**
         * Cell indices for filterPosition arguments; six constants for the six-cell maximum.
         */
        const val POPUP_WINDOW_index_0 = 0
        const val POPUP_WINDOW_index_1 = 1
        const val POPUP_WINDOW_index_2 = 2
        const val POPUP_WINDOW_index_3 = 3
        const val POPUP_WINDOW_index_4 = 4
        const val POPUP_WINDOW_index_5 = 5

    }


    /**
     * 初始化控件
     */
    private fun initView(attrs: AttributeSet? = null) {
        orientation = HORIZONTAL
        setBackgroundResource(R.color.white)
        // Attributes are read by position, following the comment below, not by styleable name.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FilterView)
        // 索引 1：文字大小，索引 0：筛选项数量
        if (attrs != null) filterTextSize = typedArray.getDimension(1, defaultTextSize)
        val textSize = filterTextSize
        if (!isSetFilterQuantity) {
            // Example: an XML count of 8 becomes 6, and an absent count gives 2.
            filterQuantity = typedArray.getInt(0, minFilterNum)
                .let { if (it > maxFilterNum) maxFilterNum else it }
        }
        typedArray.recycle()
        for (index in 0 until filterQuantity) {
            createFilterView(textSize, index).also { filters.add(it);addView(it) }
            // Dividers go only between cells, so 4 cells add 3 lines and 7 child views.
            if (index < filterQuantity - 1) addView(createSplitLine())
        }
    }


    fun setFilterText(text: String, filterPosition: Int) {
        // Text set here is lost when setFilterQuantity recreates the labels with the placeholder
        // text.
        if (filterPosition > filters.size - 1) throw Exception("设置出错，设置项位置超出筛选项数量")
        textViews[filterPosition].text = text
    }

    /**
     * 添加弹框点击事件 适配点击后筛选表现不同
     */
    fun addPopupWindow(
        data: List<String>, filterPosition: Int, manualPositions: List<Int>,
        defaultChecked: Int = 0, checkedIsDismiss: Boolean = true, listener: ((Int) -> Unit)? = null
    ) {
        // Items listed in manualPositions do not change the cell label when tapped.
        createPopupWindow(data, filterPosition, manualPositions, defaultChecked, checkedIsDismiss,listener)
    }

    /**
     * 添加弹框点击事件
     */
    fun addPopupWindow(
        data: List<String>, filterPosition: Int,
        defaultChecked: Int = 0, checkedIsDismiss: Boolean = true, listener: ((Int) -> Unit)? = null
    ) {
        // defaultChecked must be a valid index into data, because its item becomes the initial
        // label.
        createPopupWindow(data, filterPosition, defaultChecked, checkedIsDismiss,listener)
    }

    /**
     * 添加弹框点击事件  String 代表默认选中项
     */
    fun addPopupWindow(
        data: List<String>, filterPosition: Int,
        defaultChecked: String? = null, checkedIsDismiss: Boolean = true, listener: ((Int) -> Unit)? = null
    ) {
        // A null or absent string falls back to the first item.
        createPopupWindow(data, filterPosition, data.indexOf(defaultChecked).coerceAtLeast(0), checkedIsDismiss,listener)
    }

    /**
     * Shared body of the overloads that do not take manual positions.
     */
    private fun createPopupWindow(data: List<String>, filterPosition: Int,
                                  defaultChecked: Int, checkedIsDismiss: Boolean,
                                  listener: ((Int) -> Unit)? = null) {
        // Valid range is 0 until filterQuantity; with 3 cells, position 3 throws.
        if (filterPosition < 0 || filterQuantity <= filterPosition)
            throw Exception(
                "弹窗关联按钮错误," +
                        "初始化筛选按钮 $filterQuantity 个，" +
                        "关联的位置第 $filterPosition 个"
            )
        ListPopupWindow(context, data, defaultChecked).also { listPopupWindow ->
            listPopupWindow.setOnPopupClickListener { adapter: PopupAdapter, position: Int ->
                textViews[filterPosition].text = data[position]
                // Order on tap: the label is set first, then the bar-wide listener, then the
                // per-call listener; checkedIsDismiss is returned to ListPopupWindow.
                popupWindowListener?.invoke(adapter, filterPosition, position)
                listener?.invoke(position)
                return@setOnPopupClickListener checkedIsDismiss
            }
            // The arrow turns to 180 degrees when the popup shows and back to 0 when it hides.
            listPopupWindow.setOnShowStateListener { show ->
                arrowRotateAnimation(imageViews[filterPosition], show)
            }
            // Replaces any popup already attached at this index.
            popupWindows[filterPosition] = listPopupWindow
            // An empty data list or an out-of-range defaultChecked throws here.
            textViews[filterPosition].text = data[defaultChecked]
            imageViews[filterPosition].visibility = View.VISIBLE
        }
    }

    /**
     * Same as the overload above, except that tapping an item in manualPositions leaves the label
     * unchanged while both listeners still fire.
     */
    private fun createPopupWindow(data: List<String>, filterPosition: Int,
                                  manualPositions: List<Int>,
                                  defaultChecked: Int, checkedIsDismiss: Boolean,
                                  listener: ((Int) -> Unit)? = null) {
        if (filterPosition < 0 || filterQuantity <= filterPosition)
            throw Exception(
                "弹窗关联按钮错误," +
                        "初始化筛选按钮 $filterQuantity 个，" +
                        "关联的位置第 $filterPosition 个"
            )
        ListPopupWindow(context, data, defaultChecked).also { listPopupWindow ->
            listPopupWindow.setManualSelect(manualPositions)
            listPopupWindow.setOnPopupClickListener { adapter: PopupAdapter, position: Int ->
                if (!listPopupWindow.isManualSelect(position)) {
                    textViews[filterPosition].text = data[position]
                }
                popupWindowListener?.invoke(adapter, filterPosition, position)
                listener?.invoke(position)
                return@setOnPopupClickListener checkedIsDismiss
            }
            listPopupWindow.setOnShowStateListener { show ->
                arrowRotateAnimation(imageViews[filterPosition], show)
            }
            popupWindows[filterPosition] = listPopupWindow
            // The default label is set even when defaultChecked is one of the manual positions.
            textViews[filterPosition].text = data[defaultChecked]
            imageViews[filterPosition].visibility = View.VISIBLE
        }
    }


    /**
     * 设置筛选栏数量
     * 会重新绘制控件
     */
    fun setFilterQuantity(quantity: Int) {
        // Accepts 2 to 6 inclusive.
        if (minFilterNum > quantity || maxFilterNum < quantity)
            throw Exception("按钮数量设置错误，quantity in 2 ~ 6")
        filterQuantity = quantity
        isSetFilterQuantity = true
        // The lists must be emptied before initView, because createFilterView appends to them and
        // their indices must match the filter indices. popupWindows keeps the popups below the new
        // quantity, so those still open from their index, but arrows start hidden and labels show
        // the default text again.
        popupWindows.keys.removeAll { it >= quantity }
        removeAllViews()
        filters.clear()
        textViews.clear()
        imageViews.clear()
        // initView runs with no attributes, so filterTextSize keeps its earlier value.
        initView()
    }

    /**
     * 设置筛选栏点击事件
     * @param filterListener 参数为被点击筛选栏的 TextView 和筛选栏的索引
     */
    fun setOnFilterClickListener(filterListener: (view: TextView, index: Int) -> Unit) {
        // Replaces any previous listener.
        this.filterViewListener = filterListener
    }

    /**
     * 设置弹框子项的点击事件
     */
    fun setOnPopupClickListener(listener: (adapter: PopupAdapter, index: Int, position: Int) -> Unit) {
        this.popupWindowListener = listener
    }


    /**
     * 设置弹框的选中状态
     * @param filterPosition 弹框的位置
     * @param itemPosition   子项的位置
     */
    fun setFilterChecked(filterPosition: Int, itemPosition: Int) {
        // Does nothing if no popup is attached at filterPosition; the label comes from the
        // adapter's item, and no listener is called.
        popupWindows[filterPosition]?.popupAdapter?.apply {
            setSelect(itemPosition)
            textViews[filterPosition].text = data[itemPosition].content
        }
    }


    /**
     * 创建筛选栏
     * @param textSize 文本大小
     * @param index 筛选栏的索引
     */
    private fun createFilterView(textSize: Float, index: Int) = RelativeLayout(context).apply {
        this@FilterView.orientation = HORIZONTAL
        // Zero width with weight 1, so all cells share the bar width equally.
        layoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        gravity = Gravity.CENTER
        // Captured so the click listener can pass this cell's label.
        lateinit var textView: TextView
        LinearLayout(context).apply {
            orientation = HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            textView = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setSingleLine()
                setTextColor(ContextCompat.getColor(context, R.color.black_333333))
                paint.apply { this.textSize = textSize }
                text = "请选择"
            }
            val imageView = ImageView(context).apply {
                // Size and margin are converted from dp to pixels.
                layoutParams = (LinearLayout.LayoutParams(dip(10), dip(10))).apply {
                    leftMargin = dip(5)
                }
                setImageResource(R.mipmap.arrow_down_patrol)
                // Stays hidden until a popup is attached to this cell.
                visibility = View.GONE
            }
            // Appended in creation order, keeping list positions aligned with the loop index.
            textViews.add(textView)
            imageViews.add(imageView)
            addView(textView)
            addView(imageView)
        }.also {
            addView(it)
        }
        // The popup is looked up when the cell is tapped, so popups added after construction still
        // work.
        setOnClickListener {
            popupWindows[index]?.apply {
                // The dropdown is anchored to the whole bar, not to the tapped cell.
                if (isShowing) dismiss() else showAsDropDown(this@FilterView)
            }
            filterViewListener?.invoke(textView, index)
        }
    }

    /**
     * 箭头旋转动画
     */
    private fun arrowRotateAnimation(arrowImageView: ImageView, state: Boolean) {
        // Animates from the arrow's current rotation to the target, so quick toggles continue from
        // wherever the arrow is.
        ObjectAnimator.ofFloat(arrowImageView, "rotation", if (state) 180f else 0f).start()
    }

    private fun createSplitLine() = View(context).apply {
        // 0.5 dp wide and full height, with 10 dp margins on every side, so the line is shorter
        // than the bar.
        layoutParams = LayoutParams(context.dip(0.5f), ViewGroup.LayoutParams.MATCH_PARENT).apply {
            setMargin(context.dip(10))
        }
        // The color string is parsed again for each divider.
        setBackgroundColor(Color.parseColor("#E4E7E9"))
    }

}
