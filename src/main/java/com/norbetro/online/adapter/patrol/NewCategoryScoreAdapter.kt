/*
 * Builds a NewCategoryScoreView for each TemplatePatrolScoreModel and gives every row the same
 * photo listener and menu listener. Rows are indexed by template id, so callers can find a single
 * row with getItemView. refreshContent walks all indexed rows to update them in place.
 */
package com.norbetro.online.adapter.patrol

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.TakePhotoListener
import com.norbetro.online.model.patrol.TemplatePatrolScoreModel
import com.norbetro.online.view.PlainListView
import com.norbetro.online.view.patrol.NewCategoryScoreView

class NewCategoryScoreAdapter(var context: Context?,
                              var data: ArrayList<TemplatePatrolScoreModel>?,
                              var listener: TakePhotoListener,
                              var menuListener: PatrolMenuListener ): PlainListView.PlainAdapter() {

    /**
     * Keyed by templateId, which every item must have. If a second item has the same id, its view
     * replaces the earlier one, so only the newest row for that id can be looked up or refreshed.
     */
    var viewModelMap = HashMap<String, NewCategoryScoreView>()

    override fun getCount(): Int {
        return data?.size ?: 0
    }

    override fun getItem(position: Int): TemplatePatrolScoreModel? {
        return data?.get(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = getItem(position)
        return NewCategoryScoreView(context).apply {
            setData(item)
            setTakePhotoListener(listener)
            setMenuListener(menuListener)
            viewModelMap[item?.templateId!!] = this
        }
    }

    /**
     * Returns null when no row with that template id has been created yet.
     */
    fun getItemView(id:String): NewCategoryScoreView? {
        return viewModelMap[id]
    }

    fun refreshContent() {
        viewModelMap.values.forEach {
            it.refreshContent()
        }
    }
}
