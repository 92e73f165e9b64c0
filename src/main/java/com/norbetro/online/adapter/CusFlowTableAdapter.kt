/*
 * Shows table rows, each a CusTableRowData holding its cells as CusTableBaseData. Binding hands
 * the whole row to a TableRowItem view, and a tap reports the row index and data to the listener
 * set with setLis. makeRow and addRowList build cells from strings: the first cell gets its own
 * colour and, in a two-column row, a width weight of 3. CusTableDataDescrib adds sort flags to a
 * cell. setContent replaces all rows and redraws them.
 */
package com.norbetro.online.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.widget.TableRowItem

class CusFlowTableAdapter: RecyclerView.Adapter<CusFlowTableAdapter.RecHolder>(){
    private var tableClickListener:CusFlowTableClickListener?  = null
    private var rowDataList = arrayListOf<CusTableRowData<*>>()

    /**
     * Only rowItem is looked up; the cast throws if the layout lacks table_row_item.
     */
    inner class RecHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var item1:TextView?= null
        var item2:TextView?= null
        var item3:TextView?= null
        var item4:TextView?= null
        var rowList = arrayListOf<TextView>()
        var rowItem:TableRowItem?=null
        init {
            rowItem = itemView.findViewById<View>(R.id.table_row_item) as TableRowItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cus_flow_table_lay,parent,false)
        return  RecHolder(view)
    }

    override fun getItemCount(): Int {
        return rowDataList.size
    }

    fun setLis(ls: CusFlowTableClickListener){
        tableClickListener = ls
    }

    override fun onBindViewHolder(holder: RecHolder, currentRow: Int) {
        val rowData = rowDataList[currentRow]
        holder.rowItem?.setData(rowData)
        // Column is always 0 because the listener sits on the whole row view. currentRow is the
        // position at bind time.
        holder.rowItem?.setOnClickListener {
            tableClickListener?.onDataItemClicked(0,currentRow,rowData)
        }

    }

    /**
     * Copies the list, so later changes to the caller's list show only after another call.
     */
    fun setContent(dataList: List<CusTableRowData<*>>){
        rowDataList.clear()
        rowDataList.addAll(dataList)
        notifyDataSetChanged()

    }

    /**
     * T only sets the type of extraData. rowType stays TYPE_CONTENT unless the Int constructor is
     * used.
     */
    class CusTableRowData<T:Any>(){

        var storeId: String? = null // 资金流店铺的storeId
        var dataList = arrayListOf<CusTableBaseData>()
        /**
         * When false, addRowList keeps the first of two cells at weight 1.
         */
        var showWidtRow = true
        var rowType = 0

        constructor(rowType: Int) : this() {
            this.rowType = rowType
        }

        companion object{
            const val TYPE_CONTENT = 0
            const val TYPE_DESCRIB = 1
            /**
             * showWidtRow is set before addRowList because the weight choice reads it.
             * makeRow(listOf("Name","Value")) gives weights 3 and 1, while three strings give 1,
             * 1, 1.
             */
            fun makeRow(contentList:List<String>,firstColor:Int = Color.parseColor("#666666"), showWideRow:Boolean=true ):CusTableRowData<*>{
                return CusTableRowData<Unit>().apply {
                    this.showWidtRow = showWideRow
                    addRowList(contentList,firstColor)
                }
            }
        }

        var extraData:T ?= null
        fun addRowData(data: CusTableBaseData){
            dataList.add(data)
        }

        /**
         * Appends to the cells already present. The index and size checks look only at
         * contentList, so two calls with two items each give weights 3,1,3,1 when showWidtRow is
         * true.
         */
        fun addRowList(contentList: List<String>,firstColor:Int = Color.parseColor("#666666")){
            val normalColor = Color.parseColor("#666666")
            contentList.forEachIndexed { index, s ->
                dataList.add(CusTableBaseData().apply {
                    contentColor = if (index == 0) firstColor else normalColor
                    // 只有两列时首列加宽
                    itemWeight = if (index == 0 && contentList.size == 2 && showWidtRow) 3f else 1f
                    dataContent = s
                })
            }
        }
    }

    open class CusTableBaseData{
        var itemWeight = 1f
        var dataContent: String? = ""
        var contentColor = Color.BLACK

        /**
         * The default colour here is grey, while the no-argument constructor leaves contentColor
         * black.
         */
        constructor(dataContent: String?, itemWeight: Float = 1f, contentColor: Int = Color.parseColor("#666666")) {
            this.itemWeight = itemWeight
            this.dataContent = dataContent
            this.contentColor = contentColor
        }

        constructor()

    }

    class CusTableDataDescrib(dataContent: String?, itemWeight: Float = 1f, contentColor: Int = Color.parseColor("#666666"))
        : CusTableBaseData(dataContent, itemWeight, contentColor){

        companion object{
            const val SORT_NONE = 0
            const val SORT_ASC = 1
            const val SORT_DESC = 2
        }
        var sortAble = false
        var sortType = SORT_NONE

    }



    interface CusFlowTableClickListener{
        fun onDataItemClicked(column:Int,row:Int,currentRow: CusTableRowData<*>)
    }


}
