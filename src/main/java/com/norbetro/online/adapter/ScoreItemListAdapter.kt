/*
 * Binds a list of ScoreItemModel entries to list rows, each showing an optional group header with
 * a delete icon, a name, a score and, in mode 1, a state icon. getView creates a MyHolder once per
 * inflated row and keeps it in the view tag for reuse. Because rows are recycled, every bind has
 * to reset whatever a previous item changed. Taps on a row's delete icon go to the
 * ItemControlListener in lis.
 */
package com.norbetro.online.adapter

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.model.ScoreItemModel
import com.norbetro.online.util.adapterInflate

class ScoreItemListAdapter(private var itemList:ArrayList<ScoreItemModel>): BaseAdapter() {
    /**
     * Optional callback; while it is null, delete taps do nothing.
     */
    var lis:ItemControlListener?=null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        val holder:MyHolder
        if (convertView == null) {
            view = parent!!.adapterInflate(R.layout.item_score_list)
            holder = MyHolder()
            holder.headerLay = view.findViewById<View>(R.id.header_lay) as LinearLayout
            holder.filterName = view.findViewById<View>(R.id.filter_name) as TextView
            holder.deletIcon = view.findViewById<View>(R.id.delet_icon) as ImageView
            holder.leftIcon = view.findViewById<View>(R.id.left_icon) as ImageView
            holder.leftTxt = view.findViewById<View>(R.id.text_left) as TextView
            holder.rightTxt = view.findViewById<View>(R.id.text_right) as TextView
            // The layout's original text colors are captured before any bind recolors them, so
            // unchecked mode 1 rows can restore them on a recycled view.
            holder.leftColor = holder.leftTxt?.textColors
            holder.rightColor = holder.rightTxt?.textColors
            view.tag = holder
        } else {
            view = convertView
            // 复用缓存的ViewHolder，避免重复findViewById
            holder = view.tag as MyHolder
        }
        val currentItem = itemList[position]
        if (currentItem.showHeader){
            holder.headerLay?.visibility = View.VISIBLE
            holder.filterName?.text = currentItem.filterName
        }else{
            holder.headerLay?.visibility = View.GONE
        }
        // Mode 0 hides the icon, and mode 1 shows it and reflects checked. Any other mode leaves
        // the icon and colors as the recycled view last had them.
        if (currentItem.mode == 0){
            holder.leftIcon?.visibility = View.GONE
        }else if (currentItem.mode == 1){
            holder.leftIcon?.visibility = View.VISIBLE
            if (currentItem.checked) {
                holder.leftTxt?.setTextColor(parent!!.resources.getColor(R.color.theme_color))
                holder.rightTxt?.setTextColor(parent!!.resources.getColor(R.color.theme_color))
                holder.leftIcon?.setImageResource(R.mipmap.ap_add)
            }else{
                holder.leftColor?.let { holder.leftTxt?.setTextColor(it) }
                holder.rightColor?.let { holder.rightTxt?.setTextColor(it) }
                holder.leftIcon?.setImageResource(R.mipmap.ap_delet)
            }
        }
        // The click listener is replaced on every bind, so a recycled row reports the item it
        // currently shows. A null parentId is sent as an empty string.
        holder.deletIcon?.setOnClickListener {
            lis?.deletParent(currentItem.parentId?:"")
        }
        holder.leftTxt?.text = currentItem.scoreName
        holder.rightTxt?.text = currentItem.score.toString()
        return view
    }

    /**
     * Returns no item object for any position; row content is read from itemList only inside
     * getView.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
       return itemList.size
    }

     inner  class  MyHolder{
        var headerLay:LinearLayout?=null
        var filterName:TextView?=null
        var deletIcon:ImageView?=null
        var leftIcon:ImageView?=null
        var leftTxt:TextView?=null
        var rightTxt:TextView?=null
        var leftColor:ColorStateList?=null
        var rightColor:ColorStateList?=null
    }
   interface ItemControlListener{
        fun deletParent(parentId:String)
    }
}
