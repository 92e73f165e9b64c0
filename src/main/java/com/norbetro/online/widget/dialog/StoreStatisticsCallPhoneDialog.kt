/*
 * Shows a dialog with two store contacts, the self-check person and the shop-inspection scorer,
 * each with a name and a phone number. Names are looked up in the data's nameMap, and missing
 * values show as "-". Tapping a row either calls that number or shows a toast if there is none.
 * Setup runs from init, so the context must be an Activity, since callPhone casts it.
 */
package com.norbetro.online.widget.dialog

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.view.BasePickerView
import com.norbetro.online.R
import com.norbetro.online.model.tasklist.StoreStatisticsForStore
import com.norbetro.online.permission.PermissionUtils
import com.norbetro.online.permission.request.RequestPermissions
import com.norbetro.online.util.koToast

class StoreStatisticsCallPhoneDialog(context: Context, data: StoreStatisticsForStore): BasePickerView(context) {

    private val mContext = context
    private val mData = data

    init {
        initView()
    }

    private fun initView() {
        this.setDialogOutSideCancelable(true)
        this.initViews(0)
        this.init()
        this.initEvents()
        this.setOutSideCancelable(true)
        // With a root given, inflate attaches the layout to contentContainer and returns that
        // container, so the findViewById lookups below search inside it.
        val v = LayoutInflater.from(mContext).inflate(R.layout.dialog_store_statistics_call_phone, this.contentContainer)

        val mTvSelfCheckPeople = v.findViewById<TextView>(R.id.tv_self_check_people)
        // The user id is used as the nameMap key; a missing key inserts "-" into the formatted
        // string.
        mTvSelfCheckPeople.text = String.format(mContext.getString(R.string.str_self_check_people), mData.nameMap.get(mData.selfCheckUser) ?: "-")

        val mTvSelfCheckPeoplePhone = v.findViewById<TextView>(R.id.tv_self_check_people_phone)
        mTvSelfCheckPeoplePhone.text = mData.selfCheckUserPhone ?: "-"

        val mTvShopInspectionScoringPeople = v.findViewById<TextView>(R.id.tv_shop_inspection_scoring_people)
        mTvShopInspectionScoringPeople.text = String.format(mContext.getString(R.string.str_shop_inspection_scoring_people), mData.nameMap.get(mData.patrolExecutor) ?: "-")

        val mTvShopInspectionScoringPeoplePhone = v.findViewById<TextView>(R.id.tv_shop_inspection_scoring_people_phone)
        mTvShopInspectionScoringPeoplePhone.text = mData.patrolExecutorPhone ?: "-"

        val mLlSelfCheck = v.findViewById<LinearLayout>(R.id.ll_self_check)
        mLlSelfCheck.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // isNullOrEmpty rejects both null and "", so an empty number never becomes a bare
                // "tel:" URI.
                if(!mData.selfCheckUserPhone.isNullOrEmpty()) {
                    callPhone(mData.selfCheckUserPhone)
                } else {
                    mContext.koToast(mContext.getString(R.string.no_phone_number))
                }
            }

        })
        val mLlShopInspectionScoring = v.findViewById<LinearLayout>(R.id.ll_shop_inspection_scoring)
        mLlShopInspectionScoring.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if(!mData.patrolExecutorPhone.isNullOrEmpty()) {
                    callPhone(mData.patrolExecutorPhone)
                } else {
                    mContext.koToast(mContext.getString(R.string.no_phone_number))
                }
            }
        })
    }

    private fun callPhone(phoneNum: String?) {
        val mRequest: RequestPermissions = RequestPermissions.getInstance()
        // This throws ClassCastException if the dialog was built with a non-Activity context. If
        // it returns false, no call is placed and the dialog stays open.
        val isPass = mRequest.requestPermissions(mContext as Activity, arrayOf(Manifest.permission.CALL_PHONE), PermissionUtils.ResultCode1)

        if (isPass) {
            // ACTION_CALL dials right away instead of opening the dialer, which is why CALL_PHONE
            // is requested first.
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:$phoneNum")
            mContext.startActivity(intent)
            dismiss()
        }
    }
}
