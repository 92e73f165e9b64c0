/*
 * Live area dashboard variant whose showMyUnit override always returns true.
 */
package com.norbetro.online.fragment.maindashboard

class AccurateLiveDashboardFragment : LiveAreaDashboardFragment() {

    // 精准直播大屏展示“我的单位”
    override fun showMyUnit(): Boolean {
        return true
    }
}
