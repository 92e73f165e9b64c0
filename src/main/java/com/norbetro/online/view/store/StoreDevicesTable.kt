/*
 * A card that shows a store's name, an online/total device count and its devices as a four-column
 * grid of tiles, tinted by online state. setGroupInfo fills mDataList from a StoreModel, refreshes
 * the adapter and resets the header. The span lookup and MyAdapter both read mDataList at layout
 * and bind time, so it must be changed only before notifyDataSetChanged. Tapping a device that has
 * channels opens a dialog listing those channels, gated by online state and clickFilterOffLine.
 */
package com.norbetro.online.view.store

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.SpanContentModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth
import com.norbetro.online.util.makeColorfulSpan
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.widget.CommonListChooseDialog
import com.norbetro.online.widget.FullyGridLayoutManager

class StoreDevicesTable : LinearLayout {

    /**
     * Passes null attrs to the two-argument constructor, so init runs the same way for both.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var gridManager: FullyGridLayoutManager? = null
    var info: StoreModel? = null
    var myAdapter: MyAdapter? = null

    inner class TestBean(var type: Int, var item: DeviceModelNew?)

    //type 0: 占满一行 ； 1: 一行4个; 2: 一行2个
    var mDataList: MutableList<TestBean> = mutableListOf()

    /**
     * When true, taps on offline devices open no channel dialog; when false, offline devices are
     * tappable too.
     */
    var clickFilterOffLine: Boolean = false

    var deviceIdSet: MutableSet<Int> = hashSetOf()

    var onLineSet = hashSetOf<Int>()

    var totalWidth = 0
    private var halfShowedWidth = 0//两个的情况
    private var oneOfFourWidth = 0//四个的情况

    /**
     * Rows needed at two items per row, i.e. the rounded-up half: 5 items gives 5 % 2 + 5 / 2 = 1
     * + 2 = 3.
     */
    private fun caculateCloums(): Int {
        return mDataList.size % 2 + mDataList.size / 2
    }


    init {
        initView()
        val screenWidth = context.getScreenWidth()
        // The usable width is the screen width less 30dp, presumably the card's horizontal
        // margins.
        totalWidth = screenWidth - dip2px(context, 30f)
        halfShowedWidth = totalWidth / 2 - dip2px(context, 34f)
        oneOfFourWidth = totalWidth / 4 - dip2px(context, 34f)
    }

    fun setTitle(title: CharSequence? = null) {
        findViewById<TextView>(R.id.name_txt).text = title
    }

