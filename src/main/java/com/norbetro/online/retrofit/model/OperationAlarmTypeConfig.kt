package com.norbetro.online.retrofit.model

//规则配置类型
data class OperationAlarmTypeConfig(
    var createdTime:Long?=null,
    var creator:String?=null,
    var enable:Boolean?=null,
    var id:String?=null,
    var managerDimension:String?=null,//维度
    var modifiedTime:Long?=null,
    var modifier:String?=null,
    var name: Any? = null,
    var nameMap:Map<String,String>?=null,
    var roles:List<String>?=null,
    val rule:Rule?=null,
    var target:String?=null,
    var timeDimension:String?=null,//时间维度
    var type:String?=null,
    var uuid:String?=null,
)
