/*
 * Rebuilds the preset lists from an SDK callback. configList gets every preset, while
 * presetShowList and the name list passed to onConfigGet get only presets with a non-empty name,
 * in the same order.
 */
package com.norbetro.online.videobase.player

import android.text.TextUtils
import android.util.Log
import com.yd.PlayerSdk.Native.PlayerDefines
import com.norbetro.online.model.PrepointModel

fun VideoBaseFragmentV2.presetCbkOnPresetCB(infos: Array<out PlayerDefines.PresetInfo>?) {
    configList.clear()
    presetShowList.clear()
    val presetMapShow: MutableList<String> = ArrayList()
    // A null array leaves both lists empty and still reports them.
    if (infos != null) {
        for (presetInfo in infos) {
            val prepoint = PrepointModel()
            prepoint.index = presetInfo.presetNum
            prepoint.presetName = presetInfo.presetName
            configList.add(prepoint)
            if (!TextUtils.isEmpty(presetInfo.presetName)) {
                presetShowList.add(prepoint)
                presetMapShow.add(presetInfo.presetName)
            }
        }
    }
    onConfigGet(presetMapShow, configList)
    Log.e(TAG, "---onPresetCB--- presetSize:" + configList.size + ")")
}
