/*
 * Shows a titled menu as a five-column grid of fixed-height icon cells and reports taps to a host
 * listener. The host passes a list with addContent, picks a mode with setEditState, then calls
 * refreshContent; the adapter reads that same list and mode on every bind. In mode 0 each cell
 * shows an add or delete badge whose click asks for the opposite selection state; in mode 1 badges
 * hide and unread red dots may show. After enableDrag, long-press dragging reorders the shared
 * list in place, so the caller's list object sees the new order.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.model.MenuRecyclerModel
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.menu_recycler_item.view.*

class MenuRecyclerItem @JvmOverloads constructor(context: Context?, attrs: AttributeSet?=null, defStyleAttr: Int=0)
    :LinearLayout(context, attrs, defStyleAttr) {

    // Set once in initView and applied as the fixed height of every cell created in
    // onCreateViewHolder.
    var itemHeight: Int = 0

    // Not assigned here; while it stays null, drag start gives no vibration because every use is a
    // safe call.
    var mVibrator: Vibrator? = null

    // Holds the list object passed to addContent, not a copy, so drags reorder the caller's list
    // too.
    var contentList = ArrayList<MenuRecyclerModel>()

    //编辑状态 [0-配置][1-按钮点击]
    var myEditState = 0

    // Created in initView; the nullable type makes refresh and move calls no-ops if it were ever
    // missing.
    var myAdapter: RcAdapter? = null


    init {
        // Runs during construction, so the layout and rc_view exist before any public method is
        // called.
        initView()
    }



    private fun initView(){
        // Must come before the rc_view lines below, since those synthetic view lookups resolve
        // against this inflated layout.
        widgetInflate(R.layout.menu_recycler_item)

        val spacing = dip2px(context, 5f)
        // If dip2px gives 6 for 2 and 15 for 5 on a 1080-pixel-wide screen, the height is (1080 -
        // 12 - 60) / 4 = 252 pixels.
        val itemW = (MyApp.mDisplayMetrics.widthPixels - dip2px(context, 2f)*2 - spacing*4)/4
        itemHeight = itemW

        myAdapter = RcAdapter()
        // The span count here and the 5 passed to the decoration must match, or the offsets are
        // computed for the wrong columns.
        rc_view.layoutManager = GridLayoutManager(context, 5)
        rc_view.adapter = myAdapter
        rc_view.addItemDecoration(GridSpacingItemDecoration(5, spacing, false))

    }

    inner class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

        /**
         * Spreads the gap so every cell gives up the same total width; integer division truncates
         * each share.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // With 5 columns and spacing 15, the left/right offsets are 0/12, 3/9, 6/6, 9/3
                // and 12/0, so each inner gap is 12+3 = 15 and the outer edges get none.
                outRect.left = column * spacing / spanCount // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get a top gap, so the grid has no space above its
                // first row.
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    fun setFirstTitle(title: String?){
        title_first.text = title
    }

    fun setSecondTitle(title: String?){
        title_second.text = title
    }

    fun enableDrag(){
        val touchHelper = ItemTouchHelper(MyTouchHelperCbk())
        touchHelper.attachToRecyclerView(rc_view)
    }

    fun addContent(contentLis: ArrayList<MenuRecyclerModel>){
        // Does not notify the adapter; call refreshContent afterwards so the grid rebinds to the
        // new list.
        contentList = contentLis
    }

    fun setEditState(state: Int){
        // Takes effect only at the next bind, so follow it with refreshContent.
        myEditState = state
    }

    fun refreshContent(){
        myAdapter?.notifyDataSetChanged()
    }

    /**
     * 指定刷新 针对未读邮件角标
     */
    fun refreshRedDotNum() {
        // Rebinds only positions whose isShowRedDot is true, leaving other cells as they are.
        contentList.forEachIndexed { i, item ->
            if(item.isShowRedDot) {
                myAdapter?.notifyItemChanged(i)
            }
        }
    }


    inner class RcAdapter: RecyclerView.Adapter<RcHolder>() {
        override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RcHolder {
            val itemV = LayoutInflater.from(context).inflate(R.layout.menu_config_item_v2, p0, false)
            // Width fills the cell's span while the height is the fixed itemHeight, so every row
            // has the same height.
            val lp = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeight)
            itemV.layoutParams = lp
            return RcHolder(itemV)
        }

        override fun getItemCount(): Int {
            return contentList.size
        }

        override fun onBindViewHolder(p0: RcHolder, p1: Int) {
            val model = contentList[p1]
            p0.contentTxt?.text = model.menuName
            p0.menuIcon?.setImageResource(model.menuIcon)

            // Edit states other than 0 and 1 leave the background and badge as the recycled view
            // last had them.
            when(myEditState){
                0->{
                    p0.baseLay?.setBackgroundColor(Color.parseColor("#f7f7f7"))
                    // A selection state other than 0 or 1 leaves the badge image from the view's
                    // previous bind.
                    when(model.selectionState){
//                0-未选择
                        0->{
                            p0.menuConfigIcon?.visibility =View.VISIBLE
                            p0.redDotView?.visibility =View.GONE
                            p0.menuConfigIcon?.setImageResource(R.mipmap.ap_add)
                        }

//                1-已选择
                        1->{
                            p0.menuConfigIcon?.visibility =View.VISIBLE
                            p0.redDotView?.visibility =View.GONE
                            p0.menuConfigIcon?.setImageResource(R.mipmap.ap_delet)
                        }


                    }
                }
                1->{
                    p0.baseLay?.setBackgroundColor(Color.parseColor("#ffffff"))
                    p0.menuConfigIcon?.visibility = View.GONE
                    if(p0.redDotView?.visibility ==View.VISIBLE){
                        p0.redDotView?.visibility = visibility
                    }
                }
            }


            //按钮回调
            p0.menuConfigIcon?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    // Sends the toggled target state, e.g. selectionState 0 sends 1 and 1 sends 0;
                    // a null key is sent as an empty string, and nothing happens while cfgLis is
                    // null.
                    cfgLis?.onConfigClick(model.menuKey?:"", (model.selectionState + 1) % 2)
                }
            })

            // Listeners are replaced on each bind, so a click always reports the model of the
            // current position.
            p0.baseLay?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    cfgLis?.onIconClick(model.menuKey?:"")
                }
            })

            // Decides the dot last, overriding the mode branches above: it shows only outside
            // config mode and only for flagged items.
            if (model.isShowRedDot && myEditState != 0) {
                //开启角标
                p0.redDotView?.visibility = View.VISIBLE
                p0.redDotView?.setNumberDot(model.redDotNum)
            } else {
                p0.redDotView?.visibility = View.GONE
            }

        }

    }

    inner class RcHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var contentTxt: TextView? = null
        var menuConfigIcon: ImageView? = null
        var menuIcon: ImageView? = null
        var baseLay: ConstraintLayout? = null
        var redDotView: RedDotView? = null
        init {
            // The casts throw if an id is missing from the inflated layout, so all five fields are
            // non-null once init ends.
            contentTxt = itemView.findViewById<View>(R.id.content_txt) as TextView
            menuIcon = itemView.findViewById<View>(R.id.menu_icon) as ImageView
            menuConfigIcon = itemView.findViewById<View>(R.id.config_img) as ImageView
            baseLay = itemView.findViewById<View>(com.kunteng.eye.R.id.base_lay) as ConstraintLayout
            redDotView = itemView.findViewById<View>(R.id.rdv_menu) as RedDotView
        }
    }

    inner class MyTouchHelperCbk: ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Drag is allowed in all four directions; swipe flags are 0, so ItemTouchHelper starts
            // no swipe.
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT , 0);
        }

        override fun onMove(p0: RecyclerView, p1: RecyclerView.ViewHolder, p2: RecyclerView.ViewHolder): Boolean {
            // The item is moved in the list before notifying, so adapter positions still match the
            // data the next bind reads.
            val from = p1.adapterPosition
            val to = p2.adapterPosition
            // Moving from 1 to 3 in [A,B,C,D,E] removes B to give [A,C,D,E], then inserts it at 3
            // to give [A,C,D,B,E].
            contentList.add(to, contentList.removeAt(from))
            myAdapter?.notifyItemMoved(from, to)
            // Returning false keeps ItemTouchHelper from calling onMoved; the list and adapter are
            // already updated above.
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            contentList.removeAt(direction)
            myAdapter?.notifyItemRemoved(viewHolder.adapterPosition)
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // Vibrates for 60 ms when a drag begins, not when the item is released to idle.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //“长”震动60毫秒
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //Oreo 适配（8.0新特性）
                    mVibrator?.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    mVibrator?.vibrate(60)
                }
            }
            // Keeps ItemTouchHelper's default selection handling after the vibration.
            super.onSelectedChanged(viewHolder, actionState)

        }
    }

    // Set by the host to receive badge and cell clicks; while null, clicks do nothing.
    var cfgLis: RecycleClickListener? = null

    interface RecycleClickListener{
        /**
         * 功能配置点击事件回调
         * @param key   功能索引
         * @param currentState 目标选择状态
         */
        fun onConfigClick(key: String, currentState: Int)

        /**
         * 点击菜单项，开启功能
         */
        fun onIconClick(key: String)
    }
}
