/*
 * Inflates a search-label layout and defines a RecyclerView adapter over strs, a list of shop
 * models held by the view. Each row shows a shop's group name; tapping its image removes that shop
 * from strs and refreshes the adapter, while tapping the row returns the shop's name and id to the
 * hosting Activity as an OK result and finishes it. Only the Activity constructor inflates the
 * layout and runs setData and initListener. notifyDataSetChanged re-runs setData, then notifies
 * myAdpter when it is set.
 */
package com.norbetro.online.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.model.SimpleShopModel

class SearchLabelView : LinearLayout {

    var myAdpter: SearchLabelAdapter? = null
    var strs: java.util.ArrayList<SimpleShopModel> = ArrayList()
    /**
     * Kept so row clicks can set the result on the hosting screen and finish it; stays null when
     * the Context constructor is used.
     */
    var act: Activity? = null

    constructor(context: Activity, attrs: AttributeSet? = null) : super(context, attrs) {
        act = context
        initView()
        setData()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_searchlabel, this)
    }

    fun notifyDataSetChanged() {
        setData()
        if (myAdpter != null)
            myAdpter?.notifyDataSetChanged()
    }

    fun setOnCheckListener(listener: OnClickListener) {
        // The safe call skips the listener when the inflated layout has no view with this id.
        findViewById<CheckBox>(R.id.check_box)?.setOnClickListener(listener)
    }

    private fun initListener() {

    }

    fun setData() {
    }

    inner class SearchLabelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            val v = View.inflate(context, R.layout.item_searchlabel, null)
            return MyHolder(v)
        }

        override fun getItemCount(): Int {

            return strs.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            var myHolder = holder as MyHolder
            val text = myHolder.text
            val image = myHolder.image
            val rootview = myHolder.rootview
            val model = strs[position]
            text?.text = model.groupName
            image?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // ArrayList.remove matches by equals on the shared list, then every row is
                    // rebound so positions stay in line with strs.
                    strs.remove(model)
                    notifyDataSetChanged()
                }
            })

            rootview?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Reuses the Activity's own launch Intent to carry the result, adding
                    // shopNames and shopIds extras.
                    val it = act?.getIntent()
                    it?.putExtra("shopNames", model.groupName)
                    it?.putExtra("shopIds", model.groupGuid)
                    act?.setResult(Activity.RESULT_OK, it)
                    act?.finish()
                }
            })
        }

        inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var rootview: LinearLayout = itemView.findViewById(R.id.rootView)
            var text: TextView = itemView.findViewById(R.id.tv_txt)
            var image: ImageView = itemView.findViewById(com.kunteng.eye.R.id.iv_image)
        }

    }


}
