/*
 * A title bar that inflates top_action and configures its background, back icon, title and
 * right-side icon or text from styleable attributes read by index. The back button calls
 * onBackPressed on the hosting Activity. The public setters change the same inflated views after
 * construction.
 */
package com.norbetro.online.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norbetro.online.R

class TopActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    init {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.top_action, this)
        // Values are read by index from the TopActionBar styleable array and must all be read
        // before ta.recycle().
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TopActionBar)
        val bgColorId = ta.getColor(2,
                resources.getColor(R.color.theme_color))
        val iconBackId = ta.getResourceId(0, R.mipmap.arrow_back_icon)

        val titleString = ta.getString(6)

        // The back button is visible by default, and the right-side flag defaults to false.
        val backVisib = ta.getBoolean(1, true)
        val rightTxtVisib = ta.getBoolean(4, false)
        val iconRightId = ta.getResourceId(3, R.mipmap.icon_analy_more)
        val text = ta.getString(5)
        ta.recycle()
        findViewById<ConstraintLayout>(R.id.bg_lay).setBackgroundColor(bgColorId)

        findViewById<ImageView>(R.id.action_back).setImageResource(iconBackId)
        findViewById<TextView>(R.id.action_title).text = titleString
        findViewById<ImageView>(R.id.action_right).setImageResource(iconRightId)
        if (backVisib) {
            findViewById<ImageView>(R.id.action_back).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.action_back).visibility = View.GONE
        }

        // When the flag is true the right icon is made visible. Otherwise the text view is shown
        // with the string from index 5.
        if (rightTxtVisib) {
            findViewById<ImageView>(R.id.action_right).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.action_right_txt).visibility = View.VISIBLE
            findViewById<TextView>(R.id.action_right_txt).text = text
        }
        initListener()
    }

    private fun initListener() {
        // The context must be an Activity, or the cast throws when the button is tapped.
        findViewById<ImageView>(R.id.action_back).setOnClickListener {
            ((context) as Activity).onBackPressed()
        }
    }

    fun setBgColor(color:Int) {
        findViewById<ConstraintLayout>(R.id.bg_lay).setBackgroundColor(color)
    }

    fun setTitle(title: CharSequence) {
        findViewById<TextView>(R.id.action_title).text = title
    }

    fun setRightText(rightText: String?) {
        // A null or empty string leaves the current icon and text unchanged.
        if (!TextUtils.isEmpty(rightText)) {
            findViewById<ImageView>(R.id.action_right).visibility = View.GONE
            findViewById<TextView>(R.id.action_right_txt).visibility = View.VISIBLE
            findViewById<TextView>(R.id.action_right_txt).text = rightText
        }
    }

    /**
     * Replacing the listener with an empty one keeps taps from navigating back even if the button
     * is shown again.
     */
    fun disableBackBtn() {
        findViewById<ImageView>(R.id.action_back).visibility = View.GONE
        findViewById<ImageView>(R.id.action_back).setOnClickListener {  }
    }

    /**
     * Changes only the right icon; the right text view is left as it is.
     */
    fun setRirhtVisib(visible:Boolean){
        if(visible){
            findViewById<ImageView>(R.id.action_right).visibility = View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.action_right).visibility = View.GONE
        }

    }

    // Property form of setTitle, as several screens set it.
    var title: CharSequence
        get() = findViewById<TextView>(R.id.action_title).text
        /**
         * The JVM name keeps this setter from clashing with the setTitle(CharSequence) method
         * declared above. The getter returns the title TextView's current text.
         */
        @JvmName("assignTitle") set(value) = setTitle(value)
}
