/*
 * Shared integer constants for the dashboard: fragment origin, data category, shop result code and
 * sort choice. The SORT values index the DESC/ASC list in packRequest.
 */
package com.norbetro.online.fragment.maindashboard

class CusFlowConstantTemp {
    companion object {
        const val FRAGMENT_FROM_MAIN=0
        const val FRAGMENT_FROM_MENU=1
        const val CATEGORY_CUS_FLOW = 0
        const val CATEGORY_SALES_AMOUNT = 1
        const val CATEGORY_SALES_COUNT = 2
        const val CATEGORY_SALES_CONVERSION = 3
        const val CATEGORY_CUS_FLOW_INDOOR = 3841
        const val CATEGORY_CUS_FLOW_OUTDOOR = 3842

        const val RESULT_CODE_SHOP = 100

        const val SORT_TOP_FIVE = 0
        const val SORT_LAST_FIVE = 1
    }
}
