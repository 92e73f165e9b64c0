/*
 * Keeps the items in mDataList and leaves inflating to getLayoutId and binding to
 * onBindItemHolder, which receives only the position and reads the item itself.
 */
package com.norbetro.online.base

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a list: subclasses give the item layout and bind each item.
 */
abstract class ListBaseAdapter<T>(protected val mContext: Context) : RecyclerView.Adapter<SuperViewHolder>() {
    protected var mDataList: ArrayList<T> = ArrayList()

    var dataList: ArrayList<T>
        get() = mDataList
        set(list) {
            // The given list itself becomes the data, not a copy, so later changes to it show
            // after the next notify.
            mDataList = list
            notifyDataSetChanged()
        }

    abstract fun getLayoutId(): Int

    abstract fun onBindItemHolder(holder: SuperViewHolder, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuperViewHolder =
        SuperViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false))

    override fun onBindViewHolder(holder: SuperViewHolder, position: Int) {
        onBindItemHolder(holder, position)
    }

    override fun getItemCount(): Int = mDataList.size

    fun addAll(list: Collection<T>) {
        // Only the new rows are announced: with 5 items, adding 3 calls notifyItemRangeInserted(5,
        // 3). An empty collection adds nothing, so no notify is sent.
        val start = mDataList.size
        if (mDataList.addAll(list)) {
            notifyItemRangeInserted(start, list.size)
        }
    }

    fun clear() {
        mDataList.clear()
        notifyDataSetChanged()
    }
}
