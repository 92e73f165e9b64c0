/*
 * Shows one store as a card: a header row with its name, online/total device count, area count and
 * favourite star, above a four-span grid that puts two devices on each row. setGroupInfo must be
 * called before anything is shown. It rebuilds mDataList, which the span lookup and MyAdapter both
 * read, and it wires the header's click, long-click and favourite handlers. Each handler and the
 * permission flag depend on whether the host RecyclerTableInter reports the patrol tab. Tapping a
 * device with several channels opens CommonListChooseDialog first. This view is the dialog's
 * listener, so onItemChoose reads the remembered choosenDevice and starts either the
 * patrol-inspection screen or the video player.
 */
package com.norbetro.online.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.activity.MultiDevicePlayActivity
import com.norbetro.online.activity.StoreSummaryActivity
import com.norbetro.online.activity.newactivity.InspectionWayActivity
import com.norbetro.online.activity.video.FourScreenVideoActivity
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.fragment.DeviceListFragment
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import org.jetbrains.anko.textColor

/**
 * 类描述：自定义recyclervie table
 */
class RecyclerTable : LinearLayout, CommonListChooseDialog.OnItemChooseListener {

    /**
     * The store last passed to setGroupInfo, or null before the first call.
     */
    var info: StoreModel? = null
    /**
     * Host callbacks that supply the tab position, the Activity used to start screens, and
     * favourite toggling; every navigation path skips or shortens its work while this is null.
     */
    private var recyerInterFace: RecyclerTableInter? = null

    fun setRecyclerInter(rec: RecyclerTableInter) {
        recyerInterFace = rec
    }

    //---------------------data-------
    var mDataList: MutableList<TestBean> = ArrayList()
    /**
     * Cleared together with mDataList on every setGroupInfo call.
     */
    var deviceIdSet: MutableSet<Int> = HashSet()
    var onLineSet = hashSetOf<Int>()
    var gridManager: FullyGridLayoutManager? = null
    var myAdapter: MyAdapter? = null

    /**
     * Screen width minus 30dp, worked out once in init.
     */
    var totalWidth = 0
    /**
     * Half of totalWidth minus 34dp; with totalWidth 1000px and a 34dp margin of 100px this is
     * 400px.
     */
    private var halfShowedWidth = 0
    private var oneOfFourWidth = 0


    /**
     * Runs after the declarations above it, so mDataList and the other fields already exist when
     * initView installs the span lookup and adapter.
     */
    init {
        initView()
        totalWidth = context.getScreenWidth() - dip2px(context, 30f)
        halfShowedWidth = totalWidth / 2 - dip2px(context, 34f)
        oneOfFourWidth = totalWidth / 4 - dip2px(context, 34f)
    }


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Rows needed at two devices per row, which is the ceiling of size/2: 5 devices give 5%2 + 5/2
     * = 1 + 2 = 3 rows, and an empty list gives 0.
     */
    private fun caculateCloums(): Int {

        return mDataList.size % 2 + mDataList.size / 2
    }

    fun setTitle(charSequence: CharSequence? = null) {

        findViewById<TextView>(R.id.name_txt).text = charSequence
    }

