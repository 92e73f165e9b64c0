package com.norbetro.online.dialog

import android.content.Context

/**
 * 确认对话框: shows a CommonDialog with a title and a message and reports which button was pressed
 * (LEFT: cancel, RIGHT: confirm). comfirm closes the dialog after either button; with comfirm2 the
 * callback gets the dialog and closes it itself.
 */
class MyDialog {

    fun interface SureCallback {
        fun onClick(tag: Int)

        val LEFT: Int get() = MyDialog.LEFT
        val RIGHT: Int get() = MyDialog.RIGHT

        companion object {
            const val LEFT = MyDialog.LEFT
            const val RIGHT = MyDialog.RIGHT
        }
    }

    fun interface SureCallback2 {
        fun onClick(tag: Int, dialog: CommonDialog)

        val LEFT: Int get() = MyDialog.LEFT
        val RIGHT: Int get() = MyDialog.RIGHT

        companion object {
            const val LEFT = MyDialog.LEFT
            const val RIGHT = MyDialog.RIGHT
        }
    }

    companion object {
        const val LEFT = 0
        const val RIGHT = 1

        /**
         * @param cancelable whether back or a touch outside closes it
         * @param showLeft whether the cancel button shows
         * @param showRight whether the confirm button shows
         */
        @JvmStatic
        @JvmOverloads
        fun comfirm(context: Context?, title: String?, content: String?, callback: SureCallback,
                    cancelable: Boolean = true, showLeft: Boolean = true, showRight: Boolean = true): CommonDialog {
            val dialog = build(context!!, title, content, cancelable, showLeft, showRight)
            dialog.onButtonClick = { tag ->
                dialog.closeDialog()
                callback.onClick(tag)
            }
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun comfirm2(context: Context, title: String?, content: String?, callback: SureCallback2): CommonDialog {
            val dialog = build(context, title, content, true, true, true)
            dialog.onButtonClick = { tag -> callback.onClick(tag, dialog) }
            dialog.show()
            return dialog
        }

        private fun build(context: Context, title: String?, content: String?, cancelable: Boolean,
                          showLeft: Boolean, showRight: Boolean): CommonDialog {
            val dialog = CommonDialog(context)
            dialog.setTitleTxt(title)
            dialog.setContentTxt(content)
            dialog.setCancelable(cancelable)
            dialog.setButtonsVisible(showLeft, showRight)
            return dialog
        }
    }
}
