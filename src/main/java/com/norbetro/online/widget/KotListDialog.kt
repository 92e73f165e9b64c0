/*
 * Shows a bottom-aligned, title-less list dialog of strings and reports the tapped row's position
 * to an OnChooseListener, then cancels itself. Both constructors build the view first and then
 * attach the click handler, because the handler looks up the ListView that setContentView creates.
 * Callers fill rows through setContent, which copies items into contentList, the list MyAdapter
 * reads for its count and row text.
 */
package com.norbetro.online.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor

class KotListDialog : Dialog {

    var myAdapter: MyAdapter? = null
    var contentList = ArrayList<String>()
    private var lis: OnChooseListener? = null

    constructor(context: Context) : super(context) {
        initView()
        initLsitener()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView()
        initLsitener()
    }

    fun getLis(): OnChooseListener? {
        return lis
    }

    fun setLis(lis: OnChooseListener?) {
        this.lis = lis
    }

    private fun initView() {
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val win = window
        win?.setGravity(Gravity.BOTTOM)
        setContentView(R.layout.dialog_list_lay)
        myAdapter = MyAdapter()
        val lis = findViewById<ListView>(R.id.content_list)
        lis.adapter = myAdapter
    }

    fun setTitle(str: String? = null) {
        val titleTxt = findViewById<TextView>(R.id.title_txt)
        titleTxt.text = str
    }

    /**
     * Null leaves the rows untouched; otherwise the items are copied, so passing ["A", "B"]
     * replaces any earlier rows and getCount becomes 2.
     */
    fun setContent(contentArr: ArrayList<String>? = null) {
        if (contentArr != null) {
            contentList.clear()
            contentList.addAll(contentArr)
            myAdapter?.notifyDataSetChanged()
        }
    }

    private fun initLsitener() {
        val listView = findViewById<ListView>(R.id.content_list)
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position is passed before cancel(), and the dialog closes even when no
                // listener is set.
                lis?.onPosiChoose(position)
                cancel()
            }
        }

    }

    inner class MyAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Each row is a fresh TextView with dark, centered text and 10dp padding, converted to
            // pixels by dip2px.
            val txt = TextView(this@KotListDialog.context)
            txt.textColor = Color.parseColor("#333333")
            txt.gravity = Gravity.CENTER
            txt.padding = context.dip2px(10f)
            txt.text = contentList.get(position)
            return txt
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

    }

    interface OnChooseListener {
        fun onPosiChoose(posi: Int)
    }

}
