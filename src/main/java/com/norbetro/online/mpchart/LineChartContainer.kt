/*
 * A LinearLayout that, during construction, inflates its own layout and puts a line chart built
 * from LineChartHelper's generated three-line data into its chart_lay FrameLayout.
 */
package com.norbetro.online.mpchart

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate

/**
 * Description: 客流统计 折线图 容器
 */
class LineChartContainer : LinearLayout {
    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        widgetInflate(R.layout.line_chart_container)

        var item = LineChartItem(LineChartHelper.getpassenagerDataLine())
        // Passing a null convertView makes getView inflate a fresh chart view.
        var renderer = item.getView(0, null, context)
        (findViewById<android.view.View>(R.id.chart_lay) as FrameLayout).addView(renderer)
    }
}
