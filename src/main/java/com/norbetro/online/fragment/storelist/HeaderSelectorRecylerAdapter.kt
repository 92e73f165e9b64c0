/*
 * Binds a list of header strings to rows that each show a text label and an arrow image, with the
 * arrow hidden on the last row. The caller fills the list through setContentList and must then
 * refresh the RecyclerView itself, since no notify call is made here. Taps on a label are passed
 * to the listener set through setHeaderClickListener as the row position, or ignored while no
 * listener is set.
 */
package com.norbetro.online.fragment.storelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R

class HeaderSelectorRecylerAdapter:RecyclerView.Adapter<HeaderSelectorRecylerAdapter.HeaderSelectorHolder>(){
    //标题数据列表
    var selectorContentList = ArrayList<String>()

    /**
     * 数据绑定
     */
    fun setContentList(contentList:List<String>){
        // Clears and copies the entries, so later changes to the passed list do not reach the
        // adapter.
        selectorContentList.clear()
        selectorContentList.addAll(contentList)
    }
    /**
     * 点击事件回调
     */
    interface HeaderClickListener{
        fun onHeaderClick(position: Int)

    }
    var lis:HeaderClickListener?  = null

    fun setHeaderClickListener(listener:HeaderClickListener){
        lis = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderSelectorHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.device_header_seclector_item,parent,false)
        return HeaderSelectorHolder(view)
    }

    override fun getItemCount(): Int {
        return selectorContentList.size
    }

    override fun onBindViewHolder(holder: HeaderSelectorHolder, position: Int) {
        // With three labels, rows 0 and 1 show the arrow and row 2 hides it. Both branches set the
        // visibility because holders are reused across positions.
        if(position == selectorContentList.size - 1){
            holder.arrImg?.visibility = View.GONE
        }else{
            holder.arrImg?.visibility = View.VISIBLE
        }
        holder.contentTxt?.text = selectorContentList[position]
        holder.contentTxt?.setOnClickListener {
            lis?.onHeaderClick(position)
        }
    }

    inner class HeaderSelectorHolder(itemView: View):RecyclerView.ViewHolder(itemView) {

        var contentTxt:TextView? = null
        var arrImg:ImageView? = null
        init {
            contentTxt = itemView.findViewById<View>(R.id.device_header_txt) as TextView
            arrImg = itemView.findViewById<View>(R.id.arr_img) as ImageView
        }
    }

}
