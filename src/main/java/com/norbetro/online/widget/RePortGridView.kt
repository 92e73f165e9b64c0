/*
 * Shows a list of GridshowModel images in a grid inflated from a layout and opens a photo viewer
 * when a cell is tapped. The init block inflates the layout, sets the column count and attaches an
 * inner GridAdapter. setData replaces the contents of itemList, which the adapter reads directly,
 * and then notifies the adapter to redraw. Each cell loads its model's iconUrl into an ImageView
 * that is found once and kept in a GridHolder stored on the cell's tag. Taps do nothing until
 * setonItemClick attaches a listener.
 */
package com.norbetro.online.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.model.GridshowModel
import com.norbetro.online.util.commonImgLoad

import kotlinx.android.synthetic.main.item_home_grid_dynmic.view.*

class RePortGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet?= null):LinearLayout(context,attrs) {
    var gridAdapter: GridAdapter?=null
    // Shared with GridAdapter, which reads it for the item count and the model at each position;
    // setData replaces its contents in place.
    var itemList:MutableList<GridshowModel> = mutableListOf()
    // Read only by initView during construction, so assigning it later does not change the grid's
    // column count.
    var numColumns:Int = 4
    var gridWidth:Int= 0

    // initView must run first because grid_view exists only after the layout has been inflated
    // into this view.
    init {
        initView()
        gridAdapter = GridAdapter()
        grid_view.adapter = gridAdapter
    }

    private fun initView(){
        LayoutInflater.from(context).inflate(R.layout.item_home_grid_dynmic,this)
        grid_view.numColumns = numColumns
    }

    // Copies the elements of listIn rather than keeping the list, so later changes to the caller's
    // list appear only after another setData call.
    fun setData(listIn:MutableList<GridshowModel>){
        itemList.clear()
        itemList.addAll(listIn)
        gridAdapter?.notifyDataSetChanged()
    }

    fun setonItemClick(context: Activity?,pics:ArrayList<String>){
        grid_view.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (context == null) return
                var intent = Intent(context, PhotoViewActivity::class.java)
                // The tapped position becomes the start index into the whole pics list; tapping
                // the third cell, for example, sends index 2.
                intent.putExtra("index",position)
                intent.putExtra("pics",pics)
                context?.startActivity(intent)

            }

        })
    }

    inner class GridAdapter:BaseAdapter(){
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?):View {
            var convertView:View?= convertView //每次getview初始化view
            val holder: GridHolder
            if (convertView == null) { //判断是否未复用
                //不存在可复用的view
                convertView = LayoutInflater.from(parent?.context)?.inflate(R.layout.item_grid_dynmic, parent, false)
                holder = GridHolder()

                if (convertView != null) {
                    holder.imageView = convertView.findViewById<View>(R.id.img_view) as ImageView
                }

                // Storing the holder on the tag lets a recycled view reach its ImageView without
                // calling findViewById again.
                convertView?.tag = holder

            } else {
                //复用view
                holder = convertView.tag as GridHolder
            }
            val model = itemList.get(position)
            // Runs for new and recycled views alike, so a reused cell shows the image for its new
            // position.
            context.commonImgLoad(holder.imageView, model.iconUrl, noCrop = true)


            return convertView!!
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0L
        }

        override fun getCount(): Int {
            return itemList.size
        }

    }

    inner class GridHolder{
        var imageView: ImageView? = null
    }
}
