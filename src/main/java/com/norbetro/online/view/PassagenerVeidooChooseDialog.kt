/*
 * Shows a bottom sheet dialog that lists strings in a ListView, marks the last chosen row, and
 * reports the tapped position to a listener. The constructor inflates the layout and wires the
 * clicks. Callers then fill the rows with setContentList and may set a title. A tap stores the
 * position in currentSelection, calls lis, refreshes the rows so the adapter redraws the
 * highlight, and closes the dialog.
 */
package com.norbetro.online.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.adapterInflate

import kotlinx.android.synthetic.main.common_list_choose_dialog.*

import org.jetbrains.anko.textColor

class PassagenerVeidooChooseDialog(context: Context) : Dialog(context, R.style.ActionSheetDialogStyle) {
    var contentList = ArrayList<String>()
    /**
     * A value of -1 means nothing is chosen yet. setContentList does not reset it, so a later list
     * highlights the same index if that index is in range.
     */
    var currentSelection = -1
    var myAdapter: MyAdapter? = null

    var lis: OnItemVidooChooseListener? = null

    init {
        initView()
        initListener()
    }

    private fun initView() {
        // This must run before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.common_list_choose_dialog)
        val window = this.window
        window?.setGravity(Gravity.BOTTOM)
        window?.decorView?.setPadding(0, 0, 0, 0)
        var lp = window?.attributes
        // The height is 315/1000 of the screen in integer math; for example, a display 2000 px
        // tall gives 630 px.
        val height = MyApp.mDisplayMetrics.heightPixels * 315 / 1000
        lp?.let {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT  // 宽度
            it.height = height   // 高度
        }

        // Writing the attributes back applies the changed width and height to the window.
        window?.attributes = lp

        myAdapter = MyAdapter()
        // content_list is looked up in the layout set above, so this line must come after
        // setContentView.
        content_list.adapter = myAdapter


    }

    fun setTitleTxt(str: String) {
        title_txt.text = str
    }

    fun setContentList(content: List<String>) {
        contentList.clear()
        contentList.addAll(content)
        myAdapter?.notifyDataSetChanged()
    }


    private fun initListener() {
        cancle_txt.setOnClickListener {
            dismiss()
        }

        content_list.setOnItemClickListener { parent, view, position, id ->
            currentSelection = position
            lis?.onItemVidooChoose(position)
            myAdapter?.notifyDataSetChanged()
            dismiss()

        }

    }


    inner class MyAdapter : BaseAdapter() {
        /**
         * Rows are recycled through a holder kept in the view tag, so findViewById runs only when
         * a row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var itemView = convertView
            var holder: MyHolder? = null
            if (itemView == null) {
                holder = MyHolder()
                itemView = parent!!.adapterInflate(R.layout.common_list_dialog_item)
                holder.arrowImg = itemView.findViewById<View>(R.id.choosen_arrow) as ImageView
                holder.contentStr = itemView.findViewById<View>(R.id.content_txt) as TextView
                itemView.tag = holder
            } else {
                holder = itemView.tag as MyHolder
            }
            holder.contentStr?.text = contentList[position]
            // Only the row equal to currentSelection shows the arrow and the accent text color.
            // Every other row resets both, which recycled rows need.
            if (currentSelection == position) {
                holder.arrowImg?.visibility = View.VISIBLE
                holder.contentStr?.textColor = Color.parseColor("#1E96F2")
            } else {
                holder.arrowImg?.visibility = View.GONE
                holder.contentStr?.textColor = Color.parseColor("#333333")
            }

            return itemView!!
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return contentList.size
        }

        inner class MyHolder() {
            var contentStr: TextView? = null
            var arrowImg: ImageView? = null
        }

    }


    interface OnItemVidooChooseListener {
        fun onItemVidooChoose(position: Int)
    }
}
