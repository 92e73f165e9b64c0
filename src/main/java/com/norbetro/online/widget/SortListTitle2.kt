/*
 * Builds a horizontal header row of column titles from an array of SortConfig. The first entry
 * always becomes a plain label. Each later entry becomes either a plain label or, when isSort is
 * set, a label paired with a PatrolStatisticsListSortViewV2 sort indicator. Sort views call back
 * into onSortByKey, which resets every other sort view to SORT_NONE and forwards the key and
 * status to onClickSortListener. show must be called to fill the row, and it clicks the first sort
 * view so one column starts active.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.model.SortConfig
import com.norbetro.online.util.dip2px
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsListSortView
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsListSortViewV2
import org.jetbrains.anko.displayMetrics
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class SortListTitle2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), PatrolStatisticsListSortViewV2.OnSortListener {
    /**
     * Sort views in the order they were added, so checkItem positions count only sortable columns,
     * not all titles.
     */
    private val sortViews = ArrayList<PatrolStatisticsListSortViewV2>()
    /**
     * Keyed by sortKey; onSortByKey walks this map to reset every view whose key differs from the
     * one clicked.
     */
    private val sortViewMap = HashMap<String, PatrolStatisticsListSortViewV2>()
    private val sortKeyMap = HashMap<String, String>()
    private val colors = arrayListOf(Color.GREEN, Color.RED, Color.BLUE)
    /**
     * Maps the status names DESC, ASC and NONE to drawable resources.
     */
    val sortIconMap = HashMap<String, Int>()

    init {
        sortIconMap["DESC"] = R.drawable.sort_desc
        sortIconMap["ASC"] = R.drawable.sort_esc
        sortIconMap["NONE"] = R.drawable.sort_none
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Converts 14dp to pixels for the current density, so at density 2.0 this gives 28 px on
        // every side.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            14f,
            context.displayMetrics
        ).toInt()

        setPadding(padding, padding, padding, padding)
    }

    var onClickSortListener: OnClickSortListener? = null

    /**
     * Both methods have empty default bodies, so implementers override only what they need; this
     * class only ever calls onClickSortByKey.
     */
    interface OnClickSortListener {
        @Deprecated("abandon")
        fun onClickSort(title: String, sortStatus: String) {
        }

        fun onClickSortByKey(sortKey: String, sortStatus: String) {}
    }

    fun show(titles: Array<SortConfig>) {
        // Clearing the list and child views before adding lets show be called again to rebuild the
        // row.
        sortViews.clear()
        removeAllViews()
        titles.forEachIndexed { index: Int, _ ->
            sortKeyMap[titles[index].title] = titles[index].sortKey
            when {
                // The first title is always a plain TextView sized by its weight, even if its
                // SortConfig has isSort set, so it never gets a sort view.
                index == 0 -> {
                    val txt = TextView(context).apply {
                        layoutParams =
                            LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, titles[index].weight)
                                .apply {
                                    gravity = Gravity.CENTER
                                }
                        gravity = Gravity.CENTER_VERTICAL
                        textColor = ContextCompat.getColor(context, R.color.black_333333)
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                        text = titles[index].title
                    }

                    addView(txt)
                }
                else -> {
                    // A weight of 0 makes the column wrap its text; any other weight uses width 0
                    // so LinearLayout splits the spare width by weight, e.g. weights 1 and 2 get
                    // one third and two thirds.
                    val layoutParams =
                        if (titles[index].weight == 0f) LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        else
                            LayoutParams(
                                0,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                titles[index].weight
                            )
                    layoutParams.gravity = Gravity.CENTER_VERTICAL
                    if (titles[index].isSort) {
                        val linearLayout = LinearLayout(context).apply {
                            this.layoutParams = layoutParams
                            orientation = HORIZONTAL


                            val txtParams =
                                LayoutParams(
                                    0,
                                    ViewGroup.LayoutParams.MATCH_PARENT, 1f
                                )
                            txtParams.gravity = Gravity.CENTER_VERTICAL

                            // Fixed 15dp-wide slot for the sort icon beside the label, which takes
                            // the rest of the cell.
                            val viewParams =
                                LayoutParams(
                                    15f.dip2px(),
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            viewParams.gravity = Gravity.CENTER_VERTICAL


                            val txt = TextView(context).apply {
                                this.layoutParams = txtParams
                                text = titles[index].title
                                gravity = Gravity.CENTER


                                textColor = ContextCompat.getColor(context, R.color.black_333333)

                            }

                            addView(txt)


                            val sortView = PatrolStatisticsListSortViewV2(context).apply {
                                this.layoutParams = viewParams
                                setSrotKey(titles[index].sortKey)

                            }

                            addView(sortView)
                            sortViewMap[titles[index].sortKey] = sortView
                            // Tapping anywhere in the cell runs the sort view's own click
                            // handling, so the whole cell acts as the sort toggle.
                            onClick {
                                sortView.performClick()
                            }
                            sortViews.add(sortView)
                            // Registers the row so each status change of this sort view reaches
                            // onSortByKey.
                            sortView.onSortListener = this@SortListTitle2
                        }
                        addView(linearLayout)
                    } else {
                        val txt = TextView(context).apply {
                            this.layoutParams = layoutParams
                            text = titles[index].title
                            gravity = Gravity.CENTER
                            textColor = ContextCompat.getColor(context, R.color.black_333333)
                        }
                        addView(txt)
                    }
                }
            }
        }
        // Clicking the first sort view after building gives an initially active column and
        // notifies the listener once; with no sortable titles nothing is clicked.
        if (sortViews.isNotEmpty()) {
            val view = sortViews[0]
            view.performClick()
        }
    }

    fun checkItem(position: Int) {
        // Throws IndexOutOfBoundsException if position is outside the sortable columns.
        sortViews[position].performClick()
    }

    /**
     * Keeps a single active column: if key "b" is clicked while "a" was sorted, "a" is reset to
     * SORT_NONE before the listener receives "b" and its status.
     */
    override fun onSortByKey(key: String, sortStatus: String) {
        for ((k, v) in sortViewMap) {
            if (k != key) {
                v.changeSortStatus(PatrolStatisticsListSortView.SORT_NONE)
            }
        }
        onClickSortListener?.onClickSortByKey(key, sortStatus)
    }
}
