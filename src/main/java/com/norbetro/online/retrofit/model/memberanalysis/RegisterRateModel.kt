package com.norbetro.online.retrofit.model.memberanalysis

import java.io.Serializable

/** The register rate chart. */
class RegisterRateModel : Serializable
