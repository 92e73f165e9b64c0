/*
 * Hosts three stacked pages (a management grid, a pan/tilt control layout and a preset grid) and
 * shows only the one whose index equals currentPage. Every page change goes through jumpTo, which
 * stores the index and then reapplies visibility in refreshView. Pie-menu, zoom and grid clicks
 * are forwarded to the PtzInterFace listener. Until setPtzLis is called, every forwarding call is
 * skipped because of the null-safe calls, except the unsupported-device toast.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.util.koToast
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.widget.piemenu.PieButtonLayout

/**
 * 云台插件
 */
class PTZWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), PieButtonLayout.OnPieClickListener {

    /**
     * Index into the view array in refreshView: 0 is management, 1 is control and 2 is presets.
     * Assigning it directly does not change which page is visible; only jumpTo refreshes.
     */
    var currentPage = PAGE_PTZ_MANAGE

    private var ptzPreBack: TextView? = null

    private var ptzLis: PtzInterFace? = null

    companion object {
        const val PAGE_PTZ_MANAGE = 0
        const val PAGE_PTZ_CTR = 1
        const val PAGE_PTZ_PRE = 2
    }

    init {
        initView()
    }

    private fun initView() {
        this.widgetInflate(R.layout.ptz_widget)
        findViewById<PieButtonLayout>(R.id.pie_menu).setPieLis(this)
        // The preset page's back text is cached here before initListener runs, because
        // initListener attaches its click handler to it.
        ptzPreBack = findViewById<PtzPreGridWidget>(R.id.ptz_pre_widget)
            .findViewById(R.id.back_txt)
        initListener()
        // Applies the default page 0, so only the management grid is visible at first.
        refreshView()
    }

    /**
     * 设置预置点列表
     */
    fun setPeresetNameList(nameList: List<String>) {
        findViewById<PtzPreGridWidget>(R.id.ptz_pre_widget).setPrestNameData(nameList)
    }

    /**
     * 事件分发
     */
    override fun onPieClick(direction: Int) {
        // Direction 0 opens the preset page; any other value is passed on unchanged as a move
        // code.
        if (direction == 0) {
            jumpTo(PAGE_PTZ_PRE)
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


    private fun initListener() {
        findViewById<ImageView>(R.id.zoomout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Zoom-out sends code 10 through the same move callback the pie directions use.
                ptzLis?.listenerOnPtzMove(10)
            }
        })

        findViewById<ImageView>(R.id.zoomin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Zoom-in sends code 9 through that same move callback.
                ptzLis?.listenerOnPtzMove(9)
            }
        })
        findViewById<ImageView>(R.id.ptz_ctr_exit_bt)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    jumpTo(PAGE_PTZ_MANAGE)
                }
            })

        ptzPreBack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                jumpTo(PAGE_PTZ_CTR)
            }

        })
        // Grid positions 0, 1, 2, 4 and 5 are handled; position 3 and any other position do
        // nothing.
        findViewById<PtzManageGridWidget>(R.id.ptz_manage_widget)?.findViewById<NoneScrollGridView>(R.id.ptz_manage_grid)
            ?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(p: AdapterView<*>?, v: View?, pos: Int, p3: Long) {
                    when (pos) {
                        0 -> ptzLis?.listenerDoSpeak()
                        1 -> ptzLis?.listenerDoCapture()
                        2 -> ptzLis?.listenerDoListen()
                        4 -> {
                            // A null listener makes this comparison false, so the unsupported
                            // toast is shown.
                            if (ptzLis?.ptzSupport == true) {
                                // Page 1 is PAGE_PTZ_CTR, the control layout.
                                jumpTo(1)
                            } else {
                                context?.koToast(
                                    resources.getString(R.string.device_not_support_ptz)
                                )
                            }
                        }
                        5 -> ptzLis?.listenerDoRecord()

                    }
                }

            })

    }

    fun setPtzLis(lis: PtzInterFace) {
        this.ptzLis = lis
        // The same listener is also shared with the preset widget.
        findViewById<PtzPreGridWidget>(R.id.ptz_pre_widget).ptzLis = ptzLis
    }

    /**
     * 页面管理
     */
    private fun jumpTo(page: Int) {
        currentPage = page
        refreshView()
    }

    private fun refreshView() {
        for ((i, view) in arrayOf(
            findViewById<PtzManageGridWidget>(R.id.ptz_manage_widget),
            findViewById<View>(R.id.ptz_ctontrol_lay), findViewById<PtzPreGridWidget>(
                R.id.ptz_pre_widget
            )
        ).withIndex()) {
            // The index matches the page constants only because the array lists management,
            // control and presets in that order. For example, currentPage 2 shows the preset grid
            // and sets the other two to GONE, so they take no layout space.
            if (currentPage == i) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }

}
