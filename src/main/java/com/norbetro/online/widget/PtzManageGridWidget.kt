/*
 * Builds a fixed six-cell grid of PTZ control actions, each cell showing an icon and a label. The
 * constructor fills contentList from a local icon array and a string array, then inflates the
 * layout, sizes the cells from the screen width and attaches the adapter, which reads contentList
 * by position. Each item's type is its loop index, so the companion constants match both cell
 * position and type.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.ptz_manage_lay.view.*

/**
 * 云台控制功能表格widget
 *
 */
class PtzManageGridWidget : LinearLayout {

    //表格列数
    var numColumns:Int = 3
    // Filled once by initData; the adapter reads it by position.
    var contentList = ArrayList<PtzManageModel>()
    // Side length in pixels of each square cell, set by initView.
    var imgHeight:Int = 0
    // Screen width minus the gaps between columns and a further 20 dp margin.
    var gridWidth:Int = 0

    // Each value equals the position and type of the matching cell in contentList.
    companion object {
        //点击监听功能类型，点击表格中Item对应position
        const val DO_TALK = 0
        const val DO_CAPTURE = 1
        const val DO_LISTEN = 2
        const val DO_CALL_MANAGER=3
        const val DO_GOTO_PTZ_CTR=4
        const val DO_RECORD = 5
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    // initData fills contentList before initView attaches the adapter that reads it.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initData()
        initView()
    }

    private fun initData() {
        // Icon order sets cell order; the second and fifth entries use the same icon.
        val data = arrayOf(R.mipmap.ptz_speak,R.mipmap.ptz_ctr,R.mipmap.ptz_listen,R.mipmap.ptz_call,R.mipmap.ptz_ctr,R.mipmap.ptz_record_video)
        val name= resources.getStringArray(R.array.ptz_manage_arr)
        // Indexes 0 to 5 are fixed, so the string array needs at least six entries or name[i]
        // throws.
        for (i in 0..5) {
            val item=PtzManageModel()
            item.img=data[i]
            item.name=name[i]
            item.type=i
            contentList.add(item)
        }
    }

    private fun initView() {

        widgetInflate(R.layout.ptz_manage_lay)
        ptz_manage_grid.numColumns=numColumns

        val spacing = dip2px(context, 5F)

        ptz_manage_grid.horizontalSpacing=spacing
        ptz_manage_grid.verticalSpacing=spacing

        // With three columns the subtracted amount is 5*(3-1)+20 = 30 dp; if that comes to 90 px
        // on a 1080 px screen, gridWidth is 990 and each cell 330 px.
        gridWidth = context.getScreenWidth() - dip2px(context, 5F * (numColumns - 1) + 20)
        imgHeight=gridWidth/numColumns

        ptz_manage_grid.adapter=MyAdapter()

    }

    inner class MyAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var holder:MyHolder
            var view:View
            if (convertView==null) {
                holder = MyHolder()
                view=this@PtzManageGridWidget.adapterInflate(R.layout.ptz_manage_item)
                // Width and height are both imgHeight, so cells are square. Only new views get
                // these params, and recycled views keep them.
                view.layoutParams=AbsListView.LayoutParams(imgHeight,imgHeight)

                holder.img=view.findViewById<View>(R.id.img) as ImageView
                holder.nameTxt=view.findViewById<View>(R.id.txt) as TextView
                view.tag=holder
            }else {
                view = convertView
                // Recycled views carry the holder stored in their tag, which avoids repeating
                // findViewById.
                holder=view.tag as MyHolder
            }

            val item=contentList[position]
            context.commonImgLoad(holder.img,item.img)
            holder.nameTxt?.setText(item.name)
            return view
        }

        /**
         * Cells read straight from contentList, so this code never uses getItem or getItemId.
         */
        override fun getItem(position: Int): Any? = null
        override fun getItemId(position: Int): Long = 0
        override fun getCount(): Int =contentList.size

        inner class MyHolder {
            var img:ImageView?=null
            var nameTxt:TextView?=null
        }
    }

    class PtzManageModel {
        var img:Any?=null
        var name:String?=null
        var type:Int=0
    }

}
