/*
 * Displays one product row of a cashier ticket by inflating its layout into itself and filling six
 * text fields from strings the caller supplies.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R

/**
 * 商品信息布局组件
 */
class CashierInspectionTicketView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs once per instance because the shorter constructors delegate to the three-argument one;
     * the inflated layout's views become children of this view.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.cashier_inspection_ticket_info, this)
        initLinearLp()
    }

    private fun initLinearLp() {
        val lp = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // Full width and wrap-content height, which a parent keeps when it adds this view without
        // its own params.
        layoutParams = lp
    }

    //设置组件内文字
    fun setGoodsContent(
        name: String?,
        goodsId: String?,
        singlePrice: String?,
        discount: String?,
        count: String?,
        realPay: String?
    ) {
        // Each call looks the views up again and overwrites all six fields; a null argument leaves
        // that field showing no text.
        val tvgoodsName: TextView = findViewById(R.id.goods_name)
        tvgoodsName.text = name
        val tvgoodsId: TextView = findViewById(R.id.goods_id)
        tvgoodsId.text = goodsId
        val tvSinglePrice: TextView = findViewById(R.id.goods_price)
        tvSinglePrice.text = singlePrice
        val tvgoodsDis: TextView = findViewById(R.id.goods_discount)
        tvgoodsDis.text = discount
        val tvgoodsCount: TextView = findViewById(R.id.goods_count)
        tvgoodsCount.text = count
        val tvgoodsPay: TextView = findViewById(R.id.goods_real_payment)
        tvgoodsPay.text = realPay
    }
}
