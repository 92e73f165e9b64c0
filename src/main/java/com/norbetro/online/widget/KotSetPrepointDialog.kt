/*
 * Shows a full-width bottom dialog with a text field for a preset name, and hands a non-empty name
 * to PresetNameCallback.onPreset. The init block sets the content before wiring the buttons, so
 * the views that the listeners and setNameTxt look up already exist once the constructor returns.
 */
package com.norbetro.online.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.koToast

class KotSetPrepointDialog(context: Context) : Dialog(context) {
    var lis: PresetNameCallback? = null

    init {
        initView()
        initListener()
    }

    private fun initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val windown = window
        if (windown != null) {
            windown.setGravity(Gravity.BOTTOM)
            windown.decorView.setPadding(0, 0, 0, 0)
            val lp = windown.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT //设置宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            windown.attributes = lp
        }
        setContentView(R.layout.kot_set_prepoint_dialog)
    }

    fun setNameTxt(str: String) {
        val presetEdit = findViewById<EditText>(R.id.preset_name_edit)
        presetEdit.setText(str)
    }

    private fun initListener() {
        //取消
        val cancle = findViewById<TextView>(R.id.cancle_txt)
        cancle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike the confirm path, which calls cancel() and so also runs any cancel
                // listener, this only dismisses.
                dismiss()
            }
        })

        val confirm = findViewById<TextView>(R.id.confirm_tx)
        confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val presetEdit = findViewById<EditText>(R.id.preset_name_edit)
                val edit = presetEdit.editableText.toString()
                // isEmpty only checks for zero length, so a name made of spaces passes through to
                // onPreset unchanged.
                if (TextUtils.isEmpty(edit)) {
                    context.koToast(context.resources.getString(R.string.pls_input_presetname))
                } else {
                    lis?.onPreset(edit)
                }
                // Runs on both branches, so an empty entry shows the toast and still closes the
                // dialog.
                cancel()
            }
        })

    }

    interface PresetNameCallback {
        fun onPreset(str: String)
    }
}
