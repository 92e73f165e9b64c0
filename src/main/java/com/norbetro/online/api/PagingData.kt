/*
 * Pairs one page of results with its paging metadata and an empty flag.
 */
package com.norbetro.online.api

data class PagingData<T>(
  var content: List<T>,
  var metadata: ResPagingMetadata,
  var empty: Boolean = false
)
