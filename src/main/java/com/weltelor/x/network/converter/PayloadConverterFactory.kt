/*
 * Lets Retrofit take a RequestPayload parameter as a request body. requestBodyConverter returns
 * one shared converter for that type, and the converter builds an OkHttp RequestBody from the
 * payload's media type and bytes. Response and string conversion always return null, so those
 * types are left to other factories.
 */
package com.weltelor.x.network.converter

import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Converter.Factory for the Retrofit to convert the request
 */
public class PayloadConverterFactory private constructor() : Converter.Factory() {
    private object PayloadConverter : Converter<RequestPayload, RequestBody> {

        override fun convert(value: RequestPayload): RequestBody? {
            return value.toRequestBody()
        }

        private fun RequestPayload.toRequestBody(): RequestBody? {
            // The body is built from the media type and byte array exactly as the payload holds
            // them, and both fields are nullable.
            return RequestBody.create(
                this.body,
                this.bytes
            )
        }
    }

    companion object {

        fun create(): PayloadConverterFactory {
            return PayloadConverterFactory()
        }
    }

    override fun requestBodyConverter(
        type: Type?,
        annotations: Array<Annotation>?,
        methodAnnotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<*, RequestBody>? {
        // Only the exact RequestPayload class matches. Any other parameter type returns null, and
        // Retrofit moves on to its next factory.
        if (RequestPayload::class.java == type) {
            return PayloadConverter
        }
        return null
    }

    override fun responseBodyConverter(
        type: Type?,
        annotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<ResponseBody, *>? {
        return null
    }

    override fun stringConverter(
        type: Type?,
        annotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<*, String>? {
        return null
    }
}
