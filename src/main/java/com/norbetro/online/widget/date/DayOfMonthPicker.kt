/*
 * Shows a dialog grid of the days 1 to 31 that the user can toggle, and on confirm reports the
 * checked day numbers to a listener. A Builder collects the listener and the initially checked
 * days into a 31-slot BooleanArray. The picker and its RecAdapter hold that same array, so each
 * tap writes into it directly and the confirm handler reads it back. Cancel and outside taps only
 * dismiss, and any toggles already made stay in that shared array.
 */
package com.norbetro.online.widget.date

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.view.BasePickerView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp

class DayOfMonthPicker(builder: Builder) : BasePickerView(builder.context)
{
    private lateinit var rv: RecyclerView
    private lateinit var btnConfirm: TextView
    private lateinit var btnCancel: TextView
    private lateinit var adapter: RecAdapter
    private var context: Context = builder.context
    /**
     * Same array instance as builder.checkedDays and the adapter's checkedDays; slot i stands for
     * day i + 1.
     */
    private val checkedDays: BooleanArray = builder.checkedDays
    var builder: Builder = builder
    private var daySelectedListener: OnDaySelectedListener

    init
    {
        this.daySelectedListener = builder.daySelectedListener
        initData()
        initView()
    }

    private fun initData()
    {
    }

    private fun initView()
    {
        // The base picker setup calls run before the layout is inflated into contentContainer
        // below.
        setDialogOutSideCancelable(true)
        initViews(Gravity.NO_GRAVITY)
        init()
        initEvents()
        LayoutInflater.from(context).inflate(R.layout.dialog_dayofmonth, contentContainer)
        btnCancel = findViewById(com.kunteng.eye.R.id.btn_cancel) as TextView
        btnConfirm = findViewById(com.kunteng.eye.R.id.btn_confirm) as TextView
        rv = findViewById(com.kunteng.eye.R.id.rv_selector) as RecyclerView
        // Seven columns put the 31 cells in four full rows plus three cells in a fifth, and
        // vertical scrolling is turned off so the grid does not scroll.
        rv.layoutManager = object : GridLayoutManager(context, 7, 1, false)
        {
            override fun canScrollVertically(): Boolean
            {
                return false
            }
        }
        adapter = RecAdapter(context, checkedDays)
        rv.adapter = adapter
        setOutSideCancelable(true)
        btnCancel.setOnClickListener{
            dismiss()
        }
        // Confirm does not require any day to be checked, so with nothing checked the listener
        // receives an empty list; with slots 0 and 14 true it receives [1, 15].
        btnConfirm.setOnClickListener{
            contentContainer.clearFocus()
            // report the 1-based numbers of the checked days
            daySelectedListener.onDaySelected(checkedDays.foldIndexed(ArrayList<Int>(), { idx, acc, b ->
                if (b)
                    acc.add(idx + 1)
                acc
            }))
            dismiss()
        }
    }

    /**
     * Renders one cell per day and flips the shared checkedDays slot when a cell is tapped.
     */
    class RecAdapter: RecyclerView.Adapter<MyHolder>
    {

        var checkedDays: BooleanArray
        var context: Context

        constructor(context: Context, checkedDays: BooleanArray) : super()
        {
            this.context = context
            this.checkedDays = checkedDays
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder
        {
            val holder = MyHolder(TextView(parent.context))
            // Each cell fills its grid column, and its height is one tenth of the screen width
            // from MyApp.mDisplayMetrics, so a 1080 px wide screen gives 108 px rows.
            holder.tv.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (MyApp.mDisplayMetrics.widthPixels) / 10)
            holder.tv.gravity = Gravity.CENTER
            holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            return holder
        }

        override fun getItemCount(): Int
        {
            // Fixed at 31, which matches the Builder's array; a checkedDays shorter than 31 would
            // throw during binding.
            return 31
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int)
        {
            holder.tv.text = (position + 1).toString()
            // Both branches set text colour and background on every bind because holders are
            // recycled and would otherwise keep the previous day's look.
            if (checkedDays[position])
            {
                holder.tv.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.tv.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_color))
            }
            else
            {
                holder.tv.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.tv.setBackground(ContextCompat.getDrawable(context, R.drawable.right_bottom_borders))
            }
            // The handler captures position at bind time and updates the array slot and the cell's
            // colours in place, without notifying the adapter.
            holder.tv.setOnClickListener{
                if (!checkedDays[position])
                {
                    checkedDays[position] = true
                    holder.tv.setTextColor(ContextCompat.getColor(context, R.color.white))
                    it.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_color))
                }
                else
                {
                    checkedDays[position] = false
                    holder.tv.setTextColor(ContextCompat.getColor(context, R.color.black))
                    it.setBackground(ContextCompat.getDrawable(context, R.drawable.right_bottom_borders))
                }
            }
        }
    }

    class MyHolder: RecyclerView.ViewHolder
    {
        var tv: TextView

        constructor(tv: TextView) : super(tv)
        {
            this.tv = tv
        }
    }

    class Builder(var context: Context, var daySelectedListener: OnDaySelectedListener)
    {
        /**
         * Slot i holds day i + 1, and all slots start false.
         */
        internal val checkedDays: BooleanArray = BooleanArray(31, { false })

        fun setCheckedDays(checkedDays: List<Int>): Builder
        {
            checkedDays.forEach{
                // Numbers outside 1..31, such as 0 or 32, are skipped without error, and
                // duplicates just set the same slot again; repeated calls add to earlier checks
                // and never clear them.
                if (1 > it || 31 < it) return@forEach
                this.checkedDays[it - 1] = true
            }
            return this
        }

        fun build(): DayOfMonthPicker
        {
            return DayOfMonthPicker(this)
        }
    }

    /**
     * Receives the checked 1-based days in ascending order, because the fold walks the array from
     * index 0.
     */
    interface OnDaySelectedListener
    {
        fun onDaySelected(days: List<Int>)
    }
}
