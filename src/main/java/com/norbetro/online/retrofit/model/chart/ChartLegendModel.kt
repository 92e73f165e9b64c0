package com.norbetro.online.retrofit.model.chart

import java.io.Serializable

/** A legend entry of a chart. */
class ChartLegendModel : Serializable