    /**
     * The layout must be inflated first, because every later findViewById here and in setGroupInfo
     * looks inside it.
     */
    private fun initView() {
        widgetInflate(R.layout.recycler_table)
        gridManager = FullyGridLayoutManager(context, 4)
        gridManager?.setRealCloum(caculateCloums())
        // The grid has 4 spans. Type 0 fills a whole row, type 1 takes a quarter and type 2 takes
        // half. setGroupInfo only adds type 2 entries, which is what makes caculateCloums'
        // two-per-row count match.
        gridManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Reads mDataList when the layout asks, so the list must not change without the
                // adapter being notified.
                return when (mDataList[position].type) {
                    0 -> 4
                    1 -> 1
                    2 -> 2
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
     * 设置展示信息
     * @param shopInfo 门店信息
     */
    fun setGroupInfo(shopInfo: StoreModel) {
        info = shopInfo

        // On the patrol tab the store needs the inspection-management or process-inspection
        // module; elsewhere it needs video monitoring. The same flag later enables or disables the
        // header controls and greys the text.
        val authorityAllowed = if (recyerInterFace != null && recyerInterFace?.getPosi() == DeviceListFragment.FRAG_ON_PATROL)
            AuthModulesUtil.hasAuthModulesUnion(shopInfo.id, AuthModules.INSPECTION_MANAGEMENT.name, AuthModules.PROCESS_INSPECTION_COMMON.name)
        else {
            AuthModulesUtil.hasAuthModulesMixed(shopInfo.id, AuthModules.VIDEO_MONITORING.name)
        }

        val deviceList = shopInfo.deviceList
        val onlineCount = shopInfo.totalOnlineDevicesLocalUse
        val totalCount = shopInfo.totalDevicesLocalUse

        val textShow = "[$onlineCount/$totalCount]"


        findViewById<TextView>(R.id.addres_txt).text = ""
        findViewById<TextView>(R.id.count_txt).text = textShow

        // Posted so it runs after layout, when name_count_lay has a real width. It is queued
        // behind the rest of this method, so the list rebuild and listeners below are already in
        // place when it runs.
        findViewById<TextView>(R.id.count_txt).post {
            val defaultLayWidth = findViewById<RelativeLayout>(R.id.name_count_lay).width
            val storeNameTxt = findViewById<TextView>(R.id.name_txt)
            val storeNameSpace = storeNameTxt.paint
            val countTxt = findViewById<TextView>(R.id.count_txt)
            val countSpace = countTxt.paint
            val countTxtWidth = countSpace.measureText(countTxt.text.toString()).toInt()
            val storeNameTxtWidth = storeNameSpace.measureText(shopInfo.name).toInt()

            // Keeps the count visible by capping the name's width. With a 600px container, an 80px
            // count and a 560px name, 640 > 600, so the name gets 520px; otherwise it wraps its
            // content.
            if (countTxtWidth + storeNameTxtWidth > defaultLayWidth) {
                findViewById<TextView>(R.id.name_txt).layoutParams = RelativeLayout.LayoutParams(defaultLayWidth - countTxtWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                findViewById<TextView>(R.id.name_txt).layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            findViewById<TextView>(R.id.name_txt).text = shopInfo.name

            if (authorityAllowed) {
                findViewById<TextView>(R.id.name_txt).textColor = ContextCompat.getColor(context, R.color.black_333333)
                findViewById<TextView>(R.id.count_txt).textColor = ContextCompat.getColor(context, R.color.black_333333)
                findViewById<TextView>(R.id.tv_area_count).textColor = ContextCompat.getColor(context, R.color.black_333333)

            } else {
                findViewById<TextView>(R.id.name_txt).textColor = ContextCompat.getColor(context, R.color.color_999999)
                findViewById<TextView>(R.id.count_txt).textColor = ContextCompat.getColor(context, R.color.color_999999)
                findViewById<TextView>(R.id.tv_area_count).textColor = ContextCompat.getColor(context, R.color.color_999999)
            }

            if (shopInfo.iscollection) {
                findViewById<ImageView>(R.id.iv_collection).setImageResource(R.drawable.star)
            } else {
                findViewById<ImageView>(R.id.iv_collection).setImageResource(R.drawable.unstar)
            }
            //权限隐藏左侧标志
            findViewById<TextView>(R.id.tv_no_service).setGone(!authorityAllowed)
        }

        // The list is rebuilt from scratch on each call, so a recycled table never keeps devices
        // from a previous store.
        mDataList.clear()
        deviceIdSet.clear()

        deviceList.forEach {
            mDataList.add(TestBean(2, it))
        }


        // The row count is pushed to the layout manager before notifyDataSetChanged, so the next
        // layout pass sizes for the new list.
        gridManager?.setRealCloum(caculateCloums())
        myAdapter?.notifyDataSetChanged()
        /**
         * 数据汇总
         */
        findViewById<ImageView>(R.id.iv_store_info_data).setOnClickListener {
            // Opens the store summary with flag 1. The multi-device type follows the host tab:
            // patrol when getPosi is FRAG_ON_PATROL, direct watch otherwise, the same rule every
            // launch in this class uses.
            val intent = Intent(context, StoreSummaryActivity::class.java)
            intent.putExtra("CURRENT_SHOP_ID", shopInfo.id)
            intent.putExtra("SHOP_GROUP_ID", shopInfo.groupId)
            intent.putExtra("flag", 1)
            if (recyerInterFace != null && recyerInterFace?.getPosi() == DeviceListFragment.FRAG_ON_PATROL) {
                intent.putExtra("MULTIDEVICE_TYPE", MultiDevicePlayActivity.TYPE_PATROL)
            } else {
                intent.putExtra("MULTIDEVICE_TYPE", MultiDevicePlayActivity.TYPE_DIRECT_WATCH)
            }
            context?.startActivity(intent)
        }
        // setOnClickListener makes the view clickable, so disabling it afterwards is what actually
        // blocks taps for stores without permission.
        findViewById<ImageView>(R.id.iv_store_info_data).setEnabled(authorityAllowed)


        // Hidden on every bind; setHeader shows it again, so setHeader has to be called after this
        // method.
        findViewById<TextView>(R.id.chart_txt).visibility = View.GONE

        /**
         * 门店视频
         */
        findViewById<RelativeLayout>(R.id.name_count_lay).setOnClickListener {
            // This is a second, account-level check made at tap time, separate from the per-store
            // authorityAllowed flag.
            if (AuthorityHelper.checkAuthority(AuthorityTypes.real_time_video) || AuthorityHelper.checkAuthority(AuthorityTypes.real_time_patrolstore_manager)) {
                // Uses the host Activity as the Intent context; if the host is missing, the Intent
                // has a null context and startActivity is skipped.
                val intent = Intent(recyerInterFace?.getActivityContext(), StoreSummaryActivity::class.java)
                intent.putExtra("CURRENT_SHOP_ID", shopInfo.id)
                intent.putExtra("flag", 0)
                if (recyerInterFace?.getPosi() == DeviceListFragment.FRAG_ON_PATROL) {
                    intent.putExtra("MULTIDEVICE_TYPE", MultiDevicePlayActivity.TYPE_PATROL)
                } else {
                    intent.putExtra("MULTIDEVICE_TYPE", MultiDevicePlayActivity.TYPE_DIRECT_WATCH)
                }
                recyerInterFace?.getActivityContext()?.startActivity(intent)

            } else {
                context.koToast("无视频观看权限")
            }
        }
        findViewById<RelativeLayout>(R.id.name_count_lay).setEnabled(authorityAllowed)

        // The area label is hidden and blanked when the store has no area ids, so a recycled view
        // does not show a stale count.
        findViewById<TextView>(R.id.tv_area_count).setGone(!(shopInfo.storeAreaIds.isNullOrEmpty()))
        findViewById<TextView>(R.id.tv_area_count).text =
                if (shopInfo.storeAreaIds.isNullOrEmpty()) "" else context.getString(R.string.fmt_area_count).format(shopInfo.storeAreaIds?.size)

        /**
         * 打开区域
         */
        findViewById<RelativeLayout>(R.id.name_count_lay).setOnLongClickListener {

            // Gives a 20ms haptic pulse; -1 is the platform's default amplitude. Older devices use
            // the deprecated duration-only call.
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(20, -1))
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(20);
                }
            }

            if (shopInfo.storeAreaIds.isNullOrEmpty()) {
                context.koToast(context.getString(R.string.str_no_area_tip))
                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                return@setOnLongClickListener true
            }
            if (AuthorityHelper.checkAuthority(AuthorityTypes.real_time_video) || AuthorityHelper.checkAuthority(AuthorityTypes.real_time_patrolstore_manager)) {

                val menu = PopupMenu(context, findViewById<RelativeLayout>(R.id.name_count_lay))
                // Each menu item's id is its index in storeAreaIds, which lets the click handler
                // map the chosen item back to its area id. An area missing from DataManager gets a
                // null title.
                shopInfo.storeAreaIds?.forEachIndexed { index, s ->
                    menu.menu.add(0, index, 0, DataManager.getInstance().findStoreArea(s)?.areaName)
                }
                menu.setOnMenuItemClickListener {
                    val intent = Intent(recyerInterFace?.getActivityContext(), StoreSummaryActivity::class.java)
                    intent.putExtra("CURRENT_SHOP_ID", shopInfo.id)
                        .putExtra("flag", 0)
                            .putExtra("CURRENT_SHOP_AREA", shopInfo.storeAreaIds?.get(it.itemId))
                        .putExtra("MULTIDEVICE_TYPE", if (recyerInterFace?.getPosi() == DeviceListFragment.FRAG_ON_PATROL) MultiDevicePlayActivity.TYPE_PATROL
                        else MultiDevicePlayActivity.TYPE_DIRECT_WATCH)
                    recyerInterFace?.getActivityContext()?.startActivity(intent)
                    true
                }
                menu.show()
            }

            // Always consumes the long press, even when permission fails and no menu is shown.
            true
        }


        /**
         * 查看多通道视频
         */
        findViewById<KotClickEffectImg>(R.id.multi_video).setOnClickListener {
            // Opens the four-screen video view for the whole store, under the same permission rule
            // as the header tap.
            if (AuthorityHelper.checkAuthority(AuthorityTypes.real_time_video) || AuthorityHelper.checkAuthority(AuthorityTypes.real_time_patrolstore_manager)) {
                val intent = Intent(recyerInterFace?.getActivityContext(), FourScreenVideoActivity::class.java)
                if (recyerInterFace?.getPosi() == DeviceListFragment.FRAG_ON_PATROL) {
                    intent.putExtra("MULTIDEVICE_TYPE", MultiDevicePlayActivity.TYPE_PATROL)
                } else {
                    intent.putExtra("MULTIDEVICE_TYPE", MultiDevicePlayActivity.TYPE_DIRECT_WATCH)
                }
                intent.putExtra("CURRENT_SHOP_ID", shopInfo.id)
                recyerInterFace?.getActivityContext()?.startActivity(intent)

            } else {
                context.koToast("无视频观看权限")
            }
        }
        findViewById<KotClickEffectImg>(R.id.multi_video).setEnabled(authorityAllowed)

        /**
         * 收藏
         */
        findViewById<ImageView>(R.id.iv_collection).setOnClickListener {
            // A store with a null id is passed on as an empty string.
            recyerInterFace?.star(shopInfo.id ?: "")
        }
        findViewById<ImageView>(R.id.iv_collection).setEnabled(authorityAllowed)

        /**
         * 显示内容
         */
        findViewById<RecyclerView>(R.id.recycler_view).setGone(authorityAllowed)

    }

    /**
     * 设置header
     */
    fun setHeader(content: String) {
        // Makes visible the label that setGroupInfo hid, and replaces each star character with the
        // word 收藏.
        findViewById<TextView>(R.id.chart_txt).visibility = View.VISIBLE
        findViewById<TextView>(R.id.chart_txt).text = content.replace("☆", "收藏")
    }


    //------------------------adapter--------------

    inner class TestBean constructor(var type: Int, var item: DeviceModelNew?)

    inner class MyAdapter : RecyclerView.Adapter<MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder = MyViewHolder(parent.adapterInflate(R.layout.item_recycler_table))

        /**
         * Colours, dot and background are set on every bind because holders are reused between
         * online and offline devices.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val bean = mDataList[position]
            val item = bean.item

            when {
                item != null && item.online -> {
                    holder.tv?.textColor = Color.parseColor("#1E96F2")
                    context.commonImgLoad(holder.dotView, R.mipmap.dot_blue)
                    holder.deviceLay?.setBackgroundResource(R.drawable.device_item_bg_online)
                }
                else -> {
                    holder.deviceLay?.setBackgroundResource(R.drawable.device_item_bg_offline)
                    context.commonImgLoad(holder.dotView, R.mipmap.dot_gray)
                    holder.tv?.textColor = Color.parseColor("#dedede")
                }
            }
            // Devices with channels keep the online or offline colour but switch to the
            // multi-channel dot images, overriding the dot set just above.
            if (item!=null && !item.channel.isNullOrEmpty()) {
                if (item.online) {
                    holder.tv?.textColor = Color.parseColor("#1E96F2")
                    context.commonImgLoad(holder.dotView, R.mipmap.dot_blue_mult)
                } else {
                    holder.tv?.textColor = Color.parseColor("#dedede")
                    context.commonImgLoad(holder.dotView, R.mipmap.dot_gray_mult)
                }
            }

            holder.tv?.text = item?.name
            holder.tv?.gravity = Gravity.CENTER
            holder.tv?.maxLines = 1

            // Fast repeat taps are dropped before any state changes.
            holder.deviceLay?.setOnClickListener {
                if(!ClickHelper.isFastClick())return@setOnClickListener
                // Stored because the dialog callback onItemChoose only receives a position, not
                // the device.
                choosenDevice = item
                if (!item?.channel.isNullOrEmpty()) {
                    // When clickFilterOffLine is true, offline devices only get a toast. When it
                    // is false, offline devices open like online ones.
                    if (item?.online == false&&clickFilterOffLine) {
                        context.koToast("设备不在线")
                        return@setOnClickListener
                    }
                    onMutChannelClicked(bean.item)
                } else {
                    if (item?.online == true||!clickFilterOffLine)
                        // -1 tells onItemChoose there was no channel choice, so the device's
                        // existing currentChannel is used.
                        onItemChoose(-1)
                    else context.koToast("设备不在线")
                }
            }

        }

        override fun getItemCount(): Int = mDataList.size
    }

    /**
     * Off by default, so taps on offline devices go through unless the host turns this on.
     */
    var clickFilterOffLine=false



    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var deviceLay: LinearLayout? = view.findViewById<View>(R.id.device_lay) as LinearLayout
        var tv: TextView? = view.findViewById<View>(R.id.content_txt) as TextView
        var dotView: ImageView? = view.findViewById<View>(R.id.dot_view) as ImageView
    }

