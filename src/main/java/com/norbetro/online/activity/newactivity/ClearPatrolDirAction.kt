/*
 * Runs FileHelper.clearPatrolDir as an Anko async block for NewSpotShopActivity and does no
 * UI-thread work afterwards.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.util.FileHelper

import org.jetbrains.anko.AnkoAsyncContext

internal object ClearPatrolDirAction : (AnkoAsyncContext<NewSpotShopActivity>) -> Unit {
    override fun invoke(activity: AnkoAsyncContext<NewSpotShopActivity>) {
        FileHelper.clearPatrolDir()
    }
}
