/*
 * Wraps an inflated text field and clear button in a LinearLayout, keeping the button in step with
 * the text and reporting empty text and IME search actions to one listener. An internal
 * TextWatcher runs on every edit, while one external watcher can be set and briefly detached by
 * setTextWithoutTxtChanged. Each constructor calls initView, which must run before any accessor
 * touches the synthetic views.
 */
package com.norbetro.online.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.setGone
import kotlinx.android.synthetic.main.edit_txt_with_clear.view.*

class EditTextWithClearBtn : LinearLayout, TextView.OnEditorActionListener {
    // Set through setOnSearchActionListener; while null, empty-text and search callbacks are
    // skipped.
    private var lis: EditStatusChangeListener? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.edit_txt_with_clear, this)
        setGone(clear_all, false)
        clear_all.setOnClickListener {
            // Clearing fires afterTextChanged below, which then calls onContentClear.
            edit_txt_inner.setText("")
        }

        edit_txt_inner.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = s.toString()
                // The clear button is toggled through setGone on each edit, with true exactly when
                // the text is non-empty.
                setGone(clear_all, !TextUtils.isEmpty(content))
                // Fires on every edit that leaves the field empty, including clearContentText and
                // setTextWithoutTxtChanged(null).
                if (TextUtils.isEmpty(s)) {
                    lis?.onContentClear()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        edit_txt_inner.setOnEditorActionListener(this)
    }

    interface EditStatusChangeListener {
        fun onContentClear()
        fun onActionSearch(word: String)
    }

    /** 从外部使用去监听输入框中的情况,而不是传入透传watcher形式,目前设计只需要关注是否为空即可 */
    fun setOnSearchActionListener(ac: EditStatusChangeListener) {
        lis = ac
    }

    private var currentTxtWatcher: TextWatcher? = null

    /** 设置文字但是afterTxtChanged无回调*/
    fun setTextWithoutTxtChanged(content: String?) {
        // Only the external watcher is detached; the internal one still updates the clear button
        // and may call onContentClear.
        edit_txt_inner.removeTextChangedListener(currentTxtWatcher)
        edit_txt_inner.setText(content ?: "")
        currentTxtWatcher?.let { edit_txt_inner.addTextChangedListener(it) }
    }

    /** 设置TextChangedListener*/
    fun setTextChangedListener(watcher: TextWatcher) {
        currentTxtWatcher?.let { edit_txt_inner.removeTextChangedListener(it) }
        currentTxtWatcher = watcher
        // An earlier watcher is removed first, so only the latest one fires and is paused
        // by setTextWithoutTxtChanged.
        edit_txt_inner.addTextChangedListener(currentTxtWatcher)
    }

    fun setHint(resId: Int) {
        edit_txt_inner.setHint(resId)
    }

    fun getContenText() = edit_txt_inner.text.toString()

    fun clearContentText() {
        edit_txt_inner.setText("")
    }

    // Only IME_ACTION_SEARCH is consumed. Other actions return false so default handling goes on,
    // and an exception from the listener or the keyboard call is printed while the action still
    // counts as handled.
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                try {
                    lis?.onActionSearch(v.text.toString())
                    hideSoftKey()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
        }
        return false
    }

    private fun hideSoftKey() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // hide the soft key
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }


    // Property forms of getContenText/setTextChangedListener, as some screens call them.
    val contenText: String
        // The JvmName keeps this getter's JVM signature from clashing with getContenText().
        @JvmName("contenTextValue") get() = getContenText()

    var textChangedListener: TextWatcher?
        get() = currentTxtWatcher
        // The JvmName keeps this setter from clashing with setTextChangedListener(TextWatcher).
        // Assigning null is ignored and the current watcher stays.
        @JvmName("assignTextChangedListener") set(value) {
            value?.let { setTextChangedListener(it) }
        }
}
