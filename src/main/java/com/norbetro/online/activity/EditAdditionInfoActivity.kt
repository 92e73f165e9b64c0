/*
 * Lets the user edit one short text value and hands it back to the screen that started it. The
 * caller's extras set the character limit, the title used in the hints and the starting text. A
 * counter under the field shows the current length against the limit and updates after every
 * change. Confirming with blank text shows a toast and keeps the screen open. Otherwise the
 * trimmed text goes back as a successful result.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.widget.TopActionBar

import kotlinx.android.synthetic.main.activity_input_taskname.*

class EditAdditionInfoActivity : BaseFragmentActivity() {

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_input_taskname)
        initView()
    }

    private fun initView() {
        // When the caller passes no "length_limit" extra, the limit is 20.
        val lengthLimit = intent.getIntExtra("length_limit", 20)
        // The length filter also trims the starting content set below, so a 25-character value
        // with a limit of 20 is shown cut to 20 characters.
        task_name.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(lengthLimit))
        task_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Shows the count as a hint, for example "7/20" after seven characters are typed
                // with the default limit.
                change_num.setHint(task_name.text.length.toString() + "/" + lengthLimit)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
        val title = intent.getStringExtra("edit_title")
        val content = intent.getStringExtra("edit_content")
        task_name.setHint("请输入" + (title ?: ""))
        tv_title.setTitle(title ?: "")
        task_name.setText(content ?: "")
        change_num.setHint(task_name.text.length.toString() + "/" + lengthLimit)

        btn_ok.setOnClickListener {
            // Trimming first means input made only of spaces counts as empty and is rejected.
            if (TextUtils.isEmpty(task_name.text.toString().trim())) {
                var string = ""
                // With no title passed, a generic message is shown; otherwise the title is
                // appended to the prompt text.
                if (TextUtils.isEmpty(title)) {
                    string = this@EditAdditionInfoActivity.getString(R.string.toast_edit_task_name)
                } else {
                    string = this@EditAdditionInfoActivity.getString(R.string.txt_please_input_hint) + title
                }
                ToastUtils.show(
                    this@EditAdditionInfoActivity,
                    string
                )
            } else {

                // The result is added to the intent that launched this screen, which is then
                // returned as the result, so the caller reads "edit_result" from it.
                intent?.let {
                    it.putExtra("edit_result",task_name.text.toString().trim())
                }
                setResult(RESULT_OK,intent)
                finish()
            }
        }
    }
}
