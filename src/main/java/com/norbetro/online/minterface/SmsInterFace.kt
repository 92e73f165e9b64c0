/*
 * Single callback reporting whether an SMS request succeeded.
 */
package com.norbetro.online.minterface

interface SmsInterFace {
    fun onSmsResp(succeed: Boolean)
}
