/*
 * Turns the comma-separated authority string saved under USERAUTHORITIES into two snapshot
 * objects: one for broad module permissions and one for individual operation permissions. Each
 * update method reads the string through SPHelper and splits it. For every token it walks a when
 * chain of substring checks and stores the whole token in the first field whose name the token
 * contains. A fresh model is built on each call and then swapped in, so entries from an earlier
 * string do not survive. getInstance hands out one shared instance, and until an update method
 * runs after the string is saved, both models hold only nulls.
 */
package com.norbetro.online.util

@Deprecated(message = "逻辑有问题  弃用-- ")
//TODO 逻辑有问题  弃用--
class RightControlHelper {


    //所有权限
    class PermissionModel() {

        /**
         * Each field holds the full matching authority token, or null when no token in the last
         * update contained the field's name.
         */
        var role_config: String? = null
        var department_config: String? = null
        var user_config: String? = null
        var store_config: String? = null
        var device_manager: String? = null
        var task_manager: String? = null
        var patrol_template_manager: String? = null
        var report_image_manager: String? = null
        var patrol_statistics: String? = null
        var hotspot_config: String? = null
        var passenger_flow_config: String? = null
        var customer_member_config: String? = null
        var customer_analysis: String? = null
        var passenger_flow_analysis: String? = null
        var hotspot_analysis: String? = null
        var real_time_video: String? = null
        var patrol_report_manager: String? = null
        var app_patrol_manager: String? = null
        var real_time_patrolstore_manager: String? = null
        var yuntai_operation: String? = null
        var videotape_manager: String? = null
        var video_plugin: String? = null
        var customers_visit_notice: String? = null
    }


    //更新总的所有权限,从userinfo里面取逗号分隔的权限串,然后被分解塞到这个类里面
    fun UpdatePermission() {
        // Example: a stored value of "store_config,real_time_video" splits into two tokens, which
        // set store_config and real_time_video to those same strings and leave every other field
        // null.
        val permissions: List<String>? =
            SPHelper.getStringValue("USERAUTHORITIES", "")?.split(",")
        val model = PermissionModel()
        if (permissions != null && !permissions.isEmpty()) {
            // A repeated token simply overwrites the earlier value with the same text, and a token
            // that matches no branch is dropped.
            permissions.forEach {
                // Matching is by substring and the first true branch wins, so each token lands in
                // at most one field even if it contains several names; reordering branches can
                // change which field receives a token.
                when {
                    it.contains("role_config") -> model.role_config = it
                    it.contains("department_config") -> model.department_config = it
                    it.contains("user_config") -> model.user_config = it
                    it.contains("store_config") -> model.store_config = it
                    it.contains("device_manager") -> model.device_manager = it
                    it.contains("task_manager") -> model.task_manager = it
                    it.contains("patrol_template_manager") -> model.patrol_template_manager = it
                    it.contains("report_image_manager") -> model.report_image_manager = it
                    it.contains("patrol_statistics") -> model.patrol_statistics = it
                    it.contains("hotspot_config") -> model.hotspot_config = it
                    it.contains("passenger_flow_config") -> model.passenger_flow_config = it
                    it.contains("customer_member_config") -> model.customer_member_config = it
                    it.contains("customer_analysis") -> model.customer_analysis = it
                    it.contains("passenger_flow_analysis") -> model.passenger_flow_analysis = it
                    it.contains("hotspot_analysis") -> model.hotspot_analysis = it
                    it.contains("real_time_video") -> model.real_time_video = it
                    it.contains("patrol_report_manager") -> model.patrol_report_manager = it
                    it.contains("app_patrol_manager") -> model.app_patrol_manager = it
                    it.contains("real_time_patrolstore_manager") -> model.real_time_patrolstore_manager =
                        it
                    it.contains("yuntai_operation") -> model.yuntai_operation = it
                    it.contains("videotape_manager") -> model.videotape_manager = it
                    it.contains("video_plugin") -> model.video_plugin = it
                    it.contains("customers_visit_notice") -> model.customers_visit_notice = it
                }
            }
        }
        // The model is assigned only after the loop, so the old model is replaced in one step and
        // permissions missing from the new string fall back to null.
        mPermissionModel = model
    }

