package com.norbetro.online.fragment.homefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norbetro.online.R
import com.norbetro.online.base.MainPageRecordBaseFragment

/**
 * 工作台 (route key "work"): the main tab that lists every menu module of the user; a tap on a
 * menu opens it (UserMenuConfigFragment in view mode, menuJump).
 */
class HomeDesktopFragment : MainPageRecordBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_desktop_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentFragmentName = "HomeDesktopFragment"
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.desktop_menu_lay, UserMenuConfigFragment().setMenuConfigMode(1)!!)
                .commit()
        }
    }
}
