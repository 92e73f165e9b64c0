/*
 * Inflates a single-row record layout whose setData writes the given text into the visit-records
 * TextView, looking the view up on each call; only the two-argument constructor inflates it.
 */
package com.norbetro.online.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate

class ToStoreRecordView : LinearLayout {

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun initView() {
        widgetInflate(R.layout.view_tostorerecords)

    }


    fun setData(records: String) {
        //第二行
        var tv_visit_records = findViewById<TextView>(R.id.tv_visit_records)
        tv_visit_records.text = records
    }

}
