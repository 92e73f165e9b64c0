/*
 * Shows store and area nodes as rows, each with a name label, a check box that mirrors the node's
 * isChecked flag and, for areas, an arrow. Callers set the rows through setContentDataList and the
 * current scope through setCurrentRoot, then refresh the RecyclerView, as neither method notifies
 * it. When a root is set, the first row also shows a select-all box that mirrors the root's flag.
 * Every tap is passed to clickListener with the node, its position and one of the three click
 * constants, and the listener makes any selection change.
 */
package com.norbetro.online.fragment.storelist

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R
import com.norbetro.online.util.buildColorfulStrSpan

class StoreAreaListRecyclerAdapter:RecyclerView.Adapter<StoreAreaListRecyclerAdapter.StoreAreaItemHolder>() {
    /**
     * Scope whose children are listed; when it is non-null, row 0 gets the select-all area.
     */
    var rootItem:StoreAreaItemModel? = null
    var itemList = ArrayList<StoreAreaItemModel>()

    //item的点击监听事件
    interface StoreAreaClickListener{
        companion object {
            /**
             * Passed as clickType to tell which part of a row was tapped.
             */
            val CLICK_FOR_SELECT_ALL = 2
            val CLICK_FOR_JUMP = 1
            val CLICK_FOR_CHOOSE = 0
        }

        /**
         * 点击事件，第一个参数标识的是点击的item； position：第二个参数为item的position值；   clickType：标识当前item的点击事件
         * clickType类型：clickType
         *   clickType = CLICK_FOR_CHOOSE,  点击item左部分内容（文字部分）触发
         *   clickType = CLICK_FOR_JUMP, 点击item右箭头触发
         *   clickType = CLICK_FOR_SELECT_ALL, 点击item最左边选择全部框触发
         */
        fun onItemClick(storeOrArea: StoreAreaItemModel,position:Int,clickType:Int)
    }

    var clickListener:StoreAreaClickListener? = null

    /**
     * item holder
     */
    inner class StoreAreaItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var selectAllLay: LinearLayout? = null
        var selectAllCheckbox: CheckBox? = null
        var arrowLay: RelativeLayout? = null
        var itemNameLay: LinearLayout? = null
        var itemSelectCheckbox: CheckBox? = null
        var itemNameTxt: TextView? = null

        init {
            // Three of these ids come from another module's R class, so that module's resources
            // must be part of the build.
            selectAllLay = itemView.findViewById<View>(com.kunteng.eye.R.id.select_all_lay) as LinearLayout
            selectAllCheckbox = itemView.findViewById<View>(com.kunteng.eye.R.id.select_all_icon) as CheckBox
            arrowLay = itemView.findViewById<View>(R.id.arrow_lay) as RelativeLayout
            itemNameLay = itemView.findViewById<View>(R.id.item_name_lay) as LinearLayout
            itemSelectCheckbox = itemView.findViewById<View>(R.id.select_icon) as CheckBox
            itemNameTxt = itemView.findViewById<View>(com.kunteng.eye.R.id.item_name) as TextView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreAreaItemHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_area_store_list,parent,false)
        return StoreAreaItemHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }


    override fun onBindViewHolder(holder: StoreAreaItemHolder, position: Int) {
        val currentItem = itemList[position]
        // rootItem is checked here, so the !! on it below runs on a non-null value.
        if(position == 0 && rootItem != null){
            // 第一个item且存在根范围时，显示选择全部
            holder.selectAllLay?.visibility = View.VISIBLE
            holder.selectAllLay?.setOnClickListener{
                if(clickListener != null){
                    // 点击最左边选择区域选择当前所有范围
                    clickListener!!.onItemClick(currentItem,position, StoreAreaClickListener.CLICK_FOR_SELECT_ALL)
                }
            }

            holder.selectAllCheckbox?.isChecked = rootItem!!.isChecked

        }else{
            // 其他情况，隐藏选择全部
            holder.selectAllLay?.visibility = View.GONE
            holder.selectAllLay?.setOnClickListener{
                // 不响应点击
            }
        }
        //子项名字 左侧点击
        holder.itemNameLay?.setOnClickListener{
            // Areas with no child stores ignore this tap, while stores always respond.
            if(currentItem.childrenStoreList.size > 0 || currentItem.itemType == StoreAreaItemModel.TYPE_STORE){
                //存在子门店，或者是门店类型时才响应选择
                if(clickListener != null){
                    clickListener!!.onItemClick(currentItem,position,StoreAreaClickListener.CLICK_FOR_CHOOSE)
                }
            }
        }
        //左侧选择范围整体选择点击
        holder.selectAllLay?.setOnClickListener{
            if(clickListener != null){
                clickListener!!.onItemClick(currentItem,position, StoreAreaClickListener.CLICK_FOR_SELECT_ALL)
            }
        }
        //右侧选择图标 显示当前子项的选中状态
        holder.itemSelectCheckbox?.isChecked = currentItem.isChecked

        //子项名字
        var str = SpannableStringBuilder()
        //item的名字
        var name =  if(TextUtils.isEmpty(currentItem.name)){
            ""
        }else{
            currentItem.name
        }
        when (currentItem.itemType) {
            StoreAreaItemModel.TYPE_AREA -> {
                // Areas that hold stores use the dark color, and empty areas use the gray one.
                if(currentItem.childrenStoreList.size > 0){
                    str.append(buildColorfulStrSpan("$name  ","#333333"))// 范围名称标识
                }else{
                    str.append(buildColorfulStrSpan("$name  ","#999999"))// 范围名称标识
                }

                // Shows selected child stores over total child stores; for example, 2 of 5
                // selected gives [2/5], and with none selected both branches print [0/5].
                if(currentItem.childrenSelectionSet.size > 0){
                    str.append(buildColorfulStrSpan("[${currentItem.childrenSelectionSet.size}/${currentItem.childrenStoreList.size}]","#999999"))// 范围内选中个数和总个数标识
                }else{
                    str.append(buildColorfulStrSpan("[0/${currentItem.childrenStoreList.size}]","#999999"))// 范围内选中个数和总个数标识
                }
                // Every area row shows the arrow, even one with no child stores.
                holder.arrowLay?.visibility = View.VISIBLE
                holder.arrowLay?.setOnClickListener {
                    if(clickListener != null){
                        // 点击右箭头跳转
                        clickListener!!.onItemClick(currentItem,position, StoreAreaClickListener.CLICK_FOR_JUMP)
                    }
                }
            }
            StoreAreaItemModel.TYPE_STORE -> {
                str.append(buildColorfulStrSpan("$name  ","#333333"))
                // Store rows hide the arrow, so it cannot be tapped.
                holder.arrowLay?.visibility = View.GONE
            }
            else -> {
                //nothing
            }
        }

        holder.itemNameTxt?.text = str

    }

    /**
     * 设置当前范围item的数据
     */
    fun setCurrentRoot(rootItem:StoreAreaItemModel?){
        this.rootItem = rootItem
    }

    /**
     * 设置数据源
     */
    fun setContentDataList(contentDataList: List<StoreAreaItemModel>) {
        // Copies the entries. No notify call follows, so the caller refreshes the view.
        itemList.clear()
        itemList.addAll(contentDataList)
    }
}
