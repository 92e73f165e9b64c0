package com.norbetro.online.minterface

import com.norbetro.online.retrofit.model.CashierPollModel

/**
 * Single callback that receives a selected CashierPollModel.
 */
interface OnCashEventSelectedCbk {
    fun onCashVideoSelected(selectionCash: CashierPollModel)
}
