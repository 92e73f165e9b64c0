package com.norbetro.online.model

/** A device position (latitude, longitude) handed over in a location message. */
class Location {
    var lat: Double = 0.0
    var lng: Double = 0.0
}
