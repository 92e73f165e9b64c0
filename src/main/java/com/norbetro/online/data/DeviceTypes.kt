package com.norbetro.online.data

/**
 * Declaration order fixes each constant's ordinal, so reordering changes the ordinal values.
 */
enum class DeviceTypes{
    // 室内摄像机
    INDOOR,
    // 室外摄像机
    OUTDOOR,
    // 非客流设备
    NOT_FLOW,
    //巡更设备
    PATROL,
    // 车牌识别
    LICENSE_PLATE,
    //自动注册设备
    AUTO_REGISTER,
    //关注设备
    ATTENTION_EQT
}
