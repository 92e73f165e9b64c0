/*
 * Hosts one of two fragments in frag_container, chosen by the interfaceType intent extra.
 * CREATASK_TYPE loads CheckPeopleWithDepartmentFragment and TASKSCREEN_TYPE loads
 * OneCheckPersonFragment, while any other value, including the default SINGETYPE, leaves the
 * container empty. The back press goes to the fragment only in CREATASK_TYPE mode.
 */
package com.norbetro.online.activity.newactivity

import android.os.Bundle

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.homefragment.CheckPeopleWithDepartmentFragment
import com.norbetro.online.fragment.homefragment.OneCheckPersonFragment

class CheckPeopleActivity : BaseFragmentActivity() {

    /**
     * This is read once in initView and checked again in onBackPressed.
     */
    var type = SINGETYPE

    var currentFragment: BaseFragment? = null


    companion object {
        /**
         * Intent参数键 Fragment类型
         */
        val INTERFACETYPE = "interfaceType"
        /**
         * This is the fallback when the extra is absent, and no branch loads a fragment for it.
         */
        val SINGETYPE = 0
        /**
         * Fragment类型 创建布控Fragment
         */
        val CREATASK_TYPE = 1
        /**
         * Fragment类型
         */
        val TASKSCREEN_TYPE = 2
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_choosecheckpeople)
        initView()
    }

    private fun initView(){
        // A missing extra gives SINGETYPE, which is 0.
        type = intent.getIntExtra(INTERFACETYPE, SINGETYPE)
        if (type == CREATASK_TYPE) {
            currentFragment = CheckPeopleWithDepartmentFragment()
            val transaction = supportFragmentManager.beginTransaction()
            // replace removes any fragment already in frag_container before adding the new one.
            transaction.replace(R.id.frag_container, currentFragment!!)
            transaction.commit()
        } else if (type == TASKSCREEN_TYPE) {
            currentFragment = OneCheckPersonFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frag_container, currentFragment!!)
            transaction.commit()
        }
    }


    override fun onBackPressed() {
        if (type == CREATASK_TYPE) {
            // Super is not called in this mode, so the activity stays open unless the fragment's
            // onBackPressed closes it.
            currentFragment?.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }
}
