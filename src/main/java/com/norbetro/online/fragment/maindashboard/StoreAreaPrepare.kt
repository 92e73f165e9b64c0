/*
 * Delegates store-area data preparation to StoreAreaDataManager with the given tree parameter.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager

internal fun CusFlowAreaDashboardFragment.prepareStoreAreaData(param: NativeTreeRequestParam) {
    StoreAreaDataManager.prepareData(param)
}
