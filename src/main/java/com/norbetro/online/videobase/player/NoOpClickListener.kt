/*
 * A click listener whose onClick does nothing, kept as a single shared object.
 */
package com.norbetro.online.videobase.player

import android.view.View

/** 不做任何处理的点击监听 */
internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) = Unit
}
