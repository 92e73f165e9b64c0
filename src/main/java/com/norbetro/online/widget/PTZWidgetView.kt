/*
 * Builds a PTZ control panel from one inflated layout holding a pie menu, zoom buttons, a seek
 * bar, a preset grid and a guard widget, and switches among three pages by toggling their
 * visibility. Pie, zoom and seek bar input is forwarded to a PtzInterFace listener, except pie
 * direction 0, which opens the preset page when presets are enabled. setPtzLis stores that
 * listener and also hands it to the preset and guard widgets. jumpTo records the page in
 * currentPage and refreshView shows only the matching child.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.model.PrepointModel
import com.norbetro.online.util.koToast
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.widget.piemenu.PieButtonLayout
import com.norbetro.online.widget.videopatrol.PtzMGridWidget

class PTZWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), PieButtonLayout.OnPieClickListener {

    companion object {
        var PTZ_SHOW = 1 // 云台控制
        /**
         * Is -1, which matches no index in refreshView, so jumping here hides all three pages.
         */
        const val PAGE_PTZ_MANAGE = -1
        const val PAGE_PTZ_CTR = 0
        const val PAGE_PTZ_PRE = 1
        const val PAGE_PTZ_GUARD = 2
    }

    private var ptzLis: PtzInterFace? = null
    /**
     * Values 0 to 2 index the groups array built in refreshView.
     */
    var currentPage = PAGE_PTZ_CTR
    private var ptz_pre_back: TextView? = null
    private var ptz_guard_back: TextView? = null

    /**
     * Starts false, so the add-guard button shows a tip toast until setGuardSupport(true) is
     * called.
     */
    private var supportPtzGuard: Boolean = false
    private var enablePreset = true

    init {
        initView()
    }

    private fun initView() {
        widgetInflate(R.layout.ptz_widget_view)
        findViewById<PieButtonLayout>(R.id.pie_menu).setPieLis(this)
        // These back views must be looked up before initListener runs, since their click listeners
        // are attached through safe calls that would silently do nothing on null.
        ptz_pre_back = findViewById<PtzPreGridWidget>(R.id.ptz_pre_widget).findViewById(R.id.back_txt)
        ptz_guard_back = findViewById<PtzGuardWidget>(R.id.ptz_guard_widget).findViewById(R.id.tv_guard_back)
        initListener()
    }

    // 设置预置点名称列表
    fun setPeresetNameList(nameList: List<String>) {
        findViewById<PtzPreGridWidget>(R.id.ptz_pre_widget).setPrestNameData(nameList)
    }

    // 设置预置点名称和ID列表
    fun setPresetList(presetList: List<PrepointModel>) {
        findViewById<PtzGuardWidget>(R.id.ptz_guard_widget).setPresetData(presetList)
    }

    fun setGuardSupport(support: Boolean) {
        supportPtzGuard = support
    }

    fun setGuardData(guardList: List<PtzGuardItem>) {
        findViewById<PtzGuardWidget>(R.id.ptz_guard_widget).setGuardData(guardList)
    }

    override fun onPieClick(direction: Int) {
        // Direction 0 is the preset entry; any other value is passed to the listener as a move
        // code.
        if (direction == 0) {
            if (enablePreset) {
                jumpTo(PAGE_PTZ_PRE)
            }
        } else {
            ptzLis?.listenerOnPtzMove(direction)
        }
    }

    fun setPieColorList(colorList: List<Int>) {
        findViewById<PieButtonLayout>(R.id.pie_menu).setPieColorList(colorList)
    }

    fun setPieButtons(buttonResList: List<Int>) {
        findViewById<PieButtonLayout>(R.id.pie_menu).setPieIconList(buttonResList)
    }

    fun enablePreset(enabled: Boolean) {
        enablePreset = enabled

        // Only disabling calls enableCircleTxt; passing true later just restores the flag and
        // leaves the pie menu as it is.
        if (!enablePreset) {
            findViewById<PieButtonLayout>(R.id.pie_menu).enableCircleTxt()
        }
    }

    fun setVContorlData(contentList: ArrayList<PtzMGridWidget.PtzManageModel>) {
    }

    private fun initListener() {
        // Zoom uses the same listenerOnPtzMove channel as the pie directions, with codes 10 and 9.
        findViewById<ImageView>(R.id.zoomout).setOnClickListener { ptzLis?.listenerOnPtzMove(10) }
        findViewById<ImageView>(R.id.zoomin).setOnClickListener { ptzLis?.listenerOnPtzMove(9) }
        // 退出按钮回调
        findViewById<ImageView>(R.id.ptz_ctr_exit_bt).setOnClickListener { jumpTo(PAGE_PTZ_MANAGE) }
        // 预置点列表返回
        ptz_pre_back?.setOnClickListener { jumpTo(PAGE_PTZ_CTR) }
        // 电子守护返回
        ptz_guard_back?.setOnClickListener { jumpTo(PAGE_PTZ_PRE) }
        // 自动守护确定
        findViewById<PtzGuardWidget>(R.id.ptz_guard_widget).findViewById<TextView>(R.id.tv_guard_confirm).setOnClickListener { jumpTo(PAGE_PTZ_PRE) }
        // 添加守护
        findViewById<TextView>(R.id.tv_add_guard).setOnClickListener {
            if (supportPtzGuard) {
                jumpTo(PAGE_PTZ_GUARD)
            } else {
                context.koToast(context.getString(R.string.str_guard_support_tip))
            }
        }
        // seekbar回调
        findViewById<SeekBarView>(R.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, p2: Boolean) {
                // Every progress change is forwarded, whether or not it came from the user,
                // because the third argument is ignored.
                ptzLis?.seekbarPtzMove(progress)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

        })
    }

    fun setPtzLis(lis: PtzInterFace) {
        this.ptzLis = lis
        // The child widgets get the listener only through this call, so a listener set any other
        // way never reaches them.
        findViewById<PtzPreGridWidget>(R.id.ptz_pre_widget).ptzLis = this.ptzLis
        findViewById<PtzGuardWidget>(R.id.ptz_guard_widget).ptzLis = this.ptzLis
    }

    fun jumpTo(position: Int) {
        currentPage = position
        refreshView()
    }

    private fun refreshView() {
        val groups = arrayOf(findViewById<RelativeLayout>(R.id.ptz_ctontrol_lay), findViewById<PtzPreGridWidget>(R.id.ptz_pre_widget), findViewById<PtzGuardWidget>(R.id.ptz_guard_widget))

        // For example, with currentPage 1 the preset widget becomes VISIBLE and the control layout
        // and guard widget become GONE.
        for (i in groups.indices) {
            val group = groups[i]
            if (currentPage == i) {
                group.visibility = View.VISIBLE
            } else {
                group.visibility = View.GONE
            }
        }
    }
}
