/*
 * Decides whether the signed-in user holds a feature permission by turning an AuthorityTypes value
 * into the permission string to look up in a set loaded from shared preferences. refreshAuthority
 * must run first. It fills that set from the comma-separated "USERAUTHORITIES" value and loads the
 * vehicle-trade mapping. checkAuthority then takes these steps in order: it picks a standard or
 * accurate variant by mode, swaps in a vehicle variant when the stored trade is VEHICLE, appends
 * "_v2" under the new app version unless the name is exempt, and tests set membership. Super
 * admins pass unless the caller asks to ignore that.
 */
package com.norbetro.online.util.authority

import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.TradeCode
import com.norbetro.online.data.DataManager
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.SPHelper
import kotlin.random.Random

object AuthorityHelper {

    /**
     * 权限缓存 Key
     */
    const val AUTHORITY_MODE_KEY = "AUTHORITY_MODE_KEY"

    /**
     * 权限缓存
     */
    private val authorityHashSet = HashSet<String>()

    //不追加 _v2 后缀的权限
    private val noneV2Set = HashSet<String>()

    //国标权限映射
    private val standardKeyMap = HashMap<AuthorityTypes,AuthorityTypes>()

    //准确版权限映射
    private val accurateKeyMap = HashMap<AuthorityTypes,AuthorityTypes>()

    //交易模式下权限映射
    private val authorityOfVehicle = HashMap<AuthorityTypes,AuthorityTypes>()


    /**
     * Entries are stored as enum names because getAuthorityName tests the finished name string. A
     * vehicle substitute such as customers_analysis_store_vehicle is not listed, so it still gets
     * "_v2" even though customers_analysis_store is exempt.
     */
    init {
        noneV2Set.add(AuthorityTypes.standard_passenger_flow_detail_store.name)
        noneV2Set.add(AuthorityTypes.standard_passenger_flow_detail_group.name)
        noneV2Set.add(AuthorityTypes.standard_compareStorePassenger.name)
        noneV2Set.add(AuthorityTypes.standard_compareGroupPassenger.name)
        noneV2Set.add(AuthorityTypes.standard_export_data.name)
        noneV2Set.add(AuthorityTypes.standard_operation_alert_config.name)

        noneV2Set.add(AuthorityTypes.accurate_real_time_passenger_flow.name)
        noneV2Set.add(AuthorityTypes.accurate_passenger_flow_detail_store.name)
        noneV2Set.add(AuthorityTypes.accurate_passenger_flow_detail_group.name)
        noneV2Set.add(AuthorityTypes.accurate_compareStorePassenger.name)
        noneV2Set.add(AuthorityTypes.accurate_compareGroupPassenger.name)

        noneV2Set.add(AuthorityTypes.standard_real_time_passenger_flow.name)
        noneV2Set.add(AuthorityTypes.passenger_flow_detail_group.name)
        noneV2Set.add(AuthorityTypes.passenger_flow_detail_store.name)

        noneV2Set.add(AuthorityTypes.customers_analysis_store.name)
        noneV2Set.add(AuthorityTypes.customers_analysis_group.name)

        // Only these four passenger-flow types have mode variants. Any other type misses the map
        // and is checked unchanged.
        standardKeyMap[AuthorityTypes.passenger_flow_detail_group] = AuthorityTypes.standard_passenger_flow_detail_group
        standardKeyMap[AuthorityTypes.passenger_flow_detail_store] = AuthorityTypes.standard_passenger_flow_detail_store
        standardKeyMap[AuthorityTypes.compareGroupPassenger] = AuthorityTypes.standard_compareGroupPassenger
        standardKeyMap[AuthorityTypes.compareStorePassenger] = AuthorityTypes.standard_compareStorePassenger

        accurateKeyMap[AuthorityTypes.passenger_flow_detail_group] = AuthorityTypes.accurate_passenger_flow_detail_group
        accurateKeyMap[AuthorityTypes.passenger_flow_detail_store] = AuthorityTypes.accurate_passenger_flow_detail_store
        accurateKeyMap[AuthorityTypes.compareGroupPassenger] = AuthorityTypes.accurate_compareGroupPassenger
        accurateKeyMap[AuthorityTypes.compareStorePassenger] = AuthorityTypes.accurate_compareStorePassenger
    }

