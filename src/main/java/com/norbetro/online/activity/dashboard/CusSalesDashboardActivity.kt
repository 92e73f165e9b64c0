/*
 * Shows the default customer-sales dashboard and, in the background, builds the list of chart
 * groups that users can pick from. On a fresh start, the ChoosenData object from the launching
 * intent is handed to a default fragment in the frag_lay container; after recreation, the fragment
 * manager restores that fragment instead. Each time the view is set up, the group JSON is read
 * from assets, icon lists and group types are attached by position, and the result replaces the
 * shared list in DataManager.
 */
package com.norbetro.online.activity.dashboard

import android.content.Intent
import android.os.Bundle

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.cusflow.CusFlowConstant
import com.norbetro.online.cusflow.model.resp.SelfChooseModel
import com.norbetro.online.data.DataManager
import com.norbetro.online.fragment.maindashboard.CusSaleDefaultFragment
import com.norbetro.online.fragment.maindashboard.CusSalesBaseFragment
import com.norbetro.online.util.FileHelper

import java.lang.reflect.Type

import org.jetbrains.anko.doAsync

class CusSalesDashboardActivity : BaseFragmentActivity() {
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.cus_sales_activity)
        // The fragment is added only when there is no saved state, because after recreation the
        // fragment manager brings back the existing one and adding again would stack a second
        // copy.
        if (savedInstanceState == null) loadFragment(intent)
        getSelfChartGroups()
    }

    private fun loadFragment(mIntent: Intent?) {
        // The intent must carry a ChoosenData under this key, since the non-nullable cast throws
        // otherwise.
        var choosenData = mIntent?.getSerializableExtra("CHOOSEN_DATA") as CusSalesBaseFragment.ChoosenData
        val bundle = Bundle()
        bundle.putSerializable("CHOOSEN_DATA", choosenData)
        var cusSalesFragment = CusSaleDefaultFragment()
        cusSalesFragment.arguments = bundle
        val supportFragmentManager = supportFragmentManager
        val beginTransaction = supportFragmentManager.beginTransaction()
        // This uses add, not replace, so it relies on the container being empty on a first launch.
        beginTransaction.add(com.kunteng.eye.R.id.frag_lay, cusSalesFragment)
        beginTransaction.commit()
    }

    private fun getSelfChartGroups() {
        // The asset read, JSON parsing and writes to the shared list all run off the main thread,
        // so readers of that list see it only once this block finishes.
        doAsync {
            // Chart icons for each group, matched to the groups by position
            val icons = listOf<List<Int>>(
                listOf(),
                listOf(
                    R.mipmap.multi_bar_icon,
                    R.mipmap.boxplot_chart_icon
                ),
                listOf<Int>(
                    R.mipmap.bar_chart_icon,
                    R.mipmap.boxplot_chart_icon
                ),
                listOf<Int>(
                    R.mipmap.multi_bar_icon,
                    R.mipmap.line_chart_icon
                ),
                listOf<Int>(
                    R.mipmap.bar_chart_icon,
                    R.mipmap.bar_chart_icon
                ),
                listOf<Int>(
                    R.mipmap.bar_chart_icon,
                    R.mipmap.bar_chart_icon
                ),
                listOf<Int>(
                    R.mipmap.funnel_chart_icon,
                    R.mipmap.line_chart_icon
                )

            )
            val str = FileHelper.readStrFromAssets("data/cusflow_groups", this@CusSalesDashboardActivity)
            // Gson needs the TypeToken's Type to build a List<SelfChooseModel> instead of a list
            // of raw maps.
            val tok: TypeToken<List<SelfChooseModel>> = object : TypeToken<List<SelfChooseModel>>() {}
            val type: Type = tok.type
            val objectList: List<SelfChooseModel> = Gson().fromJson(str, type)
            val groupTypeList = CusFlowConstant.getGroupTypes()
            // Icons and group types are matched to groups by index, and each list is bounded on
            // its own; with 9 groups and 7 icon lists, groups 7 and 8 get no icons, and group 0
            // gets an empty icon list.
            for (i in 0 until objectList.size) {
                if (i < icons.size) {
                    // addAll appends, so any icons already in the parsed model are kept ahead of
                    // these.
                    objectList[i].iconResList.addAll(icons[i])
                }
                if(i<groupTypeList.size){
                    objectList[i].groupTypeLocalUse = groupTypeList[i]
                }
            }
            // Clearing first makes a repeat call replace the list rather than duplicate its
            // entries.
            DataManager.getInstance().selfChooseChartList.clear()
            DataManager.getInstance().selfChooseChartList.addAll(objectList)
        }
    }

}
