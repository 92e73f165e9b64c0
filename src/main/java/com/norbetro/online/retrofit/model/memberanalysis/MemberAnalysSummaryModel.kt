package com.norbetro.online.retrofit.model.memberanalysis

/**
 * All figures default to 0.0, so a missing field reads as zero.
 */
class MemberAnalysSummaryModel {
    var memberSum = 0.0//会员总数
    var maleMemberSum = 0.0//男性会员总数
    var femaleMemberSum = 0.0//女性会员总数
    var todayNewMember = 0.0//新增会员
    var todayTurnover = 0.0//今日会员充值流水
    var todayCustomerPrice = 0.0//今日会员平均价格
}