    /**
     * NORMAL gives an empty list, and STANDARD_ACCURATE gives the codes of both single modes
     * together, [8, 32].
     */
    fun getFlowCabsByAuthorityMode(mode: AUTHORITY_MODE):ArrayList<Int> {
        return when(mode){
            AUTHORITY_MODE.NORMAL -> arrayListOf()
            AUTHORITY_MODE.STANDARD -> arrayListOf(8)
            AUTHORITY_MODE.ACCURATE -> arrayListOf(32)
            AUTHORITY_MODE.STANDARD_ACCURATE -> arrayListOf(8,32)
        }
    }

    /**
     * 刷新权限
     */
    fun refreshAuthority() {
        // An empty stored value splits into one empty string, which matches no enum name, so the
        // set effectively grants nothing.
        val list = SPHelper.getStringValue(
            "USERAUTHORITIES", "")?.split(",") ?: emptyList()

        // Clearing first makes the set mirror only the latest stored list, so permissions removed
        // from preferences stop matching.
        authorityHashSet.clear()
        for (a in list ) {
            authorityHashSet.add(a)
        }

        // putAll overwrites the same seven keys on each refresh, so repeated calls leave the map
        // unchanged.
        authorityOfVehicle.putAll(authorTypeOfVehicle())
    }

    /**
     * 交易模式下功能权限映射
     */
    private fun authorTypeOfVehicle():Map<AuthorityTypes,AuthorityTypes> {
        val authTypeMap = HashMap<AuthorityTypes,AuthorityTypes>()

        authTypeMap[AuthorityTypes.customers_analysis_store] = AuthorityTypes.customers_analysis_store_vehicle
        authTypeMap[AuthorityTypes.customers_analysis_group] = AuthorityTypes.customers_analysis_group_vehicle

        authTypeMap[AuthorityTypes.member_statistics] = AuthorityTypes.member_statistics_vehicle
        authTypeMap[AuthorityTypes.member_manager] = AuthorityTypes.member_manager_vehicle

        authTypeMap[AuthorityTypes.customers_visit_record] = AuthorityTypes.customers_visit_record_vehicle
        authTypeMap[AuthorityTypes.customers_visit_notice] = AuthorityTypes.customers_visit_notice_vehicle

        authTypeMap[AuthorityTypes.member_portrait_relation] = AuthorityTypes.member_portrait_relation_vehicle

        return authTypeMap
    }


    /**
     * 验证权限
     * authority  权限类型传入这个类型 [AuthorityTypes]
     */
    fun checkAuthority(authority: AuthorityTypes, ignoreSuperAdmin: Boolean = false,authorityMode: AUTHORITY_MODE = AUTHORITY_MODE.NORMAL): Boolean {
        // Example: compareStorePassenger in STANDARD mode becomes standard_compareStorePassenger.
        // That name has no vehicle entry and is in noneV2Set, so the lookup is
        // "standard_compareStorePassenger" in both app versions.
        val authName = getAuthorityByType(authority,authorityMode)
        return (LoginHelper.getInstance().getIsSuperAdmin() && !ignoreSuperAdmin) || authorityHashSet.contains(getAuthorityName(authName))
    }

    private fun getAuthorityByType(authority: AuthorityTypes,authorityMode: AUTHORITY_MODE = AUTHORITY_MODE.NORMAL):AuthorityTypes{
        // STANDARD_ACCURATE reaches else and returns the type unmapped, the same as NORMAL.
        return when(authorityMode){
            AUTHORITY_MODE.NORMAL -> authority
            AUTHORITY_MODE.STANDARD -> standardKeyMap[authority] ?: authority
            AUTHORITY_MODE.ACCURATE -> accurateKeyMap[authority] ?: authority
            else -> authority
        }
    }

