package com.norbetro.online.retrofit.model.chart

import java.io.Serializable

/** The data of a pie chart. */
class PieChartDataModel : Serializable
