/*
 * Runs on the UI thread after the share upload. On success it opens a share panel with a web link
 * built from the returned id; otherwise it shows an error toast. In both cases it then closes the
 * progress dialog.
 */
package com.norbetro.online.activity.newactivity

import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.koToast

class AddShareUiLambda(val activity: NewShopReportDetailsActivity,val err:Boolean,val commonResp: CommonResp<*>?):Function1<NewShopReportDetailsActivity,Unit>{
    override fun invoke(p1: NewShopReportDetailsActivity) {
        if (err) {
            val id = commonResp?.data as String?
            val finalId = id?.replace("\"", "")
            val image = UMImage(activity, R.mipmap.share_icon)
            val web = UMWeb("http://share.shop-patrol.example:80/#/patrol-detail?id=" + finalId)
            web.title = activity.resources.getString(R.string.str_inspection_report)//标题
            web.setThumb(image)  //缩略图
            web.description = activity.mShopReportModel?.name//描述
            ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.DINGTALK)
                    .withMedia(web)
                    .setCallback(activity.shareListener)//回调监听器
                    .open()

        } else {
            var msg = commonResp?.errorDescription
            // Falls back to the generic failure text when the description is null, empty, or the
            // literal string "null".
            if ("null" == msg || msg.isNullOrEmpty())
                msg = activity.resources.getString(R.string.txt_share_faild)
            activity.koToast(msg.toString())
        }
        activity.cancleDialog()
    }
}
