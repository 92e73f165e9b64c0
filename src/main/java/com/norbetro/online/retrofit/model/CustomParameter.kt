/*
 * Describes one coded, named parameter whose value is typed Any, so readers must cast it.
 */
package com.norbetro.online.retrofit.model

data class CustomParameter(
    val code: String,
    val description: String,
    val name: String,
    val type: String,
    val value: Any
)
