/*
 * Shows a dialog list of the seven weekdays, Monday first, each with a checkbox, and on confirm
 * reports the checked 1-based day numbers to a listener. A Builder fills two 7-slot BooleanArrays,
 * one for checked days and one for which rows are shown, plus a flag that says whether an empty
 * choice may be confirmed. The picker and DayOfWeekAdapter share the builder's arrays, so checkbox
 * changes write straight into checkedDays, which the confirm handler then reads. Cancel only
 * dismisses and leaves any toggles in that array.
 */
package com.norbetro.online.widget.date

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.bigkoo.pickerview.view.BasePickerView
import com.norbetro.online.R
import com.norbetro.online.util.koToast
import com.norbetro.online.view.PlainListView

class DayOfWeekPicker(builder: Builder) : BasePickerView(builder.context)
{
    private lateinit var btnConfirm: TextView
    private lateinit var btnCancel: TextView
    private lateinit var dayOfWeekListView: PlainListView
    private lateinit var adapter: PlainListView.PlainAdapter
    private var context: Context

    /**
     * Same array instance as the Builder's and the adapter's; slot 0 is Monday and slot 6 is
     * Sunday.
     */
    private var checkedDays: BooleanArray = builder.checkedDays
    private var enabledDays: BooleanArray = builder.enabledDays
    private var enableEmpty: Boolean = builder.enableEmpty
    var builder: Builder = builder
    private var daySelectedListener: OnDaySelectedListener

    init
    {
        this.context = builder.context
        this.daySelectedListener = builder.daySelectedListener
        initData()
        initView()
    }

    private fun initData()
    {
    }

    private fun initView()
    {
        setDialogOutSideCancelable(true)
        initViews(Gravity.NO_GRAVITY)
        init()
        initEvents()
        LayoutInflater.from(context).inflate(R.layout.dialog_dayofweek, contentContainer)
        btnCancel = findViewById(com.kunteng.eye.R.id.btn_cancel) as TextView
        btnConfirm = findViewById(com.kunteng.eye.R.id.btn_confirm) as TextView
        dayOfWeekListView = findViewById(R.id.day_week_lv) as PlainListView
        adapter = DayOfWeekAdapter(context, checkedDays, enabledDays)
        dayOfWeekListView.setPlainAdapter(adapter)
        setOutSideCancelable(true)
        btnCancel.setOnClickListener{
            dismiss()
        }
        btnConfirm.setOnClickListener{
            // When enableEmpty is false and no slot is true, confirm shows a toast and leaves the
            // dialog open without calling the listener.
            if (!enableEmpty && !checkedDays.contains(true))
            {
                context.koToast("请选择")
            }
            else
            {
                // report the 1-based numbers of the checked days
                daySelectedListener.onDaySelected(checkedDays.foldIndexed(ArrayList<Int>(), { idx, acc, b ->
                    if (b)
                        // With Monday and Friday checked, the list passed to the listener is [1,
                        // 5].
                        acc.add(idx + 1)
                    acc
                }))
                dismiss()
            }
        }
    }

    class DayOfWeekAdapter : PlainListView.PlainAdapter
    {
        var checkedDays: BooleanArray
        var enabledDays: BooleanArray
        var context: Context

        constructor(context: Context, checkedDays: BooleanArray, enabledDays: BooleanArray) : super()
        {
            this.context = context
            this.checkedDays = checkedDays
            this.enabledDays = enabledDays
        }

        // Always the array length, 7 from the Builder; hidden rows are counted too.
        override fun getCount(): Int
        {
            return checkedDays.size
        }

        override fun getItem(position: Int): Boolean
        {
            return checkedDays[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
        {
            // A fresh row is inflated on every call and the passed convertView is not reused, so
            // listeners set on an earlier row never carry over.
            var convertView: View = LayoutInflater.from(context).inflate(R.layout.item_selector, parent, false)
            // A disabled day gets a GONE row with no text or listener, so its slot keeps whatever
            // the Builder set, and a day both checked and disabled is still reported on confirm.
            if (!enabledDays[position])
            {
                convertView.visibility = View.GONE
                return convertView
            }
            val selectRl: ViewGroup = convertView.findViewById(R.id.select_lay)
            val selectIcon: CheckBox = convertView.findViewById(R.id.select_icon)
            val tv: TextView = convertView.findViewById(com.kunteng.eye.R.id.tv_name)
            // A tap anywhere on the row toggles the checkbox, and the checkbox listener then
            // stores the new value.
            selectRl.setOnClickListener{ selectIcon.isChecked = !selectIcon.isChecked }
            // The listener is attached before setChecked below, so the initial setChecked also
            // writes through, storing the same value back.
            selectIcon.setOnCheckedChangeListener { buttonView, isChecked ->
                checkedDays[position] = isChecked
            }
            selectIcon.setChecked(checkedDays[position])
            // Position 0 is Monday through position 6 Sunday, which matches the reported numbers 1
            // for Monday to 7 for Sunday.
            when(position)
            {
                0 -> tv.text = context.resources.getString(R.string.str_monday)
                1 -> tv.text = context.resources.getString(R.string.str_tuesday)
                2 -> tv.text = context.resources.getString(R.string.str_wednesday)
                3 -> tv.text = context.resources.getString(R.string.str_thursday)
                4 -> tv.text = context.resources.getString(R.string.str_friday)
                5 -> tv.text = context.resources.getString(R.string.str_saturday)
                6 -> tv.text = context.resources.getString(R.string.str_sunday)
            }
            return convertView
        }
    }

    class Builder(var context: Context, var daySelectedListener: OnDaySelectedListener)
    {
        internal var checkedDays: BooleanArray = BooleanArray(7, { false })
        internal var enabledDays: BooleanArray = BooleanArray(7, { true })
        internal var enableEmpty = false

        /**
         * Numbers outside 1..7 are skipped, and a day found in both lists ends up checked yet
         * hidden. Because enableEmpty defaults to false, confirming with nothing checked is
         * refused unless true is passed.
         */
        fun setDays(checkedDays: List<Int>, disabledDays: List<Int>, enableEmpty: Boolean = false): Builder
        {
            checkedDays.forEach{
                if (1 > it || 7 < it) return@forEach
                this.checkedDays[it - 1] = true
            }
            disabledDays.forEach{
                if (1 > it || 7 < it) return@forEach
                this.enabledDays[it - 1] = false
            }
            this.enableEmpty = enableEmpty
            return this
        }

        fun build(): DayOfWeekPicker
        {
            return DayOfWeekPicker(this)
        }
    }

    interface OnDaySelectedListener
    {
        fun onDaySelected(days: List<Int>)
    }
}
