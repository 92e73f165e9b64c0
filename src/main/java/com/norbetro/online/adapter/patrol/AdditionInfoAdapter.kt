/*
 * Feeds a list of AdditionInfoItem entries to a PlainListView. It reports zero rows when the list
 * is null.
 */
package com.norbetro.online.adapter.patrol

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.norbetro.online.model.patrol.AdditionInfoItem
import com.norbetro.online.view.PlainListView
import com.norbetro.online.view.patrol.AdditionInfoItemView

class AdditionInfoAdapter(var context: Context?, var data: ArrayList<AdditionInfoItem>?): PlainListView.PlainAdapter() {

    override fun getCount(): Int {
       return data?.size ?: 0
    }

    override fun getItem(position: Int): AdditionInfoItem? {
        return data?.get(position)
    }

    /**
     * Ignores convertView and builds a new view on every call, bound to the item at position.
     * context must be non-null here.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return AdditionInfoItemView(context!!).apply {
            setData(getItem(position))
        }
    }
}
