/*
 * Binds one rectification or audit record to a row of the record list. The record type decides
 * which header shows: a handler name and date for a rectification, or a pass or fail label for an
 * audit, each with its own remark heading. The remark text and attached files are bound for every
 * record. A divider is shown under every row except the last.
 */
package com.norbetro.online.adapter.report

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.constant.MediaType
import com.norbetro.online.model.patrol.AuditStatus
import com.norbetro.online.model.report.RecordType
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyFileModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.widget.pic.HorPicShowWidget

import org.jetbrains.anko.enabled

class CruiseShopAuditRectAdapter(data:MutableList<RectifyRecordModel>,val context: Context):BaseQuickAdapter<RectifyRecordModel,BaseViewHolder>(R.layout.item_cruise_shop_audit_rectification,data){
    /**
     * Other record types skip the when branch, so the title, status and rectify views keep
     * whatever visibility the last bind to this recycled holder gave them.
     */
    override fun convert(helper: BaseViewHolder, item: RectifyRecordModel) {
        val tv_title = helper.getView<TextView>(R.id.tv_title)
        val rl_audit_status = helper.getView<RelativeLayout>(R.id.rl_audit_status)
        val tv_remark_title = helper.getView<TextView>(R.id.tv_remark_title)
        val rl_rectify = helper.getView<RelativeLayout>(R.id.rl_rectify)
        when(item.type){
            RecordType.RECTIFY->{
                tv_title.visibility = View.VISIBLE
                rl_audit_status.visibility = View.GONE
                tv_remark_title.text = context.getString(R.string.remark_xml)
                rl_rectify.visibility = View.VISIBLE
                // The creator id is looked up in the record's own nameMap, and "--" is shown when
                // the map is null or holds no entry for that id.
                helper.setText(R.id.tv_rectify ,context.getString(R.string.handler) +": "+(item.nameMap?.get(item.creator) ?: "--"))
                helper.setText(R.id.tv_rectify_date , longToFormedstr(item.createdTime))
            }
            RecordType.VERIFY->{
                tv_title.visibility = View.GONE
                rl_audit_status.visibility  = View.VISIBLE
                var tvAuditStatus = helper.getView<TextView>(R.id.tv_audit_status)
                // Only the exact PASS name enables the label; any other status, including null,
                // disables it and shows the fail text.
                tvAuditStatus.enabled = item.verifyStatus == AuditStatus.PASS.name
                tvAuditStatus.text = if(item.verifyStatus == AuditStatus.PASS.name) context.getString(R.string.txt_audit_pass) else context.getString(R.string.txt_audit_no_pass)
                var tvAuditDate = helper.getView<TextView>(R.id.tv_audit_date)
                tvAuditDate.text = longToFormedstr(item.createdTime)
                tv_remark_title.text = context.getString(R.string.str_remark_by_audit)
                rl_rectify.visibility = View.GONE
            }
            else->{
                //do nothing
            }

        }
        var tv_remark =  helper.getView<TextView>(R.id.tv_remark)
        // A null remark shows "--" so the row never looks blank.
        tv_remark.text = item.content ?: "--"
        var hw_pic = helper.getView<HorPicShowWidget>(R.id.hpw_pic)

        val picDataList = arrayListOf<HorPicShowWidget.HorPicShowModel>()
        // Null files gives an empty list, so the widget is still reset and holds no images from
        // the record last bound to this holder.
        item.files?.forEach {
            var mappinItem= MappinItem()
            mappinItem.imagePath = it.imagePath
            // A missing media type is stored as IMAGE on the MappinItem, but the thumbnail choice
            // below still tests the raw value.
            mappinItem.mediaType = it.mediaType ?: MediaType.IMAGE.name
            mappinItem.videoPath = it.fileUrl
            // A video shows its imagePath as the preview, while the fileUrl goes to videoPath; for
            // any other or null type the fileUrl itself is the picture, for example an image file
            // with fileUrl u shows u.
            val imagePath = if (it.mediaType == MediaType.VIDEO.name) it.imagePath else it.fileUrl
            val horPicShowModel = HorPicShowWidget.HorPicShowModel(
                picUrl = imagePath,
                picKey = it.key,
                mappItem = mappinItem
            )
            picDataList.add(horPicShowModel)
        }
        hw_pic.setPicDataList(picDataList)

        val line = helper.getView<View>(R.id.line)
        // With 3 items, positions 0 and 1 show the divider and position 2 hides it; with a single
        // item the divider is always hidden.
        line.visibility = if(mData.size > 1 && helper.layoutPosition < mData.size-1) View.VISIBLE else View.GONE

    }


}
