/*
 * Shows a vertical list of chart legend rows, each a colored dot plus a label. setLegendList
 * copies the models, picks one row height from the item count and rebuilds every row inside
 * legend_lay. An optional listener reports the index of the tapped row.
 */
package com.norbetro.online.widget.chart

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.widget.DotView

class ChartLegendView (context: Context, attributeSet: AttributeSet?, defStyle:Int): RelativeLayout (context,attributeSet,defStyle){

    constructor(context: Context):this(context,null)
    constructor(context: Context, attributeSet: AttributeSet?):this(context, attributeSet,0)

    /**
     * Holds ChartLegendView.LegendModel, the nested class, because inside this class it shadows
     * the package-level LegendModel of the same name.
     */
    var legendList=ArrayList<LegendModel>()
    /**
     * Read only while rows are built, so set it before setLegendList; rows built while it is null
     * get no click handler.
     */
    var onItemClickListener:OnItemClickListener?=null
    var legendItemHeight=0
    init {
        initView()
    }

    private fun initView(){
        widgetInflate(R.layout.chart_legend_view)
    }

    fun setLegendList(ldList: List<LegendModel>){
        legendList.clear()
        legendList.addAll(ldList)
        // The height must be computed before refreshView, which applies it to every row.
        legendItemHeight=getItemHeight(legendList.size)
        refreshView()
    }

    private fun refreshView(){
        // Clears earlier rows so a repeated call replaces them rather than appending; relies on
        // legend_lay being present in the layout inflated by initView.
        findViewById<LinearLayout>(R.id.legend_lay).removeAllViews()
        legendList.forEachIndexed{ i,model->
            val tempView=LayoutInflater.from(context).inflate(R.layout.legend_item_view,this,false)
            tempView.layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,legendItemHeight)
            val dotv=tempView.findViewById<DotView>(R.id.legend_dot_view)
            val nameTv=tempView.findViewById<TextView>(R.id.legend_name_txt)
            // Blue is the fallback because Color.parseColor throws on strings it cannot read.
            var dotColor=Color.BLUE
            try {
                dotColor= Color.parseColor(model.legendColor)
            }
            catch (e:Exception){
                e.printStackTrace()
            }
            if(model.showDotView){
                dotv.visibility= View.VISIBLE
            }
            else{
                dotv.visibility= View.GONE
            }
            dotv.setDotColor(dotColor)
            // spannableSb is used whenever showSpannableStr is set, even if it is null.
            if(model.showSpannableStr){
                nameTv.text= model.spannableSb
            }
            else{
                nameTv.text=model.legendStr
            }

            if(onItemClickListener!=null){
                tempView.setOnClickListener {
                    onItemClickListener?.onItemClick(i)
                }
            }
            findViewById<LinearLayout>(R.id.legend_lay).addView(tempView)
        }
    }

    /**
     * Returns 37dp for fewer than 3 items, 30dp for 3 or 4, and 25dp for 5 or more, so 4 items
     * give four 30dp rows.
     */
    private fun getItemHeight(size:Int):Int{
        return  if(size<3){
            dip2px(37f)
        }
        else if(size<5){
            dip2px(30f)
        }
        else {
            dip2px(25f)
        }
    }


    interface OnItemClickListener{
        fun onItemClick(position: Int)
    }

    var legendClickListener:View.OnClickListener?=null
    fun setLis(cl:View.OnClickListener){
        this.legendClickListener=cl
    }

    /**
     * Settings for one row; legendColor must be a string Color.parseColor accepts.
     */
    class LegendModel{
        var showSpannableStr=false
        var spannableSb: SpannableStringBuilder?=null
        var legendStr:String?=null
        var legendColor="#ffffff"
        var showDotView:Boolean=true
    }
}
