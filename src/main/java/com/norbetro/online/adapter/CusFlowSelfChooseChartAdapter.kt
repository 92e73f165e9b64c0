/*
 * Shows a list of chart groups, each row giving the group name, its child chart names joined by
 * newlines, and up to two preview images. setChartGroupData replaces groupList and redraws every
 * row. onBindViewHolder reads the item at each position and sets a click that passes the group's
 * groupTypeLocalUse, or an empty string when that is null, to the listener given through
 * setGroupChooseListener. Until a listener is set, clicks do nothing.
 */
package com.norbetro.online.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.cusflow.model.resp.SelfChooseModel

//自选页面-图表列表
class CusFlowSelfChooseChartAdapter : RecyclerView.Adapter<CusFlowSelfChooseChartAdapter.SelfChooseChartHolder>(){


    /**
     * Public and mutable; changing it directly gives no notify call, so the shown rows can fall
     * out of step with it.
     */
    var groupList = ArrayList<SelfChooseModel>()
    private var lis: ChartGroupChooseListener?=null

    /**
     * Looks up all six views once when the holder is made; each cast throws if the inflated layout
     * lacks that id.
     */
    class SelfChooseChartHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var groupNameTxt:TextView?=null
        var groupChildDescribTxt:TextView?=null
        var chartImg1:ImageView?=null
        var chartImg2:ImageView?=null
        var bootomLine:ImageView?=null
        var itemLay:LinearLayout?=null

        init {
            groupNameTxt = itemView.findViewById<View>(R.id.chart_category) as TextView
            groupChildDescribTxt = itemView.findViewById<View>(R.id.chart_detail) as TextView
            chartImg1 = itemView.findViewById<View>(R.id.chart_preview_1) as ImageView
            chartImg2 = itemView.findViewById<View>(R.id.chart_preview_2) as ImageView
            bootomLine = itemView.findViewById<View>(R.id.bootom_line) as ImageView
            itemLay = itemView.findViewById<View>(R.id.item_lay) as LinearLayout
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelfChooseChartHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cusflow_choose_item,parent,false)
        return SelfChooseChartHolder(view)
    }

    override fun getItemCount(): Int {
        return groupList.size
    }

    override fun onBindViewHolder(holder: SelfChooseChartHolder, position: Int) {
        // Only the last row hides its separator; with 3 groups, position 2 gets GONE and positions
        // 0 and 1 get VISIBLE. Both branches set visibility because holders are reused.
        if (position == (groupList.size-1)){
            holder.bootomLine?.visibility = View.GONE
        }else{
            holder.bootomLine?.visibility = View.VISIBLE
        }
        val data = groupList[position]
        var childItemDescribStr = ""
        // A null items list gives length 0, so the range 0..-1 is empty and the description stays
        // blank. For names A, null, C the text is A, then an empty line, then C.
        var childChartLen = data.items?.size?:0
        for (i in 0 .. childChartLen-1){
            if (i != 0)childItemDescribStr += "\n"
            val name = data.items!!.get(i).name?:""
            childItemDescribStr += name
        }
        // 图表组名称
        holder.groupNameTxt?.text = data.groupName
        // 子图表描述
        holder.groupChildDescribTxt?.text = childItemDescribStr
        // 预览图加载
        if (data.iconResList.size > 1) {
            holder.chartImg2?.visibility = View.VISIBLE
            holder.chartImg2?.setImageResource(data.iconResList.get(1))
        } else {
            holder.chartImg2?.visibility = View.INVISIBLE
        }
        // Icons are placed by index, so with one icon only chartImg1 shows it. INVISIBLE keeps the
        // empty slot's space, unlike GONE.
        if (data.iconResList.size > 0) {
            holder.chartImg1?.visibility = View.VISIBLE
            holder.chartImg1?.setImageResource(data.iconResList.get(0))
        } else {
            holder.chartImg1?.visibility = View.INVISIBLE
        }
        // 点击事件回调
        holder.itemLay?.setOnClickListener {
            // data is captured at bind time, so a reused holder reports the group it was last
            // bound to.
            lis?.onGroupChoosen(data.groupTypeLocalUse?:"")
        }
    }


    /**
     * Copies the given items into groupList, so later changes to the caller's list show only after
     * another call.
     */
    fun setChartGroupData(groups:List<SelfChooseModel>){
        groupList.clear()
        groupList.addAll(groups)
        notifyDataSetChanged()
    }

    fun setGroupChooseListener(listener: ChartGroupChooseListener){
        lis = listener
    }


    interface ChartGroupChooseListener{
        fun onGroupChoosen(groupType:String)
    }
}
