/*
 * Gives a FragmentActivity subclass a main-thread coroutine scope whose SupervisorJob is cancelled
 * in onDestroy, so one failing child does not cancel its siblings.
 */
package com.norbetro.online.base

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class BaseFragAtv : BaseFragmentActivity() {
    var mainJob: CompletableJob = SupervisorJob()
    var mainScope = CoroutineScope(mainJob + Dispatchers.Main)
    override fun onDestroy() {
        cancelMainJob()
        super.onDestroy()
    }

    open fun cancelMainJob() {
        mainJob.cancel()
    }
}
