/*
 * Lets the user pick a VIP type from a list loaded on a background thread and passes the choice to
 * an optional listener. In onViewCreated the list is fetched off the main thread, then handed on
 * the UI thread to the VIPWidget along with the current selection path. That path comes either
 * from a sticky FilterStartEvent or from setSelectedPath, and once setSelectedPath has been
 * called, later events are ignored. Selections from the widget are forwarded unchanged through
 * setVipId.
 */
package com.norbetro.online.fragment.secondfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.event.FilterStartEvent
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.member.VIPTypeListModel
import com.norbetro.online.view.VIPWidget

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ChooseVIPFragment : BaseFragment(), VIPWidget.VipChangeListener {

    interface VipChangeListener {
        fun onVipChange(vipId: String, vipName: String, selectPath: MutableList<Int>)
    }

    var mVipChangeListener: VipChangeListener? = null
    private var vipList = ArrayList<VIPTypeListModel>()
    private var vipNodeList = ArrayList<VIPTypeListModel>()
    private var memberSelectPath: MutableList<Int> = ArrayList()

    /**
     * Called by VIPWidget when a type is chosen, and does nothing when no listener is set.
     */
    override fun setVipId(VipId: String, VipName: String, selectPath: MutableList<Int>) {
        mVipChangeListener?.onVipChange(VipId, VipName, selectPath)
    }

    /**
     * Cleared by setSelectedPath; while it is true, each sticky FilterStartEvent replaces
     * memberSelectPath.
     */
    private var usingEventBus = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate lets a sticky event arrive before getData reads
        // memberSelectPath; the matching unregister happens in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.choose_vip_fragment, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getData()
        view.findViewById<VIPWidget>(R.id.vip_View).vipChangeListener = this
    }

    public fun setSelectedPath(memberSelectPath: MutableList<Int>) {
        // An explicitly set path takes precedence over the sticky filter event
        this.usingEventBus = false
        // Copies the entries into the fragment's current list instead of keeping the caller's
        // reference.
        this.memberSelectPath.clear()
        this.memberSelectPath.addAll(memberSelectPath)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    private fun getData() {
        doAsync {
            val request = RetrofitManager.retrofitService.getVipTypeTotalCount("")
            var commonResp: CommonResp<List<VIPTypeListModel>>? = null
            // Stays false on any exception or unsuccessful response, so the UI block then leaves
            // the widget untouched.
            var isSucceed = false
            try {
                val response = request.execute()
                commonResp = RetrofitManager.transFormer(response)
                isSucceed = commonResp!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSucceed) {
                    try {
                        vipList.clear()
                        vipList.addAll(commonResp?.data!!)
                        vipNodeList.clear()
                        // requireView throws if the view is gone when the response arrives, and
                        // the surrounding catch absorbs that.
                        requireView().findViewById<VIPWidget>(R.id.vip_View).setData(vipList, memberSelectPath)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSelectMemberEvent(event: FilterStartEvent) {
        if (!this.usingEventBus) return
        // Replaces the list reference with the event's own list through an unchecked cast.
        this.memberSelectPath = event.memberSelectPath as MutableList<Int>
    }

}
