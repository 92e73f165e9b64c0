/*
 * Keeps a set of listeners and calls storeStatusChanged on each in notifyChanged; as a HashSet,
 * duplicate registrations are ignored and call order is unspecified.
 */
package com.norbetro.online.manager

/**
 * 门店状态变更通知
 */
object StoreStatusNotifier{

    private var lisSet = HashSet<OnStoreStatusChanged>()

    interface OnStoreStatusChanged{
        fun storeStatusChanged()
    }

    fun registerNotify(ls:OnStoreStatusChanged){
        lisSet.add(ls)
    }

    fun notifyChanged(){
        for (changed in lisSet) {
            changed.storeStatusChanged()
        }
    }

    fun unRegisterNotify(ls:OnStoreStatusChanged){
        lisSet.remove(ls)
    }

}
