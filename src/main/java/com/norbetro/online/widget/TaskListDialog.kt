/*
 * Shows a list of strings anchored to the bottom of the screen, from which the user picks one
 * entry. setContent copies the strings into contentList and refreshes MyAdapter, which builds one
 * TextView per entry from that same list. The item click handler also reads contentList by
 * position and reports the index and text to lis. A tap on an item or on the cancel row closes the
 * dialog, and picking an item with no listener set simply closes it.
 */
package com.norbetro.online.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.dip2px
import org.jetbrains.anko.padding

class TaskListDialog(context: Context) : Dialog(context, R.style.ActionSheetDialogStyle) {
    private val activty: Activity
    var lis: OnChooseListener? = null
    var myAdapter: MyAdapter? = null
    /**
     * Both the adapter and the click handler read this list, so a clicked position indexes the
     * same list the row was drawn from.
     */
    var contentList = ArrayList<String>()


    init {
        activty = context as Activity
        initView()
        initLsitener()
    }

    private fun initView() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)

        this.setContentView(R.layout.dialog_task_list)
        val window = this.window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            window.decorView.setPadding(0, 0, 0, 0)
            // The dialog height is 32% of the screen height in integer math, so 2000 px gives 640
            // px.
            val h = MyApp.mDisplayMetrics.heightPixels * 320 / 1000
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = h
            window.attributes = lp
        }
        myAdapter = MyAdapter()
        val listView = findViewById<ListView>(R.id.content_list)
        listView.adapter = myAdapter
    }

    fun setTitle(str: String? = null) {
        val mTitleView = findViewById<TextView>(R.id.title_txt)
        mTitleView.text = str
    }

    fun setContent(contentArr: ArrayList<String>) {
        contentList.clear()
        contentList.addAll(contentArr)
        myAdapter?.notifyDataSetChanged()
    }

    interface OnChooseListener {
        fun onChooseposition(posi: Int, params: String)
    }

    private fun initLsitener() {
        findViewById<ListView>(R.id.content_list).setOnItemClickListener { parent, view, position, id ->
            lis?.let {
                it.onChooseposition(position, contentList[position])
            }
            cancel()
        }
        findViewById<LinearLayout>(R.id.ll_canel).setOnClickListener {
            this@TaskListDialog.cancel()
        }
    }

    inner class MyAdapter : BaseAdapter() {
        /**
         * The row count follows contentList, so an empty list shows no rows.
         */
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
            // A new TextView is built for every row, with 10dp padding on all sides and the
            // entry's text.
            val itemTv = TextView(context)
            itemTv.setTextColor(Color.parseColor("#333333"))
            itemTv.gravity = Gravity.CENTER
            itemTv.gravity = Gravity.START
            itemTv.padding = dip2px(context, 10f)
            itemTv.text = contentList[position]
            return itemTv
        }
    }
}
