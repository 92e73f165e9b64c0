package com.norbetro.online.util

import android.app.AlertDialog
import android.content.Context
import com.norbetro.online.R

/**
 * A tip dialog: title and message from resources, a confirm and a cancel button, each shown or
 * not (setBtnVisibility(VISIBLE, GONE): confirm only). Both buttons close it.
 */
class AlertDialogUtil(private val context: Context) {
    private var titleRes = 0
    private var messageRes = 0
    private var positive = VISIBLE
    private var negative = VISIBLE

    fun build(): AlertDialogUtil = this

    fun setTitle(resId: Int): AlertDialogUtil = apply { titleRes = resId }

    fun setMessage(resId: Int): AlertDialogUtil = apply { messageRes = resId }

    fun setBtnVisibility(positive: Int, negative: Int): AlertDialogUtil = apply {
        this.positive = positive
        this.negative = negative
    }

    fun show(): AlertDialog {
        val builder = AlertDialog.Builder(context)
        if (titleRes != 0) builder.setTitle(titleRes)
        if (messageRes != 0) builder.setMessage(messageRes)
        if (positive == VISIBLE) builder.setPositiveButton(R.string.confirm, null)
        if (negative == VISIBLE) builder.setNegativeButton(R.string.btn_canel, null)
        return builder.show()
    }

    companion object {
        const val VISIBLE = 0
        const val GONE = 8
    }
}
