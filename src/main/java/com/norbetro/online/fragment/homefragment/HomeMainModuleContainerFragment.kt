/*
 * Builds the home screen's stack of module widgets from a module list returned by the server. When
 * the view is created it registers for EventBus events and fetches the list on a background
 * thread, using a position chosen from a saved preference. Back on the UI thread it replaces the
 * stored list, posts it in a HomeMainModuleGetEvent, sorts it by each bean's sort value and
 * rebuilds the layout. Each rebuild clears the old views and observers first, so only the device
 * module from the latest build receives StoreDeviceRefreshEvent callbacks. A HomeRefreshEvent
 * repeats the whole fetch.
 */
package com.norbetro.online.fragment.homefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.HomeModuleType
import com.norbetro.online.event.HomeMainModuleGetEvent
import com.norbetro.online.event.HomeRefreshEvent
import com.norbetro.online.event.StoreDeviceRefreshEvent
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel
import com.norbetro.online.util.SPHelper
import com.norbetro.online.widget.homemodule.HomeModuleAgeView
import com.norbetro.online.widget.homemodule.HomeModuleAlertMessage
import com.norbetro.online.widget.homemodule.HomeModuleBase
import com.norbetro.online.widget.homemodule.HomeModuleCruiseShopTODOView
import com.norbetro.online.widget.homemodule.HomeModuleDeviceView
import com.norbetro.online.widget.homemodule.HomeModuleFlowRatioView
import com.norbetro.online.widget.homemodule.HomeModuleGenderView
import com.norbetro.online.widget.homemodule.HomeModuleIndoorFunnelView
import com.norbetro.online.widget.homemodule.HomeModulePosView
import com.norbetro.online.widget.homemodule.HomeModuleTaskView
import com.norbetro.online.widget.homemodule.HomeModuleVisitedAndSaleView

import kotlinx.android.synthetic.main.home_main_module_frag.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HomeMainModuleContainerFragment : BaseFragment() {
    /**
     * Holds the beans from the latest fetch. It is emptied when the fetch fails or returns no
     * data, which makes refreshModules show no_content_view.
     */
    private var subscribList = arrayListOf<HomePageModuleModel.HomePageModuleBean>()
    private val homeModuleViewList = arrayListOf<HomeModuleBase>()
    /**
     * Filled only by makeModule's DEVICE branch and emptied at the start of each rebuild, so it
     * never holds observers from an older layout.
     */
    private val observerList = arrayListOf<MainDataChangeObserver>() //遍历这个列表 依次刷新数据


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_main_module_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This is paired with the unregister in onDestroyView, so the handlers below, which touch
        // module_lay, only run while the view exists.
        EventBus.getDefault().register(this)
        initView()
        getHomePageModules()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        observerList.clear()
        super.onDestroy()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainDataChange(storeDeviceRefreshEvent: StoreDeviceRefreshEvent) {
        // Observers are called in the order they were added, which follows the sorted module
        // order.
        observerList.forEach {
            it.onStoreDeviceChange()
        }
    }

    private fun initView() {
        no_content_view.initNocentView()

    }

    private fun getHomePageModules() {
        doAsync {
            // Any stored value other than "VEHICLE", including the "" default when nothing is
            // saved, selects "APP".
            val position = if (SPHelper.getStringValue("USER_TRADE_VEHICLE", "").equals("VEHICLE")) "VEHICLE_APP" else "APP"  //判断是否是车联网
            val call = RetrofitManager.getRetrofitService().getHomePageModules(position)
            var modulesResp: CommonResp<HomePageModuleModel> = CommonResp()
            // An exception from execute or transFormer is swallowed. The empty-constructed
            // response is then kept, and a null data field becomes an empty module list.
            try {
                modulesResp = RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {
            }
            uiThread {
                // The request can finish after the screen has closed. Returning here keeps the
                // lists and layout untouched.
                if (!isActivityAlive()) {
                    return@uiThread
                }
                subscribList.clear()
                subscribList.addAll(modulesResp.data?.subscribeList ?: emptyList())
                // The event is posted before sortSubsCribe runs on the same list.
                EventBus.getDefault().post(HomeMainModuleGetEvent(subscribList))
                sortSubsCribe(subscribList)   //按照模块优先级顺序排列
                refreshModules()

            }
        }
    }

    /**
     * This rebuilds from the current subscribList without fetching again. Codes that makeModule
     * does not know are skipped, but visibility depends only on the list size.
     */
    public fun refreshModules() {
        module_lay.removeAllViews()
        homeModuleViewList.clear()
        observerList.clear()
        if (subscribList.size > 0) {
            no_content_view.visibility = View.GONE

        } else {
            no_content_view.visibility = View.VISIBLE
        }
        subscribList.forEach {
            val module: HomeModuleBase? = makeModule(it)
            if (module != null) {
                homeModuleViewList.add(module)
                module_lay.addView(module.getBaseView())
            }
        }
    }

    /**
     * 订阅数据变化 并进行回调
     * */
    private fun subscribeMainData(ob: MainDataChangeObserver) {
        observerList.add(ob)
    }

    private fun makeModule(module: HomePageModuleModel.HomePageModuleBean): HomeModuleBase? {

        // A null result (unknown code) or 0 leaves the server-supplied name unchanged.
        val moduleName = HomeModuleType.moduleNameMap[module.code] //获取模块名称资源id

        if (moduleName != 0) {
            moduleName?.apply {
                module.name = resources.getString(moduleName)
            }
        }
        when (module.code) {
            "DEVICE" -> {
                val deviceModule = HomeModuleDeviceView(activity!!)
                        .setModuleBean(module)
                // The device widget is the only one registered as an observer. The cast requires
                // HomeModuleDeviceView to implement MainDataChangeObserver.
                subscribeMainData(deviceModule as MainDataChangeObserver)
                return deviceModule
            }
            "ALARM_MESSAGE" -> {
                return HomeModuleAlertMessage(activity!!).setModuleBean(module)
            }
            "VISITED_AND_SALE_VOLUME" -> {
                return HomeModuleVisitedAndSaleView(activity!!).setModuleBean(module)
            }
            "AGE_RATIO" -> {
                return HomeModuleAgeView(activity!!).setModuleBean(module)
            }
            "TASK" -> {
                return HomeModuleTaskView(activity!!).setModuleBean(module)
            }
            "POS_WARNING" -> {

                return HomeModulePosView(activity!!).setModuleBean(module)
            }
            "ENTER_AND_TURNOVER_RATE" -> {
                return HomeModuleIndoorFunnelView(activity!!).setModuleBean(module)
            }
            "GENDER_RATIO" -> {
                return HomeModuleGenderView(activity!!).setModuleBean(module)
            }
            "PATROLTODO" -> {
                return HomeModuleCruiseShopTODOView(activity!!).setModuleBean(module)
            }
            "FLOW_RATIO" -> {
                return HomeModuleFlowRatioView(activity!!).setModuleBean(module)
            }
            else -> {
                // A null result is dropped by refreshModules, so unknown codes produce no view.
                return null
            }
        }
    }

    fun sortSubsCribe(dataList: ArrayList<HomePageModuleModel.HomePageModuleBean>) {
        // The list is sorted ascending by sort, so values 3, 1, 2 become 1, 2, 3. The sort is
        // stable, so beans with equal values keep their server order.
        dataList.sortWith { lhs, rhs ->
            lhs.sort.compareTo(rhs.sort)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeRefreshEvent(event: HomeRefreshEvent) {
        // The list is fetched again, and the response replaces all modules and observers.
        getHomePageModules()
    }

}
