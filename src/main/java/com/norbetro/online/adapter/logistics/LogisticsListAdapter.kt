/*
 * Binds each LogisticsItemBean into a logistics_item_lay row through BaseQuickAdapter's convert
 * callback. It copies the five text fields into their text views, picks a tag icon and loads the
 * picture with a default icon. Tapping the picture opens PhotoViewActivity on that one URL.
 */
package com.norbetro.online.adapter.logistics

import android.app.Activity
import android.text.TextUtils
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.util.commonImgLoad

class LogisticsListAdapter(itemList: MutableList<LogisticsItemBean>) : BaseQuickAdapter<LogisticsItemBean, BaseViewHolder>(R.layout.logistics_item_lay,itemList) {
    override fun convert(helper: BaseViewHolder?, item: LogisticsItemBean?) {
        if(helper == null || item==null){
            return
        }
        helper!!.setText(R.id.tv_1,item!!.dealNO)
        helper.setText(R.id.tv_2,item.type)
        helper.setText(R.id.tv_3,item.dateStr)
        helper.setText(R.id.tv_4,item.storeOrOther)
        helper.setText(R.id.status_tv,item.statusStr)
        helper.setImageResource(R.id.image_icon,if(item.tagStatus) R.drawable.tag_red else R.drawable.tag_white)
        mContext.commonImgLoad(helper.getView(R.id.iv_iamge),item.picUrl,false,R.mipmap.cashier_defalt_icon)

        // A new listener is set on every bind and replaces the one left from the row's previous
        // item, so a tap always uses the current item.
        helper.getView<View>(R.id.iv_iamge).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A null or empty picUrl makes the tap do nothing.
                if(!TextUtils.isEmpty(item.picUrl)){
                    // The cast requires the adapter's context to be an Activity; index 0 selects
                    // the only photo in the one-element list.
                    PhotoViewActivity.gotoPhotoView(mContext as Activity,0,ArrayList(arrayListOf(item.picUrl?:"")))
                }
            }
        })
    }

}
