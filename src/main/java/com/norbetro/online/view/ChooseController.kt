/*
 * Builds a slide-up list panel inside a caller-supplied RelativeLayout, showing SimpleShopModel
 * rows with letter section headers and a tappable check mark. The constructor inflates the panel,
 * attaches the adapter and hides the host. After that, show, cancel and toggle slide the host in
 * or out, and visibility is set only when each animation ends. setData swaps the backing list, and
 * the inner adapter reads it directly, so taps flip isSelect on the caller's own model objects.
 */
package com.norbetro.online.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.util.adapterInflate

class ChooseController(ctx:Context, layout:RelativeLayout) {

    var ctx:Context? = null
    var layout:RelativeLayout? = null

    var baseView: View? = null
    private var myAdtapter: MyAdapter? = null
    var mTopView: LinearLayout? = null
    var mListView: ListView? = null

    var showShowList: ArrayList<SimpleShopModel> = ArrayList()



    init {
        this.ctx = ctx
        this.layout = layout
        initView()
    }

    private fun initView(){

        baseView = View.inflate(ctx, R.layout.list_choose_dialog, null)
        mListView = baseView?.findViewById(com.kunteng.eye.R.id.mListView)

        myAdtapter = MyAdapter()
        mListView?.adapter = myAdtapter

        // The inflated panel becomes a child of the host, so the host's visibility and animations
        // also apply to it.
        layout?.addView(baseView)

        layout?.visibility = View.INVISIBLE // 默认不可见
    }

    private var bTanim: Animation?= null
    private var tBanim: Animation?= null
    /**
     * Built lazily on the first show or cancel. bTanim starts one own-height below the resting
     * spot and rises to 0, so a 300 px tall host starts 300 px lower. tBanim moves down from 0 by
     * one parent height. Each lasts 500 ms.
     */
    private fun initAnim(){
        bTanim = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F,
                Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_PARENT, 0F)

        tBanim = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F,
                Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_PARENT, 1F)
        bTanim?.duration = 500L
        tBanim?.duration = 500L

        bTanim?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation) {
            }
            override fun onAnimationRepeat(arg0: Animation) {
            }
            override fun onAnimationEnd(arg0: Animation) {
                layout?.visibility = View.VISIBLE
                layout?.isEnabled = true// 重新启用布局
            }
        })
        tBanim?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation) {
            }
            override fun onAnimationRepeat(arg0: Animation) {
            }
            // Hiding at the end keeps the panel from reappearing, because the animation does not
            // hold its final offset after it stops.
            override fun onAnimationEnd(arg0: Animation) {
                layout?.visibility = View.INVISIBLE
                layout?.isEnabled = true// 重新启用布局
            }
        })
    }

    /**
     * Keeps the caller's list by reference, not as a copy, and refreshes the rows right away.
     */
    fun setData(showShowList: ArrayList<SimpleShopModel>){
        this.showShowList = showShowList
        notifyDataSetChanged()
    }

    /**
     * Set as soon as show or cancel starts, not when the animation ends, so toggle follows the
     * most recent call.
     */
    private var isOpen = false

    fun toggle(){
        if(isOpen){
            cancel()
        } else{
            show()
        }
    }

    fun show(){
        if(null==bTanim)
            initAnim()
        isOpen = true
        // Stops any slide still running so that a quick toggle starts the new animation cleanly.
        layout?.clearAnimation()
        layout?.startAnimation(bTanim)
    }

    fun cancel(){
        isOpen = false
        if(null==tBanim)
            initAnim()

        layout?.clearAnimation()
        layout?.startAnimation(tBanim)
    }

    fun notifyDataSetChanged(){
        myAdtapter?.notifyDataSetChanged()
    }

    inner class MyAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return showShowList.size
        }

        override fun getItem(pos: Int): Any? {
            return null
        }

        override fun getItemId(pos: Int): Long {
            return 0
        }

        override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {

            // Rows are recycled. A new view gets an ItemHolder stored in its tag, and a reused
            // view takes its holder back from the tag.
            var view: View? = convertView
            var holder: ItemHolder?

            if (null == convertView) {
                holder = ItemHolder()
                view = parent?.adapterInflate(R.layout.item_shop_list)

                holder.titleTxt = view?.let { it.findViewById<View>(R.id.titleTxt) as TextView }
                holder.describTxt = view?.let { it.findViewById<View>(R.id.describTxt) as TextView }
                holder.iconImg = view?.let { it.findViewById<View>(R.id.avtar) as ImageView }

                holder.chartHeaderTxt = view?.let { it.findViewById<View>(R.id.chartTxt) as TextView }

                holder.checkedIcon = view?.let { it.findViewById<View>(R.id.check_state) as ImageView }
                view?.tag = holder
            } else {
                holder = convertView.tag as ItemHolder
            }

            val curModel: SimpleShopModel = showShowList[pos]

            // Only the first model of each letter group shows the header. The else branch must
            // hide it, because a recycled view may still show a header from an earlier row.
            if(curModel.isSortFirst){ // 是首元素
                holder.chartHeaderTxt?.visibility = View.VISIBLE
                holder.chartHeaderTxt?.text = curModel.sortLetters
            } else{
                holder.chartHeaderTxt?.visibility = View.GONE
            }

            if(curModel.isSelect){
                holder.checkedIcon?.setImageResource(R.mipmap.check_on)
            } else{
                holder.checkedIcon?.setImageResource(R.mipmap.check_off)
            }

            // A new listener is set on each bind so that it captures this row's model. For
            // example, tapping a row whose isSelect is false sets it to true, and after
            // notifyDataSetChanged that row shows check_on.
            holder.checkedIcon?.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    curModel.isSelect = !curModel.isSelect
                   notifyDataSetChanged()
                }
            })


            holder.titleTxt?.text = curModel.groupName

            return view!!
        }


        inner class ItemHolder{
            var chartHeaderTxt: TextView? = null
            var checkedIcon: ImageView? = null

            var titleTxt: TextView? = null
            var describTxt: TextView? = null
            var iconImg: ImageView? = null
        }

    }
}
