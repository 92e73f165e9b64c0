/*
 * Shows a centered, wrap-content dialog with a list of strings, highlights the last chosen row and
 * reports each tap by its position. setContentList replaces the rows and refreshes MyAdapter. A
 * tap stores the position in currentSelection, calls the optional listener, redraws the list and
 * dismisses the dialog. The selection outlives dismissal, so showing the dialog again colors the
 * same index.
 */
package com.norbetro.online.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.util.adapterInflate

import org.jetbrains.anko.textColor

class PassagenerTimeChooseDialog(context: Context) : Dialog(context, R.style.MyDialog) {

    var myAdapter: MyAdapter? = null
    /**
     * -1 means no row is highlighted. setContentList does not reset this index, so after the list
     * changes it marks whatever string now sits at that position.
     */
    var currentSelection = -1//选中项
    var contentList = ArrayList<String>()
    /**
     * Nullable: a tap made before it is set still records the selection and closes the dialog, but
     * no one is told.
     */
    var lis: OnItemTimeChooseListener? = null

    init {
        initView()
        // initListener looks up the list inside the content view that initView sets, so initView
        // must run first.
        initListener()
    }

    private fun initView() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)//设置无标题
        this.setContentView(R.layout.passagenertimechoose_view)
        val window = this.window!!
        val lp = window.attributes//获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        this.setCancelable(true)//设置是否可以按退格键关闭对话框
        setCanceledOnTouchOutside(true)//设置点击Dialog外部消失
        myAdapter = MyAdapter()
        val listview = findViewById<ListView>(R.id.list)
        listview.adapter = myAdapter
    }

    fun setContentList(content: List<String>) {
        contentList.clear()
        contentList.addAll(content)
        myAdapter?.notifyDataSetChanged()
    }

    private fun initListener() {
        val listview = findViewById<ListView>(R.id.list)
        listview.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The selection is stored before the listener runs, so the listener can read it.
                // The refresh recolors the rows for the next time the dialog is shown.
                currentSelection = position
                lis?.onItemTimeChoose(position)
                myAdapter?.notifyDataSetChanged()
                dismiss()
            }
        })
    }

    inner class MyAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val myHolder: MyHolder
            val view: View?
            if (convertView == null) {
                myHolder = MyHolder()
                // Inflation goes through parent, so a null parent leaves view null and the return
                // below throws.
                view = parent?.adapterInflate(R.layout.item_passagenertime)
                myHolder.viewLayout = view?.let { it.findViewById<View>(R.id.view_layout) as LinearLayout }
                myHolder.contentStr = view?.let { it.findViewById<View>(R.id.content_txt) as TextView }
                view?.tag = myHolder
            } else {
                view = convertView
                myHolder = convertView.tag as MyHolder
            }
            myHolder.contentStr?.text = contentList[position]

            if (currentSelection == position) {
                myHolder.contentStr?.textColor = Color.parseColor("#1E96F2")
            } else {
                myHolder.contentStr?.textColor = Color.parseColor("#333333")
            }
            return view!!
        }

        /**
         * Items and ids carry no data, so listeners get only the position and must look it up in
         * contentList themselves.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return contentList.size
        }

        inner class MyHolder {
            var contentStr: TextView? = null//名称
            var viewLayout: LinearLayout? = null
        }
    }

    interface OnItemTimeChooseListener {
        fun onItemTimeChoose(position: Int)
    }

}
