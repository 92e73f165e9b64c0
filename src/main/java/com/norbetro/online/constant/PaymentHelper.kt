/*
 * Turns payment-method key strings into display labels. Each of its two lookups builds a new
 * HashMap on every call and returns the entry for the key. getPayment reads text through
 * findStrByResId without a Context, while getPaymentName uses the supplied Context and also maps
 * ALL.
 */
package com.norbetro.online.constant

import android.content.Context
import com.norbetro.online.R
import com.norbetro.online.util.findStrByResId

object PaymentHelper {
    /**
     * Lookup is exact and case-sensitive; any unmatched key returns the literal fallback, never
     * null.
     */
    fun getPayment(key: String):String{
       return HashMap<String,String>().apply {
           put("UNIONPAY",findStrByResId(R.string.txt_unionpay_pay))
            put("WECHAT_PAY",findStrByResId(R.string.txt_wechat))
            put("ALIPAY",findStrByResId(R.string.txt_alipay))
            put("OTHER_PAYMENT",findStrByResId(R.string.txt_rest))
            put("CASH_PAYMENT",findStrByResId(R.string.txt_outof_pocket))
            put("UNIONPAY",findStrByResId(R.string.txt_unionpay_pay))
            // These entries are fixed literals, not string resources.
            put("BESTPAY","翼支付")
            put("PAID_CARD","储值卡")
            put("CLOUD_FLASH_PAY","云闪付")
            put("PRE_DEPOSIT",findStrByResId(R.string.str_pre_deposit))
        }[key] ?:"其他"
    }

    /**
     * Unknown keys fall back to txt_rest, the same text OTHER_PAYMENT gets.
     */
    fun getPaymentName(context: Context, key: String):String{
        return  HashMap<String,String>().apply {
           put("ALL",context.getString(R.string.txt_all))
           put("CASH_PAYMENT",context.getString(R.string.txt_outof_pocket))
            put("ALIPAY",context.getString(R.string.txt_alipay))
            put("WECHAT_PAY",context.getString(R.string.txt_wechat))
            put("UNIONPAY",context.getString(R.string.txt_unionpay_pay))
            put("CLOUD_FLASH_PAY",context.getString(R.string.str_cloud_flash_pay))
            put("BESTPAY",context.getString(R.string.str_rest_pay))
            put("PAID_CARD",context.getString(R.string.str_paid_card))
            put("OTHER_PAYMENT",context.getString(R.string.txt_rest))
            put("PRE_DEPOSIT",context.getString(R.string.str_pre_deposit))
        }[key] ?: context.getString(R.string.txt_rest)
    }
}
