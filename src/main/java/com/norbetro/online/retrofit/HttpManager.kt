/*
 * Collects a suspending loader and optional callbacks through a builder block, then runs them in
 * one coroutine launched in the given scope. The order is onStart, the loader, conversion by
 * RetrofitManager.transFormer, then onSuccess or onError, and onComplete last. The loader must be
 * set before request is called. Otherwise the uninitialized lateinit access is caught and reported
 * through onError with code 503.
 */
package com.norbetro.online.retrofit

import android.util.Log
import com.google.gson.Gson
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response

class HttpManager<T>{
    private lateinit var loader:(suspend () -> Response<T>)
    private var onStart: (()-> Unit)? = null
    private var onSuccess:((T)->Unit)? = null
    private var onComplete:(()-> Unit)? = null
    private var onError: ((Int ,String) -> Unit)? = null
    lateinit var scope: CoroutineScope

    fun loader(loader: (suspend () -> Response<T>)){
        this.loader = loader
    }


    fun onStart(onStart:(()-> Unit)?){
        this.onStart = onStart
    }

    fun onSuccess(onSuccess:((T)->Unit)?){
        this.onSuccess = onSuccess
    }

    fun onError(onError:((Int ,String)-> Unit)?){
        this.onError = onError
    }

    fun onComplete(onComplete:(()-> Unit)?){
        this.onComplete = onComplete
    }

    fun request(scope: CoroutineScope){
        this.scope = scope
        scope.launch {
            onStart?.invoke()
            try {
                val response = loader.invoke()
                val resp = RetrofitManager.transFormer(response)
                Log.d("=====>", Gson().toJson(resp))
                if (resp.isSucceed()) {
                    // data is force-unwrapped, so a succeeded response with null data throws. The
                    // catch below turns that into onError 503, and so does any exception thrown
                    // inside onSuccess itself.
                    onSuccess?.invoke(resp.data!!)
                } else {
                    onError?.invoke(resp.respCode, resp.errorDescription?:"请求错误")
                }
            }catch (e:Throwable){
                e.printStackTrace()
                // Cancellation is only logged and skips onError. A failed host lookup maps to 501,
                // a timeout to 502, and anything else to 503 with the exception message.
                when(e){
                    is CancellationException -> Log.e("====>","job Cancell")
                    is UnknownHostException -> onError?.invoke(501, "请求错误!")
                    is SocketTimeoutException -> onError?.invoke(502, "请求超时!")
                    else -> onError?.invoke(503, e.message ?: "请求错误")
                }
            }finally {
                // Runs after every outcome, including cancellation and failures raised by the
                // callbacks.
                onComplete?.invoke()
            }
        }
    }

    /**
     * Server response codes; none of them is read inside this class.
     */
    companion object{
        const val SUCCEED = 200//请求成功
        const val INVALID_TOKEN = 401 // Token失效
        const val ACCESS_DENIED = 403 // 禁止访问
        const val FIELD_VALIDATION_ERROR = 400 // 字段验证错误
        const val SYSTEM_ERROR = 500 // 系统错误
        const val OTHER_ONLINE = 410  // 异地登陆
        const val AUTHOR_CHANGED = 423  // 账号被管理员修改
    }
}
