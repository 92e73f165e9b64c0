package com.norbetro.online.retrofit.model.cusflow

/** Indicator keys of the batch flow dashboard. */
enum class TCusDashboard {
    CUSTOMER_FLOW_NUM,
    AVG_CUSTOMER_FLOW_NUM
}
