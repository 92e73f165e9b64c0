/*
 * Lists the non-default chart groups from DataManager for picking. The chosen type is written into
 * the CHOOSEN_DATA object received from the caller. That object is then forwarded to
 * CusSalesSelfChooseActivity.
 */
package com.norbetro.online.activity.dashboard

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.norbetro.online.R
import com.norbetro.online.adapter.CusFlowSelfChooseChartAdapter
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.cusflow.model.resp.SelfChooseModel
import com.norbetro.online.data.DataManager
import com.norbetro.online.fragment.maindashboard.CusSalesBaseFragment
import kotlinx.android.synthetic.main.self_chart_choose_activity.*

class ChartGroupChooseActivity : BaseFragmentActivity(), CusFlowSelfChooseChartAdapter.ChartGroupChooseListener {


    var adapter: CusFlowSelfChooseChartAdapter? = null

    var totalGroupList: ArrayList<SelfChooseModel> = ArrayList()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.self_chart_choose_activity)
        // initData must fill totalGroupList before initView hands the list to the adapter.
        initData()
        initView()
    }

    private fun initView() {
        self_choose_recycler.layoutManager = LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false)
        adapter = CusFlowSelfChooseChartAdapter().apply {
            setGroupChooseListener(this@ChartGroupChooseActivity)
        }
        self_choose_recycler.adapter = adapter
        adapter?.setChartGroupData(totalGroupList)
    }

    private fun initData() {
        // Cleared first so a repeated call does not add the same groups twice.
        totalGroupList.clear()
        DataManager.getInstance().selfChooseChartList.forEach {
            if (!it.isDefault) totalGroupList.add(it)
        }
    }

    override fun onGroupChoosen(type: String) {
        val intent = Intent(this, CusSalesSelfChooseActivity::class.java)
        // The cast is non-null, so a choice made without a CHOOSEN_DATA extra in the launching
        // intent throws.
        val chosenData  = getIntent().getSerializableExtra("CHOOSEN_DATA") as CusSalesBaseFragment.ChoosenData
        chosenData.groupType = type
        intent.putExtra("CHOOSEN_DATA",chosenData)
        startActivity(intent)
        // Finishing removes the chooser, so going back from the next screen skips it.
        finish()
    }


}
