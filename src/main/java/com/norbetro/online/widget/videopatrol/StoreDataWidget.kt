/*
 * Shows store figures: a description plus indoor, outdoor and sales values. Whether the outdoor
 * and sales fields are usable depends on two flags in DataManager.instance. The flags are read
 * once at construction to color those fields, and again on each setter call to decide whether to
 * write the value.
 */
package com.norbetro.online.widget.videopatrol

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.widgetInflate

import kotlinx.android.synthetic.main.store_status_widget.view.*

class StoreDataWidget : LinearLayout {
    constructor(context: Context?) : this(context,null)
    constructor(context: Context?,attrs: AttributeSet?):this(context,attrs,0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView(){
        widgetInflate(R.layout.store_status_widget)
        refreshTxtColorByAuthor()
    }

    // Private and called only from initView, so a flag that changes after construction does not
    // recolor the fields until a new widget is created.
    private fun refreshTxtColorByAuthor(){
        // 如果没有权限的话，则标题的textview显示灰色，并且权限相关的内容不显示
        if (DataManager.instance.outdoorFlowSupportAble == 0){
            // A flag value of 0 gives both the label and the value the same hard-coded color. Any
            // other value uses the resource colors.
            outdoor_flow_describ.setTextColor(Color.parseColor("#B4B4B4"))
            out_door_count.setTextColor(Color.parseColor("#B4B4B4"))
        }else{
            outdoor_flow_describ.setTextColor(findColorByColorId(R.color.black_666666))
            out_door_count.setTextColor(findColorByColorId(R.color.theme_color))
        }
        if (DataManager.instance.posSupportAble == 0){
            amount_describ.setTextColor(Color.parseColor("#B4B4B4"))
            amount_count.setTextColor(Color.parseColor("#B4B4B4"))
        }else{
            amount_describ.setTextColor(findColorByColorId(R.color.black_666666))
            amount_count.setTextColor(findColorByColorId(R.color.theme_color))
        }
    }
    // 设置描述文字
    fun setDescribTxt(describTxt:String){
        describ_txt.setText(describTxt)
    }
    // 设置值
    fun setIndoorData(indoor:String){
        // Indoor data has no flag check and is always written.
        indoor_count.setText(indoor)
    }
    fun setOutData(outDoorData:String){
        // When the flag is 0 the call is ignored, so the field keeps whatever text the layout gave
        // it.
        if (DataManager.instance.outdoorFlowSupportAble !=0)
        out_door_count.setText(outDoorData)
    }
    fun setSalesAmount(salesAmount:String){
        // Same rule as setOutData, but for the posSupportAble flag.
        if (DataManager.instance.posSupportAble != 0)
            amount_count.setText(salesAmount)
    }
}
