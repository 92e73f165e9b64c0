/*
 * Shows a full-screen popup in which the user drills down through up to four levels of areas with
 * an AddressSelector and reports the chosen area id. Level one is filled at construction from
 * DataManager's area list, keeping only entries that have a context id. Picking an item on tab i
 * records its id in areaId and, if it has children, caches them as the list for level i+1 and
 * shows them; switching tabs reloads that level's cached list. Confirm hands the last picked id to
 * listener and dismisses, while cancel only dismisses.
 */
package com.norbetro.online.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.view.checkarea.AddressSelector
import com.norbetro.online.view.checkarea.OnItemClickListener

class CheckAreaPopWindow(private var context: Context): PopupWindow() {
    private var mRootView: View?=null
    private var mCheck_area: AddressSelector?=null
    var mLevel1: ArrayList<AreaListModel> = arrayListOf()
    var mLevel2: ArrayList<AreaListModel> = arrayListOf()
    var mLevel3: ArrayList<AreaListModel> = arrayListOf()
    var mLevel4: ArrayList<AreaListModel> = arrayListOf()
    private var mBtn_cancel: Button?=null
    private var mBtn_confirm: Button?=null
    var areaId:String?=null
    var cityArea:String=""
    var listener:OnAreaParams?=null

    interface OnAreaParams{
        fun areaParams(areaId:String)
    }

    init {

        mLevel1.clear()
        DataManager.getInstance().getAreaList().forEach {
            val context = it.context
            // Skips areas whose context or context id is null or empty.
            if(!TextUtils.isEmpty(context?.id)) {
                mLevel1.add(it)
            }
        }

        // initView must run first, because it finds the buttons that initListener attaches click
        // handlers to.
        initView()
        initListener()
    }

    fun initView() {
        mRootView = View.inflate(context, R.layout.pop_check_area,null)
        isFocusable=false
        width=ViewGroup.LayoutParams.MATCH_PARENT
        height=ViewGroup.LayoutParams.MATCH_PARENT
        mCheck_area = mRootView?.findViewById(R.id.check_area)
        mBtn_confirm = mRootView?.findViewById(com.kunteng.eye.R.id.btn_confirm)
        mBtn_cancel = mRootView?.findViewById(com.kunteng.eye.R.id.btn_cancel)
        contentView=mRootView
        isOutsideTouchable = true
        initdata()


    }

    fun initdata() {
        // Four tabs, matching the four cached lists mLevel1 to mLevel4.
        mCheck_area?.tabAmount = 4
        mCheck_area?.setCities(mLevel1)
        mCheck_area?.listTextSize = 13
        mCheck_area?.setOnItemClickListener(object : OnItemClickListener {
            override fun itemClick(selector: AddressSelector?, model: AreaListModel?, i: Int) {
                // i is the tab level of the clicked item; for example, a level-0 item with 12
                // children makes mLevel2 those 12 items and shows them on the next tab.
                when(i){
                    0 ->{
                        // areaId is overwritten at every level, so the deepest item picked is the
                        // one reported on confirm.
                        areaId = model?.context!!.id
                        if(model.children.size>0){
                            mLevel2 = model.children
                            selector?.setCities(mLevel2)
                        }
                    }
                    1->{
                        areaId = model?.context!!.id
                        if(model.children.size>0){
                            mLevel3 = model.children
                            selector?.setCities(mLevel3)
                        }

                    }
                    2->{

                        areaId = model?.context!!.id
                        if(model.children.size>0){
                            mLevel4 = model.children
                            selector?.setCities(mLevel4)
                        }

                    }
                    3->{

                        // Level 3 is the last tab, so only the id is recorded and no further list
                        // is loaded.
                        areaId = model?.context!!.id

                    }
                }

            }
        })

        mCheck_area?.setOnTabSelectedListener(object : AddressSelector.OnTabSelectedListener {
            override fun onTabSelected(addressSelector: AddressSelector, tab: AddressSelector.Tab) {
                // Tab index maps directly to the cached list of that level.
                when(tab.index){
                    0-> addressSelector.setCities(mLevel1)
                    1-> addressSelector.setCities(mLevel2)
                    2-> addressSelector.setCities(mLevel3)
                    3-> addressSelector.setCities(mLevel4)
                }
            }

            override fun onTabReselected(addressSelector: AddressSelector, tab: AddressSelector.Tab) {

            }
        })


    }

    private fun initListener(){
        mBtn_cancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()

            }
        })

        mBtn_confirm?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If nothing was picked, nothing is reported but the popup still closes; once an
                // id is set, listener must be assigned, since it is dereferenced with !!.
                areaId?.let { listener!!.areaParams(it) }
                dismiss()

            }
        })
    }

    // On API 24+ the popup is limited to the screen space below the anchor
    override fun showAsDropDown(anchor: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect: Rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            // Example: a screen 1920 px high with the anchor's bottom at 300 px gives a popup
            // height of 1620 px.
            val h: Int = anchor.resources.displayMetrics.heightPixels - rect.bottom
            height = h
        }
        // Below API 24 the height stays MATCH_PARENT as set in initView.
        super.showAsDropDown(anchor)
    }
}
