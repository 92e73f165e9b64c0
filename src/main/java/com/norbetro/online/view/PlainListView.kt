/*
 * Builds a vertical stack of child views from a PlainAdapter, asking the adapter for one view per
 * position and adding them in order, with no recycling or scrolling. Setting an adapter, or
 * calling refreshView after the adapter's data changes, clears every child and rebuilds the whole
 * list. getChildPosition reads the children's laid-out heights, so it gives useful numbers only
 * after layout.
 */
package com.norbetro.online.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.norbetro.online.util.setGone

/**
 * 功能描述：简单的列表，按适配器依次添加子View
 *
 */
class PlainListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    var mAdapter: PlainAdapter? = null
    var mOnItemClickListener: OnItemClickListener? = null

    init {
        initView()
    }

    private fun initView() {
        orientation = LinearLayout.VERTICAL
        // Runs from init before any adapter can be set, so this only clears children and passes
        // false to setGone.
        refreshView()
    }

    fun setPlainAdapter(adapter: PlainAdapter) {
        mAdapter = adapter
        refreshView()
    }

    fun refreshView() {
        removeAllViews()

        if (mAdapter != null) {
            for (i in 0 until mAdapter!!.getCount()) {
                // A null convertView is passed, so each refresh gets new views; a child without
                // layout params gets full width and wrapped height.
                val view = mAdapter!!.getView(i, null, null)
                if (view.getLayoutParams() == null) {
                    view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                }
                addView(view)
            }
        }

        // setGone receives true only when at least one child was added.
        setGone(childCount > 0)
    }


    /**
     * 获得某个位置的Item距离顶部各项上的高度
     *
     * @param position 位置坐标从0开始
     * @return 距离顶部的高度
     */
    fun getChildPosition(position: Int): Int {
        // 总的Item个数
        val itemCount = childCount
        var height = 0

        var pos = position
        // 确定需要测量的子View 的位置
        if (pos >= itemCount) {
            pos = itemCount - 1
        } else if (pos < 0) {
            pos = 0
        }

        if (pos < 0) {
            // 说明itemCount<=0，不处理
            return height
        }

        // Sums the heights of children 0 through pos inclusive, so the item's own height is
        // counted: heights 40, 60, 50 give 100 for position 1, 150 for position 9 after clamping,
        // and 0 when there are no children.
        for (i in 0..pos) {
            val childView = getChildAt(i)
            height += childView.height
        }

        return height
    }


    abstract class PlainAdapter {
        /**
         * Protected so concrete adapters can reach the listener from the views they build in
         * getView.
         */
        protected var mOnItemClickListener: OnItemClickListener? = null
        abstract fun getCount(): Int
        abstract fun getItem(position: Int): Any?
        abstract fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
        fun setOnItemClickListener(listener: OnItemClickListener) {
            mOnItemClickListener = listener
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, item: Any?, position: Int = -1)
    }
}
