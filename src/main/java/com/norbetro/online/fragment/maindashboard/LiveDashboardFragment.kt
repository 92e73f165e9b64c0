/*
 * Shows real-time customer-flow dashboards as tabs chosen by the user's permissions. onViewCreated
 * first reads the permission flags and then builds fragMap. fragMap's insertion order (area,
 * store, accurate flow) fixes the default tab. It then picks either a radio-group tab bar (two or
 * more entries) or a single title, and only after that attaches the radio listener. showFrag swaps
 * child fragments through childFragmentManager and keeps currentFragment as the one visible page,
 * so the flags, fragMap and currentFragment are shared state filled in that order.
 */
package com.norbetro.online.fragment.maindashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norbetro.online.R
import com.norbetro.online.base.MainPageRecordBaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.util.setGone

class LiveDashboardFragment : MainPageRecordBaseFragment() {
    /**
     * Keyed by radio-button id, with at most one entry per id (rb_area, rb_store, rb_acc_flow).
     * LinkedHashMap keeps insertion order, so the first key is the initial tab.
     */
    private var fragMap = LinkedHashMap<Int, Fragment>()
    /**
     * The page shown last, which showFrag hides before showing the next one; null until the first
     * showFrag.
     */
    private var currentFragment: Fragment? = null
    private var standardAuthority = false//标准版
    private var accurateAuthority = false//精准版
    /**
     * Set only on old app versions, while the other three flags are set only on new versions.
     * checkLiveAuthority runs once, so normalAuthority is never true together with them.
     */
    private var normalAuthority = false//原版
    private var accFlowAuthority = false//准确客流量
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.realtime_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flags must be set before the visibility checks and initFragment below, which read
        // them.
        checkLiveAuthority()
        setGone(requireView().findViewById<View>(R.id.action_back), false)
        // Each radio button's visibility is switched only when its own flag is true; otherwise the
        // layout's setting stands.
        if (standardAuthority) {
            setGone(requireView().findViewById<View>(R.id.rb_area), true)
        }
        if(accurateAuthority) {
            setGone(requireView().findViewById<View>(R.id.rb_store), true)
        }

        if(accFlowAuthority) {
            setGone(requireView().findViewById<View>(R.id.rb_acc_flow), true)
        }

