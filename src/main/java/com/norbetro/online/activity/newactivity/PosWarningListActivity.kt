/*
 * Hosts PosWarningListFragment in frag_lay and sets the title text from MainFilter events posted
 * on EventBus. Registration happens before the fragment is added, so a sticky MainFilter that was
 * already posted is delivered right away on the main thread.
 */
package com.norbetro.online.activity.newactivity

import android.os.Bundle
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.PosWarningListFragment
import kotlinx.android.synthetic.main.pos_warinig_list_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PosWarningListActivity :BaseFragmentActivity(){

    private var listFg:PosWarningListFragment?=null
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.pos_warinig_list_activity)
        EventBus.getDefault().register(this)
        listFg = PosWarningListFragment()
        val transaction  = supportFragmentManager.beginTransaction()
        transaction.replace(com.kunteng.eye.R.id.frag_lay,listFg!!).commit()
    }

    /**
     * Because the subscription is sticky, registering also delivers the last MainFilter posted.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMainFilter(param: MainFilter) {
        (title_tv as TextView).setText(param.contentShow)

    }

    /**
     * The title comes only from contentShow; a null value leaves it blank.
     */
    data class MainFilter(
            var describe: String? = null,
            var uuid: String? = null,
            var name: String? = null,
            var contentShow: String? = null,
            var keyWord: String? = null
    )
}
