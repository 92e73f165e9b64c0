/*
 * Exposes TaskCreateActivity.spotModel as a bound mutable property reference, so a holder can read
 * or replace that TaskModel through get and set.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.model.TaskModel
import kotlin.jvm.internal.MutablePropertyReference0Impl

// TaskCreateActivity.spotModel 的可变属性引用
internal class BuildSpotTaskDataSpotModelRef(activity: TaskCreateActivity) :
    MutablePropertyReference0Impl(
        activity, TaskCreateActivity::class.java, "spotModel",
        "getSpotModel()Lcom/norbetro/online/retrofit/model/TaskModel;", 0) {

    /**
     * Reads the property from the bound activity.
     */
    override fun get(): Any? {
        return (this.receiver as TaskCreateActivity).spotModel
    }

    /**
     * Null clears the model; any non-TaskModel value throws ClassCastException.
     */
    override fun set(value: Any?) {
        (this.receiver as TaskCreateActivity).spotModel = value as TaskModel?
    }
}
