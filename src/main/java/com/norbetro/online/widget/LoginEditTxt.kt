/*
 * A login form field built from an inflated layout holding an EditText, a show-password toggle and
 * a send-code TextView, and set up once in init from styled attributes. When onSmsResp reports
 * success, startTimer starts a countdown from 60. Each tick is posted to the main thread, where it
 * decrements counter and redraws the code button through refrehConfirmTxt until the count reaches
 * zero and the timer ends. The countdown is stopped on detach and resumed with the remaining count
 * on reattach.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.norbetro.online.R
import com.norbetro.online.minterface.SmsInterFace
import com.norbetro.online.util.widgetInflate
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class LoginEditTxt(context: Context, attributeSet: AttributeSet? = null) :

        LinearLayout(context, attributeSet), SmsInterFace {

    constructor(content: Context) : this(content, null)

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_PSSD = 1
        const val TYPE_NUMBER = 2
    }

    /**
     * Seconds left in the countdown. Above zero the code button is unclickable and shows the
     * count; at zero or below it goes back to its send label.
     */
    var counter = 0
    /**
     * Only one executor is held, and startTimer shuts down the previous one before replacing it,
     * so the old schedule stops before a new one begins.
     */
    private var scheduleThread: ScheduledExecutorService? = null

    private var showPwd = false

    init {
        // Inflation must come first, because every findViewById below looks up views from the
        // inflated layout.
        initView()
        val at = context.obtainStyledAttributes(attributeSet, R.styleable.LoginEditTxt)
        // Attributes are read by styleable index: 2 is the hint, 1 the input type, 7 the lock
        // toggle and 6 the code button. Any type other than TYPE_PSSD or TYPE_NUMBER keeps the
        // layout's own input type.
        val hint = at.getString(2)
        val editTxt = findViewById<EditText>(R.id.edit_txt)
        editTxt.hint = hint
        val type = at.getInt(1, TYPE_NORMAL)
        val showLock = at.getBoolean(7, false)
        val showConfirm = at.getBoolean(6, false)
        // The typed array is released here, so all attribute reads must happen above this line.
        at.recycle()

        when (type) {
            TYPE_PSSD -> {
                val editTxt = findViewById<EditText>(R.id.edit_txt)
                editTxt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            TYPE_NUMBER -> {
                val editTxt = findViewById<EditText>(R.id.edit_txt)
                editTxt.inputType = InputType.TYPE_CLASS_NUMBER
            }
        }

        if (showLock) {
            val lockBtn = findViewById<ToggleButton>(R.id.psswd_lock)
            lockBtn.visibility = View.VISIBLE
        } else {
            val lockBtn = findViewById<ToggleButton>(R.id.psswd_lock)
            lockBtn.visibility = View.GONE
        }

        if (showConfirm) {
            val confirmCodeTxt = findViewById<TextView>(R.id.confirm_code_txt)
            confirmCodeTxt.visibility = View.VISIBLE
        } else {
            val confirmCodeTxt = findViewById<TextView>(R.id.confirm_code_txt)
            confirmCodeTxt.visibility = View.GONE
        }

        initListener()

    }

    private fun initListener() {
        findViewById<ToggleButton>(R.id.psswd_lock).setOnClickListener {
            // showPwd starts false, so the first click reveals the text and the next one masks it
            // again.
            showPwd = !showPwd
            refreshPwdView()
        }
        findViewById<TextView>(R.id.confirm_code_txt).setOnClickListener {

        }
    }

    override fun onSmsResp(succeed: Boolean) {
        if (succeed) {
            startTimer()
        }
    }

    /**
     * Always restarts from 60, discarding any running count. Callers that want to keep a partial
     * count must restore counter afterwards, as onAttachedToWindow does.
     */
    fun startTimer() {
        counter = 60
        scheduleThread?.shutdownNow()
        scheduleThread = Executors.newScheduledThreadPool(1)
        // The first tick fires 100 ms after start and then every 1000 ms. The body is posted to
        // the main looper because it changes views.
        scheduleThread?.scheduleAtFixedRate({
            Handler(Looper.getMainLooper()).post {
                counter--
                refrehConfirmTxt()
            }
        }, 100, 1000, TimeUnit.MILLISECONDS)
    }

    fun endTimer() {
        scheduleThread?.shutdownNow()
    }

    internal fun refrehConfirmTxt() {
        // With counter at 1, the tick drops it to 0 and this branch resets the label, makes the
        // button clickable and ends the timer.
        if (counter > 0) {
            val confirmCodeTxt = findViewById<TextView>(R.id.confirm_code_txt)
            confirmCodeTxt.isClickable = false
            confirmCodeTxt.text = "$counter s"
            (findViewById<TextView>(R.id.confirm_code_txt)).setTextColor(0x64FFFFFF)
        } else {
            val confirmCodeTxt = findViewById<TextView>(R.id.confirm_code_txt)
            confirmCodeTxt.isClickable = true
            confirmCodeTxt.text = resources.getString(R.string.send_confirm_code)
            (findViewById<TextView>(R.id.confirm_code_txt)).setTextColor(Color.parseColor("#ffffff"))
            endTimer()
        }
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        endTimer()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // For example, if counter is 42 when the view is reattached, startTimer sets it to 60, the
        // next line puts it back to 42, and the next tick shows 41.
        if (counter > 0) {
            val remaining = counter
            startTimer()
            counter = remaining
        }
    }

    override fun onDetachedFromWindow() {
        endTimer()
        super.onDetachedFromWindow()
    }

    private fun refreshPwdView() {
        if (showPwd) {
            val editTxt = findViewById<EditText>(R.id.edit_txt)
            editTxt.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            val editTxt = findViewById<EditText>(R.id.edit_txt)
            editTxt.transformationMethod = PasswordTransformationMethod.getInstance()
        }
    }

    private fun initView() {
        widgetInflate(R.layout.login_edit_txt)
    }

    fun disableEdit() {
        val edit = findViewById<EditText>(R.id.edit_txt)
        // With no key listener the keyboard can no longer change the text, but setTxt still can.
        edit.keyListener = null
    }

    /**
     * JvmName gives this getter a different JVM name, because the default name would clash with
     * the explicit getTxt below.
     */
    val txt: String @JvmName("txtOf") get() = getTxt()

    fun getTxt(): String {
        return findViewById<EditText>(R.id.edit_txt).text.toString()
    }

    fun setTxt(content: String = "") {
        findViewById<EditText>(R.id.edit_txt).setText(content)
    }

    /**
     * 设置光标位置
     */
    fun setSelection(selec: Int = 0) {
        // The index must lie within the current text length. EditText throws for a larger value,
        // and 0 places the cursor at the start.
        findViewById<EditText>(R.id.edit_txt).setSelection(selec)
    }

}
