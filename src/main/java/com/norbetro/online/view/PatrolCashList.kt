/*
 * Shows a list of patrol score items, with one PatrolCashListItemView per row, and applies state
 * changes reported by those rows back to the items. setData replaces the backing list and
 * refreshes it. Each bound row gets this view as its listener, and onHandleStateChanged writes the
 * new hasProblem value into the matching item and redraws the list so the row restyles.
 */
package com.norbetro.online.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.util.widgetInflate

import kotlinx.android.synthetic.main.patrol_score_widget.view.*

class PatrolCashList @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), PatrolCashListItemView.PatrolScoreItemListener{

    var patrolScoreList: ArrayList<PatrolScoreListItem> = ArrayList()
    var myAdapter: PatrolCashListAdapter? = null

    init {
        initView()
    }

    private fun initView() {
        widgetInflate(R.layout.patrol_score_widget)
        myAdapter = PatrolCashListAdapter()
        content_list_view.adapter = myAdapter;
    }

    fun setData(ptList: ArrayList<PatrolScoreListItem>) {
        // The caller's list is kept by reference, not copied, so edits made here to its items are
        // visible to the caller.
        patrolScoreList = ptList
        myAdapter?.notifyDataSetChanged()
    }

    fun refreshContent() {

        myAdapter?.notifyDataSetChanged()
    }



    override fun onHandleStateChanged(currentState: Int, itemId: String) {
        patrolScoreList.let {
            for (item in it) {
                // The loop stops at the first item whose templateNodeId matches. If none matches,
                // nothing changes and no refresh happens.
                if (item.templateNodeId == itemId ) {
                    item.hasProblem = currentState
                    myAdapter?.notifyDataSetChanged()
                    break
                }
            }
        }
    }

    override fun onMultiuseClickListener(displayMode: Int, itemId: String) {
    }


    inner class PatrolCashListAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var itemView = convertView
            itemView =
                (itemView ?: PatrolCashListItemView(this@PatrolCashList.context)) as PatrolCashListItemView
            val currentItem = patrolScoreList[position]
            itemView.setPatrolItem(currentItem)
            itemView.patrolScoreItemLis = this@PatrolCashList
            return itemView
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return patrolScoreList.size
        }

    }


}
