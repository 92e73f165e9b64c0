/*
 * Shows a centered dialog with a title, a cancel action and a list of strings. Tapping a row
 * records its index, reports it to lis and redraws the list so that row is highlighted.
 * setContentList copies the strings into contentList, refreshes MyAdapter and sizes the window
 * from the row count. Construction has already built the views and wired the listeners, so the
 * caller only needs to supply content.
 */
package com.norbetro.online.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.dip2px
import kotlinx.android.synthetic.main.simple_list_dialog.*

class SimpleListDialog(context: Context) : Dialog(context, R.style.SimpleDialogStyle) {

    var lis: OnItemChooseListener? = null

    var myAdapter: MyAdapter? = null

    // When false, the arrow image is GONE on every row. When true, it shows only on the selected
    // row and stays INVISIBLE elsewhere, so every row keeps the same layout.
    var showSelectionIcon: Boolean = false

    var contentList: ArrayList<String> = ArrayList()

    // Index of the highlighted row; -1 means none, so no row matches it in getView.
    var currentSelection: Int = -1

    var selectionTxtColor = Color.parseColor("#333333")

    init {
        // initView must run first because it sets the content view that initListener's synthetic
        // view references look up.
        initView()
        initListener()
    }

    fun setContentList(content: List<String>) {
        contentList.clear()
        contentList.addAll(content)
        myAdapter?.notifyDataSetChanged()
        // At most 5 rows are taken into account for the height
        var dialogHeight: Int
        // For example, 3 items give 135dp plus 30dp of padding, while 8 items are capped at 225dp
        // plus 50dp; each part is converted to pixels separately.
        dialogHeight = if (content.size > 5) {
            5 * 45
        } else {
            content.size * 45
        }
        dialogHeight = dip2px(context, dialogHeight.toFloat())
        var padding = dip2px(context, 10F * minOf(content.size, 5))
        dialogHeight += padding
        // The width is forced to match the parent, and the 45dp side padding set on the decor view
        // in initView keeps the content off the screen edges.
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = dialogHeight
        window?.attributes = lp
    }

    fun setTitleTxt(str: String) {
        title_txt.text = str
    }

    private fun initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.simple_list_dialog)
        window?.setGravity(Gravity.CENTER_VERTICAL)
        window?.decorView?.setPadding(dip2px(context, 45F), 0, dip2px(context, 45F), 0)
        myAdapter = MyAdapter()
        content_list.adapter = myAdapter
    }

    private fun initListener() {
        cancle_txt.setOnClickListener {
            dismiss()
        }
        // currentSelection is set before the listener call and the redraw, so the redraw
        // highlights the tapped row.
        content_list.setOnItemClickListener { _, _, position, _ ->
            currentSelection = position
            lis?.onItemChoose(position)
            myAdapter?.notifyDataSetChanged()
        }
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

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var tempView: View
            var hol: MyHolder
            // Rows are recycled: a fresh view stores its holder in tag, and a reused view reads
            // the holder back instead of looking up its views again.
            if (convertView == null) {
                hol = MyHolder()
                tempView = parent!!.adapterInflate(R.layout.simple_dialog_list_item)
                hol.arrowImg = tempView.findViewById<View>(R.id.choosen_arrow) as ImageView
                hol.contentStr = tempView.findViewById<View>(R.id.content_txt) as TextView
                tempView.tag = hol
            } else {
                tempView = convertView
                hol = tempView.tag as MyHolder
            }
            hol.contentStr?.text = contentList[position]
            // Both branches set the color because a recycled view may still carry the selected
            // color from another row.
            if (currentSelection == position) {
                hol.contentStr?.setTextColor(selectionTxtColor)
            }else {
                hol.contentStr?.setTextColor(Color.parseColor("#333333"))
            }
            if (showSelectionIcon) {
                if (currentSelection == position) {
                    hol.arrowImg?.visibility = View.VISIBLE
                } else {
                    hol.arrowImg?.visibility = View.INVISIBLE
                }
            } else {
                hol.arrowImg?.visibility = View.GONE
            }
            return tempView
        }
        inner class MyHolder {
            var contentStr: TextView? = null
            var arrowImg: ImageView? = null
        }
    }

    interface OnItemChooseListener {
        fun onItemChoose(position: Int)
    }
}
