package com.norbetro.online.retrofit.model

/** How a patrol score item is marked. */
enum class ScoreHabitType {
    DEDUCT
}
