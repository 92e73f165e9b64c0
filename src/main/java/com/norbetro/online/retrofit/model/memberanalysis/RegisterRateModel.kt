/*
 * Wraps the register rate chart in one nullable CommonChartModel, null until set.
 */
package com.norbetro.online.retrofit.model.memberanalysis

import com.norbetro.online.retrofit.model.chart.CommonChartModel
import java.io.Serializable

/** The register rate chart. */
class RegisterRateModel : Serializable {
    var xyChart: CommonChartModel? = null
}
