/*
 * Lets Retrofit map any response declared as NoBodyEntity to a fresh empty NoBodyEntity without
 * reading the body. Every other type gets null, so Retrofit asks later factories.
 */
package com.weltelor.x.network.converter

import com.weltelor.x.network.model.NoBodyEntity
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import okhttp3.ResponseBody

public class NoBodyConverterFactory private constructor(): Converter.Factory() {

    private object NoBodyConverter: Converter<ResponseBody, NoBodyEntity> {

        override fun convert(value: ResponseBody): NoBodyEntity {
            // use closes the body even though its content is ignored, so the underlying response
            // is released.
            return value.use { it.toNoBodyEntity() }
        }

        private fun ResponseBody.toNoBodyEntity(): NoBodyEntity {
            return NoBodyEntity()
        }
    }

    companion object {
        fun create(): NoBodyConverterFactory {
            return NoBodyConverterFactory()
        }
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        if (NoBodyEntity::class.java == type) {
            return NoBodyConverter
        }
        return null
    }
}
