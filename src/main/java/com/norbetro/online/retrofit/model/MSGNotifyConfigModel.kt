/*
 * Serializable push-message settings for a user and enterprise: alarm messages start enabled, IoT
 * and application messages start disabled, and every ID starts as null.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/**
 * 消息推送配置
 */
class MSGNotifyConfigModel :Serializable{
   var userId:String ?= null
   var id:String ?= null
   var enterpriseId :String ?= null
   var enterpriseCode :String ?= null
   /**
    * 告警消息
    */
   var msgType:Boolean =  true
   /**
    * 物联消息
    */
   var deviceType :Boolean= false
   /**
    * 应用消息
    */
   var operationType :Boolean= false
}
