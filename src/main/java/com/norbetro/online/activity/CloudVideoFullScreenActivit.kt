/*
 * Plays one video full screen, from a local file when a record id is passed or from a URL
 * otherwise, with the title taken from the launch intent. initView reads the extras, and only in
 * local mode builds a MenuDialog and wires its save, share and delete callbacks to this activity.
 * initPlayer then starts the player and lets its more-menu button toggle that dialog. The dialog
 * only raises events; the activity does the album copy, the sharing, and the removal of the record
 * and file.
 */
package com.norbetro.online.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.greendaohelper.GreenDaoSQLUtils
import com.norbetro.online.gsyvideoplayer.LocalGsyVideoPlayer
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.MediaHelper
import com.norbetro.online.util.ShareUtil
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.cloud_full_screen.*
import java.io.File

class CloudVideoFullScreenActivit : BaseFragmentActivity() {
    private var menuDialog: MenuDialog? = null
    var testUrl = "http://media.example/videos/sample0.mp4"
    var loadUrl: String? = null
    /**
     * A value of -1 means no record id was passed, so the video is a remote URL; any other value
     * selects local-file mode and enables the menu.
     */
    private var videoId = -1L
    var deviceName: String? = null
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        this.window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.cloud_full_screen)
        initView()
    }

    /**
     * The reported page name tells local playback apart from URL playback, using the same -1
     * sentinel.
     */
    override fun getPageName(): String {
        return if (videoId != -1L) {
            "CloudVideoFullScreenActivit_local"
        } else {
            "CloudVideoFullScreenActivit_url"
        }
    }

    private fun initView() {
        videoId = intent.getLongExtra(VIDEOID, -1)
        loadUrl = intent.getStringExtra(LOADKEY)
        // When no name extra is given, a fixed default title is used for the player.
        deviceName = intent.getStringExtra(DEVICENAME) ?: "我的视频"
        val lp = window.attributes
        // The flag is added to the existing attributes and written back, so the keep-screen-on
        // flag set earlier is kept.
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = lp
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        /**
         * 只有本地才有 显示更多菜单栏
         */
        if (videoId != -1L) {
            // Built before initPlayer runs, because initPlayer only attaches the more-menu handler
            // when menuDialog is non-null.
            menuDialog = MenuDialog()
            val dialog = menuDialog!!
            dialog.setOnSaveClickListener {
                menuDialog?.dismissAllowingStateLoss()
                // A fresh GUID name keeps each album copy from overwriting an earlier one.
                var fileName = GuidHelper.getGuid() + ".mp4"
                loadUrl?.apply {
                    // In local mode loadUrl is a plain file path; the returned string is the saved
                    // location, and a null or empty result shows no toast.
                    val str = MediaHelper.saveVideoToAlbum(dialog.requireContext(), File(this), fileName)
                    if (!TextUtils.isEmpty(str)) {
                        dialog.koToast(dialog.getString(R.string.str_video_save_to) + " " + str)
                    }
                }
            }
            dialog.setOnShareClickListener {
                loadUrl?.apply {
                    // The lambda argument is the share platform chosen in the dialog.
                    ShareUtil.INSTANCE.shareVideo(this@CloudVideoFullScreenActivit, this, it)
                }
            }
            dialog.setOnDeleteVideoClickListener {
                dialog.dismissAllowingStateLoss()
                // The database record goes first, then the file, and only if a path was passed.
                GreenDaoSQLUtils.getInstance().removeVideoRecordById(videoId)
                loadUrl?.apply {
                    FileHelper.deletMyFile(this)
                }
                // Result code 201 tells the launching screen that this video was deleted before
                // the activity closes.
                setResult(201)
                this@CloudVideoFullScreenActivit.finish()
            }
        }
        initPlayer()
    }

    private fun initPlayer() {
        var url = if (videoId != -1L) {
            "file://$loadUrl"
        } else {
            loadUrl
        }
        // The false argument turns off caching, and deviceName is shown as the title.
        gsy_player.setUp(url, false, deviceName)
        GSYVideoManager.instance().enableRawPlay(applicationContext)
        gsy_player.startPlayLogic()
        gsy_player.disableConfigLay()
        gsy_player.disableZommBtn()
        gsy_player.backButton.setOnClickListener {
            this.onBackPressed()
        }
        if (menuDialog != null) {
            gsy_player.setMoreMenuListener {
                // isVisible is only null when menuDialog is null, so this toggles: it shows a
                // hidden menu and dismisses a visible one.
                if (menuDialog?.isVisible != null && !(menuDialog?.isVisible)!!) {
                    menuDialog?.show(supportFragmentManager, "menu")
                } else {
                    menuDialog?.dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Pop-up menu whose buttons call callbacks set by the owner; a callback that was never set
     * makes its button do nothing.
     */
    class MenuDialog : DialogFragment() {

        private var saveListener: (() -> Unit)? = null
        private var shareListener: ((SHARE_MEDIA) -> Unit)? = null
        private var delListener: (() -> Unit)? = null


        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = inflater.inflate(R.layout.menu_control_more, container, false)
            val saveToPhoneBtn = view.findViewById<Button>(com.kunteng.eye.R.id.btn_save_to_phone)
            // The two share buttons use the same callback and differ only in the platform constant
            // they pass.
            val shareWxBtn = view.findViewById<Button>(R.id.btn_share_wx)
            val shareDingBtn = view.findViewById<Button>(R.id.btn_share_dd)
            val delBtn = view.findViewById<Button>(R.id.btn_del_video)
            saveToPhoneBtn.setOnClickListener {
                saveListener?.invoke();
            }
            shareWxBtn.setOnClickListener {
                shareListener?.invoke(SHARE_MEDIA.WEIXIN);
            }
            shareDingBtn.setOnClickListener {
                shareListener?.invoke(SHARE_MEDIA.DINGTALK);
            }
            delBtn.setOnClickListener {
                delListener?.invoke()
            }
            return view
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = super.onCreateDialog(savedInstanceState)
            val wdow = dialog.window
            val wl = wdow?.attributes
            // With END and TOP gravity, x is measured from the right edge and y from the top, so
            // at density 2.0 the menu sits 40px from the right and 100px down; fractions are
            // truncated.
            wl?.x = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20F, resources.displayMetrics).toInt()
            wl?.y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50F, resources.displayMetrics).toInt()
            wl?.gravity = Gravity.END or Gravity.TOP
            dialog.window?.attributes = wl
            // No dimming and a transparent background let the video stay fully visible behind the
            // menu.
            dialog.window?.setDimAmount(0F)
            dialog.window?.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent))
            dialog.setCanceledOnTouchOutside(true)
            return dialog
        }

        fun setOnSaveClickListener(listener: () -> Unit) {
            this.saveListener = listener
        }

        fun setOnShareClickListener(listener: (SHARE_MEDIA) -> Unit) {
            this.shareListener = listener
        }

        fun setOnDeleteVideoClickListener(listener: () -> Unit) {
            this.delListener = listener
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the share SDK so that share flows started from the menu can
        // finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player after the base teardown; the safe call skips a view that is already
        // gone.
        gsy_player?.release()
    }

    companion object {
        const val DEVICENAME = "DEVICE_NAME"
        const val VIDEOID = "VIDEO_ID"
        const val LOADKEY = "LODD_KEY"
    }
}
