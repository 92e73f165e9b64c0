package com.norbetro.online.model.heatmap

/**
 * The "type" query of the heat-map iframe url (HeatMapParamModel.type; makeTestData uses "2").
 */
enum class InterfaceType(var type: String) {
    NORBETRO_USING("2")
}
