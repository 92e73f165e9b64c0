/*
 * Asks the user for a task name and hands it back to the caller as an activity result. When the
 * activity starts, the name field is prefilled from EXTRA_DEFAULT_NAME if that extra is present. A
 * text watcher keeps a counter hint reading "length/50" in step with the field. Pressing OK
 * rejects a blank name with a toast. Otherwise the trimmed name is added as "taskName" to the
 * launching intent, which is returned with RESULT_OK.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.util.ToastUtils

class InPutTaskNameActivity : BaseFragmentActivity() {

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_input_taskname)
        initView()
    }

    private fun initView() {
        val taskName = intent.getStringExtra(EXTRA_DEFAULT_NAME)
        // This sets the starting counter; afterTextChanged replaces it whenever the text changes.
        findViewById<TextView>(R.id.change_num).hint = "0/50"
        findViewById<EditText>(R.id.task_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                findViewById<TextView>(R.id.change_num).hint = "" + findViewById<EditText>(R.id.task_name).getText().length + "/50"
            }
        })

        // The watcher is attached before the prefill, so setText fires afterTextChanged and the
        // counter shows the default's length, for example "7/50" for a seven-character name.
        if (taskName != null) {
            findViewById<EditText>(R.id.task_name).setText(taskName)
        }

        findViewById<TextView>(R.id.btn_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val taskName = findViewById<EditText>(R.id.task_name).getText().toString()
                // A name of only spaces, such as "   ", trims to empty, so the toast is shown and
                // the activity stays open.
                if (TextUtils.isEmpty(taskName.trim())) {
                    ToastUtils.show(this@InPutTaskNameActivity,
                            resources.getString(R.string.str_pls_correct_task_name))
                    return
                }
                // The launching intent is reused as the result, so the caller gets its own extras
                // back plus "taskName".
                val data = intent
                if (data != null) {
                    data.putExtra("taskName", findViewById<EditText>(R.id.task_name).getText().toString()
                            .trim())
                }
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        })
    }

    companion object {

        const val EXTRA_DEFAULT_NAME = "EXTRA_DEFAULT_NAME"
    }
}
