/*
 * Holds integer entry codes in a 1000 series and a 2000 series, plus a set of power types filled
 * in init.
 */
package com.norbetro.online.model

import java.util.HashSet

object MainConfigConstant {

    const val MY_MISSION = 1001 //我的任务
    const val MY_REPORT = 1002 //我的巡检报告
    const val RECENT_SCAN = 1003 //最近浏览
    const val ADD_SHOP = 1004 //添加门店
    const val ADD_DEVICE = 1005 //添加设备
    const val DEVICE_MANAGE = 1006
    const val CONTACT = 1007 //联系人维护
    const val CONFIG = 1008

    const val SHOP_CHARTS = 2001 //门店运营
    const val POS_IN = 2002 //选择POS接入
    const val PATROL_RECORD = 2003 //巡检记录
    const val WARING_RECORD = 2004 //预警记录
    const val PATROL_PLAN = 2005 // 巡店计划

    /**
     * A public var HashSet, so callers can replace or edit it; duplicates collapse and iteration
     * order is not fixed.
     */
    var LockCheckSet=HashSet<DataManager.PowerType>()
    /**
     * Runs once on first access to the object, adding ten power types before any read of
     * LockCheckSet.
     */
    init {
        LockCheckSet.add(DataManager.PowerType.Video_Select)
        LockCheckSet.add(DataManager.PowerType.Mod_ShopPatrol)
        LockCheckSet.add(DataManager.PowerType.Mod_ShopReport)
        LockCheckSet.add(DataManager.PowerType.Mod_CustomerAnalyze)
        LockCheckSet.add(DataManager.PowerType.Mod_HotSpot)
        LockCheckSet.add(DataManager.PowerType.Mod_VideoRecord)
        LockCheckSet.add(DataManager.PowerType.Mod_Biometric)
        LockCheckSet.add(DataManager.PowerType.Mod_CRM)
        LockCheckSet.add(DataManager.PowerType.Mod_UserManage)
        LockCheckSet.add(DataManager.PowerType.Mod_IVA_PR)
    }


}
