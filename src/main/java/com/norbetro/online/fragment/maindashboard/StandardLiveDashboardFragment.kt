/*
 * Variant of LiveAreaDashboardFragment whose showMyUnit and checkUnitAuthority overrides both
 * always return false.
 */
package com.norbetro.online.fragment.maindashboard

class StandardLiveDashboardFragment : LiveAreaDashboardFragment() {

    override fun showMyUnit(): Boolean {
        return false
    }

    override fun checkUnitAuthority(): Boolean {
        return false
    }
}
