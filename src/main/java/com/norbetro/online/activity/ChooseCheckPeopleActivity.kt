/*
 * Shows ContactListFragment inside frag_container when the activity sets up its view, passing it a
 * "SHOW_SHOP" flag.
 */
package com.norbetro.online.activity

import android.os.Bundle
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.secondfragment.ContactListFragment

class ChooseCheckPeopleActivity : BaseFragmentActivity() {
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_choosecheckpeople)
        initView()

    }

    private fun initView() {
        var contactlist = ContactListFragment()
        val args = Bundle()
        // The fragment reads this flag from its arguments bundle.
        args.putBoolean("SHOW_SHOP",true)
        contactlist.arguments = args
        var fm = supportFragmentManager
        var transaction = fm.beginTransaction()
        transaction.replace(R.id.frag_container, contactlist)
        transaction.commit()
    }


}
