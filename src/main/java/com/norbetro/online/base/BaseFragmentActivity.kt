/*
 * Provides a base activity whose onCreate runs a fixed sequence. beforeOnCreate runs before super,
 * then the activity registers with MyApp. If DataManager says the app is not running, it
 * reinitialises the app and finishes. Otherwise it runs prepareSthBeforeSetupView, then the
 * abstract setUpViewAndData, then the watermark observer, then an OssHelper token init on the IO
 * dispatcher. Permission results are routed to onMyPermissionResult, which shows a toast with the
 * outcome. Every onResume re-registers the push alias and tags, and the base context is wrapped by
 * MultiLanguageManager.
 */
package com.norbetro.online.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.data.DataManager
import com.norbetro.online.permission.PermissionUtils
import com.norbetro.online.permission.request.RequestPermissions
import com.norbetro.online.permission.requestresult.RequestPermissionsResultSetApp
import com.norbetro.online.retrofit.model.EnterpriseConfig
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.makeWaitingDialog
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import com.norbetro.online.util.routemanager.IRecorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Deprecated("Deprecated",ReplaceWith("BaseAppCompatActivity"))
abstract class BaseFragmentActivity : FragmentActivity(), IRecorder {
    override var recordStartTime: Long = 0

    override var fromPageClassName: String? = null
    /**
     * Both helpers are shared singletons taken from getInstance.
     */
    var requestPermissions = RequestPermissions.getInstance()
    var requestPermissionsResult = RequestPermissionsResultSetApp.getInstance()

    var progressDailog: Dialog? = null
    /**
     * The callback ignores every result, so a failed alias registration goes unreported.
     */
    private val mAliasCallback = TagAliasCallback { _, _, _ -> }


    override fun onCreate(savedInstanceState: Bundle?) {
        beforeOnCreate()
        super.onCreate(savedInstanceState)

        // Registering before the appRunning check keeps add and remove paired, because the finish
        // path still reaches onDestroy, which calls removeActivity.
        MyApp.addActivity(this)
        // When DataManager reports the app is not running, the app is reinitialised and this
        // screen closes. In that case none of the setup hooks run, so subclasses never reach
        // setUpViewAndData.
        if (!DataManager.getInstance().appRunning) {
            MyApp.reInitApp()
            finish()
            return
        }
        prepareSthBeforeSetupView()
        setUpViewAndData(savedInstanceState)

        if (isShowWatermark()) {
            // The observer is bound to this activity's lifecycle. It redraws the watermark on
            // every config change, including a null value, and also for a value already set when
            // it becomes active.
            DataManager.getInstance().enterpriseConfigLiveData.observe(this, object : Observer<EnterpriseConfig?> {
                override fun onChanged(t: EnterpriseConfig?) {
                    DataManager.getInstance().showWatermark(this@BaseFragmentActivity)
                }
            })
        }

        // Runs on the IO dispatcher after setup, so the main thread is not blocked. lifecycleScope
        // cancels it when the activity is destroyed.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                OssHelper.getInstance().initOssToken()
            }
        }

    }

    open fun beforeOnCreate() {

    }

    open fun isShowWatermark() = true

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Every request code is forwarded, not just ResultCode1.
        onMyPermissionResult(requestCode, permissions, grantResults)
    }

    /*     请求权限 */

    fun requestMyPermissions(strArr: Array<String>): Boolean {
        // Returns the same Boolean that requestPermissions gives. The request code is always
        // PermissionUtils.ResultCode1.
        if (!requestPermissions.requestPermissions(this,
                    strArr, PermissionUtils.ResultCode1)) {
            return false
        }
        return true
    }

    /*     处理权限请求结果   */

    open fun onMyPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The toast depends only on doRequestPermissionsResult. requestCode is not consulted.
        if (requestPermissionsResult.doRequestPermissionsResult(this,
                        permissions, grantResults)) {
            koToast(resources.getString(R.string.authority_permission_succeed))
        } else {
            koToast(resources.getString(R.string.pls_authority_permission))
        }
    }




    open fun prepareSthBeforeSetupView() {}

    abstract fun setUpViewAndData(savedInstanceState: Bundle?)


    /**
     * This uses the runtime class, so each subclass reports its own simple name.
     */
    override fun getPageName() = javaClass.simpleName

    override fun onDestroy() {
        MyApp.removeActivity(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The alias and tags are set again on every resume, so a user id stored after the first
        // launch is picked up.
        setAilasAndTags()
    }



    override fun onPause() {
        super.onPause()
    }




    /*
        显示等待框
     */

    fun showWaitDialog(cancleAble: Boolean=true) {
        try {
            // The dialog is built once, and the cancleAble value of each call is applied to it.
            if (progressDailog == null) {
                progressDailog = this.makeWaitingDialog(cancleAble)
            }
            progressDailog?.setCancelable(cancleAble)
            progressDailog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }


    }

    /*     隐藏等待框     */

    fun cancleDialog() {
        try {
            if (progressDailog != null) {
                // cancel keeps the instance, so showWaitDialog can show the same dialog again.
                progressDailog?.cancel()
            }
        } catch (thw: Exception) {
            thw.printStackTrace()
        }

    }



    /*
        设置极光消息的Alias和Tag
     */
    private fun setAilasAndTags() {
        // If USERORIGINALID is absent, no call is made and the earlier registration stays as it
        // was.
        val userUniqueID = SPHelper.getStringValue("USERORIGINALID")
        // The tag set holds only the user id, which is also used as the alias.
        val tags: HashSet<String> = HashSet()
        if (userUniqueID != null) {
            tags.add(userUniqueID)
            JPushInterface.setAliasAndTags(applicationContext, userUniqueID, tags, mAliasCallback)
        }
    }




    override fun attachBaseContext(newBase: Context?) {
        // newBase is wrapped before being passed to super, so this activity's resources come from
        // the context that MultiLanguageManager returns.
        super.attachBaseContext(MultiLanguageManager.attachBaseContext(newBase))
    }

}
