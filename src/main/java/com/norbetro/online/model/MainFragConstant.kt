/*
 * Defines which work-grid entries exist, which power each one needs, and how the menu lists are
 * built from them. The init block fills authMap once, when the object is first used; checkAuth
 * reads it to strip entries from a list when DataManager reports no power. The three list getters
 * build fixed lists in display order and run that filter only when asked. getAllItemMap supplies
 * icon, label and power for every entry those getters can return, so a lookup keyed by a list
 * entry always finds a model.
 */
package com.norbetro.online.model

import com.norbetro.online.R

object MainFragConstant {
    /**
     * Only whether a key is present matters to checkAuth; the mapped powers match those given in
     * getAllItemMap. TOSTORE_INFORM, MEMBER_LIST and DAILY_SIGN are not keys, so they are never
     * filtered out. The map is a public mutable var, so changes made elsewhere alter every later
     * check.
     */
    var authMap: HashMap<FragSubType, DataManager.PowerType> = HashMap()

    init {
        authMap.put(FragSubType.DEVICE_LIST, DataManager.PowerType.Video_Select)
        authMap.put(FragSubType.REMOTE_PATROL, DataManager.PowerType.Video_Select)
        authMap.put(FragSubType.LOCAL_PATROL, DataManager.PowerType.Mod_ShopPatrol)
        authMap.put(FragSubType.PLAN_PATROL, DataManager.PowerType.Mod_ShopPatrol)
        authMap.put(FragSubType.EMPLOY_MANAGE, DataManager.PowerType.Mod_UserManage)
        authMap.put(FragSubType.RANDOM_PATROL, DataManager.PowerType.Video_Select)
        authMap.put(FragSubType.RECORD_PATROL, DataManager.PowerType.Mod_ShopPatrol)
        authMap.put(FragSubType.PATROL_REPORT, DataManager.PowerType.Mod_ShopReport)
        authMap.put(FragSubType.CUSTOMER_STASTIC, DataManager.PowerType.Mod_CustomerAnalyze)
        authMap.put(FragSubType.HOT_SPOT, DataManager.PowerType.Mod_HotSpot)
        authMap.put(FragSubType.CUSTOMER_MANAGE, DataManager.PowerType.Mod_Biometric)
        authMap.put(FragSubType.VIP_MANAGE, DataManager.PowerType.Mod_CRM)
        authMap.put(FragSubType.VIP_NOTIFY, DataManager.PowerType.Mod_CRM)
        authMap.put(FragSubType.CARID_RECORD, DataManager.PowerType.Mod_IVA_PR)
        authMap.put(FragSubType.LOYAL_CUSTOMER, DataManager.PowerType.Mod_CRM)
        authMap.put(FragSubType.VIDEO_PLAY, DataManager.PowerType.Mod_VideoRecord)
        authMap.put(FragSubType.POS_IN, DataManager.PowerType.Mod_CustomerAnalyze)
    }

    /**
     * An entry is dropped when authMap holds it and DataManager.getInstance().hasPower(), called
     * with no argument, returns false; every other entry is kept in its original order. When
     * hasPower() returns true nothing is removed.
     */
    private fun checkAuth(tempList: ArrayList<FragSubType>) {
        val denyList = HashSet<FragSubType>()
        val legalList = java.util.ArrayList<FragSubType>()
        tempList.forEach {
            // 如果不合法权限
            if (authMap.containsKey(it) && !DataManager.getInstance().hasPower()) {
                denyList.add(it)
            }
            // Kept entries are gathered in legalList and copied back afterwards, which avoids
            // removing from tempList while forEach is walking it.
            if (!denyList.contains(it)) {
                legalList.add(it)
            }
        }
        //清除tempList中不合法权限
        tempList.clear()
        // Refilling keeps the caller's list object, so the getters can return the same list they
        // passed in.
        tempList.addAll(legalList)
    }


