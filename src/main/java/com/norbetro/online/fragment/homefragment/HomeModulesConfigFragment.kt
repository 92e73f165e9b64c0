/*
 * Lets the user choose which home-page modules are subscribed. The server returns three module
 * lists: subscribed, unsubscribed and without authority. They are fetched on a background thread,
 * then filled on the UI thread with localized names and shown by three config widgets. Widget
 * callbacks move a module between the two subscribable lists and redraw all three views.
 * saveConfig renumbers the subscribed order and posts both subscribable lists in a blocking call.
 */
package com.norbetro.online.fragment.homefragment

import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norbetro.online.R
import com.norbetro.online.constant.HomeModuleType
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel
import com.norbetro.online.util.SPHelper
import com.norbetro.online.widget.HomeModuleConfigDragWidget
import kotlinx.android.synthetic.main.home_modules_config_fragment.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HomeModulesConfigFragment : ConfigAbleFragment(), HomeModuleConfigDragWidget.ModuleConfigListener {
    private var vibRater: Vibrator? = null
    /**
     * A value of 0 turns on dragging in the subscribed widget; the default is 1. It is read only
     * in initView, so initEditMode has to run before onViewCreated.
     */
    private var editMode = 1
    /**
     * These lists are handed to the widgets in initView and are afterwards only cleared and
     * refilled in place, never reassigned.
     */
    var subscribList = ArrayList<HomePageModuleModel.HomePageModuleBean>()
    var unSubscribeList = ArrayList<HomePageModuleModel.HomePageModuleBean>()
    var nonAuthList = ArrayList<HomePageModuleModel.HomePageModuleBean>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_modules_config_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        vibRater = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        //加载修改界面
        getHomePageModules()
    }

    private fun initView() {
        subscribe_view.setEditMode(editMode)
        if (editMode == 0) {
            subscribe_view.mVibrator = vibRater;
            subscribe_view.enableDrag()
        }
        unsubscribe_view.setEditMode(editMode)
        subscribe_view.setDataList(subscribList)
        unsubscribe_view.setDataList(unSubscribeList)
        none_auth_list.setEditMode(editMode)
        none_auth_list.setDataList(nonAuthList)
    }

    private fun initListener() {
        subscribe_view.setSubsListener(this)
        unsubscribe_view.setSubsListener(this)
    }

    /**
     * Appends the module to the end of the subscribed list, so on save it gets the highest sort
     * index.
     */
    override fun subscribe(position: Int, module: HomePageModuleModel.HomePageModuleBean) {
        module.subscribe = true
        unSubscribeList.remove(module)
        subscribList.add(module)
        refresSubs()
    }

    /**
     * Mirror of subscribe: the module goes to the end of the unsubscribed list and keeps whatever
     * sort value it had.
     */
    override fun unsubscribe(position: Int, module: HomePageModuleModel.HomePageModuleBean) {
        module.subscribe = false
        subscribList.remove(module)
        unSubscribeList.add(module)
        refresSubs()
    }

    /**
     * Returns this so the mode can be set while creating the fragment, e.g.
     * HomeModulesConfigFragment().initEditMode(0).
     */
    fun initEditMode(mode: Int): HomeModulesConfigFragment {
        editMode = mode
        return this
    }

    fun refresSubs() {
        subscribe_view.refreshView()
        unsubscribe_view.refreshView()
        none_auth_list.refreshView()
    }

    override fun saveConfig(): CommonResp<*>? {
        return saveModuleConfig()
    }

    /**
     * This runs call.execute() synchronously, so the caller's thread waits for the network.
     */
    fun saveModuleConfig(): CommonResp<String>? {
        val retrofitService = RetrofitManager.getRetrofitService()
        val model = HomePageModuleModel()
        val list = ArrayList<HomePageModuleModel.HomePageModuleBean>()
        // Sort is rewritten from the current list position, e.g. subscribed [A, B, C] is sent as
        // sort 0, 1, 2; nonAuthList is not sent at all.
        for (i in 0 until subscribList.size) {
            subscribList[i].sort = i
            list.add(subscribList[i])
        }
        for (bean in unSubscribeList) {
            list.add(bean)
        }
        model.userModules = list
        val call = retrofitService.saveConfig(RetrofitManager.switchModelToBody(model))
        return try {
            RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            CommonResp()
        }
    }

    private fun getHomePageModules() {
        doAsync {
            // The comparison is case-sensitive: only exactly "VEHICLE" selects VEHICLE_APP; any
            // other value, including the empty default, selects APP.
            val type = if (SPHelper.getStringValue("USER_TRADE_VEHICLE", "").equals("VEHICLE", false))
                "VEHICLE_APP" else "APP"
            val call = RetrofitManager.getRetrofitService().getHomePageModules(type)
            var commonResp: CommonResp<HomePageModuleModel>
            commonResp = try {
                RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {
                CommonResp()
            }
            uiThread {
                // The response can arrive after the fragment has left its activity, when resources
                // and views are no longer usable.
                if (!isActivityAlive())
                    return@uiThread
                subscribList.clear()
                for (subscribListBean in commonResp.data?.subscribeList ?: emptyList()) {
                    // Codes missing from moduleNameMap fall back to 0 and keep the server-supplied
                    // name.
                    val intValue = HomeModuleType.moduleNameMap[subscribListBean.code] ?: 0
                    if (intValue != 0) {
                        subscribListBean.name = resources.getString(intValue)
                    }
                    subscribListBean.hasAuth = true
                    subscribList.add(subscribListBean)
                }
                // Only the subscribed list is ordered by its sort field; the unsubscribed list
                // keeps the server's order.
                sortSubsCribe(subscribList)
                unSubscribeList.clear()
                for (unSubscribeListBean in commonResp.data?.unSubscribeList ?: emptyList()) {
                    val intValue = HomeModuleType.moduleNameMap[unSubscribeListBean.code] ?: 0
                    if (intValue != 0) {
                        unSubscribeListBean.name = resources.getString(intValue)
                    }
                    unSubscribeListBean.hasAuth = true
                    unSubscribeList.add(unSubscribeListBean)
                }

                nonAuthList.clear()
                for (unSubscribeListBean in commonResp.data?.nonAuthList ?: emptyList()) {
                    val intValue = HomeModuleType.moduleNameMap[unSubscribeListBean.code] ?: 0
                    if (intValue != 0) {
                        unSubscribeListBean.name = resources.getString(intValue)
                    }
                    // The only place hasAuth is set to false, marking modules the user lacks
                    // authority for.
                    unSubscribeListBean.hasAuth = false
                    nonAuthList.add(unSubscribeListBean)
                }
                refresSubs()
            }
        }
    }


    fun sortSubsCribe(dataList: ArrayList<HomePageModuleModel.HomePageModuleBean>) {
        // Ascending by sort, e.g. sorts 2, 0, 1 become 0, 1, 2.
        dataList.sortWith { o1, o2 -> o1.sort.compareTo(o2.sort) }
    }
}
