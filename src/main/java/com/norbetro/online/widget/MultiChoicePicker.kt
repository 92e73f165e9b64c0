/*
 * A multiple-choice dialog built on the picker library's BasePickerView: it lists strings with a
 * checkbox on each row and reports the checked row indices. Builder gathers the context, listener,
 * data and preselection, and the constructor copies these and builds the views. The checked-index
 * list is one shared ArrayList: setPicker creates it in the builder, setSelection fills it, row
 * taps edit it, and confirm hands it to the listener. Call setPicker before setSelection or build,
 * because both read lateinit fields that only setPicker assigns.
 */
package com.norbetro.online.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.view.BasePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R

/**
 * 多项选择对话框
 */

class MultiChoicePicker(var builder: Builder) : BasePickerView(builder.context) {

    private var context: Context? = null
    private var dataList: List<String>? = null
    private lateinit var adapter: MultiAdapter
    private var selectedListener: OnMultiSelectedListener? = null
    /**
     * This is the same list instance the builder filled. Row taps here therefore change the list
     * that confirm later passes on.
     */
    internal var checkedIndexList: ArrayList<Int>? = null

    private lateinit var btnCancel: TextView
    private lateinit var btnConfirm: TextView
    private lateinit var rv: RecyclerView


    /**
     * Called once per confirm tap with the indices checked at that moment, in the order they were
     * added.
     */
    interface OnMultiSelectedListener {
        fun onMultiSelected(checkedIndexList: List<Int>)
    }

    /**
     * The builder's lateinit fields throw here if setPicker was never called.
     */
    init {
        this.context = builder.context
        this.dataList = builder.dataList
        this.checkedIndexList = builder.checkedIndexList
        this.selectedListener = builder.selectedListener
        initData()
        initView()
    }

    private fun initData() {

    }

    /**
     * The base-class setup runs first. Then dialog_multichoice is inflated into contentContainer,
     * and its buttons and list are looked up from that layout.
     */
    private fun initView() {
        setDialogOutSideCancelable(true)
        initViews(0)

        init()
        initEvents()

        // 控件
        LayoutInflater.from(context).inflate(R.layout.dialog_multichoice, contentContainer)

        btnCancel = findViewById(com.kunteng.eye.R.id.btn_cancel) as TextView
        btnConfirm = findViewById(com.kunteng.eye.R.id.btn_confirm) as TextView
        rv = findViewById(R.id.rv_multi) as RecyclerView

        // The adapter shows the builder's list itself; dataList!! throws if it is null.
        adapter = MultiAdapter(dataList!!)
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter

        setOutSideCancelable(true)
        // Cancel only dismisses. The listener is not called, but taps made before cancelling stay
        // in checkedIndexList.
        btnCancel.setOnClickListener {
            this@MultiChoicePicker.dismiss()
        }
        btnConfirm.setOnClickListener {
            selectedListener?.onMultiSelected(checkedIndexList!!)
            this@MultiChoicePicker.dismiss()
        }
    }

    /**
     * Binds each string to an item_selector row. The check state is read from, and written to, the
     * picker's checkedIndexList.
     */
    inner class MultiAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_selector, data) {

        override fun convert(helper: BaseViewHolder, item: String) {
            val selLay = helper.getView<ViewGroup>(R.id.select_lay)
            val selIcon = helper.getView<CheckBox>(R.id.select_icon)
            val tvName = helper.getView<TextView>(com.kunteng.eye.R.id.tv_name)


            // Tapping anywhere on the row flips the checkbox. The list is then updated using the
            // row's adapter position at click time.
            selLay.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    selIcon.isChecked = !selIcon.isChecked
                    if (selIcon.isChecked)
                        checkedIndexList?.add(helper.adapterPosition)
                    else
                        checkedIndexList?.remove(helper.adapterPosition)
                }
            })
            // Re-read on every bind, because a recycled row would otherwise keep the check state
            // of the item it showed before.
            selIcon.isChecked = checkedIndexList?.contains(helper.adapterPosition)!!
            tvName.text = item

        }
    }


    /**
     * The listener is required at construction; data and selection are set through the chained
     * calls.
     */
    class Builder(var context: Context, var selectedListener: OnMultiSelectedListener) {
        internal lateinit var dataList: List<String>
        internal lateinit var checkedIndexList: ArrayList<Int>


        /**
         * Always starts a fresh, empty selection, so a later setPicker call discards any earlier
         * setSelection.
         */
        fun setPicker(data: List<String>): Builder {
            this.dataList = data
            this.checkedIndexList = ArrayList<Int>()
            return this
        }

        /**
         * Appends to the current selection and drops indices past the end of the data. For
         * example, with 3 items, [0, 2, 5] keeps [0, 2].
         */
        fun setSelection(checkedIndexList: List<Int>): Builder {
            checkedIndexList.forEach { index ->
                if (index < dataList.size) {  // 加个容错处理
                    this.checkedIndexList.add(index)
                }
            }
            return this
        }

        fun build(): MultiChoicePicker {
            return MultiChoicePicker(this)
        }
    }

}
