// Stand-in for Anko Commons 0.10.x (org.jetbrains.anko): doAsync / uiThread.
// Written from the app's calls: the task runs on a background executor, an exception goes to the
// handler given (or is logged when none is), and uiThread posts to the main thread while the
// receiver is still alive.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync task runs in: a weak reference to the object doAsync was called on. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private val defaultExecutor: ExecutorService by lazy { Executors.newCachedThreadPool() }

private fun isGone(ref: Any?) = ref == null || (ref is Activity && ref.isFinishing)

/**
 * Runs [f] with the receiver on the main thread (at once when already there, else posted).
 * Returns false, and runs nothing, when the receiver has been collected or is a finishing
 * Activity.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get()
    if (isGone(ref)) return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref as T)
    } else {
        mainHandler.post {
            val now = weakRef.get()
            if (!isGone(now)) f(now as T)
        }
    }
    return true
}

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> = doAsync(exceptionHandler, defaultExecutor, task)

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    executorService: ExecutorService,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executorService.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t) else Log.e("doAsync", "task failed", t)
        }
    }
}