    private fun randomAuthority(): Boolean {
        return Random.nextInt() % 2 == 0
    }

    /**
     * Expects the final name after vehicle substitution, not the base name. For example,
     * "member_manager" on the new app version yields "_v2", giving "member_manager_v2".
     */
    fun buildVersion(current: String):String {
        if (DataManager.getInstance().isAppNewVersion && !noneV2Set.contains(current)) {
            return "_v2"
        }
        return ""
    }

    private fun getAuthorityName(authority: AuthorityTypes): String {
        // The trade is read on every call, so a changed preference applies immediately. Vehicle
        // substitution still needs refreshAuthority to have filled authorityOfVehicle.
        val vehicle = SPHelper.getStringValue("USER_TRADE_VEHICLE","")
        var authName = StringBuilder()
        if (vehicle == TradeCode.VEHICLE.name && authorityOfVehicle.containsKey(authority)) {
            authName.append(authorityOfVehicle[authority]?.name ?: "")
        } else {
            authName.append(authority.name)
        }

        authName.append(buildVersion(authName.toString()))

        return authName.toString()
    }

    /**
     * 判断巡店权限
     */
    fun checkPatrolAuthorityByType(patrolType: String): Boolean {
        // Only these three subtypes are gated, and each allows the super-admin bypass. Any other
        // string is allowed.
        return when(patrolType) {
            PatrolTaskSubType.PATROL_REALTIME.name -> {
                checkAuthority(AuthorityTypes.real_time_patrolstore_manager)
            }
            PatrolTaskSubType.PATROL_VIDEO.name -> {
                checkAuthority(AuthorityTypes.videotape_patrolstore_manager)
            }
            PatrolTaskSubType.PATROL_LIVE.name -> {
                checkAuthority(AuthorityTypes.app_patrol_manager)
            }
            else -> {
                true
            }
        }
    }

    /**
     * 判断实时画面权限
     */
    fun checkLiveAuthority(): Boolean {
        // Each branch ignores super-admin status, so even a super admin needs an explicit grant.
        // On the new version, any one of the four types is enough.
        return if (DataManager.getInstance().isAppNewVersion) {
            checkAuthority(AuthorityTypes.standard_real_time_passenger_flow,true)
                    || checkAuthority(AuthorityTypes.accurate_real_time_passenger_flow,true)
                || checkAuthorities(listOf(AuthorityTypes.storeFlowJz,AuthorityTypes.storeFlowPt),true)
        } else {
            checkAuthority(AuthorityTypes.real_time_passenger_flow,true)
        }
    }

    /**
     * Returns at the first granted type and gives false for an empty list. The super-admin bypass
     * applies.
     */
    fun checkAuthorities(authorityList:List<AuthorityTypes>):Boolean{
        authorityList.forEach { authorityTypes ->
            if (checkAuthority(authorityTypes)) {
                return true
            }
        }

        return false
    }

    fun checkAuthorities(authorityList:List<AuthorityTypes>, ignoreSuperAdmin: Boolean = false):Boolean{
        authorityList.forEach { authorityTypes ->
            if (com.norbetro.online.util.authority.AuthorityHelper.checkAuthority(authorityTypes,ignoreSuperAdmin)) {
                return true
            }
        }

        return false
    }

    /**
     * Any single granted type suffices, but super admins get no bypass and still need the
     * permission string itself.
     */
    fun checkAuthoritiesMust(vararg authority: AuthorityTypes):Boolean {
        return checkAuthorities(authority.toList(),true)
    }

    enum class AUTHORITY_MODE{
        NORMAL,STANDARD,ACCURATE,STANDARD_ACCURATE
    }
}
