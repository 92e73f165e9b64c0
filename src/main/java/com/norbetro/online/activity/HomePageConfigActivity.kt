package com.norbetro.online.activity

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norbetro.online.R
import com.norbetro.online.adapter.FragmentTabAdapter
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.event.HomeRefreshEvent
import com.norbetro.online.fragment.homefragment.ConfigAbleFragment
import com.norbetro.online.fragment.homefragment.HomeModulesConfigFragment
import com.norbetro.online.fragment.homefragment.UserMenuConfigFragment
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 首页配置
 * */
class HomePageConfigActivity : BaseFragmentActivity() {


    internal val fragList = ArrayList<ConfigAbleFragment>()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.home_page_config_activity)

        fragList.add(UserMenuConfigFragment().setMenuConfigMode(0)!!)
        fragList.add(HomeModulesConfigFragment().initEditMode(0))
        FragmentTabAdapter(this, fragList as List<Fragment>, com.kunteng.eye.R.id.frag_lay, R.id.frag_rg)

        initListener()

    }

    private fun initListener() {
        findViewById<TextView>(R.id.save_btn).setOnClickListener {
            saveConfig()
        }
    }

    private fun saveConfig() {
        showWaitDialog()
        // Each opened tab's saveConfig runs off the main thread, one after another in list order.
        // The wait dialog stays up until every one returns.
        doAsync {

            // A tab never opened has loaded nothing: saving it would clear that configuration.
            for (fragment in fragList.filter { it.isAdded }) {
                fragment.saveConfig()
            }
            uiThread {
                cancleDialog()
                // HomeRefreshEvent is posted only after all fragments have saved, so subscribers
                // reload the finished configuration before this screen closes.
                EventBus.getDefault().post(HomeRefreshEvent())
                finish()
            }
        }
    }


}