    // 多通道选择
    var choosenDevice: DeviceModelNew? = null
    /**
     * Builds one dialog row per channel, dark for online and light grey for offline, in channel
     * order so that a row's position indexes back into deviceInfo.channel. Nothing happens when
     * the device or the host is null.
     */
    fun onMutChannelClicked(deviceInfo: DeviceModelNew?) {

        deviceInfo?.let {
            if (recyerInterFace != null) {
                val dialog = CommonListChooseDialog(recyerInterFace!!.getActivityContext())
                val list = mutableListOf<CommonListChooseDialog.ContentBean>()
                deviceInfo.channel?.forEach {
                    val color = if (it.isOnLine) Color.parseColor("#333333") else Color.parseColor("#dedede")
                    list.add(CommonListChooseDialog.ContentBean(
                            it.name ?: ""
                            , color))
                }
                dialog.setTitleTxt(recyerInterFace?.getActivityContext()?.getString(R.string.str_pls_choose_device_channel) ?: "")
                dialog.setContentListV2(list)
                // This view receives the selection and handles it in onItemChoose.
                dialog.setLis(this)
                dialog.show()
            }
        }
    }

    /**
     * Called with a dialog row index, or with -1 from a single-channel tap. A non-negative index
     * copies that channel's number and name onto choosenDevice, falling back to 0 and an empty
     * name when the channel is null.
     */
    override fun onItemChoose(position: Int) {
        if (position >= 0) {
            val channelBean = choosenDevice?.channel?.get(position)
            choosenDevice?.currentChannel = channelBean?.chnno ?: 0
            choosenDevice?.currentName = channelBean?.name ?: ""
        }

        // The account-level video permission is checked again at tap time; without it only a toast
        // is shown.
        if (AuthorityHelper.checkAuthority(AuthorityTypes.real_time_video) || AuthorityHelper.checkAuthority(AuthorityTypes.real_time_patrolstore_manager)) {

            // The patrol tab opens the inspection screen with the real-time patrol task type. Any
            // other tab, or a missing host, opens the video player with the same store, device and
            // channel extras.
            if (recyerInterFace != null && recyerInterFace?.getPosi() == DeviceListFragment.FRAG_ON_PATROL) {
                val intent = Intent(recyerInterFace?.getActivityContext(), InspectionWayActivity::class.java)
                intent.putExtra("choose_type", 2)
                intent.putExtra("KEY_STORE_ID", choosenDevice?.storeId ?: "")
                intent.putExtra("KEY_PATROL_TASK_TYPE", PatrolTaskSubType.PATROL_REALTIME.name)
                intent.putExtra("KEY_DEVICE_ID", choosenDevice?.id)
                intent.putExtra("KEY_CHANNEL_ID", choosenDevice?.currentChannel)
                recyerInterFace?.getActivityContext()?.startActivity(intent)

            } else {

                val intent = Intent(recyerInterFace?.getActivityContext(), VideoPlayActivityV4::class.java)
                intent.putExtra("load_type", 8)
                intent.putExtra("KEY_STORE_ID", choosenDevice?.storeId ?: "")
                intent.putExtra("KEY_DEVICE_ID", choosenDevice?.id)
                intent.putExtra("KEY_CHANNEL_ID", choosenDevice?.currentChannel)
                recyerInterFace?.getActivityContext()?.startActivity(intent)
            }
        } else {
            context.koToast("无视频观看权限")
        }
    }


    /**
     * Supplied by the screen hosting the table. getPosi is compared with
     * DeviceListFragment.FRAG_ON_PATROL, getActivityContext starts every screen, and star is
     * called from the favourite icon.
     */
    interface RecyclerTableInter {
        fun getCate(): Int
        fun getPosi(): Int
        fun getActivityContext(): Activity
        fun onChooseCollect(storeModel: StoreModel)
        fun star(storeId: String)
    }
}
