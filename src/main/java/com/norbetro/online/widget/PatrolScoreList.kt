/*
 * Shows a vertical list of patrol score rows backed by patrolScoreList and serves as the listener
 * for every row. Each row reports a tap with its templateNodeId. This class finds that id in the
 * list, then either removes the item or sets its hasProblem, tells pCaptureLis where needed and
 * calls notifyDataSetChanged so all rows rebind. The adapter's notifyDataSetChanged also hides the
 * whole widget while the list is empty.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.minterface.TakePhotoListener
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.patrol_score_widget.view.*

class PatrolScoreList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), PatrolScoreItemView.PatrolScoreItemListener {


    var myAdapter: PatrolScoreListAdapter? = null


    var pCaptureLis: PatrolScoreListListener? = null
    private var takePhotoLis: TakePhotoListener? = null

    // setData replaces this with the caller's own list object, so removals made here also change
    // the caller's list.
    var patrolScoreList = ArrayList<PatrolScoreListItem>()

    init {
        initView()
    }


    fun setData(ptList: ArrayList<PatrolScoreListItem>) {
        patrolScoreList = ptList
        // Through the adapter override, this also updates the widget's visibility.
        myAdapter?.notifyDataSetChanged()
    }

    fun refreshContent() {
        myAdapter?.notifyDataSetChanged()
    }


    private fun initView() {
        widgetInflate(R.layout.patrol_score_widget)
        myAdapter = PatrolScoreListAdapter()
        content_list_view.adapter = myAdapter
    }


    override fun onMultiuseClickListener(displayMode: Int, itemId: String) {
        // Mode 0 hands capture to pCaptureLis, 1 deletes the row and 2 goes to takePhotoLis. Any
        // other mode does nothing.
        when (displayMode) {
            0 -> {
                pCaptureLis?.doScoreCapture(itemId)
            }
            1 -> {
                for (item in patrolScoreList) {
                    if (item.templateNodeId == itemId) {
                        // Returns straight after the first match, so only one item with that id is
                        // removed and the loop never steps on after the list has changed.
                        patrolScoreList.remove(item)
                        myAdapter?.notifyDataSetChanged()
                        return
                    }
                }
            }
            2 -> {
                takePhotoLis?.doScoreCapture(itemId)
            }
        }
    }

    override fun onHandleStateChanged(currentState: Int, itemId: String) {
        for (item in patrolScoreList) {
            if (item.templateNodeId == itemId) {
                // Stores 1 or 2 as sent by the row, and refreshView then highlights that toggle.
                // An id with no match changes nothing and skips both callbacks.
                item.hasProblem = currentState
                pCaptureLis?.onHandleStateChange()
                myAdapter?.notifyDataSetChanged()
                return
            }
        }
    }


    inner class PatrolScoreListAdapter : BaseAdapter() {
        override fun notifyDataSetChanged() {
            // Runs before the base call, so the whole widget collapses when the list is empty, not
            // just the list view.
            visibility = if (patrolScoreList.isNotEmpty()) View.VISIBLE else View.GONE
            super.notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return patrolScoreList.size
        }

        /**
         * No item or stable id is exposed. getView reads patrolScoreList directly.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // This adapter only ever creates PatrolScoreItemView rows, so the cast on a recycled
            // view holds.
            val view = convertView ?: PatrolScoreItemView(context)
            val holder = view as PatrolScoreItemView

            val item = patrolScoreList[position]

            holder.setPatrolItem(item)
            // Every row shares this widget as its listener.
            holder.patrolScoreItemLis = this@PatrolScoreList

            return holder
        }

    }
}
