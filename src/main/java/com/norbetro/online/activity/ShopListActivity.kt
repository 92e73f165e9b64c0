/*
 * Hosts a ShopListFragment as the whole content of this screen, adding it to the content frame in
 * one fragment transaction while the activity sets up its views.
 */
package com.norbetro.online.activity

import android.os.Bundle

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.ShopListFragment

class ShopListActivity : BaseFragmentActivity() {

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.shop_list_activity)
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val fragment = ShopListFragment()
        fragmentTransaction.add(R.id.content_frame_lay, fragment)
        fragmentTransaction.commit()
    }
}
