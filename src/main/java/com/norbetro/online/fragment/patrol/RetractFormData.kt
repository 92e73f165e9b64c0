/*
 * Queries form data for the fragment's process instance; a null instance or id throws.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.manager.PatrolProcessManager

internal fun retractFormData(fragment: PatrolReportDetailFragmentV2) =
    PatrolProcessManager.queryFormData(fragment.processInstance?.id!!)
