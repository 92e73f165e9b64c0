/*
 * Writes the passenger-flow count into tv_passengerflow. When the request succeeded, it also
 * stores the chart model on the fragment. Any failure shows 0.
 */
package com.norbetro.online.fragment.homefragment

import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.passenger.xyChartModel

class PassengerFlowUiUpdate(
    private val loader: PassengerFlowLoader,
    private val isSucceed: Boolean,
    private val commonResp: CommonResp<xyChartModel>?) : (NewHomeFragment) -> Unit {

    override fun invoke(it: NewHomeFragment) {
        val fragment = loader.fragment
        if (!fragment.isActivityAlive()) {
            return
        }

        if (isSucceed) {
            fragment.mPFSxyCharModel = commonResp?.data
            // Safe calls skip the conversion when the model or its xyChart is null.
            fragment.mPFSxyCharModel?.xyChart?.stringYDataToFloat()

            // A null model and a null count both display 0.
            if (fragment.mPFSxyCharModel?.customerFlowCount == null) {
                fragment.view!!.findViewById<TextView>(R.id.tv_passengerflow)!!.text = "0"
            } else {
                fragment.view!!.findViewById<TextView>(R.id.tv_passengerflow)?.text = fragment.mPFSxyCharModel?.customerFlowCount
            }
        } else {
            // Unlike the success branch, this lookup is checked first, so a missing TextView
            // leaves nothing changed.
            if (fragment.view!!.findViewById<TextView>(R.id.tv_passengerflow) != null) {
                fragment.view!!.findViewById<TextView>(R.id.tv_passengerflow)!!.text = "0"
            }
        }
    }


}
