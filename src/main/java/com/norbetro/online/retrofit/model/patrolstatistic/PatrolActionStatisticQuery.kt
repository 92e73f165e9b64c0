package com.norbetro.online.retrofit.model.patrolstatistic

/**
 * @Describe 进度分布，百分比，完成率，巡店动作分析查询
 */
class PatrolActionStatisticQuery {

    /**
     * Plain strings, not parsed or validated here.
     */
    var startTime: String? = null//开始时间，格式yyyy-MM-dd HH:mm:ss
    var endTime: String? = null//结束时间，格式yyyy-MM-dd HH:mm:ss
    var keyword: String? = null//关键字搜索，可选
    /**
     * Also decides which kind of id the userId field of result rows holds.
     */
    var queryDimension: String? = null//查询维度：userId、groupId、storeId
    var userIds: List<String>? = null//用户ID列表，可选
    var groupIds: List<String>? = null//部门ID列表，可选
    var storeIds: List<String>? = null//门店ID列表，可选
    var orderColumn: String? = null//排序列名,可选
    var orderDirection: String? = null//排序方向（asc、desc），可选
}
