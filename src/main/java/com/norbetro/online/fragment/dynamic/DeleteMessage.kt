/*
 * Deletes the checked messages of the fragment's current tab through a request run in the given
 * scope. The loader picks the list by type, collects the checked items and their ids, and calls
 * the matching delete endpoint. On success, those same items leave the local list, the adapter
 * refreshes, the count drops, and two app handlers get message 101. A wait dialog covers the
 * request, and errors are toasted.
 */
package com.norbetro.online.fragment.dynamic

import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.koToast
import kotlinx.coroutines.CoroutineScope

fun MessageFragment.deleteMessage(scope: CoroutineScope) {
    // Filled inside the loader and read again in onSuccess, so the local removal matches exactly
    // what was sent to the server.
    val deleteList: ArrayList<String> = ArrayList()
    val deleteModelList: ArrayList<Any> = ArrayList()
    scope.request<String> {
        loader {
            val retrofitServiceKt = RetrofitManager.retrofitServiceKt
            // Type 1 is business, 2 is device, and any other value is management; onSuccess must
            // branch the same way.
            when (type) {
                1 -> {
                    for (i in businessMessageData) {
                        if (i.isChecked) {
                            deleteModelList.add(i)
                            // A null uuid is sent as an empty string rather than skipped.
                            deleteList.add(i.uuid ?: "")
                        }
                    }
                    retrofitServiceKt.deleteBusinessMessage(deleteList)
                }
                2 -> {
                    for (i in deviceMessageData) {
                        if (i.isChecked) {
                            deleteModelList.add(i)
                            deleteList.add(i.id ?: "")
                        }
                    }
                    retrofitServiceKt.deleteDeviceMessage(deleteList)
                }
                else -> {
                    for (i in managementMessageData) {
                        if (i.isChecked) {
                            deleteModelList.add(i)
                            deleteList.add(i.id ?: "")
                        }
                    }
                    retrofitServiceKt.deleteManagementMessage(deleteList)
                }
            }
        }
        onStart { showWaitDialog() }
        onSuccess {
            when (type) {
                1 -> {
                    businessMessageData.removeAll(deleteModelList)
                    businessMessageAdapter?.notifyDataSetChanged()
                }
                2 -> {
                    deviceMessageData.removeAll(deleteModelList)
                    deviceMessageAdapter?.notifyDataSetChanged()
                }
                else -> {
                    managementMessageData.removeAll(deleteModelList)
                    managementMessageAdapter?.notifyDataSetChanged()
                }
            }
            // Lowers the count by the number of items removed; for example, 10 messages with 3
            // checked gives 7.
            updataMessageNum(messageNum - deleteModelList.size)
            koToast(getString(R.string.delete_success))
            (MyApp.mContext.unReadNewsNumHandler)?.obtainMessage(101)?.sendToTarget()
            (MyApp.mContext.newHomeAppConfigHandler)?.obtainMessage(101)?.sendToTarget()
        }
        onError { _: Int, errorMsg: String -> koToast(errorMsg) }
        // Dismisses the dialog shown in onStart.
        onComplete { cancleDialog() }
    }
}
