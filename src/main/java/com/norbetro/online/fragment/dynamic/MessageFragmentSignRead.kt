package com.norbetro.online.fragment.dynamic

import com.norbetro.online.activity.newactivity.DynamicActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.retrofit.model.NewsModel
import com.norbetro.online.util.koToast
import kotlinx.coroutines.CoroutineScope

/**
 * @param fragment                       发起请求的消息页面
 * @param userID                         当前用户ID
 * @param bean                           当前选中云讯对象
 * @param position                       当前选中云讯位置
 * @param type                           当前选中云讯类型
 * */
fun CoroutineScope.signRead(fragment: MessageFragment, userID: String, bean: NewsModel, position: Int, type: NewsContentModel) {
    request<String> {
        loader {
            // A null msgId does not skip the call; the request goes out with an empty id.
            RetrofitManager.retrofitServiceKt.sginRead(
                userID,
                bean.msgId ?: "",
                "READ"
            )
        }
        onSuccess {
            // Set read before notifyItemChanged so the row rebound at position shows this item as
            // read; position must still index this bean.
            bean.read = true
            // The cast throws unless the fragment is attached to a DynamicActivity.
            val parentActivity = fragment.activity as DynamicActivity
            parentActivity.getUnreadTypeCount()
            fragment.businessMessageAdapter?.notifyItemChanged(position)
            fragment.accTypeClick(type)
            //设置未读消息数量
            MyApp.mContext.unReadNewsNumHandler?.obtainMessage(101)?.sendToTarget()
            //通知首页应用配置刷新
            MyApp.mContext.newHomeAppConfigHandler?.obtainMessage(101)?.sendToTarget()
        }
        onError { _, errorMsg ->
            fragment.koToast(errorMsg)
        }
    }
}