    /**
     * Starts as an all-null model until UpdatePermission replaces it.
     */
    var mPermissionModel: PermissionModel = PermissionModel()


    //一些常用的权限---
    class RightControlBean() {

        // Same convention as the module fields: the full matching token, or null when none
        // matched.
        var Trends_findAll: String? = null
        var Store_add: String? = null
        var Department_updateSelective: String? = null
        var Store_updateSelective: String? = null
        var PatrolTemplate_findAll: String? = null
        var Role_findAll: String? = null
        var Role_add: String? = null
        var Department_add: String? = null
        var Device_findAll: String? = null
        var Role_updateSelective: String? = null
        var Device_bind: String? = null
        var Store_findAll: String? = null
        var PatrolTemplate_add: String? = null
        var Trends_add: String? = null
        var PatrolTemplate_updateSelective: String? = null
        var Task_addPatrolTask: String? = null
        var Department_findAll: String? = null
        var Task_findAll: String? = null
        var PatrolReport_updateSelective: String? = null
        var Device_updateSelective: String? = null
        var Comment_add: String? = null
        var PatrolReport_findAll: String? = null
    }


    //一些常用的权限---
    var RightControlModel = RightControlBean()

    /**
     * Same parsing as UpdatePermission, but against the operation-level names, and it writes
     * RightControlModel instead.
     */
    fun UpdateRightControl() {
        // Unlike UpdatePermission, this uses a non-null assertion, so a null from the preference
        // lookup throws here instead of producing an empty model.
        val permissions: List<String>? = SPHelper.getStringValue("USERAUTHORITIES", "")!!.split(",")
        val model = RightControlBean()
        if (permissions != null && !permissions.isEmpty()) {
            permissions.forEach {
                // First match wins here as well; for example, a token "Store_findAll" fails the
                // eleven checks above its own branch, including Store_add and
                // Store_updateSelective, and is stored in Store_findAll.
                when {
                    it.contains("Trends_findAll") -> model.Trends_findAll = it
                    it.contains("Store_add") -> model.Store_add = it

                    it.contains("Department_updateSelective") -> model.Department_updateSelective = it
                    it.contains("Store_updateSelective") -> model.Store_updateSelective = it
                    it.contains("PatrolTemplate_findAll") -> model.PatrolTemplate_findAll = it
                    it.contains("Role_findAll") -> model.Role_findAll = it
                    it.contains("Role_add") -> model.Role_add = it
                    it.contains("Department_add") -> model.Department_add = it
                    it.contains("Device_findAll") -> model.Device_findAll = it
                    it.contains("Role_updateSelective") -> model.Role_updateSelective = it
                    it.contains("Device_bind") -> model.Device_bind = it
                    it.contains("Store_findAll") -> model.Store_findAll = it
                    it.contains("PatrolTemplate_add") -> model.PatrolTemplate_add = it
                    it.contains("Trends_add") -> model.Trends_add = it
                    it.contains("PatrolTemplate_updateSelective") -> model.PatrolTemplate_updateSelective =
                        it
                    it.contains("Task_addPatrolTask") -> model.Task_addPatrolTask = it
                    it.contains("Department_findAll") -> model.Department_findAll = it
                    it.contains("Task_findAll") -> model.Task_findAll = it
                    it.contains("PatrolReport_updateSelective") -> model.PatrolReport_updateSelective =
                        it
                    it.contains("Device_updateSelective") -> model.Device_updateSelective = it
                    it.contains("Comment_add") -> model.Comment_add = it
                    it.contains("PatrolReport_findAll") -> model.PatrolReport_findAll = it
                }
            }
        }
        // The whole bean is swapped at once, clearing any operation permission that is absent from
        // the current string.
        RightControlModel = model
    }


    companion object {
        /**
         * Created lazily on the first getInstance call and then shared by every later caller.
         */
        private var manager: RightControlHelper? = null

        /**
         * Locks on the companion so that two threads calling at the same moment cannot each create
         * an instance; the update methods themselves take no lock.
         */
        @Synchronized
        fun getInstance(): RightControlHelper {
            if (manager == null) {
                manager = RightControlHelper()

            }
            // The assertion holds because the branch above has just filled manager while the same
            // lock is held.
            return manager!!
        }

    }

}
