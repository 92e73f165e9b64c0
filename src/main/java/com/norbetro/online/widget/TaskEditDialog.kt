/*
 * Shows a full-width input dialog anchored to the bottom of the screen, with a text field, a title
 * and confirm and cancel buttons. Construction sets up the window and wires the buttons, so
 * setTitle can be called at any time afterwards. Confirm passes the typed text to taskList when
 * one is set and closes the dialog either way.
 */
package com.norbetro.online.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp

class TaskEditDialog(context: Context) : Dialog(context, R.style.ActionSheetDialogStyle) {
    private val activty: Activity
    var taskList: OnGetListener? = null

    interface OnGetListener {
        fun onGetEditText(posi:String)
    }

    init {
        // The context must be an Activity; any other Context makes this cast throw during
        // construction.
        activty = context as Activity
        initView()
        initLsitener()
    }

    private fun initView() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)

        this.setContentView(R.layout.dialog_edit)
        val window = this.window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            window.decorView.setPadding(0, 0, 0, 0)
            // The dialog height is 36.5% of the screen height in integer math, so 2000 px gives
            // 730 px.
            val h = MyApp.mDisplayMetrics.heightPixels * 365 / 1000
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = h
            window.attributes = lp
        }
    }

    private fun initLsitener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            taskList?.let {
                val mEditText = findViewById<EditText>(R.id.edit_txt)
                it.onGetEditText(mEditText.text.toString())
            }
            this@TaskEditDialog.cancel()
        }

        findViewById<Button>(R.id.btn_canel).setOnClickListener { this@TaskEditDialog.cancel() }
    }

    fun setTitle(str: String? = null) {
        val mTitleView = findViewById<TextView>(R.id.title_txt)
        mTitleView.text = str
    }
}
