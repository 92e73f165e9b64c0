package com.norbetro.online.retrofit.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EnumsModel : Serializable {
    var enums: EnumsBean? = null

    class EnumsBean : Serializable {
        /**
         * Gson matches this exact key, including the parenthesized label, so the incoming JSON key
         * must be identical character for character.
         */
        @SerializedName("BusinessStatus(门店营业状态)")
        var BusinessStatus: BusinessStatusBean? = null
        @SerializedName("PushMessageType(推送消息类型)")
        var PushMessageType: PushMessageTypeBean? = null
        @SerializedName("ReportStatus(报告状态)")
        var reportStatus: ReportStatusBean? = null
        /**
         * The field name's case does not matter to Gson; only the SerializedName key is compared.
         */
        @SerializedName("ReportSubType(报告子类型)")
        var reportSubType: ReportSubTypeBean? = null
        @SerializedName("ReportType(报告类型)")
        var ReportType: ReportTypeBean? = null
        /**
         * The key is RUploadStatus with its label, even though the property is named UploadStatus.
         */
        @SerializedName("RUploadStatus(视频上传状态)")
        var UploadStatus: UploadStatusBean? = null
        /**
         * This and the six properties below start as empty bean instances, so they are non-null
         * before parsing. The six properties above start as null.
         */
        @SerializedName("PatrolSourceType(巡店视频来源)")
        var PatrolSourceType: PatrolSourceTypeBean = PatrolSourceTypeBean()
        /**
         * This is the only key here without a parenthesized label.
         */
        @SerializedName("ServiceType")
        var ServiceType: ServiceTypeBean = ServiceTypeBean()
        @SerializedName("TaskStatus(任务状态)")
        var TaskStatus: TaskStatusBean = TaskStatusBean()
        @SerializedName("ShopType(门店类型)")
        var ShopType: ShopTypeBean = ShopTypeBean()
        @SerializedName("TaskType(任务类型)")
        var TaskType: TaskTypeBean = TaskTypeBean()
        @SerializedName("TaskSubType(任务巡店类型)")
        var taskSubType: TaskSubTypeBean = TaskSubTypeBean()
        @SerializedName("DeviceStatus(设备状态)")
        var DeviceStatus: DeviceStatusBean = DeviceStatusBean()

        class BusinessStatusBean : Serializable {
            var CLOSING: String? = null
            var IN_BUSINESS: String? = null

            // Only this nested bean overrides toString. The others print with the default Object
            // form.
            override fun toString(): String {
                return "BusinessStatusBean(CLOSING=$CLOSING, IN_BUSINESS=$IN_BUSINESS)"
            }

        }

        /**
         * Each property is named like its constant, and its string value comes only from the
         * parsed data.
         */
        class PushMessageTypeBean : Serializable {
            var NOTICE_ARRIVE_STORE: String? = null
            var NOTICE_CREATE_TASK_DONE: String? = null
            var NOTICE_RECEIVE_TASK: String? = null
            var NOTICE_RECEIVE_TASK_DELETE: String? = null
            var NOTICE_RECTIFY_TASK_DONE: String? = null
            var NOTICE_TASK_GATHER_CREATE: String? = null

        }

        class ReportStatusBean : Serializable {
            var COMMITTED: String? = null
            var CORRECTING: String? = null
            var UNCOMMITTED: String? = null
            var VALIDATING: String? = null

        }

        class ReportSubTypeBean : Serializable {
            var NORMAL: String? = null
            var STORES_GATHER: String? = null
            var TASK_GATHER: String? = null
            var TASK_SUB: String? = null
        }

        class ReportTypeBean : Serializable {

            var PATROL: String? = null

        }

        class UploadStatusBean : Serializable {
            var FAILED: String? = null
            var FINISH: String? = null
            var PROCESSING: String? = null

        }

        class PatrolSourceTypeBean : Serializable {
            var REALTIME: String? = null
            var UPLOAD: String? = null

        }

        class ServiceTypeBean : Serializable {
            var TRANSMIT: String? = null

        }

        class TaskStatusBean : Serializable {
            var FINISH: String? = null
            var OVERDUE: String? = null
            var PROCESSING: String? = null
            var TODO: String? = null

        }

        class ShopTypeBean : Serializable {
            var FLAGSHIP: String? = null
            var NORMAL: String? = null

        }

        class TaskTypeBean : Serializable {

            var PATROL: String? = null

        }

        class TaskSubTypeBean : Serializable {
            var PATROL_LIVE: String? = null
            var PATROL_RANDOM: String? = null
            var PATROL_REALTIME: String? = null
            var PATROL_TASK: String? = null
            var PATROL_VIDEO: String? = null

        }

        class DeviceStatusBean : Serializable {
            var OPERATION: String? = null
            var STOP: String? = null

        }

        /**
         * The output is labelled EnumsModel and lists only eight of the thirteen families.
         * PushMessageType, reportStatus, reportSubType, ReportType and UploadStatus are left out.
         */
        override fun toString(): String {
            return "EnumsModel(BusinessStatus=$BusinessStatus, PatrolSourceType=$PatrolSourceType, ServiceType=$ServiceType, TaskStatus=$TaskStatus, ShopType=$ShopType, TaskType=$TaskType, TaskSubType=$taskSubType, DeviceStatus=$DeviceStatus)"
        }


    }
}
