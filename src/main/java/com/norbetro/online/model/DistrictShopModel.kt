package com.norbetro.online.model

import java.io.Serializable

/** A district with its stores. */
class DistrictShopModel : Serializable
