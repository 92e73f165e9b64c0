/*
 * Base class for activities that show an auto-save notice: a subclass calls initAutoSaveHelper to
 * hand this activity and mainScope to ReportAutoSaveHelper, and auToSaveSucceed records the save
 * time and either shows the notice now or defers it. EventBus app-state events drive the rest:
 * going to the background asks the helper to save at once, and coming back shows any deferred
 * notice. mainScope runs on the main thread and is cancelled in onDestroy, after the helper's
 * callback is unregistered.
 */
package com.norbetro.online.activity.newactivity

import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.event.AppState
import com.norbetro.online.event.AppStateChangeEvent
import com.norbetro.online.util.longToString
import com.norbetro.online.util.patrol.ReportAutoSaveHelper
import com.norbetro.online.util.setGone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class PatrolAutoSaveBaseActivity : BaseAppCompatActivity(), ReportAutoSaveHelper.AutoSaveCallBack {
    /**
     * Stays uninitialized until a subclass calls initAutoSaveHelper, so each use checks
     * isInitialized first.
     */
    private lateinit var autoSaveHelper: ReportAutoSaveHelper
    /**
     * Set when a save succeeds in the background; cleared only after the notice has run its full 3
     * seconds.
     */
    private var showAuthoSave = false
    /**
     * SupervisorJob keeps one failed child from cancelling the others; cancelling mainScope in
     * onDestroy stops them all, including a pending hide of the notice.
     */
    private val mainJob = SupervisorJob()
    protected var mainScope = CoroutineScope(Dispatchers.Main + mainJob)

    /**
     * Starts at construction time and is overwritten on each successful save; it is formatted when
     * the notice is shown, not when it is deferred.
     */
    private var lastSaveTime = System.currentTimeMillis()
    private var appState = AppState.STATE_FOREGROUND
    /**
     * Reset to true on every onResume.
     */
    var enableAutoSave = true


    abstract fun getAutoSaveTv(): TextView

    protected fun initAutoSaveHelper() {
        autoSaveHelper = ReportAutoSaveHelper()
        autoSaveHelper.init(this, mainScope)
    }

    /**
     * Does nothing here, so a subclass that wants saving must override it.
     */
    override fun autoSave() {
    }

    fun auToSaveSucceed() {
        lastSaveTime = System.currentTimeMillis()
        // The notice is shown only in the foreground; in the background the flag defers it to
        // onAppStateChange.
        if (appState == AppState.STATE_FOREGROUND) {
            showAutoSave()
        } else {
            showAuthoSave = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppStateChange(stateChangeEvent: AppStateChangeEvent) {
        appState = stateChangeEvent.state
        // The background state forces an immediate save if the helper exists; any other state
        // counts as a return and shows a deferred notice.
        if (stateChangeEvent.state == AppState.STATE_BACKGROUND) {
            if (this::autoSaveHelper.isInitialized) {
                autoSaveHelper.saveNow()
            }
        } else {
            if (showAuthoSave) {
                showAutoSave()
            }
        }
    }

    private fun showAutoSave() {
        getAutoSaveTv().let {
            mainScope.launch {
                // The last save time is formatted, for example as 14:05:09, and joined to the
                // draft-box string with two spaces.
                val lastSaveTimeStr = lastSaveTime.longToString("HH:mm:ss")
                val savedStr = this@PatrolAutoSaveBaseActivity.getString(R.string.str_patrol_auto_save_to_draft_box)
                it.text = "$lastSaveTimeStr  $savedStr"
                // setGone(true) is undone by setGone(false) after 3000 ms; if the scope is
                // cancelled during the delay, neither that call nor the flag reset runs.
                it.setGone(true)
                delay(3000)
                it.setGone(false)
                showAuthoSave = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        enableAutoSave = true
    }

    override fun onDestroy() {
        // Only unregisters if a subclass called initAutoSaveHelper, and always does so before the
        // scope is cancelled.
        if (this::autoSaveHelper.isInitialized) {
            autoSaveHelper.unregisterCbk()
        }
        mainScope.cancel()
        super.onDestroy()

    }

}
