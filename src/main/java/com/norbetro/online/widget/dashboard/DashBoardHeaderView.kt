/*
 * A dashboard header that shows a title, subtitle, detail text, weather and a comparison-mode
 * label. XML attributes set the first texts and which optional parts appear, and init applies them
 * once through refreshViewVisibility. After that, the public methods change single texts or toggle
 * single parts directly and do not update the stored flags.
 */
package com.norbetro.online.widget.dashboard

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.cusflow.StoreBasics
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.setGone

class DashBoardHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private var showWeather = false
    private var showModeBtn = false
    private var showDetailLay = false

    private var titleTxt: String? = null
    private var subtitleTxt: String? = null
    private var detailTxt: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.dash_board_header, this)
        // Attributes are read by position in the DashBoardHeaderView styleable array, with
        // booleans defaulting to false and strings to null. The TypedArray is recycled right
        // after, so it cannot be read later.
        val a = context.obtainStyledAttributes(attrs, R.styleable.DashBoardHeaderView)
        showWeather = a.getBoolean(3, false)
        showModeBtn = a.getBoolean(2, false)
        showDetailLay = a.getBoolean(1, false)
        titleTxt = a.getString(5)
        subtitleTxt= a.getString(4)
        detailTxt = a.getString(0)
        a.recycle()

        findViewById<TextView>(R.id.title_tv).apply {
            text = titleTxt
        }
        findViewById<TextView>(R.id.sub_title_tv).apply {
            text = subtitleTxt
        }
        findViewById<TextView>(R.id.detail_tv).apply {
            text = detailTxt
        }
        // This must run after the attributes are read, because it uses the fields they fill.
        refreshViewVisibility()
    }

    /*          View Operation              */
    fun showWeatherIcon(show: Boolean) {
        findViewById<ImageView>(R.id.weather_iv).setGone(show)
        findViewById<TextView>(R.id.weather_tv).setGone(show)
    }

    fun setWeatherIcon(weatherIcon: StoreBasics.WeatherBean?) {
        // Builds text in the form min~max℃ from the two temperatures, and sets it even when
        // weatherIcon is null.
        val weatherTxt = "${FormatUtils.formatString(weatherIcon?.tempMin, 0)}~${FormatUtils.formatString(weatherIcon?.tempMax, 0)}℃"
        findViewById<TextView>(R.id.weather_tv).text = weatherTxt
        //从本地获取天气图标
        val weather = DataManager.instance.findWeatherIconByName(weatherIcon?.main?:"")
        // The image loads only when both the bean and the found url exist, but the visibility set
        // below depends only on the url.
        if(weatherIcon != null && weather.url != null){
            context.commonImgLoad(findViewById<ImageView>(R.id.weather_iv), weather.url)
        }
        showWeatherIcon(weather.url != null)
    }

    fun setHeaderTitle(title: String): Unit {
        findViewById<TextView>(R.id.title_tv).apply {
            text = title
        }
    }

    fun setSubTitle(title: String) : Unit {
        findViewById<TextView>(R.id.sub_title_tv).apply {
            text = title
        }
    }

    fun showDetailLay(show: Boolean) : Unit {
        findViewById<LinearLayout>(R.id.detail_lay).setGone(show)
    }

    fun showModeLay(show: Boolean): Unit {
        findViewById<TextView>(R.id.mode_tv).setGone(show)
    }

    fun refreshCompareTxt(mode: String): Unit {
        // Only the exact string "TONG" chooses str_compare_tong; any other mode chooses
        // str_compare_chain_index.
        if(mode == "TONG"){
            //同比
            findViewById<TextView>(R.id.mode_tv).setText(R.string.str_compare_tong)
        }else{
            //环比
            findViewById<TextView>(R.id.mode_tv).setText(R.string.str_compare_chain_index)
        }
    }

    fun refreshModeTv(name: String): Unit {
        findViewById<TextView>(R.id.mode_tv).apply {
            text = name
        }
    }

    private fun refreshViewVisibility() : Unit {
        // The subtitle's visibility follows whether the XML subtitle was empty, and setSubTitle
        // does not change it later.
        findViewById<TextView>(R.id.sub_title_tv).setGone(!TextUtils.isEmpty(subtitleTxt))

        findViewById<ImageView>(R.id.weather_iv).setGone(showWeather)
        findViewById<TextView>(R.id.weather_tv).setGone(showWeather)

        findViewById<LinearLayout>(R.id.detail_lay).setGone(showDetailLay)
        findViewById<TextView>(R.id.mode_tv).setGone(showModeBtn)

    }
}
