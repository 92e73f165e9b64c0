/*
 * Base for AppCompat screens that gates startup on the app still running. onCreate registers with
 * MyApp; if DataManager reports the app is not running, it reinitialises the app and finishes
 * without building the screen. Otherwise it calls setUpViewAndData, redraws the watermark on
 * enterprise config changes and calls prepareSthBeforeSetupView. Unless disabled, it also
 * refreshes the OSS token on the IO dispatcher.
 */
package com.norbetro.online.base

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.data.DataManager
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.makeWaitingDialog
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import com.norbetro.online.util.routemanager.IRecorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * activity的基类
 *
 */
abstract class BaseAppCompatActivity : AppCompatActivity(), IRecorder {

    /**
     * Lazily built by showWaitDialog and reused; cancleDialog cancels it without clearing the
     * reference.
     */
    var progressDailog: Dialog? = null
    override var fromPageClassName: String? = null
    //记录打开页面的时间
    override var recordStartTime: Long = 0

    override fun getPageName(): String {
        return this.javaClass.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the running check, so a screen that finishes at once still passes
        // through onDestroy's removeActivity.
        MyApp.addActivity(this)
        if (!DataManager.getInstance().appRunning) {
            MyApp.reInitApp()
            finish()
            return
        }
        setUpViewAndData(savedInstanceState)
        if (isShowWatermark()) {
            // Runs once for each enterprise config emission while this activity's lifecycle is
            // active.
            DataManager.getInstance().enterpriseConfigLiveData.observe(this, Observer {
               DataManager.getInstance().showWatermark(this)
            })
        }
        // Runs after setUpViewAndData has returned; BaseAndroidXActivity creates its ViewModel
        // here.
        prepareSthBeforeSetupView()
        if(isUpdateOssToken()){
            // lifecycleScope cancels this work when the activity is destroyed.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    OssHelper.getInstance().initOssToken()
                }
            }
        }
    }

    open fun prepareSthBeforeSetupView() {

    }

    override fun onDestroy() {
        MyApp.removeActivity(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    fun showWaitDialog(cancleAble: Boolean = true, warningContent: String? = null) {
        try {
            if (progressDailog == null) {
                // cancleAble only reaches the dialog when it is first built; later calls reuse it
                // with the original setting.
                progressDailog = makeWaitingDialog(cancleAble)
            }
            var warningTxt: TextView? = progressDailog?.findViewById(R.id.warning_txt)
            if (warningContent != null) {
                warningTxt?.visibility = View.VISIBLE
                warningTxt?.text = warningContent
            } else {
                warningTxt?.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If building or configuring the dialog failed, it is not shown.
            return
        }
        try {
            progressDailog?.show()
        } catch (e: Exception) {
        }
    }

    fun cancleDialog() {
        try {
            if (progressDailog != null) {
                progressDailog?.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun setUpViewAndData(savedInstanceState: Bundle?)


    @RequiresApi(Build.VERSION_CODES.N)
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Replaces the override with the base resources configuration but keeps the override's
        // uiMode. For example, a night-mode uiMode survives while every other field comes from the
        // base context.
        if (Build.VERSION.SDK_INT >= 24 && overrideConfiguration != null) {
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    open fun setScreenOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MultiLanguageManager.attachBaseContext(newBase))
    }

    open fun isShowWatermark(): Boolean {
        return true
    }

    //是否更新OSSToken
    open fun isUpdateOssToken(): Boolean {
        return true
    }
}
