/*
 * Binds a list of CommentsModel records to list rows, each showing the author's avatar and name, a
 * status label, a formatted time, optional text and an optional image grid. getView inflates
 * item_report_rectify only when no recycled view is passed, keeps its child views in an ItemHolder
 * stored in the view's tag, then rebinds every field from the record at that position. The
 * author's name and avatar are looked up by the record's creator in the record's own nameMap and
 * faviconMap through getKeyByValue.
 */
package com.norbetro.online.adapter.newadpter

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.model.GridshowModel
import com.norbetro.online.retrofit.model.CommentsModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.widget.RePortGridView

class RePortRectifyListAdapter : BaseAdapter {
    private var context: Activity? = null
    private var itemList: ArrayList<CommentsModel>


    constructor(context: Activity, itemList: ArrayList<CommentsModel>) {
        this.context = context
        this.itemList = itemList
    }

    /**
     * Replaces the list reference only and notifies no one, so the caller must trigger a refresh
     * before getCount and getView use the new list.
     */
    fun setData(itemList: ArrayList<CommentsModel>) {
        this.itemList = itemList
    }

    override fun getCount(): Int {
        return itemList.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var mConvertView: View?
        val holder: ItemHolder
        // A null convertView means a fresh row, so the child views are found once and cached; a
        // recycled row reuses the holder in its tag, so every field below must be set on both
        // paths to overwrite the previous record's values.
        if (convertView == null) {
            holder = ItemHolder()
            mConvertView = parent?.adapterInflate(R.layout.item_report_rectify)
            mConvertView?.let {
                holder.iv_head = it.findViewById(com.kunteng.eye.R.id.iv_head)
                holder.tv_name = it.findViewById(com.kunteng.eye.R.id.tv_name)
                holder.tv_time = it.findViewById(com.kunteng.eye.R.id.tv_time)
                holder.tv_status = it.findViewById(com.kunteng.eye.R.id.tv_status)
                holder.tv_cotent = it.findViewById(R.id.tv_cotent)
                holder.mGrid_view = it.findViewById(R.id.mGrid_view)
                it.tag = holder
            }

        } else {
            mConvertView = convertView
            holder = mConvertView.tag as ItemHolder
        }
        val model = itemList[position]
        // The creator id picks the avatar source out of faviconMap, and a creator that is not a
        // key there passes an empty string on to commonImgLoad; when the map or the creator is
        // missing, the bundled default icon is loaded instead.
        if (model.faviconMap != null && model.creator != null && context != null) {//头像
            context?.let { it1 -> it1.commonImgLoad(holder.iv_head, getKeyByValue(model.faviconMap!!, model.creator!!), true) }
        } else {
            context?.let { it1 -> it1.commonImgLoad(holder.iv_head, R.mipmap.defalut_p_icon, true) }
        }

        if (model.nameMap != null && model.creator != null) {
            // tv_name is cleared when nameMap or creator is null.
            holder.tv_name?.text = getKeyByValue(model.nameMap!!, model.creator!!)
        } else {
            holder.tv_name?.text = ""
        }

        // 按评论类型设置状态文字和颜色
        holder.tv_status?.text = ""
        // The text was blanked just above, so a recycled row shows no old label when commentType
        // is null or matches none of the six values below.
        val status = model.commentType
        if (status != null) {
            when (status) {
                "NORMAL" -> {
                    holder.tv_status?.text = context?.resources!!.getString(R.string.txt_common)
                    holder.tv_status?.setTextColor(context?.resources!!.getColor(R.color.theme_color))
                }
                "VALIDATION_PASSED" -> {
                    holder.tv_status?.setTextColor(context?.resources!!.getColor(R.color.txt_color_38a113))
                    holder.tv_status?.text = context?.resources!!.getString(R.string.txt_audit_pass)
                }
                "SUBMIT_VALIDATION" -> {
                    holder.tv_status?.text = context?.resources!!.getString(R.string.txt_make_rectification)
                    holder.tv_status?.setTextColor(context?.resources!!.getColor(R.color.text_FFAA06_color))
                }
                "VALIDATION_REFUSED" -> {
                    holder.tv_status?.setTextColor(context?.resources!!.getColor(R.color.txt_color_f15252))
                    holder.tv_status?.text = context?.resources!!.getString(R.string.txt_audit_no_pass)
                }
                "SUBMIT_PATROL_REPORT" -> {
                    holder.tv_status?.text = context?.resources!!.getString(R.string.txt_submit_report)
                    holder.tv_status?.setTextColor(context?.resources!!.getColor(R.color.theme_color))
                }
                "CREATE_TASK" -> {
                    holder.tv_status?.text = context?.resources!!.getString(R.string.task_txt_title)
                    holder.tv_status?.setTextColor(context?.resources!!.getColor(R.color.theme_color))
                }
            }
        }


        if (model.createdTime != null) {
            // createdTime is converted to a Long before longToFormedstr formats it; when it is
            // null, the time text is cleared.
            holder.tv_time?.text = model.createdTime!!.toLong().longToFormedstr()
        } else {
            holder.tv_time?.text = ""
        }

        //内容
        if (!(model.content == null || TextUtils.isEmpty(model.content))) {
            // Null and empty content both count as absent and hide the view with GONE, so the row
            // takes no space for it.
            holder.tv_cotent?.visibility = View.VISIBLE
            holder.tv_cotent?.text = model.content ?: ""
        } else {
            holder.tv_cotent?.visibility = View.GONE
        }
        //图片
        if (model.files != null && model.files!!.size > 0) {
            holder.mGrid_view?.visibility = View.VISIBLE
            // Two lists are built in one pass: list gets one cell per file even when its fileUrl
            // is null, while imgList keeps only the non-null URLs, so files with URLs a, null, b
            // give 3 grid cells and an imgList of [a, b].
            val list = ArrayList<GridshowModel>()
            val imgList = ArrayList<String>()
            for (model in model.files!!) {
                val gridmodel = GridshowModel()
                gridmodel.iconUrl = model.fileUrl
                list.add(gridmodel)
                if (model.fileUrl != null) {
                    imgList.add(model.fileUrl!!)
                }
            }
            holder.mGrid_view?.setData(list)

            //查看大图
            holder.mGrid_view?.setonItemClick(context, imgList)
        } else {
            holder.mGrid_view?.visibility = View.GONE
        }
        return mConvertView!!
    }

    /**
     * Holds the views found once at inflation, so recycled rows skip findViewById.
     */
    inner class ItemHolder {
        var iv_head: ImageView? = null
        var tv_name: TextView? = null
        var tv_status: TextView? = null
        var tv_time: TextView? = null
        var tv_cotent: TextView? = null
        var mGrid_view: RePortGridView? = null
    }

    /** 返回Map中与key对应的值，未找到时返回空字符串  */
    fun getKeyByValue(map: Map<String, String>, key: String): String {
        var obj: String = ""
        for (entry in map.entries) {
            if (key == entry.key) {
                obj = entry.value
            }
        }
        return obj
    }

}
