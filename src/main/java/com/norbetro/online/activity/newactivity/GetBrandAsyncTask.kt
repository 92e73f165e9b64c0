/*
 * Fetches the BRAND entries on a background thread into the activity's brandList, then lets
 * GetBrandUiHandler pick a default on the UI thread.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.RetrofitManager
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class GetBrandAsyncTask(val activity: ToStoreInformRegisterActivity) : Function1<AnkoAsyncContext<ToStoreInformRegisterActivity>, Unit> {
    override fun invoke(receiver: AnkoAsyncContext<ToStoreInformRegisterActivity>) {
        val call = RetrofitManager.getRetrofitService().getAreaByType("BRAND")
        try {
            activity.brandList.clear()
            // A null body gives an empty list. If an exception follows clear(), the list stays
            // empty and the UI step still runs.
            activity.brandList.addAll(call.execute().body() ?: emptyList())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        receiver.uiThread(GetBrandUiHandler(this))
    }
}
