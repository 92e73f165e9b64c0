/*
 * Inflates a header item that holds two text views, data_txt and describ_txt, and exposes setters
 * for their text and colour. Each setter looks its view up by id on every call, so the setters can
 * run in any order after construction.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate

class VipAnalyHeaderItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        widgetInflate(R.layout.vip_analy_header_item)

    }

    /**
     * Sets the data text to 21 scaled pixels, replacing the size from the layout.
     */
    fun secondStyle(){
        findViewById<TextView>(R.id.data_txt).textSize = 21f;
    }

    fun setDataTxtColor(color: Int) {
        val txt = findViewById<TextView>(R.id.data_txt)
        txt.setTextColor(color)
    }

    fun setDescribTxtColor(color: Int) {
        val txt = findViewById<TextView>(R.id.describ_txt)
        txt.setTextColor(color)
    }

    fun setDataTxt(dataStr: String) {
        val txt = findViewById<TextView>(R.id.data_txt)
        txt.text = dataStr
    }

    fun setDescribTxt(describTxt: String) {
        val txt = findViewById<TextView>(R.id.describ_txt)
        txt.text = describTxt
    }

}
