/*
 * Mixin for screens that have a store filter and a date filter. An implementer overrides the
 * context, view and filter getters, then calls initFilters to wire up the clicks. Tapping the
 * timer layout opens a dropdown of date names, and choosing one shows a picker whose result
 * returns through onDatePicked or onCustomPicked and updates the DateFilter. Tapping the store
 * layout posts a sticky SelectorRequestEvent and starts StoreSelectorActivity. The answer is
 * handled in onStoreChoosed, an EventBus main-thread subscriber, which matches it by
 * getStoreRequestUid. Every hook defaults to null or to doing nothing.
 */
package com.norbetro.online.minterface

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.activity.ComponentActivity

import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.filter.DateFilter
import com.norbetro.online.model.filter.StoreFilter
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.launchFor
import com.norbetro.online.widget.popup.PopupSelectorBuilder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

interface IFilterCtl : PickerViewHelper.OnDatePickListener {
    fun getActivityContext(): ComponentActivity? {
        return null
    }

    fun getStoreLay(): View? {
        return null
    }

    fun getTimerLay(): View? {
        return null
    }

    /**
     * Date type codes passed to PickerViewHelper. The dropdown position indexes this list, so it
     * must stay aligned with getDefaultDateNames.
     */
    fun getDefaultDateItems(): List<Int> {
        return listOf(0,
                1,
                2,
                3,
                4,
                6
        )
    }

    /**
     * Maps each date type to its display name, using "--" when the helper returns null. With no
     * activity context the list comes back empty.
     */
    fun getDefaultDateNames(): List<String> {
        val rtn: ArrayList<String> = arrayListOf()
        getDefaultDateItems().forEach {
            getActivityContext()?.also { ctx ->
                rtn.add(PickerViewHelper.getNameStrByType(it, ctx) ?: "--")
            }
        }
        return rtn
    }

    fun getStoreFilter(): StoreFilter? {
        return null
    }

    fun getDateFilter(): DateFilter? {
        return null
    }

    /**
     * A store result reaches onStoreChoose only when its resultUid equals this value, which keeps
     * this requester's answers apart from others.
     */
    fun getStoreRequestUid(): String {
        return ""
    }

    /**
     * Refreshes both filter views before wiring clicks so they show the current state. A layout
     * whose getter returns null gets no listener.
     */
    fun initFilters() {
        refreshStoreFilterView()
        refreshDateFilterView()

        getTimerLay()?.setOnClickListener { v ->
            getActivityContext()?.let { ctx ->
                PopupSelectorBuilder().buildWithStr(
                        ctx,
                        getDefaultDateNames(),
                        object : PopupSelectorBuilder.ItemSelectListener {
                            override fun onItemSelected(position: Int) {
                                // position comes from the dropdown built from getDefaultDateNames,
                                // so it indexes the same order here.
                                PickerViewHelper.showPickerView(getDefaultDateItems()[position],
                                        ctx, this@IFilterCtl)
                            }
                        }
                ).showAsDropDown(v, 0, 0)
            }
        }
        getStoreLay()?.setOnClickListener {
            getActivityContext()?.let { ctx ->
                EventBus.getDefault().postSticky(packStoreRequestEvent())
                ctx.startActivity(
                        Intent(ctx, StoreSelectorActivity::class.java)
                )
            }
        }
    }

    /**
     * Store choosing
     */
    fun packStoreRequestEvent(): SelectorRequestEvent {
        // Passes the current store selection, or an empty list when there is no StoreFilter,
        // together with the uid that onStoreChoosed checks later.
        return SelectorRequestEvent(
                SelectorRequestParam(
                        getStoreFilter()?.realFilter ?: listOf(),
                        null,
                        0,
                        getStoreRequestUid(),
                        null
                ).apply {
                    requestCode =
                            16711681
                    val param = StoreSelectorActivity.StoreSlectorFilterParam()
                    param.filterNoDeviceGroup = true
                    param.filterNoStore = true
                    param.authModules = listOf(
                            AuthModules.LOGISTICS_OVERLAY_COMMON.name
                    )
                    filterParam = param
                }
        )
    }

    /**
     * Hook that runs after the store filter and its view are updated. By default it does nothing.
     */
    fun onStoreChoose(storeIds: List<String>) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosed(event: StoreSelectorResultEvent) {
        // Drops results that belong to another requester.
        if (event.param.resultUid != getStoreRequestUid()) {
            return
        }
        // Only the selected leaf node ids are used. The filter is set before the refresh so the
        // view reads the new selection, and onStoreChoose runs last.
        val listIds = event.param.rootNode.selectedLeaveNodeIdList
        getStoreFilter()?.setCurrentFilter(listIds)
        refreshStoreFilterView()
        onStoreChoose(listIds)
    }

    /**
     * Implementers redraw the store filter view here. initFilters calls it, and so does each
     * accepted selection.
     */
    fun refreshStoreFilterView() {}

    fun refreshDateFilterView() {}

    /**
     * Applies the picked date to the DateFilter, if one exists, then redraws the date filter view.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        getDateFilter()?.setCurrentFilter(date)
        refreshDateFilterView()
    }

    /**
     * Launches PickerViewHelper's custom intent for a result. Only RESULT_OK data goes to
     * onCustomResult, with this as the listener.
     */
    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        getActivityContext()?.let { ctx ->
            ctx.launchFor(PickerViewHelper.buildCustomIntent(ctx)) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    PickerViewHelper.onCustomResult(result.data, this)
                }
            }
        }
    }
}
