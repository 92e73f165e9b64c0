/*
 * A bottom-anchored dialog that lists rows of text and reports which row the user taps. Callers
 * fill it through setContentList (plain strings, all in one fixed default color) or
 * setContentListV2 (ready-made ContentBean rows). Both setters replace the contents of
 * contentBeanList, the list the inner adapter reads. A tap stores the row index in
 * currentSelection, notifies the listener, and then redraws so that only that row shows the arrow
 * and the highlight color. The title and list views come from the layout set during init, which
 * the constructor runs before any setter can be called.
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
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.adapterInflate

/**
* description：自定义一个列表选择器
*/
class CommonListChooseDialog(context: Context) : Dialog(context, R.style.ActionSheetDialogStyle){
    /**
     * Receives the tapped position after currentSelection has been updated. When it is null, taps
     * still move the highlight.
     */
    var lis: OnItemChooseListener? = null
        @JvmName("assignLis") set // settable as a property too, besides setLis
    private var contentBeanList: ArrayList<ContentBean> = ArrayList()
    private var myAdapter: MyAdapter? = null
    /**
     * -1 matches no position, so nothing is highlighted until the first tap. The setters do not
     * reset it, so a highlighted position stays highlighted when new content arrives.
     */
    var currentSelection = -1
    init {
        initView()
        initListener()
    }

    private fun initView() {
        // The title feature has to be requested before setContentView, because the framework
        // throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.common_list_choose_dialog)
        window?.setGravity(Gravity.BOTTOM)
        window?.decorView?.setPadding(0, 0, 0, 30)
        // The dialog takes 55% of the screen height. For example, a 2000 px screen gives
        // 2000*550/1000 = 1100 px. Multiplying before dividing keeps the integer math from losing
        // precision early.
        val height = MyApp.mDisplayMetrics.heightPixels*550 / 1000
        // This variable holds the window's LayoutParams, not a WindowManager. Writing them back to
        // window.attributes applies the full screen width and the computed height.
        val windowManager =  window?.attributes
        windowManager?.width = (MyApp.mDisplayMetrics.widthPixels)
        windowManager?.height = (height)
        window?.attributes = windowManager

        // The adapter is created once. The setters only change contentBeanList and refresh this
        // same instance.
        myAdapter= MyAdapter()
        findViewById<ListView>(R.id.content_list).adapter = myAdapter
    }
    fun setLis(lis: OnItemChooseListener?) {
        this.lis = lis
    }
    fun setTitleTxt(str:String){
        findViewById<TextView>(R.id.title_txt).text= str
    }
    fun setContentList(content:List<String>){
        // The same list object is refilled rather than replaced, so the adapter keeps reading
        // current data.
        contentBeanList.clear()
        content.forEach {
            contentBeanList.add(ContentBean(it,Color.parseColor("#333333")))
        }
        myAdapter?.notifyDataSetChanged()
    }
    fun setContentListV2(content:List<ContentBean>){
        contentBeanList.clear()
        contentBeanList.addAll(content)
        myAdapter?.notifyDataSetChanged()
    }
    private fun initListener(){
        // Cancel only dismisses the dialog and never calls the listener.
        findViewById<TextView>(R.id.cancle_txt).setOnClickListener{
            dismiss()
        }
        // position indexes contentBeanList, because getCount is sized from that list.
        findViewById<ListView>(R.id.content_list).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            currentSelection = position
            lis?. onItemChoose(position)
            // The redraw removes the arrow from the previously chosen row and draws it on the new
            // one.
            myAdapter?.notifyDataSetChanged()
        }
    }

   inner class MyAdapter:BaseAdapter(){

        override fun getCount(): Int {
            return contentBeanList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int,  convertView: View?, parent: ViewGroup?): View {
            val holder: MyHolder
            var view: View
            // A new row inflates its layout and keeps its views in the tag. A recycled row reuses
            // the holder stored in that tag.
            if (convertView == null) {
                holder = MyHolder()
                view = parent!!.adapterInflate(R.layout.common_list_dialog_item)
                holder.arrowImg  = view.findViewById<View>(R.id.choosen_arrow) as ImageView
                holder.contentStr  = view.findViewById<View>(R.id.content_txt) as TextView
                view.tag = holder
            } else {
                holder = convertView!!.tag as MyHolder
                view = convertView
            }
            val item = contentBeanList[position]
            holder.contentStr?.text = item.content
            // Both branches set visibility and color, because a recycled row may still show the
            // state of the row it displayed before.
            if(currentSelection == position){
                holder.arrowImg?.visibility = View.VISIBLE
                holder.contentStr?.setTextColor(Color.parseColor("#1E96F2"))
            }else{
                holder.arrowImg?.visibility = View.GONE
                // A null textColor falls back to Color.BLACK. The default is null, so it
                // falls back as well.
                holder.contentStr?.setTextColor(item.textColor?:Color.BLACK)
            }
            return view
        }
       inner class MyHolder{
           var arrowImg:ImageView? = null
           var contentStr:TextView? = null
       }
    }
    interface OnItemChooseListener{
        fun  onItemChoose(position:Int)
    }
    /**
     * These are the row items for setContentListV2. A null content shows an empty row.
     */
    class ContentBean(var content:String?=null,var textColor:Int?=null)
}
