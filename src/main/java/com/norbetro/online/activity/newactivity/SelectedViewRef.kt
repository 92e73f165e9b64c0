/*
 * Exposes TaskCreateActivity.selectedView as a bound mutable property reference, so a holder can
 * read or swap the selected TextView.
 */
package com.norbetro.online.activity.newactivity

import android.widget.TextView
import kotlin.jvm.internal.MutablePropertyReference0Impl

// TaskCreateActivity.selectedView 的可变属性引用
internal class SelectedViewRef(activity: TaskCreateActivity) :
    MutablePropertyReference0Impl(
        activity, TaskCreateActivity::class.java, "selectedView",
        "getSelectedView()Landroid/widget/TextView;", 0) {

    /**
     * Reads the property from the activity given to the constructor.
     */
    override fun get(): Any? {
        return (this.receiver as TaskCreateActivity).selectedView
    }

    /**
     * Null clears the selection; a value that is not a TextView throws ClassCastException.
     */
    override fun set(value: Any?) {
        (this.receiver as TaskCreateActivity).selectedView = value as TextView?
    }
}
