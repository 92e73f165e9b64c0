/*
 * Shows a centred two-button warning dialog whose texts and click listener are supplied through
 * the nested Builder. Builder only stores values, and create applies them to a new dialog. Any
 * value that is null or empty is skipped, so the layout's own text stays in place. Either button
 * reports to the listener first and then dismisses the dialog.
 */
package com.norbetro.online.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import com.norbetro.online.R

class CommonWarningDialog(context: Context) : Dialog(context, R.style.SimpleDialogStyle) {

    interface CommonWarningClickListener {
        fun onLeftClick()
        fun onRightClick()
    }

    /**
     * Collects the dialog's strings and listener; nothing touches the views until create is
     * called.
     */
    class Builder(ct: Context) {
        private var ctx: Context? = null
        private var lis: CommonWarningClickListener?=null
        private var content: String? = null
        private var title: String? = null
        private var left: String? = null
        private var right: String? = null

        init {
            ctx = ct
        }

        fun setStrs(titleStr: String?, contentStr: String?, leftStr: String?, rightStr: String?): Builder {
            title = titleStr
            content = contentStr
            left = leftStr
            right = rightStr
            return this
        }

        fun setLis(li: CommonWarningClickListener): Builder {
            lis = li
            return this
        }


        fun create(): Dialog {
            // ctx is assigned in init from the constructor argument, so it is non-null here.
            val dialog = CommonWarningDialog(ctx!!)
            if (!TextUtils.isEmpty(title)){
                dialog.setTitle(title)
            }
            if (!TextUtils.isEmpty(content)) {
                dialog.setContent(content)
            }
            if (!TextUtils.isEmpty(left)){
                dialog.setLeft(left)
            }
            if (!TextUtils.isEmpty(right)){
                dialog.setRight(right)
            }

            // A null listener is allowed; the buttons then only dismiss the dialog.
            dialog.setCommonWarningLis(lis)
            return dialog
        }
    }

    /**
     * The click handlers read lis when a click happens, so a listener set after construction still
     * takes effect.
     */
    init {
        initView()
        initListener()
    }


    /**
     * requestWindowFeature has to run before setContentView, because Android rejects feature
     * requests once content has been added.
     */
    private fun initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.common_warinig_dialog)
        window?.setGravity(Gravity.CENTER_VERTICAL)

    }

    private fun initListener() {
        findViewById<TextView>(R.id.btn_left).setOnClickListener {
            lis?.onLeftClick()
            dismiss()
        }

        findViewById<TextView>(R.id.btn_right).setOnClickListener {
            lis?.onRightClick()
            dismiss()
        }
    }


    private var lis: CommonWarningClickListener? = null
    fun setCommonWarningLis(li: CommonWarningClickListener?){
        lis = li
    }

    fun setContent(alertContent: String?){
        findViewById<TextView>(R.id.alert_content).text = alertContent
    }
    /**
     * Takes a String?, so calls with a String resolve here and write to the layout's title_txt
     * view, not to the window title that initView removed.
     */
    fun setTitle(title: String?){
        findViewById<TextView>(R.id.title_txt).text = title
    }
    fun setLeft(leftStr: String?){
        findViewById<TextView>(R.id.btn_left).text = leftStr
    }

    fun setRight(rightStr: String?){
        findViewById<TextView>(R.id.btn_right).text = rightStr
    }
}
