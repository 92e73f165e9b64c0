/*
 * Shows the day's turnover in tv_dailyturnover and toasts an error description when the response
 * is not successful.
 */
package com.norbetro.online.fragment.homefragment

import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.cusflow.model.resp.CusSalesCountResp
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.kotFloatRoundStr
import com.norbetro.online.util.koToast

class SalesDataUiUpdate(
    private val loader: SalesDataLoader,
    private val salesResp: CommonResp<CusSalesCountResp>) : (NewHomeFragment) -> Unit {

    override fun invoke(it: NewHomeFragment) {
        val fragment = loader.fragment
        if (!fragment.isActivityAlive()) {
            return
        }

        // The amount is written even on failure, falling back to 0.0 when data or amount is null.
        // A failed load therefore shows a zero total alongside the toast.
        fragment.view!!.findViewById<TextView>(R.id.tv_dailyturnover)!!.text = kotFloatRoundStr(
            salesResp.data?.amount ?: 0.0, 2)
        if (!salesResp.isSucceed) {
            fragment.koToast(ErrorHelper.getErrDescrib(salesResp))
        }
    }


}
