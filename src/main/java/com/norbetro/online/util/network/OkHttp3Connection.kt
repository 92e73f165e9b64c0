/*
 * Adapts an OkHttpClient to the downloader's connection interface. Headers and method build up in
 * one Request.Builder, and execute() turns it into a Request and runs it synchronously. The
 * response accessors then read that Response until ending() closes it.
 */
package com.norbetro.online.util.network

import com.liulishuo.filedownloader.connection.FileDownloadConnection
import com.liulishuo.filedownloader.util.FileDownloadHelper
import java.io.IOException
import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * FileDownloader's connection over OkHttp: one request per connection, built from the headers the
 * downloader adds (it adds the Range header for a resume itself) and run by execute().
 */
class OkHttp3Connection(url: String, private val client: OkHttpClient) : FileDownloadConnection {
    private val requestBuilder = Request.Builder().url(url)
    private var request: Request? = null
    private var response: Response? = null

    override fun addHeader(name: String, value: String) {
        requestBuilder.addHeader(name, value)
    }

    /**
     * False tells the downloader that this connection does not apply the resume offset itself.
     */
    override fun dispatchAddResumeOffset(etag: String?, offset: Long): Boolean = false

    override fun getInputStream(): InputStream =
        response?.body?.byteStream() ?: throw IOException("Please invoke #execute first!")

    /**
     * Before execute() the headers come from a fresh build of the builder, so callers see what
     * would be sent.
     */
    override fun getRequestHeaderFields(): Map<String, List<String>> =
        (request ?: requestBuilder.build()).headers.toMultimap()

    override fun getResponseHeaderFields(): Map<String, List<String>>? = response?.headers?.toMultimap()

    override fun getResponseHeaderField(name: String): String? = response?.header(name)

    override fun setRequestMethod(method: String): Boolean {
        requestBuilder.method(method, null)
        return true
    }

    override fun execute() {
        // The request is built once and cached. A repeated execute() resends that same request,
        // and addHeader calls made after it no longer reach it.
        val built = request ?: requestBuilder.build().also { request = it }
        response = client.newCall(built).execute()
    }

    override fun getResponseCode(): Int = response?.code ?: throw IllegalStateException("Please invoke #execute first!")

    /**
     * Clearing request lets a later execute() rebuild from the builder, and closing the response
     * releases its body stream.
     */
    override fun ending() {
        request = null
        response?.close()
        response = null
    }

    /** Makes the connections; the client is built once, on the first download. */
    class Creator(private val builder: OkHttpClient.Builder?) : FileDownloadHelper.ConnectionCreator {
        private val client: OkHttpClient by lazy { builder?.build() ?: OkHttpClient() }

        override fun create(url: String): FileDownloadConnection = OkHttp3Connection(url, client)
    }
}
