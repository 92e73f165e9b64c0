/*
 * Binds each TaskListModel to an item_newtasklist row. The row shows the name, a status label, a
 * time-range line coloured by expiredStatus, and a delete icon that only the task's creator sees.
 * Tapping the icon opens a MessageDialog. Its confirm button passes the row's adapter position to
 * the callback set through setOnDeleteClickListener, so removing the task is left to whoever owns
 * the adapter.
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
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.widget.StateTextView

import org.jetbrains.anko.textColor

class ShopTourTaskAdapter(taskData: List<TaskListModel>, ctx: Context) : BaseQuickAdapter<TaskListModel, BaseViewHolder>(R.layout.item_newtasklist, taskData) {

    private val context = ctx
    /**
     * Null until setOnDeleteClickListener is called; confirming a delete before then does nothing,
     * because the call goes through ?.invoke.
     */
    private var deleteListener: ((Int) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: TaskListModel) {
        val tvName = holder.getView<EmojiTextView>(R.id.tv_name)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        val tvState = holder.getView<TextView>(R.id.tv_state)
        val ivDelete = holder.getView<ImageView>(R.id.iv_delete)
        val tvLabel = holder.getView<StateTextView>(R.id.stv_task)


        tvName.text = item.name

        when (item.status) {
            "TODO" -> tvLabel.setState(0)
            "PROCESSING" -> tvLabel.setState(1)
            "FINISH" -> tvLabel.setState(2)
        }

        // Each branch sets both text colours and tvState's visibility, so a recycled row carries
        // no warning colour from an earlier item. tvState's text is only written when it is shown,
        // and a finished task never shows an expiry warning.
        when (item.status) {
            "TODO", "PROCESSING" -> when (item.expiredStatus) {
                "IS_EXPIRED" -> {
                    tvTime.textColor = context.resources.getColor(R.color.txt_color_f15252)
                    tvState.visibility = View.VISIBLE
                    tvState.textColor = context.resources.getColor(R.color.txt_color_f15252)
                    tvState.text = context.resources.getString(R.string.state_have_expired)
                }
                "ABOUT_TO_EXPIRE" -> {
                    tvTime.textColor = context.resources.getColor(R.color.txt_color_ffaa06)
                    tvState.visibility = View.VISIBLE
                    tvState.textColor = context.resources.getColor(R.color.txt_color_ffaa06)
                    tvState.text = context.resources.getString(R.string.state_about_expire)
                }
                else -> {
                    tvTime.textColor = context.resources.getColor(R.color.text_explain_color)
                    tvState.visibility = View.GONE
                    tvState.textColor = context.resources.getColor(R.color.text_explain_color)
                }
            }
            "FINISH" -> {
                tvTime.textColor = context.resources.getColor(R.color.text_explain_color)
                tvState.visibility = View.GONE
                tvState.textColor = context.resources.getColor(R.color.text_explain_color)
            }
            else -> {
                tvTime.textColor = context.resources.getColor(R.color.text_explain_color)
                tvState.visibility = View.GONE
                tvState.textColor = context.resources.getColor(R.color.text_explain_color)
            }
        }

        // Compares the creator with the user id stored in preferences under USERID. Any mismatch
        // hides the icon, so the view is reset on every bind.
        if (item.creator == SPHelper.getStringValue("USERID")) {
            ivDelete.visibility = View.VISIBLE
        } else {
            ivDelete.visibility = View.GONE
        }

        tvTime.text = "-"
        val startTime = item.expectStartTime?.let { getYearMonth(it) }
        val endTime = item.expectFinishTime?.let { getYearMonth(it) }

        // Each missing date becomes a dash on its own side. For example, a start date with a null
        // finish time gives "<start>~-", and two nulls give "-~-".
        tvTime.text = "${startTime ?: "-"}~${endTime ?: "-"}"


        ivDelete.setOnClickListener {
            val dialog = MessageDialog(context)
            dialog.setTitle(context.resources.getString(R.string.txt_hint)).setMsgContent(context.resources.getString(R.string.txt_isdelete_task)).setConfirmClickListener {
                // adapterPosition is read when the user confirms, not captured at bind time, so
                // the index follows the row's current place in the list even after earlier rows
                // were removed.
                deleteListener?.invoke(holder.adapterPosition)
            }.show()
        }

    }


    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnDeleteClickListener(listener: (Int) -> Unit) {
        this.deleteListener = listener
    }
}
