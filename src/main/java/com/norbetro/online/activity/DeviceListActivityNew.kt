/*
 * Hosts the device list screen, adding on first creation a DeviceListContainerFragment set to the
 * FRAG_ON_PATROL position into frag_lay_1.
 */
package com.norbetro.online.activity

import android.os.Bundle
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.DeviceListContainerFragment
import com.norbetro.online.fragment.DeviceListFragment

class DeviceListActivityNew : BaseFragmentActivity (){

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.device_list_activity_new)
        // On recreation the fragment manager restores the earlier fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState != null) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.frag_lay_1,DeviceListContainerFragment().setFragPosition(DeviceListFragment.FRAG_ON_PATROL))
        transaction.commit()
    }
}
