/*
 * Fetches face image analysis for an id in the background and uses it to fill gaps in the
 * activity's member details on the UI thread. Only sex, age and birthday that are still null are
 * set, so values already present are kept. setData then refreshes the form.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.MemberAnaModel
import com.norbetro.online.util.stringToLong
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class MemberAnaFetchTask(private val activity: MemberAutoRegisterActivity, private val id: String): (AnkoAsyncContext<MemberAutoRegisterActivity>) -> Unit {

    override fun invoke(ctx: AnkoAsyncContext<MemberAutoRegisterActivity>) {
        // Starting with an empty response means a failed call still reaches the UI step, and
        // setData still runs.
        var retVal: CommonResp<MemberAnaModel> = CommonResp()

        val service = (RetrofitManager.memberService)
        val call = service.getFaceImgAnalyze(id)
        try {
            retVal = RetrofitManager.transFormer(call?.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ctx.uiThread {
            val data = retVal.data
            if (activity.memberDetails?.sex == null)
                activity.memberDetails?.sex = data?.sexType
            if (activity.memberDetails?.age == null)
                // Age is stored as text; for example, 35 becomes "35".
                activity.memberDetails?.age = data?.age?.let { "$it" }
            if (activity.memberDetails?.birthday == null)
                // A missing birthday is passed as an empty string. Any parse exception is caught
                // here so setData is still reached.
                try {
                    activity.memberDetails?.birthday = stringToLong(data?.birthday ?: "", "yyyy-MM-dd")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            activity.setData()
        }
    }
}
