/*
 * Immutable record of a name, address, city, province and latitude/longitude pair.
 */
package com.norbetro.online.retrofit.model

data class StoreAddressModel(
    val name: String,
    val address: String,
    val city: String,
    val province: String,
    val latitude: Double,
    val longitude: Double,
)
