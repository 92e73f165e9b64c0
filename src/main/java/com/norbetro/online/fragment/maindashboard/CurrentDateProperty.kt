/*
 * Exposes the fragment's currentDate as a read-write value, so every read and write goes straight
 * through to the fragment.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel

class CurrentDateProperty(fragment: CusFlowUnitAreaDashboardFragment){

    private var mCurrentDate by fragment::currentDate

    var value :PickerDateBaseModel
        set(value) {
            mCurrentDate = value
        }
        get() = mCurrentDate

}
