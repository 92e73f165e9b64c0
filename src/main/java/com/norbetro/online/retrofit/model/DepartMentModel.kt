package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A department. */
class DepartMentModel : Serializable
