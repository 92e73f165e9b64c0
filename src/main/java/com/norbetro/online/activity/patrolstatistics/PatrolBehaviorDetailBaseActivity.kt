/*
 * Base activity for patrol behavior detail screens: it takes its query parameters from a sticky
 * EventBus event and copies them into fields that subclasses read. When an event is delivered,
 * onParamReceved stores a copy of its param and calls initData, which loads the date and id lists.
 * Subclasses can override initData to react to new parameters, and they share the sort and paging
 * fields.
 */
package com.norbetro.online.activity.patrolstatistics

import com.norbetro.online.api.queryparam.PagingParams
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.util.DateToolModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class PatrolBehaviorDetailBaseActivity:BaseFragmentActivity(){

    companion object {
        const val KEY_DATE  ="KEY_DATE"
        const val KEY_USER  ="KEY_USER"
        const val KEY_STORE ="KEY_STORE"
    }
    /**接收的参数基类**/
    protected lateinit var param : PatrolBehaviorDetailRquestParam


    /**
     * sortKey的映射
     */
    protected var sortKeyMap : HashMap<String,String> = HashMap()
    protected var sortKey  :String = ""
    protected var sortType : String = "DESC"


    protected var dateModel : DateToolModel = DateToolModel()
    protected var userIdList : ArrayList<String> = ArrayList()
    protected var groupIdList : ArrayList<String> = ArrayList()
    protected var storeIdList : ArrayList<String> = ArrayList()

    /**翻页，首个参数取默认值**/
    protected val pagingParams : PagingParams = PagingParams(size = 20)


    /**
     * Needs param to be set first; calling it before any event arrives throws
     * UninitializedPropertyAccessException.
     */
    open fun initData()
    {
        dateModel = param.date
        // Ids are replaced, so each delivered event sets the ids held to its own.
        userIdList.clear()
        userIdList.addAll(param.userIdList)
        storeIdList.clear()
        storeIdList.addAll(param.storeIdList)
        groupIdList.clear()
        groupIdList.addAll(param.groupIdLIst)
    }

    /**
     * Sticky delivery hands over the last posted event on registration, even if it was posted
     * before this activity existed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun onParamReceved(event : PatrolBehaviorDetailRequestEvent)
    {
        // copy() is shallow, so the id lists are still shared with the event's param.
        param = event.param.copy()
        initData()
    }

    override fun onStop() {
        super.onStop()
        // Unregisters only when finishing, so a stopped activity that is not finishing keeps
        // receiving events.
        if (this.isFinishing)
        {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        // onStop may already have unregistered, so the check avoids a second unregister.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**基础参数**/
    data class PatrolBehaviorDetailRquestParam(

            var date : DateToolModel,
            var userIdList : List<String>,
            var storeIdList : List<String>,
            var groupIdLIst : List<String>,
            var showType : Int = 0
    )

    data class PatrolBehaviorDetailRequestEvent(
            var param: PatrolBehaviorDetailRquestParam
    )
}
