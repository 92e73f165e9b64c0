/*
 * Closes the wait dialog. On a successful response it stores the enable flag in AppConfig and
 * starts the new shop task; otherwise it shows a toast.
 */
package com.norbetro.online.activity.newactivity

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.config.AppConfig
import com.norbetro.online.model.CustomizedConfig
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.ToastUtils

internal class CheckCustomizedConfigResultUi(val outer: CheckCustomizedConfigAsync, val resp: CommonResp<CustomizedConfig>?, val customizedConfig: Boolean) : Function1<NewTaskDetailsActivity, Unit> {
    override fun invoke(it: NewTaskDetailsActivity) {
        outer.activity.cancelDialog()
        // 获取到客制化配置
        if (resp != null && resp.isSucceed) {
            AppConfig.customizedConfig = customizedConfig
            // 开启任务
            outer.activity.gotoNewSpotShop()
        } else {
            // The server's errorDescription is used when present. A null resp or an empty
            // description falls back to the generic request-error string.
            if (TextUtils.isEmpty(resp?.errorDescription)) {
                ToastUtils.show(outer.activity, outer.activity.getString(R.string.str_request_error))
            } else {
                ToastUtils.show(outer.activity, resp?.errorDescription)
            }
        }
    }
}
