/*
 * Base for list adapters over a nullable list: a null list counts as empty, and getItem returns
 * null for positions past the end. Item ids are the positions, so only getView is left to
 * subclasses.
 */
package com.norbetro.online.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

public abstract class DefaultAdapter<T>(

        /** Context */
        public var context: Context,
        /**
         * Data source
         */
        public var list: List<T>?) : BaseAdapter() {

    override fun getCount(): Int {
        return list?.run {
            this.size
        } ?: 0
    }

    override fun getItem(position: Int): Any? {

        list?.run {
            return if (position <= this.size - 1) {
                this[position]
            } else {
                null
            }
        }
        return null
    }

    override fun getItemId(position: Int): Long {
        // Because ids equal positions, an item's id changes when the list is reordered.
        return position.toLong()
    }

    abstract override fun getView(position: Int, convertView: View?, parent: ViewGroup): View
}
