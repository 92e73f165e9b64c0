/*
 * Opens a list dialog of the activity's brands and stores the brand the user picks. Names are
 * built from activity.brandList in order, with a null name shown as an empty row. Dialog positions
 * therefore match list indexes.
 */
package com.norbetro.online.activity.newactivity

import android.view.View
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.dialog.ListChooseDialog

internal class BrandPickClickListener(private val activity: MemberAutoRegisterActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val mDialog = ListChooseDialog(activity)
        val string = activity.getString(R.string.str_pls_select_brand)
        mDialog.setTitleTxt(string)
        val bList = ArrayList<String>()
        activity.brandList.forEach { bList.add(it.name ?: "") }
        mDialog.setContentList(bList)
        mDialog.lis = object : ListChooseDialog.OnItemChooseListener {
            override fun onItemChoose(position: Int) {
                // The chosen position indexes brandList directly, so the list must not change
                // while the dialog is open.
                activity.currentBrand = activity.brandList[position]
                activity.findViewById<TextView>(R.id.tv_brand).text = activity.currentBrand?.name ?: ""
            }
        }
        mDialog.show()
    }
}
