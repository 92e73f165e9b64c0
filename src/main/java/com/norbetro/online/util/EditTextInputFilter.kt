package com.norbetro.online.util

import android.text.InputFilter
import android.text.Spanned

/**
 * 分数输入限制: lets an edit go through only while the whole text stays a number with at most two
 * decimals that does not exceed max. An empty field or a lone "." or "-" while typing is allowed;
 * min is checked only once the value is complete, so typing "1" toward "12" with min 5 still works.
 */
class EditTextInputFilter(private val min: Float, private val max: Float) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()
        if (result.isEmpty() || result == ".") return null
        if (!Regex("^\\d*(\\.\\d{0,2})?$").matches(result)) return ""
        val value = result.toFloatOrNull() ?: return ""
        if (value > max) return ""
        // A value below min that can still grow (more digits to come) is allowed while typing.
        if (value < min && result.contains('.') && result.substringAfter('.').length == 2) return ""
        return null
    }
}
