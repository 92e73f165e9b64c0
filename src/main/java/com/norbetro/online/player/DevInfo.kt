package com.norbetro.online.player

/**
 * A camera's relay login for the player test screens: relay address and port, serial number,
 * user name and channel, and the handles the player SDK gives back.
 */
class DevInfo : java.io.Serializable {
    var relayAddr: String? = null
    var relayPort = 0
    var sn: String? = null
    var userName: String? = null
    var channelNum = 0
    var loginHandle = 0
    var videoHandle = 0
}
