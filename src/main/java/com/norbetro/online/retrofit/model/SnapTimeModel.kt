package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A capture time of a plan. */
class SnapTimeModel : Serializable
