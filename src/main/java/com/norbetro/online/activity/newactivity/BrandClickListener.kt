/*
 * Opens a single-choice dialog that lists the loaded brands by name, and BrandItemChooseListener
 * handles the pick.
 */
package com.norbetro.online.activity.newactivity

import android.view.View
import com.norbetro.online.R
import com.norbetro.online.dialog.ListChooseDialog

internal class BrandClickListener(val activity: ToStoreInformRegisterActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        val dialog = ListChooseDialog(activity)
        dialog.setTitleTxt(activity.getString(R.string.str_pls_select_brand))
        // A null name shows as a blank row, so dialog positions stay aligned with brandList
        // indexes.
        val nameList = activity.brandList.map { i -> i.name ?: "" }.toList()
        dialog.setContentList(nameList)
        dialog.lis = BrandItemChooseListener(this)
        dialog.show()
    }
}
