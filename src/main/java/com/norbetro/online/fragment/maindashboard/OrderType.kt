package com.norbetro.online.fragment.maindashboard

/**
 * Sort order of the unit table, sent by name to refreshTableView as TablePanelAdapter sends its
 * sort type ("NONE": the table's own order).
 */
enum class OrderType {
    NONE
}
