/*
 * Lays legend cells out in one or two horizontal rows inside legend_lay. setLegendData copies the
 * models and rebuilds. refreshRow first recreates the row containers in rowList, then each model
 * is inflated into a dot-and-label cell and appended to a row chosen by its index. rowList links
 * the two steps, so refreshRow must run before any cell is added.
 */
package com.norbetro.online.widget.chart

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.widget.DotView

class LegendWidget:LinearLayout {
    var legendList=ArrayList<LegendModel>()
    val rowList=ArrayList<LinearLayout>()
    var row=1
    var columns=2
    constructor(context: Context) : this(context,null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context,attributeSet,0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle:Int) : super(context,attributeSet,defStyle){
        // refreshRow depends on the legend_lay container from this layout.
        LayoutInflater.from(context).inflate(R.layout.bar_legend_view,this)
        orientation= HORIZONTAL
    }

    fun setLegendData(data: List<LegendModel>){
        this.legendList.clear()
        this.legendList.addAll(data)
        refreshLegendView()
    }

    private fun refreshLegendView(){
        refreshRow()
        val size= this.legendList.size
        for(i in 0 until size){
            val legendModel=this.legendList[i]
            var itemHeight=LayoutParams.WRAP_CONTENT
            // A height of 0 or less falls back to WRAP_CONTENT; the default of 37 becomes
            // dip2px(37f).
            if(legendModel.height>0){
                itemHeight= dip2px(legendModel.height)
            }

            val tempItemView=LayoutInflater.from(context).inflate(R.layout.legend_item_view_,this,false) as LinearLayout
            // Width 0 with weight 1 splits a row evenly: six models give four quarter-width cells
            // in the first row and two half-width cells in the second.
            val layoutParams= LinearLayout.LayoutParams(0,itemHeight)
            layoutParams.weight=1f
            tempItemView.layoutParams=layoutParams
            tempItemView.gravity=legendModel.gravity
            val vDot=tempItemView.findViewById<DotView>(R.id.legend_dot_view)
            val textV=tempItemView.findViewById<TextView>(R.id.legend_name_txt)
            // A color that cannot be parsed leaves the dot blue.
            var dotColor=Color.BLUE
            try {
                dotColor= Color.parseColor(legendModel.legendColor)
            }
            catch (e:Exception){
                e.printStackTrace()
            }
            // Only legendStr is shown; the spannable fields are not read here.
            textV.text=legendModel.legendStr
            if(legendModel.showDotView){
                vDot.visibility= View.VISIBLE
            }
            else{
                vDot.visibility= View.GONE
            }
            vDot.setDotColor(dotColor)

            // first four items go in the first row, the rest in the second
            if(i>3){
                rowList[1].addView(tempItemView)
            }
            else{
                rowList[0].addView(tempItemView)
            }
        }
    }

    /**
     * Always creates the first row, even for an empty list. The second row is created only for
     * more than three models, which is exactly when an index above 3 occurs, so rowList[1] exists
     * whenever it is used.
     */
    private fun refreshRow(){
        rowList.clear()
        findViewById<LinearLayout>(R.id.legend_lay).removeAllViews()
        val hl=LinearLayout(context)
        hl.layoutParams=LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
        hl.orientation= HORIZONTAL
        findViewById<LinearLayout>(R.id.legend_lay).addView(hl)
        rowList.add(hl)

        if(this.legendList.size>3){
            val hl2=LinearLayout(context)
            hl2.layoutParams=LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
            hl2.orientation= HORIZONTAL
            findViewById<LinearLayout>(R.id.legend_lay).addView(hl2)
            rowList.add(hl2)
        }
    }
}
