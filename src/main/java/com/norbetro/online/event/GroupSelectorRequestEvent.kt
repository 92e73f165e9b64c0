/*
 * Wraps one Int request code for receivers to sort requests by; the companion holds the codes that
 * get passed in it.
 */
package com.norbetro.online.event

data class GroupSelectorRequestEvent(
        var requestCode: Int = 0 //请求识别码，接收方做分类用

){
    companion object {
        const val REQUEST_FROM_LIVE_DASHBOARD = 0xff0001 //直播仪表盘
        const val REQUEST_FROM_CUS_FLOW = 0xff0002 //客流详情
        const val REQUEST_FROM_CUS_UNIT = 0xff0003 //机位详情

        const val REQUEST_CUS_FLOW_AREA = 0xff0011
        const val REQUEST_CUS_FLOW_STORE = 0xff0012

        const val REQUEST_CUS_UNIT_FLOW_AREA = 0xff0013
        const val REQUEST_CUS_UNIT_FLOW_STORE = 0xff0014

        /**
         * The task-creation codes sit in the 0xff10xx range, apart from the 0xff00xx codes above.
         */
        const val REQUEST_CREATE_TASK_SINGLE = 0xff1001 //创建任务
        const val REQUEST_CREATE_TASK_MULTI = 0xff1002 //创建同品牌多店巡检任务
    }
}
