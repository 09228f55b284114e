/*
 * Compresses request bodies that carry a "Content-Encoding: gzip" header and passes every other
 * request through unchanged. For a marked request, the body is wrapped in GzipRequestBody and then
 * written once into a Buffer held by BufferedRequestBody. The outgoing body therefore has a known
 * compressed length and can be written again.
 */
package com.weltelor.x.network.interceptor

import com.garvolia.common.android.animation.BaseApplication
import com.umeng.analytics.MobclickAgent
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.GzipSink
import okio.Okio
import java.io.IOException

class GzipInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only bodies explicitly marked with "Content-Encoding: gzip" are compressed here
        if (request.body() == null || request.header("Content-Encoding") != "gzip") {
            // On this pass-through path, an IndexOutOfBoundsException from the rest of the chain
            // is reported to the analytics SDK with the request URL and then rethrown; other
            // errors are rethrown untouched.
            try {
                return chain.proceed(request)
            } catch (e: Throwable) {
                if (e is IndexOutOfBoundsException) {
                    MobclickAgent.reportError(BaseApplication.instance, "GZipInterceptor.intercept.crashUrl = " + request.url().toString())
                }
                throw e
            }
        }

        // The order matters: gzip first, then buffer. bufferBody runs the compression eagerly
        // here, so the reported length is the compressed size instead of -1.
        val compressedRequest = request.newBuilder()
            .method(request.method(), bufferBody(gzipBody(request.body()!!)))
            .build()

        return chain.proceed(compressedRequest)
    }

    private fun bufferBody(body: RequestBody): RequestBody {
        val buffer = Buffer()
        body.writeTo(buffer)
        return BufferedRequestBody(body, buffer)
    }

    private fun gzipBody(body: RequestBody): RequestBody {
        return GzipRequestBody(body)
    }


    class BufferedRequestBody(private val body: RequestBody, private val buffer: Buffer) : RequestBody() {

        override fun contentType(): MediaType? {
            return body.contentType()
        }

        override fun contentLength(): Long {
            return buffer.size()
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            // snapshot copies the buffered bytes without consuming them, so this body can be
            // written more than once.
            sink.write(buffer.snapshot())
        }
    }

    class GzipRequestBody(private val body: RequestBody) : RequestBody() {
        var index: Int = -1

        override fun contentType(): MediaType? {
            return body.contentType()
        }

        override fun contentLength(): Long {
            // We don't know the compressed length in advance.
            return -1
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            // Closing finishes the deflate stream and writes the gzip trailer; without it the
            // compressed body would be incomplete.
            val gzipSink = Okio.buffer(GzipSink(sink))
            body.writeTo(gzipSink)
            gzipSink.close()
        }
    }
}
