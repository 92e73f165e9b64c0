/*
 * Takes the name typed into a SetPrepointDialogHorMode, hands it to the fragment's setMyPreset,
 * then closes that dialog.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.widget.SetPrepointDialogHorMode

class AddPresetNameCallbackHorMode internal constructor(
    private val dialog: SetPrepointDialogHorMode,
    private val fragment: VideoBaseFragmentV2,
    private val currentEmptyIndex: Int
) : SetPrepointDialogHorMode.PresetNameCallback {
    override fun onPreset(str: String) {
        fragment.setMyPreset(str)
        // Dismissal comes after setMyPreset returns.
        dialog.dismiss()
    }
}
