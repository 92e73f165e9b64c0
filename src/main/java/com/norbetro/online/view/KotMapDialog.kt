/*
 * Shows a full-width dialog anchored to the bottom of the screen that lists map entries and
 * reports the tapped entry to a listener. The constructors set up the window, inflate the layout,
 * wire the click handlers and attach the adapter. setData replaces the list that both the click
 * handler and the adapter read, then refreshes the rows. Tapping a row calls lis but does not
 * close the dialog; the cancel text closes it.
 */
package com.norbetro.online.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.activity.LookMapActivity
import com.norbetro.online.util.adapterInflate

/**
 * @Type KotMapDialog
 * @Desc 选择切换地图的弹窗
 */
class KotMapDialog: Dialog {

    /**
     * Optional; while null, tapping a row does nothing.
     */
    var lis: OnChooseListener?=null
    private var ctx: Context?=null
    /**
     * Empty until setData runs, so the list starts with no rows.
     */
    private var mapNames = mutableListOf<LookMapActivity.MapBean>()
    private var mMapNameAdapter: MapNameAdapter?=null

    interface OnChooseListener{
        fun onChoose(params:LookMapActivity.MapBean)
    }
    constructor(context: Context) : super(context) {
        ctx = context
        initView()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId){
        ctx = context
        initView()
    }

    private fun initView(){
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogWindow = window
        dialogWindow?.setGravity(Gravity.BOTTOM)
        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        window?.decorView?.setPadding(0,0,0,0)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
        window?.attributes = lp
        setContentView(R.layout.kot_mapchoose_dialog)
        // Both steps look up views, so they must follow setContentView.
        initListener()
        initData()
    }

    private fun initData() {
        mMapNameAdapter = MapNameAdapter()
        findViewById<ListView>(R.id.mapLists).adapter = mMapNameAdapter
    }

    private fun initListener() {
        findViewById<TextView>(R.id.cancle_txt).setOnClickListener(){
            dismiss()
        }
        findViewById<ListView>(R.id.mapLists).setOnItemClickListener { parent, view, position, id ->
            var bean = mapNames[position]
            lis?.onChoose(bean)
        }
    }

    fun setData(mapNames:MutableList<LookMapActivity.MapBean>){
        // Stores the caller's list itself, so the caller's later edits show after the next
        // refresh.
        this.mapNames = mapNames
        mMapNameAdapter?.notifyDataSetChanged()
    }

    inner class MapNameAdapter:BaseAdapter(){
        inner class ViewHolder{
            var fromTxt:TextView?=null
        }
        override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View? {
            var bean: LookMapActivity.MapBean
            var holder: ViewHolder
            var convertView = p1

            // A new row gets a ViewHolder stored in its tag, and a recycled row reads that holder
            // back.
            if (convertView == null) {
                convertView = p2?.adapterInflate(R.layout.item_maps_dialog)
                holder = ViewHolder()

                holder.fromTxt = convertView?.findViewById<TextView>(R.id.from_txt)
                convertView?.tag = holder

            } else {
                holder = convertView!!.tag as ViewHolder
            }
            try {
                bean = mapNames[p0]
                holder.fromTxt?.text = bean.mapName
            }catch(e: Exception){
                e.printStackTrace()
            }
            return convertView
        }

        override fun getCount(): Int {
            // The number of rows the list shows comes from the size of mapNames.
            return mapNames.size
        }

        override fun getItem(p0: Int): Any? {
            return null
        }

        override fun getItemId(p0: Int): Long {
            return 0
        }

    }

}
