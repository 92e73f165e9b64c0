/*
 * Asks PatrolProcessManager whether the bean's next step may be rejected; bean.id and nextStep.id
 * must be non-null.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean

internal suspend fun canRejectPatrolStep(bean: PatrolProcessInstanceBean) = PatrolProcessManager.canRejectStep(bean.id!!, bean.nextStep!!.id!!)
