package com.norbetro.online.fragment.dynamic

import com.norbetro.online.activity.newactivity.DynamicActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.retrofit.model.OperationAlertModel
import kotlinx.coroutines.CoroutineScope

/**
 * @param fragment                       发起请求的消息页面
 * @param bean                           当前选中运维告警对象
 * @param position                       当前选中运维告警位置
 * */
fun CoroutineScope.signReadWithOperationAlert(fragment: MessageFragment, bean: OperationAlertModel, position: Int) {
    request<String> {
        loader {
            // A null id does not skip the call; the request goes out with an empty id.
            RetrofitManager.retrofitServiceKt.signReadWithOperationAlert(bean.id ?: "")
        }
        onSuccess {
            // Set read before notifyItemChanged so the row rebound at position shows this alert as
            // read.
            bean.isRead = true
            // The cast throws unless the fragment is attached to a DynamicActivity.
            val parentActivity = fragment.activity as DynamicActivity
            parentActivity.getUnreadTypeCount()
            fragment.managementMessageAdapter?.notifyItemChanged(position)
            //设置未读消息数量
            MyApp.mContext.unReadNewsNumHandler?.obtainMessage(101)?.sendToTarget()
            //通知首页应用配置刷新
            MyApp.mContext.newHomeAppConfigHandler?.obtainMessage(101)?.sendToTarget()
        }
    }
}
