/*
 * Base for plain Activity screens. On creation it registers itself with MyApp and fetches an OSS
 * token off the main thread; on destruction it unregisters. Setting a layout adds the watermark
 * unless a subclass turns isShowWatermark off. attachBaseContext passes the context through
 * MultiLanguageManager. A single lazily built waiting dialog is shared by showWaitDialog and
 * cancelDialog.
 */
package com.norbetro.online.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import com.norbetro.online.app.MyApp
import com.norbetro.online.data.DataManager
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.makeWaitingDialog
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import com.norbetro.online.util.routemanager.IRecorder
import org.jetbrains.anko.doAsync
import com.norbetro.online.util.OssHelper

/**
 * activity的基类
 *
 */
open class BaseActivity : Activity(), IRecorder {
    /**
     * Built on the first showWaitDialog call and reused afterwards; cancelDialog cancels it but
     * keeps the instance for the next show.
     */
    private var progressDialog: Dialog? = null
    override var fromPageClassName: String? = null
    //记录打开页面的时间
    override var recordStartTime: Long = 0

    /**
     * The watermark is added only after super has inflated the layout; the View-based
     * setContentView overloads are not overridden here.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        if (isShowWatermark()) {
            DataManager.getInstance().showWatermark(this)
        }
    }

    override fun getPageName(): String {
        return this.javaClass.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addIntoRecorder()
        doAsync {
            OssHelper.getInstance().initOssToken()
        }
    }

    /**
     * Open so subclasses can replace or skip registration, while onDestroy still calls
     * MyApp.removeActivity either way.
     */
    open fun addIntoRecorder() {
        MyApp.addActivity(this)
    }

    override fun onDestroy() {
        MyApp.removeActivity(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    fun setFirstOpen(firstOpen: Boolean){
        SPHelper.putBooleanValue(FIRST_OPEN, firstOpen)
    }

    /**
     * Reads the same FIRST_OPEN key that setFirstOpen writes, and returns false when nothing was
     * ever stored.
     */
    fun getIsFirstLogin():Boolean{
        return SPHelper.getBooleanValue(FIRST_OPEN, false)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MultiLanguageManager.attachBaseContext(newBase))
    }

    override fun onResume() {
        super.onResume()
    }

    fun showWaitDialog(cancelable: Boolean = true) {
        try {
            if (progressDialog == null) {
                progressDialog = makeWaitingDialog()
            }
            // Applied on every call, so a reused dialog follows the latest caller's cancelable
            // flag; any exception is printed and swallowed.
            progressDialog?.setCanceledOnTouchOutside(cancelable)
            progressDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun cancelDialog() {
        try {
            if (progressDialog != null) {
                progressDialog?.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //     一直亮屏
    protected fun setAlwaysScreenOn() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }

    open fun isShowWatermark(): Boolean {
        return true
    }

    companion object {
        const val FIRST_OPEN: String = "first_open"
    }
}
