/*
 * Shows two report fragments as tabs, switched through a radio group, and applies filter choices
 * made in an end-side drawer. FragmentTabAdapter shows the fragment for the checked radio button,
 * and the tab listener records which tab is active in fragmentIndex. When the drawer's screen
 * fragment reports a filter change, onAreaChange sends it to the job summary fragment only while
 * that tab is active. The activity also listens on EventBus for filter responses and stores them
 * in filterModel.
 */
package com.norbetro.online.activity.newactivity

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.norbetro.online.R
import com.norbetro.online.activity.filter.PatrolOnceReportFilterActivity
import com.norbetro.online.adapter.FragmentTabAdapter
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.homefragment.JobSummaryFragment
import com.norbetro.online.fragment.homefragment.NewShopReportScreenFragment
import com.norbetro.online.fragment.homefragment.OnceShopReportFragment
import com.norbetro.online.model.FilterModel
import com.norbetro.online.model.filter.PatrolReportFilterModel
import com.norbetro.online.widget.TopActionBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewShopReportActivity : BaseFragmentActivity(), NewShopReportScreenFragment.FilterChangeListener {

    private var tabAdapter: FragmentTabAdapter? = null
    /**
     * The order fragments are added here is the tab order the adapter uses, so onceFrag is shown
     * for the first radio button.
     */
    private val fragList = ArrayList<Fragment>()
    private val onceFrag = OnceShopReportFragment()
    private val jobSummaryFrag = JobSummaryFragment()

    /**
     * This is a tab marker, not a list index: 1 means onceFrag and 2 means jobSummaryFrag, and it
     * starts on the first tab.
     */
    private var fragmentIndex = 1

    private var filterModel = PatrolReportFilterModel()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registration must come before any event is posted, and onDestroy unregisters so the bus
        // stops holding this activity.
        EventBus.getDefault().register(this@NewShopReportActivity)
        setContentView(R.layout.activity_newshopreport)
        initFragment()
        initView()
        initListener()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this@NewShopReportActivity)
        super.onDestroy()
    }

    private fun initFragment() {
        fragList.add(onceFrag)
        fragList.add(jobSummaryFrag)
        tabAdapter = FragmentTabAdapter(this@NewShopReportActivity, fragList, com.kunteng.eye.R.id.frag_lay, com.kunteng.eye.R.id.rg_report)
    }

    private fun initView() {
        // On this branch the radio group is hidden, which leaves the first tab showing, and the
        // title is changed.
        when (MyApp.currentBranch) {
            "chehemei_version" -> {
                val rg = findViewById<RadioGroup>(R.id.rg_report)
                rg.visibility = View.GONE

                val tb_title = findViewById<TopActionBar>(R.id.tb_title)
                tb_title.setTitle(getString(R.string.str_inspection_report))
            }
        }
    }

    private fun initListener() {
        tabAdapter?.setOnRgsExtraCheckedChangedListener(object : FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            override fun OnRgsExtraCheckedChanged(radioGroup: RadioGroup?, checkedId: Int, index: Int) {
                super.OnRgsExtraCheckedChanged(radioGroup, checkedId, index)
                // An unknown checkedId leaves fragmentIndex unchanged.
                when (checkedId) {
                    R.id.rb_once -> {
                        fragmentIndex = 1
                    }
                    R.id.rb_JobSummary -> {
                        fragmentIndex = 2
                    }
                }
            }
        })
    }

    override fun onAreaChange(bean: FilterModel?) {

        // A null bean, or the first tab being active, skips the data hand-off, but the drawer
        // still closes.
        if (fragmentIndex != 1 && bean != null) {
            jobSummaryFrag.setData(bean)
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_root_view)
        drawer.closeDrawer(GravityCompat.END)
    }


    companion object {
        const val REQUEST_CODE = 20006
    }

    /**
     * Delivered on the main thread; each response replaces the previous filterModel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPatrolReportFilter(resp: PatrolOnceReportFilterActivity.PatrolReportResp) {
        filterModel = resp.data
    }

}
