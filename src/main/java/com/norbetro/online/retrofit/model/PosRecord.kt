package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A POS purchase record. */
class PosRecord : Serializable
