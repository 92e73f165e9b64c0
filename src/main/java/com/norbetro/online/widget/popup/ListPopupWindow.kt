/*
 * Shows a list of strings in a focusable popup built from popup_layout, with one item_popup row
 * per string in its RecyclerView. The constructor's list is handed to the adapter, so after
 * changing that list callers call notifyDataChanged to redraw. Row clicks reach callers through
 * setOnItemClickListener, which forwards to the adapter.
 */
package com.norbetro.online.widget.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.find

class ListPopupWindow(context: Context, dataList: MutableList<String>, width:Int = MATCH_PARENT,height:Int = WRAP_CONTENT)
            : PopupWindow(View.inflate(context, R.layout.popup_layout,null),width,height,true) {


    private val rvPw: RecyclerView
    var dataList: MutableList<String>
    private var adapter: BaseQuickAdapter<String, BaseViewHolder>? = null

    init {
        this.dataList = dataList

        // adapter is still null here because its initializer has just run, so this branch always
        // installs DefaultAdapter.
        if (adapter == null) {
            adapter = DefaultAdapter(dataList)
        }

        val contentView = getContentView()
        rvPw = contentView.find(R.id.rv_popup)

        // The empty_view in the inflated layout is painted white.
        val emptyView = contentView.find<View>(com.kunteng.eye.R.id.empty_view)
        emptyView.backgroundColor = ContextCompat.getColor(context, R.color.white)

        rvPw.layoutManager = LinearLayoutManager(context)
        rvPw.adapter = adapter
    }

    /**
     * Forwards to the adapter; the safe call skips it only if adapter is null, which init
     * prevents.
     */
    fun setOnItemClickListener(listener: BaseQuickAdapter.OnItemClickListener) {
        adapter?.setOnItemClickListener(listener)
    }

    fun notifyDataChanged(){
        adapter?.notifyDataSetChanged()
    }
    inner class DefaultAdapter(dataList: MutableList<String>): BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_popup,dataList){
        override fun convert(helper: BaseViewHolder?, item: String) {
          // Writes the string into tv_popup_item; a null holder is skipped by the safe calls.
          helper?.getView<TextView>(R.id.tv_popup_item)?.text = item
        }
    }
}
