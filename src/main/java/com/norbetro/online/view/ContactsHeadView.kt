/*
 * Shows a horizontal list of SimpleShopModel entries, one label each with the entry's groupName.
 * setData replaces the list held in showModels and asks the adapter to redraw. Tapping an entry
 * passes that model and its position to lis, if one is set. The adapter and the click handler both
 * index showModels, so a position always refers to the same entry in both.
 */
package com.norbetro.online.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.view_contacthead.view.*

/**
* 横向的分组选择列表
 */
class ContactsHeadView : LinearLayout {
    var mGridAdapter: GridAdapter?=null

    var showModels=ArrayList<SimpleShopModel>()

    var lis:ChooseListener?=null

    // Inflating the layout comes first because initListener needs horizon_listview.
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        //初始化布局
        initView()

        //初始化监听
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 初始化布局
     */
    private fun initView(){
        widgetInflate(R.layout.view_contacthead)

        mGridAdapter = GridAdapter()
        horizon_listview.adapter = mGridAdapter
    }

    /**
     * 设置数据
     */
    fun setData(showModel: ArrayList<SimpleShopModel>){
        // The items are copied into the view's own list, so later changes to the caller's list do
        // not show until setData is called again.
        showModels.clear()
        showModels.addAll(showModel)
        mGridAdapter?.notifyDataSetChanged()
    }

    /**
     * 初始化监听
     */
    private fun initListener(){

        horizon_listview.setOnItemClickListener(object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(lis!=null){
                    // The position indexes showModels directly, because getCount and getView use
                    // the same list in the same order.
                    lis!!.setChooseModel(showModels[position],position)
                }
            }
        })
    }

    /**
    * 外部监听
     */
    interface ChooseListener{
        fun setChooseModel(simp : SimpleShopModel, index:Int)
    }

    /**
     * 自定义适配器
     */
    inner class GridAdapter : BaseAdapter() {
        override fun getItem(position: Int): Any? {
            return null;
        }

        override fun getItemId(position: Int): Long {
            return 0;
        }

        override fun getCount(): Int {
            return showModels.size
        }

        /**
         * A new row is inflated without attaching it to parent, and its holder is kept in tag; a
         * recycled row gets its holder back from that tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var mView:View ?= convertView
            var holder : GridHolder
            if(mView == null){
                mView= LayoutInflater.from(parent?.context)?.inflate(R.layout.item_searchlabel,parent,false)
                holder= GridHolder()
                holder.imageView = mView?.let { it.findViewById<View>(com.kunteng.eye.R.id.iv_image) as ImageView }
                holder.tvTxt = mView?.let { it.findViewById<View>(R.id.tv_txt) as TextView }
                mView?.tag = holder

            }else{
                holder = mView.tag as GridHolder
            }

            // If the lookup or text update throws, the stack trace is printed and the row keeps
            // whatever text it showed before.
            try{
                val value = showModels[position]

                holder.tvTxt?.text = value.groupName
            }catch (e:Exception){
                e.printStackTrace()
            }

            return mView!!
        }

    }
    /**
    *  临时的HolderView
     */
    inner class GridHolder {
        var imageView: ImageView? = null
        var tvTxt: TextView? = null
    }
}
