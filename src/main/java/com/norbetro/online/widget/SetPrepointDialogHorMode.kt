/*
 * Bottom-anchored dialog for entering a preset name. Construction sets up the window and content,
 * then wires the back and confirm buttons. A confirmed non-empty name is passed to lis.
 */
package com.norbetro.online.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import com.norbetro.online.R
import com.norbetro.online.util.koToast

/**
 * 横屏时弹出点位名称设置的dialog
 */
class SetPrepointDialogHorMode @JvmOverloads constructor(context: Context) : Dialog(context, R.style.ActionSheetDialogStyle) {
    var lis: PresetNameCallback? = null

    init {
        // initView must run first, because initListener looks up views that exist only after
        // setContentView.
        initView()
        initListener()
    }

    private fun initView() {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = this.window
        if (window != null) {
            // Asks for the soft keyboard to show when the dialog opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            window.setGravity(Gravity.BOTTOM)
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }
        setContentView(R.layout.set_prepoint_dialog_hor)
    }

    fun setNameTxt(str:String) {
        val preset_name_edit = findViewById<EditText>(R.id.preset_name_edit)
        preset_name_edit.setText(str)
    }

    private fun initListener(){
        val action_back = findViewById<ImageView>(R.id.action_back)
        action_back.setOnClickListener { dismiss() }

        val preset_name_edit = findViewById<EditText>(R.id.preset_name_edit)
        val confirm_tx = findViewById<ClickEffectTextView>(R.id.confirm_tx)
        confirm_tx.setOnClickListener{
            val str = preset_name_edit.editableText.toString()
            // An empty name only shows a toast, and the cancel call below still closes the dialog
            // in both cases.
            if (TextUtils.isEmpty(str)){
                context.koToast("请输入预置位名称!")
            }else{
                // Skipped when lis is unset.
                lis?.onPreset(str)
            }
            cancel()
        }
    }

    interface PresetNameCallback {
        fun onPreset(str:String)
    }
}
