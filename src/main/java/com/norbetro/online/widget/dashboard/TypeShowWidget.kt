/*
 * Shows a grid of selectable type tiles and reports which type the user picks. The constructor
 * inflates the layout and attaches a grid layout manager, a spacing decoration and an adapter that
 * shares the widget's own list. A click on an enabled tile sets currentSelection, notifies
 * typeChooseListener and redraws every tile. Each tile is styled from the current selection and
 * its enable flag, shows an optional triangle icon, sets its line count by language and can open a
 * tip popup.
 */
package com.norbetro.online.widget.dashboard

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.dashboard.TypeShowModel
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import com.norbetro.online.widget.decoration.TypeShowRecyclerItemDecoration
import com.norbetro.online.widget.popup.TipPopupWindow
import kotlinx.android.synthetic.main.type_show_widget.view.*

class TypeShowWidget @JvmOverloads
constructor(context: Context,attrs: AttributeSet? = null,defStyleAttr: Int = 0)
    
    :LinearLayout(context,attrs,defStyleAttr) {
    
    // The adapter is built on this same list instance, so setData must change it in place with
    // clear and addAll; assigning a new list here would leave the adapter showing the old one.
    var typeDataList = ArrayList<TypeShowModel>()
    private lateinit var decoration: TypeShowRecyclerItemDecoration
    // Changes must go through setSpanCount so the decoration and the layout manager use the same
    // column count.
    private var spanCount:Int = 4
    var adapter: TypeAdapter? = null
    // This value is compared with each tile's layoutPosition and is not range-checked; an index
    // outside the list simply highlights no tile.
    var currentSelection = 0
    var typeChooseListener :TypeChooseListener?= null
    
    init {
        //初始化
        LayoutInflater.from(context).inflate(R.layout.type_show_widget,this)
        val gridLayoutManager = GridLayoutManager(context, spanCount)
        type_recycler_rv.layoutManager = gridLayoutManager
        adapter = TypeAdapter(typeDataList)
        
        type_recycler_rv.adapter = adapter
        decoration = TypeShowRecyclerItemDecoration()
        type_recycler_rv.addItemDecoration(decoration)
        adapter?.setOnItemClickListener { baseQuickAdapter, view1, i ->
            if (!typeDataList[i].enable) {
                return@setOnItemClickListener
            } else {
                // The selection is set before notifyDataSetChanged so convert repaints with the
                // new index; a null type is passed on as an empty string.
                currentSelection = i
                typeChooseListener?.onTypeChoose(typeDataList[i].type?: "")
                baseQuickAdapter?.notifyDataSetChanged()
            }
        }
    }
    
    fun setSpanCount(count: Int) {
        spanCount = count
        // The lateinit decoration is assigned in init, so it exists by the time this runs.
        decoration.spanCount = spanCount
        type_recycler_rv.layoutManager = GridLayoutManager(context, spanCount)
    }
    
    
    /**
     * 添加数据（不改变当前选中项）
     */
    fun setData(dataList:List<TypeShowModel>) {
        typeDataList.clear()
        typeDataList.addAll(dataList)
        adapter?.notifyDataSetChanged()
    }
    
    fun setData(dataList:List<TypeShowModel>,currentPosition:Int) {
        // The selection is stored before the refresh so the first redraw already highlights this
        // position.
        currentSelection = currentPosition
        typeDataList.clear()
        typeDataList.addAll(dataList)
        adapter?.notifyDataSetChanged()
    }
    
    inner class TypeAdapter(dataList:List<TypeShowModel>) : BaseQuickAdapter<TypeShowModel,BaseViewHolder>(R.layout.dashboard_type_show_item, dataList) {
        override fun convert(helper: BaseViewHolder?, item: TypeShowModel) {
            helper?.apply {
                // Selected styling is checked before the enable flag, so a disabled item made
                // current through setData still gets the theme colour.
                if (currentSelection == layoutPosition) {
                    setBackgroundColor(R.id.base_lay,findColorByColorId(R.color.theme_color))
                    setTextColor(R.id.content_1_tv,Color.WHITE.toInt())
                    setTextColor(R.id.content_2_tv,Color.WHITE.toInt())
                    setTextColor(R.id.content_3_tv,Color.WHITE.toInt())
                } else {
                    if (item.enable) {
                        setBackgroundColor(R.id.base_lay,Color.WHITE.toInt())
                        setTextColor(R.id.content_1_tv, findColorByColorId(R.color.black_333333))
                        setTextColor(R.id.content_2_tv,findColorByColorId(R.color.black_333333))
                        setTextColor(R.id.content_3_tv,findColorByColorId(R.color.color_999999))
                    } else {
                        setBackgroundColor(R.id.base_lay, findColorByColorId(R.color.color_FBFBFB))
                        setTextColor(R.id.content_1_tv,findColorByColorId(R.color.color_BEBEBE))
                        setTextColor(R.id.content_2_tv,findColorByColorId(R.color.color_BEBEBE))
                        setTextColor(R.id.content_3_tv,findColorByColorId(R.color.color_BEBEBE))
                    }
                }
    
                // Only the up and down states set an image; the icon is hidden only when the state
                // is "TRIANGLE_NONE" and stays visible for any other value.
                if (item.triangleState == "TRIANGLE_UP") {
                    setImageResource(R.id.triangle_iv,R.drawable.triangle_up)
                } else if (item.triangleState == "TRIANGLE_DOWN") {
                    setImageResource(R.id.triangle_iv,R.drawable.triangle_down)
                }
                
                setText(R.id.content_1_tv, item.content1)
                setText(R.id.content_2_tv, item.content2)
                setText(R.id.content_3_tv, item.content3)
    
                val content_1_tv = getView<TextView>(R.id.content_1_tv)
                val content_3_tv = getView<TextView>(R.id.content_3_tv)
                // English text gets two fixed lines for content 1 and 3; other languages use one
                // line. Content 2 is left unchanged in both cases.
                if (MultiLanguageManager.isEnglish(context)) {
                    content_1_tv.setLines(2)
                    content_1_tv.maxLines = 2
                    content_3_tv.setLines(2)
                    content_3_tv.maxLines = 2
                    content_3_tv.ellipsize = TextUtils.TruncateAt.END
                } else {
                    content_1_tv.isSingleLine = true
                    content_3_tv.isSingleLine = true
                    content_3_tv.ellipsize = TextUtils.TruncateAt.END
                }
                
                setGone(R.id.tip_iv,item.showTip)
                setGone(R.id.triangle_iv,item.triangleState != "TRIANGLE_NONE")
                val toolTipView = getView<View>(R.id.tip_iv)
                toolTipView.setOnClickListener {
                    val tipWindow = TipPopupWindow(context, getView(R.id.base_lay))
                    tipWindow.show(item.tipContent?:"")
                    // The offset is computed in a posted runnable, after the popup has been shown
                    // and its content measured. For a 200 px popup and a 40 px icon, xOff = -100 +
                    // 20 = -80, which centres the popup under the icon.
                    helper.itemView.post(Runnable {
                        val popWidth = tipWindow.contentView.measuredWidth
                        //xoff表示相对于锚点控件左右的偏移量，负数为左，正数为右
                        val xOff = (-popWidth * 0.5f + toolTipView.width * 0.5f).toInt()
                        //yoff表示相对于锚点控件上下的偏移量，负数为上，正数为下
                        val yOff = 0
                        tipWindow.showAsDropDown(toolTipView, xOff, yOff)
                    })
                }
            }
        }
        
    }


    // Receives the type string of the tile that was clicked, and only for enabled tiles.
    interface TypeChooseListener {
        fun onTypeChoose(types:String)
    }
}
