/*
 * Video gallery filter kinds; ordinals follow declaration order, FILTER_STORE first.
 */
package com.norbetro.online.constant

enum class VideoGalleryFilterType{
    FILTER_STORE,
    FILTER_DATE,
    FILTER_TIME,
    FILTER_PATROL_TYPES,
    FILTER_USER
}
