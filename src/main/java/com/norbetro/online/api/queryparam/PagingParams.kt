/*
 * Holds a page index and a page size, both defaulting to zero.
 */
package com.norbetro.online.api.queryparam

data class PagingParams (
  var page: Int = 0,
  var size: Int = 0
)
