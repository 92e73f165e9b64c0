package com.norbetro.online.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.norbetro.online.util.dip2px
import xiao.free.horizontalrefreshlayout.RefreshHeader

/**
 * The sideways pull header of the picture pager: an arrow that turns round once letting go would
 * load the next pictures, then a spinner while they load.
 */
class NiceRefreshHeader(private val context: Context) : RefreshHeader {

    private var arrow: TextView? = null
    private var progress: ProgressBar? = null
    private var dragPosition = 0

    override fun getView(container: ViewGroup): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER
        val width = context.dip2px(48f)
        root.minimumWidth = width
        arrow = TextView(context).apply {
            textSize = 20f
            setTextColor(Color.GRAY)
            gravity = Gravity.CENTER
        }
        progress = ProgressBar(context).apply { visibility = View.GONE }
        root.addView(arrow, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(progress, LinearLayout.LayoutParams(context.dip2px(24f), context.dip2px(24f)))
        return root
    }

    override fun onStart(dragPosition: Int, refreshHead: View) {
        this.dragPosition = dragPosition
        progress?.visibility = View.GONE
        arrow?.visibility = View.VISIBLE
        // at the left edge the content moves right: the arrow points the way of the pull
        arrow?.text = if (dragPosition == 0) "→" else "←"
        arrow?.rotation = 0f
    }

    override fun onDragging(distance: Float, percent: Float, refreshHead: View) {
        arrow?.rotation = 180f * Math.min(percent, 1f)
    }

    override fun onReadyToRelease(refreshHead: View) {
        arrow?.rotation = 180f
    }

    override fun onRefreshing(refreshHead: View) {
        arrow?.visibility = View.GONE
        progress?.visibility = View.VISIBLE
    }
}
