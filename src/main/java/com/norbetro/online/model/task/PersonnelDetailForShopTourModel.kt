/*
 * Per-user shop tour summary of finish counts and rates, with a string-to-string name lookup.
 */
package com.norbetro.online.model.task

import java.util.HashMap

data class PersonnelDetailForShopTourModel(
    val finishCount: Int,
    val finishOnTimeCount: Int,
    val finishRate: Float,
    val nameMap: HashMap<String, String>,
    val onScheduleDoneRate: Float,
    val storeCount: Int,
    val userId: String
)
