/*
 * Shows a list of table rows inside a pull-to-refresh container, with a placeholder view when the
 * list is empty. The layout is inflated into this view; then a RecyclerView gets an adapter, a
 * vertical layout manager and thin divider lines. setContentList takes the full list of rows,
 * replaces the stored list, redraws, and switches between the list and the placeholder. Refresh
 * handling is left to callers through getSwipRefreshLay.
 */
package com.norbetro.online.widget.patrolstatistics

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norbetro.online.R
import kotlinx.android.synthetic.main.patrol_table_widget.view.*
import org.jetbrains.anko.displayMetrics

class PatrolTableWidget@JvmOverloads constructor
(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    // Each element is one row, given as its list of cells; the inner adapter reads this list
    // directly for its count and bindings.
    var dataList = ArrayList<List<PatrolTableRowItem>>()
    var adapter: TableRowRecyclerAdapter ?=null

    init {
        // Inflating with this as root attaches the layout's children here, and the synthetic view
        // references below rely on that.
        LayoutInflater.from(context).inflate(R.layout.patrol_table_widget, this).let {
            adapter = TableRowRecyclerAdapter()

            refresh_rv.adapter = adapter
            refresh_rv.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)

            // Divider between rows, drawn after the last row too, inset 14dp on both sides.
            val decoration = RecyclerViewItemDecoration.Builder(context).color("#F0F0F0")
                .lastLineVisible(true).paddingStart(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.displayMetrics).toInt()).paddingEnd(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.displayMetrics).toInt())
                .thickness(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, context.displayMetrics).toInt()).create();
            refresh_rv.addItemDecoration(decoration);

            no_content_view.initNocentView()
            no_content_view.setBgColor(Color.WHITE)

        }


    }

    public fun getSwipRefreshLay():SmartRefreshLayout{
        return refresh_layout
    }

    // Copies the given rows into dataList, so adding to or removing from the caller's list later
    // has no effect here.
    public fun setContentList(dataLis:List<List<PatrolTableRowItem>>) {
        dataList.clear()
        dataList.addAll(dataLis)
        adapter?.notifyDataSetChanged()
        // An empty list hides the RecyclerView and shows the placeholder; any other size does the
        // reverse.
        if(dataList.size==0){
            refresh_rv.visibility =  View.GONE;
            no_content_view.visibility =View.VISIBLE;
        }else{
            refresh_rv.visibility =  View.VISIBLE;
            no_content_view.visibility =View.GONE;
        }
    }

    inner class TableRowRecyclerAdapter: RecyclerView.Adapter<Holder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // Each holder gets a new row view at full width; onBindViewHolder then refills it with
            // setContentRowList for its position.
            val  itemView = PatrolTableRowItemView(context)
            itemView.layoutParams=RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT)
            return Holder(itemView)
        }
        override fun getItemCount(): Int {
            return dataList.size
        }
        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.rowIteView?.setContentRowList(dataList.get(position))
        }
    }

    inner class Holder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * onCreateViewHolder passes only PatrolTableRowItemView instances here, so the cast
         * matches what it creates.
         */
        var rowIteView: PatrolTableRowItemView? = itemView as PatrolTableRowItemView

    }

}
