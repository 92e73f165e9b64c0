package com.norbetro.online.retrofit.model

import java.io.Serializable

/** The POS of a cashier inspection report. */
class PosInfo : Serializable
