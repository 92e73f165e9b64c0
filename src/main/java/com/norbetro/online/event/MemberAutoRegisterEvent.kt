/*
 * Pairs a list of icon beans, empty by default, with a nullable member id.
 */
package com.norbetro.online.event

import com.norbetro.online.retrofit.model.CustomerConfirmModel

data class MemberAutoRegisterEvent(var avatarList:List<CustomerConfirmModel.IconsBean> = ArrayList(),var memberId:String? = null)
