package com.norbetro.online.retrofit.model

import java.io.Serializable

/** The rule of an operation alarm type. */
class Rule : Serializable
