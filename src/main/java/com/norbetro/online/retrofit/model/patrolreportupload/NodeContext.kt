package com.norbetro.online.retrofit.model.patrolreportupload

import java.io.Serializable

/** The content of a node of a patrol report. */
class NodeContext : Serializable
