/*
 * Feeds CashierPollModel entries to a ListView-style BaseAdapter, giving one item_cashview row per
 * entry with its ticket number and formatted purchase time. Rows are recycled through an
 * ItemHolder kept in the view's tag. setData only swaps the backing list and does not call
 * notifyDataSetChanged, so the caller must trigger the refresh.
 */
package com.norbetro.online.adapter.newadpter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CashierPollModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.longToFormedstr

class CashViewAdapter(var mCashierPollModelList: ArrayList<CashierPollModel>) : BaseAdapter() {
    /**
     * Every position returns a null item and id 0; entries are read from mCashierPollModelList by
     * index instead.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    fun setData(mCashierPollModelList: ArrayList<CashierPollModel>) {
        this.mCashierPollModelList = mCashierPollModelList
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return mCashierPollModelList.size
    }

    inner class ItemHolder {
        var tv_number: TextView? = null
        var tv_time: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val mHoler: ItemHolder
        if (convertView == null) {
            convertView = parent?.adapterInflate(R.layout.item_cashview)
            mHoler = ItemHolder()
            mHoler.tv_number = convertView?.findViewById(R.id.tv_number) as TextView?
            mHoler.tv_time = convertView?.findViewById(com.kunteng.eye.R.id.tv_time) as TextView?
            convertView?.tag = mHoler
        } else {
            // A recycled view still carries the holder stored in its tag when it was first
            // inflated.
            mHoler = convertView.tag as ItemHolder
        }

        // Any exception while binding, such as a position past the list end, is printed, and the
        // row is returned without further updates.
        try {
            val mCashierPollModel = mCashierPollModelList[position]
            mHoler.tv_number?.text =
                mCashierPollModel.ticketNo
            // The time is written only when purchaseTime is set; longToFormedstr turns the long
            // into display text.
            if (mCashierPollModel.purchaseTime != null) mHoler.tv_time?.setText(
                longToFormedstr(
                    mCashierPollModel.purchaseTime!!
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The non-null assertion throws if inflation produced no view, for example when parent is
        // null.
        return convertView!!
    }
}
