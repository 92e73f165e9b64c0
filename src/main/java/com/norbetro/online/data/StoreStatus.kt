/*
 * Three operating states a store can be in.
 */
package com.norbetro.online.data

enum class StoreStatus {
    /**
     * 营业中
     */
    IN_BUSINESS,

    /**
     * 待营业
     */
    CLOSING,

    /***
     * 已停运
     */
    SUSPEND
}
