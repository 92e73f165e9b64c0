/*
 * Shows a grid of preset names with an add button, or a warning when there are none.
 * setPrestNameData replaces contentList and switches between the grid and the warning. The adapter
 * draws each name and highlights the one at currentSelection. Tapping a cell records the selection
 * and forwards it to ptzLis.goToPreset. The add button forwards to listenerAddPreset unless eight
 * presets exist. The delete icon on the selected cell removes the entry locally before calling
 * deletPreset. While ptzLis is null the callbacks are skipped, but the local changes still happen.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth
import com.norbetro.online.util.koToast
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.ptz_pre_lay.view.*

/**
 * 描述 ptz预置位列表gridWidget
 *
 */
class PtzPreGridWidget : LinearLayout {
    // Names in display order; a name's index is the position passed to ptzLis.
    var contentList=ArrayList<String>()
    var numColumns:Int = 3
    var imgHeight:Int = 0
    var gridWidth:Int = 0
    var myAdapter: MyAdapter?=null
    // Position of the highlighted cell, or -1 when none is selected.
    var currentSelection=-1
    // Set by the owner; every call through it is skipped while null.
    var ptzLis:PtzInterFace?=null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    // Copies the names, so later changes to the caller's list do not show. An empty list hides the
    // grid and shows no_preset_warning.
    fun setPrestNameData(nameList: List<String>) {
        contentList.clear()
        contentList.addAll(nameList)
        // myAdapter is set in initView during construction, so it is non-null by the time this
        // runs.
        myAdapter?.notifyDataSetChanged()
        if (nameList.isNotEmpty()){
            no_preset_warning.visibility=View.GONE
            ptz_pre_lay.visibility=View.VISIBLE
        }else {
            no_preset_warning.visibility=View.VISIBLE
            ptz_pre_lay.visibility=View.GONE
        }
    }

    private fun initView() {
        widgetInflate(R.layout.ptz_pre_lay)
        ptz_pre_lay.numColumns=numColumns

        val spacing = dip2px(context, 5F)

        ptz_pre_lay.horizontalSpacing=spacing
        ptz_pre_lay.verticalSpacing=spacing

        gridWidth = context.getScreenWidth() - dip2px(context, 5F * numColumns + 20)
        // Row height is a fixed 50 dp rather than being derived from gridWidth.
        imgHeight=dip2px(context,50F)

        myAdapter=MyAdapter()
        ptz_pre_lay.adapter=myAdapter

        tv_add_preset.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // With exactly eight names a toast is shown instead of asking the owner to add
                // one.
                if (contentList.size==8) {
                    context.koToast(context.getString(R.string.str_guard_add_tip))
                }else {
                    ptzLis?.listenerAddPreset()
                }
            }
        })

        ptz_pre_lay.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                // Stores the tapped position, then redraws so only that cell shows the highlight
                // and the delete icon.
                currentSelection=p2
                ptzLis?.goToPreset(p2)
                myAdapter?.notifyDataSetChanged()
            }
        })

    }

    inner class MyAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var holder:MyHolder
            var view:View
            if (convertView==null) {
                holder = MyHolder()
                view=this@PtzPreGridWidget.adapterInflate(R.layout.ptz_pre_item)
                // Width wraps content, while every row gets the fixed imgHeight.
                view.layoutParams=AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,imgHeight)

                holder.deletImg=view.findViewById<View>(R.id.delet_img) as ImageView
                holder.nameTxt=view.findViewById<View>(R.id.content_txt) as TextView
                view.tag=holder
            }else {
                view = convertView
                holder=view.tag as MyHolder
            }

            val item=contentList[position]
            holder.nameTxt?.text = item

            // Both branches reset colour, background and icon visibility, so a recycled view does
            // not keep an old highlight.
            if (position==currentSelection) {
                holder.nameTxt?.setTextColor(ContextCompat.getColor(context,R.color.theme_txt_color))
                holder.nameTxt?.setBackgroundResource(R.drawable.rectangle_ptz_pre_stroke)
                holder.deletImg?.visibility=View.VISIBLE
            }else {
                holder.nameTxt?.setTextColor(ContextCompat.getColor(context,R.color.text_title_color))
                holder.nameTxt?.setBackgroundResource(R.drawable.rectangle_ptz_pre_nostroke)
                holder.deletImg?.visibility=View.GONE
            }

            // Each bind replaces the listener, so it captures the position of the current bind.
            holder.deletImg?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    // Removes the name, clears the selection and redraws before notifying.
                    // deletPreset gets the index the name had before removal: deleting the third
                    // of five names passes 2, and the former fourth name now sits at index 2.
                    contentList.removeAt(position)
                    currentSelection=-1
                    notifyDataSetChanged()
                    ptzLis?.deletPreset(position)
                }
            })

            return view
        }

        override fun getItem(position: Int): Any? = null
        override fun getItemId(position: Int): Long = 0
        override fun getCount(): Int =contentList.size

        inner class MyHolder {
            var deletImg:ImageView?=null
            var nameTxt:TextView?=null
        }
    }


}
