package com.norbetro.online.fragment.homefragment

import android.view.View
import com.norbetro.online.R
import com.norbetro.online.dialog.MessageDialog

/**
 * The delete button of the report list: asks for confirmation, then deletes the checked reports.
 */
internal class DeleteClickListener(private val fragment: OnceShopReportFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        MessageDialog(fragment.requireContext())
            .setTitle(fragment.getString(R.string.txt_sure_delete))
            .setHintContent(fragment.getString(R.string.txt_delete_tips))
            .setConfirmClickListener { fragment.deleteSelectedReports() }
            .show()
    }
}
