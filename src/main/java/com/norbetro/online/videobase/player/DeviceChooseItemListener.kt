/*
 * Applies a pick from the device dialog: the index is stored as currentPosi before switchDevice is
 * called, then the dialog closes.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.widget.CommonListChooseDialog

class DeviceChooseItemListener(
    private val dialog: CommonListChooseDialog,
    private val fragment: VideoCombineFragmentV2
) : CommonListChooseDialog.OnItemChooseListener {
    override fun onItemChoose(position: Int) {
        fragment.currentPosi = position
        fragment.switchDevice()
        dialog.dismiss()
    }
}
