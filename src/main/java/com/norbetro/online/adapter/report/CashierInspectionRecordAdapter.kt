/*
 * Binds each verify record into a card showing the remark, the processing time, the handler's
 * display name looked up in nameMap, a nested vertical list of abnormal items and an optional
 * horizontal photo strip. Each bind builds a fresh CashierInspectionResultsAdapter over the
 * record's abnormal items, or over one placeholder item when there are none. It also builds a
 * fresh CashierInspectionResultsImagesAdapter over the file URLs. Tapping a photo casts context to
 * Activity, so the adapter must be created with an Activity context.
 */
package com.norbetro.online.adapter.report

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.retrofit.model.PosAbnormalInfo
import com.norbetro.online.retrofit.model.VerifyRecord
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.decoration.ListSpacingItemDecoration

/** 收银验货记录请求 Adapter */
class CashierInspectionRecordAdapter(data: List<VerifyRecord>, var context: Context, var nameMap: Map<String, String>) : BaseQuickAdapter<VerifyRecord, BaseViewHolder>(R.layout.item_inspect_record, data) {

    /**
     * Reassigned on every bind that has photos, so it only ever holds the adapter of the most
     * recently bound record.
     */
    private lateinit var imageAdapter : CashierInspectionResultsImagesAdapter

    override fun convert(helper: BaseViewHolder, item: VerifyRecord) {
        /* 备注 */
        val sb = StringBuilder()
        // A null description leaves just the label and a trailing space.
        sb.append(context.getString(R.string.str_handle_remark)).append(" ").append(item.description ?: "")
        helper.getView<TextView>(R.id.tv_record_remark).text = sb.toString()
        /* 处理时间 */
        helper.getView<TextView>(R.id.tv_processing_time).text = if (item.createdTime != null) context.getString(R.string.str_processing_time) + ":" + DateUtils.longToString(item.createdTime!!, "yyyy-MM-dd HH:mm:ss") else context.getString(R.string.str_processing_time) + ":--"
        /* 处理人 */
        val handlerName = nameMap[item.handler]
        // TextUtils.isEmpty covers both a handler missing from nameMap (null) and one mapped to
        // "", and either case shows "--".
        helper.getView<TextView>(R.id.tv_processing_personnel).text = when(TextUtils.isEmpty(handlerName)) {
            true -> "${context.getString(R.string.snapshot_handle_persin_xml)}:--"
            else -> "${context.getString(R.string.snapshot_handle_persin_xml)}:${handlerName}"
        }
        /* 稽核项目 */
        val inspectResultsListView : RecyclerView = helper.getView(R.id.rv_processing_results)
        val resultsData = mutableListOf<PosAbnormalInfo>()
        // With no abnormal items, one placeholder with a blank rule name and status NORMAL is
        // added, so the nested list shows a single normal row instead of nothing.
        if (item.abnormalInfo.isNullOrEmpty()) {
            val abnormalInfo = PosAbnormalInfo()
            abnormalInfo.ruleName = ""
            abnormalInfo.status = "NORMAL"
            resultsData.add(abnormalInfo)
        } else {
            item.abnormalInfo?.run {
                resultsData.addAll(this)
            }
        }
        // Layout manager and adapter are set again on every bind because a recycled card still
        // carries the previous record's list.
        inspectResultsListView?.layoutManager = LinearLayoutManager(inspectResultsListView.context, RecyclerView.VERTICAL, false)
        inspectResultsListView?.adapter = CashierInspectionResultsAdapter(resultsData, inspectResultsListView.context)
        /* 图片 */
        val imgList = helper.getView<RecyclerView>(R.id.rv_record_img_list)
        when {
            // The strip is switched through setGone with false when the record has no files and
            // with true otherwise.
            item.files.isNullOrEmpty() -> imgList.setGone(false)
            else -> {
                imgList.setGone(true)
                /* 图片加载 */
                val pics = ArrayList<String>()
                // Files whose fileUrl is null are skipped, so pics can be shorter than files and
                // click positions index into pics.
                item.files?.forEach { filesBean ->
                    filesBean.fileUrl?.run { pics.add(this) }
                }
                imageAdapter = CashierInspectionResultsImagesAdapter(pics, context)
                imgList.layoutManager = LinearLayoutManager(imgList.context, RecyclerView.HORIZONTAL, false)
                imgList.adapter = imageAdapter
                /* 设置item间隔，复用的视图只添加一次 */
                val itemSpace = imgList.context.dip2px(10F)
                // A recycled RecyclerView keeps its decorations, so adding one on every bind would
                // stack the 10dp spacing.
                if (imgList.itemDecorationCount == 0) {
                    imgList.addItemDecoration(ListSpacingItemDecoration(itemSpace))
                }
                /* 点击显示照片 */
                imageAdapter.setOnItemClickListener { adapter, view, position ->
                    PhotoViewActivity.gotoPhotoView(context as Activity, position, pics)
                }
            }
        }

    }

}
