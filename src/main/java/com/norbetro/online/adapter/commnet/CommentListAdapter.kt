/*
 * Renders each ReportCommentData as a comment row. convert builds the body from contentInfo
 * segments: plain text is dark grey, and a mention is shown in blue as '@' plus a name from
 * relationUserMap. It then fills in the author name, the creation time and a circle-cropped
 * avatar. The delete control passes the row position to the callback set through
 * setDeleteClickLisener, and it is shown only to the author or to a SUPER_ADMIN.
 */
package com.norbetro.online.adapter.commnet

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.emoji.widget.EmojiTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.comment.ReportCommentData
import com.norbetro.online.util.DateUtils

class CommentListAdapter(
    data: MutableList<ReportCommentData>,
    private val mcontext: Context) : BaseQuickAdapter<ReportCommentData,BaseViewHolder>(R.layout.item_comment,data) {

    private var deleteLisener:((Int)->Unit)? = null

    /**
     * These are segment type tags. Any segment whose type is not CONTENT_TYPE_TEXT takes the
     * mention branch below.
     */
    private val CONTENT_TYPE_TEXT = "text"
    private val CONTENT_TYPE_AT = "at"

    override fun convert(helper: BaseViewHolder, item: ReportCommentData) {
        val tvContent = helper.getView<EmojiTextView>(com.kunteng.eye.R.id.tv_content)
        val builder  = SpannableStringBuilder()
        for (data in item.contentInfo){
            // Example: a text segment 'hi ' followed by a mention whose userId maps to 'Ann' gives
            // 'hi @Ann', with '@Ann' in blue.
            val spannableString= if(data.type==CONTENT_TYPE_TEXT){
                SpannableString(data.content).apply {
                    setSpan(ForegroundColorSpan(Color.rgb(51,51,51)),0,data.content.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }else{
                // If the userId is missing from relationUserMap, the mention shows as a bare '@'
                // instead of failing.
                SpannableString("@"+(item.relationUserMap[data.userId]?:"")).apply {
                    setSpan(ForegroundColorSpan(Color.rgb(46,137,250)),0,length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            builder.append(spannableString)
        }
        tvContent.text = builder

        helper.setText(com.kunteng.eye.R.id.tv_name,item.nameMap[item.creator])
        helper.setText(com.kunteng.eye.R.id.tv_date,DateUtils.longToString(item.createdTime,"yyyy-MM-dd HH:mm:ss"))
        // Visibility is set on every bind, because a recycled row would otherwise keep the
        // previous comment's state.
        val rlDelete = helper.getView<RelativeLayout>(R.id.rl_delete)
        rlDelete.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                // layoutPosition is read at click time, so the index matches where the row is now,
                // not where it was when bound.
                deleteLisener?.invoke(helper.layoutPosition)
            }
        })
        // Only the comment's author or a super admin may delete it
        rlDelete.visibility = if(item.creator==DataManager.instance.loginResp?.userId ||(DataManager.instance.loginResp?.roles?.indexOf("SUPER_ADMIN")?:-1)>=0){
            View.VISIBLE
        }else{
            View.GONE
        }

        val imageView = helper.getView<ImageView>(com.kunteng.eye.R.id.iv_head)
        Glide.with(mcontext).load(item.favicon).apply(
            RequestOptions.bitmapTransform(
                CircleCrop()
            )
        ).into(imageView)
    }


    /**
     * The Int passed to the callback is the clicked row's layout position.
     */
    fun setDeleteClickLisener(lisener:((Int)->Unit)){
        this.deleteLisener = lisener
    }
}
