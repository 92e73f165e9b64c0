package com.norbetro.online.retrofit.model

import java.io.Serializable

/** The face analysis of a snapshot (customers/faceimg/analyze). */
class MemberAnaModel : Serializable
