/*
 * Overlay on the video surface that shows one state chosen by an integer code: hidden while
 * playing, a spinner on a transparent background while loading, an offline icon, a load-failure
 * icon with error text, or a no-video icon. Every handled state except a repeated failure first
 * resets all children to gone and the overlay to visible black, then shows its own pieces.
 * currentStatus keeps the last code passed in, and curErrCode keeps the failure code on screen so
 * the same failure is not redrawn.
 */
package com.norbetro.online.videobase.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.videobase.PlayerErrCode

class VideoStatusView : RelativeLayout {

    private var videoStatusLay: View? = null

    private var noVideoIv: ImageView? = null
    private var loadFailIv: ImageView? = null
    private var failCodeTv: TextView? = null
    private var offlineIv: ImageView? = null
    private var processBar: ProgressBar? = null
    var currentStatus: Int = 0
        private set
    private var curErrCode: Int? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        widgetInflate(R.layout.yun_video_status_lay)
        videoStatusLay = this
        noVideoIv = findViewById(R.id.no_video)
        loadFailIv = findViewById(R.id.load_fail)
        failCodeTv = findViewById(R.id.load_fail_code)
        offlineIv = findViewById(R.id.offline_status)
        processBar = findViewById(R.id.progress_bar)
        resetStatus()
        processBar?.visibility = View.VISIBLE
        // Starts in the loading state -103 with the spinner on the black background, not the
        // transparent one that changeStatus(-103) would set.
        currentStatus = -103
    }

    fun resetStatus() {
        videoStatusLay?.visibility = View.VISIBLE
        videoStatusLay?.setBackgroundColor(ContextCompat.getColor(context, R.color.black))

        noVideoIv?.visibility = View.GONE
        loadFailIv?.visibility = View.GONE
        failCodeTv?.visibility = View.GONE
        offlineIv?.visibility = View.GONE
        processBar?.visibility = View.GONE
    }

    /**
     * Returns true only when status differs from the previous one; an unknown code changes no view
     * but is still stored in currentStatus.
     */
    fun changeStatus(status: Int, errCode: Int = -701): Boolean {
        when(status){
            200 -> {
                resetStatus()
                curErrCode = null
                // Playing: the whole overlay is hidden after the reset made it visible.
                videoStatusLay?.visibility = View.GONE
            }
            -103 -> {
                resetStatus()
                curErrCode = null
                videoStatusLay?.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                processBar?.visibility = View.VISIBLE
            }
            -102 -> {
                resetStatus()
                curErrCode = null
                val offlineStr = context.resources.getString(R.string.str_device_offline)
                failCodeTv?.text = offlineStr
                offlineIv?.visibility = View.VISIBLE
                failCodeTv?.visibility = View.VISIBLE
            }
            -101 -> {
                // Redraws only for a new code, so repeating -101 with the same errCode leaves the
                // view as is; any other handled state in between clears curErrCode.
                val errMsg = curErrCode
                if(errMsg == null || errMsg != errCode) {
                    resetStatus()
                    val failCodeStr = PlayerErrCode.errDetail(errCode)
                    failCodeTv?.text = failCodeStr
                    loadFailIv?.visibility = View.VISIBLE
                    failCodeTv?.visibility = View.VISIBLE
                    curErrCode = errCode
                }
            }
            -100 -> {
                resetStatus()
                curErrCode = null
                //无监控画面
                noVideoIv?.visibility = View.VISIBLE
            }
        }
        if(currentStatus != status) {
            currentStatus = status
            return true
        }
        return false
    }
}
