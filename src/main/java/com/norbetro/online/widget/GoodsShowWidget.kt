/*
 * Shows one goods record as a set of text fields: name, price with a unit-price label, goods
 * number, discount and count. setGoodsInfo looks up each field in the inflated layout and fills
 * it.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CustomerConfirmModel
import com.norbetro.online.util.widgetInflate

class GoodsShowWidget : LinearLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        widgetInflate(R.layout.goods_lay, this)
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setGoodsInfo(goodsInfo: CustomerConfirmModel.BillDetailsBean.GoodsRecordsBean) {
        findViewById<TextView>(R.id.goods_name_tv).text = goodsInfo.goodsName
        // For example, a price of 12.5 shows as 12.5 followed by the unit-price label in
        // parentheses.
        val price = "${goodsInfo.goodsPrice}(" + context.getString(R.string.str_unit_price) + ")"
        findViewById<TextView>(R.id.goods_price_tv).text = price
        findViewById<TextView>(R.id.goods_no_tv).text = goodsInfo.goodsNo
        // The discount is shown in its toString form, with no formatting.
        findViewById<TextView>(R.id.goods_discount_tv).text = goodsInfo.discount.toString()
        // Prefixed with X, so a count of 3 shows as X3.
        val num = "X" + goodsInfo.goodsNumber.toInt()
        findViewById<TextView>(R.id.goods_num_tv).text = num
    }

}
