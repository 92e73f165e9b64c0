/*
 * Tab bar of four CuTabItemView tabs whose list index, in layout order, is the position reported
 * to callers. Clicking an unchecked tab records it as current, calls lis.onTabChecked and restyles
 * every tab so exactly one looks checked. Clicking the first tab while it is already checked
 * instead opens a drop-down filter popup whose choices go to popupLis. checkTab drives the same
 * click path programmatically.
 */
package com.norbetro.online.widget.tab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.norbetro.online.R
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.widget.popup.FilterPopupWindowBuilder

class DeviceContainerTabWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {
    var lis: TabCheckListener? = null
    var popupLis: FilterPopupWindowBuilder.PopupFilterViewListener? = null
    private val itemViewList = ArrayList<CuTabItemView>()
    /**
     * Index of the tab last chosen by a click; checkTab compares against it to skip re-clicking
     * the current tab.
     */
    private var currentCheckPosition = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.device_container_tab, this)
        itemViewList.add(findViewById(R.id.tab_1))
        itemViewList.add(findViewById(R.id.tab_2))
        itemViewList.add(findViewById(R.id.tab_3))
        itemViewList.add(findViewById(R.id.tab_4))

        setListener()
    }

    /**
     * position must be 0 to 3, the indexes filled in init; any other value throws from the list
     * lookup.
     */
    fun refreshTabTxt(position: Int = 0, content: String?) {
        itemViewList[position].setItemTxt(content)
    }

    fun checkTab(position: Int) {
        if (currentCheckPosition != position) {
            // Goes through performClick so the listener callback and restyling run as for a user
            // tap.
            itemViewList[position].performClick()
        }
    }

    private fun setListener() {
        itemViewList.forEachIndexed { position, currentTabView ->
            currentTabView.setOnClickListener {
                if (!currentTabView.checked) {
                    currentCheckPosition = position
                    lis?.onTabChecked(position)
                    refreshTabs()
                } else if (position == 0) {
                    // a second click on the already checked first tab opens the status filter
                    val items =
                        arrayListOf(
                            FilterPopupWindowBuilder.PopupFIlterItem(findStrByResId(R.string.txt_all)),
                            FilterPopupWindowBuilder.PopupFIlterItem(findStrByResId(R.string.online)),
                            FilterPopupWindowBuilder.PopupFIlterItem(findStrByResId(R.string.offline))
                        )
                    // The popup drops down below the whole tab bar, as this inside the click
                    // lambda is the widget, with no offset.
                    FilterPopupWindowBuilder(context)
                        .setListener(popupLis)
                        .setFilterItems(items)
                        .build()
                        .showAsDropDown(this, 0, 0)

                }
            }
        }
    }

    private fun refreshTabs() {
        itemViewList.forEachIndexed { position, tab ->
            if (currentCheckPosition == position) {
                tab.checkCurrentItem(true)
            } else {
                tab.checkCurrentItem(false)
            }
        }
    }

    interface TabCheckListener {
        fun onTabChecked(position: Int)

        fun onFilterCheckd(position: Int = 0)
    }
}
