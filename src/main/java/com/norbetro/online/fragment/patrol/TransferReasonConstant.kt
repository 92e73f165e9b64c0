package com.norbetro.online.fragment.patrol

/**
 * Circulation types of a process report.
 */
object TransferReasonConstant {
    const val TRANSFER = "TRANSFER"
}
