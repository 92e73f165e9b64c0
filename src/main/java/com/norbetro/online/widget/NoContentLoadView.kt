/*
 * A placeholder page for empty lists, empty search results, no network, or a data-usage notice. It
 * inflates default_page into itself. setTxtVis picks the text, image and reload-button visibility
 * by a type code, either passed in or taken from the shared CONTENT_TYPE. The bgColor, image and
 * txtVis properties route assignments to the matching setter methods.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate
import org.jetbrains.anko.backgroundColor

class NoContentLoadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        this.widgetInflate(R.layout.default_page)

    }

    /**
     * Colors the first child, not this view. It throws if nothing has been inflated yet.
     */
    fun setBgColor(color : Int) {
        getChildAt(0).setBackgroundColor(color)
    }

    /**
     * Resets to a transparent background and the type-1 no-content state.
     */
    fun initNocentView() {
        setBgColor(Color.TRANSPARENT)
        setImage(R.mipmap.no_content)
        setTxtVis(1)
    }

    /**
     * 设置图片
     */
     fun setImage(image: Int) {
         findViewById<ImageView>(R.id.iv_pic).setImageResource(image)
     }

    /**
     * Sets the height on no_content_lay's existing layout params, which takes effect on the next
     * layout pass, and paints that layout white.
     */
    fun setWrapContent(){
        val llp_lay = findViewById<RelativeLayout>(R.id.no_content_lay).layoutParams
        llp_lay.height      = ViewGroup.LayoutParams.WRAP_CONTENT
        findViewById<RelativeLayout>(R.id.no_content_lay).backgroundColor = ContextCompat.getColor(context,R.color.white)

    }

    /**
     * 设置相应页面文字
     */
     fun setTxtVis() {
         // Reads the companion CONTENT_TYPE, which every instance shares. Any code that changes it
         // affects every later call. Values other than 1 to 3 leave the views untouched.
         when (CONTENT_TYPE) {
             1 -> {    //无内容界面
                 findViewById<TextView>(R.id.tv_content).text = context.getString(R.string.txt_no_content)
                 findViewById<Button>(R.id.btn_reload).visibility = Button.GONE
                 setImage(R.mipmap.no_content)
             }
             2 -> {    //无搜索内容
                 findViewById<TextView>(R.id.tv_content).text = context.getString(R.string.txt_no_sreach_content)
                 findViewById<Button>(R.id.btn_reload).visibility = Button.GONE
                 setImage(R.mipmap.no_sreach_contetn)
             }
             3 -> {    //无网络界面
                 findViewById<TextView>(R.id.tv_content).text = context.getString(R.string.txt_no_internet_content)
                 findViewById<Button>(R.id.btn_reload).visibility = Button.VISIBLE
                 setImage(R.mipmap.no_internet)
             }
         }
     }

    /**
     * 设置相应页面文字,针对含有特殊情况的内容
     */
     fun setTxtVis(contentType: Int) {
         // Same cases as the no-argument form, plus 0xFF0001, which is handled only here and also
         // clears the background. Unmatched codes change nothing.
         when (contentType) {
             1 -> {    //无内容界面
                 findViewById<TextView>(R.id.tv_content).text = context.getString(R.string.txt_no_content)
                 findViewById<Button>(R.id.btn_reload).visibility = Button.GONE
                 setImage(R.mipmap.no_content)
             }
             2 -> {    //无搜索内容
                 findViewById<TextView>(R.id.tv_content).text = context.getString(R.string.txt_no_sreach_content)
                 findViewById<Button>(R.id.btn_reload).visibility = Button.GONE
                 setImage(R.mipmap.no_sreach_contetn)
             }
             3 -> {    //无网络界面
                 findViewById<TextView>(R.id.tv_content).text = context.getString(R.string.txt_no_internet_content)
                 findViewById<Button>(R.id.btn_reload).visibility = Button.VISIBLE
                 setImage(R.mipmap.no_internet)
             }
             //特殊情况
             0xFF0001 -> {    //流量提醒
                 setBgColor(Color.TRANSPARENT)
                 findViewById<TextView>(R.id.tv_content).text = context.getString(R.string.txt_no_flow)
                 findViewById<Button>(R.id.btn_reload).visibility = Button.GONE
                 setImage(R.mipmap.no_content)
             }

         }
     }

    /**
     * 设置按钮点击事件
     */
     fun setOnClick(listener: View.OnClickListener) {
         // The reload button is made visible only by type 3.
         findViewById<Button>(R.id.btn_reload).setOnClickListener( listener)
    }

    /**
     * 设置图片点击事件
     */
     fun setOnPicClick(listener: View.OnClickListener) {
         findViewById<ImageView>(R.id.iv_pic).setOnClickListener(listener)
    }

    /**
     * 无内容界面显示
     */
     fun show() {
        visibility = View.VISIBLE
    }

    /**
     * 无内容界面隐藏
     */
     fun hide() {
        visibility = View.GONE
    }

    // Property forms of setBgColor/setImage/setTxtVis, as the report preview sets them; each keeps
    // the last value set.
    var bgColor: Int = Color.TRANSPARENT
        /**
         * The JVM name keeps this setter from clashing with the setBgColor(Int) method. The
         * initial value is never applied until the property is assigned. The same holds for image
         * and txtVis.
         */
        @JvmName("assignBgColor") set(value) {
            field = value
            setBgColor(value)
        }

    var image: Int = R.mipmap.no_content
        @JvmName("assignImage") set(value) {
            field = value
            setImage(value)
        }

    var txtVis: Int = 1
        @JvmName("assignTxtVis") set(value) {
            field = value
            setTxtVis(value)
        }

    companion object {

        //界面加载的分支类型
        var CONTENT_TYPE = 1//默认无内容的界面

    }
}
