/*
 * Takes the name typed into a KotSetPrepointDialog, hands it to the fragment's setMyPreset, then
 * closes the dialog.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.widget.KotSetPrepointDialog

class AddPresetNameCallback internal constructor(
    private val dialog: KotSetPrepointDialog,
    private val fragment: VideoBaseFragmentV2,
    private val currentEmptyIndex: Int
) : KotSetPrepointDialog.PresetNameCallback {
    override fun onPreset(str: String) {
        fragment.setMyPreset(str)
        // Dismissal comes after setMyPreset returns.
        dialog.dismiss()
    }
}
