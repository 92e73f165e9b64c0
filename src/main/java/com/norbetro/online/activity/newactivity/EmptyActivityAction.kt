/*
 * An action on MemberAutoRegisterActivity whose invoke does nothing.
 */
package com.norbetro.online.activity.newactivity

internal class EmptyActivityAction : (MemberAutoRegisterActivity) -> Unit {
    override fun invoke(activity: MemberAutoRegisterActivity) {
    }
}
