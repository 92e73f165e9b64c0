/*
 * Renders each NewRePortDetailsModel of a shop report as an item_newshopreportdetails row with
 * three optional sections: template name, photo grid and remark. Each section is shown when its
 * data is present and set to GONE otherwise, so every bind sets the visibility of all three. Views
 * are cached in an ItemHolder stored in the row's tag. setData replaces the list but leaves the
 * refresh to the caller.
 */
package com.norbetro.online.adapter.newadpter

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity
import com.norbetro.online.model.GridshowModel
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.widget.RePortGridView

class NewShopReportDetailsAdapter(
    private val context: Activity,
    private var itemList: ArrayList<NewShopReportDetailsActivity.NewRePortDetailsModel>
) : BaseAdapter() {

    fun setData(itemList: ArrayList<NewShopReportDetailsActivity.NewRePortDetailsModel>) {
        this.itemList = itemList
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int{
        return itemList.size
    }

    inner class ItemHolder {
        var view_remark: LinearLayout? = null
        var tv_grade: TextView? = null
        var mGrid_view: RePortGridView? = null
        var tv_idrea: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val mHoler: ItemHolder
        if (convertView == null) {
            mHoler = ItemHolder()
            convertView = parent?.adapterInflate(R.layout.item_newshopreportdetails)
            mHoler.view_remark = convertView?.findViewById(com.kunteng.eye.R.id.view_remark)
            mHoler.tv_grade = convertView?.findViewById(R.id.tv_grade)
            mHoler.mGrid_view = convertView?.findViewById(R.id.mGrid_view)
            mHoler.tv_idrea = convertView?.findViewById(R.id.tv_idrea)
            convertView?.tag = mHoler
        } else {
            mHoler = convertView.tag  as ItemHolder
        }
        // There is no try/catch here, so a position outside itemList throws.
        val dayReportGradeModel = itemList[position]
        //项目名称
        if (dayReportGradeModel.templatename != null && !TextUtils.isEmpty(
                dayReportGradeModel.templatename
            )
        ) {
            mHoler.tv_grade?.visibility = View.VISIBLE
            mHoler.tv_grade?.text = dayReportGradeModel.templatename
        } else {
            mHoler.tv_grade?.visibility = View.GONE
        }

        //图片
        if (dayReportGradeModel.mPics != null && dayReportGradeModel.mPics!!.size > 0) {
            mHoler.mGrid_view?.visibility = View.VISIBLE
            // Two parallel lists are built: every picture becomes a grid cell, even with a null
            // imagePath, but only non-null paths go into the photo list. Example: paths [a, null,
            // b] give three cells and photos [a, b], so cell and photo indexes differ after a
            // null.
            val mMstatusModelList = java.util.ArrayList<GridshowModel>()
            val mPhotoList = java.util.ArrayList<String>()
            for (model in dayReportGradeModel.mPics!!) {
                val gridshowModel = GridshowModel()
                gridshowModel.iconUrl = model.imagePath
                mMstatusModelList.add(gridshowModel)
                if (model.imagePath != null) {
                    mPhotoList.add(model.imagePath!!)
                }
            }
            mHoler.mGrid_view?.setData(mMstatusModelList)
            // The grid gets the Activity and the photo list so that a tapped cell can open the
            // photos.
            mHoler.mGrid_view?.setonItemClick(context, mPhotoList)
        } else {
            mHoler.mGrid_view?.visibility = View.GONE
        }

        //备注
        if (dayReportGradeModel.remark != null && !TextUtils.isEmpty(dayReportGradeModel.remark)) {
            mHoler.view_remark?.visibility = View.VISIBLE
            mHoler.tv_idrea?.text = dayReportGradeModel.remark
        } else {
            mHoler.view_remark?.visibility = View.GONE
        }
        return convertView!!
    }
}
