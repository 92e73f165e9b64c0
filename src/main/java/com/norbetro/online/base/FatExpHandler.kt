/*
 * Handles uncaught exceptions by writing the crash to a timestamped log file and then killing the
 * process. The text gives the id of the thread running the handler and of the crashed thread, then
 * the stack trace. getInstance keeps one lazily created instance, and the context comes from its
 * first call.
 */
package com.norbetro.online.base

import android.content.Context
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FileHelper
import java.io.PrintWriter
import java.io.StringWriter

class FatExpHandler(
        private val mContext: Context) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        pw.close()
        var error = sw.toString()

        val currentThread = Thread.currentThread()
        error = "Current ThreadID = " + currentThread.id + "\n" + "Crashed ThreadID = " + t.id + "\n" + error

        FileHelper.saveBufferToNewFile(error.toByteArray(),
                FileHelper.getLogDir(DateUtils.longToString(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".txt"))

        // Killing the process here ends the app without passing the exception to any other
        // handler.
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    companion object {

        private var fatExpHandler: FatExpHandler? = null

        fun getInstance(ctx: Context):FatExpHandler{
            if (fatExpHandler == null) {
                fatExpHandler = FatExpHandler(ctx)
            }
            return fatExpHandler!!
        }
    }
}
