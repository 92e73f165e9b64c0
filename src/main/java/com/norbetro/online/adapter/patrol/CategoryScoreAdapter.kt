/*
 * Binds TemplatePatrolScoreModel entries to CategoryScoreView rows for a PlainListView, passing
 * each row's click to mOnItemClickListener with its item and position. Every row created is kept
 * in viewList, so refreshView can ask all of them to redraw without rebuilding the list.
 */
package com.norbetro.online.adapter.patrol

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.norbetro.online.model.patrol.TemplatePatrolScoreModel
import com.norbetro.online.view.PlainListView
import com.norbetro.online.view.patrol.CategoryScoreView

class CategoryScoreAdapter(var context: Context?, var data: ArrayList<TemplatePatrolScoreModel>?): PlainListView.PlainAdapter() {

    var viewList = ArrayList<CategoryScoreView>()

    override fun getCount(): Int {
        return data?.size ?: 0
    }

    override fun getItem(position: Int): TemplatePatrolScoreModel? {
        return data?.get(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = getItem(position)
        return CategoryScoreView(context!!).apply {
            setData(item)
            setOnClickListener {
                // Does nothing when no item click listener is set.
                mOnItemClickListener?.onItemClick(it, item, position)
            }
            viewList.add(this)
        }
    }

    fun refreshView() {
        viewList.forEach {
            it.refreshView()
        }
    }
}
