/*
 * Runs the configuration block on a new HttpManager, then launches its request in the receiver
 * scope, or in viewModelScope for a ViewModel.
 */
package com.norbetro.online.retrofit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope

fun <T> CoroutineScope.request(buildRequest: HttpManager<T>.() -> Unit) {
    val manager = HttpManager<T>().apply(buildRequest)
    manager.request(this)
}

fun <T> ViewModel.request(buildRequest: HttpManager<T>.() -> Unit) {
    val manager = HttpManager<T>().apply(buildRequest)
    manager.request(this.viewModelScope)
}
