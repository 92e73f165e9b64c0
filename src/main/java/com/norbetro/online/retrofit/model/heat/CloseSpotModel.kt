package com.norbetro.online.retrofit.model.heat

import java.io.Serializable

/** A closed spot of the moving line analysis. */
class CloseSpotModel : Serializable
