/*
 * Holds the x-axis labels and series for a chart, and turns each series' string values into
 * floats.
 */
package com.norbetro.online.retrofit.model.passenger

class PFSModel {
    var xaxis: XaxisModel? = null
    var series:List<SeriesModel>? = null

    /**
     * Clears floatData first, so repeated calls don't duplicate values. Null data adds nothing,
     * and an entry that fails to parse becomes 0F.
     */
    fun stringYDataToFloat(){
        series?.forEach {
            it.floatData.clear()
            it.data.orEmpty().forEach {e->
                val f = try {
                    e.toFloat()
                }catch (ex:Exception){
                    ex.printStackTrace()
                    0F
                }
                it.floatData.add(f)
            }
        }
    }
}
