/*
 * Asks the update server whether a newer build of the running app exists, then on the main thread
 * shows a download dialog, a toast or an UpdateWarningDialog. getAppInfoCustom and getAppInfo run
 * one blocking Retrofit call in an Anko background task, pass the response through
 * RetrofitManager.transFormer, and compare dotted version strings as integers with the dots
 * removed. checkUpdateMainBranch and checkUpdateGrayscale queue their requests on one shared
 * single-thread executor, so they run one after another. The main-branch check can chain into the
 * grayscale check when the server reports no update is needed. All methods except
 * checkUpdateGrayscale return at once when AppConfig.checkUpdateFromServer is false.
 */
package com.norbetro.online.upgrade

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.config.AppConfig
import com.norbetro.online.dialog.UpdateWarningDialog
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.AppUpDataInfo
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.UpdateInfo
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.koToast
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class UpdateManager {
    var ctx: Context? = null
    /**
     * A single worker thread means a grayscale check started from checkUpdateMainBranch waits
     * until the main-branch task has finished, and two checks on this pool never overlap.
     */
    var threadPool: ExecutorService = Executors.newSingleThreadExecutor()
    companion object {
        const val UPDATE_TAG = "update"
        // The lazy delegate builds one shared instance on first access and returns that same
        // object on every later call.
        val instance: UpdateManager by lazy {
            UpdateManager()
        }
        // The JVM name getInstanceOf keeps this function from clashing with the getInstance()
        // getter that the instance property already generates.
        @JvmName("getInstanceOf") fun getInstance(): UpdateManager = instance
    }
    /**
     * Pass index 1 for a silent check: the "already latest" toast is then skipped, while the
     * new-version dialog still appears.
     */
    fun getAppInfoCustom(context: Context, index: Int) { // 获取最新版本
        if (!AppConfig.checkUpdateFromServer) {
            return;
        }
        doAsync {
            val call =
                RetrofitManager.retrofitService.getAppUpDataInfoCustom("ANDROID", MyApp.mContext.pkg ?: "")
            // If execute or transFormer throws, isSucceed stays false, and the UI block below then
            // does nothing.
            var commonResp: CommonResp<*>? = null
            var isSucceed = false
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                isSucceed = commonResp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSucceed) {
                    try {
                        // Null data makes the !! throw. The catch at the end of this block absorbs
                        // it, so the user sees nothing.
                        val appUpDataInfo = (commonResp?.data as AppUpDataInfo?)!!
                        // Versions are compared as plain integers after the dots are removed. For
                        // example, a local "2.1.0" becomes 210 and a server "2.2.0" becomes 220,
                        // so 220 > 210 opens the dialog. A version string that is not numeric
                        // throws NumberFormatException, which the catch below absorbs.
                        val capp_version = MyApp.mContext.versionName?.replace(".", "")?.toInt()
                        val app_version = appUpDataInfo.version?.replace(".", "")?.toInt()
                        if (app_version != null) {
                            // A null local versionName makes capp_version null, and the !! throws
                            // into the catch below.
                            if (app_version > capp_version!!) {
                                val alterDialogBuilder =
                                    AlertDialog.Builder(context)
                                        .setTitle(
                                            context.resources.getString(R.string.toast_new_version_detected) + "(" + appUpDataInfo.version.toString() + ")"
                                        )
                                        .setMessage(appUpDataInfo.updateDescription?.replace(" ", ""))
                                        .setCancelable(true)
                                        .setPositiveButton("下载更新") { dialog, id ->
                                            dialog.cancel()
                                            // Opens the server-supplied url with a VIEW intent, so
                                            // whatever app handles that URI (usually a browser)
                                            // performs the download.
                                            val intent = Intent();
                                            intent.setAction("android.intent.action.VIEW")
                                            val content_url = Uri.parse(appUpDataInfo.url)
                                            intent.data = content_url
                                            context.startActivity(intent)
                                        }
                                        .setNegativeButton(
                                            context.resources.getString(R.string.btn_canel)
                                        ) { dialog, id -> dialog.cancel() }
                                alterDialogBuilder.create().show()
                            } else {
                                // A version equal to or lower than the installed one counts as up
                                // to date.
                                if (index != 1)
                                    context.koToast(
                                        context.getString(R.string.toast_about_update)
                                    )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Works like getAppInfoCustom, except that it calls getAppInfoUpDataInfo with no arguments,
     * silently skips the check when either version is null, and downloads from androidUrl.
     */
    fun getAppInfo(context: Context, index: Int) { // 获取最新版本
        if (!AppConfig.checkUpdateFromServer) {
            return;
        }
        doAsync {
            val call =
                RetrofitManager.retrofitService.getAppUpDataInfo()
            var commonResp: CommonResp<*>? = null
            var isSucceed = false
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                isSucceed = commonResp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSucceed) {
                    try {
                        val appUpDataInfo = (commonResp?.data as AppUpDataInfo?)!!
                        val capp_version = MyApp.mContext.versionName?.replace(".", "")?.toInt()
                        val app_version = appUpDataInfo.version?.replace(".", "")?.toInt()
                        if (app_version != null && capp_version != null) {
                            if (app_version > capp_version) {
                                val alterDialogBuilder =
                                    AlertDialog.Builder(context)
                                        .setTitle(
                                            context.resources.getString(R.string.toast_new_version_detected) + "(" + appUpDataInfo.version.toString() + ")"
                                        )
                                        .setMessage(appUpDataInfo.updateDescription?.replace(" ", ""))
                                        .setCancelable(true)
                                        .setPositiveButton("下载更新") { dialog, id ->
                                            dialog.cancel()
                                            val intent = Intent();
                                            intent.setAction("android.intent.action.VIEW")
                                            val content_url = Uri.parse(appUpDataInfo.androidUrl)
                                            intent.data = content_url
                                            context.startActivity(intent)
                                        }
                                        .setNegativeButton(
                                            context.resources.getString(R.string.btn_canel)
                                        ) { dialog, id -> dialog.cancel() }
                                alterDialogBuilder.create().show()
                            } else {
                                if (index != 1)
                                    context.koToast(
                                        context.getString(R.string.toast_about_update)
                                    )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * checkMainBranch controls whether a dialog or toast is shown for this check. checkGrayscale
     * allows a follow-up grayscale check. isTips turns on failure and "latest version" toasts.
     */
    fun checkUpdateMainBranch(
        ctx: Context,
        checkMainBranch: Boolean = true,
        checkGrayscale: Boolean = false,
        isTips: Boolean = false
    ) {
        if (!AppConfig.checkUpdateFromServer) {
            return;
        }
        // Runs on threadPool instead of Anko's default executor, with no custom exception handler.
        ctx.doAsync(null, threadPool) {
            // The enterprise code comes from stored preferences. It is an empty string when none
            // has been saved.
            val mEnterpriseCode = SPHelper.getStringValue("USER_ENTERPRISE_CODE", "")
            val call =
                RetrofitManager.retrofitService.checkUpdate(
                    "ANDROID",
                    MyApp.mContext.pkg ?: "",
                    MyApp.mContext.versionName,
                    mEnterpriseCode
                )
            var updateInfo : UpdateInfo? = null
            try {
                val response = call.execute()
                // The body is taken before transFormer judges the response, so the dialog logic
                // below still runs on any body returned, even after the failure toast.
                updateInfo = response.body()
                val resp = RetrofitManager.transFormer(response)
                // Failure toasts appear only for user-initiated checks (isTips). Background checks
                // fail silently.
                if (isTips && !resp.isSucceed) {
                    uiThread { ctx.koToast(ctx.getString(R.string.str_check_update_fail)) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (isTips) {
                    uiThread { ctx.koToast(ctx.getString(R.string.str_check_update_fail)) }
                }
            }
            uiThread {
                updateInfo?.let {
                    if (checkMainBranch) {
                        // Only these two modes produce a dialog. It is shown only when ctx is an
                        // Activity that is not finishing, because a plain Context cannot host it.
                        if ("MANDATORY" == it.updateMode || "RECOMMEND" == it.updateMode) {
                            (ctx as? Activity)?.let { activity ->
                                if (!activity.isFinishing) {
                                    val mIsDefaultPwdDialog = UpdateWarningDialog(ctx)
                                    mIsDefaultPwdDialog.setInfo(it)
                                    mIsDefaultPwdDialog.show()
                                }
                            }
                        } else if (isTips) {
                            ctx.koToast(
                                ctx.getString(R.string.str_msg_hight_version)
                            )
                        }
                    }
                    // The grayscale follow-up depends only on needsUpdate() and checkGrayscale,
                    // not on checkMainBranch. It therefore runs even when main-branch results are
                    // not displayed.
                    if (!it.needsUpdate()) {
                        if (checkGrayscale) {
                            checkUpdateGrayscale(ctx)
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike checkUpdateMainBranch, this check ignores AppConfig.checkUpdateFromServer, also sends
     * versionCode, and always toasts on failure.
     */
    fun checkUpdateGrayscale(ctx: Context) {
        ctx.doAsync(null, threadPool) {
            val mEnterpriseCode = SPHelper.getStringValue("USER_ENTERPRISE_CODE", "")
            val call =
                RetrofitManager.retrofitService.checkUpdateGrayscale(
                    "ANDROID",
                    MyApp.mContext.pkg ?: "",
                    MyApp.mContext.versionName,
                    MyApp.mContext.versionCode.toString(),
                    mEnterpriseCode
                )
            var updateInfo : UpdateInfo? = null
            try {
                val response = call.execute()
                updateInfo = response.body()
                val resp = RetrofitManager.transFormer(response)
                // Here the failure toast does not depend on any tips flag.
                if (!resp.isSucceed) {
                    uiThread { ctx.koToast(ctx.getString(R.string.str_check_update_fail)) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                uiThread { ctx.koToast(ctx.getString(R.string.str_check_update_fail)) }
            }
            uiThread {
                updateInfo?.let {
                    if ("MANDATORY" == it.updateMode || "RECOMMEND" == it.updateMode) {
                        (ctx as? Activity)?.let { activity ->
                            if (activity.isFinishing) {
                                // Leaves the whole UI block when the Activity is finishing, so no
                                // dialog is attached to a window that is going away.
                                return@uiThread
                            }
                            val mIsDefaultPwdDialog = UpdateWarningDialog(ctx)
                            // The extra true argument separates this dialog's setup from the one
                            // used for the main-branch check.
                            mIsDefaultPwdDialog.setInfo(it, true)
                            mIsDefaultPwdDialog.show()
                        }
                        return@uiThread
                    }
                }
            }
        }
    }
}
