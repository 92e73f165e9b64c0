// Stand-in for the @-mention EditText of easy_at (com.iyao.eastat), written from the app's calls in
// activity/comment/CommentActivity.kt (the view et_comment of layout activity_comment): addAt puts
// "@name " at the cursor as one mention, ats lists the users still mentioned, in text order. A
// mention that is partly deleted or edited goes away whole, text and user.
package com.iyao.eastat

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class AtEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** Marks the text of one mention. */
    private class AtSpan(val user: User) {
        val text = "@${user.name}"
    }

    private var cleaning = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (cleaning) return
                cleaning = true
                for (span in s.getSpans(0, s.length, AtSpan::class.java)) {
                    val start = s.getSpanStart(span)
                    val end = s.getSpanEnd(span)
                    if (s.subSequence(start, end).toString() != span.text) {
                        s.removeSpan(span)
                        s.delete(start, end)
                    }
                }
                cleaning = false
            }
        })
    }

    /** The users mentioned in the text, in the order their mentions stand. */
    val ats: List<User>
        get() {
            val text = text ?: return emptyList()
            return text.getSpans(0, text.length, AtSpan::class.java)
                .sortedBy { text.getSpanStart(it) }
                .map { it.user }
        }

    /**
     * Inserts "@name " at the cursor (replacing a selection) and tells [result] true; tells it false
     * and changes nothing when the text would grow past the view's maximum length (android:maxLength).
     */
    fun addAt(user: User, result: (Boolean) -> Unit) {
        val editable = text ?: return result(false)
        val span = AtSpan(user)
        val insert = span.text + " "
        val start = selectionStart.coerceAtLeast(0)
        val end = selectionEnd.coerceAtLeast(0)
        val from = minOf(start, end)
        val to = maxOf(start, end)
        val max = filters.filterIsInstance<InputFilter.LengthFilter>().minOfOrNull { it.max } ?: Int.MAX_VALUE
        if (editable.length - (to - from) + insert.length > max) {
            result(false)
            return
        }
        editable.replace(from, to, insert)
        editable.setSpan(span, from, from + span.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSelection(from + insert.length)
        result(true)
    }

    /** The library's view is a plain EditText, whose text is never null once it is built. */
    override fun getText(): Editable = super.getText() ?: Editable.Factory.getInstance().newEditable("")
}
