/*
 * Suspending wrapper that hands the avatar state refresh to the DataManager singleton.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.data.DataManager

internal suspend fun refreshAvatarStateSuspend() {
    DataManager.getInstance().refreshAvatarState()
}
