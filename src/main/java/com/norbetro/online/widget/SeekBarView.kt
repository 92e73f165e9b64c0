/*
 * Compound view that inflates a layout containing a SeekBar, starts it at progress 10 and forwards
 * a change listener to it.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate

class SeekBarView : LinearLayout {
    constructor(context: Context?) : this(context,null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        initView()
    }

    private fun initView() {
        widgetInflate(R.layout.view_scale)
        findViewById<SeekBar>(R.id.mseekbar).progress = 10
    }

    fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener){
        // The listener is attached to the inner SeekBar, so its callbacks report that bar's
        // progress.
        findViewById<SeekBar>(R.id.mseekbar).setOnSeekBarChangeListener(listener)
    }
}
