/*
 * Shows a dialog for naming a recording, with a text field and three buttons. The two save buttons
 * pass the field's current text to their callbacks, and cancel runs its own callback. Each button
 * runs its callback before dismissing, and a button with no callback set still dismisses.
 */
package com.norbetro.online.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.DateUtils
import kotlinx.android.synthetic.main.modify_video_name_dialog.*

/**
 * 修改录像文件名的提示对话框
 */
class ModifyRecordNameDialog(context: Context) : Dialog(context, R.style.SimpleDialogStyle) {
    private var cancel: (() -> Unit)? = null
    private var saveRecord: ((String) -> Unit)? = null
    private var savePhone: ((String) -> Unit)? = null

    init {
        initView()
        initListener()
    }

    private fun initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.modify_video_name_dialog)
        this.window?.run {
            setGravity(Gravity.CENTER_VERTICAL)
            // Clears the decor padding and sets the window's layout width to the display width
            // held in MyApp.mDisplayMetrics.
            decorView.setPadding(0, 0, 0, 0)
            attributes.width = MyApp.mDisplayMetrics.widthPixels
        }
    }

    private fun initListener() {
        // Reads the field at click time, so the callback receives whatever the user has typed.
        findViewById<TextView>(R.id.configm_btn).setOnClickListener {
            saveRecord?.let {
                it.invoke(record_name.editableText.toString())
            }
            dismiss()
        }
        findViewById<TextView>(R.id.cancle_btn).setOnClickListener {
            cancel?.run { invoke() }
            dismiss()
        }

        findViewById<TextView>(R.id.btn_save_to_phone).setOnClickListener {
            savePhone?.let {
                it.invoke(record_name.editableText.toString())
            }
            dismiss()
        }
    }

    fun setVideoname(name: String?) {
        // A null name becomes the literal text null. The suffix is the current time formatted by
        // DateUtils.longToString down to seconds, so calls made in different seconds give
        // different defaults.
        val currentDate = name + "_" + DateUtils.longToString(System.currentTimeMillis(), "yyyy年MM月dd日HH时mm分ss秒")
        record_name.setText(currentDate)
        // Using the same value as the hint keeps it visible if the user clears the field.
        record_name.hint = currentDate
    }

    fun setHintName(name: String?) {
        record_name.hint = name
    }

    fun setTitle(title: String?) {
        title_txt.text = title
    }

    fun setSaveRecordClickListener(saveRecord: (String) -> Unit) {
        this.saveRecord = saveRecord
    }

    fun setCancelClickListener(cancel: () -> Unit) {
        this.cancel = cancel
    }

    fun setSaveAsPhoneClickListener(savePhone: (String) -> Unit) {
        this.savePhone = savePhone
    }
}
