/*
 * On success, replaces the activity's whole comment list with the response content and refreshes
 * the adapter. A failed request keeps the old list.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.model.CommentsModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer

internal class GetCommentsUi(val outer: GetCommentsAsync, val isSucceed: Boolean, val resp: CommonResp<PageListContainer<CommentsModel>>?) : Function1<NewTaskDetailsActivity, Unit> {
    override fun invoke(it: NewTaskDetailsActivity) {
        if (isSucceed) {
            // Null data or null content becomes an empty ArrayList.
            outer.activity.mCommentsModels = resp?.data?.content as ArrayList<CommentsModel>? ?: ArrayList()
            outer.activity.mNewTaskDetailsAdapter?.notifyDataSetChanged()
        }
    }
}
