/*
 * Hosts person selection: it sets the layout and adds a new PersonSelectionFragment to the
 * frag_container view in a single committed transaction.
 */
package com.norbetro.online.activity

import android.os.Bundle

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.PersonSelectionFragment

class PersonSelectionActivity : BaseFragmentActivity() {
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.person_selection_activity)
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.frag_container, PersonSelectionFragment())
        fragmentTransaction.commit()
    }
}
