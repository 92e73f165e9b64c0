package com.norbetro.online.viewmodel.cusflow

/**
 * Groups an index key with x-axis labels and two Double series, current and last.
 */
data class IndexChartItem(
    var index: String,
     var xLabelList: ArrayList<String>,
     var currentDataList: ArrayList<Double>,
     var lastDataList: ArrayList<Double>
)
