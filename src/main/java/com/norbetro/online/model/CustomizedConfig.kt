/*
 * Pairs an enterprise code with an enable flag that defaults to false.
 */
package com.norbetro.online.model

class CustomizedConfig {
    var enterpriseCode: String?=null//企业代码
    var enable: Boolean? = false//是否启用;true：启用，false：禁用
}
