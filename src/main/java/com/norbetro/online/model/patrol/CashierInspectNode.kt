package com.norbetro.online.model.patrol

/** One POS warning rule of a cashier inspection, with its result (HAS_PROBLEM / NO_PROBLEM). */
class CashierInspectNode {
    var id: String? = null
    var name: String? = null
    var reportRectifyResult: String? = null
}
