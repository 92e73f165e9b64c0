/*
 * Checks, with a counting callback, that ReportAutoSaveHelper.saveNow runs autoSave once per call
 * while the callback is registered, and not at all after unregisterCbk.
 */
package com.norbetro.online.util.patrol

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Test

/** The patrol screens' draft auto-save: a save on demand, and none once the screen unregisters. */
class ReportAutoSaveHelperTest {

    @Test
    fun saveNowSavesAtOnceUntilUnregistered() {
        var saves = 0
        val helper = ReportAutoSaveHelper()
        helper.init(object : ReportAutoSaveHelper.AutoSaveCallBack {
            override fun autoSave() {
                saves++
            }
        }, CoroutineScope(Dispatchers.Unconfined + Job()))

        // Back-to-back calls are not merged: two calls give two saves.
        helper.saveNow()
        helper.saveNow()
        assertEquals(2, saves)

        helper.unregisterCbk()
        helper.saveNow()
        assertEquals(2, saves)
        // Calling unregisterCbk again on an already unregistered helper must not throw.
        helper.unregisterCbk()
    }
}
