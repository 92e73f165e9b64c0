package com.norbetro.online.fragment.patrol

/**
 * Loads the customized templates (getCategoryTemplates), blocking the calling thread.
 */
internal fun loadCategoryTemplates(fragment: PatrolReportDetailFragmentV2) = fragment.getCategoryTemplates()
