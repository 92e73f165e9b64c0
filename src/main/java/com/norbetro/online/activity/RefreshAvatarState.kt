/*
 * Suspending function that hands the avatar state refresh to the DataManager instance.
 */
package com.norbetro.online.activity

import com.norbetro.online.data.DataManager

suspend fun refreshAvatarState(){
    DataManager.getInstance().refreshAvatarState()
}
