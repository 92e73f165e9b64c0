package com.norbetro.online.retrofit.model.cusflow

import java.io.Serializable

/** The weather of a day of the flow comparison. */
class CusWeatherModel : Serializable
