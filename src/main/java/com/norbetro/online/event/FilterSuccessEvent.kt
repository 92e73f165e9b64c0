package com.norbetro.online.event

/**
 *    desc   : 筛选观看回传
 */
data class FilterSuccessEvent(
        var areaSelectPath: List<Int> = mutableListOf(), //店铺选择结果
        var areaName: String = "", //店铺选择结果
        var memberSelectPath: List<Int> = mutableListOf(), //会员选择结果
        var memberName: String = "", //会员选择结果
        var vipTypeId: String = "", //会员id
        var startTime: Long = 0L, //消费时间开始
        var endTime: Long = 0L, //消费时间结束
        var faceTypeIndex: Int = -1, //人脸识别
        var storeSelectList: ArrayList<String> = arrayListOf(), //归属店铺
        var cashStatusIndex: Int = -1, //收银数据
        var inspectStatusIndex: Int = -1, //巡检信息
        var remarkStatusIndex: Int = -1, // 备注信息
        var sexIndex: Int = -1,
        var personID : String? = "",
        var person : String? = "",
        var arrivalCountId: String = "",// 到店次数
        var genderId: String = "",//性别
        var arrivalDateIndex: Int = 0,//到店时间筛选
        var vipTagTypes :  ArrayList<String> = arrayListOf(),// 会员标签
        var arrivalAgeTypes : ArrayList<String> = arrayListOf(),// 到店年龄
        var templateName: String? = "", //巡店模板名称
        var templateId: String? = ""
)
