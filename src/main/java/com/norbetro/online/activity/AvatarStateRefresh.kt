/*
 * Suspending wrapper that asks the DataManager singleton to refresh avatar state.
 */
package com.norbetro.online.activity

import com.norbetro.online.data.DataManager

internal suspend fun refreshAvatarStates() {
    DataManager.getInstance().refreshAvatarState()
}
