/*
 * Applies a turnover chart result on the UI thread to the fragment given at construction, not to
 * the invoke argument. On success it stores the model on the fragment, converts the chart's y data
 * and writes the turnover count to tv_dailyturnover. On failure it writes 0 and keeps the earlier
 * stored model.
 */
package com.norbetro.online.fragment.homefragment

import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.passenger.xyChartModel
import com.norbetro.online.util.kotFloatRoundStr

class TurnoverChartUiUpdate(private val fragment: NewHomeFragment,
                            private val isSucceed: Boolean,
                            private val resp: CommonResp<xyChartModel>?) : Function1<NewHomeFragment, Unit>{
    override fun invoke(it: NewHomeFragment) {
        if (fragment.isActivityAlive().not()) return

        if (isSucceed) {
            fragment.mTCxyCharModel = resp?.data
            fragment.mTCxyCharModel?.xyChart?.stringYDataToFloat()
            // A missing count and the exact string "0.0" both show 0; any other value is parsed as
            // a Double and rounded by kotFloatRoundStr, so "0.00" takes that path.
            if (fragment.mTCxyCharModel?.turnoverCount==null){
                fragment.requireView().findViewById<TextView>(R.id.tv_dailyturnover).setText("0")
            } else {
                if (fragment.mTCxyCharModel?.turnoverCount!=null) {
                    if (fragment.requireView().findViewById<TextView>(R.id.tv_dailyturnover)!=null) {
                        if (fragment.mTCxyCharModel?.turnoverCount =="0.0") {
                            fragment.requireView().findViewById<TextView>(R.id.tv_dailyturnover)
                                .setText("0")
                        }else{
                            fragment.requireView().findViewById<TextView>(R.id.tv_dailyturnover).setText(kotFloatRoundStr(fragment.mTCxyCharModel?.turnoverCount!!.toDouble()))
                        }
                    }
                }
            }
        } else {
            if (fragment.requireView().findViewById<TextView>(R.id.tv_dailyturnover)!=null)
                fragment.requireView().findViewById<TextView>(R.id.tv_dailyturnover).setText("0")
        }
    }
}
