/*
 * Runs a report's periodic auto-save. init stores the callback and coroutine scope, then starts a
 * java.util.Timer whose task launches the callback in that scope once every period. saveNow saves
 * at once and restarts the timer, so the next automatic save comes a full period later.
 * unregisterCbk drops the callback and cancels the timer. init must run first, since mainScope is
 * lateinit and the timer task reads it.
 */
package com.norbetro.online.util.patrol

import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 报告定时自动保存帮助类
 */
class ReportAutoSaveHelper {
    private var autoSaveCbk: AutoSaveCallBack? = null
    private lateinit var mainScope: CoroutineScope
    private var timer: Timer? = null
    /**
     * 1000 * 60 * 5 = 300000 ms, used as both the first delay and the repeat interval.
     */
    private var period: Long = 1000 * 60 * 5

    interface AutoSaveCallBack {
        fun autoSave()
    }

    fun init(cbk: AutoSaveCallBack, scope: CoroutineScope) {
        mainScope = scope
        autoSaveCbk = cbk
        startTimer()
    }

    private fun startTimer() {
        // Cancelling first keeps a second init or a saveNow from leaving two timers firing.
        stopTimer()
        timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // The timer runs this on its own thread; launch hands autoSave to the scope's
                // dispatcher.
                mainScope.launch {
                    autoSaveCbk?.autoSave()
                }
            }
        }
        timer?.scheduleAtFixedRate(task, period, period)
    }

    private fun stopTimer() {
        timer?.cancel()
        timer?.purge() // 移除所有被取消的任务，释放内存
    }

    private fun registerCbk(cbk: AutoSaveCallBack) {
        autoSaveCbk = cbk
    }

    fun unregisterCbk() {
        autoSaveCbk = null
        stopTimer()
    }

    fun saveNow() {
        autoSaveCbk?.autoSave()

        // 重置定时器
        startTimer()
    }
}
