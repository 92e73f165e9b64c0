/*
 * Shows a centred, untitled dialog that summarises an audit: a pass or fail status, the count of
 * passed items, the count needing rectification and the total. Callers chain setContentOptions and
 * the two listener setters, each of which returns the dialog, and then show it. Both buttons
 * dismiss the dialog before running their optional callback, so an unset callback just closes it.
 */
package com.norbetro.online.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import org.jetbrains.anko.textColor

class AuditMessageDialog(context: Context) : Dialog(context) {
    private var confirmListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    /**
     * The layout must be set before initView, because initView looks up the buttons in it.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.audit_message_dialog)
        window?.setGravity(Gravity.CENTER_VERTICAL)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            dismiss()
            confirmListener?.invoke()
        }

        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
            cancelListener?.invoke()
        }
    }

    /**
     * The status reads as passed only when pass equals options; for example, pass 8 and options 10
     * shows the fail status in the fail colour, 8 passed items, 2 rectification items and 10 in
     * total.
     */
    fun setContentOptions(pass: Int, options: Int):AuditMessageDialog{

        // Each branch sets the status colour first and then yields the string that becomes the
        // status text.
        findViewById<TextView>(R.id.tv_status).text = if(pass == options){
            findViewById<TextView>(R.id.tv_status).textColor = ContextCompat.getColor(context,R.color.theme_color)
            context.getString(R.string.txt_audit_pass)
        } else {
            findViewById<TextView>(R.id.tv_status).textColor = ContextCompat.getColor(context,R.color.color_FF2C54)
            context.getString(R.string.txt_audit_no_pass)
        }

        findViewById<TextView>(R.id.tv_audit_pass_options).text = context.getString(R.string.txt_audit_pass) + String.format(context.getString(R.string.str_patrol_items),pass)

        findViewById<TextView>(R.id.tv_audit_no_pass_options).text = context.getString(R.string.the_rectification_xml) + String.format(context.getString(R.string.str_patrol_items),options - pass)

        findViewById<TextView>(R.id.tv_audit_options).text = String.format(context.getString(R.string.str_total_items),options)
        return this
    }

    fun setConfirmClickListener(listener: () -> Unit):AuditMessageDialog{
        confirmListener = listener
        return this
    }
    fun setCancelClickListener(listener: () -> Unit):AuditMessageDialog{
        cancelListener = listener
        return this
    }
}
