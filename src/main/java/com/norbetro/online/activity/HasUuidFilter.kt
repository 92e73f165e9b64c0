/*
 * Predicate that keeps only heads whose uuid is neither null nor empty.
 */
package com.norbetro.online.activity

import android.text.TextUtils
import com.norbetro.online.model.HeadModel

object HasUuidFilter : (HeadModel) -> Boolean {
    override fun invoke(pHeadModel: HeadModel): Boolean {
        return !TextUtils.isEmpty(pHeadModel.uuid)
    }
}
