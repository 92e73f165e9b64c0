package com.norbetro.online.retrofit.model.cusflow

/** What the flow of an area mode is grouped by. */
enum class AreaType {
    GROUP
}
