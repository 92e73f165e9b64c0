/*
 * Feeds a scrollable grid whose row 0 holds column headers, whose column 0 holds row titles and
 * whose corner cell shows an optional title, with data cells filling the rest. setData copies the
 * three lists in, and the row and column counts add one each for the headers. onBindViewHolder
 * picks a cell kind through getItemViewType and shifts indices down by one before reading the
 * lists. Tapping a sortable header cycles one sort direction shared by all columns, records that
 * column's sortKey and reports both to the listener given to setLis. TestBean builds random sample
 * data with matching sizes.
 */
package com.norbetro.online.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.kelin.scrollablepanel.library.PanelAdapter
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.setGone

import org.jetbrains.anko.textColor

import kotlin.random.Random

class TablePanelAdapter : PanelAdapter() {
    private var lis:OnSortChangeListener?=null
    private var title:String?=null
    private var leftTitleList = ArrayList<PanelItemModel>()
   private var topSortHeaderList = ArrayList<PanelItemModel>()
    private var contentInfoList = ArrayList<ArrayList<PanelItemModel>>()
    /**
     * Direction shared by all header cells. Only the header whose sortKey equals currentSortKey
     * displays it, and the others show the NONE icon.
     */
    private var sortType = "NONE"
    private var sortAble = true
    private var currentSortKey:String?=null
    /**
     * One extra row and one extra column hold the headers; for example, 6 left titles and 4 top
     * headers give a 7 by 5 grid.
     */
    override fun getRowCount(): Int {
        return leftTitleList.size + 1
    }

