/*
 * Hosts four child device-list fragments in one container and switches between them by tab, while
 * a search box and a store-status popup drive the first list. initData builds the child list and
 * adds only the first child. switchFrag hides the visible child and shows or adds the requested
 * one, tracking its index in currentShowPosition. Keyword edits and popup choices always go to the
 * child at index 0, and typing also checks tab 0. setFragPosition has to run before the view is
 * created, because initData and initView read fragPosition.
 */
package com.norbetro.online.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norbetro.online.R
import com.norbetro.online.base.MainPageRecordBaseFragment
import com.norbetro.online.util.dip2px
import com.norbetro.online.widget.EditTextWithClearBtn
import com.norbetro.online.widget.TopActionBar
import com.norbetro.online.widget.popup.FilterPopupWindowBuilder
import com.norbetro.online.widget.tab.DeviceContainerTabWidget

class DeviceListContainerFragment : MainPageRecordBaseFragment(),
    FilterPopupWindowBuilder.PopupFilterViewListener, DeviceContainerTabWidget.TabCheckListener {

    /**
     * These values are the keys of nameHashMap and the positions the popup reports to
     * onPopupItemClick.
     */
    companion object {
        const val STORE_TOTAL = 0
        const val STORE_ONLINE = 1
        const val STORE_OFFLINE = 2
    }

    /**
     * Index into fragList of the child now visible; it starts at 0 to match the only child
     * initData adds.
     */
    private var currentShowPosition = 0
    private var fragList = ArrayList<Fragment>()

    /**
     * 所在页面,是否在Main上
     */
    private var fragPosition = DeviceListFragment.FRAG_ON_MAIN

    /**
     * 全部门店   在线门店  离线门店
     */
    private var nameHashMap = HashMap<Int, String>()
    /**
     * Starts at 1 (STORE_ONLINE), so picking position 1 before any other choice is dropped by the
     * early return in onPopupItemClick.
     */
    private var currentStoreMode = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.device_list_contariner_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
    }

    /**
     * Returns this so it can be chained after construction; the value only reaches the children if
     * it is set before onViewCreated runs initData.
     */
    fun setFragPosition(posi: Int): DeviceListContainerFragment {
        fragPosition = posi
        return this
    }

    override fun onPopupItemClick(position: Int) {
        // Picking the mode already in force returns at once, so neither the tab text nor the list
        // is refreshed; going from 1 to 2 sets tab 0's text to the offline name and calls
        // changeShowType(2) on the first child.
        if (currentStoreMode == position) {
            return
        }
        currentStoreMode = position
        requireView().findViewById<DeviceContainerTabWidget>(R.id.tab_widget).refreshTabTxt(0,nameHashMap?.get(position))
        (fragList.get(0) as DeviceListFragment).changeShowType(position)
    }

    override fun onTabChecked(position: Int) {
        switchFrag(position)
    }

    private fun initListener() {
        requireView().findViewById<DeviceContainerTabWidget>(R.id.tab_widget)
            .lis = this
        requireView().findViewById<DeviceContainerTabWidget>(R.id.tab_widget)
            .popupLis = this
        requireView().findViewById<EditTextWithClearBtn>(R.id.edit_txt)
            .setTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    arg0: CharSequence,
                    arg1: Int,
                    arg2: Int,
                    arg3: Int
                ) {
                }

                override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

                }

                // Each edit first checks tab 0 so the filtered list is the one shown, then passes
                // the whole current text as the keyword.
                override fun afterTextChanged(et: Editable) {
                    requireView().findViewById<DeviceContainerTabWidget>(R.id.tab_widget).checkTab(0)
                    (fragList.get(0) as DeviceListFragment).onKeyWordChange(et.toString())
                }
            })

    }

    private fun initData() {
        nameHashMap.put(STORE_TOTAL, getString(R.string.txt_all))
        nameHashMap.put(STORE_ONLINE, getString(R.string.online))
        nameHashMap.put(STORE_OFFLINE, getString(R.string.offline))
        // The order of adds fixes the tab positions: 0 and 1 are DeviceListFragment with
        // categories 1 and 3, and 2 and 3 are the header variant by area/store and by tag; index 0
        // must stay a DeviceListFragment for the casts elsewhere.
        fragList.add(
            DeviceListFragment().setFragPosition(fragPosition)
                .setCategory(1)
        )
        fragList.add(
            DeviceListFragment().setFragPosition(fragPosition)
                .setCategory(3)
        )
        fragList.add(
            DeviceListFragmentWithHeaderV2().setFragPosition(fragPosition)
                .setCategory(DeviceListFragmentWithHeaderV2.DEVICE_BY_AREA_STURE)
        )
        fragList.add(
            DeviceListFragmentWithHeaderV2().setFragPosition(fragPosition)
                .setCategory(DeviceListFragmentWithHeaderV2.DEVICE_BY_TAG)
        )
        // Only the first child is attached here; the others are added lazily on their first
        // switchFrag.
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frag_lay_device, fragList.get(0))
        transaction.commit()
    }

    private fun switchFrag(position: Int) {
        // Reselecting the visible tab does nothing, so the child is not hidden and shown again.
        if (currentShowPosition == position) return
        val fragManager = childFragmentManager
        val transaction = fragManager.beginTransaction()
        val curFrag = fragList.get(currentShowPosition)
        // Hiding a fragment does not change its lifecycle state, so onPause and onResume are
        // called by hand alongside hide and show.
        curFrag.onPause()
        transaction.hide(curFrag)
        val requestFrag = fragList.get(position)
        if (requestFrag.isAdded) {
            requestFrag.onResume()
            transaction.show(requestFrag)
        } else {
            // A child shown for the first time is added instead, and the add transaction drives
            // its lifecycle, so no manual onResume is made.
            transaction.add(R.id.frag_lay_device, requestFrag)
        }
        transaction.commit()
        currentShowPosition = position
    }

    private fun initView() {
        currentFragmentName = "DeviceListContainerFragment"
        requireView().findViewById<EditTextWithClearBtn>(R.id.edit_txt).setHint(R.string.input_search_store)
        requireView().findViewById<TextView>(R.id.filter_icon).visibility = View.GONE
        //在Main上时,隐藏返回按钮
        if (fragPosition == DeviceListFragment.FRAG_ON_MAIN) {
            val titleView = requireView().findViewById<TopActionBar>(R.id.view_title)
            val backBtn = titleView.findViewById<ImageView>(R.id.action_back)
            backBtn.visibility = View.GONE
            // Sets the title row to 30 dp high with a 15 dp left margin, converted to pixels by
            // dip2px.
            val marginValue = requireContext().dip2px(30.0f)
            //在Main上时,标题左边留出边距并垂直居中
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                marginValue
            )
            params.setMargins(requireContext().dip2px(15.0f), 0, 0, 0)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            requireView().findViewById<LinearLayout>(R.id.ll_title_layout).layoutParams = params
        }
    }

    override fun onFilterCheckd(position: Int) {

    }
}
