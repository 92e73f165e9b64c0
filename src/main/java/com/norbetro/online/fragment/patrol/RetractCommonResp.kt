/*
 * Retracts the instance's next step through PatrolProcessManager and returns its response.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.CommonResp

internal fun retractCommonResp(processInstance: PatrolProcessInstanceBean): CommonResp<PatrolProcessInstanceBean>? {
    // A null instance id or next step id throws here.
    return PatrolProcessManager.retractStepWithResp(processInstance.id!!, processInstance.nextStep!!.id!!)
}
