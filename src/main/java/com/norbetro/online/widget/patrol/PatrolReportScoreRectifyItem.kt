/*
 * Shows one rectification or audit record from an inspection report: its title, time, remark,
 * rectifier name and a horizontal strip of attached photos and videos. A caller binds a
 * RectifyRecordModel through setRectifyData or setRecordData, and both return this so calls can be
 * chained. Both paths fill the shared HorPicShowWidget with the record's files. The click listener
 * set at construction later reads that widget's list back to open the photo viewer or the video
 * player.
 */
package com.norbetro.online.widget.patrol

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.activity.videorecord.VideoPreviewActivity
import com.norbetro.online.constant.MediaType
import com.norbetro.online.model.patrol.AuditStatus
import com.norbetro.online.model.report.RecordType
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.pic.HorPicShowWidget

import org.jetbrains.anko.textColor

/**
 *
 *  description  稽查报告整改记录条目布局
 *
 */
class PatrolReportScoreRectifyItem @JvmOverloads constructor(context: Context,
                                                             attrs: AttributeSet? = null,
                                                             defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // The layout must be inflated into this view before initListener runs, because
        // initListener looks up hor_pic_wt by id.
        LayoutInflater.from(context).inflate(R.layout.patrol_report_score_rectify_item, this)
        initListener()
    }

    fun setDividerVisible(visible: Boolean) {
        val divider = findViewById<View>(R.id.divider_line)
        divider.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Fills the rectify layout without checking the record type. A null nameMap, or a creator with
     * no entry in it, shows "--" as the rectifier.
     */
    fun setRectifyData(reData: RectifyRecordModel): PatrolReportScoreRectifyItem {
        setImgData(reData)
        val date = reData.createdTime.longToString("yyyy-MM-dd HH:mm:ss")
        findViewById<TextView>(R.id.date_tv).text = date

        val remark = if (TextUtils.isEmpty(reData.content)) {
            "--"
        } else {
            reData.content
        }
        findViewById<TextView>(R.id.content_tv).text = context.getString(R.string.remark_xml) + " " + remark

        findViewById<TextView>(R.id.tv_rectifier).text = String.format(context.getString(R.string.fmt_rectifier),
                reData.nameMap?.get(reData.creator) ?: "--")
        return this
    }

    /**
     * Only RecordType.RECTIFY gets the rectify layout. Every other type, including unknown ones,
     * is shown as an audit result.
     */
    fun setRecordData(reData: RectifyRecordModel): PatrolReportScoreRectifyItem {
        when (reData.type) {
            RecordType.RECTIFY -> setRectifyView(reData)
            else -> setVerifyView(reData)
        }

        setImgData(reData)
        return this
    }


    private fun setRectifyView(reData: RectifyRecordModel) {
        findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.str_rectify)
        findViewById<TextView>(R.id.tv_rectifier).text = String.format(context.getString(R.string.fmt_rectifier),
                reData.nameMap?.get(reData.creator) ?: "--")

        val date = reData.createdTime.longToString("yyyy-MM-dd HH:mm:ss")
        findViewById<TextView>(R.id.date_tv).text = date

        val remark = if (TextUtils.isEmpty(reData.content)) "--" else reData.content
        findViewById<TextView>(R.id.content_tv).text = context.getString(R.string.remark_xml) + " " + remark
    }

    private fun setVerifyView(reData: RectifyRecordModel) {
        // Compares against the enum's name string. Any other status, null included, counts as a
        // pass and uses the theme color.
        if (reData.verifyStatus == AuditStatus.AGAIN_RECTIFY.name) {
            findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.txt_audit_no_pass)
            findViewById<TextView>(R.id.tv_title).textColor = ContextCompat.getColor(context,R.color.color_F4533D)
        } else {
            findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.txt_audit_pass)
            findViewById<TextView>(R.id.tv_title).textColor = ContextCompat.getColor(context,R.color.theme_color)
        }

        val date = reData.createdTime.longToString("yyyy-MM-dd HH:mm:ss")
        // Audit records write their time to tv_verify_date rather than date_tv, so date_tv keeps
        // whatever text it already had.
        findViewById<TextView>(R.id.tv_verify_date).text = date

        val remark = if (TextUtils.isEmpty(reData.content)) "--" else reData.content
        findViewById<TextView>(R.id.content_tv).text = context.getString(R.string.str_remark_by_audit) + " " + remark

        // Audit entries have no rectifier, so that row is hidden.
        findViewById<LinearLayout>(R.id.rectifier_lay).visibility = View.GONE
    }


    private fun setImgData(reData: RectifyRecordModel) {
        val picList = arrayListOf<HorPicShowWidget.HorPicShowModel>()
        reData.files?.forEach {
            val mappItem = MappinItem().apply {
                imagePath = it.imagePath
                // Files with no media type are treated as images.
                mediaType = it.mediaType ?: MediaType.IMAGE.name
                videoPath = it.fileUrl
            }

            // The strip shows a thumbnail for each file. For a video that is imagePath, used as
            // its cover, and for anything else it is fileUrl.
            val imgUrl = if (it.mediaType != MediaType.VIDEO.name) {
                it.fileUrl
            } else {
                it.imagePath
            }
            picList.add(HorPicShowWidget.HorPicShowModel(imgUrl, it.key, mappItem = mappItem))
        }

        findViewById<HorPicShowWidget>(R.id.hor_pic_wt).setPicDataList(picList)

        findViewById<HorPicShowWidget>(R.id.hor_pic_wt).setGone(!picList.isEmpty())
    }

    private fun initListener() {
        findViewById<HorPicShowWidget>(R.id.hor_pic_wt).setOnChildClickListener(object : HorPicShowWidget.HorPicClickListener {
            override fun onPicClick(position: Int) {
                // The position indexes the widget's full list, which mixes images and videos.
                val model = findViewById<HorPicShowWidget>(R.id.hor_pic_wt).picList[position]
                if (model.mappItem?.mediaType != MediaType.VIDEO.name) {
                    //图片
                    var curIndex = 0
                    val imgList = arrayListOf<String>()
                    findViewById<HorPicShowWidget>(R.id.hor_pic_wt).picList.forEach {
                        // Videos are left out, so curIndex becomes the clicked image's index among
                        // images only. Example: for [image A, video B, image C], clicking C
                        // (position 2) builds imgList [A, C] with curIndex 1. If several items
                        // share the clicked picKey, the last of them sets the index.
                        if (it.mappItem?.mediaType != MediaType.VIDEO.name) {
                            if (model.picKey == it.picKey) {
                                curIndex = imgList.size
                            }
                            // A null picUrl is added as "", so the positions in imgList still
                            // match curIndex.
                            imgList.add(it.picUrl ?: "")
                        }
                    }
                    // The view's context must be an Activity, or this cast throws. The same holds
                    // for the video branch.
                    PhotoViewActivity.gotoPhotoView(context as Activity, curIndex, imgList)
                } else {
                    // Plays the mappItem's playUrl, falling back to "" when the item or its URL is
                    // null.
                    VideoPreviewActivity.gotoVideoPreviewActivity(context as Activity,
                            event = VideoPreviewActivity.VideoPlayEvent(
                                    model.mappItem?.playUrl ?: ""
                            ))
                }
            }

            override fun onAddBtnClick() {}

            override fun onDeletePic(position: Int) {}
        })
    }
}
