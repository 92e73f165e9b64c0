/*
 * Exposes storeFilterParam as a bound mutable property reference, for reading or reassigning it.
 */
package com.norbetro.online.activity.selector

import kotlin.reflect.KMutableProperty0

internal val StoreSelectorActivity.storeFilterParamRef: KMutableProperty0<StoreSelectorActivity.StoreSlectorFilterParam>
    get() = this::storeFilterParam
