package com.norbetro.online.fragment.secondfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.widget.AreWidget

/**
 * Hosts the area widget in a drawer and passes each confirmed area choice on to the listener
 * set with setAreaChangeListener.
 */
class ChooseAreaFragment : BaseFragment(), AreWidget.AreaChangeListener {

    interface AreaChangeListener {
        fun onAreaChange(groupId: String, groupName: String, selectPath: MutableList<Int>)
    }

    private var areaChangeListener: AreaChangeListener? = null

    fun setAreaChangeListener(listener: AreaChangeListener) {
        areaChangeListener = listener
    }

    override fun areaSelect(groupId: String, groupName: String, selectPath: MutableList<Int>) {
        areaChangeListener?.onAreaChange(groupId, groupName, selectPath)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.choose_area_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val areaSelectView = view.findViewById<AreWidget>(com.kunteng.eye.R.id.area_select)
        areaSelectView.areaChangeListener = this
        // An empty path fills the first level with "All" checked.
        areaSelectView.setSelectPath(arrayListOf())
    }
}
