/*
 * Lists the permission keys. AuthorityHelper looks up each constant's name as the literal string
 * in the stored permission set, so renaming a constant changes which stored permission it matches.
 */
package com.norbetro.online.util.authority

enum class AuthorityTypes {
    department_config,
    user_config,
    store_config,
    store_config_v2,
    device_manager,
    task_manager,
    patrol_template_manager,
    report_image_manager,
    patrol_statistics,
    patrol_statistics_v2,
    hotspot_config,
    passenger_flow_config,
    customer_member_config,
    customer_analysis,
    passenger_flow_analysis,
    hotspot_analysis,
    real_time_video,
    patrol_report_manager,
    patrol_report_delete,
    app_patrol_manager, // (app巡店)
    real_time_patrolstore_manager, //(实时巡店)
    videotape_patrolstore_manager, //(视频巡店)
    yuntai_operation,
    yuntai_preset_position,
    videotape_manager,
    video_plugin,
    //以上暂时不做交易模式渲染处理

    real_time_passenger_flow,
    /**
     * The detail and compare types from here on can be redirected in AuthorityHelper to standard_
     * or accurate_ variants, depending on the mode the caller passes.
     */
    passenger_flow_detail_store,
    passenger_flow_detail_group,
    customers_analysis_store,
    customers_analysis_group,
    member_statistics,
    member_manager,
    customers_visit_record,
    customers_visit_notice,
    member_portrait_relation,
    /**
     * These _vehicle entries are substitution targets only: checkAuthority uses them in place of
     * the base type when the stored trade is VEHICLE.
     */
    customers_analysis_store_vehicle,
    customers_analysis_group_vehicle,
    member_statistics_vehicle,
    member_manager_vehicle,
    customers_visit_record_vehicle,
    customers_visit_notice_vehicle,
    member_portrait_relation_vehicle,

    role_config,

    compareStorePassenger,
    compareGroupPassenger,
    compareStoreCustomer,
    compareGroupCustomer,

    /**
     * These are the targets of the STANDARD mode mapping. Every standard_ entry is exempt from the
     * "_v2" suffix.
     */
    standard_real_time_passenger_flow,
    standard_passenger_flow_detail_store,
    standard_passenger_flow_detail_group,
    standard_compareStorePassenger,
    standard_compareGroupPassenger,
    standard_export_data,
    standard_operation_alert_config,

    /**
     * These are the targets of the ACCURATE mode mapping and are all exempt from the "_v2" suffix.
     */
    accurate_real_time_passenger_flow,
    accurate_passenger_flow_detail_store,
    accurate_passenger_flow_detail_group,
    accurate_compareStorePassenger,
    accurate_compareGroupPassenger,

    batch_flow,
    pos_bill,
    pos_bill_v2,
    process_patrol_manager, // 服务内巡店
    flowOverviewTz,
    flowRankingJz,
    storeFlowJz,
    pos_patrol_terminate,
    storeFlowPt,
    店内流量概况权限
}
