/*
 * Holds a start time taken at creation, a stop-playing flag that starts false, and a string
 * result.
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.MutableLiveData
import com.norbetro.online.viewmodel.base.BaseViewModel

class VideoBaseVm : BaseViewModel() {
    var stayStartTime = System.currentTimeMillis()
    var isStopPlaying = MutableLiveData(false)
    var cfgResult = MutableLiveData<String>()
}
