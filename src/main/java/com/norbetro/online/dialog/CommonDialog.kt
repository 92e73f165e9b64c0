/*
 * Builds a confirmation dialog entirely in code: a white rounded card with a title, a message, a
 * thin rule and a row of two equal-width buttons split by a one-pixel divider. Setters such as
 * setTitleTxt, setContentTxt and setButtonsVisible change those views after construction, and most
 * of them return the dialog so calls can be chained. Button taps go only through onButtonClick,
 * which gets MyDialog.LEFT or MyDialog.RIGHT. While it is null a tap does nothing, so whoever
 * shows the dialog must set it to learn the choice.
 */
package com.norbetro.online.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 通用确认框: a title, a message and a left (cancel) and right (confirm) button, built in code. The
 * buttons report their tag to the listener that MyDialog sets.
 */
class CommonDialog(context: Context) : Dialog(context) {
    private val titleTxt: TextView
    private val contentTxt: TextView
    private val leftBtn: TextView
    private val rightBtn: TextView
    private val buttonDivider: View
    /**
     * The click listeners read this at tap time, so assigning it after init, as MyDialog does,
     * still takes effect.
     */
    internal var onButtonClick: ((Int) -> Unit)? = null

    init {
        // This must run before setContentView, because window features can only be requested
        // before content is added. It removes the platform title bar, so titleTxt is the only
        // title.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Converts dp to whole pixels for the current screen and truncates the result; for
        // example, 48dp at density 2.0 gives 96 px.
        val dp = { v: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.resources.displayMetrics).toInt() }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = dp(8f).toFloat()
            }
            // Keeps the card at least 280dp wide even when the texts are short.
            minimumWidth = dp(280f)
        }
        titleTxt = TextView(context).apply {
            setTextColor(Color.parseColor("#333333"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            gravity = Gravity.CENTER
            setPadding(dp(16f), dp(18f), dp(16f), 0)
        }
        contentTxt = TextView(context).apply {
            setTextColor(Color.parseColor("#666666"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            gravity = Gravity.CENTER
            setPadding(dp(20f), dp(16f), dp(20f), dp(18f))
        }
        val line = View(context).apply { setBackgroundColor(Color.parseColor("#E5E5E5")) }
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        leftBtn = button(context, dp(48f), Color.parseColor("#666666"), android.R.string.cancel)
        rightBtn = button(context, dp(48f), Color.parseColor("#2E89FA"), android.R.string.ok)
        buttonDivider = View(context).apply { setBackgroundColor(Color.parseColor("#E5E5E5")) }
        // Each button has width 0 and weight 1, so the two split the row evenly. When one is GONE,
        // the other takes the whole row.
        buttons.addView(leftBtn, LinearLayout.LayoutParams(0, dp(48f), 1f))
        buttons.addView(buttonDivider, LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT))
        buttons.addView(rightBtn, LinearLayout.LayoutParams(0, dp(48f), 1f))
        root.addView(titleTxt)
        root.addView(contentTxt)
        root.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
        root.addView(buttons)
        setContentView(root)
        // A transparent window background lets the rounded corners of root show instead of the
        // window's default rectangle.
        window?.setBackgroundDrawable(GradientDrawable().apply { setColor(Color.TRANSPARENT) })
        leftBtn.setOnClickListener { onButtonClick?.invoke(MyDialog.LEFT) }
        rightBtn.setOnClickListener { onButtonClick?.invoke(MyDialog.RIGHT) }
    }

    /**
     * Makes one button as a centred TextView at least height pixels tall. text is a string
     * resource id, the default label until setLeftTxt or setRightTxt replaces it.
     */
    private fun button(context: Context, height: Int, color: Int, text: Int) = TextView(context).apply {
        setTextColor(color)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        gravity = Gravity.CENTER
        minHeight = height
        setText(text)
    }

    fun setTitleTxt(title: String?) {
        titleTxt.text = title
        // A null or empty title hides the view, so no blank gap sits above the message.
        titleTxt.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** An icon above the title. */
    fun setTitleIcon(resId: Int): CommonDialog {
        // Puts the drawable in the top slot of titleTxt, so the icon is hidden whenever the title
        // is.
        titleTxt.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0)
        return this
    }

    fun setContentTxt(content: String?) {
        contentTxt.text = content
    }

    fun hideTitle(): CommonDialog {
        titleTxt.visibility = View.GONE
        return this
    }

    fun setLeftTxt(text: String): CommonDialog {
        leftBtn.text = text
        return this
    }

    fun setRightTxt(text: String): CommonDialog {
        rightBtn.text = text
        return this
    }

    fun setLeftTxtColor(color: Int): CommonDialog {
        leftBtn.setTextColor(color)
        return this
    }

    fun setRightTxtColor(color: Int): CommonDialog {
        rightBtn.setTextColor(color)
        return this
    }

    fun setContentGravity(gravity: Int): CommonDialog {
        contentTxt.gravity = gravity
        return this
    }

    /** Shows only the buttons asked for; with one, it takes the whole row. */
    fun setButtonsVisible(left: Boolean, right: Boolean) {
        leftBtn.visibility = if (left) View.VISIBLE else View.GONE
        rightBtn.visibility = if (right) View.VISIBLE else View.GONE
        // The divider shows only when both buttons do, so a single button has no stray line beside
        // it.
        buttonDivider.visibility = if (left && right) View.VISIBLE else View.GONE
    }

    fun closeDialog() {
        // The isShowing check makes a second close, or a close before show, skip dismiss.
        if (isShowing) {
            dismiss()
        }
    }
}
