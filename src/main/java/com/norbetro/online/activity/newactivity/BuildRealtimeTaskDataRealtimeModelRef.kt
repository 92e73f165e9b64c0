/*
 * Exposes TaskCreateActivity.realtimeModel as a bound mutable property reference, so a holder can
 * read or replace that TaskModel through get and set.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.model.TaskModel
import kotlin.jvm.internal.MutablePropertyReference0Impl

// TaskCreateActivity.realtimeModel 的可变属性引用
internal class BuildRealtimeTaskDataRealtimeModelRef(activity: TaskCreateActivity) :
    MutablePropertyReference0Impl(
        activity, TaskCreateActivity::class.java, "realtimeModel",
        "getRealtimeModel()Lcom/norbetro/online/retrofit/model/TaskModel;", 0) {

    /**
     * Reads the property from the activity passed to the constructor.
     */
    override fun get(): Any? {
        return (this.receiver as TaskCreateActivity).realtimeModel
    }

    /**
     * Unchecked cast: a non-null value that is not a TaskModel throws ClassCastException.
     */
    override fun set(value: Any?) {
        (this.receiver as TaskCreateActivity).realtimeModel = value as TaskModel?
    }
}
