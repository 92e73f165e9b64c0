/*
 * Shows camera presets as a three-column grid of tappable chips, with an add entry pinned at
 * adapter position 0 and one chip per preset name after it. setPresetNameList rebuilds the shared
 * itemList, choosing each chip's column span from its measured text width. The span lookup and the
 * adapter both read that list, so spans and bound views always follow its current contents. Taps,
 * selections and deletions are passed to the PtzInterFace listener as preset indices, which are
 * the adapter position minus one.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.dip2px

class HorPresetWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var gridManager: GridLayoutManager? = null
    private var ptzLis: PtzInterFace? = null
    /**
     * Adapter position of the highlighted preset; -1 means nothing is highlighted, so no row shows
     * its delete icon.
     */
    private var currentSelection = -1
    private var itemList = ArrayList<ItemBean>()

    init {
        initView()
    }

    fun setPtzLis(ptz: PtzInterFace?) {
        this.ptzLis = ptz
    }

    fun setPresetNameList(nameList: List<String>) {
        itemList.clear()
        // A new list makes the old highlighted position meaningless, so the highlight is cleared
        // before the rows are rebuilt.
        resetSelection()
        // The first item is always the "add preset" entry
        val addBean = ItemBean()
        addBean.itemSpanSize = 1
        addBean.itemName = "添加"
        itemList.add(addBean)

        val maxWidth = dip2px(context, 170f)
        val twoSpanWidth = dip2px(context, 60f)

        // Paint of a throwaway TextView, used only to measure name widths at the chip text size
        // without adding a view.
        val test = TextView(context).paint
        // Sized in pixels so measured widths compare directly with the pixel thresholds above.
        test.textSize = dip2px(context, 12f).toFloat()
        // Longer names take up more columns of the 3-column grid
        for (item in nameList) {
            val itemBean = ItemBean()
            itemBean.itemName = item
            val len = test.measureText(item).toInt()
            // Example: a name measuring more than 60dp but at most 170dp (in pixels) gets span 2,
            // so at most one other single-span chip fits beside it in that row.
            if (len > maxWidth) {
                itemBean.itemSpanSize = 3
            } else if (len > twoSpanWidth) {
                itemBean.itemSpanSize = 2
            } else {
                itemBean.itemSpanSize = 1
            }
            itemList.add(itemBean)
        }
        // The adapter is attached in initView, so after construction this lookup finds it and the
        // grid redraws with the new spans.
        val recyAdapter = findViewById<RecyclerView>(R.id.preset_recycler).adapter
        if (recyAdapter != null) {
            recyAdapter.notifyDataSetChanged()
        }
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.hor_preset_lay, this)
        gridManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.preset_recycler).layoutManager = gridManager
        findViewById<RecyclerView>(R.id.preset_recycler).adapter = RecyAdapter()
        // Reads itemList on every layout pass rather than copying the spans, so the rows rebuilt
        // by setPresetNameList take effect after notifyDataSetChanged.
        gridManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return itemList[position].itemSpanSize
            }
        }
    }

    private fun resetSelection() {
        currentSelection = -1
    }

    inner class RecyAdapter : RecyclerView.Adapter<ReHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReHolder {
            return ReHolder(parent.adapterInflate(R.layout.hor_preset_recycler_item))
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: ReHolder, position: Int) {
            holder.contentTxt?.text = itemList[position].itemName
            // Only the first row shows the add icon.
            if (position == 0) {
                holder.presetAdd?.visibility = View.VISIBLE
            } else {
                holder.presetAdd?.visibility = View.GONE
            }
            if (currentSelection == position) {
                holder.contentTxt?.setTextColor(Color.parseColor("#2E89FA"))
                // The highlighted chip gets the stroked background and its delete icon; every
                // other row is reset to the plain style because ViewHolders are reused.
                holder.baseLay?.setBackgroundResource(R.drawable.rectangle_dark_stroke_radi15_)
                holder.presetDelet?.visibility = View.VISIBLE
            } else {
                holder.contentTxt?.setTextColor(Color.parseColor("#ffffff"))
                holder.baseLay?.setBackgroundResource(R.drawable.rectangle_dark_radi15_)
                holder.presetDelet?.visibility = View.GONE

            }
            holder.baseLay?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (position == 0) {
                        ptzLis?.listenerAddPreset()
                    } else {
                        // A full rebind is needed so the previously highlighted row loses its
                        // highlight. Example: tapping position 3 highlights it and calls
                        // goToPreset(2).
                        currentSelection = position
                        notifyDataSetChanged()
                        ptzLis?.goToPreset(position - 1)
                    }
                }
            })
            holder.presetDelet?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Removes the row locally before telling the listener, and clears the
                    // highlight, which otherwise would point at a shifted row.
                    itemList.removeAt(position)
                    resetSelection()
                    notifyDataSetChanged()
                    // Position was captured when this row was bound. Example: deleting the chip at
                    // position 2 reports preset index 1.
                    ptzLis?.deletPreset(position - 1)
                }
            })
        }
    }

    inner class ReHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentTxt: TextView? = null
        var baseLay: LinearLayout? = null
        var presetAdd: ImageView? = null
        var presetDelet: ImageView? = null

        init {
            contentTxt = itemView.findViewById<View>(R.id.preset_name) as TextView
            baseLay = itemView.findViewById<View>(com.kunteng.eye.R.id.base_lay) as LinearLayout
            presetAdd = itemView.findViewById<View>(R.id.add) as ImageView
            presetDelet = itemView.findViewById<View>(R.id.remove) as ImageView
        }
    }

    inner class ItemBean {
        var itemName: String? = null
        var itemSpanSize = 0
    }
}
