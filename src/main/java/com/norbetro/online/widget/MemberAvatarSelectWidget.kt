/*
 * Shows a grid of selectable avatars: a RecyclerView built in code with three columns, cell height
 * derived from the screen width, and gaps added by ItemDec. setContentList replaces the items and
 * clears the selection. Tapping a cell toggles its position in selectionList, which keeps tap
 * order, and in selectionSet, which decides the checked icon. The listener then receives
 * selectionList, and every cell is rebound.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.commonImgLoad

class MemberAvatarSelectWidget @JvmOverloads constructor(context: Context,
                                                         attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    data class AvatarModel(var url: String? = null, var uuid: String? = null)

    private val spanCount = 3
    private var spacing = 0
    /**
     * Cell height in pixels, computed once in init from the full screen width.
     */
    private var itemWith = 0

    private val recView = RecyclerView(context)
    private val contentList = ArrayList<AvatarModel>()
    internal var sectionLis: AvatarSelectionListener? = null
    /**
     * The same list instance is passed to the listener, so a listener that keeps the reference
     * sees later changes.
     */
    internal val selectionList = ArrayList<Int>()
    internal val selectionSet = HashSet<Int>()
    private var myAdapter : MyAdapter? =null


    interface AvatarSelectionListener {
        fun onSelection(dataList: MutableList<Int>)
    }

    init {
        setBackgroundColor(Color.parseColor("#f2f4f5"))
        spacing = dip2px(5f)
        val width = MyApp.mDisplayMetrics.widthPixels
        // For example, with a width of 1080 and spacing of 15, the result is (1080 - 30) / 3 =
        // 350.
        itemWith = (width - (spanCount - 1) * spacing) / spanCount
        recView.layoutParams = LayoutParams(-1, -2)
        recView.layoutManager = GridLayoutManager(context, spanCount)
        recView.addItemDecoration(ItemDec())
        myAdapter = MyAdapter()
        recView.adapter = myAdapter
        addView(recView)
    }

    fun setSelectionLis(lis: AvatarSelectionListener) {
        this.sectionLis = lis
    }

    fun setContetnList(dataList: List<String>) {
        // Each string becomes the url of a model whose uuid stays null.
        setContentList(dataList.map { AvatarModel(it) })
    }

    fun setContentList(dataList: List<AvatarModel>) {
        contentList.clear()
        contentList.addAll(dataList)
        selectionList.clear()
        selectionSet.clear()
        // The listener is told of the emptied selection before the grid is redrawn.
        sectionLis?.onSelection(selectionList)
        myAdapter?.notifyDataSetChanged()
    }

    fun getSelectionList() {

    }

    inner class ItemDec : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View,
                                    parent: RecyclerView, state: RecyclerView.State) {
            val pos = parent.getChildAdapterPosition(view)
            // Position 4 falls in row 1 and column 1, so it gets both a top gap and a left gap,
            // while position 0 gets neither.
            if ((pos / spanCount) > 0) {
                outRect.top = spacing
            }
            if (pos % spanCount != 0) {
                outRect.left = spacing
            }
        }
    }

    inner class MyAdapter : RecyclerView.Adapter<MyHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_member_avatar_select, parent, false))
        }

        override fun getItemCount(): Int {
            return contentList.size
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            val model = contentList[position]
            // Every bind sets the item root to match_parent width and itemWith height.
            holder.baseLay?.layoutParams = ViewGroup.LayoutParams(-1, itemWith)
            context.commonImgLoad(holder.avatarIconView, model.url, true)
            if (selectionSet.contains(position)) {
                holder.checkIconView?.setImageResource(R.mipmap.head_register_on)
            } else {
                holder.checkIconView?.setImageResource(R.mipmap.head_register_off)
            }
            // The listener is set again on each bind and captures this bind's position.
            holder.baseLay?.setOnClickListener {
                if (selectionSet.contains(position)) {
                    // On an ArrayList of Int, Kotlin's remove takes an element rather than an
                    // index, so this removes the position value wherever it sits in tap order.
                    selectionList.remove(position)
                    selectionSet.remove(position)
                } else {
                    selectionSet.add(position)
                    selectionList.add(position)
                }
                sectionLis?.onSelection(selectionList)
                // Rebinding every cell refreshes the checked icons after the toggle.
                notifyDataSetChanged()
            }
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var checkIconView: ImageView? = null
        var avatarIconView: ImageView? = null
        var baseLay: ViewGroup? = null

        init {
            checkIconView = itemView.findViewById(R.id.user_check_iv)
            avatarIconView = itemView.findViewById(R.id.user_avatar_iv)
            // The item layout's root must be a ViewGroup, since it is cast directly here.
            baseLay = itemView as ViewGroup?
        }
    }


}
