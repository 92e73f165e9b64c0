/*
 * Binds ShopTourDetailModel items to the same item_newtasklist row. The status label is hidden for
 * unknown statuses, and only an expired task gets a warning. The time line joins an execution date
 * range with a time range. The delete icon appears for main tasks only, to the creator or a super
 * admin. Deletion follows a confirming MessageDialog, which hands the row's adapter position to
 * the listener set through setOnDeleteClickListener.
 */
package com.norbetro.online.adapter.tasklist

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.emoji.widget.EmojiTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.dialog.MessageDialog
import com.norbetro.online.model.tasklist.ShopTourDetailModel
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.widget.StateTextView

import org.jetbrains.anko.textColor

class ShopTourTaskAdapterV2(taskData: List<ShopTourDetailModel>, ctx: Context) : BaseQuickAdapter<ShopTourDetailModel, BaseViewHolder>(R.layout.item_newtasklist, taskData) {

    private val context = ctx
    private var deleteListener: ((Int) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: ShopTourDetailModel) {
        val tvName = holder.getView<EmojiTextView>(R.id.tv_name)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        val tvState = holder.getView<TextView>(R.id.tv_state)
        val ivDelete = holder.getView<ImageView>(R.id.iv_delete)
        val tvLabel = holder.getView<StateTextView>(R.id.stv_task)

        tvName.text = item.name

        // Reset on every bind because the else branch below hides the label. Without this reset, a
        // recycled row that once held an unknown status would stay hidden for a valid one.
        tvLabel.visibility = View.VISIBLE
        when (item.status) {
            "TODO" -> tvLabel.setState(0)
            "PROCESSING" -> tvLabel.setState(1)
            "FINISH" -> tvLabel.setState(2)
            else -> tvLabel.visibility = View.GONE

        }

        // Only IS_EXPIRED raises a warning. Any other expiredStatus, ABOUT_TO_EXPIRE included,
        // gets the neutral colour with tvState hidden.
        when (item.status) {
            "TODO", "PROCESSING" -> when (item.expiredStatus) {
                "IS_EXPIRED" -> {
                    tvState.visibility = View.VISIBLE
                    tvTime.textColor = context.resources.getColor(R.color.txt_color_f15252)
                    tvState.textColor = context.resources.getColor(R.color.txt_color_f15252)
                    tvState.text = context.resources.getString(R.string.state_have_expired)
                }

                else -> {
                    tvState.visibility = View.GONE
                    tvTime.textColor = context.resources.getColor(R.color.text_explain_color)
                    tvState.textColor = context.resources.getColor(R.color.text_explain_color)
                }
            }
            else -> {
                tvState.visibility = View.GONE
                tvTime.textColor = context.resources.getColor(R.color.text_explain_color)
                tvState.textColor = context.resources.getColor(R.color.text_explain_color)
            }
        }

        // Both conditions must hold: the user is the creator or a super admin, and the item is a
        // main task. A super admin therefore sees no icon on a task that is not a main task.
        ivDelete.visibility = if ((item.creator == SPHelper.getStringValue("USERID") || LoginHelper.getInstance().getIsSuperAdmin()) && item.mainTask) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Builds "dateStart~dateEnd HH:mm~HH:mm", with only the start date falling back to a dash.
        // substring(0, 5) keeps the first five characters of each time, so 09:30:00 and 18:00:00
        // give 09:30~18:00.
        val stringBuilder = StringBuilder()
        stringBuilder.append(item.executeDateStart ?: "-")
                .append("~")
                .append(item.executeDateEnd)
        stringBuilder.append(" ")
                .append("${item.executeTimeStart?.substring(0, 5)}~${item.executeTimeEnd?.substring(0, 5)}")
        tvTime.text = stringBuilder.toString()

        ivDelete.setOnClickListener {
            val dialog = MessageDialog(context)
            dialog.setTitle(context.resources.getString(R.string.txt_hint)).setMsgContent(context.resources.getString(R.string.txt_isdelete_task)).setConfirmClickListener {
                // The position is taken at confirm time, so it reflects any rows removed since
                // this one was bound.
                deleteListener?.invoke(holder.adapterPosition)
            }.show()
        }

    }


    fun setOnDeleteClickListener(listener: (Int) -> Unit) {
        this.deleteListener = listener
    }
}
