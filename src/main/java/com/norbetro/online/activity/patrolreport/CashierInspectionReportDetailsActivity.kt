/*
 * Shows the details of one cashier inspection report in a hosted fragment, and swaps it for an
 * empty-content view whenever the view model reports a non-200 code. The uuid from the launching
 * intent drives both view-model requests. A ticket button, set up according to the pos_bill
 * authority check, opens the submit screen with the loaded purchase record id.
 */
package com.norbetro.online.activity.patrolreport

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider

import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.CashierReportSubmitActivity
import com.norbetro.online.base.BaseAndroidXActivity
import com.norbetro.online.fragment.patrol.CashierInspectionReportDetailsFragment
import com.norbetro.online.util.setGone
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.viewmodel.CashierInspectionReportDetailsVM

import kotlinx.android.synthetic.main.activity_cashier_inspection_report_details.*

class CashierInspectionReportDetailsActivity :
    BaseAndroidXActivity<CashierInspectionReportDetailsVM>() {

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_cashier_inspection_report_details)
    }

    // This is lateinit, and the baseData observer hides or shows this fragment, so initView must
    // have run before the first emission or the access throws.
    private lateinit var datailsFragment: CashierInspectionReportDetailsFragment
    private lateinit var ft: FragmentTransaction
    private var ticketUUID = ""

    override fun initVM() {
        viewModel = ViewModelProvider(this).get(CashierInspectionReportDetailsVM::class.java)
    }

    override fun initView() {
        datailsFragment = CashierInspectionReportDetailsFragment()
        val suportFragmentManager = supportFragmentManager
        ft = suportFragmentManager.beginTransaction()
        ft.add(R.id.fl_details, datailsFragment)
        ft.commit()

        // The empty-content view is prepared here but stays hidden until a non-200 result arrives.
        no_content_view.initNocentView()
        no_content_view.visibility = View.GONE

        // setGone receives true when the pos_bill check passes and false otherwise. The click
        // listener is attached only in the first case.
        if (AuthorityHelper.checkAuthority(AuthorityTypes.pos_bill)) {
            ticket_btn.setGone(true)
            ticket_btn.setOnClickListener {
                startActivity(
                    Intent(
                        this@CashierInspectionReportDetailsActivity,
                        CashierReportSubmitActivity::class.java
                    ).also {
                        // The id is read at click time, so it uses whatever details have loaded by
                        // then. Before loading, or when purchaseRecordId is null, an empty string
                        // is sent.
                        it.putExtra(
                            "TICKET_UUID",
                            viewModel.detailsData.value?.purchaseRecordId ?: ""
                        )
                    })
            }

        } else {
            ticket_btn.setGone(false)
        }

    }

    override fun initData() {
        val uuid = intent.getStringExtra("uuid")
        // Without a uuid extra, neither request is made and ticketUUID stays empty.
        uuid?.let {
            viewModel.getDetailsData(this, it)
            ticketUUID = it
            viewModel.queryPosReport(this, it)
        }
    }

    override fun observeData() {
        super.observeData()
        viewModel.baseData.observe(this, {
            // Each emission commits a fresh hide or show, so a 200 that arrives after an error
            // restores the fragment and hides the empty view again.
            if (it.code != 200) {
                supportFragmentManager.beginTransaction().hide(datailsFragment).commit()
                no_content_view.visibility = View.VISIBLE
            } else {
                supportFragmentManager.beginTransaction().show(datailsFragment).commit()
                no_content_view.visibility = View.GONE
            }
        })
    }
}