    /**
     * Returns a new list on each call. All five entries are keys of authMap, so with checkAuthor
     * true and hasPower() false the result is empty.
     */
    fun getPatrolManageList(checkAuthor: Boolean = false): ArrayList<FragSubType> {
        var result = ArrayList<FragSubType>()
        result.add(FragSubType.REMOTE_PATROL)
        result.add(FragSubType.LOCAL_PATROL)
        result.add(FragSubType.RANDOM_PATROL)
        result.add(FragSubType.PATROL_REPORT)
        result.add(FragSubType.VIDEO_PLAY)
        if (checkAuthor) {
            checkAuth(result)
        }
        return result
    }

    /**
     * Example: with checkAuthor true and hasPower() false, CUSTOMER_STASTIC, VIP_MANAGE and
     * HOT_SPOT are dropped, leaving [TOSTORE_INFORM, MEMBER_LIST], since those two are not keys of
     * authMap.
     */
    fun getDashBoardItemList(checkAuthor: Boolean = false): ArrayList<FragSubType> {
        val result = ArrayList<FragSubType>()
        result.add(FragSubType.CUSTOMER_STASTIC)
        result.add(FragSubType.VIP_MANAGE)
        result.add(FragSubType.TOSTORE_INFORM)
        result.add(FragSubType.MEMBER_LIST)
        result.add(FragSubType.HOT_SPOT)
        if (checkAuthor) {
            checkAuth(result)
        }
        return result
    }


    /**
     * VIDEO_PLAY also appears in the patrol list. With checkAuthor true and hasPower() false, only
     * DAILY_SIGN survives, being the one entry here that authMap lacks.
     */
    fun getElseItemList(checkAuthor: Boolean = false): ArrayList<FragSubType> {
        val result = ArrayList<FragSubType>()
        result.add(FragSubType.VIDEO_PLAY)
        result.add(FragSubType.DAILY_SIGN)
        result.add(FragSubType.POS_IN)
        if (checkAuthor) {
            checkAuth(result)
        }
        return result
    }

