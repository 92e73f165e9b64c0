/*
 * Shows one receipt line item per row: the product name, the amount prefixed with ￥, the goods
 * number, a discount-and-quantity line and a line of attribute pairs. getView inflates
 * item_receiptlistinfo only when no recycled view is given and keeps the child views in an
 * ItemHolder in the view tag. It then fills them inside a try block that prints any exception and
 * returns the row as filled so far.
 */
package com.norbetro.online.adapter.newadpter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.GoodsRecordModel
import com.norbetro.online.util.adapterInflate
import java.math.BigDecimal

/**
 * 小票详情适配器
 */
class ReceiptListInfoAdpter : BaseAdapter {
    private var goodsRecords:ArrayList<GoodsRecordModel>

    /**
     * 订单详情
     */
    constructor(
        goodsRecords:ArrayList<GoodsRecordModel>
    ) {

        this.goodsRecords = goodsRecords
    }


    override fun getCount(): Int {
        return goodsRecords.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var mConvertView: View?
        val holder: ItemHolder
        if (convertView == null) {
            holder = ItemHolder()
            mConvertView = parent?.adapterInflate(R.layout.item_receiptlistinfo)
            mConvertView?.run {
                holder.tv_product_name = this.findViewById(R.id.tv_product_name)
                holder.tv_total_money = this.findViewById(R.id.tv_total_money)
                holder.tv_product_num = this.findViewById(R.id.tv_product_num)
                holder.tv_number = this.findViewById(R.id.tv_number)
                holder.tv_size = this.findViewById(R.id.tv_size)

                tag = holder
            }
        } else {
            mConvertView = convertView
            holder = mConvertView.tag as ItemHolder
        }

        try {
            val goodsRecordModel = goodsRecords[position]
            holder.tv_product_name?.text = goodsRecordModel.goodsName

            holder.tv_total_money?.text = "￥" + goodsRecordModel.goodsAmount

            holder.tv_product_num?.text = goodsRecordModel.goodsNo

            var str = ""
            var str2 = ""
            if (goodsRecordModel.discount != null) {
                // The discount fraction is scaled to a percentage and rounded half-up to two
                // places through a BigDecimal built from its string form, so 0.125 becomes 12.5
                // and then "12.50% ; ".
                val number = goodsRecordModel.discount!!.toDouble() *100
                val bigDecimal = BigDecimal(number.toString())
                str = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString() +"% ; "
            }
            if (goodsRecordModel.goodsNumber != null) {
                str2 =  "x" + goodsRecordModel.goodsNumber.toString()
            }

            // Either part is empty when its field is null; with both present and a quantity of 3,
            // the line reads "12.50% ; x3".
            holder.tv_number?.text = str+ str2


            //尺码
            var info = ""
            // Each name and value pair is appended with a leading space, so the name Size and the
            // value L give " Size L".
            for (model in goodsRecordModel.addInfo) {
                info += " " + model.name + " " + model.value
            }
            holder.tv_size?.text = info

        }catch (e:Exception){
            e.printStackTrace()
        }


        return mConvertView!!
    }


    inner class ItemHolder {
        var tv_product_name: TextView? = null
        var tv_total_money: TextView? = null
        var tv_product_num: TextView? = null
        var tv_number: TextView? = null
        var tv_size: TextView? = null
    }

}
