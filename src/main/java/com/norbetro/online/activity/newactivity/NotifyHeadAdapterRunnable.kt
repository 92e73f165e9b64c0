/*
 * Runnable that tells the activity's mHeadAdapter, when present, its data changed.
 */
package com.norbetro.online.activity.newactivity

private class NotifyHeadAdapterRunnable(private val activity: MemberAutoRegisterActivity) : Runnable {

    override fun run() {
        activity.mHeadAdapter?.notifyDataSetChanged()
    }
}