    /**
     * Builds a fresh map on every call, one GridshowModel per entry holding icon resource, display
     * label, the entry itself and its power. DEFAULT has no model, so a lookup for it returns
     * null.
     */
    fun getAllItemMap(): HashMap<FragSubType, GridshowModel> {
        val result = HashMap<FragSubType, GridshowModel>()
        result[FragSubType.DEVICE_LIST] = GridshowModel(R.mipmap.image_work_device, "设备列表", FragSubType.DEVICE_LIST, DataManager.PowerType.Video_Select)
        result[FragSubType.REMOTE_PATROL] = GridshowModel(R.mipmap.image_work_remote, "实时巡店", FragSubType.REMOTE_PATROL, DataManager.PowerType.Video_Select)
        result[FragSubType.LOCAL_PATROL] = GridshowModel(R.mipmap.image_work_live, "现场巡店", FragSubType.LOCAL_PATROL, DataManager.PowerType.Mod_ShopPatrol)
        result[FragSubType.PLAN_PATROL] = GridshowModel(R.mipmap.image_work_plan, "巡店计划", FragSubType.PLAN_PATROL, DataManager.PowerType.Mod_ShopPatrol)
        result[FragSubType.EMPLOY_MANAGE] = GridshowModel(R.mipmap.image_work_staff, "员工管理", FragSubType.EMPLOY_MANAGE, DataManager.PowerType.Mod_UserManage)
        result[FragSubType.RANDOM_PATROL] = GridshowModel(R.mipmap.image_work_random, "随机巡店", FragSubType.RANDOM_PATROL, DataManager.PowerType.Video_Select)
        result[FragSubType.RECORD_PATROL] = GridshowModel(R.mipmap.image_work_cloud_record_patrol, "云录像巡店", FragSubType.RECORD_PATROL, DataManager.PowerType.Mod_ShopPatrol)
        result[FragSubType.PATROL_REPORT] = GridshowModel(R.mipmap.image_work_report, "巡店报告", FragSubType.PATROL_REPORT, DataManager.PowerType.Mod_ShopReport)
        result[FragSubType.CUSTOMER_STASTIC] = GridshowModel(R.mipmap.passager_statistics_icon, "客流统计", FragSubType.CUSTOMER_STASTIC, DataManager.PowerType.Mod_CustomerAnalyze)
        result[FragSubType.TOSTORE_INFORM] = GridshowModel(R.mipmap.welcome_visit_icon, "到访记录", FragSubType.TOSTORE_INFORM, DataManager.PowerType.ToStore_Inform)
        result[FragSubType.MEMBER_LIST] = GridshowModel(R.mipmap.memberlist_icon, "会员列表", FragSubType.MEMBER_LIST, DataManager.PowerType.member_list)
        result[FragSubType.HOT_SPOT] = GridshowModel(R.mipmap.image_work_hotspot, "热点分析", FragSubType.HOT_SPOT, DataManager.PowerType.Mod_HotSpot)

        result[FragSubType.CUSTOMER_MANAGE] = GridshowModel(R.mipmap.image_work_customer_analysis, "顾客分析", FragSubType.CUSTOMER_MANAGE, DataManager.PowerType.Mod_Biometric)
        result[FragSubType.VIP_MANAGE] = GridshowModel(R.mipmap.memberanalysis_icon, "会员分析", FragSubType.VIP_MANAGE, DataManager.PowerType.Mod_CRM)
        result[FragSubType.VIP_NOTIFY] = GridshowModel(R.mipmap.image_work_member_push, "会员推送", FragSubType.VIP_NOTIFY, DataManager.PowerType.Mod_CRM)
        result[FragSubType.LOYAL_CUSTOMER] = GridshowModel(R.mipmap.image_work_return_guest, "回头客", FragSubType.LOYAL_CUSTOMER, DataManager.PowerType.Mod_CRM)
        result[FragSubType.CARID_RECORD] = GridshowModel(R.mipmap.image_work_carnumber, "车牌统计", FragSubType.CARID_RECORD, DataManager.PowerType.Mod_IVA_PR)

        result[FragSubType.VIDEO_PLAY] = GridshowModel(R.mipmap.image_work_device, "本地录像", FragSubType.VIDEO_PLAY, DataManager.PowerType.Mod_VideoRecord)
        // The only model built without a power argument, in line with DAILY_SIGN's absence from
        // authMap.
        result[FragSubType.DAILY_SIGN] = GridshowModel(R.mipmap.image_work_attendance, "考勤打卡", FragSubType.DAILY_SIGN)
        result[FragSubType.POS_IN] = GridshowModel(R.mipmap.image_work_pos, "POS录入", FragSubType.POS_IN, DataManager.PowerType.Mod_CustomerAnalyze)
        return result
    }

    /**
     * These entries key the lists, authMap and getAllItemMap; DEFAULT marks the not-yet-chosen
     * state and appears in none of them.
     */
    enum class FragSubType {
        DEFAULT,//初始化的状态

        REMOTE_PATROL,//远程巡店
        LOCAL_PATROL,//现场巡店
        PLAN_PATROL,//巡店计划
        EMPLOY_MANAGE,//员工管理
        RANDOM_PATROL,//随机巡店
        RECORD_PATROL,//录像巡店
        DEVICE_LIST,//设备列表
        PATROL_REPORT,//巡店报告

        //智能系列
        CUSTOMER_STASTIC,//客流统计
        HOT_SPOT,//热点分析
        CUSTOMER_MANAGE,//顾客管理
        VIP_MANAGE,//会员分析
        VIP_NOTIFY,//会员推送
        CARID_RECORD,//车牌识别
        LOYAL_CUSTOMER,//回头客
        TOSTORE_INFORM, //到访记录
        MEMBER_LIST,//会员列表
        //其他系列
        VIDEO_PLAY,//本地回放
        DAILY_SIGN,//日常签到
        POS_IN,//POS输入

    }

    /**
     * License names as string constants; nothing in this object reads them.
     */
    object License {
        const val cloudvideo = "CloudVideo"
        const val biometric = "Biometric"
        const val peopleFlow = "PeopleFlow"
    }

    const val INVALID = -1
}
