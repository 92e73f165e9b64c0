/*
 * A landscape PTZ control bar that inflates its layout and routes user input outward: capture,
 * record, speak, listen and call taps go to the PtzInterFace listener, and pie-menu directions
 * become PTZ moves. The pie centre toggles the preset panel, and the back button asks the
 * orientation callback to rotate. setCapticy swaps the listen and speak icons to match the
 * channel's audio and talk support. The status animations start once at construction, and
 * showAnima and resetAnimaState then only change their visibility. Until setPtzLis is called, taps
 * that go to the listener do nothing, because each call goes through a null-safe access.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.videobase.info.HMDefines
import com.norbetro.online.widget.piemenu.PieButtonLayout
import kotlinx.android.synthetic.main.ptz_widget_hor.view.*

class PTZWidgetHor @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), PieButtonLayout.OnPieClickListener {

    companion object {
        const val PAGE_PTZ_MANAGE = 0
        const val PAGE_PTZ_CTR = 1
        const val PAGE_PTZ_PRE = 2
    }

    // Receives the button and pie-direction actions; while null, those taps are ignored.
    private var ptzLis: PtzInterFace? = null

    private var channelCapacity: HMDefines.ChannelCapacity? = null

    private var ptz_pre_back: TextView? = null

    private var screenChangeCbk: ChangeScreenOrientationCbk? = null

    var currentPage = 0

    // Maps VideoControlWidget action codes to their animation views, so showAnima and
    // resetAnimaState can find a view by its code.
    private val animaHashMap = HashMap<Int, View>()

    init {

        // Must come before initListener, because the synthetic view references only resolve after
        // the layout has been inflated.
        initView()

        initListener()
    }

    private fun initListener() {
        hor_call.setOnClickListener {
            ptzLis?.listenerCallShopLeader()
        }

        hor_camera.setOnClickListener {
            ptzLis?.listenerDoCapture()
        }

        hor_video.setOnClickListener {
            ptzLis?.listenerDoRecord()
        }

        hor_speaker.setOnClickListener {
            ptzLis?.listenerDoSpeak()
        }

        hor_listen.setOnClickListener {
            ptzLis?.listenerDoListen()
        }

        hor_call.setOnClickListener {
            ptzLis?.listenerCallShopLeader()
        }

        switch_hdsd.setOnClickListener {
            // A new popup is built on every tap. The third menu entry is hidden below, leaving two
            // stream choices.
            val inflate = inflate(context, R.layout.video_fun_more_lay, null)
            val menu_1 = inflate.findViewById<TextView>(R.id.menu_1)
            val menu_2 = inflate.findViewById<TextView>(R.id.menu_2)
            val menu_3 = inflate.findViewById<TextView>(R.id.menu_3)
            val mPopWinow = PopupWindow(inflate, dip2px(context, 105f), ViewGroup.LayoutParams.WRAP_CONTENT, true)
            menu_3?.visibility = View.GONE
            menu_1.text = "标清"
            menu_2.text = "高清"
            // Anchored below the button, end-aligned, offset 5dp horizontally and 10dp vertically.
            mPopWinow.showAsDropDown(switch_hdsd, dip2px(context, 5f), dip2px(context, 10f), Gravity.END)
            menu_1.setOnClickListener {

                // Code 2 pairs with the video_sd label; refreshStremTypeUi likewise shows video_hd
                // only for type 1.
                ptzLis?.switchHdSD(2)
                mPopWinow.dismiss()
                switch_hdsd.text = context.getString(R.string.video_sd)
            }

            menu_2.setOnClickListener {
                ptzLis?.switchHdSD(1)
                mPopWinow.dismiss()
                switch_hdsd.text = context.getString(R.string.video_hd)
            }


        }

        video_back_hor.setOnClickListener {
            // Does nothing unless setScreenCbk has supplied a callback.
            screenChangeCbk?.switchScreenOrientation()
        }
    }

    /**
     * 刷新码流UI
     */
    fun refreshStremTypeUi(){
        // Any stream type other than 1, including the case with no listener, falls back to the
        // video_sd label.
        if(ptzLis != null && ptzLis?.currentStremType == 1){
            switch_hdsd.text = context.getString(R.string.video_hd)
        }else{
            switch_hdsd.text = context.getString(R.string.video_sd)
        }
    }

    fun setScreenCbk(cbk: ChangeScreenOrientationCbk?) {
        this.screenChangeCbk = cbk
    }

    /**
     * 设置视频名字
     */
    fun setVideoName(videoName: String?) {
        video_name_hor.text = videoName
    }

    fun setPieButtons(buttonResList: List<Int>) {
        pie_menu.setPieIconList(buttonResList)
    }

    fun setPtzLis(lis: PtzInterFace) {
        this.ptzLis = lis
        // Shares the same listener with the preset panel, so preset actions reach the same
        // receiver.
        preset_widget.ptzLis = ptzLis
    }

    fun enableDrawCircle() {
        pie_menu.enableCircleTxt()
    }

    fun setPieColorList(colorList: List<Int>) {
        pie_menu.setPieColorList(colorList)
    }

    fun setPieVisibility(visibility: Int) {
        pie_menu.visibility = visibility
    }

    fun setCircleTxtColor(color: Int) {
        pie_menu.setCircleTxtColor(color)
    }

    private fun initView() {
        widgetInflate(R.layout.ptz_widget_hor)

        // Pie taps come back through onPieClick below.
        pie_menu.setPieLis(this)

        (anima_listen.drawable as AnimationDrawable).start()
        (anima_talk.drawable as AnimationDrawable).start()
        (anima_record.drawable as AnimationDrawable).start()

        // The animations keep running from construction onward; showing or hiding one only toggles
        // its visibility.
        animaHashMap[VideoControlWidget.LISTEN_CLICK] = anima_listen
        animaHashMap[VideoControlWidget.SPEAKER_CLICK] = anima_talk
        animaHashMap[VideoControlWidget.VIDEO_RECORD] = anima_record

    }

    /**
     * 显示动画
     */
    fun showAnima(show: Boolean, type: Int) {

        // Types with no registered animation, anything other than the three codes above, are
        // ignored.
        if (animaHashMap.containsKey(type)) {
            if (show) {
                animaHashMap[type]?.visibility = View.VISIBLE
            } else {
                animaHashMap[type]?.visibility = View.GONE
            }
        }
    }

    fun setCapticy(cp: HMDefines.ChannelCapacity?) {
        this.channelCapacity = cp
        refreshBtnState()
    }

    private fun refreshBtnState() {
        // Without capacity data, both icons show as unavailable. Otherwise each flag must equal
        // exactly 1 to get the active selector. Only the icons change here; the click handlers
        // stay attached.
        if (channelCapacity == null) {
            //监听和讲话不可用
            hor_listen.setImageResource(R.mipmap.ptz_listen_unavailable)
            hor_speaker.setImageResource(R.mipmap.ptz_speak_unavailable)
        } else {
            if (channelCapacity?.audioSupport == 1) {
                hor_listen.setImageResource(R.drawable.selector_ptz_listen)
            } else {
                hor_listen.setImageResource(R.mipmap.ptz_listen_unavailable)
            }
            if (channelCapacity?.talkSupport == 1) {
                hor_speaker.setImageResource(R.drawable.selector_ptz_speaker)
            } else {
                hor_speaker.setImageResource(R.mipmap.ptz_speak_unavailable)
            }

        }
    }

    private fun disableBtn(btn: View) {
        btn.alpha = 0.5F
    }

    private fun enableBtn(btn: View) {
        btn.alpha = 1F
    }

    fun resetAnimaState() {
        // Hides every registered animation, whatever its current state.
        for (key in animaHashMap) {
            animaHashMap[key.key]?.visibility = View.GONE
        }
    }

    override fun onPieClick(direction: Int) {
        // Direction 0 is the centre button. Any other value is passed through unchanged; for
        // example, direction 3 calls listenerOnPtzMove(3).
        when (direction) {
            // center button toggles the preset panel
            0 -> {
                val visibility = preset_widget.visibility
                // GONE becomes VISIBLE; both VISIBLE and INVISIBLE become GONE.
                if (visibility == View.GONE) {
                    preset_widget.visibility = View.VISIBLE
                } else {
                    preset_widget.visibility = View.GONE
                }
            }

            else -> ptzLis?.listenerOnPtzMove(direction)
        }

    }
}