    override fun getColumnCount(): Int {
        return topSortHeaderList.size + 1
    }
    fun setSortAble(enable:Boolean){
        this.sortAble = enable
    }
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return BaseItemHolder(
                LayoutInflater.from(parent?.context).inflate(R.layout.item_cus_multi_panel,
                        parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, row: Int, column: Int) {
        with(holder as BaseItemHolder) {
            // Indices drop by one because row 0 and column 0 are header cells, so grid cell (1,1)
            // reads contentInfoList[0][0].
            when (getItemViewType(row, column)) {
                EMPTY_TYPE -> setEmptyView(holder)
                TOP_SORT_TYPE -> setTopHeaderView(column - 1, holder)
                LEFT_TITLE_TYPE -> setLeftHeadrView(row - 1, holder)
                CONTENT_TYPE -> setContentView(row - 1, column - 1, holder)
            }

        }
    }

    fun setTitleTxt(titleStr:String){
        title = titleStr
    }
    fun setLis(li: OnSortChangeListener){
        lis = li
    }
    private fun  setTopHeaderView(position: Int, holder: BaseItemHolder) {
        holder.sortImgView.setGone(true)
        val map = HashMap<String,Int>().apply {
            put("DESC",R.drawable.sort_desc)
            put("ASC",R.drawable.sort_esc)
            put("NONE",R.drawable.sort_none)
        }
        val topItem = topSortHeaderList[position]
        holder.contentTextView?.text = topItem.content
        // An empty or null color uses black_333333. Any other value goes to Color.parseColor,
        // which accepts "#333333" but throws IllegalArgumentException for strings it cannot parse.
        if(TextUtils.isEmpty(topItem.color)){
            holder.contentTextView?.textColor = findColorByColorId(R.color.black_333333)
        }else{
            holder.contentTextView?.textColor = Color.parseColor(topItem.color)
        }
        // Only the header matching the last tapped key shows DESC or ASC. While no key has been
        // tapped, every header shows NONE.
        if (!TextUtils.isEmpty(currentSortKey) && currentSortKey == topItem.sortKey) {
            holder.sortImgView?.setImageResource(map[sortType] ?: R.drawable.sort_none)
        } else{
            holder.sortImgView?.setImageResource(R.drawable.sort_none)
        }
        holder.sortImgView.setGone(sortAble)
        with(topItem){ holder.sortImgView.setGone(this@TablePanelAdapter.sortAble)
            holder.itemLay?.setOnClickListener {
                // Each header needs its own sortAble set to react to taps; the adapter-wide
                // sortAble is only passed to setGone for the icon.
                if (!topItem.sortAble)return@setOnClickListener
                // NONE or ASC becomes DESC, and DESC becomes ASC. Because sortType is shared,
                // tapping a different column right after one showing DESC starts the new column at
                // ASC.
                this@TablePanelAdapter.sortType = if(this@TablePanelAdapter.sortType == "ASC"){
                    "DESC"
                }else if(this@TablePanelAdapter.sortType == "NONE"){
                    "DESC"
                }else{ "ASC" }
                this@TablePanelAdapter.currentSortKey = topItem.sortKey
                // A missing sortKey is reported as an empty string; nothing in this adapter
                // reorders the data.
                lis?.onSortStatusChange(topItem.sortKey?:"",this@TablePanelAdapter.sortType)}
        }
        val otherWidth = MyApp.mDisplayMetrics.widthPixels-dip2px(100f)
        var width = dip2px(100f)
        // With two or fewer data columns, they split the screen width minus 100dp; otherwise each
        // keeps 100dp. If dip2px(100f) is 300px on a 1080px screen, 780px remains, so two columns
        // get 390px each.
        if (columnCount-1 <= 2)width = otherWidth / (columnCount-1 )
        holder?.itemLay?.layoutParams = RecyclerView.LayoutParams(width, dip2px(50f))
    }
    /**
     * Row titles get only text and color here, with the same black_333333 fallback for an empty
     * color.
     */
    private fun  setLeftHeadrView(position: Int, holder: BaseItemHolder) {
            val model = leftTitleList[position]
            holder.contentTextView?.text = model.content
        if(TextUtils.isEmpty(model.color)){
            holder.contentTextView?.textColor = findColorByColorId(R.color.black_333333)
        }else{
            holder.contentTextView?.textColor = Color.parseColor(model.color)
        }
    }
    private fun setEmptyView(holder: BaseItemHolder) {
        // An empty or null title leaves the corner cell's text unchanged.
        if (!TextUtils.isEmpty(title)){
            holder.contentTextView?.text = title
        }
    }
    private fun setContentView(row: Int, column: Int, holder: BaseItemHolder) {
        // contentInfoList needs at least row+1 rows, each with at least column+1 cells; otherwise
        // this throws IndexOutOfBoundsException.
        val model =contentInfoList[row][column]
        holder.contentTextView?.text = model.content
        if(TextUtils.isEmpty(model.color)){
            holder.contentTextView?.textColor = findColorByColorId(R.color.black_333333)
        }else{
            holder.contentTextView?.textColor = Color.parseColor(model.color)
        }
        // Data cells share the header width rule and 50dp height, so they line up with their
        // header.
        val otherWidth = MyApp.mDisplayMetrics.widthPixels-dip2px(100f)
        var width = dip2px(100f)
        if (columnCount-1 <= 2)width = otherWidth / (columnCount-1 )
        holder?.itemLay?.layoutParams = RecyclerView.LayoutParams(width, dip2px(50f))
    }
    fun setData(leftData:List<PanelItemModel>,topData:List<PanelItemModel>,contentData:ArrayList<ArrayList<PanelItemModel>>){
        // The lists are copied, so later changes to the caller's lists do not reach the grid.
        // contentData is indexed [row][column], with leftData.size rows of topData.size cells.
        leftTitleList.clear()
        leftTitleList.addAll(leftData)
        topSortHeaderList.clear()
        topSortHeaderList.addAll(topData)
        contentInfoList.clear()
        contentInfoList.addAll(contentData)
    }
    override fun getItemViewType(row: Int, column: Int): Int {
        return when {
            // The corner test comes first because (0,0) would otherwise match the column 0 case.
            column == 0 && row == 0 -> EMPTY_TYPE
            column == 0                -> LEFT_TITLE_TYPE
            row == 0                   -> TOP_SORT_TYPE
            else                       -> CONTENT_TYPE
        }
    }

    inner class BaseItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentTextView = itemView.findViewById<TextView>(R.id.content_txt_tv)
        var sortImgView = itemView.findViewById<ImageView>(R.id.sort_icon_iv)
        /**
         * The item layout's root must be a RelativeLayout, or this cast throws ClassCastException
         * when the holder is created.
         */
        var itemLay = itemView as RelativeLayout
    }
    interface OnSortChangeListener{
        fun onSortStatusChange(key:String, sortType:String);
    }
    companion object {
        private const val EMPTY_TYPE = 0
        private const val TOP_SORT_TYPE = 1
        private const val LEFT_TITLE_TYPE = 2
        private const val CONTENT_TYPE = 3
    }
    /**
     * Setters return the model so calls can be chained; the default empty color selects the
     * black_333333 fallback.
     */
    class PanelItemModel(var content: String?){
        var sortAble:Boolean = false
        var color:String? = ""
        var sortKey:String?=null
        var currentSortType:String="NONE"
    fun setSortAble(st:Boolean):PanelItemModel{
        this.sortAble = st
        return this
    }
        fun setColor(colorStr:String):PanelItemModel{
            this.color = colorStr
            return this
        }
    }
    /**
     * Random.nextInt's upper bound is exclusive, so row falls in 5..9 and column in 3..9.
     */
    class TestBean(var row: Int=Random.nextInt(5, 10), var column: Int= Random.nextInt(3, 10), var title:
    String=""){
        fun getTop(): List<PanelItemModel>{
          return mutableListOf<PanelItemModel>().apply {
              // The inclusive range yields column+1 headers; for example, column 3 gives Title 0
              // to Title 3.
              for (i in 0..column){
                  this.add(PanelItemModel("Title $i").apply { color = "#333333" })
              }
          }
        }
        fun getLeft(): List<PanelItemModel>{
            return mutableListOf<PanelItemModel>().apply {
                for (i in 0..row){
                    this.add(PanelItemModel("Left $i").apply { color = "#333333" })
                }

            }
        }
        fun getContent():ArrayList<ArrayList<PanelItemModel>>{
            return arrayListOf<ArrayList<PanelItemModel>>().apply {
                // Builds row+1 rows of column+1 cells, matching the sizes from getLeft and getTop,
                // so setData's indices line up.
                for (i in 0..row){
                    val temp = arrayListOf<PanelItemModel>()
                    for (m in 0..column){
                        temp.add(PanelItemModel("Row $i Column $m").apply { color = "#999999" })
                    }
                    this.add(temp)
                }
            }
        }

    }
}
