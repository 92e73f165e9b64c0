/*
 * Builds a reusable dialog with a title, a message, a confirm button and a cancel button. The
 * constructor inflates the layout and wires both buttons, and the chained setters then fill in
 * text, visibility and callbacks before show is called. Either button dismisses the dialog first
 * and then runs its stored callback, if one was set.
 */
package com.norbetro.online.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import com.norbetro.online.R
import kotlinx.android.synthetic.main.message_dialog.*
import org.jetbrains.anko.textColor

/**
 * 提示对话框
 */
class MessageDialog(context: Context) : Dialog(context) {

    /**
     * Null until set, so a button clicked without a callback still dismisses the dialog.
     */
    private var confirmListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    init {
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.message_dialog)
        window?.run {
            setGravity(Gravity.CENTER_VERTICAL)
        }
        // Runs after setContentView so the synthetic button references resolve to inflated views.
        initView()
    }

    fun setTitle(title: String): MessageDialog {
        tv_title.text = title
        return this
    }

    fun setMsgContent(content: String): MessageDialog {
        tv_content.text = content
        // Sets the same text as setHintContent; the two differ only in the color resource applied.
        tv_content.textColor = context.resources.getColor(R.color.text_explain_color)
        return this
    }

    fun setHintContent(content: String): MessageDialog {
        tv_content.text = content
        tv_content.textColor = context.resources.getColor(R.color.black_333333)
        return this
    }

    fun setConfirmText(str: String): MessageDialog {
        btn_confirm.text = str
        return this
    }

    fun setCancelText(str: String): MessageDialog {
        btn_cancel.text = str
        return this
    }

    fun setConfirmVisibility(visibility: Boolean = true): MessageDialog {
        // false uses GONE, so the hidden button also gives up its layout space.
        btn_confirm.visibility = if (visibility) View.VISIBLE else View.GONE
        return this
    }

    fun setCancelVisibility(visibility: Boolean = true): MessageDialog {
        btn_cancel.visibility = if (visibility) View.VISIBLE else View.GONE
        return this
    }

    fun setConfirmClickListener(listener: () -> Unit): MessageDialog {
        confirmListener = listener
        return this
    }

    fun setCancelClickListener(listener: () -> Unit): MessageDialog {
        cancelListener = listener
        return this
    }

    private fun initView() {
        btn_confirm.run {
            setOnClickListener {
                dismiss()
                confirmListener?.invoke()
            }
        }

        btn_cancel.run {
            setOnClickListener {
                dismiss()
                cancelListener?.invoke()
            }
        }
    }
}
