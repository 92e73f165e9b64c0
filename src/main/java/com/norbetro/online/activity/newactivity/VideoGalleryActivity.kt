/*
 * Builds a two-tab menu grid: a radio group switches a GridView between video entries and gallery
 * entries, and tapping a cell opens the screen that matches its label. initData fills both source
 * lists and seeds mShowLists with the video entries. The adapter reads only mShowLists, which the
 * radio listener refills in place before calling notifyDataSetChanged. The click handler compares
 * the tapped label with string resources, so the displayed text is also the routing key.
 * setUpViewAndData inflates the layout before initView and setListener look up views.
 */
package com.norbetro.online.activity.newactivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.activity.LocalVideoListActivity
import com.norbetro.online.activity.videorecord.PatrolVideoReportListActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.retrofit.model.appowner.MenuBean
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.commonImgLoad

import org.jetbrains.anko.startActivity

class VideoGalleryActivity : BaseFragmentActivity() {

    private var mVideoGalleryAdapter: VideoGalleryAdapter? = null

    //type -> 1 视频 type ->2 相册
    var type = 1

    /**
     * mShowLists is the list that the adapter and the click handler read. The radio listener
     * replaces its contents with one of the two source lists.
     */
    var mGalleryLists = ArrayList<MenuBean>()
    private var mVideoLists = ArrayList<MenuBean>()
    var mShowLists = ArrayList<MenuBean>()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_videogallery)
        initData()
        initView()
        setListener()
    }

    private fun initData() {
        // When the returned value is anything other than VEHICLE, the customer-tracking entry is
        // inserted below.
        val sTypeName = SPHelper.getStringValue("USER_TRADE_VEHICLE", "")
        val videotmp = arrayListOf(
            Pair(getString(R.string.txt_video_uploud), R.mipmap.vide_upload_icon),
            Pair(getString(R.string.txt_local_video), R.mipmap.local_vedio_icon),
            Pair(getString(R.string.txt_patrol_video), R.drawable.store_icon)
        )

        if (!sTypeName.equals("VEHICLE")) {
            // Inserting at index 1 gives upload, customer tracking, local and patrol, which is 4
            // cells. For VEHICLE the grid keeps the 3 original entries.
            videotmp.add(1, Pair(getString(R.string.str_customer_tracking), R.mipmap.customer_tracking_icon))
        }
        videotmp.forEach {
            // router holds the visible label and iconUrl holds the drawable id. The label is
            // matched again in the click handler.
            mVideoLists.add(MenuBean(router = it.first, iconUrl = it.second))
        }
        // The video tab is the initial content, so the grid shows videos before any radio change.
        mShowLists.addAll(mVideoLists)

        val gallerytmp = arrayListOf(
            Pair(getString(R.string.title_shop_gallery), R.mipmap.gallery_pic_icon),
            Pair(getString(R.string.txt_cashier_capture), R.mipmap.map_cashier_icon),
            Pair(getString(R.string.online_store), R.mipmap.home_page)
        )
        gallerytmp.forEach {
            mGalleryLists.add(MenuBean(router = it.first, iconUrl = it.second))
        }
    }

    private fun initView() {
        mVideoGalleryAdapter = VideoGalleryAdapter()
        findViewById<GridView>(R.id.gridView).adapter = mVideoGalleryAdapter
    }

    private fun setListener() {
        findViewById<RadioGroup>(R.id.rg_videogallery).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_video -> {
                    type = 1
                    // Clearing and refilling keeps the same list instance that the adapter reads,
                    // and notifyDataSetChanged then redraws the grid.
                    mShowLists.clear()
                    mShowLists.addAll(mVideoLists)
                    mVideoGalleryAdapter?.notifyDataSetChanged()
                }

                R.id.rb_gallery -> {
                    type = 2
                    mShowLists.clear()
                    mShowLists.addAll(mGalleryLists)
                    mVideoGalleryAdapter?.notifyDataSetChanged()
                }
            }
        }
        findViewById<GridView>(R.id.gridView).setOnItemClickListener { parent, view, position, id ->
            val routerName = mShowLists[position].router
            // Branches compare against the current locale's string resources. A label that matches
            // none opens nothing, and if two resources have the same text, the first matching
            // branch wins.
            when (routerName) {
                getString(R.string.txt_video_uploud) -> {
                    startActivity<UploadVideoActivity>()
                }
                getString(R.string.str_customer_tracking) ->{
                    startActivity<CustomerTrackingActivity>("PAGE_TYPE" to 0)
                }

                getString(R.string.txt_local_video) -> {
                    startActivity<LocalVideoListActivity>()
                }

                getString(R.string.online_store) -> {
                    startActivity<PhotoGalleryActivity>()
                }
                getString(R.string.title_shop_gallery) -> {
                    startActivity<ShopGalleryActivity>()
                }
                getString(R.string.txt_cashier_capture) -> {
                    startActivity<CashierPicActivity>()
                }

                getString(R.string.txt_patrol_video) -> {
                    startActivity<PatrolVideoReportListActivity>()
                }

            }
        }
    }


    /**
     * Binds each cell from mShowLists with a view holder. A new cell is inflated and its views are
     * cached in the tag, while a recycled convertView reuses the cached holder.
     */
    inner class VideoGalleryAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var rootView: View? = null
            val viewHolder: ViewHolder
            if (convertView == null) {
                rootView = LayoutInflater.from(this@VideoGalleryActivity).inflate(R.layout.item_videogallery, parent, false)
                viewHolder = ViewHolder()
                viewHolder.ivImage = rootView.findViewById(R.id.iv_image)
                viewHolder.tvText = rootView.findViewById(R.id.tv_text)
                rootView.tag = viewHolder
            } else {
                rootView = convertView
                viewHolder = convertView.tag as ViewHolder
            }

            // A failure while binding is printed and the cell is still returned. A recycled cell
            // then keeps the text or image from its previous use.
            try {
                val bean = mShowLists[position]
                viewHolder.tvText?.text = bean.router
                commonImgLoad(
                    this@VideoGalleryActivity,
                    viewHolder.ivImage,
                    bean.iconUrl,
                    true
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return rootView!!
        }

        override fun getItem(p0: Int): Any? {
            return null
        }

        override fun getItemId(p0: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mShowLists.size
        }

        inner class ViewHolder {
            var ivImage: ImageView? = null
            var tvText: TextView? = null
        }
    }
}
