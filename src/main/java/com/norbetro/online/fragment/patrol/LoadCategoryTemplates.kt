package com.norbetro.online.fragment.patrol

/**
 * Returns the fragment's current categoryTemplates; nothing is fetched here.
 */
internal fun loadCategoryTemplates(fragment: PatrolReportDetailFragmentV2) = fragment.categoryTemplates
