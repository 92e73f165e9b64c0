/*
 * Stores the chosen brand's uuid and shows its name, using position as an index into brandList, so
 * that list must not change while the dialog is open.
 */
package com.norbetro.online.activity.newactivity

import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.dialog.ListChooseDialog

internal class BrandItemChooseListener(private val outer: BrandClickListener) : ListChooseDialog.OnItemChooseListener {
    override fun onItemChoose(position: Int) {
        outer.activity.currentBrandId = outer.activity.brandList[position].uuid
        outer.activity.findViewById<TextView>(R.id.tv_brand).text = outer.activity.brandList[position].name
    }
}
