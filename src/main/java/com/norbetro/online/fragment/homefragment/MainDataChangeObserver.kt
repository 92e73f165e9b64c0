/*
 * Callback for store-device changes; the empty default makes overriding optional.
 */
package com.norbetro.online.fragment.homefragment

interface MainDataChangeObserver {
    fun onStoreDeviceChange() {}

}
