/*
 * Hosts an AreWidget area picker, restores its last selection path from a sticky FilterStartEvent
 * and forwards each area pick to areaChangeListener. The fragment registers with EventBus in
 * onCreate, so a sticky event that was already posted is delivered then, before onViewCreated
 * passes areaSelectPath to the widget. It unregisters in onDestroy.
 */
package com.norbetro.online.fragment.homefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.event.FilterStartEvent
import com.norbetro.online.widget.AreWidget

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TaskAreaChooseFragment : BaseFragment(), AreWidget.AreaChangeListener {

        /** 区域选择回调 */
        var areaChangeListener: AreaChangeListener? = null
        private lateinit var areaSelectView: AreWidget
        private var areaSelectPath: List<Int> = ArrayList()

        /**
         * Ignores its groupId argument and reports the widget's current groupId and areaId
         * instead, using empty strings for null, together with the given groupName and path; with
         * no listener set, nothing happens.
         */
        override fun areaSelect(groupId: String, groupName: String, selectPath: MutableList<Int>) {
            areaChangeListener?.let {
                it.onAreaChange(
                    areaSelectView.groupId ?: "",
                    areaSelectView.areaId ?: "",
                    groupName,
                    selectPath
                )
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            EventBus.getDefault().register(this)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val root = inflater.inflate(R.layout.choose_area_fragment, container, false)
            return root
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView(view)
        }

        override fun onDestroy() {
            EventBus.getDefault().unregister(this)
            super.onDestroy()
        }

        private fun initView(root: View) {
            areaSelectView = root.findViewById<AreWidget>(com.kunteng.eye.R.id.area_select)
            areaSelectView.areaChangeListener = this
            // The path is applied only once, here. Later events update the field but not the
            // widget. A restored path is reported as a pick is, so the host holds its ids and a
            // confirm without a new pick keeps the area shown.
            areaSelectView.setSelectPath(areaSelectPath.toMutableList())
            // An empty path means nothing was restored, so no pick is reported.
            if (areaSelectPath.isNotEmpty()) areaSelect("", areaSelectView.areaName ?: "", areaSelectPath.toMutableList())
        }

        /** 接收筛选事件，记录区域选择路径 */
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        fun onSelectAreaEvent(event: FilterStartEvent) {
            // Main-thread delivery keeps this write on the same thread as initView, which reads
            // the field.
            areaSelectPath = event.areaSelectPath
        }

        /**
         * Receives the widget's groupId and areaId, the picked name and the selection path.
         */
        interface AreaChangeListener
        {
            fun onAreaChange(
                groupId: String,
                areaId: String,
                groupName: String,
                selectPath: List<Int>
            )
        }
}
