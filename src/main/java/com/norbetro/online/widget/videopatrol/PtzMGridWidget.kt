/*
 * Shows a grid of device actions, each cell an icon with a name, filled by the inner adapter
 * straight from contentList. Callers hand over a list with setData and then call refreshAdpter,
 * because replacing the list does not by itself notify the adapter. In each cell, the model's name
 * picks the layout variant and possibly a built-in icon, and deviceType (0, 1 or anything else)
 * picks the text color and icon state.
 */
package com.norbetro.online.widget.videopatrol

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.widget.NoneScrollGridView

import kotlinx.android.synthetic.main.ptz_manage_lay.view.*

// 云台管理的四个操作
class PtzMGridWidget : LinearLayout {

    //全局控件宽度
    var gridWidth: Int = 0
    //全局控件高度
    var imgHeight: Int = 0

    // Created in initView, so every constructor path leaves it non-null before refreshAdpter can
    // be called.
    var myAdtapter: MyAdapter? = null

    //数据
    var contentList: ArrayList<PtzManageModel> = arrayListOf()

    //列数目
    var numColumns = 5


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // The other two constructors delegate here, so initView runs exactly once per instance
    // whichever constructor inflates the widget.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    // Stores the caller's list reference without copying it, so later changes to that list reach
    // the grid, but only after refreshAdpter.
    fun setData(contentList: ArrayList<PtzManageModel>) {
        this.contentList = contentList
    }

    private fun initView() {
        widgetInflate(R.layout.ptz_manage_lay)
        // numColumns is read only here, so changing it after construction does not change the
        // grid.
        ptz_manage_grid.numColumns = numColumns
        // Subtracts the column gaps and outer margin: with 5 columns that is 5*4+20 = 40 dp off
        // the screen width.
        gridWidth = context.getScreenWidth() - dip2px(context, 5f * (numColumns - 1) + 20)
        imgHeight = dip2px(context, 90f)
        myAdtapter = MyAdapter()
        ptz_manage_grid.adapter = myAdtapter
    }

    // Returns the same list instance the adapter reads, so edits to it need refreshAdpter to show.
    fun dataList(): ArrayList<PtzManageModel> {
        return contentList
    }

    fun refreshAdpter() {
        myAdtapter?.notifyDataSetChanged()
    }

    inner class MyAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return contentList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Recycles convertView when given and takes its cached MyHolder from the tag, so
         * findViewById runs only for newly inflated cells.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var holder: MyHolder? = null
            var view: View
            if (convertView == null) {
                holder = MyHolder()
                view = this@PtzMGridWidget.adapterInflate(R.layout.ptz_mgrid_item)
                // Every cell gets the fixed height imgHeight (90 dp) regardless of its content.
                var lp = AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imgHeight)
                view.layoutParams = lp
                holder.img = view.findViewById<View>(R.id.img) as ImageView
                holder.nameTxt = view.findViewById<View>(R.id.txt) as TextView
                holder.itemLay = view.findViewById<View>(R.id.item_lay) as LinearLayout
                holder.itemTc = view.findViewById<View>(R.id.item_tc) as RelativeLayout
                holder.ivTc = view.findViewById<View>(R.id.iv_tc) as ImageView
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as MyHolder
            }
            // position is below getCount, which reads the same list, so indexing stays in range
            // while the list is unchanged between count and draw.
            var model = contentList[position]

            // Both visibilities are set in each branch because a recycled view may still show the
            // other variant from its previous position.
            if (model.name.equals("抓拍")) {// 如果是抓拍的话，那么需要特殊处理
                holder?.itemLay?.visibility = View.GONE
                holder?.itemTc?.visibility = View.VISIBLE
                context.commonImgLoad(holder?.ivTc, model.img)
            } else {
                holder?.itemLay?.visibility = View.VISIBLE
                holder?.itemTc?.visibility = View.GONE
                context.commonImgLoad(holder?.img, model.img)
            }

            // 文字
            holder?.nameTxt?.text = model.name

            // 1 正常显示   0 不允许点击 ，灰度显示
            when (model.deviceType){
                // deviceType 0 and 1 get their own colors, and any other value, for example 2,
                // falls through to the theme color.
                0 -> holder?.nameTxt?.setTextColor(ContextCompat.getColor(context,R.color.ptz_grid_item_color_no_click))
                1 -> holder?.nameTxt?.setTextColor(ContextCompat.getColor(context,R.color.text_title_color))
                else -> holder?.nameTxt?.setTextColor(ContextCompat.getColor(context,R.color.theme_color))
            }

            // 图片
            if (model.name.equals("监听")){
                // For these four names the icon loaded into img above is replaced by a built-in
                // image chosen by deviceType. Other names keep model.img, and "抓拍" uses ivTc, so
                // these branches do not affect it.
                when (model.deviceType){
                    0 -> context.commonImgLoad(holder?.img,R.mipmap.cue_no_point_icon)
                    1 -> context.commonImgLoad(holder?.img,R.mipmap.cue_normal_icon)
                    else -> context.commonImgLoad(holder?.img,R.mipmap.cue_check_icon)
                }
            }else if (model.name.equals("录像")){
                when (model.deviceType){
                    0 -> context.commonImgLoad(holder?.img,R.mipmap.video_no_point_icon)
                    1 -> context.commonImgLoad(holder?.img,R.mipmap.video_normal_icon)
                    else -> context.commonImgLoad(holder?.img,R.mipmap.video_check_icon)
                }
            }else if (model.name.equals("云台")){
                when (model.deviceType){
                    0 -> context.commonImgLoad(holder?.img,R.mipmap.ptz_no_point_icon)
                    1 -> context.commonImgLoad(holder?.img,R.mipmap.ptz_normal_icon)
                    else -> context.commonImgLoad(holder?.img,R.mipmap.ptz_check_icon)
                }
            }else if (model.name.equals("对讲")){
                when (model.deviceType){
                    0 -> context.commonImgLoad(holder?.img,R.mipmap.tb_no_point_icon)
                    1 -> context.commonImgLoad(holder?.img,R.mipmap.tb_normal_icon)
                    else -> context.commonImgLoad(holder?.img,R.mipmap.tb_check_icon)
                }
            }

            return view
        }

        /**
         * Caches the looked-up child views in the view's tag so getView can reuse them on recycled
         * cells.
         */
        inner class MyHolder {
            var img: ImageView? = null
            var nameTxt: TextView? = null
            var itemLay: LinearLayout? = null
            var itemTc: RelativeLayout? = null
            var ivTc: ImageView? = null
        }
    }

    // name drives the special cases in getView and deviceType the color and icon state. type is
    // not read by this widget.
    class PtzManageModel {
        var img: Any? = null
        var name: String? = null
        var type = 0
        var deviceType = 0
    }

    companion object {
        //监听 录像 抓拍 云台 对讲 设备控制
        const val DO_LISTEN = 0
        const val DO_RECORD = 1
        const val DO_CAPTURE = 2
        const val DO_GOTO_PTZ_CTR = 3
        const val DO_TALK = 4
        const val DO_CALL_MANAGER = 5
    }
}
