/*
 * Holds mutable string credentials for one bucket: token, key pair, endpoint and expiration.
 */
package com.norbetro.online.retrofit.model

data class CredentialsBean(
    var securityToken:String,//凭据
    var accessKeyId:String,//密钥ID
    var bucket:String,
    var accessKeySecret:String,//密钥
    var endpoint:String,//节点
    var expiration:String
)
