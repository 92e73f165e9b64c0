/*
 * Shows a feedback form with a live character counter and sends the trimmed text to the server. A
 * text watcher rewrites the counter hint after each edit. Submit rejects empty input with a toast.
 * Otherwise it wraps the text in an IdeaBean, sends it through UpLoadUserIdea on a background
 * thread, and returns to the main thread to report the result.
 */
package com.norbetro.online.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.ClickEffectTextView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 意见建议
 *
 */
class IdeaActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_idea)

        initView()

    }

    private fun initView() {
        //提交
        findViewById<ClickEffectTextView>(R.id.submit).setOnClickListener { uploadIdea() }

        //监听输入框
        findViewById<EditText>(R.id.suggest_info).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                // The hint is rebuilt from the field's whole text after each change, so 12
                // characters give "12/140"; the watcher itself never shortens the text.
                findViewById<TextView>(R.id.change_num).hint =
                    findViewById<EditText>(R.id.suggest_info).text.length.toString() + "/140"
            }
        })
    }

    /**
     * 上传数据
     */
    private fun uploadIdea() {
        // Trimming first makes whitespace-only input count as empty and stops the upload.
        val tmpStr = findViewById<EditText>(R.id.suggest_info).text.toString().trim()
        //内容为空
        if (TextUtils.isEmpty(tmpStr)) {
            ToastUtils.show(this, resources.getString(R.string.toast_idea_suggest_info))
            return
        }
        doAsync {
            //只用反馈这点 无须再次封装
            val ideaBean = IdeaBean()
            ideaBean.proposal = tmpStr
            val call = RetrofitManager.retrofitService.UpLoadUserIdea(RetrofitManager.switchModelToBody(ideaBean))

            // reqcode stays 0 when execute throws, so a network error takes the failure branch,
            // just like any code other than 200, such as 201 or 500.
            var reqcode = 0
            try {
                reqcode = call.execute().code()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The activity finishes only on success, so after a failure the text stays in place
            // for another try.
            uiThread {
                if (reqcode == 200) {
                    koToast(resources.getString(R.string.txt_submit_sucess))
                    finish()
                } else {
                    koToast(resources.getString(R.string.txt_submit_filad))
                }
            }
        }

    }

    /**
     * Request body with a single field, proposal, which switchModelToBody turns into the upload
     * body.
     */
    class IdeaBean {
        var proposal: String? = null
    }
}
