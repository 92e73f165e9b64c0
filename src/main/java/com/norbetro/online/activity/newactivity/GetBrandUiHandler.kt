/*
 * Preselects the first brand after loading by setting both the label and currentBrandId. It does
 * this only when no brand is shown yet and the list has entries, so a choice the user already made
 * is kept.
 */
package com.norbetro.online.activity.newactivity

import android.text.TextUtils
import android.widget.TextView
import com.norbetro.online.R

internal class GetBrandUiHandler(private val outer: GetBrandAsyncTask) : Function1<ToStoreInformRegisterActivity, Unit> {
    override fun invoke(it: ToStoreInformRegisterActivity) {
        if (TextUtils.isEmpty(outer.activity.findViewById<TextView>(R.id.tv_brand).text) && outer.activity.brandList.isNotEmpty()) {
            outer.activity.findViewById<TextView>(R.id.tv_brand).text = outer.activity.brandList[0].name
            outer.activity.currentBrandId = outer.activity.brandList[0].uuid
        }
    }
}
