/*
 * Trade code enum with one constant, so values() has size one.
 */
package com.norbetro.online.constant

enum class TradeCode {
    VEHICLE //车辆交易
}
