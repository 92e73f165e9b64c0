/*
 * Shows home page modules in a vertical list that the user can reorder by dragging and, in edit
 * mode, subscribe to or unsubscribe from. The caller passes in a list with setDataList, sets the
 * mode and the listener, and then calls refreshView. The adapter reads moduleList and currentMode
 * directly from the outer widget. Dragging stays off until enableDrag attaches an ItemTouchHelper,
 * whose callback swaps entries of moduleList in place. Icon taps are handed to the
 * ModuleConfigListener, and the list itself is not changed here.
 */
package com.norbetro.online.widget

import android.content.Context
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
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel.HomePageModuleBean
import java.util.ArrayList

class HomeModuleConfigDragWidget @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The widget holds the very list object passed to setDataList, so drag swaps also reorder the
     * caller's list; outside code can read this property but cannot reassign it.
     */
    var moduleList = arrayListOf<HomePageModuleBean>()
        private set
    private var currentMode = 1 //1 is drag , 0 is edit
    private var subsListener: ModuleConfigListener? = null
    private var touchHelper: ItemTouchHelper? = null
    var myAdapter: RecyclerAdapter? = null
    var mVibrator: Vibrator? = null

    init {
        initView()
    }

    fun setSubsListener(sul: ModuleConfigListener) {
        this.subsListener = sul
    }

    fun setDataList(dataList: ArrayList<HomePageModuleBean>) {
        this.moduleList = dataList
    }

    fun refreshView() {
        myAdapter?.notifyDataSetChanged()
    }

    /**
     * Only the stored mode changes, and rows read it on their next bind, so call refreshView
     * afterwards for the visible rows to update.
     */
    fun setEditMode(mode: Int) {
        currentMode = mode
    }

    /**
     * The helper is built once and reused, so later calls attach the same instance to the same
     * RecyclerView again.
     */
    fun enableDrag() {
        if (null == touchHelper) {
            touchHelper = ItemTouchHelper(MyTouchHelperCbk())
        }
        touchHelper?.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_view))
    }

    private fun disableDrag() {
        touchHelper?.attachToRecyclerView(null)
    }


    inner class RecyclerAdapter() : RecyclerView.Adapter<RecyclerAdapter.Holder>() {

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var dragTxt: TextView? = itemView.findViewById<View>(R.id.drag_txt) as TextView
            var addOrDelet: ImageView? = itemView.findViewById<View>(R.id.add_or_delet) as ImageView
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(context).inflate(R.layout.home_module_drag_item, parent, false))
        }

        override fun getItemCount(): Int {
            return moduleList.size
        }

        /**
         * Icon choice: a gray add icon without hasAuth, a delete icon with hasAuth and subscribe,
         * and a blue add icon with hasAuth alone.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val bean = moduleList[position]
            holder.dragTxt?.text = bean.name
            // Mode 0 shows the icon, and 1 or any other value hides it.
            when (currentMode) {
                0 -> {
                    holder.addOrDelet?.visibility = View.VISIBLE
                }
                else -> {
                    holder.addOrDelet?.visibility = View.GONE
                }
            }
            if (bean.hasAuth) {
                if (bean.subscribe) {
                    holder.addOrDelet?.setImageResource(R.mipmap.ap_delet)
                } else {
                    holder.addOrDelet?.setImageResource(R.mipmap.add_blue)
                }
            } else {
                holder.addOrDelet?.setImageResource(R.mipmap.add_gray)
            }


            // Taps on modules without hasAuth do nothing, and the listener gets the position from
            // this bind.
            holder.addOrDelet?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (bean.hasAuth && bean.subscribe) {
                        subsListener?.unsubscribe(position, bean)
                    } else if (bean.hasAuth) {
                        subsListener?.subscribe(position, bean)
                    }

                }
            })
        }
    }

    private fun initView() {
        // Inflating with this widget as root puts the layout inside it, which lets findViewById on
        // this view locate recycler_view.
        LayoutInflater.from(context).inflate(R.layout.recycler_drag_widget, this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        myAdapter = RecyclerAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = myAdapter
    }

    inner class MyTouchHelperCbk : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Dragging is allowed in every direction, while swipe flags of 0 turn off
            // swipe-to-dismiss, so onSwiped never needs to act.
            val dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
            val swipeFlags = 0
            return makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Swapping with the target on each callback moves the item one step at a time:
            // dragging A in [A, B, C] past B and then C gives [B, A, C] and then [B, C, A].
            java.util.Collections.swap(
                moduleList, viewHolder.adapterPosition,
                target.adapterPosition
            )
            myAdapter?.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
            // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the
            // item at its new position.
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // This runs on every change to a non-idle state, and the 60 ms buzz happens only if
            // the owner has assigned mVibrator.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {//拖动开始时振动
                // From API 26 the VibrationEffect form is used, and older versions fall back to
                // the millisecond overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //使用默认的振动强度
                    mVibrator?.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    mVibrator?.vibrate(60)
                }
            }
            // Calling super keeps ItemTouchHelper's default selection handling.
            super.onSelectedChanged(viewHolder, actionState)
        }
    }

    /**
     * The widget never changes hasAuth or subscribe itself, so the implementer updates the bean
     * and then calls refreshView.
     */
    interface ModuleConfigListener {
        fun subscribe(position: Int, module: HomePageModuleBean)
        fun unsubscribe(position: Int, module: HomePageModuleBean)
    }

}
