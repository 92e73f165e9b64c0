package com.norbetro.online.rx

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * An Observer for one request: the result goes to onHandleSuccess; an error goes to
 * onHandleError and then onHandleComplete, so both ends of a request reach onHandleComplete
 * unless onError itself is overridden.
 */
abstract class CommonObserver<T> : Observer<T> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        onHandleSuccess(t)
    }

    override fun onError(e: Throwable) {
        onHandleError(e)
        onHandleComplete()
    }

    override fun onComplete() {
        onHandleComplete()
    }

    abstract fun onHandleSuccess(data: T)

    open fun onHandleError(error: Throwable) {
    }

    open fun onHandleComplete() {
    }
}