        // Default title, overwritten below when only one tab exists and a new-version flag
        // applies.
        requireView().findViewById<TextView>(R.id.title_tv)
            .setText(resources.getString(R.string.realtime_customer_flow))
        initFragment()
        // With two or more tabs, the radio group and title are toggled opposite ways and the first
        // map key is checked. This check runs before initListener, so it does not itself call
        // showFrag.
        if (fragMap.size > 1) {
            setGone(requireView().findViewById<RadioGroup>(R.id.radio_group), true)
            setGone(requireView().findViewById<TextView>(R.id.title_tv), false)
            requireView().findViewById<RadioGroup>(R.id.radio_group)
                .check(fragMap.keys.toList()[0])
        } else {
            // Single tab, so the opposite toggling. Each flag adds its own key, so at most one of
            // the new-version flags can be true here and only one of the setText calls below takes
            // effect.
            setGone(requireView().findViewById<RadioGroup>(R.id.radio_group), false)
            setGone(requireView().findViewById<TextView>(R.id.title_tv), true)

            if (normalAuthority) {
                requireView().findViewById<TextView>(R.id.title_tv)
                    .setText(resources.getString(R.string.realtime_customer_flow))
            } else {
                if (standardAuthority) {
                    requireView().findViewById<TextView>(R.id.title_tv)
                        .setText(resources.getString(R.string.str_live_flow_standard))
                }
                if (accurateAuthority) {
                    requireView().findViewById<TextView>(R.id.title_tv)
                        .setText(resources.getString(R.string.str_live_flow_accurate))
                }

                if (accFlowAuthority) {
                    requireView().findViewById<TextView>(R.id.title_tv)
                        .setText(resources.getString(R.string.str_accurate_flow))
                }

            }
        }
        // Shows the first tab explicitly, because the check above happened before any listener
        // existed.
        showFrag(fragMap.keys.toList()[0])
        initListener()
    }


    /**
     * Example: on a new version with only the store-flow permissions, accFlowAuthority is true and
     * the others false, which later leaves a single rb_acc_flow tab.
     */
    private fun checkLiveAuthority() {
        if (DataManager.getInstance().isAppNewVersion) {
            standardAuthority =
                AuthorityHelper.checkAuthority(AuthorityTypes.standard_real_time_passenger_flow, true)
            accurateAuthority =
                AuthorityHelper.checkAuthority(AuthorityTypes.accurate_real_time_passenger_flow, true)
            val accFlowStrs = listOf(AuthorityTypes.storeFlowJz, AuthorityTypes.storeFlowPt)
            // accFlowAuthority comes from checking storeFlowJz and storeFlowPt together in one
            // call.
            accFlowAuthority = AuthorityHelper.checkAuthorities(accFlowStrs,true)
        } else {
            normalAuthority = AuthorityHelper.checkAuthority(AuthorityTypes.real_time_passenger_flow, true)
        }
    }

    /**
     * Each button id is passed straight to showFrag, which ignores ids that have no map entry.
     */
    private fun initListener() {
        requireView().findViewById<RadioGroup>(R.id.radio_group)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, chooseId: Int) {
                    when (chooseId) {
                        R.id.rb_area -> {
                            showFrag(R.id.rb_area)
                        }
                        R.id.rb_store -> {
                            showFrag(R.id.rb_store)
                        }

                        R.id.rb_acc_flow -> {
                            showFrag(R.id.rb_acc_flow)
                        }
                    }
                }
            })
    }

    /**
     * Hides the current page and shows or adds the page for key in one transaction. A key not in
     * fragMap leaves everything unchanged.
     */
    private fun showFrag(key: Int) {

        val frag = fragMap.get(key)
        if (frag != null) {
            val transaction = childFragmentManager.beginTransaction()
            if (currentFragment != null) {
                // onPause and onResume are called by hand because hide and show do not move a
                // fragment through those lifecycle callbacks.
                currentFragment!!.onPause()
                transaction.hide(currentFragment!!)
            }

            if (frag.isAdded) {
                frag.onResume()
                transaction.show(frag)
            } else {
                // First display: adding the fragment into frag_lay gives it its normal lifecycle
                // callbacks, so there is no manual onResume.
                transaction.add(R.id.frag_lay, frag)
            }
            currentFragment = frag
            transaction.commit()
        }
    }

    /**
     * Builds the tabs from the flags. The old-version path yields one area tab in
     * STANDARD_ACCURATE mode, and new versions can yield up to three tabs.
     */
    private fun initFragment() {
        if (normalAuthority) {//若为原版区域客流量
            fragMap.put(
                R.id.rb_area,
                LiveAreaDashboardFragment().setMode("GROUP")
                    .setAuthorityMode(AuthorityHelper.AUTHORITY_MODE.STANDARD_ACCURATE)
            )
        } else {    //若为标准版和精准版

            //标准版
            if (standardAuthority) {
                // The standard and accurate tabs both use LiveAreaDashboardFragment in GROUP mode
                // and differ only in authority mode and button key.
                fragMap.put(
                    R.id.rb_area,
                    LiveAreaDashboardFragment().setMode("GROUP")
                        .setAuthorityMode(AuthorityHelper.AUTHORITY_MODE.STANDARD)
                )

            }

            //精准版

            if (accurateAuthority) {
                fragMap.put(
                    R.id.rb_store,

                    LiveAreaDashboardFragment().setMode("GROUP")
                        .setAuthorityMode(AuthorityHelper.AUTHORITY_MODE.ACCURATE)
                )
            }

            //准确客流量
            if (accFlowAuthority) {
                fragMap.put(
                    R.id.rb_acc_flow,
                    AccFlowLiveDashboardFragment()
                )
            }
        }
    }
}
