package com.norbetro.online.api

/** The paging part of a PagingData answer. */
data class ResPagingMetadata(
  var totalElements: Int = 0,
  var totalPages: Int = 0
)
