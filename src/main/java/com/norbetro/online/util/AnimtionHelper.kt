package com.norbetro.online.util

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation

/** The expand arrow's turns: half a turn, kept at its end. */
object AnimtionHelper {
    private const val DURATION = 200L

    /** Clockwise from 0° to 180° (opening). */
    fun getArrowCWAnim(ctx: Context): Animation = rotate(0f, 180f)

    /** Anticlockwise from 180° back to 0° (closing). */
    fun getArrowAWAnim(ctx: Context): Animation = rotate(180f, 0f)

    /** Turns the arrow to 180° when [open], back to 0° otherwise. */
    fun arrowRotateAnimation(view: View, open: Boolean) {
        view.animate().rotation(if (open) 180f else 0f).setDuration(DURATION).start()
    }

    private fun rotate(from: Float, to: Float): Animation =
        RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = DURATION
            fillAfter = true
        }
}
