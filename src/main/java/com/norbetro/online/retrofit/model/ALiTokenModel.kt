/*
 * Pairs a request id with a CredentialsBean in one data class.
 */
package com.norbetro.online.retrofit.model

data class ALiTokenModel(
    var requestId: String,
    var credentials: CredentialsBean
)