    private fun initView() {
        widgetInflate(R.layout.view_storedevicestable)

        // The grid has four spans per row, so each item's span size decides how many tiles share a
        // row.
        gridManager = FullyGridLayoutManager(context, 4)//1行4个
        gridManager?.setRealCloum(caculateCloums())
        gridManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The lookup indexes mDataList at layout time, so the list must match the
                // adapter's count when layout runs. Unknown types fall back to one span.
                return when (mDataList[position].type) {
                    0->4
                    1, -> 1
                    2, -> 2
                    else -> 1
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = gridManager
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        myAdapter = MyAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = myAdapter
    }

    /**
     * The count text becomes "[online/total]", with the online figure in blue when showOnline is
     * true and in red otherwise.
     */
    fun setGroupInfo(shopInfo: StoreModel, showOnline: Boolean = true) {
        info = shopInfo
        val items = shopInfo.deviceList
        val totalOnlineDevicesLocalUse = shopInfo.totalOnlineDevicesLocalUse
        val count = shopInfo.totalDevicesLocalUse
        findViewById<TextView>(R.id.addres_txt).text = ""
        val onlineColor = if (showOnline) "#2e89fa" else "#FF0000"
        findViewById<TextView>(R.id.count_txt).text = makeColorfulSpan(listOf(
                SpanContentModel("[", "#666666"),
                SpanContentModel(totalOnlineDevicesLocalUse.toString(), onlineColor),
                SpanContentModel("/$count]", "#666666")))
        findViewById<TextView>(R.id.name_txt).text = shopInfo.name
        mDataList.clear()
        deviceIdSet.clear()
        // Every device becomes a type 2 tile spanning two of four columns, so the grid shows two
        // devices per row.
        items.forEach {
            val testBean = TestBean(2, it)
            mDataList.add(testBean)
        }

        gridManager?.setRealCloum(caculateCloums())
        myAdapter?.notifyDataSetChanged()
        // Hides the header line on each refresh, so setHeader must be called after setGroupInfo
        // for the header to stay visible.
        findViewById<TextView>(R.id.chart_txt).visibility = View.GONE
    }

    fun setHeader(content: String) {
        findViewById<TextView>(R.id.chart_txt).visibility = View.VISIBLE
        // Each star character in the header is replaced with the literal shown before display.
        findViewById<TextView>(R.id.chart_txt).text = content.replace("☆", "收藏")

    }

    inner class MyAdapter : RecyclerView.Adapter<MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val inflate = parent.adapterInflate(R.layout.item_recycler_table)
            return MyViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val testBean = mDataList[position]
            val item = testBean.item
            // Null and offline items both take the gray offline styling; a null item also shows an
            // empty name.
            when {
                item?.online == true -> {
                    holder.tv?.setTextColor(Color.parseColor("#1E96F2"))
                    context.commonImgLoad(holder.dotView, R.mipmap.dot_blue)
                    holder.deviceLay?.setBackgroundResource(R.drawable.device_item_bg_online)
                }
                else -> {
                    holder.deviceLay?.setBackgroundResource(R.drawable.device_item_bg_offline)
                    context.commonImgLoad(holder.dotView, R.mipmap.dot_gray)
                    holder.tv?.setTextColor(Color.parseColor("#dedede"))
                }
            }
            item?.let {
                // A device with at least one channel keeps its color but swaps the dot for the
                // multi-channel variant.
                if (!it.channel.isNullOrEmpty()) {
                    if (it.online) {
                        holder.tv?.setTextColor(Color.parseColor("#1E96F2"))
                        context.commonImgLoad(holder.dotView, R.mipmap.dot_blue_mult)
                    } else {
                        holder.tv?.setTextColor(Color.parseColor("#dedede"))
                        context.commonImgLoad(holder.dotView, R.mipmap.dot_gray_mult)
                    }
                }
            }

            val name = item?.name
            holder.tv?.text = name
            holder.tv?.gravity = Gravity.CENTER
            holder.tv?.maxLines = 1
            holder.deviceLay?.setOnClickListener(fun(it: View) {
                // The click handler continues only when ClickHelper.isFastClick returns true for
                // this view within 500 ms.
                if (!ClickHelper.isFastClick(it, 500L)) return
                // The tapped item is recorded even when no dialog follows, e.g. for a device
                // without channels.
                choosenDevice = item
                item?.apply {
                    channel?.let { channels ->
                        if (channels.isNotEmpty()) {
                            if (online || (!clickFilterOffLine)) onMutChannelClicked(testBean.item)
                        }
                    }
                }
            })
        }

        override fun getItemCount(): Int {
            return mDataList.size
        }
    }

    var choosenDevice: DeviceModelNew? = null
    fun onMutChannelClicked(deviceInfo: DeviceModelNew?) {
        // Offline channels stay in the list but use the light gray color instead of the dark one;
        // a null channel name shows as an empty string.
        if (deviceInfo == null) return
        val showBtn1 = CommonListChooseDialog(context)
        val list = mutableListOf<CommonListChooseDialog.ContentBean>()
        val divideArr = deviceInfo.channel
        divideArr?.let { channels ->
            if (!channels.isNullOrEmpty()) {
                channels.forEach {
                    val textColor = Color.parseColor("#333333")
                    val disableTxtColor = Color.parseColor("#dedede")
                    val txtColor = when {
                        it.isOnLine -> textColor
                        else -> disableTxtColor
                    }
                    list.add(CommonListChooseDialog.ContentBean(it.name ?: "", txtColor))
                }
            }
        }
        showBtn1.setTitleTxt(context.getString((R.string.str_pls_choose_device_channel)) ?: "")
        showBtn1.setContentListV2(list)
        showBtn1.show()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The three child views are looked up once per holder and reused on every bind.
         */
        var deviceLay: LinearLayout? = view.findViewById<View>(R.id.device_lay) as LinearLayout
        var tv: TextView? = view.findViewById<View>(R.id.content_txt) as TextView
        var dotView: ImageView? = view.findViewById<View>(R.id.dot_view) as ImageView
    }

}
