package com.norbetro.online.activity

import android.text.TextUtils

import com.norbetro.online.model.HeadModel

internal object HasUuidFilter : (HeadModel) -> Boolean {

    override fun invoke(model: HeadModel): Boolean {
        // True for a non-null, non-empty uuid. A whitespace-only uuid still passes.
        return !TextUtils.isEmpty(model.uuid)
    }
}
