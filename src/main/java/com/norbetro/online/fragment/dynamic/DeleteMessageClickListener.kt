/*
 * Shows a MessageDialog with the delete title and hint, and calls the fragment's deleteMessage
 * only from the dialog's confirm listener, so the click by itself removes nothing.
 */
package com.norbetro.online.fragment.dynamic

import android.view.View
import com.norbetro.online.R
import com.norbetro.online.dialog.MessageDialog

/**
 * 删除消息的点击事件
 */
internal class DeleteMessageClickListener(private val fragment: MessageFragment): View.OnClickListener {
    override fun onClick(v: View) {
        //弹出提示框
        val messageDialog = MessageDialog(fragment.requireContext())
        val titleStr = fragment.getString(R.string.txt_sure_delete)
        val hintContentStr = fragment.getString(R.string.txt_delete_tips)
        messageDialog.setTitle(titleStr).setHintContent(hintContentStr).setConfirmClickListener({
            //确定删除
            fragment.deleteMessage()
        }).show()
    }
}
