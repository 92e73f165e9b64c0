/*
 * Shows an app-update dialog built from an UpdateInfo and can download and install the new APK.
 * The init block inflates the layout and wires the buttons, and setInfo must run next because
 * updateInfo is lateinit and is read by refreshView, onBackPressed and every click handler.
 * Pressing the left button starts a FileDownloader task, whose listener moves the progress bar and
 * restores the button. When the download completes, checkInstallEnvironment either sends the user
 * to the unknown-sources settings or passes the file to install. Only downloadApk assigns
 * downloadTask, and the right button pauses it.
 */
package com.norbetro.online.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.UpdateInfo
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.setGone
import com.norbetro.online.util.koToast

import kotlinx.android.synthetic.main.update_warning_dialog.*

import java.io.File

import org.jetbrains.anko.enabled
import org.jetbrains.anko.textColor

/**
 * 应用更新提示框
 */
class UpdateWarningDialog(context: Context) : Dialog(context, R.style.SimpleDialogStyle) {

    private lateinit var updateInfo: UpdateInfo
    /**
     * Null until the left button is first pressed, so the right button's pause call is skipped
     * before any download starts.
     */
    private var downloadTask: BaseDownloadTask? = null
    /**
     * Picks which title string refreshView uses for the version heading.
     */
    private var isInternal: Boolean = false

    init {
        initView()
        initListener()
    }

    /**
     * Must be called before the dialog is shown or any button is used, because updateInfo is
     * lateinit.
     */
    fun setInfo(info: UpdateInfo, isInternal: Boolean = false) {
        this.isInternal = isInternal
        this.updateInfo = info
        refreshView()
    }

    private fun refreshView() {
        // Whether updateMode equals "RECOMMEND" decides what setGone does to the dismiss button.
        btn_right.setGone(updateInfo.updateMode == "RECOMMEND")
        if (isInternal) {
            title_txt.text = "${updateInfo.version} ${context.getString(R.string.str_internal_version_updating)}"
        } else {
            title_txt.text = "${updateInfo.version} ${context.getString(R.string.str_version_updating)}"
        }
        alert_content.text = updateInfo.updateDescription
    }

    private fun initView() {
        //必须在装载layout文件之前进行
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.update_warning_dialog)
        window?.setGravity(Gravity.CENTER_VERTICAL)
        // Clears the decor padding so the layout's own margins decide how wide the dialog appears.
        window?.decorView?.setPadding(0, 0, 0, 0)
        setCanceledOnTouchOutside(false)
    }
    /**
     * Back only closes the dialog in "RECOMMEND" mode. In any other mode the back key is ignored.
     */
    override fun onBackPressed() {
        if (updateInfo.updateMode == "RECOMMEND") {
            super.onBackPressed()
        }
    }
    private fun initListener(){
        // Opens the update URL through a browser chooser as an alternative to the in-app download.
        tv_download.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(updateInfo.url)
            context.startActivity(Intent.createChooser(intent,
                    context.getString(R.string.str_select_browser)))
        }
        btn_right.setOnClickListener {
            // Pauses a running download before dismissing. A paused task only triggers the paused
            // callback, so the progress bar keeps its last value.
            downloadTask?.pause()
            dismiss()
        }
        btn_left.setOnClickListener {
            downloadApk()
            pb_download.visibility = View.VISIBLE
        }
    }

    private fun downloadApk() {
        downloadTask = FileDownloader.getImpl().create(updateInfo.url)
                .setPath(FileHelper.getApkCacheDir(updateInfo.url?.split("/")?.last() ?: ""))
                .setListener(object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        btn_left.text = context.getString(R.string.str_install_now)
                        Log.d("下载进度：", "开始下载,保存位置：${task.path}")
                    }

                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        // For example, 512 of 2048 bytes gives 25.0, and the bar is set to 25.
                        val progress = (soFarBytes * 1.0 / totalBytes * 100)
                        Log.d("下载进度：","$progress %")
                        pb_download.progress = progress.toInt()
                    }

                    override fun warn(task: BaseDownloadTask) {

                    }

                    // Re-enables the left button and fills the bar before handing the saved file
                    // to the install check.
                    override fun completed(task: BaseDownloadTask) {
                        Log.d("下载进度：", "下载完成:${task.path}")
                        btn_left.enabled = true
                        btn_left.textColor = ContextCompat.getColor(context, R.color.theme_color)
                        pb_download.progress = 100
                        checkInstallEnvironment(File(task.path))
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        Log.d("下载进度：", "暂停下载")
                    }

                    // Re-enables the left button so the user can press it again and start a new
                    // download task.
                    override fun error(task: BaseDownloadTask, e: Throwable?) {
                        Log.d("下载进度：", "下载出错：${e?.let { it.printStackTrace() }}")
                        btn_left.enabled = true
                        btn_left.textColor = ContextCompat.getColor(context, R.color.theme_color)
                    }

                })
        downloadTask?.start()
        // Disables and greys out the button until completed or error re-enables it, so a second
        // task cannot be created meanwhile.
        btn_left.enabled = false
        btn_left.textColor = ContextCompat.getColor(context, R.color.text_b0b0b0)
    }

    /**
     * From Android O onward, installing an APK needs the unknown-sources permission. Without it,
     * the user is sent to that settings screen, and install is not called again here.
     */
    private fun checkInstallEnvironment(file: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context.packageManager.canRequestPackageInstalls()) {
                install(file)
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                intent.data = Uri.parse("package:" + context.packageName)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.action = Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
                } else {
                    intent.action = Settings.ACTION_SECURITY_SETTINGS
                }
                context.startActivity(intent)
                context.koToast(context.getString(R.string.str_please_setup_install_permission))
            }
        } else {
            install(file)
        }
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the installer read the FileProvider content URI. The
     * authority string must match the provider declared in the manifest, or getUriForFile throws.
     */
    private fun install(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val contentUri: Uri = FileProvider.getUriForFile(context, "com.norbetro.online.fileprovider", file)
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }
}
