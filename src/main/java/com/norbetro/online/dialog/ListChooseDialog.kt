/*
 * Shows a full-width bottom sheet that lists strings and lets the user pick one. Callers set the
 * title, the rows and lis. A tap on a row stores the position in currentSelection, passes it to
 * lis, redraws the list and closes the dialog. The inner adapter reads contentList and
 * currentSelection directly, highlighting the selected row with an arrow and blue text.
 */
package com.norbetro.online.dialog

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
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.adapterInflate
import org.jetbrains.anko.textColor

class ListChooseDialog(context: Context) : Dialog(context, R.style.ActionSheetDialogStyle) {

    /**
     * -1 means nothing is selected; the value outlives dismissal, so showing the same dialog again
     * highlights the last choice.
     */
    var currentSelection = -1

    interface OnItemChooseListener{
        fun onItemChoose(position:Int)
    }

    var lis:OnItemChooseListener?=null
    var myAdapter : MyAdapter? = null
    /**
     * Read by the inner MyAdapter, which always shows whatever this list currently holds.
     */
    var contentList = ArrayList<String>()

    init {
        initView()
        initListener()
    }

    private fun initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.common_list_choose_dialog)
        // Clearing the decor padding together with MATCH_PARENT width lets the sheet span the
        // whole screen width at the bottom.
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.decorView.setPadding(0, 0, 0, 0)
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }

        myAdapter = MyAdapter()
        val list: ListView = findViewById(R.id.content_list)
        list.adapter = myAdapter
    }

    fun setTitleTxt(str:String){
        findViewById<TextView>(R.id.title_txt).text = str
    }

    /**
     * Copies the entries, so later changes to the caller's list do not appear until this is called
     * again.
     */
    fun setContentList(content:List<String>){
        contentList.clear()
        contentList.addAll(content)
        myAdapter?.notifyDataSetChanged()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.cancle_txt).setOnClickListener {
            dismiss()
        }

        // currentSelection is updated before lis runs, so the listener already sees the new value.
        findViewById<ListView>(R.id.content_list).setOnItemClickListener { parent, view, position, id ->
            currentSelection = position
            lis?.onItemChoose(position)
            myAdapter?.notifyDataSetChanged()
            dismiss()
        }
    }

    inner class MyAdapter : BaseAdapter(){

        /**
         * getItem and getItemId return placeholders; the click handler works only with the row
         * position.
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

        /**
         * Reuses convertView when one is supplied and keeps the looked-up child views in its tag,
         * so the lookup happens only when a row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: MyHolder
            val view: View
            if (convertView == null) {
                holder = MyHolder()
                view = parent!!.adapterInflate(R.layout.common_list_dialog_item)!!
                holder.arrowImg = view.findViewById<View>(R.id.choosen_arrow) as ImageView
                holder.contentStr = view.findViewById<View>(R.id.content_txt) as TextView
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as MyHolder
            }

            holder.contentStr?.text = contentList[position]
            // Both branches set visibility and colour, because a recycled row still carries the
            // state of the row it showed before.
            if (currentSelection == position){
                holder.arrowImg?.visibility = View.VISIBLE
                holder.contentStr?.textColor = Color.parseColor("#1E96F2")
            }else{
                holder.arrowImg?.visibility = View.GONE
                holder.contentStr?.textColor = Color.parseColor("#333333")
            }

            return view
        }

        /**
         * Holds a row's text and arrow views so a recycled row needs no further findViewById
         * calls.
         */
        inner class MyHolder{
            var contentStr: TextView? = null
            var arrowImg: ImageView? = null
        }

    }
}
