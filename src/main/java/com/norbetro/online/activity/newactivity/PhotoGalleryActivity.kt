/*
 * Shows the current user's stored capture records as a two-column grid of images, each with a
 * store name and a timestamp, and opens a full-screen viewer when an image is tapped.
 * setUpViewAndData sets the layout, fills captureList through initData, then calls initView. That
 * order matters: initView chooses between the grid and the empty-content view by whether the list
 * is empty. The adapter reads both captureList and itemheight, which initView computes from the
 * screen width before it attaches the adapter.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.greendaoentity.VideoCaptureEntity
import com.norbetro.online.greendaohelper.GreenDaoSQLUtils
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.widget.NoContentLoadView
import kotlinx.android.synthetic.main.photo_gallery_activity.*

class PhotoGalleryActivity : BaseAppCompatActivity() {
    // Cell height in pixels, read on every bind. It stays 0 when the list is empty, but then no
    // adapter is ever attached.
    var itemheight = 0
    var captureList = ArrayList<VideoCaptureEntity>()
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.photo_gallery_activity)
        initData()
        initView()
    }

    private fun initData() {
        // When there is no user info or no id, the lookup is made with an empty string.
        captureList.addAll(GreenDaoSQLUtils.getInstance().findCaptureByUser(DataManager.getInstance().mUserInfo?.id ?: ""))
    }

    private fun initView() {
        if (captureList.isNotEmpty()) {
            val space = dip2px( 3f)
            // Cells are square-ish: with a 1080 px wide screen and a 9 px space, each row is (1080
            // - 9) / 2 = 535 px high.
            itemheight = (MyApp.mDisplayMetrics.widthPixels - space) / 2

            capture_rec.layoutManager = GridLayoutManager(this, 2)
            capture_rec.addItemDecoration(GridDecoration(space))
            capture_rec.adapter = CaptureRecyclerAdapter()
        } else {
            no_content_view.initNocentView()
            no_content_view.visibility = View.VISIBLE
            capture_rec.visibility = View.GONE
        }
    }

    inner class GridDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // Even positions are the left column, so only they get a left gap. Every cell gets a
            // right and a top gap, which leaves one spacing between the two columns and at both
            // outer edges.
            if (position % 2 == 0) {
                outRect.left = spacing
            }
            outRect.right = spacing
            outRect.top = spacing
        }
    }

    inner class CaptureRecyclerAdapter : RecyclerView.Adapter<CaptureRecyclerAdapter.CaptureHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaptureHolder {
            return CaptureHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_video_gallery, parent, false))
        }

        override fun onBindViewHolder(holder: CaptureHolder, position: Int) {
            val entity = captureList[position]
            // The layout params are replaced on every bind so that recycled views also get
            // itemheight; width fills the grid span.
            holder.itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemheight)
            commonImgLoad(this@PhotoGalleryActivity,holder.captureImg, entity.filePath)
            holder.captureStoreTxt?.text = entity.storeName
            holder.captureDateTxt?.text = DateUtils.longToStringNew(entity.dateLong, "yyyy-MM-dd HH:mm:ss")
            // The viewer gets a one-element list, so index 0 always refers to this capture's
            // image.
            holder.captureImg?.setOnClickListener {
                val res = ArrayList<String>()
                res.add(entity.filePath)
                val intent = Intent(this@PhotoGalleryActivity, PhotoViewActivity::class.java)
                intent.putExtra("index", 0)
                intent.putExtra("pics", res)
                startActivity(intent)
            }
        }

        override fun getItemCount(): Int {
            return captureList.size
        }

        inner class CaptureHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The cast throws if the inflated layout has no view with this id.
             */
            var captureImg: ImageView? = itemView.findViewById<View>(R.id.capture_img) as ImageView
            var captureDateTxt: TextView? = itemView.findViewById<View>(R.id.capture_date_txt) as TextView
            var captureStoreTxt: TextView? = itemView.findViewById<View>(R.id.capture_store_name) as TextView
        }
    }
}
