package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A channel of a device. */
class DeviceChannelModel : Serializable
