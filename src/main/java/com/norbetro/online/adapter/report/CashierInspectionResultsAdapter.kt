/*
 * Renders one status row (label text and colour, dot drawable, and name) for items of three model
 * types, choosing the branch by the item's runtime type. Node and SystemResult are judged by
 * reportRectifyResult, where only "NO_PROBLEM" counts as normal. PosAbnormalInfo is judged by
 * status, where only "NORMAL" counts as normal. Any other value, including null, gets the abnormal
 * label, app_red and the red dot. Items of any other type leave the three views as they were.
 */
package com.norbetro.online.adapter.report

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.Node
import com.norbetro.online.retrofit.model.PosAbnormalInfo
import com.norbetro.online.retrofit.model.SystemResult
import org.jetbrains.anko.textColor

/** 收银验货结果 Adapter */
class CashierInspectionResultsAdapter<T>(data: MutableList<out T>, context: Context) : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_maunual_result, data) {

    /**
     * Keeps the constructor's context for ContextCompat colour and drawable lookups, since a plain
     * constructor parameter is not visible inside convert.
     */
    private val mcontext = context


    /**
     * helper is nullable, so every view lookup is null-safe and a null holder leaves nothing to
     * update.
     */
    override fun convert(helper: BaseViewHolder?, item: T) {
        val stateTv: TextView? = helper?.getView(R.id.tag)
        val abnormalitiesTv: TextView? = helper?.getView(R.id.name)
        val dotView: View? = helper?.getView(R.id.dot_view)
        when(item) {
            is Node -> {
                item.run {
                    // Only the Node branch is guarded on context being non-null. The SystemResult
                    // and PosAbnormalInfo branches run without that check.
                    context?.run {
                        // For example, "NO_PROBLEM" gives the normal label, theme_color and the
                        // blue dot, while "" or null fall to else and get the abnormal label,
                        // app_red and the red dot.
                        when(reportRectifyResult) {
                            "NO_PROBLEM" -> {
                                stateTv?.run {
                                    text = context.getString(R.string.normal_state)
                                    textColor = ContextCompat.getColor(mcontext, R.color.theme_color)
                                }
                                dotView?.background = ContextCompat.getDrawable(mcontext, R.drawable.circle_blue_new)
                            }
                            else -> {
                                stateTv?.run {
                                    text = context.getString(R.string.abnormal_state)
                                    textColor = ContextCompat.getColor(mcontext, R.color.app_red)
                                }
                                dotView?.background = ContextCompat.getDrawable(mcontext, R.drawable.circle_red)
                            }
                        }
                        abnormalitiesTv?.text = name
                    }
                }
            }
            is SystemResult -> {
                item.run {
                    // Same rule as the Node branch: only "NO_PROBLEM" is treated as normal.
                    when(reportRectifyResult) {
                        "NO_PROBLEM" -> {
                            stateTv?.run {
                                text = context.getString(R.string.normal_state)
                                textColor = ContextCompat.getColor(mcontext, R.color.theme_color)
                            }
                            dotView?.background = ContextCompat.getDrawable(mcontext, R.drawable.circle_blue_new)
                        }
                        else -> {
                            stateTv?.run {
                                text = context.getString(R.string.abnormal_state)
                                textColor = ContextCompat.getColor(mcontext, R.color.app_red)
                            }
                            dotView?.background = ContextCompat.getDrawable(mcontext, R.drawable.circle_red)
                        }
                    }
                    abnormalitiesTv?.text = name
                }
            }
            is PosAbnormalInfo -> {
                item.run {
                    // "NORMAL" is also the status CashierInspectionRecordAdapter gives its
                    // placeholder, so a record without abnormal items shows one normal row.
                    when(status) {
                        "NORMAL" -> {
                            stateTv?.run {
                                text = context.getString(R.string.normal_state)
                                textColor = ContextCompat.getColor(mcontext, R.color.theme_color)
                            }
                            dotView?.background = ContextCompat.getDrawable(mcontext, R.drawable.circle_blue_new)
                        }
                        else -> {
                            stateTv?.run {
                                text = context.getString(R.string.abnormal_state)
                                textColor = ContextCompat.getColor(mcontext, R.color.app_red)
                            }
                            dotView?.background = ContextCompat.getDrawable(mcontext, R.drawable.circle_red)
                        }
                    }
                    // The placeholder's ruleName is "", so its row shows only the normal label and
                    // dot.
                    abnormalitiesTv?.text = ruleName
                }
            }
        }
    }

}
