package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A saved rectification draft. */
class RectifyRecordDraftModel : Serializable
