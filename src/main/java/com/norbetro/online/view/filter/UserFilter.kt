/*
 * User filter that keeps the chosen people as CommonListNode entries. The row shows a count, a
 * single name or the placeholder, getUserSelectorFilterParam passes the chosen ids on in a
 * SelectorRequestEvent, and resetData empties the list.
 */
package com.norbetro.online.view.filter

import android.content.Context

import com.norbetro.online.R
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.constant.VideoGalleryFilterType
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.common.CommonListNode

class UserFilter : BasicFilter() {
    val userList = ArrayList<CommonListNode>()

    override fun getFilterType(): VideoGalleryFilterType {
        return VideoGalleryFilterType.FILTER_USER
    }

    override fun getLeftTxt(ctx: Context): String {
        return ctx.getString(R.string.choose_person)
    }

    override fun getRightTxt(ctx: Context): String {
        val size = userList.size
        // Example: two users give the str_count_of_person format filled with 2, and one user gives
        // its nodeName, or "" if that is null.
        return if (size > 1) {
            //已选择多个人
            String.format(ctx.getString(R.string.str_count_of_person), size)
        } else if (size == 1) {
            //已选择单人
            userList[0].nodeName ?: ""
        } else {
            //未选择
            getDefaultRight(ctx)
        }
    }

    /**
     * 获取筛选参数
     */
    fun getUserSelectorFilterParam(): SelectorRequestEvent {
        val filterList = ArrayList<String>()
        for (user in userList) {
            // A null nodeId becomes "", so the id list keeps one entry per chosen user, in list
            // order.
            filterList.add(user.nodeId ?: "")
        }
        return SelectorRequestEvent(SelectorRequestParam(filterList, UserSelectorActivity.UserSlectorFilterParam()))
    }

    override fun resetData() {
        userList.clear()
    }
}
