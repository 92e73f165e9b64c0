/*
 * Group-type string codes and a list of all seven in a fixed order.
 */
package com.norbetro.online.cusflow

object CusFlowConstant {
    const val GROUP_TYPE_DEFAULT = "GROUP_TYPE_DEFAULT"
    /**
     * Its value, GROUP_TYPE_FLOW, differs from the constant's name.
     */
    const val GROUP_TYPE_CUS_FLOW = "GROUP_TYPE_FLOW"
    const val GROUP_TYPE_SALES_AMOUNT = "GROUP_TYPE_SALES_AMOUNT"
    const val GROUP_TYPE_SALES_COUNT = "GROUP_TYPE_SALES_COUNT"
    const val GROUP_TYPE_CUS_CONSUMPTION = "GROUP_TYPE_CUS_CONSUMPTION"
    const val GROUP_TYPE_STORE_STATUS = "GROUP_TYPE_STORE_STATUS"
    const val GROUP_TYPE_STORE_CONVERSION = "GROUP_TYPE_STORE_CONVERSION"

    /**
     * Returns a new list on each call, starting with GROUP_TYPE_DEFAULT and following declaration
     * order.
     */
    fun getGroupTypes(): List<String> {
        return listOf(GROUP_TYPE_DEFAULT,GROUP_TYPE_CUS_FLOW,GROUP_TYPE_SALES_AMOUNT,
                GROUP_TYPE_SALES_COUNT,GROUP_TYPE_CUS_CONSUMPTION,GROUP_TYPE_STORE_STATUS,
                GROUP_TYPE_STORE_CONVERSION)
    }
}
