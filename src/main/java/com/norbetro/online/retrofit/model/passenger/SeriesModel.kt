package com.norbetro.online.retrofit.model.passenger

/** One series of a passenger flow chart; floatData is data parsed by PFSModel. */
class SeriesModel {
    var data: List<String>? = null
    var floatData: ArrayList<Float> = ArrayList()
}
