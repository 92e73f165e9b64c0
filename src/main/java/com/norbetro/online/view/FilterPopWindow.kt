/*
 * Full-screen popup that holds a filter grid with confirm and cancel buttons. The init block
 * inflates the content before wiring the buttons, because initListener uses views found during
 * inflation. Confirm passes the grid's current selection to listener and then closes the popup;
 * cancel, or a tap on the background frame, only closes it. On API 24 and above, showAsDropDown
 * sizes the popup to the space below the anchor.
 */
package com.norbetro.online.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.norbetro.online.R
import com.norbetro.online.widget.FilterListViewAndGridView

class FilterPopWindow(context: Context) : PopupWindow() {
    /**
     * 上下文
     */
    private var context: Context = context
    /**
     * 根View
     */
    private var mRootView: View? = null
    /**
     * 取消按钮
     */
    private var mBtnCancel: Button? = null

    /**
     * 确定按钮
     */
    private var mBtnConfirm: Button? = null

    var listener: ScreenParamsCallBack? = null

    private var mGridView: FilterListViewAndGridView? = null

    private var mpopFragment:FrameLayout?=null

    fun initView() {
        mRootView = View.inflate(context, R.layout.pop_filter, null)
        // The popup is not focusable but does accept outside touches, so touches outside its
        // window can close it.
        setFocusable(false)
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT)

        mBtnConfirm = mRootView?.findViewById(com.kunteng.eye.R.id.btn_confirm)
        mBtnCancel = mRootView?.findViewById(com.kunteng.eye.R.id.btn_cancel)
        mGridView = mRootView?.findViewById(R.id.mGrid_view)
        mpopFragment=mRootView?.findViewById(R.id.pop_fragment)

        setContentView(mRootView)

        setOutsideTouchable(true)

        // The background frame fills the space around the filter content, so tapping it closes the
        // popup without applying any filter.
        mpopFragment?.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    init {
        initView()
        initListener()
    }

    private fun initListener() {
        mBtnCancel?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        mBtnConfirm?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // listener must be assigned before confirm is pressed, because it is dereferenced
                // with !!.
                listener!!.parmas(mGridView!!.getSelect())
                dismiss()
            }
        })
    }

    interface ScreenParamsCallBack {
        fun parmas(mLists: List<FilterListViewAndGridView.Arealevel>)
    }

    override fun showAsDropDown(anchor: View) {
        // From API 24 the height is set to the space between the anchor's bottom edge and the
        // screen's bottom edge; for example, a 1920 px screen with the anchor bottom at 300 gives
        // 1620 px. On older versions the MATCH_PARENT height set in initView stays.
        if (Build.VERSION.SDK_INT >= 24) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            val h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom
            setHeight(h)
        }
        super.showAsDropDown(anchor)
    }
}
