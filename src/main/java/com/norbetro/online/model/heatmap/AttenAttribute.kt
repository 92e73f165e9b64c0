package com.norbetro.online.model.heatmap

/**
 * The attenAttribute sent with the heat-map and attention requests: which measure the map shows.
 */
enum class AttenAttribute(var type: String) {
    FLOW("FLOW"),
    AVG_TIME("AVG_TIME")
}
