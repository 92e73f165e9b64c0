/*
 * Binds one patrol score item per row: the score view, a nested list of rectify records, a
 * pass/no-pass radio group, an audit photo strip and a remark field. Status and remark edits are
 * not written to the item here. They are reported with the row's layout position through the
 * listeners set by setAuditStatusCheckedChangeListener and addRemarkTextChanged. Tapping add-photo
 * stores the row in addAuditItemPosition and posts a sticky request before opening VideoRecordV2,
 * so the caller can route the picked images back to that row.
 */
package com.norbetro.online.adapter.report

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.model.patrol.AuditStatus
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.HorPicListWidgetV2
import com.norbetro.online.widget.patrol.ReportScoreItemView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class CruiseShopAuditAdapter(data: ArrayList<PatrolScoreItemModel>, val context: Context,
                             var customizedReport: Boolean = false,
                             var nameMap: Map<String, String>? = null
): BaseQuickAdapter<PatrolScoreItemModel, BaseViewHolder>(R.layout.item_cruise_shop_audit,data) {
    /**
     * Null until a row taps add-photo, then holds that row's layout position.
     */
    var addAuditItemPosition : Int? = null
    /**
     * Called from afterTextChanged with the row position and the field's full text.
     */
    private var remarkTextChanged : ((Int, String) -> Unit)? = null

    //审核状态改变
    private var auditStatusCheckedChangeListener : ((Int, String) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: PatrolScoreItemModel) {

        holder.getView<ReportScoreItemView>(R.id.score_item_view).setReportData(item, customizedReport, nameMap = nameMap)
        val rvAuditRecord = holder.getView<RecyclerView>(R.id.rv_audit_record)
        rvAuditRecord.layoutManager = LinearLayoutManager(context)
        rvAuditRecord.adapter = CruiseShopAuditRectAdapter(item.rectifyList, context)
        //审核状态
        val rgAudit = holder.getView<RadioGroup>(R.id.rg_audit)
        // A null status clears the group. Any status other than PASS checks the no-pass
        // button.
        rgAudit.setOnCheckedChangeListener(null)
        // The listener was detached just before this, so check() and clearCheck(), which fire it,
        // do not report the restored state as a user change.
        item.auditStatus?.let {
            rgAudit.check(if (it == AuditStatus.PASS.name) R.id.rb_audit_pass else R.id.rb_audit_no_pass)
        } ?: rgAudit.clearCheck()
        rgAudit.setOnCheckedChangeListener { _, i ->
            val result = if (i == R.id.rb_audit_pass) AuditStatus.PASS.name else AuditStatus.AGAIN_RECTIFY.name
            // layoutPosition is read when the event fires rather than at bind time, so it follows
            // the row if it has moved.
            auditStatusCheckedChangeListener?.invoke(holder.layoutPosition, result)
        }
        //审核图片
        val hpwPic = holder.getView<HorPicListWidgetV2>(R.id.hpw_pic)
        hpwPic.setSize(dip2px(65f))
        hpwPic.setImgData(item.auditPics)
        hpwPic.setAddImgClickListener {
            // More than 9 means 10 or more pictures are already attached, so a toast shows the
            // limit of 10 in place of "%s%".
            if(item.auditPics.size>9){
                context.koToast(context.getString(R.string.toast_image_select).replace("%s%", "10"))
            }else{
                addAuditItemPosition = holder.layoutPosition
                //选择照片
                val equest = VideoRecordV2.VideoRecordRequestEvent()
                equest.recordAble = false
                equest.recordWarningTips = context.getString(R.string.str_not_support_video)
                equest.requestLocation = true
                // Requests only the remaining slots. For example, 7 attached pictures allow 10 − 7
                // = 3 more.
                equest.maxSelectCount = 10 - item.auditPics.size
                // Posted as sticky so EventBus keeps the request and delivers it to VideoRecordV2
                // when it registers after starting.
                EventBus.getDefault().postSticky(equest)
                context.startActivity<VideoRecordV2>()
            }
        }
        //备注
        val edRemark = holder.getView<EditText>(R.id.ed_remark)
        (edRemark.getTag(R.id.ed_remark) as? TextWatcher)?.let { edRemark.removeTextChangedListener(it) }
        // The old watcher is removed before this and the new one is added after it, so filling the
        // field from the model reports nothing and each recycled field holds one watcher.
        edRemark.setText(item.auditRemark)
        val remarkWatcher = object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                remarkTextChanged?.invoke(holder.layoutPosition, s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        edRemark.addTextChangedListener(remarkWatcher)
        // Stored under the field's own id as a tag so the next bind of this view can find and
        // remove it.
        edRemark.setTag(R.id.ed_remark, remarkWatcher)
    }

    fun addRemarkTextChanged(listener: ((Int, String) -> Unit)) {
        remarkTextChanged = listener
    }

    fun setAuditStatusCheckedChangeListener(listener : ((Int, String) -> Unit)) {
        auditStatusCheckedChangeListener = listener
    }

}
