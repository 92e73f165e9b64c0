package com.norbetro.online.activity.newactivity

/**
 * Refreshes the head adapter when run; does nothing while mHeadAdapter is null.
 */
private class NotifyHeadAdapterRunnable(private val helper: MemberAutoRegisterActivity.MyTouchHelper) : Runnable {

    override fun run() {
        helper.activity.mHeadAdapter?.notifyDataSetChanged()
    }
}
